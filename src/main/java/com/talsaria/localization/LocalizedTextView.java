/*
 * Text view that shows a translation from LocalizationManager, found by a key read from XML
 * attributes, and falls back to the given text or its original XML text when no translation is
 * loaded.
 */
package com.talsaria.localization;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.art.color.number.coloring.book.R;

public class LocalizedTextView extends AppCompatTextView {

    private boolean keepOriginal;
    private String translationKey = "0";
    private boolean translateEnabled;
    private String originalText;

    public LocalizedTextView(Context context) {
        super(context);
    }

    public LocalizedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LocalizedTextView);
        // Attributes are read by index within the LocalizedTextView styleable; the key is null
        // when the attribute is unset.
        translationKey = a.getString(1);
        translateEnabled = a.getBoolean(0, false);
        keepOriginal = a.getBoolean(2, false);
        a.recycle();
        // The XML text is kept as the fallback for later updates that pass empty text.
        originalText = getText().toString();
        updateText(translationKey, getText().toString());
    }

    public String translate(String text) {

        if (TextUtils.isEmpty(translationKey)) {
            return originalText;
        }
        // Example: with key title_main, empty text and no table loaded, the result is the original
        // XML text.
        return LocalizationManager.getInstance().translate(translationKey, TextUtils.isEmpty(text) ? originalText : text);
    }

    public void updateText(String key, String text) {
        // An empty key keeps the current one, so callers can change only the text.
        if (!TextUtils.isEmpty(key)) {
            translationKey = key;
        }
        String translateText = translate(text);
        // An empty translation falls back to the raw text passed in.
        if (!TextUtils.isEmpty(translateText)) {
            setText(translateText);
        } else {
            setText(text);
        }
    }

}

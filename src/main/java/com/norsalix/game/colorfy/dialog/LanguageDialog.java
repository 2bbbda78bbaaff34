/*
 * Language picker dialog that lists every LocalizationManager.Language value as a radio row and
 * preselects the current language by its ordinal. Tapping a row only moves the highlight and
 * updates selectedLanguage. Done compares the choice with the saved language code; when they
 * differ, it logs the change, saves it, posts language_changed and navigates through Navigator
 * before dismissing. Cancel only dismisses. Rows follow Language.values() order, so a row's
 * position, the language's ordinal and the array index all name the same language.
 */
package com.norsalix.game.colorfy.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;

import com.art.color.number.coloring.book.R;
import com.talsaria.localization.LocalizationManager;
import com.tormerio.commons.events.EventManager;
import com.norsalix.game.colorfy.activities.navigation.Navigator;
import com.norsalix.game.colorfy.framework.analytics.EventLogger;
import com.norsalix.game.colorfy.framework.dialog.BaseDialogFragment;

public class LanguageDialog extends BaseDialogFragment implements View.OnClickListener {

    private ListView languageList;
    /**
     * Pending choice; it is not saved until Done is pressed.
     */
    private LocalizationManager.Language selectedLanguage;

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_language;
    }

    @Override
    protected void bindViews(View rootView) {
        languageList =  rootView.findViewById(R.id.language_list);
        rootView.findViewById(R.id.btn_done).setOnClickListener(this);
        rootView.findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    @Override
    protected int getBackgroundColor() {
        // Black at alpha 0x50, about 31% opacity (80 of 255).
        return Color.parseColor("#50000000");
    }

    @Override
    protected void initData(Bundle arguments, Bundle savedState) {

    }

    @Override
    protected void setupViews() {
        final LanguageAdapter adapter = new LanguageAdapter(getContext(), LocalizationManager.Language.values());
        languageList.setAdapter(adapter);
        // The ordinal works as a row index only because the adapter is built from the same
        // values() array.
        selectedLanguage = LocalizationManager.getInstance().getLanguage2();
        adapter.setSelectedIndex(selectedLanguage.ordinal());
        languageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // setSelectedIndex calls notifyDataSetChanged, which redraws every row so only the
                // tapped one stays checked.
                adapter.setSelectedIndex(position);
                selectedLanguage = LocalizationManager.Language.values()[position];
            }
        });
    }

    private void applyLanguage() {

        // Choosing the saved language again skips the log, save, event and navigation, and simply
        // dismisses.
        if (!selectedLanguage.code.equals(LocalizationManager.getInstance().getSavedLanguage())) {
            EventLogger.logSettings("Language", selectedLanguage.nativeName);
            LocalizationManager.getInstance().saveLanguage(selectedLanguage.code);
            EventManager.post("language_changed");
            Navigator.openSourceExtra(getActivity());
        }

        dismiss();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_cancel) {
            dismiss();
        } else if (id == R.id.btn_done) {
            applyLanguage();
        }
    }

    private static class LanguageAdapter extends BaseAdapter {

        private Context context;
        private LocalizationManager.Language[] languages;
        /**
         * -1 matches no position, so no row is checked until an index is set.
         */
        private int selectedIndex = -1;

        public LanguageAdapter(Context context, LocalizationManager.Language[] languages) {
            this.context = context;
            this.languages = languages;
        }

        public void setSelectedIndex(int index) {
            selectedIndex = index;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return languages.length;
        }

        public LocalizationManager.Language getLanguage(int position) {
            return languages[position];
        }

        @Override
        public Object getItem(int position) {
            return getLanguage(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;

            // Holder pattern: the row is inflated and its RadioButton looked up once, then cached
            // in the tag for recycled views.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_language_list,
                        null, false);
                viewHolder.radioButton = (RadioButton) convertView.findViewById(R.id.radio);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.radioButton.setText(getLanguage(position).nativeName);
            // Both states are set on purpose, because a recycled row may still be checked from an
            // earlier position.
            if (selectedIndex == position) {
                viewHolder.radioButton.setChecked(true);
            } else {
                viewHolder.radioButton.setChecked(false);
            }

            return convertView;
        }

        private class ViewHolder {

            public RadioButton radioButton;
        }
    }
}

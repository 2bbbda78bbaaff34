/*
 * Settings screen with vibration and prop-items switches, a language entry and a close button;
 * every control sends its clicks to one onClick that dispatches by view id. A switch click reads
 * the switch's new checked state, stores it through SettingsPrefs and logs it as "True" or
 * "False". The language rows are wired only when the localization manager reports a manually set
 * language; otherwise they are hidden along with their divider line.
 */
package com.norsalix.game.colorfy.activities.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.art.color.number.coloring.book.R;
import com.talsaria.localization.LocalizationManager;
import com.tormerio.app.framework.activity.BaseActivity;
import com.norsalix.game.colorfy.dialog.LanguageDialog;
import com.norsalix.game.colorfy.framework.analytics.EventLogger;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    private Switch vibrationSwitch;
    private Switch propItemsSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initViews();
    }

    private void initViews() {
        vibrationSwitch = (Switch) findViewById(R.id.switch_vibration);
        // Switches start from the stored values each time the screen is created.
        vibrationSwitch.setChecked(SettingsPrefs.getInstance().isVibrationEnabled());
        // A click listener rather than a checked-change listener, so the setChecked call above
        // saves nothing and only user taps store a value.
        vibrationSwitch.setOnClickListener(this);

        propItemsSwitch = (Switch) findViewById(R.id.switch_propItems);
        propItemsSwitch.setChecked(SettingsPrefs.getInstance().isPropItemsEnabled());
        propItemsSwitch.setOnClickListener(this);
        if(LocalizationManager.getInstance().isManualLanguageSet()){
            findViewById(R.id.settings_btn_language) .setOnClickListener(this);
            findViewById(R.id.text_language) .setOnClickListener(this);
            findViewById(R.id.language_display) .setOnClickListener(this);
        }else{
            findViewById(R.id.settings_btn_language).setVisibility(View.GONE);
            findViewById(R.id.text_language).setVisibility(View.GONE);
            findViewById(R.id.language_display).setVisibility(View.GONE);
            findViewById(R.id.line_language).setVisibility(View.GONE);
        }

        findViewById(R.id.settings_btn_close) .setOnClickListener(this);


        TextView language = (TextView) findViewById(R.id.language_display);
        // Shows the current language by its native name.
        String displayLanguage = LocalizationManager.getInstance().getLanguage2().nativeName;
        language .setOnClickListener(this);
        language.setText(displayLanguage);
    }

    private void saveVibrationSetting() {
        // A Switch toggles itself before its click listener runs, so isChecked here is already the
        // new value.
        boolean value = vibrationSwitch.isChecked();
        SettingsPrefs.getInstance().setVibrationEnabled(value);
        EventLogger.logSettings("Vibration", value ? "True" : "False");
    }

    private void savePropItemsSetting() {
        boolean value = propItemsSwitch.isChecked();
        SettingsPrefs.getInstance().setPropItemsEnabled(value);
        EventLogger.logSettings("Items", value ? "True" : "False");
    }



    private void showLanguageDialog(){
        LanguageDialog dialog = new LanguageDialog();
        dialog.show(getSupportFragmentManager(), "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // All three language views open the same dialog.
            case R.id.settings_btn_language:
            case R.id.language_display:
            case R.id.text_language:
                showLanguageDialog();
                break;
            case R.id.settings_btn_close:
                // Close behaves like the back button.
                onBackPressed();
                break;
            case R.id.switch_vibration:
                saveVibrationSetting();
                break;
            case R.id.switch_propItems:
                savePropItemsSetting();
                break;
            default:
                break;
        }
    }
}

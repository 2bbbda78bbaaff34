/*
 * Checks that the settings screen's two switches keep a changed state after the screen is closed
 * and opened again. Navigator.openGallery opens settings from the main screen. The test turns both
 * switches off from their default on state, closes the screen, opens it the same way again, and
 * expects both switches to be off.
 */
package com.norsalix.game.colorfy.activities.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Switch;

import com.art.color.number.coloring.book.R;
import com.norsalix.game.colorfy.AppTestSupport;
import com.norsalix.game.colorfy.activities.navigation.Navigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void switchesKeepTheirStateWhenTheScreenIsOpenedAgain() {
        Activity main = AppTestSupport.launchToMain();

        Navigator.openGallery(main);
        Activity settings = AppTestSupport.followNextActivity();
        Switch vibration = settings.findViewById(R.id.switch_vibration);
        Switch propItems = settings.findViewById(R.id.switch_propItems);
        assertTrue(vibration.isChecked());
        assertTrue(propItems.isChecked());
        // performClick toggles each switch from checked to unchecked, so the reopened screen has
        // to read back the stored state, not the defaults.
        vibration.performClick();
        propItems.performClick();
        settings.findViewById(R.id.settings_btn_close).performClick();

        Navigator.openGallery(main);
        settings = AppTestSupport.followNextActivity();
        assertFalse(((Switch) settings.findViewById(R.id.switch_vibration)).isChecked());
        assertFalse(((Switch) settings.findViewById(R.id.switch_propItems)).isChecked());
    }
}

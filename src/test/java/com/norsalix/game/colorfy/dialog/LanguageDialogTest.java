/*
 * Checks that a language picked in the settings dialog reaches the main screen once the app
 * restarts. A cached experiment flag is written before launch so the language row shows. The test
 * confirms the English defaults, picks the last entry in the dialog's list and taps Done. It then
 * follows the two activities started afterwards and reads the tab labels of the second one.
 */
package com.norsalix.game.colorfy.dialog;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.art.color.number.coloring.book.R;
import com.norsalix.game.colorfy.AppTestSupport;
import com.norsalix.game.colorfy.activities.navigation.Navigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LanguageDialogTest {

    /**
     * Reads the label from the tab_text view inside the tab's custom view; getCustomView is
     * dereferenced directly, so a tab without one fails with a NullPointerException.
     */
    private static String tabText(Activity main, int index) {
        TabLayout tabs = main.findViewById(R.id.main_tab_layout);
        return ((TextView) tabs.getTabAt(index).getCustomView().findViewById(R.id.tab_text)).getText().toString();
    }

    @Test
    public void chosenLanguageReachesTheScreensAfterTheRestart() {
        // The language row shows only for users in the manual-language experiment (Autopilot).
        AppTestSupport.app().getSharedPreferences("autopilot_cache", Context.MODE_PRIVATE).edit()
                .putString("topic-74jaf02y9/multi_language_set", "true").commit();
        // The flag is written with commit before the launch, so it is already stored when the app
        // first reads the cache.
        Activity main = AppTestSupport.launchToMain();
        assertEquals("Gallery", tabText(main, 0));

        Navigator.openGallery(main);
        FragmentActivity settings = (FragmentActivity) AppTestSupport.followNextActivity();
        assertEquals("English", ((TextView) settings.findViewById(R.id.language_display)).getText().toString());
        settings.findViewById(R.id.settings_btn_language).performClick();
        AppTestSupport.idle();
        // The dialog is taken as the first fragment of the settings screen's support manager, so
        // any other fragment in that slot makes the cast fail.
        LanguageDialog dialog = (LanguageDialog) settings.getSupportFragmentManager().getFragments().get(0);
        ListView list = dialog.getView().findViewById(R.id.language_list);
        // The last of Language.values(): 日本語, the CSV's last column.
        list.performItemClick(null, 7, 7);
        dialog.getView().findViewById(R.id.btn_done).performClick();

        // The first activity started after Done is followed but not kept; the second is the new
        // main screen, whose tabs should now show the chosen language.
        AppTestSupport.followNextActivity();
        main = AppTestSupport.followNextActivity();
        assertEquals("ギャラリー", tabText(main, 0));
        assertEquals("マイアート", tabText(main, 1));
    }
}

/*
 * Checks that the package's launch intent resolves to MainActivity, and that each main-menu button
 * either starts its own screen or, for About, shows a dialog.
 */
package tordanor.fifteen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: the manifest's launcher brings up the main menu, and each button opens its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    @Test
    public void launcherStartsMainMenuWhoseButtonsOpenTheirScreens()
    {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("tordanor.fifteen");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        // buttons and screens are parallel arrays: the button at index i must start the screen at
        // the same index.
        int[] buttons = { R.id.button_new_game, R.id.button_rules, R.id.button_stats, R.id.button_options };
        Class<?>[] screens = { GameActivity.class, RulesActivity.class, StatsActivity.class, OptionsActivity.class };
        for (int i = 0; i < buttons.length; i++)
        {
            activity.findViewById(buttons[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each round sees only the
            // intent its own click started.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }

        // About starts no activity but shows a dialog, which is confirmed by finding its contact
        // button in the dialog's layout.
        activity.findViewById(R.id.button_about).performClick();
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertNotNull(about.findViewById(R.id.about_button_contactus));
    }
}

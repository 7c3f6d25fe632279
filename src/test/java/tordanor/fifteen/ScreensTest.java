/*
 * Checks the screens the main menu opens: the rules page loaded into a WebView, the stats page
 * built from stored figures and its reset, the options page whose saved choices a resumed game
 * picks up, and the About dialog's buttons. It also checks that the sound setting is copied from
 * the FifteenPrefs file into the default preferences only once, and that a raw resource is read as
 * one string. The game tests' helpers are reused to start a game, reach private fields and tap
 * places.
 */
package tordanor.fifteen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import tordanor.util.ResourceUtils;

/**
 * The screens that the main menu opens, the sound setting's move from the old preferences file,
 * and the raw resources the app reads.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest
{
    /**
     * The FifteenPrefs file, which holds the stats and the old sound setting.
     */
    private static SharedPreferences oldPrefs()
    {
        return RuntimeEnvironment.getApplication().getSharedPreferences("FifteenPrefs", 0);
    }

    /**
     * The default preferences file, where the options page saves its choices.
     */
    private static SharedPreferences defaultPrefs()
    {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static String text(StatsActivity activity, int id)
    {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void rulesShowTheHowToPlayTextOnTheBackground() throws Exception
    {
        RulesActivity activity = Robolectric.setupActivity(RulesActivity.class);
        WebView webView = (WebView) activity.findViewById(R.id.webview);
        // The page is loaded as base64 HTML, and decoding the data as UTF-8 must give back the
        // howtoplay_html string exactly.
        ShadowWebView.LoadData loaded = shadowOf(webView).getLastLoadData();
        assertEquals("text/html", loaded.mimeType);
        assertEquals("base64", loaded.encoding);
        assertEquals(activity.getString(R.string.howtoplay_html),
                new String(Base64.decode(loaded.data, Base64.DEFAULT), "utf-8"));
        assertEquals(R.drawable.main_background, shadowOf(webView.getBackground()).getCreatedFromResId());
    }

    @Test
    public void statsShowTheStoredFiguresAndResetShowsZerosAtOnce()
    {
        // commit() writes the figures before the activity reads them, so the screen opens showing
        // these figures.
        oldPrefs().edit().putInt("win.count", 2).putInt("lose.count", 1).putInt("total.games", 3)
                .putInt("total.seconds", 200).putInt("total.win.time.seconds", 150).putInt("fastest.game", 60)
                .commit();
        StatsActivity activity = Robolectric.setupActivity(StatsActivity.class);
        int[] ids = { R.id.win_pct_text, R.id.total_time_txt, R.id.wins_text, R.id.losses_text,
                R.id.games_played_text, R.id.avg_game_time_txt, R.id.fastest_time_txt };
        // Worked: 2 of 3 games won shows 66%, cut down rather than rounded. 200 seconds shows
        // 3:20. 150 win seconds over 2 wins averages 75, shown as 1:15. A fastest game of 60 shows
        // 1:00.
        String[] shown = { "66%", "3:20", "2", "1", "3", "1:15", "1:00" };
        for (int i = 0; i < ids.length; i++)
            assertEquals(shown[i], text(activity, ids[i]));

        // Reset updates the screen without reopening it: times with no data read N/A, and the
        // stored fastest game becomes -1.
        activity.findViewById(R.id.stats_reset_button).performClick();
        String[] reset = { "N/A", "N/A", "0", "0", "0", "N/A", "N/A" };
        for (int i = 0; i < ids.length; i++)
            assertEquals(reset[i], text(activity, ids[i]));
        assertEquals(-1, oldPrefs().getInt("fastest.game", 0));
    }

    @Test
    public void savedOptionsApplyWhenTheGameResumes()
    {
        ActivityController<GameActivity> game = GameActivityTest.startGame();
        FifteenGameView view = GameActivityTest.view(game.get());
        // The game's SoundPool is reached through two private fields, soundHelper and then
        // mSoundPool, so that Robolectric's shadow can report which sounds were played.
        SoundPool pool = GameActivityTest.get(GameActivityTest.get(game.get(), "soundHelper"), "mSoundPool");
        // With the default settings, a tap plays the click4 sound.
        GameActivityTest.tap(view, 0);
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.click4));

        OptionsActivity options = Robolectric.setupActivity(OptionsActivity.class);
        CheckBox sounds = (CheckBox) options.findViewById(R.id.soundsCheckBox);
        CheckBox remaining = (CheckBox) options.findViewById(R.id.showCardsRemainingCheckBox);
        // Both options start checked when nothing has been saved.
        assertTrue(sounds.isChecked() && remaining.isChecked());
        sounds.setChecked(false);
        remaining.setChecked(false);
        // Save writes both choices to the default preferences and closes the page; a fresh options
        // page then reads back the unchecked sound box.
        options.findViewById(R.id.optionsSave).performClick();
        assertTrue(options.isFinishing());
        assertFalse(defaultPrefs().getBoolean("enableSounds", true));
        assertFalse(defaultPrefs().getBoolean("showCardsRemaining", true));
        options = Robolectric.setupActivity(OptionsActivity.class);
        assertFalse(((CheckBox) options.findViewById(R.id.soundsCheckBox)).isChecked());

        // The game picks up the new settings on resume, and clearPlayed drops the earlier click so
        // the check below sees only the new tap.
        game.pause().resume();
        shadowOf(pool).clearPlayed();
        GameActivityTest.tap(view, 1);
        assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.click4));
        // With the remaining count turned off, no drawn text may start with Cards Remaining.
        for (String text : GameActivityTest.drawnTexts(view))
            assertFalse(text, text.startsWith("Cards Remaining"));
    }

    @Test
    public void aboutClosesAndContactUsOpensAMailChooser()
    {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.button_about).performClick();
        Dialog about = ShadowDialog.getLatestDialog();
        // Contact us starts a chooser that wraps an ACTION_SEND mail intent carrying the address
        // and the feedback subject as extras.
        about.findViewById(R.id.about_button_contactus).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertEquals("contact@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Fifteen Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // Close only dismisses the dialog.
        about.findViewById(R.id.about_button_close).performClick();
        assertFalse(about.isShowing());
    }

    @Test
    public void theOldSoundSettingIsCarriedOverOnce()
    {
        // A false sound setting in the old file is copied into the default preferences when the
        // main menu starts.
        oldPrefs().edit().putBoolean("enableSounds", false).commit();
        Robolectric.setupActivity(MainActivity.class);
        assertFalse(defaultPrefs().getBoolean("enableSounds", true));

        // Changing the old file afterward has no effect: the second start leaves the copied false
        // in place.
        oldPrefs().edit().putBoolean("enableSounds", true).commit();
        Robolectric.setupActivity(MainActivity.class);
        assertFalse(defaultPrefs().getBoolean("enableSounds", true));
    }

    @Test
    public void aRawResourceIsReadWhole()
    {
        // The whole click4 raw resource is read into one string; its opening four characters and a
        // length past 1000 show it was read from the start and not cut short.
        String click = ResourceUtils.loadStringFromResource(RuntimeEnvironment.getApplication().getResources(),
                R.raw.click4);
        assertTrue(click.startsWith("RIFF"));
        assertTrue(click.length() > 1000);
    }
}

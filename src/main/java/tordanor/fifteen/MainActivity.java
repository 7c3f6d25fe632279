/*
 * Main menu screen: onCreate inflates the menu layout, wires five buttons to handlers that open
 * the game, rules, statistics or options activities or show the about dialog, and then migrates
 * one stored setting. The about dialog is built in onCreateDialog, which showDialog triggers the
 * first time its id is requested, and its contact button starts a send-mail chooser. loadOldPrefs
 * copies the sound setting from the Const.FIFTEEN_PREFS file into the default shared preferences,
 * where OptionsActivity reads it. It also stores a flag so that the copy runs only once.
 */
package tordanor.fifteen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

public class MainActivity extends Activity
{
    private static final boolean debug = false;

    private static final String LOGTAG = "MainActivity";

    /**
     * Id passed to showDialog and matched in onCreateDialog; any other id falls through to the
     * superclass.
     */
    private static final int ABOUT_DLG = 1;

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        return super.onTouchEvent(event);
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        // make sure media volume buttons work correctly
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Each button gets an anonymous listener that forwards the clicked view to the matching
        // public handler; none of the handlers use the view.
        Button b = (Button) findViewById(R.id.button_new_game);
        b.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                playGame(v);
            }
        });

        b = (Button) findViewById(R.id.button_rules);
        b.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                handleRulesButtonClick(v);
            }
        });

        b = (Button) findViewById(R.id.button_stats);
        b.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                handleStatsButtonClick(v);
            }
        });

        b = (Button) findViewById(R.id.button_options);
        b.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                handleSettingsButtonClick(v);
            }
        });

        b = (Button) findViewById(R.id.button_about);
        b.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                handleAboutButtonClick(v);
            }
        });

        // Runs on every creation, but the flag checked inside loadOldPrefs limits the actual copy
        // to the first launch.
        loadOldPrefs();
    }

    public void handleAboutButtonClick(View v)
    {
        Log.d(LOGTAG, "handleAboutButtonClick");
        // Activity-managed dialog: the first call makes onCreateDialog build it, and later calls
        // show the same cached instance again.
        showDialog(ABOUT_DLG);
    }

    public void handleRulesButtonClick(View v)
    {
        Intent rulesActivity = new Intent(this, RulesActivity.class);
        startActivity(rulesActivity);
    }

    public void playGame(View v)
    {
        Intent playActivity = new Intent(this, GameActivity.class);
        startActivity(playActivity);
    }

    public void handleStatsButtonClick(View v)
    {
        Intent statsActivity = new Intent(this, StatsActivity.class);
        startActivity(statsActivity);
    }

    public void handleSettingsButtonClick(View v)
    {
        Intent settingsActivity = new Intent(this, OptionsActivity.class);
        startActivity(settingsActivity);
    }

    private void sendEmail()
    {
        // ACTION_SEND with the message/rfc822 type is offered through a chooser so the user picks
        // which mail app handles it, with the recipient and subject prefilled.
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "contact@mail.example" });
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Fifteen Feedback");
        emailIntent.setType("message/rfc822");
        startActivity(Intent.createChooser(emailIntent, "Choose Email Application"));
    }

    protected Dialog onCreateDialog(int id)
    {
        switch (id)
        {
            case ABOUT_DLG:
                final Dialog dialog = new Dialog(this);
                final Window window = dialog.getWindow();
                // The no-title feature has to be requested before setContentView below; requesting
                // it after content is added makes the window throw.
                window.requestFeature(Window.FEATURE_NO_TITLE);
                window.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
                        WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

                dialog.setTitle("About Fifteen");
                dialog.setContentView(R.layout.about2);
                Button b = (Button) dialog.findViewById(R.id.about_button_close);
                b.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // dismiss only hides the managed dialog, which stays cached for the next
                        // showDialog call.
                        dialog.dismiss();
                    }
                });
                b = (Button) dialog.findViewById(R.id.about_button_contactus);
                b.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        sendEmail();
                    }
                });
                return dialog;
            default:
                return super.onCreateDialog(id);
        }
    }

    private void loadOldPrefs()
    {
        SharedPreferences myprefs = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing flag reads as false, so a fresh install also goes through the copy once.
        boolean loaded = myprefs.getBoolean("oldPrefsLoaded", false);
        if (!loaded)
        {
            SharedPreferences.Editor editor = myprefs.edit();
            SharedPreferences prefs = getSharedPreferences(Const.FIFTEEN_PREFS, Context.MODE_PRIVATE);
            // Defaults to true when the old file has no value, the same default OptionsActivity
            // uses for this key.
            boolean enableSounds = prefs.getBoolean(Const.PREF_ENABLE_SOUNDS, true);
            editor.putBoolean(Const.PREF_ENABLE_SOUNDS, enableSounds);
            loaded = true;
            editor.putBoolean("oldPrefsLoaded", loaded);
            // commit writes synchronously, so both the copied value and the flag are stored before
            // the menu finishes creating.
            editor.commit();
        }
    }
}

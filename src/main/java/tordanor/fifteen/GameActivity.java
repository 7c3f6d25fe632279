/*
 * Activity that hosts a FifteenGameView as its whole content and links it to the activity's
 * lifecycle. On resume it pushes the current preference values into the view, and on pause it
 * pauses the view. It saves and restores game state through the view's Bundle methods. It responds
 * to the view's game events by finishing the activity or opening OptionsActivity.
 */
package tordanor.fifteen;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;

import tordanor.media.sound.SoundHelper;

public class GameActivity extends Activity implements GameEventListener {
    private static final String LOGTAG = "GameActivity";
    private final boolean debug=false;

    private FifteenGameView gameView;
    private final SoundHelper soundHelper = new SoundHelper();

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The view writes its state into the Bundle before the superclass saves its own.
        gameView.saveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sound resources are released only when the activity is destroyed, not on pause.
        soundHelper.cleanup();
    }

    @Override
    protected void onPause() {
        super.onPause();
        gameView.pause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // update game view with any new settings
        SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(GameActivity.this);
        boolean enableSounds=prefs.getBoolean(Const.PREF_ENABLE_SOUNDS,true);
        boolean showCardsRemaining=prefs.getBoolean(Const.PREF_SHOW_CARDS_REMAINING,true);
        // The default is an opaque dark green.
        int backgroundColor=prefs.getInt(Const.PREF_BACKGROUND_COLOR, Color.argb(255, 0, 96, 0));
        gameView.setEnableSounds(enableSounds);
        // The sound helper is passed in only when sounds are enabled. Disabling them later leaves
        // any helper set earlier in place, and setEnableSounds receives false.
        if (enableSounds) {
            gameView.setSoundHelper(soundHelper);
        }
        gameView.setShowCardsRemaining(showCardsRemaining);
        gameView.setBackgroundColor(backgroundColor);
        gameView.resume();

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // The view is built in code rather than from a layout. It takes focus and gets this
        // activity as its listener before any events arrive.
        gameView = new FifteenGameView(this);
        setContentView(gameView);
        gameView.requestFocus();
        gameView.setGameEventListener(this);
        // The hardware volume keys then control the music stream used by the game sounds.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void onGameEvent(GameEvent event) {
        if (event.eventType==GameEvent.EVENT_FINISH) {
            finish();
        } else if (event.eventType==GameEvent.EVENT_TOOLBAR_CLICK) {
            startActivity(new Intent(GameActivity.this,OptionsActivity.class));
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate, so the view already exists when its state is restored.
        gameView.restoreInstanceState(savedInstanceState);
    }

    private static final int MENU_ITEM = Menu.FIRST;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        //////////////
        // Settings //
        //////////////
        MenuItem settingsItem = menu.add(0, MENU_ITEM, 0, R.string.menu_settings);
        settingsItem.setIcon(android.R.drawable.ic_menu_preferences);
        final Activity myself = this;
        settingsItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent intent = new Intent(myself, OptionsActivity.class);
                startActivity(intent);
                // Returning false leaves the click unconsumed, so the standard menu item handling
                // still runs.
                return false;
            }
        });
        // Returning true makes the menu show.
        return true;
    }

}

/*
 * Options screen that edits two boolean settings in the default shared preferences. onCreate reads
 * both, defaulting to true, and sets the check boxes to match. The save button writes the current
 * box states back and closes the screen, so leaving any other way discards changes.
 */
package tordanor.fifteen;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

public class OptionsActivity extends Activity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.options);

        // Declared final so the save listener created below can use it.
        final SharedPreferences myprefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean enableSounds = myprefs.getBoolean(Const.PREF_ENABLE_SOUNDS, true);
        final boolean showCardsRemaining = myprefs.getBoolean(Const.PREF_SHOW_CARDS_REMAINING, true);

        Button saveButton = (Button) findViewById(R.id.optionsSave);
        saveButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                // save off the current value
                SharedPreferences.Editor editor = myprefs.edit();
                // The boxes are looked up at click time, so the stored values are whatever the
                // user last toggled.
                CheckBox checkBox = (CheckBox) findViewById(R.id.soundsCheckBox);
                editor.putBoolean(Const.PREF_ENABLE_SOUNDS, checkBox.isChecked());
                checkBox = (CheckBox) findViewById(R.id.showCardsRemainingCheckBox);
                editor.putBoolean(Const.PREF_SHOW_CARDS_REMAINING, checkBox.isChecked());
                editor.commit();
                // finish comes after commit, so the values are written before the previous screen
                // resumes.
                finish();
            }
        });

        CheckBox box = (CheckBox) findViewById(R.id.soundsCheckBox);
        box.setChecked(enableSounds);

        box = (CheckBox) findViewById(R.id.showCardsRemainingCheckBox);
        box.setChecked(showCardsRemaining);
    };
}

/*
 * Statistics screen that reads the game counters from the Const.FIFTEEN_PREFS file and shows them
 * as counts, a win percentage and formatted times. updateView runs once on creation and again
 * after the reset button zeroes the counters, so the screen always matches what is stored. Zero
 * totals and a fastest time of -1 mean no data and are shown as N/A.
 */
package tordanor.fifteen;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import tordanor.util.TimeUtils;

public class StatsActivity extends Activity
{
    private static final boolean debug = false;

    private static final String LOGTAG = "tordanor.fifteen.StatsActivity";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stats);

        updateView();

        Button b = (Button) findViewById(R.id.stats_reset_button);
        // Resets the same keys that updateView reads; fastest is set to -1 rather than 0 because
        // updateView treats any value above -1 as a real time.
        b.setOnClickListener(v -> {
            SharedPreferences prefs = getSharedPreferences(Const.FIFTEEN_PREFS, Context.MODE_PRIVATE);
            SharedPreferences.Editor e = prefs.edit();
            e.putInt(Const.PREF_WIN_COUNT, 0);
            e.putInt(Const.PREF_LOSE_COUNT, 0);
            e.putInt(Const.PREF_TOTAL_GAMES, 0);
            e.putInt(Const.PREF_TOTAL_SECONDS, 0);
            e.putInt(Const.PREF_TOTAL_WIN_TIME_SECONDS, 0);
            e.putInt(Const.PREF_FASTEST_GAME, -1);
            // apply updates the in-memory preferences immediately, so the updateView call right
            // after sees the zeros even though the disk write happens later.
            e.apply();
            updateView();
        });
    }

    private void updateView()
    {
        SharedPreferences prefs = getSharedPreferences(Const.FIFTEEN_PREFS, Context.MODE_PRIVATE);
        int winCount = prefs.getInt(Const.PREF_WIN_COUNT, 0);
        int loseCount = prefs.getInt(Const.PREF_LOSE_COUNT, 0);
        int totalGameSeconds = prefs.getInt(Const.PREF_TOTAL_SECONDS, 0);
        int totalWinGameSeconds = prefs.getInt(Const.PREF_TOTAL_WIN_TIME_SECONDS, 0);
        int totalGames = prefs.getInt(Const.PREF_TOTAL_GAMES, 0);
        // Averages over won games only: 300 win seconds over 4 wins gives 75; with no wins the
        // value is -1 and is shown as N/A.
        int avgGameTime = winCount > 0 ? totalWinGameSeconds / winCount : -1;
        // Integer percentage rounded down: 2 wins in 3 games gives 200 / 3 = 66%, and with no
        // games played the text is N/A.
        String winPct = totalGames > 0 ? (winCount * 100) / totalGames + "%" : "N/A";
        int fastestGame = prefs.getInt(Const.PREF_FASTEST_GAME, -1);

        TextView tv = (TextView) findViewById(R.id.win_pct_text);
        tv.setText(winPct);

        tv = (TextView) findViewById(R.id.total_time_txt);
        // Zero total seconds, including right after a reset, is shown as N/A instead of a
        // formatted zero time.
        if (totalGameSeconds > 0)
        {
            tv.setText(TimeUtils.formatTimeString(totalGameSeconds));
        }
        else
        {
            tv.setText("N/A");
        }

        tv = (TextView) findViewById(R.id.wins_text);
        tv.setText("" + winCount);

        tv = (TextView) findViewById(R.id.losses_text);
        tv.setText("" + loseCount);

        tv = (TextView) findViewById(R.id.games_played_text);
        tv.setText("" + totalGames);

        tv = (TextView) findViewById(R.id.avg_game_time_txt);
        if (avgGameTime != -1)
        {
            tv.setText(TimeUtils.formatTimeString(avgGameTime));
        }
        else
        {
            tv.setText(R.string.n_a);
        }

        tv = (TextView) findViewById(R.id.fastest_time_txt);
        // A fastest time of 0 still counts as real here, since only -1 means no record.
        if (fastestGame > -1)
        {
            tv.setText(TimeUtils.formatTimeString(fastestGame));
        }
        else
        {
            tv.setText("N/A");
        }
    }
}

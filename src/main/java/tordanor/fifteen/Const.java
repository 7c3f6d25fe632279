/*
 * Shared preference keys and the card sentinel values.
 */
package tordanor.fifteen;

public interface Const {
    public static final String PREF_TOTAL_GAMES = "total.games";
    public static final String PREF_TOTAL_WIN_TIME_SECONDS = "total.win.time.seconds";
    public static final String PREF_TOTAL_SECONDS = "total.seconds"; // total seconds remaining (for averaging)
    public static final String PREF_FASTEST_GAME = "fastest.game";
    public static final String PREF_LOSE_COUNT = "lose.count";
    public static final String PREF_WIN_COUNT = "win.count";
    
    public static final String FIFTEEN_PREFS = "FifteenPrefs";
    public static final String PREF_ENABLE_SOUNDS = "enableSounds";
    public static final String PREF_SHOW_CARDS_REMAINING = "showCardsRemaining";
    public static final String PREF_BACKGROUND_COLOR = "backgroundColor";


    /**
     * Negative sentinels kept outside the card indices 0 to 51: CARD_NONE marks an empty slot, and
     * CARD_BACK draws the card back.
     */
    public static final int CARD_NONE=-1;
    public static final int CARD_BACK=-2;

}

package tordanor.fifteen;

/**
 * An event the game view sends to its activity.
 */
public class GameEvent {
    // type of event indicating an exit
    public static final int EVENT_FINISH=101;
    public static final int EVENT_TOOLBAR_CLICK=102;

    /**
     * Defaults to EVENT_FINISH, which ends the activity.
     */
    public int eventType=EVENT_FINISH;
}

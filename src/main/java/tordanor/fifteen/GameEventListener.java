/*
 * Callback through which the game view reports finish and toolbar events.
 */
package tordanor.fifteen;

public interface GameEventListener {
    public void onGameEvent(GameEvent e);
}

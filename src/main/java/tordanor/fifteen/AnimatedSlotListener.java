/*
 * Callback for an AnimatedCardSlot whose animation has just ended.
 */
package tordanor.fifteen;

public interface AnimatedSlotListener {
    void animationComplete(AnimatedCardSlot slot,int type);
}

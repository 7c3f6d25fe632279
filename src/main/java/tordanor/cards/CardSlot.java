package tordanor.cards;

import android.graphics.Rect;

/**
 * A place on the table that can hold a card and its on-screen position.
 */
public class CardSlot {
    public int card;    // card in or attached to this slot
    public Rect rect;   //  position in view
}

/*
 * Checks that a shuffled Deck deals each of the 52 card numbers exactly once, each from 0 to 51,
 * and that popping an empty deck returns -1 with no cards left.
 */
package tordanor.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class DeckTest
{
    @Test
    public void aShuffleDeals52DifferentCardsThenPopGivesMinusOne()
    {
        Deck deck = new Deck();
        deck.shuffle();
        Set<Integer> dealt = new HashSet<>();
        while (!deck.isEmpty())
        {
            int card = deck.pop();
            assertTrue(card >= 0 && card < 52);
            dealt.add(card);
        }
        assertEquals(52, dealt.size());
        assertEquals(-1, deck.pop());
        assertEquals(0, deck.getCardsRemaining());
    }
}

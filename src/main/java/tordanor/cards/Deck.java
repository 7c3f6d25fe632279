/*
 * A 52-card deck stored as an array of card indices 0 to 51, with top pointing at the next card to
 * deal. shuffle refills and permutes the array, and pop deals from the top end. The array and top
 * can be saved to a Bundle under a caller-given key prefix and restored from it.
 */
package tordanor.cards;

import android.os.Bundle;

import java.util.Random;

public class Deck extends CardSlot{
    private static final String LOGTAG="Deck";
    private int cards[]=new int[52];
    /**
     * -1 means empty, so getCardsRemaining is top plus one.
     */
    private int top=-1;
    private static final Random r=new Random();

    
    public int getCardsRemaining() {
        return top+1;
    }
    public void setCards(int cards[]) {
        // Keeps the caller's array itself, so later changes by either side are shared.
        this.cards=cards;
    }

    public void setTop(int top) {
        this.top=top;
    }

    public void shuffleOld() {
        for (int i=0;i<52;i++) {
            cards[i]=i;
        }
        for (int i=0; i<2000;i++) {
            int a=r.nextInt(52);
            int b=r.nextInt(52);
            int temp=cards[a];
            cards[a]=cards[b];
            cards[b]=temp;
        }
        top=51;

    }
    
    /**
     * Fisher-Yates shuffle: each position, from the last down to the first, is swapped
     * with a randomly chosen position at or below it.
     */
    public void shuffle() {
        for (int i=0;i<52;i++) {
            cards[i]=i;
        }
        for (int j=0; j<52;j++) {
            int i=51-j;
            // With i at 51, r1 is drawn from 0 to 51. At i of 0 the draw is always 0, so the last
            // pass swaps a card with itself.
            int r1=r.nextInt(i+1);
            int temp=cards[i];
            cards[i]=cards[r1];
            cards[r1]=temp;
        }
        top=51;
    }
    
    public boolean isEmpty() {
        return top<0;
    }
    public int pop() {
        // Returns -1 when the deck is empty and leaves top unchanged.
        int value=-1;
        if (top>=0) {
            value=cards[top--];
        }
        return value;
    }
    
    public void saveInstanceState(String namespace,Bundle bundle) {
        bundle.putIntArray(namespace+"cards", cards);
        bundle.putInt(namespace+"top", top);
    }
    
    public void restoreInstanceState(String namespace,Bundle bundle) {
        int restoredCards[]=bundle.getIntArray(namespace+"cards");
        // A stored array of a different length is ignored and the current cards stay, but top is
        // still restored.
        if (restoredCards.length==cards.length) {
            for (int i=0;i<cards.length;i++) {
                cards[i]=restoredCards[i];
            }
        }
        top=bundle.getInt(namespace+"top", -1);
    }
}

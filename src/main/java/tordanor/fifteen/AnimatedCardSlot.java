/*
 * Card slot that runs one animation at a time: a move from another rectangle, a shrink to nothing,
 * or a horizontal flip. A start method sets up the state, and the view calls animate once per
 * frame to advance it. When an animation ends, the slot resets to ANIMATION_NONE and notifies its
 * listener with the type that finished. While it runs, animateRect or movingFromRect holds the
 * bounds to draw, and animCard holds the card to draw there.
 */
package tordanor.fifteen;

import android.graphics.Rect;
import android.util.Log;

import tordanor.cards.CardSlot;

public class AnimatedCardSlot extends CardSlot{ 
    public Rect movingFromRect;
    
    public static final int FLIP_OFFSET=3;
    public static final int ANIMATION_NONE=0;
    public static final int ANIMATION_MOVE=1;
    public static final int ANIMATION_SHRINK=2;
    public static final int ANIMATION_FLIP_HORIZONTAL=3;

    public boolean animated=false;
    public int sizeInc=-10;
    public float animateWidth=0;
    public Rect animateRect;
    public int animationType=ANIMATION_NONE;
    public int animCard=Const.CARD_NONE;
    public int flipOffset=FLIP_OFFSET;
    private long animStartTime=-1;

    public  int movingXOffset;

    public  int movingYOffset;
    private int animShrinkStepSize;

    public float aspectRatio;

    private static final String LOGTAG="AnimatedCardSlot";
    private static final boolean debug=true;
    private static final long SHRINK_DURATION=500;

    /**
     * Only shrink and flip start here. A move needs startMove because it takes a source rectangle.
     */
    public void startAnimation(int animationType) {
        if (animationType==AnimatedCardSlot.ANIMATION_SHRINK) {
            startShrink();
        } else if (animationType==ANIMATION_FLIP_HORIZONTAL) {
            startFlip();
        }
    }
    private static final int TOTAL_MOVES=5;
    
    public void startFlip() {
        animated=true;
        flipOffset=FLIP_OFFSET;
        animationType=ANIMATION_FLIP_HORIZONTAL;
        animateRect=new Rect(rect);
        animCard=card;
        animStartTime=System.currentTimeMillis();
    }
    
    public void startShrink() {
        animated=true;
        animationType=ANIMATION_SHRINK;
        animateRect=new Rect(rect);
        aspectRatio=1.0f*(rect.right-rect.left)/(rect.bottom-rect.top);
        animCard=card;
        // The slot is emptied at once, while animCard keeps the card drawn during the shrink.
        card=Const.CARD_NONE;
        animStartTime=System.currentTimeMillis();
        animShrinkStepSize=(int)(1.0f*(rect.bottom-rect.top)/15.0f);
    }

    public void startMove(Rect fromRect,int card) {
        animated=true;
        animationType=ANIMATION_MOVE;
        this.card=card;
        movingFromRect=new Rect(fromRect);
        // A fifth of the distance per frame, truncated. Example: 103 pixels gives 20, so after
        // five frames the card is 3 pixels away and the move completes.
        this.movingXOffset=(rect.left-fromRect.left)/TOTAL_MOVES;
        this.movingYOffset=(rect.top-fromRect.top)/TOTAL_MOVES;
    }

    public void animate() {
        long diff=System.currentTimeMillis()-animStartTime;
        if (animated) {
            if (animationType==AnimatedCardSlot.ANIMATION_SHRINK) {
                int centerX=(rect.left+rect.right)/2;
                int centerY=(rect.bottom+rect.top)/2;
                if (diff<SHRINK_DURATION) {
                    // Size follows elapsed time, not frame count. Example: at 250 of 500 ms the
                    // ratio is 0.5, so a 100 by 140 card is drawn 50 by 70 around the same centre.
                    float ratio=1.0f*(SHRINK_DURATION-diff)/SHRINK_DURATION;
                    Log.d(LOGTAG,"animate, ratio = "+ratio+", diff = "+diff);
                    float width=ratio*(rect.right-rect.left);
                    float height=ratio*(rect.bottom-rect.top);
                    Log.d(LOGTAG,"new width = "+width+", new height = "+height);
                    animateRect.left=centerX-(int)(width/2);
                    animateRect.right=animateRect.left+(int)width;
                    animateRect.top=centerY-(int)(height/2);
                    animateRect.bottom=animateRect.top+(int)height;
                    Log.d(LOGTAG,"diff = "+diff+", width = "+(animateRect.right-animateRect.left));
                } else {
                    Log.d(LOGTAG,"animation complete");
                    card=Const.CARD_NONE;
                    animationComplete();
                }
            } else if (animationType==AnimatedCardSlot.ANIMATION_FLIP_HORIZONTAL) {
                // Each frame narrows the drawn rectangle by flipOffset on both sides. After the
                // sign change it widens instead.
                animateRect.left+=flipOffset;
                animateRect.right-=flipOffset;
                if (animateRect.right<animateRect.left) {
                    // halfway through the flip: switch between card face and card back
                    if (animCard==Const.CARD_BACK) {
                        animCard=card;
                    } else {
                        animCard=Const.CARD_BACK;
                    }
                    animateRect.left-=flipOffset;
                    animateRect.right+=flipOffset;
                    flipOffset=-flipOffset;
                } else if (animateRect.left<rect.left) {
                    animateRect.left-=flipOffset;
                    animateRect.right+=flipOffset;
                    flipOffset=-flipOffset;
                    if (animCard!=Const.CARD_BACK) {
                        animationComplete();
                    }
                }
            } else if (animationType==ANIMATION_MOVE) {
                moveCard();
            }
        }
    }

    private void moveCard() {
        movingFromRect.left+=movingXOffset;
        movingFromRect.right+=movingXOffset;
        movingFromRect.top+=movingYOffset;
        movingFromRect.bottom+=movingYOffset;
        // Completion allows 10 pixels of slack on each axis because the truncated offset may never
        // land exactly on rect.
        if (Math.abs(movingFromRect.left-rect.left)<10 && Math.abs(movingFromRect.top-rect.top)<10) {
            animationComplete();
        }        
    }

    public AnimatedSlotListener listener;
    
    public void setListener(AnimatedSlotListener listener) {
        this.listener=listener;
    }
    
    public AnimatedSlotListener getListener() {
        return listener;
    }

    private void animationComplete() {
        // The type is saved before the reset, so the listener learns which animation finished
        // while the slot already reads as idle.
        int compType=animationType;
        animationType=ANIMATION_NONE;
        animated=false;
        // send animate complete to listener
        if (listener!=null) {
            listener.animationComplete(this,compType);
        }
        
    }
    
}

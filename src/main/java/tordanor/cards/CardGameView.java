/*
 * Base view for card games that decodes the 52 card face drawables once, scales them to a
 * requested card size and keeps them for drawing. Subclasses call loadScaledCardImages with the
 * size they want. That call fills cardImages and updates cardWidth and cardHeight, which later
 * layout code can read as the current card size.
 */
package tordanor.cards;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;

import tordanor.fifteen.R;

public class CardGameView extends View {
    public static final String LOGTAG = "CardGameView";
    public static int SUIT_SPADES=1;
    public static int SUIT_HEARTS=2;
    public static int SUIT_DIAMONDS=3;
    public static int SUIT_CLUBS;
    public static int QUEEN=12;
    public static int JACK=11;
    public static int KING=13;

    public static final int CARDWIDTH_LARGE=71;
    public static final int CARDHEIGHT_LARGE=96;

    public boolean debug=true;

    protected Paint paint;

    protected Paint cardPaint;
    protected Paint cardBackPaint;
    /**
     * Indexed 0 to 51, matching the cardlarge drawables. It is replaced by cardImagesScaled after
     * loading, so the initial array of nulls is never filled directly.
     */
    protected Bitmap[] cardImages=new Bitmap[52];
    protected Bitmap[] cardImagesScaled;

    protected Paint hintPaint;
    protected Paint backgroundPaint;
    protected Paint toolbarPaint;
    protected Paint emptyPaint;
    
    /**
     * Starts at the large bitmap size and becomes the scaled size after loading. The scale factors
     * are computed from these values, so they must hold the source size when scaling first runs.
     */
    protected int cardWidth=CARDWIDTH_LARGE;
    protected int cardHeight=CARDHEIGHT_LARGE;

	public CardGameView(Context context) {
		super(context);
	}



    /**
     * Scales each card bitmap to width by height pixels. Only the first call decodes and scales.
     * Later calls reuse the cached bitmaps, yet still overwrite cardWidth and cardHeight with the
     * new arguments.
     */
    protected void loadScaledCardImages(int width,int height) {
        if (debug)
            Log.d(LOGTAG, "loading large card images?");
        int cards[] = new int[] { R.drawable.cardlarge0, R.drawable.cardlarge1, R.drawable.cardlarge2,
                R.drawable.cardlarge3, R.drawable.cardlarge4, R.drawable.cardlarge5, R.drawable.cardlarge6,
                R.drawable.cardlarge7, R.drawable.cardlarge8, R.drawable.cardlarge9, R.drawable.cardlarge10,
                R.drawable.cardlarge11, R.drawable.cardlarge12, R.drawable.cardlarge13, R.drawable.cardlarge14,
                R.drawable.cardlarge15, R.drawable.cardlarge16, R.drawable.cardlarge17,
                R.drawable.cardlarge18, R.drawable.cardlarge19, R.drawable.cardlarge20,
                R.drawable.cardlarge21, R.drawable.cardlarge22, R.drawable.cardlarge23,
                R.drawable.cardlarge24, R.drawable.cardlarge25, R.drawable.cardlarge26,
                R.drawable.cardlarge27, R.drawable.cardlarge28, R.drawable.cardlarge29,
                R.drawable.cardlarge30, R.drawable.cardlarge31, R.drawable.cardlarge32,
                R.drawable.cardlarge33, R.drawable.cardlarge34, R.drawable.cardlarge35,
                R.drawable.cardlarge36, R.drawable.cardlarge37, R.drawable.cardlarge38,
                R.drawable.cardlarge39, R.drawable.cardlarge40, R.drawable.cardlarge41,
                R.drawable.cardlarge42, R.drawable.cardlarge43, R.drawable.cardlarge44,
                R.drawable.cardlarge45, R.drawable.cardlarge46, R.drawable.cardlarge47,
                R.drawable.cardlarge48, R.drawable.cardlarge49, R.drawable.cardlarge50,
                R.drawable.cardlarge51, };
        BitmapFactory.Options opts=new BitmapFactory.Options();
        // Turns off density scaling so each decoded bitmap keeps its pixel size and the scale
        // factors below apply to the real image.
        opts.inScaled=false;
        if (cardImagesScaled==null) {
            cardImagesScaled=new Bitmap[52];
            Matrix matrix = new Matrix();
            // Example: a request of 142 by 192 from 71 by 96 gives scaleX 2.0 and scaleY 2.0.
            // Unequal factors stretch the card.
            float scaleY = (height * 1.0f) / cardHeight;
            float scaleX = (width * 1.0f) / cardWidth;
            Log.d(LOGTAG, "scaleWidth = " + scaleX);
            Log.d(LOGTAG, "scaleHeight = " + scaleY);
            matrix.postScale(scaleX, scaleY);
            for (int index = 0; index < 52; index++) {
                Bitmap b = BitmapFactory.decodeResource(getResources(), cards[index], opts);
                int bWidth = b.getWidth();
                int bHeight = b.getHeight();
                cardImagesScaled[index] = Bitmap.createBitmap(b, 0, 0, bWidth, bHeight, matrix, true);
                // The unscaled source is released at once, so only one full-size bitmap is alive
                // at a time during the loop.
                b.recycle();
            }
        }
        cardImages = cardImagesScaled;
        if (debug) {
            Log.d(LOGTAG, "scaled card image width = "+cardImagesScaled[0].getWidth());
            Log.d(LOGTAG, "scaled card image height = "+cardImagesScaled[0].getHeight());
            
        }

        // Set after scaling, so the factors above were taken against the previous size.
        cardWidth=width;
        cardHeight=height;
    }

}

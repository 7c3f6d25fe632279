/*
 * Runs a solitaire on a grid of fifteen card slots in three rows of five. Taps select cards: pip
 * cards (values 1 to 9) are removed when the selected ones sum to exactly 15, and 10s or face
 * cards when four of one value are selected. Removed cards shrink under AnimationThread, which
 * reposts itself on the view until no slot is animating; then empty slots are refilled from the
 * deck and the board is checked for a win or a loss. TimerRunner redraws the clock as
 * TimeAccumulator's seconds advance, and pause and resume stop and restart both. Results are
 * written to shared preferences, and a listener receives the finish event.
 */
package tordanor.fifteen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import tordanor.cards.CardGameView;
import tordanor.cards.CardSlot;
import tordanor.cards.Deck;
import tordanor.media.sound.SoundHelper;
import tordanor.util.TimeAccumulator;
import tordanor.util.TimeUtils;

/**
 * Acts as its own slot animation listener and key listener; sel and slots are parallel arrays
 * indexed the same way.
 */
public class FifteenGameView extends CardGameView implements AnimatedSlotListener, View.OnKeyListener
{
	private static final String LOGTAG = "FifteenGameView";
	/**
	 * Value of mode while pips are being collected; modes 10 to 13 hold the value of the 10 or
	 * face card being collected, so they never collide with the 2 and 3 used for ended games.
	 */
	private static final int SELECTING_15 = 0;
	/**
	 * Sound keys registered in setSoundHelper and passed to playSound.
	 */
	private static final int CLICK4 = 6;
	private static final int CLICK5 = 7;
	private static final int INVALID_MOVE = 15;
	private static final int WIN_GAME = 14;
	private static final int GAME_OVER = 16;
	private static final int BEST_TIME = 17;
	private static final int GAMEOVER_LOSE = 2;
	private static final int GAMEOVER_WIN = 3;
	private static final int NONE = -1;
	private static final int SLOT_NONE = -1;
	private final Deck deck = new Deck();
	/**
	 * Slot i sits at row i / 5 and column i % 5.
	 */
	private final AnimatedCardSlot[] slots = new AnimatedCardSlot[15];
	/**
	 * Whole array is replaced by restoreInstanceState, so nothing should keep a reference to it.
	 */
	private boolean[] sel = new boolean[15];
	private final boolean debug = true;
	private boolean screenTooSmall;
	private int gameWidth, gameHeight;
	private int mode = NONE;
	private GradientDrawable grad;
	private SoundHelper soundHelper;
	private int backgroundColor = Color.argb(255, 0, 0x60, 0);
	private boolean enableSounds = true;
	private boolean showCardsRemaining = true;
	private Paint.FontMetrics fontMetrics = null;
	private String gameOverMessage = "game over";
	private boolean paused = false;
	private final TimeAccumulator timeAccumulator = new TimeAccumulator();
	private MediaPlayer mediaPlayer;
	private Paint timePaint;
	private Paint titlePaint;
	private Paint cardsRemainingPaint;
	private Paint adRectPaint;
	private Paint adTextPaint;
	private final AnimationThread animThread = new AnimationThread();
	private final DisplayMetrics dispMetrics = new DisplayMetrics();
	private int fontSize = 16;
	/**
	 * Set by gameOver so that the dialog and buzzer come from the onDraw that follows, once the
	 * final board is on screen.
	 */
	private boolean fireGameOverAfterRedraw = false;
	private AlertDialog gameOverDialog;
	private final boolean threeByFive = false;
	/**
	 * Reused by every drawBackground call instead of allocating a Rect per frame.
	 */
	private Rect backgroundRect = new Rect();
	private GameEventListener listener;
	private boolean animated = false;
	/**
	 * Delay between animation steps, giving about 40 steps per second (1000 / 25).
	 */
	private static final int SCHEDULE_DELAY_MS = 25;
	private static final int TOOLBAR_HEIGHT = 0;
	private static final boolean animate = true;
	/**
	 * TimerRunner polls four times a second, so the displayed seconds change within 250 ms of the
	 * real tick.
	 */
	private static final int intervalMillis = 250;
	private final TimerRunner timerRunner = new TimerRunner();
	
	/**
	 * initPaint must run before initSlots, which reads timePaint's text size, and initSlots before
	 * newGame, which deals into the slots; no sound helper is set yet, and newGame plays no sound.
	 */
	public FifteenGameView(Context context)
	{
		super(context);
		initPaint();
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
		setOnKeyListener(this);
		initSlots();
		newGame();
	}

	/**
	 * Overrides the View method: only backgroundPaint's color changes, the view's own background
	 * is not set.
	 */
	@Override
	public void setBackgroundColor(int argb)
	{
		Log.d(LOGTAG, "setBackgroundColor " + argb);
		backgroundColor = argb;
		backgroundPaint.setColor(backgroundColor);
	}

	/**
	 * Turning sounds off only clears the flag that every playSound call site checks; turning them
	 * on reinitialises the helper if one has been set.
	 */
	public void setEnableSounds(boolean enable)
	{
		Log.d(LOGTAG, "setEnableSounds " + enable);
		enableSounds = enable;
		if (enable)
		{
			if (soundHelper != null)
			{
				soundHelper.initSounds(getContext());
			}
		}
	}

	/**
	 * fontMetrics is cleared so that onDraw reads them again for the new size.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		Log.d(LOGTAG, "onSizeChanged");
		fontMetrics = null;
		doSizeChange(w, h);
	}

	/**********************************************************************
	 * handle a surface size change or a font size change
	 * 
	 * @param w
	 * @param h
	 */
	private void doSizeChange(int w, int h)
	{
		Log.d(LOGTAG, "doSizeChange width = " + w + ", height = " + h);
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		display.getMetrics(dispMetrics);
		// Base size 16 scaled by the display's text density, e.g. scaledDensity 2.0 gives 32 px.
		fontSize = (int) (16 * dispMetrics.scaledDensity);
		onFontSizeChange(fontSize);
		Log.d(LOGTAG, "scaledDensity = " + dispMetrics.scaledDensity);
		Log.d(LOGTAG, "fontSize = " + fontSize);
		screenTooSmall = false;
		cardWidth = CARDWIDTH_LARGE;
		cardHeight = CARDHEIGHT_LARGE;
		// Aspect of the large card images, kept when the card is shrunk to fit either dimension.
		float aspect = (float) cardWidth / cardHeight;
		int numCols = 5;
		int margin = 5;
		int hmargin = 4 * numCols;
		// Width available per card: e.g. w = 720 gives (720 - 10 - 20) / 5 = 138.
		int desiredCardWidth = (w - 2 * margin - hmargin) / numCols;
		int desiredCardHeight = (int) (desiredCardWidth / aspect);
		int numRows = threeByFive ? 3 : 3;
		int vmargin = 10;
		int vmarginpx = 10;
		// Height per row after the margins and two text lines (title above, time and count below):
		// h = 1280, fontSize 32 gives (1280 - 30 - 10 - 64) / 3 = 392, so the width-based height
		// stands.
		int maxCardHeight = (h - TOOLBAR_HEIGHT - 3 * vmargin - vmarginpx - 2 * fontSize) / numRows;
		if (desiredCardHeight > maxCardHeight)
		{
			desiredCardHeight = maxCardHeight;
			desiredCardWidth = (int) (aspect * desiredCardHeight);
		}
		loadScaledCardImages(desiredCardWidth, desiredCardHeight);
		// Uses cardWidth and cardHeight as they stand after loadScaledCardImages; the slot rects
		// below use the same values.
		gameWidth = numCols * cardWidth + hmargin;
		gameHeight = numRows * cardHeight + vmarginpx;
		Log.d(LOGTAG, "gameHeight = " + gameHeight);
		Log.d(LOGTAG, "gameWidth = " + gameWidth);
		// Offset that centres the grid horizontally.
		int left = (w - gameWidth) / 2;
		Log.d(LOGTAG, "left = " + left);
		float textHeight = timePaint.getTextSize();
		for (int i = 0; i < slots.length; i++)
		{
			// Slot 7, for example, is row 1, column 2; cells are 5 px apart and the first row
			// starts one text line below the top margin.
			int iy = i / 5;
			int ix = i % numCols;
			int x = left + (int) (ix * (cardWidth + 5f));
			int y = vmargin + (int) (textHeight + iy * (cardHeight + 5f));
			slots[i].rect = new Rect(x, y, x + cardWidth, y + cardHeight);
		}
		// deck
		{
			// Deck rectangle sits at the grid's left edge at the top margin.
			deck.rect = new Rect(left, vmargin, left + cardWidth, vmargin + cardHeight);
		}
	}

	/*************************************************************************
	 * create the paints used for drawing, with text sized to the font size
	 */
	private void initPaint()
	{
		// Recomputed in doSizeChange once the display metrics have been read there;
		// onFontSizeChange then reapplies it to the text paints.
		fontSize = (int) (16 * dispMetrics.scaledDensity);

		Log.d(LOGTAG, "scaledDensity = " + dispMetrics.scaledDensity);
		Log.d(LOGTAG, "fontSize = " + fontSize);
		// backgroundPaint, paint, cardBackPaint, cardPaint and emptyPaint are not declared here;
		// they come from CardGameView.
		backgroundPaint = new Paint();
		backgroundPaint.setColor(backgroundColor);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(0xffff0000);
		paint.setStyle(Paint.Style.STROKE);
		cardBackPaint = new Paint();
		cardBackPaint.setARGB(96, 255, 255, 255);
		cardBackPaint.setStyle(Paint.Style.STROKE);
		cardPaint = new Paint();
		// Alpha is overwritten on every card draw: 192 for a selected card, 255 otherwise.
		cardPaint.setARGB(192, 255, 255, 255);
		cardPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		emptyPaint = new Paint();
		emptyPaint.setARGB(96, 0xff, 0xff, 0xff);
		emptyPaint.setStyle(Paint.Style.STROKE);
		emptyPaint.setStrokeWidth(0f);
		emptyPaint.setStrokeJoin(Paint.Join.BEVEL);
		timePaint = new Paint();
		timePaint.setAntiAlias(true);
		// Right alignment lets onDraw pass w - 5 as x so the time ends at the right edge; the card
		// count is left-aligned at x 10 and the title centred at w / 2.
		timePaint.setTextAlign(Paint.Align.RIGHT);
		timePaint.setARGB(255, 192, 192, 192);
		timePaint.setTextSize(fontSize);

		cardsRemainingPaint = new Paint();
		cardsRemainingPaint.setAntiAlias(true);
		cardsRemainingPaint.setTextAlign(Paint.Align.LEFT);
		cardsRemainingPaint.setARGB(255, 192, 192, 192);
		cardsRemainingPaint.setTextSize(fontSize);

		titlePaint = new Paint();
		titlePaint.setAntiAlias(true);
		titlePaint.setTextAlign(Paint.Align.CENTER);
		titlePaint.setARGB(255, 0xe0, 0xe0, 0xe0);
		titlePaint.setTextSize(fontSize);
		adRectPaint = new Paint();
		adRectPaint.setAntiAlias(true);
		adRectPaint.setARGB(255, 0x40, 0x40, 0x40);
		adRectPaint.setTextSize(fontSize);
		adRectPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		adTextPaint = new Paint();
		adTextPaint.setAntiAlias(true);
		adTextPaint.setARGB(255, 192, 192, 192);
		adTextPaint.setTextSize(fontSize);
	}

	/**
	 * Only text sizes change; the paints that draw no text are left as they are.
	 */
	private void onFontSizeChange(int size)
	{
		timePaint.setTextSize(size);
		titlePaint.setTextSize(size);
		adRectPaint.setTextSize(size);
		adTextPaint.setTextSize(size);
		cardsRemainingPaint.setTextSize(size);
	}

	/**
	 * Gives each slot a placeholder rect at left 0 from the current card size; doSizeChange
	 * replaces them once the view's size is known. All slots start empty and unselected.
	 */
	private void initSlots()
	{
		Log.d(LOGTAG, "initSlots");
		int left = 0;
		Log.d(LOGTAG, "left = " + left);
		for (int i = 0; i < slots.length; i++)
		{
			slots[i] = new AnimatedCardSlot();
			slots[i].setListener(this);
		}
		float textHeight = timePaint.getTextSize();
		for (int i = 0; i < 15; i++)
		{
			int iy = i / 5;
			int ix = i % 5;
			slots[i].card = SLOT_NONE;
			int x = left + (int) (ix * (cardWidth + 5f));
			int y = (int) (iy * (cardHeight + 5f) + textHeight + 5f);
			slots[i].rect = new Rect(x, y, x + cardWidth, y + cardHeight);
			sel[i] = false;
		}
		for (int i = 0; i < 15; i++)
		{
			slots[i].card = SLOT_NONE;
		}
	}

	/**
	 * Draws the background, the fifteen slots, the title at the top, then the time and optional
	 * card count on one line below the third row.
	 */
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		int w = getMeasuredWidth();
		int h = getMeasuredHeight();
		// While screenTooSmall is set only a hint is drawn, and onTouchEvent ignores touches.
		if (screenTooSmall)
		{
			if (fontMetrics == null)
			{
				fontMetrics = hintPaint.getFontMetrics();
			}
			Log.d(LOGTAG, "ascent = " + fontMetrics.ascent);
			Log.d(LOGTAG, "descent = " + fontMetrics.descent);
			Log.d(LOGTAG, "leading = " + fontMetrics.leading);
			canvas.drawText("screen too small, try portrait mode", w / 2, h / 2,
					hintPaint);
			return;
		}
		drawBackground(canvas, w, h);
		for (int i = 0; i < slots.length; i++)
		{
			drawSlot(slots[i], canvas, sel[i]);
		}
		float textHeight = timePaint.getTextSize();
		int right = w - 5;
		{
			int totalSeconds = timeAccumulator.getTimeSeconds();
			// Baseline below the third row: cardHeight 184 and textHeight 32 give 10 + 3 * 189 +
			// 64 = 641.
			float textY = 10 + 3 * (cardHeight + 5f) + 2 * textHeight;
			canvas.drawText("Fast Fifteen", w / 2, 5 + textHeight, titlePaint);
			if (showCardsRemaining)
			{
				int cardsRemaining = deck.getCardsRemaining();
				String cardsRemainingText = "Cards Remaining: " + cardsRemaining;
				canvas.drawText(cardsRemainingText, 10, textY, cardsRemainingPaint);
			}
			Log.d(LOGTAG, "textHeight = " + textHeight);
			String timeString = TimeUtils.formatTimeString(totalSeconds);
			canvas.drawText(timeString, right, textY, timePaint);
		}
		// Flag is cleared before the dialog opens so later redraws do not open more dialogs.
		if (fireGameOverAfterRedraw)
		{
			fireGameOverAfterRedraw = false;
			showGameOverDialog();
			if (enableSounds)
				soundHelper.playSound(GAME_OVER, 0.5f);
		}
	}

	/**
	 * The gradient is built once and reused; only its bounds are reset, since the view size can
	 * change.
	 */
	private void drawBackground(Canvas canvas, int w, int h)
	{
		backgroundRect.set(0, 0, w, h);
		if (grad == null)
		{
			grad = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
					Color.rgb(0, 0x5f, 0),
					Color.rgb(0, 0x1f, 0) });
		}
		grad.setBounds(backgroundRect);
		grad.draw(canvas);
	}

	/**
	 * Builds a new gradient on each call, inset by 1 px so the outline drawn after it stays
	 * visible.
	 */
	private void drawCardBack(Canvas canvas, Rect rect)
	{
		int[] colors = new int[] { Color.argb(255, 192, 0, 0),
				Color.argb(255, 64, 0, 0) };
		GradientDrawable grad = new GradientDrawable(GradientDrawable.Orientation.TL_BR, colors);
		grad.setBounds(rect.left + 1, rect.top + 1, rect.right - 1, rect.bottom - 1);
		grad.draw(canvas);
		canvas.drawRect(rect, cardBackPaint);
	}

	/**
	 * While animating, an empty outline marks the slot's place and the card is drawn over it:
	 * shrink and flip draw animCard in animateRect, a move draws the slot's card at
	 * movingFromRect. Selection dimming applies only when not animating.
	 */
	private void drawSlot(AnimatedCardSlot slot, Canvas canvas, boolean selected)
	{
		if (slot.animated)
		{
			// shrink animation
			if (slot.animationType == AnimatedCardSlot.ANIMATION_SHRINK)
			{
				Log.d(LOGTAG, "drawing animated slot");
				drawCard(canvas, SLOT_NONE, slot.rect.left, slot.rect.top, false);
				drawCard(canvas, slot.animCard, slot.animateRect, false);
			}
			// horizontal flip animation
			else if (slot.animationType == AnimatedCardSlot.ANIMATION_FLIP_HORIZONTAL)
			{
				Log.d(LOGTAG, "drawing animated flip horizontal slot");
				drawCard(canvas, SLOT_NONE, slot.rect.left, slot.rect.top, false);
				drawCard(canvas, slot.animCard, slot.animateRect, false);
			}
			// move animation
			else if (slot.animationType == AnimatedCardSlot.ANIMATION_MOVE)
			{
				drawCard(canvas, SLOT_NONE, slot.rect.left, slot.rect.top, false);
				drawCard(canvas, slot.card, slot.movingFromRect, false);
			}
		}
		else
		{
			drawCard(canvas, slot.card, slot.rect.left, slot.rect.top, selected);
		}
	}

	/**
	 * First slot whose rect contains the point wins; a point in a gap or outside the grid gives
	 * SLOT_NONE.
	 */
	private int getEventSlot(int x, int y)
	{
		for (int i = 0; i < slots.length; i++)
		{
			Rect r = slots[i].rect;
			if (r.contains(x, y))
				return i;
		}
		return SLOT_NONE;
	}

	/**
	 * Scales the bitmap into any rect, which the animations use; a card back gets a gradient fill.
	 */
	private void drawCard(Canvas canvas, int card, Rect rect, boolean touched)
	{
		if (card == SLOT_NONE)
			canvas.drawRect(rect, emptyPaint);
		else if (card == Const.CARD_BACK)
			drawCardBack(canvas, rect);
		else
		{
			if (touched)
				cardPaint.setAlpha(192);
			else
				cardPaint.setAlpha(255);
			// cardImages is indexed directly by card number.
			canvas.drawBitmap(cardImages[card], null, rect, cardPaint);
		}
	}

	/**
	 * Draws the bitmap at its own size, so it relies on the images already being scaled to the
	 * card size; a card back here is only an outline.
	 */
	private void drawCard(Canvas canvas, int card, float x, float y, boolean sel)
	{
		if (card == SLOT_NONE)
			canvas.drawRect(x, y, x + cardWidth - 1, y + cardHeight - 1, emptyPaint);
		else if (card == Const.CARD_BACK)
			canvas.drawRect(x, y, x + cardWidth, y + cardHeight, cardBackPaint);
		else
		{
			if (sel)
				cardPaint.setAlpha(192);
			else
				cardPaint.setAlpha(255);
			canvas.drawBitmap(cardImages[card], x, y, cardPaint);
		}
	}

	/*************************************************************************
	 * get the rank value of a card, with Ace = 1, 2 = 2 ... 10 = 10, J = 11,
	 * Q = 12, K = 13
	 * 
	 * @param index
	 * @return
	 */
	private static int getValue(int index)
	{
		// Indices 13 apart share a value: index 22 gives 22 % 13 + 1 = 10.
		return (index % 13) + 1;
	}

	/**
	 * Takes whatever size each spec offers, whatever its mode, so the view fills the space it is
	 * given.
	 */
	@Override
	protected void onMeasure(int widthSpec, int heightSpec)
	{
		setMeasuredDimension(measureWidth(widthSpec), measureHeight(heightSpec));
	}

	private int measureHeight(int measureSpec)
	{
		return MeasureSpec.getSize(measureSpec);
	}

	private int measureWidth(int measureSpec)
	{
		return MeasureSpec.getSize(measureSpec);
	}

	/**********************************************************************
	 * handle a touch down event - get the corresponding slot, and if it contains
	 * a card, toggle its selection status. The first selected card sets the mode:
	 * its value for 10s and face cards, SELECTING_15 otherwise. Pips are removed
	 * once they add up to 15, and 10s or face cards once all four of a value are
	 * selected; invalid selections are cleared.
	 * 
	 * @param x - event x
	 * @param y - event y
	 */
	private void handleTouchDown(int x, int y)
	{
		int slot = getEventSlot(x, y);
		Log.d(LOGTAG, "slot = " + slot);
		if (slot != SLOT_NONE)
		{
			// The click sounds for any hit slot, including empty ones and deselections.
			if (enableSounds)
			{
				soundHelper.playSound(CLICK4, 0.5f);
			}
			if (sel[slot])
			{
				// if the hit slot is already selected, toggle its selection to off
				// then clear mode if nothing is left selected
				sel[slot] = false;
				Log.d(LOGTAG, "deselected slot");
				if (getSelectCount() == 0)
				{
					mode = NONE;
				}
				invalidate();
			}
			else if (slots[slot].card == SLOT_NONE)
			{
				// user tapped empty slot, ignore it
				Log.d(LOGTAG, "tapped empty slot");
			}
			else
			{
				// slot wasn't previously selected, select it then update mode as
				// necessary
				sel[slot] = true;
				int cardVal = getValue(slots[slot].card);
				Log.d(LOGTAG, "slot = " + slot + ", card val = " + cardVal);
				Log.d(LOGTAG, "mode = " + mode);
				// The first selected card fixes the mode: a Queen sets mode 12, a 7 sets
				// SELECTING_15.
				if (getSelectCount() == 1)
				{
					Log.d(LOGTAG, "single slot selected");
					mode = cardVal > 9 ? cardVal : SELECTING_15;
					Log.d(LOGTAG, "mode is now " + mode);
					invalidate();
				}
				else if (mode == SELECTING_15)
				{
					if (cardVal > 9)
					{
						// can't select a 10 or face card while we're selecting
						// 15 pips
						if (enableSounds)
							soundHelper.playSound(INVALID_MOVE, 0.4f);
						clearSelection();
						mode = NONE;
						invalidate();
					}
					else
					{
						// add up the selected pips and see if it comes to 15, clear
						// mode if it does, otherwise select this pip
						int sum = getSelectedSum();
						Log.d(LOGTAG, "sum = " + sum);
						if (sum == 15)
						{
							Log.d(LOGTAG, "sum = 15, remove all");
							removeAllSelectedCards();
							mode = NONE;
						}
						else if (sum > 15)
						{
							Log.d(LOGTAG, "sum > 15, clear selection");
							// clear everything and set mode to NONE
							if (enableSounds)
								soundHelper.playSound(INVALID_MOVE, 0.4f);
							clearSelection();
							mode = NONE;
						}
						else
						{
							Log.d(LOGTAG, "selected slot " + slot);
							sel[slot] = true;
							invalidate();
						}
					}
				}
				else if (mode > 9)
				{
					// After a mismatch mode keeps its value; the next card tapped is then the only
					// one selected, so the first-card branch sets mode afresh.
					if (cardVal != mode)
					{
						Log.d(LOGTAG, "cardval != mode");
						if (enableSounds)
							soundHelper.playSound(INVALID_MOVE, 0.4f);
						clearSelection();
					}
					else
					{
						// Needs exactly four selections all of the mode's value; with fewer they
						// stay selected awaiting more.
						if (allSelected(mode))
						{
							Log.d(LOGTAG, "all four face cards selected!");
							removeAllSelectedCards();
							mode = NONE;
						}
						else
						{
							Log.d(LOGTAG, "cardval = mode, another " + cardVal + " selected");
						}
					}
					invalidate();
				}
			}
		}
	}

	/**
	 * Win is tested first so that a cleared board with an empty deck ends as a win.
	 */
	private void checkWinOrLose()
	{
		if (isGameWon())
		{
			Log.d(LOGTAG, "win!!!");
			winGame();
		}
		else if (isGameOver())
		{
			Log.d(LOGTAG, "game over");
			gameOver("no more cards can be removed");
		}
	}

	/*************************************************************************
	 * the game is over when there are not four of any one value of 10 or higher
	 * on the board and no pips left add up to 15.
	 * 
	 * @return
	 */
	private boolean isGameOver()
	{
		Log.d(LOGTAG, "isGameOver");
		int[] faceCounts = new int[14];
		int[] pips = new int[15];
		int numPips = 0;
		boolean gameOver = true;
		for (CardSlot slot : slots)
		{
			if (slot.card != SLOT_NONE)
			{
				int cardval = getValue(slot.card);
				if (cardval >= 10)
				{
					faceCounts[cardval]++;
				}
				if (cardval < 10)
				{
					pips[numPips++] = cardval;
				}
			}
		}
		for (int i = 10; i <= 13; i++)
		{
			if (faceCounts[i] == 4)
			{
				Log.d(LOGTAG, "There are 4 cards of value " + i + "on the board");
				gameOver = false;
			}
		}
		if (gameOver)
		{
			// check to see if any 15s can be made with the pips
			if (ArrayHasSumFinder.hasSum(pips, numPips, 15))
			{
				gameOver = false;
			}
		}
		Log.d(LOGTAG, "isGameOver = " + gameOver);
		return gameOver;
	}

	/**
	 * A win needs both an empty deck and no card left in any slot.
	 */
	private boolean isGameWon()
	{
		Log.d(LOGTAG, "isGameWon");
		if (!deck.isEmpty())
			return false;
		for (int i = 0; i < slots.length; i++)
		{
			if (slots[i].card != SLOT_NONE)
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Used by resume to detect a removal that a pause interrupted before its slots were refilled.
	 */
	private boolean isBoardFull()
	{
		for (AnimatedCardSlot slot : slots)
		{
			if (slot.card == SLOT_NONE)
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Counts selected slots and, among them, those of the given value; both must be exactly 4.
	 */
	private boolean allSelected(int cardval)
	{
		int selected = 0;
		int match = 0;
		for (int i = 0; i < slots.length; i++)
		{
			if (sel[i])
			{
				selected++;
				if (getValue(slots[i].card) == cardval)
					match++;
			}
		}
		return selected == 4 && match == 4;
	}

	/**
	 * Fills empty slots in index order and stops when the deck runs out: empties at 2, 6 and 11
	 * with two cards left fill 2 and 6 and leave 11 empty.
	 */
	private void fillSlotsFromDeck()
	{
		Log.d(LOGTAG, "fill slots from deck");
		for (int i = 0; i < slots.length; i++)
		{
			if (slots[i].card == SLOT_NONE)
			{
				if (!deck.isEmpty())
				{
					slots[i].card = deck.pop();
				}
				else
				{
					break;
				}
			}
		}
		invalidate();
	}

	/**
	 * Starts a shrink on each selected slot and deselects it; the refill and win or loss check
	 * come only from onAnimationComplete, once the animation thread finds no slot animating.
	 */
	private void removeAllSelectedCards()
	{
		Log.d(LOGTAG, "removeAllSelectedCards");
		for (int i = 0; i < slots.length; i++)
		{
			if (sel[i])
			{
				slots[i].startShrink();
				sel[i] = false;
			}
		}
		animThread.start();
		invalidate();
	}

	/**
	 * Only called in pip mode, where every selected value is 1 to 9.
	 */
	private int getSelectedSum()
	{
		Log.d(LOGTAG, "getSelectedSum");
		int sum = 0;
		for (int i = 0; i < slots.length; i++)
		{
			if (sel[i])
			{
				sum += getValue(slots[i].card);
			}
		}
		return sum;
	}

	private int getSelectCount()
	{
		Log.d(LOGTAG, "getSelectCount");
		int count = 0;
		for (int i = 0; i < slots.length; i++)
		{
			if (sel[i])
			{
				count++;
			}
		}
		return count;
	}

	/**
	 * Polls the accumulator every intervalMillis and invalidates only when the whole-second count
	 * rises, so the clock redraws about once a second; lastSeconds of -1 makes the first tick, at
	 * 0 seconds, redraw.
	 */
	private class TimerRunner implements Runnable
	{
		private int lastSeconds = -1;
		private boolean keepRunning = false;

		public void start()
		{
			lastSeconds = -1;
			postDelayed(this, intervalMillis);
			keepRunning = true;
		}

		/**
		 * Only clears the flag: a post already queued still runs once and then does not repost.
		 */
		public void stop()
		{
			keepRunning = false;
		}

		@Override
		public void run()
		{
			int total = timeAccumulator.getTimeSeconds();
			if (total > lastSeconds)
			{
				lastSeconds = total;
				invalidate();
			}
			if (keepRunning)
			{
				postDelayed(this, intervalMillis);
			}
		}
	}

	/**
	 * Nulls the player after release, so later calls do nothing.
	 */
	private void stopMediaPlayer()
	{
		if (mediaPlayer != null)
		{
			if (mediaPlayer.isPlaying())
			{
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * Message depends on the time: 40 seconds gives "Well done!", 61 "What took you so long?". The
	 * dialog cannot be cancelled, so only a button dismisses it.
	 */
	private void showWinGameDialog(final int winTime)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle("You Did It!!!");
		String description;
		if (winTime <= 30)
		{
			description = "Wow, that was fast!";
		}
		else if (winTime <= 45)
		{
			description = "Well done!";
		}
		else if (winTime <= 60)
		{
			description = "Not bad but you can do better";
		}
		else
			description = "What took you so long?";
		description += "  Total Time: " + TimeUtils.formatTimeString(winTime);
		builder.setMessage(description);
		builder.setPositiveButton("Play Again", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{
				stopMediaPlayer();
				newGame();
			}
		});
		builder.setNegativeButton("Main Menu", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				stopMediaPlayer();
				fireEvent(GameEvent.EVENT_FINISH);
			}
		});
		builder.setCancelable(false);
		gameOverDialog = builder.show();
	}

	/**
	 * Timers are stopped before the time is read so the stored and shown time are final; mode
	 * GAMEOVER_WIN makes onTouchEvent ignore touches, and the dialog opens 50 ms later from a
	 * posted task.
	 */
	private void winGame()
	{
		animThread.stop();
		timerRunner.stop();
		timeAccumulator.stop();
		mode = GAMEOVER_WIN;
		final int winTime = timeAccumulator.getTimeSeconds();
		updateStats(true, winTime);
		postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				showWinGameDialog(winTime);
			}
		}, 50);
	}

	/**
	 * Consumes every event; only ACTION_DOWN acts, and nothing does once a game has ended.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (screenTooSmall)
			return true;
		final int y = (int) event.getY() - TOOLBAR_HEIGHT;
		if (mode == GAMEOVER_LOSE)
		{
			return true;
		}
		if (mode == GAMEOVER_WIN)
		{
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			int x = (int) event.getX();
			handleTouchDown(x, y);
		}
		return true;
	}

	/**
	 * Stats are recorded at once, while the dialog waits for the redraw that invalidate triggers.
	 */
	private void gameOver(String message)
	{
		timerRunner.stop();
		Log.d(LOGTAG, "player lost :(");
		updateStats(false, timeAccumulator.getTimeSeconds());
		mode = GAMEOVER_LOSE;
		invalidate();
		fireGameOverAfterRedraw = true;
		gameOverMessage = message;
	}

	/**
	 * Not cancellable; Play Again starts a new game, Main Menu sends EVENT_FINISH to the listener.
	 */
	private void showGameOverDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle("Game Over");
		builder.setMessage(gameOverMessage);
		builder.setPositiveButton("Play Again", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{
				stopMediaPlayer();
				newGame();
			}
		});
		builder.setNegativeButton("Main Menu", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				fireEvent(GameEvent.EVENT_FINISH);
			}
		});
		builder.setCancelable(false);
		gameOverDialog = builder.show();
	}

	/**
	 * Clears every slot's animation flag and drops any queued step without running
	 * onAnimationComplete, so callers handle refilling themselves.
	 */
	private void stopAllAnimations()
	{
		animated = false;
		for (int i = 0; i < slots.length; i++)
		{
			slots[i].animated = false;
		}
		animThread.stop();
	}

	/**
	 * Not a thread: it runs on the view's UI thread through postDelayed. Each pass advances every
	 * animating slot one step and reposts while any slot animated; the first pass that finds none
	 * calls onAnimationComplete once.
	 */
	private class AnimationThread implements Runnable
	{
		public void start()
		{
			animated = true;
			postDelayed(this, SCHEDULE_DELAY_MS);
		}

		public void stop()
		{
			removeCallbacks(this);
		}

		@Override
		public void run()
		{
			Log.d(LOGTAG, "in Animation run");
			int animateCount = 0;
			for (int i = 0; i < slots.length; i++)
			{
				if (slots[i].animated)
				{
					slots[i].animate();
					animateCount++;
					// a shrinking card only needs its own slot redrawn
					if (slots[i].animationType == AnimatedCardSlot.ANIMATION_SHRINK)
					{
						invalidate(slots[i].rect);
					}
					else
					{
						invalidate();
					}
				}
			}
			Log.d(LOGTAG, "animateCount = " + animateCount);
			if (animateCount > 0)
			{
				Log.d(LOGTAG, "postDelayed again");
				postDelayed(this, SCHEDULE_DELAY_MS);
			}
			else
			{
				stop();
				onAnimationComplete();
			}
		}
	}

	private void clearSelection()
	{
		for (int i = 0; i < slots.length; i++)
		{
			sel[i] = false;
		}
		invalidate();
	}

	/**
	 * Stops animations before dealing so no queued step touches the new cards, deals one card into
	 * each of the fifteen slots after shuffling, then restarts the clock from zero.
	 */
	public void newGame()
	{
		Log.d(LOGTAG, "newGame");
		stopAllAnimations();
		clearSelection();
		deck.shuffle();
		for (int i = 0; i < slots.length; i++)
		{
			slots[i].card = deck.pop();
		}
		mode = NONE;
		timeAccumulator.reset();
		timeAccumulator.start();
		timerRunner.start();
		invalidate();
	}

	public void setGameEventListener(GameEventListener listener)
	{
		this.listener = listener;
	}

	/**
	 * With no listener set the event is dropped.
	 */
	private void fireEvent(int eventType)
	{
		Log.d(LOGTAG, "fireEvent " + eventType);
		GameEvent event = new GameEvent();
		event.eventType = eventType;
		if (listener != null)
		{
			listener.onGameEvent(event);
		}
	}

	/**
	 * Slots are stored under "slot0" to "slot14"; an exception is logged and swallowed, which can
	 * leave a partly written bundle.
	 */
	public void saveInstanceState(Bundle savedInstanceState)
	{
		Log.d(LOGTAG, "saveInstanceState");
		try
		{
			for (int i = 0; i < slots.length; i++)
			{
				int card = slots[i].card;
				savedInstanceState.putInt("slot" + i, card);
			}
			deck.saveInstanceState("deck", savedInstanceState);
			savedInstanceState.putInt("mode", mode);
			savedInstanceState.putBooleanArray("selectedSlots", sel);
			savedInstanceState.putString("gameOverMessage", gameOverMessage);
			timeAccumulator.saveInstanceState("timeAccumulator", savedInstanceState);
		}
		catch (Exception e)
		{
			Log.d(LOGTAG, "exception: " + e.toString());
		}
	}

	/**
	 * A missing slot key restores as SLOT_NONE. Animation progress is not stored, so resume
	 * refills any slot left empty.
	 */
	public void restoreInstanceState(Bundle savedInstanceState)
	{
		Log.d(LOGTAG, "restoreInstanceState");
		if (savedInstanceState == null)
		{
			Log.d(LOGTAG, "instance status is null");
			return;
		}
		try
		{
			for (int i = 0; i < slots.length; i++)
			{
				int card = savedInstanceState.getInt("slot" + i, SLOT_NONE);
				if (slots[i] == null)
				{
					Log.d(LOGTAG, "slots[i] is null");
				}
				slots[i].card = card;
			}
			deck.restoreInstanceState("deck", savedInstanceState);
			mode = savedInstanceState.getInt("mode", NONE);
			sel = savedInstanceState.getBooleanArray("selectedSlots");
			gameOverMessage = savedInstanceState.getString("gameOverMessage");
			timeAccumulator.restoreInstanceState("timeAccumulator", savedInstanceState);
		}
		catch (Exception e)
		{
			Log.d(LOGTAG, "exception: " + e.toString());
		}
	}

	/**
	 * Registers six sounds under the key constants only if sounds are enabled at the time of this
	 * call.
	 */
	public void setSoundHelper(SoundHelper soundHelper)
	{
		this.soundHelper = soundHelper;
		if (enableSounds)
		{
			Log.d(LOGTAG, "setSoundHelper");
			soundHelper.initSounds(getContext());
			Log.d(LOGTAG, "add sounds");
			soundHelper.addSound(CLICK4, R.raw.click4);
			soundHelper.addSound(CLICK5, R.raw.click5);
			soundHelper.addSound(GAME_OVER, R.raw.buzzer_x);
			soundHelper.addSound(WIN_GAME, R.raw.fanfare_x);
			soundHelper.addSound(INVALID_MOVE, R.raw.boing2);
			soundHelper.addSound(BEST_TIME, R.raw.yay_z);
		}
	}

	/**
	 * Refill comes before the check so a loss is judged on the refilled board.
	 */
	private void onAnimationComplete()
	{
		fillSlotsFromDeck();
		checkWinOrLose();
		invalidate();
	}

	/**
	 * A removal interrupted here keeps its empty slots until resume refills them.
	 */
	public void pause()
	{
		paused = true;
		timerRunner.stop();
		animThread.stop();
		timeAccumulator.stop();
		Log.d(LOGTAG, "pause");
		stopMediaPlayer();
	}

	/**
	 * In the two ended modes the clock stays stopped and only the dialog is brought back.
	 */
	public void resume()
	{
		paused = false;
		Log.d(LOGTAG, "resume");
		// A dialog still showing from before the pause, or one that the next draw opens, is not
		// opened a second time.
		if (mode == GAMEOVER_LOSE)
		{
			invalidate();
			if (!fireGameOverAfterRedraw && (gameOverDialog == null || !gameOverDialog.isShowing()))
				showGameOverDialog();
		}
		else if (mode == GAMEOVER_WIN)
		{
			invalidate();
			if (gameOverDialog == null || !gameOverDialog.isShowing())
				showWinGameDialog(timeAccumulator.getTimeSeconds());
		}
		else
		{
			timerRunner.start();
			timeAccumulator.start();
			// This ends a shrink animation that a pause stopped before its completion step ran:
			// empty slots are refilled and the board is checked for win or loss.
			if (!isBoardFull())
			{
				stopAllAnimations();
				if (!deck.isEmpty())
				{
					fillSlotsFromDeck();
				}
				checkWinOrLose();
				invalidate();
			}
		}
	}

	/**
	 * Only logs; completion is detected by AnimationThread finding no slot still animating.
	 */
	@Override
	public void animationComplete(AnimatedCardSlot sender, int animationType)
	{
		Log.d(LOGTAG, "animation complete, type = " + animationType);
	}

	/*************************************************************************
	 * update the win/loss statistics and the best time, and play the win sound
	 * 
	 * @param win
	 * @param seconds
	 */
	private void updateStats(boolean win, int seconds)
	{
		// Example: previous fastest 50 and a win in 42 sets fastestTime, stores 42 and plays
		// BEST_TIME; a first win stores its time with fastestTime false and plays WIN_GAME. Total
		// seconds and games count every result, total win time only wins.
		Log.d(LOGTAG, "updateStats win=" + win + ", seconds=" + seconds);
		SharedPreferences sp = getContext().getSharedPreferences(Const.FIFTEEN_PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		int totalWinTime = sp.getInt(Const.PREF_TOTAL_WIN_TIME_SECONDS, 0);
		if (win)
		{
			editor.putInt(Const.PREF_WIN_COUNT, sp.getInt(Const.PREF_WIN_COUNT, 0) + 1);
			totalWinTime += seconds;
			editor.putInt(Const.PREF_TOTAL_WIN_TIME_SECONDS, totalWinTime);
		}
		else
		{
			editor.putInt(Const.PREF_LOSE_COUNT, sp.getInt(Const.PREF_LOSE_COUNT, 0) + 1);
		}
		editor.putInt(Const.PREF_TOTAL_SECONDS, sp.getInt(Const.PREF_TOTAL_SECONDS, 0) + seconds);
		editor.putInt(Const.PREF_TOTAL_GAMES, sp.getInt(Const.PREF_TOTAL_GAMES, 0) + 1);
		if (win)
		{
			int fastestPrevious = sp.getInt(Const.PREF_FASTEST_GAME, -1);
			boolean fastestTime = false;
			if (fastestPrevious == -1)
			{
				fastestPrevious = seconds;
			}
			else
			{
				if (seconds < fastestPrevious)
				{
					fastestTime = true;
				}
				else
				{
					fastestTime = false;
				}
				fastestPrevious = Math.min(fastestPrevious, seconds);
			}
			editor.putInt(Const.PREF_FASTEST_GAME, fastestPrevious);
			if (enableSounds)
			{
				int sound = fastestTime ? BEST_TIME: WIN_GAME;
				soundHelper.playSound(sound, 0.5f);
			}
		}
		editor.apply();
	}

	/**
	 * Back opens a confirmation whose OK sends EVENT_FINISH, and returns true so the key goes no
	 * further; other keys go to onKeyDown of the superclass.
	 */
	@Override
	public boolean onKey(View view, int keyCode, KeyEvent e)
	{
		Log.d(LOGTAG, "onKeyDown, code = " + keyCode);
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			Log.d(LOGTAG, "back pressed!");
			new AlertDialog.Builder(getContext()).setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle("Exit").setMessage("Are you sure you want to quit?")
			.setNegativeButton(android.R.string.cancel, null)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int whichButton)
				{
					fireEvent(GameEvent.EVENT_FINISH);
				}
			}).show();
			return true;
		}
		return super.onKeyDown(keyCode, e);
	}

	/**
	 * Takes effect at the next redraw.
	 */
	public void setShowCardsRemaining(boolean showCardsRemaining)
	{
		this.showCardsRemaining = showCardsRemaining;
	}
}

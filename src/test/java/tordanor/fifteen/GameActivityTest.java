/*
 * Drives the game screen under Robolectric. Each test starts GameActivity, reaches into
 * FifteenGameView's private fields by reflection, stages a chosen board and deck, then taps card
 * places and checks removal, refilling, dialogs, stored stats and drawing. Removing a card starts
 * a shrink animation, so the tests wait in finishShrink before they read refills or end-of-game
 * results. Wins and losses are checked through the latest alert dialog and the FifteenPrefs file.
 * The lifecycle tests pause, resume or recreate the activity to see that the board and any pending
 * result survive.
 */
package tordanor.fifteen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import tordanor.cards.CardGameView;
import tordanor.cards.Deck;
import tordanor.util.TimeAccumulator;

/**
 * The game screen as the app runs it: GameActivity holding FifteenGameView. Card numbers are as
 * Deck deals them: rank = number % 13 + 1, so 8 is a nine, 5 a six, 9 a ten and 0 an ace.
 */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest
{
    /**
     * Card value of an empty place, both as staged here and as the view leaves a place once its
     * card is removed.
     */
    private static final int NONE = -1;
    /**
     * The four tens: each leaves 9 after % 13, so each has rank 10.
     */
    private static final int[] TENS = { 9, 22, 35, 48 };

    /**
     * setup() creates, starts, resumes and shows the activity, so the view is dealt before a test
     * touches it.
     */
    static ActivityController<GameActivity> startGame()
    {
        return Robolectric.buildActivity(GameActivity.class).setup();
    }

    static FifteenGameView view(GameActivity activity)
    {
        return get(activity, "gameView");
    }

    /**
     * Reads a private field by name from the owner's own class only, because getDeclaredField does
     * not search superclasses; that is why cardImages is read through CardGameView.class instead.
     * A missing field or refused access fails the test as an AssertionError, and a wrong target
     * type fails later with a ClassCastException at the caller's assignment.
     */
    @SuppressWarnings("unchecked")
    static <T> T get(Object owner, String name)
    {
        try
        {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(owner);
        }
        catch (ReflectiveOperationException e)
        {
            throw new AssertionError(e);
        }
    }

    static AnimatedCardSlot[] slots(FifteenGameView view)
    {
        return get(view, "slots");
    }

    /**
     * Copies each place's card number in slot order, so later changes to the slots leave the copy
     * as it was.
     */
    static int[] cards(FifteenGameView view)
    {
        AnimatedCardSlot[] slots = slots(view);
        int[] cards = new int[slots.length];
        for (int i = 0; i < slots.length; i++)
            cards[i] = slots[i].card;
        return cards;
    }

    /** Lays the given cards in the first places, empties the others, and leaves the deck with the given cards. */
    static void stage(FifteenGameView view, int[] board, int... deckCards)
    {
        AnimatedCardSlot[] slots = slots(view);
        // Places past the end of board become empty, so a short board leaves all the remaining
        // places empty.
        for (int i = 0; i < slots.length; i++)
            slots[i].card = i < board.length ? board[i] : NONE;
        Deck deck = get(view, "deck");
        // The deck gets a full 52-entry array with the staged cards at the front, and setTop marks
        // the last staged index. The tests expect pops to run from there back toward index 0, so
        // stage(view, b, 6, 7) deals the 7 first. With no deck cards the top is -1 and the deck is
        // empty.
        int[] all = new int[52];
        System.arraycopy(deckCards, 0, all, 0, deckCards.length);
        deck.setCards(all);
        deck.setTop(deckCards.length - 1);
    }

    /**
     * Clicks a dialog button, then idles the main looper so the button's handler and anything it
     * posts have run before the test checks the result.
     */
    static void click(AlertDialog dialog, int button)
    {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sends only an ACTION_DOWN at the centre of the place's rect; these tests rely on the view
     * acting on the down event alone, because no up event follows.
     */
    static void tap(FifteenGameView view, int slot)
    {
        Rect r = slots(view)[slot].rect;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
    }

    /** Lets real time and the main looper run until no removed card is still shrinking. */
    static void finishShrink(FifteenGameView view) throws InterruptedException
    {
        // Runs at most 100 rounds of 25 ms, about 2.5 seconds in all. Each round lets real time
        // pass with a sleep and also advances the main looper by the same 25 ms.
        for (int i = 0; i < 100 && shrinking(view); i++)
        {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        // Fails here, so that a shrink that never ended does not show up later as a misleading
        // assertion.
        assertFalse(shrinking(view));
        // Gives the looper a further 100 ms after the last shrink ends, before the caller reads
        // refills, stats or dialogs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * A place counts as shrinking while its animated flag is set, and the first such place found
     * answers true.
     */
    private static boolean shrinking(FifteenGameView view)
    {
        for (AnimatedCardSlot slot : slots(view))
            if (slot.animated)
                return true;
        return false;
    }

    /**
     * Draws the view onto a bare Canvas and returns each drawn text in order, taken from
     * Robolectric's record of the canvas's text calls. A draw pass also runs any other work the
     * view does while drawing.
     */
    static List<String> drawnTexts(FifteenGameView view)
    {
        Canvas canvas = new Canvas();
        view.draw(canvas);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++)
            texts.add(shadowOf(canvas).getDrawnTextEvent(i).text);
        return texts;
    }

    /**
     * The game keeps its stats in the FifteenPrefs file; mode 0 is MODE_PRIVATE.
     */
    private static SharedPreferences stats(GameActivity activity)
    {
        return activity.getSharedPreferences("FifteenPrefs", 0);
    }

    private static String message(AlertDialog dialog)
    {
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void sumsOfFifteenAndFourOfARankAreRemovedAndRefilledFromTheDeck() throws Exception
    {
        FifteenGameView view = view(startGame().get());
        Deck deck = get(view, "deck");
        // A fresh game fills each place with a real card: 15 cards dealt from 52 leave 37 in the
        // deck.
        for (int card : cards(view))
            assertTrue(card >= 0 && card < 52);
        assertEquals(37, deck.getCardsRemaining());

        // a nine, a six and the four tens, among cards that leave the game open; six cards in the deck
        stage(view, new int[] { 8, 5, TENS[0], TENS[1], TENS[2], TENS[3], 0, 1, 2, 3, 10, 11, 12, 23, 24 },
                6, 7, 19, 20, 26, 27);
        AnimatedCardSlot[] slots = slots(view);

        // A nine (8) and a six (5) make 15, so both places start shrinking together and show NONE
        // until they are refilled.
        tap(view, 0);
        tap(view, 1);
        assertTrue(slots[0].animated && slots[1].animated);
        assertEquals(NONE, slots[0].card);
        finishShrink(view);
        // Two refills taken from the six staged cards leave four in the deck.
        assertEquals(4, deck.getCardsRemaining());
        assertArrayEquals(new int[] { 27, 26 }, Arrays.copyOf(cards(view), 2));

        // Four tens make four of a rank, removed after the fourth tap; the last four deck cards
        // then go into places 2 to 5 as 20, 19, 7 and 6.
        for (int i = 2; i < 6; i++)
            tap(view, i);
        finishShrink(view);
        assertEquals(0, deck.getCardsRemaining());
        assertArrayEquals(new int[] { 20, 19, 7, 6 }, Arrays.copyOfRange(cards(view), 2, 6));
    }

    @Test
    public void aWrongPickClearsTheSelectionAndAnEmptyPlaceIsIgnored()
    {
        FifteenGameView view = view(startGame().get());
        // a seven, a nine, a king, then an empty place
        stage(view, new int[] { 6, 8, 12, NONE }, 1, 2, 3);
        boolean[] none = new boolean[15];

        // A seven (6) then a king (12, rank 13): a face card cannot join a pip sum, so the whole
        // selection clears.
        tap(view, 0);
        tap(view, 2);
        assertArrayEquals("a face card after a pip", none, (boolean[]) get(view, "sel"));

        // Seven plus nine makes 16, which is past 15, so the pair is dropped.
        tap(view, 0);
        tap(view, 1);
        assertArrayEquals("7 + 9 goes past fifteen", none, (boolean[]) get(view, "sel"));

        int[] before = cards(view);
        tap(view, 3);
        assertArrayEquals(none, (boolean[]) get(view, "sel"));
        assertArrayEquals(before, cards(view));
    }

    @Test
    public void aWinShowsItsRealTimeAgainAfterAResumeAndCountsInTheStats() throws Exception
    {
        ActivityController<GameActivity> controller = startGame();
        GameActivity activity = controller.get();
        FifteenGameView view = view(activity);
        // Only a nine and a six remain, with an empty deck, so removing them clears the board;
        // that is the win.
        stage(view, new int[] { 8, 5 });
        TimeAccumulator clock = get(view, "timeAccumulator");
        // Moving the clock's start 42 seconds back in nanoTime makes the win time just over 42
        // seconds, which is shown and stored as 42.
        setStartTime(clock, System.nanoTime() - 42_000_000_000L);

        tap(view, 0);
        tap(view, 1);
        finishShrink(view);
        AlertDialog won = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You Did It!!!", shadowOf(won).getTitle().toString());
        assertTrue(message(won), message(won).endsWith("Total Time: 0:42"));
        // A first win sets the win count to 1, and both the fastest time and the total win time to
        // 42.
        assertEquals(1, stats(activity).getInt("win.count", 0));
        assertEquals(42, stats(activity).getInt("fastest.game", -1));
        assertEquals(42, stats(activity).getInt("total.win.time.seconds", 0));

        won.dismiss();
        // After a dismiss, a pause and resume must raise a new dialog with the same message rather
        // than reuse the old one.
        controller.pause().resume();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(again != won && again.isShowing());
        assertEquals(message(won), message(again));

        // The negative button leaves the game by finishing the activity.
        click(again, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    /**
     * Sets the private startTime, in nanoseconds, on TimeAccumulator, the class that declares it,
     * so the clock appears to have started in the past.
     */
    private static void setStartTime(TimeAccumulator clock, long nanos) throws ReflectiveOperationException
    {
        Field f = TimeAccumulator.class.getDeclaredField("startTime");
        f.setAccessible(true);
        f.setLong(clock, nanos);
    }

    @Test
    public void aBoardWithNothingLeftToRemoveLosesOnceDrawnAndPlayAgainDealsANewGame() throws Exception
    {
        GameActivity activity = startGame().get();
        FifteenGameView view = view(activity);
        // after the nine and six go: an ace and three kings, with an empty deck
        stage(view, new int[] { 8, 5, 0, 12, 25, 38 });

        // Once 8 and 5 are gone, an ace and three kings remain (12, 25 and 38 are all rank 13)
        // with an empty deck. No pips reach 15 and no rank has four cards, so nothing more can be
        // removed.
        tap(view, 0);
        tap(view, 1);
        finishShrink(view);
        // The loss stats are already stored once the shrink ends, before any draw pass.
        assertEquals(1, stats(activity).getInt("lose.count", 0));
        assertEquals(1, stats(activity).getInt("total.games", 0));

        // The Game Over dialog is fetched only after a draw pass; the drawn texts themselves are
        // not needed.
        drawnTexts(view);
        AlertDialog lost = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Game Over", shadowOf(lost).getTitle().toString());
        click(lost, DialogInterface.BUTTON_POSITIVE);
        Deck deck = get(view, "deck");
        // Play again deals a fresh board: 15 cards dealt, 37 left, no empty place, and mode back
        // at -1.
        assertEquals(37, deck.getCardsRemaining());
        for (int card : cards(view))
            assertTrue(card != NONE);
        assertEquals(-1, (int) (Integer) get(view, "mode"));
    }

    @Test
    @Config(qualifiers = "land")
    public void theViewDrawsTheTitleTheCardsRemainingAndTheClockAndCardsAtTheCardSize() throws Exception
    {
        FifteenGameView view = view(startGame().get());
        // Moving the start 75 seconds back makes the clock read 1:15.
        setStartTime(get(view, "timeAccumulator"), System.nanoTime() - 75_000_000_000L);

        List<String> texts = drawnTexts(view);
        assertTrue(texts.toString(), texts.contains("Fast Fifteen"));
        assertTrue(texts.toString(), texts.contains("Cards Remaining: 37"));
        assertTrue(texts.toString(), texts.contains("1:15"));

        // landscape limits the card height, so the card size is not quite 71 by 96 scaled evenly
        Field images = CardGameView.class.getDeclaredField("cardImages");
        // cardImages is declared on CardGameView rather than on FifteenGameView, so it is read
        // from that class and not through get.
        images.setAccessible(true);
        Bitmap card = ((Bitmap[]) images.get(view))[0];
        Rect slot = slots(view)[0].rect;
        // Width and height are compared as one string, so a failure shows both sizes.
        assertEquals(slot.width() + "x" + slot.height(), card.getWidth() + "x" + card.getHeight());
    }

    @Test
    public void aPauseWhileTheLastCardsShrinkStillEndsTheGameAfterTheResume() throws Exception
    {
        ActivityController<GameActivity> controller = startGame();
        FifteenGameView view = view(controller.get());
        stage(view, new int[] { 8, 5 });

        tap(view, 0);
        tap(view, 1);
        // The pause and resume come while both cards are still shrinking, and the removal must
        // still finish and end the game as a win afterward.
        controller.pause().resume();
        finishShrink(view);
        assertEquals("You Did It!!!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(1, stats(controller.get()).getInt("win.count", 0));
    }

    @Test
    public void theBackKeyAsksBeforeItExits()
    {
        GameActivity activity = startGame().get();
        // Back opens an Exit dialog instead of finishing the activity; only the dialog's positive
        // button finishes it.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Exit", shadowOf(exit).getTitle().toString());
        assertFalse(activity.isFinishing());

        click(exit, DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theSettingsMenuItemOpensTheOptions()
    {
        GameActivity activity = startGame().get();
        RoboMenu menu = new RoboMenu(activity);
        // The menu is built into a RoboMenu by hand; its first item must be Settings, and clicking
        // that item starts OptionsActivity.
        activity.onCreateOptionsMenu(menu);
        assertEquals("Settings", menu.getItem(0).getTitle().toString());

        ((RoboMenuItem) menu.getItem(0)).click();
        assertEquals(OptionsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTurnedScreenKeepsTheBoardAndTheSelection()
    {
        ActivityController<GameActivity> controller = startGame();
        FifteenGameView view = view(controller.get());
        // Tapping place 3 leaves it selected, which gives a selection to carry through the
        // recreate.
        tap(view, 3);
        int[] board = cards(view);
        // The array is cloned so the recreated view is compared against the values as they stood
        // at this moment.
        boolean[] sel = ((boolean[]) get(view, "sel")).clone();

        // recreate() destroys and rebuilds the activity as a configuration change does, so the
        // board and selection must come back in a new view.
        controller.recreate();
        FifteenGameView turned = view(controller.get());
        assertTrue(turned != view);
        assertArrayEquals(board, cards(turned));
        assertArrayEquals(sel, (boolean[]) get(turned, "sel"));
        assertTrue(sel[3]);
    }
}

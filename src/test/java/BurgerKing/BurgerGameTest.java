/*
 * Plays the game through the emulator's own key path while reading and writing the canvas's
 * private fields by reflection, so each test can set up an exact board and check the result. All
 * tests share one running MIDlet, canvas and game loop, and JUnit picks the test order, so each
 * test first waits out or parks the loop before it changes anything. The stage values used are 10
 * (logo), 20 (title), 40 (play) and 60 (game over). The effects list collects what the rules play,
 * and tests compare it as a sequence.
 */
package BurgerKing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts BurgerMIDlet in MicroEmulator's Headless host, as a phone would, and plays it with keys.
 * Tests that place pieces freeze the falls (speed 0) and set the round's fields while the loop is
 * idle on the title stage, then let the loop run one stage-40 frame on them.
 */
public class BurgerGameTest {
    /**
     * Set once by launch and read by every helper, including those that QuitTest calls.
     */
    static BurgerMIDlet midlet;
    static BurgerCanvas canvas;
    /**
     * Keeps the canvas's own effect from before the swap, so the Nokia test can check which class
     * the canvas built.
     */
    static GameEffect startEffect;
    /**
     * Static so the nested RecordingEffect can append to it without a reference; tests clear it
     * just before the plays they check.
     */
    static final List<String> effects = new ArrayList<>();

    /** Stands in for the canvas's effect to record what the rules play. */
    static class RecordingEffect extends GameEffect {
        /**
         * Each override appends one word instead of playing, in call order.
         */
        void PlayCorrectSound() { effects.add("correct"); }
        void PlayWrongSound() { effects.add("wrong"); }
        void vibrate() { effects.add("vibrate"); }
        void flashLights() { effects.add("lights"); }
    }

    @BeforeClass
    public static void startHost() throws Exception {
        // The canvas must exist before its gameEffect field can be read or replaced.
        launch();
        startEffect = (GameEffect) get("gameEffect");
        set("gameEffect", new RecordingEffect());
    }

    static void launch() {
        System.setProperty("java.awt.headless", "true");
        // The system class loader is named so the BurgerMIDlet the emulator builds is the same
        // class that the casts below use.
        Headless.main(new String[] {"--appclassloader", "system", "BurgerKing.BurgerMIDlet"});
        waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof BurgerMIDlet);
        midlet = (BurgerMIDlet) MIDletBridge.getCurrentMIDlet();
        waitFor(() -> Display.getDisplay(midlet).getCurrent() instanceof BurgerCanvas);
        canvas = (BurgerCanvas) Display.getDisplay(midlet).getCurrent();
    }

    /**
     * Polls every 5 ms and fails with an assertion once 30 seconds pass; an interrupt is rethrown
     * unchecked.
     */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("condition not met in time", System.currentTimeMillis() < end);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static Object get(String name) {
        try {
            Field f = BurgerCanvas.class.getDeclaredField(name);
            f.setAccessible(true);
            // Holding the canvas's monitor orders the read with any code that locks the canvas; a
            // misspelt field name ends as a RuntimeException.
            synchronized (canvas) {
                return f.get(canvas);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    static void set(String name, Object value) {
        try {
            Field f = BurgerCanvas.class.getDeclaredField(name);
            f.setAccessible(true);
            synchronized (canvas) {
                f.set(canvas, value);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The array getters return the game's own arrays, so a write such as x()[i] = 70 changes the
     * board directly.
     */
    static int stage() { return (Integer) get("stageOfTheGame"); }
    static int[] x() { return (int[]) get("xPositionOfEachPiece"); }
    static int[] y() { return (int[]) get("yPositionOfEachPiece"); }
    static int[] type() { return (int[]) get("typeOfEachPiece"); }
    static boolean[] stuck() { return (boolean[]) get("isStickTogether"); }
    static int[] answer() { return (int[]) get("correctAnswer"); }
    static int num(String name) { return (Integer) get(name); }
    /**
     * stackHeight is indexed by piece type; land subtracts it from heightOfTheBurger to place a
     * piece touching the stack.
     */
    static int step(int pieceType) { return ((int[]) get("stackHeight"))[pieceType]; }

    static void press(int keyCode) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
    }

    /** Parks the loop on the idle title stage once its current frame is done. */
    static void pause() {
        set("stageOfTheGame", 20);
        // TIMED_WAITING is taken as the loop sleeping between frames, so the frame in progress has
        // finished before the test edits fields.
        Thread loop = (Thread) get("activeThread");
        waitFor(() -> loop.getState() == Thread.State.TIMED_WAITING);
    }

    /** A new game from the title, with its falls frozen and no piece released. */
    static void newRound() {
        // Skips the logo; keys take effect only once the title is showing.
        waitFor(() -> stage() != 10);
        pause();
        press(Canvas.KEY_NUM5);
        waitFor(() -> stage() == 40);
        pause();
        set("speed", 0);
        // Slot 0 is the base; y -1 marks every other piece as not released.
        Arrays.fill(y(), 1, num("numberOfPiece"), -1);
        effects.clear();
    }

    /** Drops piece i of the given type dx from the base onto the stack and runs a frame. */
    static void land(int i, int pieceType, int dx) {
        // Waits until the piece is marked stuck, so a piece the rules never stick makes this time
        // out after 30 seconds.
        type()[i] = pieceType;
        x()[i] = x()[0] + dx;
        stuck()[i] = false;
        y()[i] = num("heightOfTheBurger") - step(pieceType);
        set("stageOfTheGame", 40);
        waitFor(() -> stuck()[i]);
        pause();
    }

    @Test
    public void startShowsLogoThenTitle() {
        assertTrue(Display.getDisplay(midlet).getCurrent() == canvas);
        // start() restarts the game at the logo stage.
        pause();
        canvas.start();
        assertEquals(10, stage());
        waitFor(() -> stage() == 20);
    }

    @Test
    public void keyOnTitleStartsRound() {
        waitFor(() -> stage() != 10);
        pause();
        press(Canvas.KEY_NUM5);
        waitFor(() -> stage() == 40);
        // A level-1 round has 8 pieces: the recipe uses odd slots 1, 3 and 5, and slot 7 is always
        // type 1.
        assertEquals(8, num("numberOfPiece"));
        assertEquals(42, x()[0]);
        assertEquals(195, y()[0]);
        assertEquals(1, type()[7]);
        assertArrayEquals(new boolean[] {true, true, false, true, false, true, false, true},
                (boolean[]) get("isTruth"));
        assertArrayEquals(new int[] {0, type()[1], type()[3], type()[5]}, answer());
        for (int i = 1; i < 8; i++) {
            // Columns are 14 apart, so x takes the seven values 0 to 84.
            assertTrue(x()[i] % 14 == 0 && x()[i] >= 0 && x()[i] <= 84);
            assertTrue(i == 7 || type()[i] >= 2 && type()[i] <= 8);
        }
        int firstY = y()[1];
        assertTrue(firstY >= 26);
        // Speed is not frozen here, so the first piece is seen to fall.
        waitFor(() -> y()[1] > firstY);
    }

    @Test
    public void keysMoveBaseAndStackWithinColumns() {
        newRound();
        stuck()[1] = true;
        y()[1] = 190;
        x()[1] = 70;
        stuck()[2] = true;
        x()[2] = 84;
        x()[3] = 14;
        set("stageOfTheGame", 40);
        // The missed piece at 84 does not block; the settled one at 84 then does.
        press(Canvas.KEY_NUM6);
        press(Canvas.KEY_NUM6);
        press(Canvas.KEY_NUM4);
        waitFor(() -> x()[0] == 42);
        assertEquals(70, x()[1]);
        assertEquals(84, x()[2]);
        assertEquals(14, x()[3]);
        // With the piece at 14, the second left press would push it to 0 - 14, so it is blocked
        // and the right press returns the base to 42.
        x()[1] = 14;
        press(Canvas.KEY_NUM4);
        press(Canvas.KEY_NUM4);
        press(Canvas.KEY_NUM6);
        waitFor(() -> x()[0] == 42);
        assertEquals(14, x()[1]);
    }

    @Test
    public void piecesReleaseAndSettleNearTheBase() {
        newRound();
        // At 49 below the top (26) the next piece stays held; at 50 it is released at the top.
        y()[1] = 26 + 49;
        set("stageOfTheGame", 40);
        pause();
        assertEquals(-1, y()[2]);
        y()[1] = 26 + 50;
        set("stageOfTheGame", 40);
        waitFor(() -> y()[2] == 26);
        pause();
        // With the base at 42, +28 still settles and leaves the height at 190; -42 puts the piece
        // at column 0, which misses and is taken off with y -1.
        land(1, 2, 28);
        assertEquals(190, num("heightOfTheBurger"));
        assertEquals(190, y()[1]);
        land(2, 3, -42);
        assertEquals(-1, y()[2]);
        assertEquals(190, num("heightOfTheBurger"));
    }

    @Test
    public void onlyCentredRecipePiecesInOrderScore() {
        newRound();
        set("correctAnswer", new int[] {0, 2, 3, 4});
        // Type 2 is the recipe's first entry, so centred it scores 100 and plays correct.
        land(1, 2, 0);
        assertEquals(100, num("score"));
        land(2, 3, 14);
        // After the off-centre piece, even the next recipe type landed centred scores nothing.
        land(3, 3, 0);
        assertEquals(100, num("score"));
        assertEquals(Arrays.asList("correct", "wrong", "wrong"), effects);
        newRound();
        set("correctAnswer", new int[] {0, 2, 3, 4});
        // Type 5 is not the recipe's first entry, so the round stays at 0.
        land(1, 5, 0);
        assertEquals(0, num("score"));
        assertEquals(Arrays.asList("wrong"), effects);
    }

    @Test
    public void bunOnExactRecipeLevelsUpElseGameOver() {
        newRound();
        set("correctAnswer", new int[] {0, 2, 3, 4});
        land(1, 2, 0);
        land(3, 3, 0);
        land(5, 4, 0);
        effects.clear();
        // The three centred recipe pieces give 300, so the bun adds the last 100.
        landBun(0);
        // Either outcome ends the wait, so a wrong result fails on the asserts below rather than
        // by timeout.
        waitFor(() -> stage() == 60 || num("numberOfStick") == 0 && stage() == 40);
        assertEquals(2, num("level"));
        assertEquals(400, num("score"));
        assertEquals(Arrays.asList("correct", "vibrate", "lights"), effects);
        // Each row is level, density and piece count; the correct pieces are half the count less
        // one, e.g. 12 gives 5.
        int[][] table = {{3, 45, 12}, {4, 40, 12}, {5, 40, 16}, {6, 35, 16}, {1, 50, 8}, {2, 45, 8}};
        for (int[] row : table) {
            winRound();
            assertEquals(row[0], num("level"));
            assertEquals(row[1], num("density"));
            assertEquals(row[2], num("numberOfPiece"));
            assertEquals(row[2] / 2 - 1, num("numberOfCorrectPiece"));
            // winRound plays at speed 0; the wrap to level 1 adds one.
            assertEquals(row[0] == 1 ? 1 : 0, num("speed"));
        }
        // Starting a new game resets level to 1, so the game-over check below starts from level 1.
        newRound();
        set("numberOfStick", 3);
        answer()[0] = 3;
        effects.clear();
        // The stack is complete, but an off-centre bun ends the game with wrong and vibrate and no
        // lights.
        landBun(14);
        waitFor(() -> stage() == 60);
        assertEquals(1, num("level"));
        assertEquals(Arrays.asList("wrong", "vibrate"), effects);
    }

    static void landBun(int dx) {
        // The bun is always the last slot.
        int last = num("numberOfPiece") - 1;
        x()[last] = x()[0] + dx;
        y()[last] = num("heightOfTheBurger") - step(1);
        set("stageOfTheGame", 40);
    }

    /** Sets the stack to the whole recipe and lands the bun centred on it. */
    static void winRound() {
        pause();
        set("speed", 0);
        int recipe = num("numberOfCorrectPiece");
        set("numberOfStick", recipe);
        answer()[0] = recipe;
        landBun(0);
        waitFor(() -> num("numberOfStick") == 0 && stage() == 40);
    }

    @Test
    public void keyOnGameOverStartsNewGame() {
        newRound();
        set("score", 300);
        set("level", 3);
        set("stageOfTheGame", 60);
        press(Canvas.KEY_NUM5);
        waitFor(() -> stage() == 40);
        // A key on game over starts afresh, with the level-1 count of 8 pieces.
        assertEquals(0, num("score"));
        assertEquals(1, num("level"));
        assertEquals(8, x().length);
    }

    @Test
    public void drawScreenPaintsEachStage() {
        BurgerDisplay display = new BurgerDisplay();
        // Each check compares one screen pixel with the top-left pixel of a resource image.
        Image screen = Image.createImage(176, 208);
        display.drawScreen(10, null, null, null, null, 0, 0, screen.getGraphics());
        assertEquals(colour("/GameisLive.png"), pixel(screen, 28, 72));
        display.drawScreen(20, null, null, null, null, 0, 0, screen.getGraphics());
        assertEquals(colour("/Title.png"), pixel(screen, 15, 30));
        assertEquals(colour("/PressKey.png"), pixel(screen, 13, 195));
        assertEquals(colour("/GameScreen.png"), pixel(screen, 1, 100));
        display.drawScreen(60, null, null, null, null, 0, 0, screen.getGraphics());
        assertEquals(colour("/GameOver.png"), pixel(screen, 9, 83));
        assertEquals(colour("/PressKey.png"), pixel(screen, 36, 109));

        int[] types = {0, 2, 3, 5, 6, 8, 7, 1};
        boolean[] real = {true, true, false, true, false, true, false, true};
        int[] xs = {42, 0, 84, 14, 84, 0, 0, 0};
        int[] ys = {195, 150, -1, 100, -1, -1, -1, -1};
        // Piece images are numbered one above the type: type 0 draws Pieces_01, type 2 draws
        // Pieces_03 and type 5 draws Pieces_06.
        display.drawScreen(40, xs, ys, real, types, 8, 0, screen.getGraphics());
        assertEquals(colour("/Pieces_01.png"), pixel(screen, 43, 196));
        assertEquals(colour("/Pieces_03.png"), pixel(screen, 1, 151));
        assertEquals(colour("/Pieces_06.png"), pixel(screen, 15, 101));
        // Pieces at y -1 are not drawn, so the background shows at (85, 1).
        assertEquals(colour("/GameScreen.png"), pixel(screen, 85, 1));
        // Recipe column: base at 183, then bottoms at 187, 182 and 178, the bun from 157.
        assertEquals(colour("/Pieces_01.png"), pixel(screen, 132, 194));
        assertEquals(colour("/Pieces_03.png"), pixel(screen, 132, 187));
        assertEquals(colour("/Pieces_06.png"), pixel(screen, 132, 182));
        assertEquals(colour("/Pieces_09.png"), pixel(screen, 132, 178));
        assertEquals(colour("/Pieces_02.png"), pixel(screen, 132, 157));
        assertEquals(colour("/GameScreen.png"), pixel(screen, 132, 156));
    }

    static int pixel(Image image, int px, int py) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, px, py, 1, 1);
        // Masking off the alpha byte compares only the colour.
        return rgb[0] & 0xffffff;
    }

    static int colour(String resource) {
        try {
            // A missing resource ends as a RuntimeException.
            return pixel(Image.createImage(resource), 0, 0);
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void nokiaEffectKeepsSoundPriorities() {
        assertTrue(startEffect instanceof NokiaGameEffect);
        NokiaGameEffect effect = new NokiaGameEffect();
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The stub Sound prints one "Sound: playing" line for each tone it starts.
        System.setOut(new PrintStream(printed, true));
        try {
            effect.PlayWrongSound();
            effect.PlayCorrectSound();
            effect.PlayWrongSound();
            // While the wrong tone plays, both a correct tone and a second wrong tone are dropped.
            assertEquals(1, plays(printed));
            // The stub reports each tone stopped after 500 ms per loop, which clears the priority.
            waitFor(() -> priority(effect) == 0);
            effect.PlayCorrectSound();
            effect.PlayWrongSound();
            // A wrong tone does start over a playing correct tone, and its priority of 3 stays
            // set.
            assertEquals(3, plays(printed));
            assertEquals(3, priority(effect));
        } finally {
            // Restored in finally so later output still reaches the console after a failed assert.
            System.setOut(out);
        }
    }

    static int plays(ByteArrayOutputStream printed) {
        // A limit of -1 keeps trailing empty parts, so the count is the number of matches even
        // when one ends the text: two matches give three parts.
        return printed.toString().split("Sound: playing", -1).length - 1;
    }

    static int priority(NokiaGameEffect effect) {
        try {
            Field f = NokiaGameEffect.class.getDeclaredField("currentSoundPriority");
            f.setAccessible(true);
            return f.getInt(effect);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}

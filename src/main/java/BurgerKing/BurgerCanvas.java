/*
 * Runs a stacking game on a full-screen canvas: one thread steps through numbered stages (logo 10,
 * title 20, deal 30, falling 40, game over 60) about every 100 ms, while key presses restart
 * rounds or slide the bottom bun and everything stuck to it. randomThePiece deals pieces into
 * parallel arrays indexed by piece, with index 0 the bottom bun and the last index the top bun.
 * The loop drops the pieces one by one, and isGameOver stacks, scores and ends each round, calling
 * levelUp to deal the next one. The dealing, stacking and key methods are synchronized on the
 * canvas; the loop itself is not.
 */
package BurgerKing;

import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The game canvas.  This contains the main runloop and the game logic.
 */
public class BurgerCanvas extends FullCanvas implements Runnable {
    /**
     * The loop keeps running only while this still refers to the thread that entered run, and
     * start creates a thread only when it is null, so a restart reuses the running thread.
     */
    private Thread activeThread = null;
    /**
     * Target frame length in milliseconds; run waits out whatever the frame's logic left of it.
     */
    private long timeOfEachFrame;
    /**
     * speed is the pixels a falling piece moves per frame; density is how far below TOPLINE a
     * piece must fall before the next one is released, so a smaller value packs pieces closer
     * together.
     */
    private int speed, density;
    private final Random random;
    private int score;
    /**
     * Stage code shared by run, paint and keyPressed: 10 logo, 20 title, 30 deal, 40 falling, 50
     * hands back to 40, 60 game over.
     */
    private int stageOfTheGame;
    /**
     * Parallel per-piece arrays, each numberOfPiece long; a y of -1 means the piece is not yet
     * released or was dropped after a miss.
     */
    private int[] xPositionOfEachPiece, yPositionOfEachPiece;
    /**
     * Marks the pieces of the target burger: both buns and every odd index up to 2 *
     * numberOfCorrectPiece - 1.
     */
    private boolean[] isTruth;
    private int[] typeOfEachPiece;
    /**
     * Set once a piece is on the stack and moves with the bottom bun, and also set for a missed
     * piece so the loop stops moving it.
     */
    private boolean[] isStickTogether;
    private final int TOPLINE = 26;
    private int screenWidth, screenHeight;
    private final int BASELINE = 195;
    /**
     * Y of the current top of the stack; starts at BASELINE and drops by each caught piece's stack
     * height.
     */
    private int heightOfTheBurger;
    private int userAnswer;
    private int numberOfPiece;
    private int numberOfCorrectPiece;
    /**
     * Slot 0 counts the target pieces caught in order so far; slots 1 and up hold the target types
     * in order.
     */
    private int[] correctAnswer;
    private int level;
    /**
     * Pieces caught this round, the top bun included.
     */
    private int numberOfStick;
    private final BurgerMIDlet burgerMIDlet;
    private final BurgerDisplay burgerDisplay;
    private final GameEffect gameEffect;
    private final int[] stackHeight;

    public BurgerCanvas(BurgerMIDlet burgerMIDlet) {
        this.burgerMIDlet = burgerMIDlet;
        burgerDisplay = new BurgerDisplay();
        random = new Random();
        screenWidth = getWidth();
        screenHeight = getHeight();
        timeOfEachFrame = 100;
        // Height each piece type adds to the stack
        stackHeight = new int[]{7, 16, 5, 4, 4, 4, 5, 5, 6};

        // Create the correct device effect object
        gameEffect = createGameEffect();
    }

    @Override
    public void paint(Graphics g) {
        // levelUp changes numberOfPiece before it reallocates the arrays, so the length check
        // keeps paint from drawing with arrays of the wrong size; stages 10, 20 and 60 draw no
        // pieces and need no arrays.
        if ((xPositionOfEachPiece != null && xPositionOfEachPiece.length == numberOfPiece) || stageOfTheGame == 10 || stageOfTheGame == 20 || stageOfTheGame == 60) {
            burgerDisplay.drawScreen(stageOfTheGame, xPositionOfEachPiece, yPositionOfEachPiece, isTruth, typeOfEachPiece,numberOfPiece, score, g);
        }
    }

    public void run() {
        Thread tempThread = activeThread;
        while (tempThread == activeThread) {
            long timeStart = System.currentTimeMillis();
            // Do the game logic processing here
            switch (stageOfTheGame) {
                case 10:
                    repaint();
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }
                    // A restart may have set a new round while the logo was shown.
                    if (stageOfTheGame == 10) {
                        stageOfTheGame = 20;
                    }
                    repaint();
                    break;
                case 20:
                    break;
                case 30:
                    randomThePiece();
                    stageOfTheGame = 40;
                    break;
                case 40:
                    // Each pass moves every released, unstuck piece down by speed; index 0 is
                    // skipped because the bottom bun stays on BASELINE.
                    for (int i = 1; i < numberOfPiece; i++) {
                        // Release the next piece once this one has fallen far enough
                        if (yPositionOfEachPiece[i] - TOPLINE >= density && i != numberOfPiece - 1 && yPositionOfEachPiece[i + 1] == -1 && !isStickTogether[i + 1]) {
                            // Placed speed above TOPLINE so that the next iteration, which handles
                            // i + 1, moves it down to exactly TOPLINE in this same frame. Example:
                            // with density 50 and speed 1, piece 2 appears once piece 1 reaches y
                            // 76.
                            yPositionOfEachPiece[i + 1] = TOPLINE - speed;
                        }
                        if (yPositionOfEachPiece[i] != -1 && !isStickTogether[i]) {
                            //y++
                            yPositionOfEachPiece[i] = yPositionOfEachPiece[i] + speed;
                        }
                    }
                    // Stacking and the end of the round are checked only after every piece has
                    // moved this frame.
                    isGameOver();
                    break;
                case 50:
                    stageOfTheGame = 40;
                    break;
                default:
                    break;
            }
            // Wait for the rest of the frame time
            long timeTaken = System.currentTimeMillis() - timeStart;
            // Example: if the logic took 30 ms, the thread waits 70 ms; a frame that overran, such
            // as the one-second logo pause, does not wait.
            if (timeTaken < timeOfEachFrame) {
                try {
                    synchronized (this) {
                        wait(timeOfEachFrame - timeTaken);
                    }
                } catch (InterruptedException ex) {
                }
            }
            // Only the falling and game-over stages repaint every frame; the other stages repaint
            // when they change or on a key press.
            if ((stageOfTheGame == 40) || (stageOfTheGame == 60)) {
                repaint();
            }
        }
    }

    /**
     * Resets speed, density, round size, score and level to their first-level values and returns
     * to the logo stage; keyPressed calls it and then sets stage 30 to restart without the logo.
     */
    public synchronized void start() {
        speed = 1;
        density = 50;
        numberOfCorrectPiece = 3;
        numberOfPiece = 8;
        stageOfTheGame = 10;
        score = 0;
        level = 1;
        numberOfStick = 0;
        if (activeThread == null) {
            activeThread = new Thread(this);
            activeThread.start();
        }
    }

    /**
     * On the title or game-over screen any key other than -7 restarts from level 1 and deals a new
     * round; -7 quits in every stage. Keys 4 and 6 then slide the stack in 14-pixel steps.
     */
    public synchronized void keyPressed(int keyCode) {
        switch (stageOfTheGame) {
            case 20:
                if (keyCode != -7) {
                    start();
                    stageOfTheGame = 30;
                }
                break;
            case 60:
                if (keyCode != -7) {
                    start();
                    stageOfTheGame = 30;
                }
                break;
        }
        if (keyCode == -7) {
            burgerMIDlet.quitGame();
        }
        if (stageOfTheGame == 10 || stageOfTheGame == 20 || stageOfTheGame == 60) {
            repaint();
        }
        // Before the first round is dealt there is nothing to move; the arrays are still null.
        if (isStickTogether == null) {
            return;
        }
        int i;
        switch (keyCode) {
            case Canvas.KEY_NUM4:
                boolean canMove = true;
                for (i = 0; i < numberOfPiece; i++) {
                    // Blocked when any piece on the stack already sits at the left edge, x 0;
                    // missed pieces have y -1 and are ignored, so the stack stays within 0 to 84.
                    if (isStickTogether[i] && yPositionOfEachPiece[i] != -1 && xPositionOfEachPiece[i] == 0) {
                        canMove = false;
                    }
                }
                if (canMove) {
                    // The bottom bun is moved first as the base, then every stuck piece follows;
                    // missed pieces are shifted too but are never drawn.
                    xPositionOfEachPiece[0] = xPositionOfEachPiece[0] - 14;
                    for (i = 1; i < numberOfPiece; i++) {
                        if (isStickTogether[i]) {
                            xPositionOfEachPiece[i] = xPositionOfEachPiece[i] - 14;
                        }
                    }
                }
                break;
            case Canvas.KEY_NUM6:
                canMove = true;
                for (i = 0; i < numberOfPiece; i++) {
                    // Same test against the right edge, 84, which is six steps of 14.
                    if (isStickTogether[i] && yPositionOfEachPiece[i] != -1 && xPositionOfEachPiece[i] == 84) {
                        canMove = false;
                    }
                }
                if (canMove) {
                    xPositionOfEachPiece[0] = xPositionOfEachPiece[0] + 14;
                    for (i = 1; i < numberOfPiece; i++) {
                        if (isStickTogether[i]) {
                            xPositionOfEachPiece[i] = xPositionOfEachPiece[i] + 14;
                        }
                    }
                }
                break;
            default:
                userAnswer = -1;
                break;
        }
        repaint();
    }

    /**
     * Builds a fresh round: puts the bottom bun on BASELINE at x 42, makes the top bun type 1, and
     * gives the rest random types 2 to 8 in random columns 0 to 84 in 14-pixel steps. Only piece 1
     * starts falling, at TOPLINE; the rest wait at y -1.
     */
    private synchronized void randomThePiece() {
        xPositionOfEachPiece = new int[numberOfPiece];
        yPositionOfEachPiece = new int[numberOfPiece];
        isTruth = new boolean[numberOfPiece];
        typeOfEachPiece = new int[numberOfPiece];
        isStickTogether = new boolean[numberOfPiece];
        correctAnswer = new int[numberOfCorrectPiece + 1];
        typeOfEachPiece[0] = 0;
        yPositionOfEachPiece[0] = BASELINE;
        xPositionOfEachPiece[0] = 42;
        isTruth[0] = true;
        isStickTogether[0] = true;
        typeOfEachPiece[numberOfPiece - 1] = 1;
        yPositionOfEachPiece[numberOfPiece - 1] = -1;
        xPositionOfEachPiece[numberOfPiece - 1] = rand(7) * 14;
        isTruth[numberOfPiece - 1] = true;
        isStickTogether[numberOfPiece - 1] = false;
        for (int i = 1; i <= numberOfPiece - 2; i++) {
            typeOfEachPiece[i] = rand(7) + 2;
            yPositionOfEachPiece[i] = -1;
            xPositionOfEachPiece[i] = rand(7) * 14;
            isStickTogether[i] = false;
            isTruth[i] = false;
        }
        // Targets are the odd indexes: with 3 targets in 8 pieces they are 1, 3 and 5, leaving 2,
        // 4 and 6 as decoys and 7 as the top bun. start and levelUp only ever pair 3, 5 or 7
        // targets with 8, 12 or 16 pieces.
        switch (numberOfCorrectPiece) {
            case 3:
                correctAnswer[0] = 0;
                correctAnswer[1] = typeOfEachPiece[1];
                correctAnswer[2] = typeOfEachPiece[3];
                correctAnswer[3] = typeOfEachPiece[5];
                isTruth[1] = true;
                isTruth[3] = true;
                isTruth[5] = true;
                break;
            case 5:
                correctAnswer[0] = 0;
                correctAnswer[1] = typeOfEachPiece[1];
                correctAnswer[2] = typeOfEachPiece[3];
                correctAnswer[3] = typeOfEachPiece[5];
                correctAnswer[4] = typeOfEachPiece[7];
                correctAnswer[5] = typeOfEachPiece[9];
                isTruth[1] = true;
                isTruth[3] = true;
                isTruth[5] = true;
                isTruth[7] = true;
                isTruth[9] = true;
                break;
            case 7:
                correctAnswer[0] = 0;
                correctAnswer[1] = typeOfEachPiece[1];
                correctAnswer[2] = typeOfEachPiece[3];
                correctAnswer[3] = typeOfEachPiece[5];
                correctAnswer[4] = typeOfEachPiece[7];
                correctAnswer[5] = typeOfEachPiece[9];
                correctAnswer[6] = typeOfEachPiece[11];
                correctAnswer[7] = typeOfEachPiece[13];
                isTruth[1] = true;
                isTruth[3] = true;
                isTruth[5] = true;
                isTruth[7] = true;
                isTruth[9] = true;
                isTruth[11] = true;
                isTruth[13] = true;
                break;
        }
        heightOfTheBurger = BASELINE;
        yPositionOfEachPiece[1] = TOPLINE;
    }

    /**
     * A loose piece whose bottom edge, y plus its stack height, reaches the stack top is caught if
     * it lies within 42 pixels of the bottom bun; otherwise it is dropped. A catch scores 100 only
     * when it is the next target type in order and exactly aligned. The top bun scores when it is
     * aligned and the catches before it equal the target count.
     */
    private synchronized void isGameOver() {
        // The round ends once the top bun reaches the stack
        boolean isFinish = yPositionOfEachPiece[numberOfPiece - 1] != -1 && yPositionOfEachPiece[numberOfPiece - 1] + stackHeight[1] >= heightOfTheBurger;
        for (int i = 1; i < numberOfPiece; i++) {
            if (yPositionOfEachPiece[i] + stackHeight[typeOfEachPiece[i]] >= heightOfTheBurger && !isStickTogether[i]) {
                int xPosDiff = xPositionOfEachPiece[i] - xPositionOfEachPiece[0];
                // Example: with the bottom bun at 42, a piece at 14 gives -28 and is caught; a
                // piece at 84 gives 42 and is missed.
                if (((xPosDiff <= 0) && (xPosDiff > -42)) || ((xPosDiff > 0) && (xPosDiff < 42))) {
                    isStickTogether[i] = true;
                    numberOfStick++;
                    // Example with 3 targets: after one correct catch the counter is 1, and the
                    // next catch makes numberOfStick 2, so the type must equal correctAnswer[2]. A
                    // wrong or off-centre catch raises numberOfStick but not the counter, so no
                    // later target can match and the round can no longer be won.
                    if (((correctAnswer[0] != numberOfCorrectPiece) && (numberOfStick - 1 == correctAnswer[0]) && (typeOfEachPiece[i] == correctAnswer[correctAnswer[0] + 1]) && (xPosDiff == 0)) || ((i == numberOfPiece - 1) && (xPosDiff == 0) && (numberOfStick - 1 == numberOfCorrectPiece))) {
                        if (i != numberOfPiece - 1) {
                            correctAnswer[0] = correctAnswer[0] + 1;
                        }
                        score += 100;
                        gameEffect.PlayCorrectSound();
                    } else {
                        gameEffect.PlayWrongSound();
                    }
                    // Example: a type 2 piece adds 5, so the stack top moves from 195 to 190 and
                    // the piece is pinned there.
                    heightOfTheBurger -= stackHeight[typeOfEachPiece[i]];
                    yPositionOfEachPiece[i] = heightOfTheBurger;
                } else {
                    // Dropped pieces are marked stuck only so that the loop and this check skip
                    // them; y -1 hides them.
                    yPositionOfEachPiece[i] = -1;
                    isStickTogether[i] = true;
                }
            }
        }
        if (isFinish) {
            // Won only if exactly the target count was caught below the top bun, all in order, and
            // the top bun landed aligned with the bottom bun.
            if (((numberOfStick - 1 == numberOfCorrectPiece) && (correctAnswer[0] == numberOfCorrectPiece) && isStickTogether[numberOfPiece - 1] && (xPositionOfEachPiece[0] == xPositionOfEachPiece[numberOfPiece - 1]))) {
                // Levels run 1 to 6 and then wrap to 1, where levelUp adds one to speed and resets
                // the other settings.
                if (level == 6) {
                    level = 0;
                }
                level++;
                // levelUp deals the next round, waits 100 ms and then sets stage 40 itself, so run
                // never sees this 30 and never deals twice.
                stageOfTheGame = 30;
                levelUp();
                //vibrate
                gameEffect.vibrate();

                //flashlight
                gameEffect.flashLights();
            } else {
                stageOfTheGame = 60;
                //vibrate
                gameEffect.vibrate();
            }
        }
    }

    /**
     * Each level changes one setting on top of the last: even levels tighten density by 5, and
     * levels 3 and 5 grow the round to 5 and 7 targets. From a fresh start density goes from 50 to
     * 45 at level 2, 40 at level 4 and 35 at level 6.
     */
    private synchronized void levelUp() {
        switch (level) {
            case 1:
                speed = speed + 1;
                density = 50;
                numberOfCorrectPiece = 3;
                numberOfPiece = 8;
                randomThePiece();
                break;
            case 2:
                density = density - 5;
                randomThePiece();
                break;
            case 3:
                numberOfCorrectPiece = 5;
                numberOfPiece = 12;
                randomThePiece();
                break;
            case 4:
                density = density - 5;
                randomThePiece();
                break;
            case 5:
                numberOfCorrectPiece = 7;
                numberOfPiece = 16;
                randomThePiece();
                break;
            case 6:
                density = density - 5;
                randomThePiece();
                break;
        }
        try {
            synchronized (this) {
                wait(100);
            }
        } catch (InterruptedException ex) {
        }
        // Cleared after dealing so that the new round's count starts at zero.
        numberOfStick = 0;
        stageOfTheGame = 40;
    }

    private int rand(int iRange) {
        // Shifting left and then unsigned right clears the sign bit, so the remainder is never
        // negative; rand(7) gives 0 to 6.
        return ((random.nextInt() << 1) >>> 1) % iRange;
    }

    /**
     * Detect the presence of the Nokia API.  It is safe to call this on
     * non-Nokia platforms because only class names are used here and the class
     * loader won't try to instantiate the classes if reflection isn't used
     * to actually create the objects.
     */
    private static GameEffect createGameEffect() {
        GameEffect pEffect;

        try {
            // Probe for the Sound class
            Class.forName("com.nokia.mid.sound.Sound");

            // Look for the SoundListener interface
            Class.forName("com.nokia.mid.sound.SoundListener");

            // Probe for Vibra
            Class.forName("com.nokia.mid.ui.DeviceControl");
            // The constructor takes no arguments and is called only after all three probes pass;
            // any failure falls back to the silent GameEffect.
            Class pClass = Class.forName("BurgerKing.NokiaGameEffect");
            pEffect = (GameEffect) pClass.newInstance();
        } catch (Exception e) {
            // Nope! No nokia sounds for us today.
            pEffect = new GameEffect();
        }
        return pEffect;
    }
}

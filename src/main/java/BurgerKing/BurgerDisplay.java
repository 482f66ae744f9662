/*
 * Draws every screen of the game from images loaded once, when the class is initialised.
 * drawScreen picks the screen from the stage code the canvas passes. For the playing stages it
 * draws the background, the five-digit score, the target burger preview, and the falling and
 * stacked pieces at the positions the canvas computed. Piece images are indexed by piece type, 0
 * to 8.
 */
package BurgerKing;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A class for drawing a game screen to an arbitrary Graphics.
 */
public class BurgerDisplay {
    private static final Image logoImage;
    private static final Image titleImage;
    private static final Image pressKeyImage;
    private static final Image screenImage;
    private static final Image gameOverImage;
    private static final Image[] digitImage;
    
    private static final Image[] pieceImage;
    private static final int digitWidth;
    private static final int digitHeight;
    private static final int scoreXBase = 32;
    private static final int scoreYBase = 2;
    private static final int makeXBase = 131;
    private static final int makeYBase = 195;
    
    /**
     * Full pixel height of each type's image. stackHeight holds how much each type raises a stack,
     * the same values the canvas stacks with, and the difference is how far the next piece
     * overlaps it.
     */
    private static final int[] height = {12, 16, 9, 12, 9, 11, 11, 14, 14};
    private static final int[] stackHeight = {7, 16, 5, 4, 4, 4, 5, 5, 6};

    static {
        logoImage = loadImage("/GameisLive.png");
        titleImage = loadImage("/Title.png");
        pressKeyImage = loadImage("/PressKey.png");
        screenImage = loadImage("/GameScreen.png");
        gameOverImage = loadImage("/GameOver.png");

        final Image fontImage = loadImage("/Digits.png");
        // Digits.png holds the ten digits side by side in equal widths, and each one is copied
        // into its own image by drawing the strip shifted left by i digit widths. Example: with
        // 8-pixel digits, digit 3 is drawn at x -24.
        digitWidth = fontImage.getWidth() / 10;
        digitHeight = fontImage.getHeight();
        digitImage = new Image[10];
        for (int i = 0; i < 10; i++) {
            digitImage[i] =	Image.createImage(digitWidth, digitHeight);
            Graphics gDigit = digitImage[i].getGraphics();
            gDigit.drawImage(fontImage, -i*digitWidth, 0, Graphics.TOP|Graphics.LEFT);
        }

        pieceImage = new Image[9];
        for (int i = 0; i < 9; i++) {
            // File names Pieces_01 to Pieces_09 map to types 0 to 8.
            pieceImage[i] = loadImage("/Pieces_0"+(i+1)+".png");
        }
    }

    public void drawScreen(int stage, int[] x,int[] y, boolean[] isReal,int[] type,int numPieces,int score,Graphics g) {
        switch (stage) {
            case 10:
                // Logoimage
                drawLogoScreen(g);
                break;
            case 20:
                // Titleimage
                drawBackground(g);
                drawScore(0,g);
                drawTitleScreen(g);
                break;
            // Stages 30, 40 and 50 fall through to the same playing screen.
            case 30:
                // BackGround Image
            case 40:
                // BackGround Image
            case 50:
                // BackGround Image
                drawBackground(g);
                drawScore(score,g);
                drawMake(isReal ,type ,numPieces,g);
                drawPieces(x,y,type,numPieces,g);
                break;
            case 60:
                // Game over image
                drawGameOver(g);
                break;
        }
    }

    private void drawLogoScreen(Graphics g) {
        g.drawImage(logoImage, 27, 71, Graphics.TOP|Graphics.LEFT);
    }

    private void drawTitleScreen(Graphics g) {
        g.drawImage(titleImage, 14, 29, Graphics.TOP|Graphics.LEFT);
        g.drawImage(pressKeyImage, 12, 194, Graphics.TOP|Graphics.LEFT);
    }

    private void drawBackground(Graphics g) {
        g.drawImage(screenImage, 0, 0, Graphics.TOP|Graphics.LEFT);
    }

    /**
     * Always five zero-padded digits, the largest first. Example: 1200 shows 0, 1, 2, 0, 0.
     */
    private void drawScore(int score,Graphics g) {
        g.drawImage(digitImage[score / 10000], scoreXBase, scoreYBase, Graphics.TOP|Graphics.LEFT);
        g.drawImage(digitImage[score % 10000 / 1000], scoreXBase + digitWidth, scoreYBase, Graphics.TOP|Graphics.LEFT);
        g.drawImage(digitImage[score % 1000 / 100], scoreXBase + 2 * digitWidth, scoreYBase, Graphics.TOP|Graphics.LEFT);
        g.drawImage(digitImage[score % 100 / 10], scoreXBase + 3*digitWidth, scoreYBase, Graphics.TOP|Graphics.LEFT);
        g.drawImage(digitImage[score % 10], scoreXBase + 4 * digitWidth, scoreYBase,Graphics.TOP|Graphics.LEFT);
    }

    /**
     * Stacks only the target pieces upward from makeYBase in a fixed column. Each piece moves up
     * by its own image height less the part of the previous target's image that lies below that
     * target's stack height. Example: a type 0 bottom bun goes to 183, and a type 3 piece next
     * moves up 12 - (12 - 7) = 7, to 176.
     */
    private void drawMake(boolean[] isReal,int[] type,int numPieces,Graphics g) {
        int yPos = makeYBase;
        int lastReal = 0;
        for (int i=0; i< numPieces ; i++) {
            if(isReal[i]) {
                if(i==0) {
                    yPos = yPos - height[0];
                } else {
                    yPos -= height[type[i]] - (height[type[lastReal]] - stackHeight[type[lastReal]]);
                }
                g.drawImage(pieceImage[type[i]], makeXBase,yPos, Graphics.TOP|Graphics.LEFT);
                lastReal = i;
            }
        }
    }

    private void drawPieces(int[] x,int[] y,int[] type,int numPieces,Graphics g) {
        for (int i=0; i< numPieces ; i++) {
            // A y below zero marks a piece not yet released or dropped after a miss.
            if(y[i] >= 0) {
                g.drawImage(pieceImage[type[i]], x[i], y[i], Graphics.TOP|Graphics.LEFT);
            }
        }
    }

    private void drawGameOver(Graphics g) {
        g.drawImage(gameOverImage, 8, 82, Graphics.TOP|Graphics.LEFT);
        g.drawImage(pressKeyImage, 35, 108, Graphics.TOP|Graphics.LEFT);
    }

    /**
     * Returns null and logs the file name when the image cannot be created.
     */
    private static Image loadImage(String imageFile) {
        Image image = null;
        try {
            image = Image.createImage(imageFile);
        } catch (Exception e) {
            System.out.println("Error loading image: " + imageFile);
        }
        return image;
    }
}

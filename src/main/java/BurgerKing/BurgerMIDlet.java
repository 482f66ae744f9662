/*
 * Shows the game canvas and starts the game when the application starts, and lets the canvas end
 * the application.
 */
package BurgerKing;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * The main MIDlet class which starts and quits the game.
 */
public class BurgerMIDlet extends MIDlet {
    /**
     * Built with this MIDlet so the canvas can call quitGame.
     */
    private BurgerCanvas burgerCanvas = new BurgerCanvas(this);

    protected void destroyApp(boolean unconditional) {
    }

    protected void pauseApp() {
    }

    protected void startApp() throws MIDletStateChangeException {
        Display.getDisplay(this).setCurrent(burgerCanvas);
        burgerCanvas.start();
    }

    public void quitGame() {
        destroyApp(false);
        notifyDestroyed();
    }
}

package BurgerKing;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Runs in a JVM of its own (see the pom), as it needs a fresh MIDlet and quitting ends it. */
public class QuitTest {
    @Test
    public void rightSoftKeyQuits() {
        BurgerGameTest.launch();
        BurgerGameTest.waitFor(() -> BurgerGameTest.stage() == 20);
        // A move key starting the first game must leave the emulator's key thread alive.
        BurgerGameTest.press(Canvas.KEY_NUM4);
        BurgerGameTest.waitFor(() -> BurgerGameTest.stage() == 40);
        BurgerGameTest.set("stageOfTheGame", 60);
        BurgerGameTest.press(-7);
        BurgerGameTest.waitFor(() -> MIDletBridge.getCurrentMIDlet() != BurgerGameTest.midlet);
        assertEquals(60, BurgerGameTest.stage());
    }
}

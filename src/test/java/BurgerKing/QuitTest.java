package BurgerKing;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Runs in a JVM of its own (see the pom), as quitting ends the MIDlet. */
public class QuitTest {
    @Test
    public void rightSoftKeyQuits() {
        BurgerGameTest.launch();
        BurgerGameTest.waitFor(() -> BurgerGameTest.stage() == 20);
        BurgerGameTest.press(-7);
        BurgerGameTest.waitFor(() -> MIDletBridge.getCurrentMIDlet() != BurgerGameTest.midlet);
        assertEquals(20, BurgerGameTest.stage());
    }
}

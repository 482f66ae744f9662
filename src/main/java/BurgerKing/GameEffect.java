package BurgerKing;

/**
 * The "no API" version of the device effects class.
 * This just creates a dummy effect.
 */
public class GameEffect {
    /**
     * Constructor.
     */
    GameEffect() {
    }

    /**
     * Pause the effect.
     */
    void pause() {
    }

    /**
     * Resume the effect.
     */
    void resume() {
    }

    /**
     * No-ops used without the Nokia classes; NokiaGameEffect overrides each one.
     */
    void PlayCorrectSound() {
    }

    void PlayWrongSound() {
    }

    void vibrate() {
    }

    void flashLights() {
    }
}

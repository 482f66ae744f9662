package BurgerKing;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.sound.SoundListener;
import com.nokia.mid.ui.DeviceControl;

/**
 * The class which handles all the Nokia effects like Sound, Vibra and LED.
 */
public class NokiaGameEffect
                extends GameEffect
                implements SoundListener {
    // When 0, the current sound is stopped before a new one is played
    private volatile int state = 1;

    // Sound object reused for every effect
    private Sound sound = null;

    /**
     * 0 means nothing is playing; reset when the sound stops or a play fails.
     */
    private volatile int currentSoundPriority = 0;

    private static final byte[] BULLET_SOUND_BYTES = {2, 74, 58, -128, 64, 65, 51, 13, -88, -110, -80, 35, 4, 26, -127, 104, -128, 0};
    private static final byte[] WRONG_SOUND_BYTES = {2, 74, 58, -128, 64, 1, -110, 77, -88, -126, -48, 39, 20, -111, -126, 13, 65, 39, 32, 0};
    private static final byte[] CORRECT_SOUND_BYTES = {2, 74, 58, -128, 64, 1, 18, -52, -88, -125, 16, 57, 2, 49, 43, 0, 0};

    /**
     * A function that handles sound state changes.  Resets the priority
     * once the sound has stopped.
     *
     * @param s The sound object that changed state.
     * @param event The type of state change.
     */
    public void soundStateChanged(Sound s, int event) {
        if (s == sound) {
            if (event == Sound.SOUND_STOPPED) {
                currentSoundPriority = 0;
            }
        }
    }

    /**
     * Play an individual sound which will not loop.  The sound is only played
     * if its priority is higher than that of the sound currently playing.
     *
     * @param priority The priority of the sound.
     * @param bytes The tone data to play.
     */
    private void playSound(int priority, byte[] bytes) {
        // Equal or lower priority is dropped, so a wrong-answer sound (3) cannot be cut off by a
        // correct one (2).
        if (priority > currentSoundPriority) {
            try {
                // One Sound is created lazily and re-initialised for each tone, so the listener is
                // attached once.
                if (sound == null) {
                    sound = new Sound(bytes, Sound.FORMAT_TONE);
                    sound.setSoundListener(this);
                }
                if (state == 0) {
                    sound.stop();
                }
                sound.init(bytes, Sound.FORMAT_TONE);
                // Set before play, so a short tone's stop callback cannot come first and leave it
                // stuck.
                currentSoundPriority = priority;
                sound.play(1);
            } catch (Exception e) {
                // Cleared so one failure does not block later sounds.
                currentSoundPriority = 0;
            }
        }
    }
    
    void PlayCorrectSound() {
        playSound(2, CORRECT_SOUND_BYTES);
    }
    
    void PlayWrongSound() {
        playSound(3, WRONG_SOUND_BYTES);
    }

    /**
     * Pause the device effect.  This will stop the Vibra.
     */
    void pause() {
        DeviceControl.stopVibra();
    }

    /**
     * Resume the device effect.
     */
    void resume() {
    }

    void vibrate() {
        try {
            // Errors are swallowed because this runs on the game loop thread.
            DeviceControl.startVibra(100, 200);
        } catch (Exception e) {
        }
    }
    
    void flashLights() {
        DeviceControl.flashLights(250);
    }
}

// Stand-in for the phone's Nokia UI API, which no registry serves.
package com.nokia.mid.sound;

/**
 * Nothing is heard: play prints a line, and once the tone would have ended (a fixed time per
 * loop here) another thread tells the listener SOUND_STOPPED.
 */
public class Sound {
    public static final int FORMAT_TONE = 1;
    public static final int SOUND_STOPPED = 1;
    private static final long TONE_MILLIS = 500;

    private byte[] data;
    private SoundListener listener;
    private int playCount;
    private boolean playing;

    public Sound(byte[] data, int type) {
        init(data, type);
    }

    public void init(byte[] data, int type) {
        this.data = data;
    }

    public void setSoundListener(SoundListener listener) {
        this.listener = listener;
    }

    public synchronized void play(final int loops) {
        final int playId = ++playCount;
        playing = true;
        System.out.println("Sound: playing a " + data.length + "-byte tone " + loops + " time(s)");
        new Thread() {
            public void run() {
                try {
                    Thread.sleep(TONE_MILLIS * loops);
                } catch (InterruptedException e) {
                }
                stopped(playId);
            }
        }.start();
    }

    public void stop() {
        stopped(playCount);
    }

    private void stopped(int playId) {
        synchronized (this) {
            if (!playing || playId != playCount) {
                return;
            }
            playing = false;
        }
        if (listener != null) {
            listener.soundStateChanged(this, SOUND_STOPPED);
        }
    }
}

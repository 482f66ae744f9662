// Stand-in for the phone's Nokia UI API, which no registry serves.
package com.nokia.mid.ui;

/**
 * There is no vibra motor or light here: each call prints what the phone would do.
 */
public class DeviceControl {
    private DeviceControl() {
    }

    public static void startVibra(int frequency, long duration) {
        System.out.println("DeviceControl: vibra at " + frequency + " for " + duration + " ms");
    }

    public static void stopVibra() {
        System.out.println("DeviceControl: vibra stopped");
    }

    public static void flashLights(long duration) {
        System.out.println("DeviceControl: lights flash for " + duration + " ms");
    }
}

/*
 * Stand-in for the native sound-code decoder "SoundRxJNI" (which can't be had here): a plain
 * Robolectric shadow of net.cyrinia.soundrx.SoundRx that hears no code in any sound, so the
 * listener keeps listening and reports nothing. Registered in robolectric.properties (shadows=).
 */
package net.cyrinia.belezuca.stubs.shadows;

import net.cyrinia.soundrx.SoundRx;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SoundRx.class)
public class ShadowSoundRx {

    /** Samples per buffer handed to parseBuffer (a tenth of a second at 44.1 kHz). */
    private static final int BUFFER_SIZE = 4410;

    /** SoundCaptureController's code for "no presence detected". */
    private static final int PRESENCE_NOT_DETECTED = 2;

    @Implementation
    public static int parseBuffer(short[] buffer) {
        return PRESENCE_NOT_DETECTED;
    }

    @Implementation
    public static String getData() {
        return null;
    }

    @Implementation
    public static int getBufferSize() {
        return BUFFER_SIZE;
    }
}

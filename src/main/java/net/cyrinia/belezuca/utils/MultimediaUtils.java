package net.cyrinia.belezuca.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;
import android.util.SparseIntArray;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.preferences.UserPreferences;

/**
 * Short feedback sounds (loaded once into a SoundPool from res/raw) and vibration.
 */
public class MultimediaUtils {

    /** Barcode read. */
    public static final int BEEP_SOUND_ID = 1;
    /** Wrong quiz answer. */
    public static final int WRONG_ANSWER_SOUND = 2;
    /** Camera shutter of the receipt capture. */
    public static final int soundIdFourth = 4;

    private static SoundPool soundPool;
    // sound key -> SoundPool sample id
    private static final SparseIntArray samples = new SparseIntArray();

    public static synchronized void loadSounds(Context context) {
        if (soundPool != null) {
            return;
        }
        soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
        samples.put(BEEP_SOUND_ID, soundPool.load(context, R.raw.beep, 1));
        samples.put(WRONG_ANSWER_SOUND, soundPool.load(context, R.raw.wrong_answer, 1));
        samples.put(soundIdFourth, soundPool.load(context, R.raw.shutter, 1));
    }

    /**
     * Plays one of the sounds above at the given volume (0..1), unless the user turned sounds off.
     */
    public static synchronized void playSound(Context context, int soundId, float volume) {
        if (!UserPreferences.isSoundEnabled(context)) {
            return;
        }
        if (soundPool == null) {
            loadSounds(context.getApplicationContext());
        }
        int sample = samples.get(soundId, 0);
        if (sample != 0) {
            soundPool.play(sample, volume, volume, 1, 0, 1f);
        }
    }

    public static void vibrate(Context context, long milliseconds) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(milliseconds);
        }
    }
}

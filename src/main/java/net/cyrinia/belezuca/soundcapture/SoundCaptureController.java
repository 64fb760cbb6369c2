/*
 * Shares one capture controller whose listener list drives a background recording thread. Adding a
 * listener starts or resumes the thread, and removing the last one pauses it. The thread reads the
 * same list under its lock to deliver decoded words, so listener changes hold that lock too.
 */
package net.cyrinia.belezuca.soundcapture;

import android.media.AudioFormat;
import android.media.AudioRecord;

import java.util.ArrayList;
import java.util.List;

public class SoundCaptureController {

  private static SoundCaptureController instance;
  volatile List<SoundCaptureController$OnWordCaptureListener> listeners = new ArrayList<SoundCaptureController$OnWordCaptureListener>();

  private SoundCaptureController$ListenerThread listenerThread;

  /**
   * Record buffer size in bytes: 131072 (4 × 32768), or the platform minimum for 44.1 kHz mono
   * 16-bit if that is larger. The thread reads half of this per chunk, which is the byte count
   * expressed as 16-bit samples.
   */
  static final int bufferSize = Math.max(4*32768, AudioRecord.getMinBufferSize(44100,
      AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));

  private SoundCaptureController() {}

  public static SoundCaptureController getInstance() {
    if (instance == null) {
      instance = new SoundCaptureController();
    }
    return instance;
  }

  public void addListener(SoundCaptureController$OnWordCaptureListener listener) {
    log("SOUND - addListener");
    synchronized (listeners) {
      listeners.add(listener);
    }
    this.startCapture();
  }

  public void removeListener(SoundCaptureController$OnWordCaptureListener listener) {
    log("SOUND - removeListener");
    synchronized (listeners) {
      listeners.remove(listener);
    }
    if (listeners.size() == 0) {
      this.stopCapture();
    }
  }

  /**
   * The thread is created once and then reused, so repeated addListener calls resume the existing
   * thread instead of starting another.
   */
  private void startCapture() {
    if (listenerThread == null) {
      listenerThread = new SoundCaptureController$ListenerThread(this);
      listenerThread.start();
    }
    listenerThread.resumeListening();
    log("SOUND - start recording");
  }

  private void stopCapture() {
    if (listenerThread != null) {
      log("SOUND - releasing...");
      listenerThread.pause();
    }
  }

  void log(String s) {
  }

}

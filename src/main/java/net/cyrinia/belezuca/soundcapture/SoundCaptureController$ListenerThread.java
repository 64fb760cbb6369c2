package net.cyrinia.belezuca.soundcapture;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import net.cyrinia.soundrx.SoundRx;

/**
 * Reads microphone audio in a loop and passes every full buffer to SoundRx. While paused it waits
 * on its own monitor until resumeListening wakes it.
 */
class SoundCaptureController$ListenerThread extends Thread {

  private volatile boolean running;
  private AudioRecord audioRecord;
  final SoundCaptureController controller;
  private Handler mainHandler = new Handler(Looper.getMainLooper());

  SoundCaptureController$ListenerThread(SoundCaptureController controller) {
    this.controller = controller;
  }

  /**
   * Releases any initialized recorder before creating a new one, so only one AudioRecord is ever
   * held. Returns false when the device refuses the configuration.
   */
  private boolean initAudioRecord() {
    if (audioRecord != null) {
      final int state = audioRecord.getState();
      if (state == AudioRecord.STATE_INITIALIZED) {
        audioRecord.stop();
        audioRecord.release();
      }
    }

    audioRecord = new AudioRecord(
        MediaRecorder.AudioSource.MIC,
        44100,
        AudioFormat.CHANNEL_IN_MONO,
        AudioFormat.ENCODING_PCM_16BIT,
        SoundCaptureController.bufferSize);

    return (audioRecord.getState() == AudioRecord.STATE_INITIALIZED);
  }

  /**
   * Blocks until a recorder initializes, retrying every 300 ms. Interrupts are swallowed, so this
   * can spin forever while the microphone is unavailable.
   */
  private void ensureRecorder() {
    while (!initAudioRecord()) {
      try {
        Thread.sleep(300);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void run() {
    setName("ListenerThread");
    Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);

    running = true;
    ensureRecorder();
    audioRecord.startRecording();

    short[] buffer = new short[SoundRx.getBufferSize()];

    // The outer loop never ends. After a pause the recorder is released and the thread waits for
    // resumeListening.
    while (true) {
      try {
        while (running) {
          // The recorder may have been reinitialized or released, so it is rebuilt before each
          // read when needed.
          int state = audioRecord.getState();
          if (state != AudioRecord.STATE_INITIALIZED){
            ensureRecorder();
            audioRecord.startRecording();
          }
          readAll(buffer);

          int result = SoundRx.parseBuffer(buffer);
          switch (result) {
            // Codes 2 and 3 sleep for 200 ms before the next read to throttle the loop. Code 0
            // carries decoded data, which is delivered on the main thread.
            case 1:
              controller.log("PRESENCE_DETECTED_AND_FAILURE");
              break;
            case 2:
              controller.log("PRESENCE_NOT_DETECTED");
              Thread.sleep(200);
              break;
            case 3:
              controller.log("INVALID_BUFFER_SIZE");
              Thread.sleep(200);
              break;
            case 0:
              final String data = SoundRx.getData();
              controller.log("PRESENCE_DETECTED_AND_SUCCESS: " + data);
              postLog(data);
              break;
            default:
              break;
          }
        }
        // Stop and release happen before waiting, so the microphone is free while paused.
        audioRecord.stop();
        audioRecord.release();
        // The flag is set before notifyAll inside the same monitor. A resume that arrives between
        // the loop exiting and this wait is seen through the flag, so no wait happens.
        synchronized (this) {
          while (!running) {
            wait();
          }
        }
      } catch (Exception e) {
        controller.log("SOUND - Exception handled: audio recording stopped.");
      }
    }
  }

  /**
   * Will read the specified buffer completely. It's up to the caller to initialize the
   * record process before calling.
   * @param buffer the buffer to be read.
   * @throws InterruptedException thrown when there is no audio record.
   */
  private void readAll(short[] buffer) throws InterruptedException {
    // readChunk may return fewer samples than requested, so reads repeat until the buffer is full.
    for (int i = 0; i < buffer.length;) {
      i += readChunk(buffer, i);
    }
  }

  /**
   * Reads a chunk into the buffer, starting on the given offset, and returns the number of
   * samples read.
   * @param buffer the buffer being filled.
   * @param offset the offset to start reading.
   * @return the number of samples read.
   * @throws InterruptedException thrown when there is no audio record.
   */
  private int readChunk(short[] buffer, int offset) throws InterruptedException {
    synchronized (controller) {
      if (audioRecord == null) {
        throw new InterruptedException();
      } else {
        // bufferSize is in bytes and each 16-bit sample takes two, so bufferSize/2 samples is one
        // full internal buffer.
        final int chunkSize = Math.min(SoundCaptureController.bufferSize/2, buffer.length - offset);
        int readBytes = audioRecord.read(buffer, offset, chunkSize);

        // A zero-length or failed read is treated as a dead recorder and rebuilds and restarts it.
        // 0 is returned, so the loop retries at the same offset.
        if (readBytes <= 0) {
          ensureRecorder();
          audioRecord.startRecording();
          readBytes = 0;
        }
        return readBytes;
      }
    }
  }

  /**
   * Hops to the main looper so listeners are always called on the UI thread.
   */
  void postLog(final String word) {
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        notifyListeners(word);
      }
    });
  }

  /**
   * Iterates under the same lock that add and remove use, so the list cannot change mid-loop.
   */
  void notifyListeners(String s) { //the listener is notifyed in the main thread, not in the listener thread
    synchronized (controller.listeners) {
      for (int i = 0; i < controller.listeners.size(); i++) {
        controller.listeners.get(i).onWordCaptured(s);
      }
    }
  }

  /**
   * Synchronized because notifyAll requires this thread object's monitor, which is the monitor run
   * waits on.
   */
  final synchronized void resumeListening() {
    running = true;
    notifyAll();
  }

  /**
   * Only clears the flag. The loop notices it after the current buffer finishes.
   */
  final void pause() {
    running = false;
  }

}

/*
 * Callback receiving each word the listener thread decodes, on the main thread.
 */
package net.cyrinia.belezuca.soundcapture;

public interface SoundCaptureController$OnWordCaptureListener {
    public void onWordCaptured(String word);
  }

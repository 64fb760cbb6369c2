/*
 * Java bindings to the native SoundRxJNI library, loaded when the class initializes.
 */
package net.cyrinia.soundrx;

public class SoundRx {
	static {
		System.loadLibrary("SoundRxJNI");
	}
	
	public static native int parseBuffer(short[] buffer);
	
	public static native String getData();
	
	public static native int getBufferSize();
}

/*
 * Checked exception with no own members beyond its serialization version.
 */
package net.cyrinia.soundrx;

public class SoundRxException extends Exception {
	private static final long serialVersionUID = 1L;
}

/*
 * Checked exception with one fixed message that can wrap a cause; the no-argument form passes a
 * null cause.
 */
package net.cyrinia.belezuca.utils;

public class AddressNotAvailableException extends Exception {
    public AddressNotAvailableException() {
        this(null);
    }

    public AddressNotAvailableException(Throwable throwable) {
        super("Endere\u00e7o indispon\u00edvel", throwable);
    }
}

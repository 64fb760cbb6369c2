/*
 * Unchecked exception signalling that no active Facebook session exists.
 */
package net.cyrinia.belezuca.social;

public class InvalidSessionException extends RuntimeException {
    public InvalidSessionException() {
        super("No active Facebook session!");
    }
}

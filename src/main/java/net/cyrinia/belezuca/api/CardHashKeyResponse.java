/*
 * Serializable holder that pairs a public key string with its numeric id.
 */
package net.cyrinia.belezuca.api;

import java.io.Serializable;

public class CardHashKeyResponse implements Serializable {
    public String public_key;
    public long id;
}

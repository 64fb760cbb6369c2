package net.cyrinia.belezuca.model;

/**
 * An e-mail contact invited by the user; sent to the server as JSON.
 */
public class Contact {

    public String name;
    public String email;

    public Contact() { }
}

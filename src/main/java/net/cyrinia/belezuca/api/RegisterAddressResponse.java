package net.cyrinia.belezuca.api;

import net.cyrinia.belezuca.model.Address;

public class RegisterAddressResponse extends Response {
    /**
     * Holds the address as the server returns it. It is null when the body has no address key.
     */
    public Address address;
}

/*
 * Response that adds an array of addresses, which Gson fills from the body.
 */
package net.cyrinia.belezuca.api;

import net.cyrinia.belezuca.model.Address;

public class GetAddressesResponse extends Response {

    public Address[] addresses;

}

/*
 * Response that adds one Address field, which Gson fills from the body.
 */
package net.cyrinia.belezuca.api;

import net.cyrinia.belezuca.model.Address;

public class GetAddressResponse extends Response {

    public Address address;

}

/*
 * Address-update reply adding nothing to the base Response fields.
 */
package net.cyrinia.belezuca.api;

public class GetUpdateAddressResponse extends Response {
}

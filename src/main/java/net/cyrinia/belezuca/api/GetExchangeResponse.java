/*
 * Exchange reply; exchange stays null when the JSON lacks that field.
 */
package net.cyrinia.belezuca.api;

import net.cyrinia.belezuca.model.Exchange;

public class GetExchangeResponse extends Response {
    public Exchange exchange;
}

/*
 * Receipts reply with the receipts array read by Gson.
 */
package net.cyrinia.belezuca.api;

import net.cyrinia.belezuca.model.Receipt;

public class GetReceiptsResponse extends Response {
    public Receipt[] receipts;
}

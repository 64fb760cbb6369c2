package net.cyrinia.belezuca.api;

/**
 * Registering a Credit Card does not return anything (except
 * status). Status end up in Response.getStatus().
 * See ResponseStatus API class to see what status values
 * may be returned
 */
public class RegisterCreditCardResponse extends Response { }

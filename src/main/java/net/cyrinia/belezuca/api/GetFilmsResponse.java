/*
 * Films reply; films is null if the JSON has no films field.
 */
package net.cyrinia.belezuca.api;

import net.cyrinia.belezuca.model.Film;

public class GetFilmsResponse extends Response {
    public Film[] films;
}

/*
 * Cities reply holding the cities array filled by Gson.
 */
package net.cyrinia.belezuca.api;

import net.cyrinia.belezuca.model.City;

public class ListCitiesResponse extends Response {
    public City[] cities;
}

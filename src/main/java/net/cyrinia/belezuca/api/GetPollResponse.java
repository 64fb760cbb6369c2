/*
 * Poll reply carrying the questions array, read from JSON by name.
 */
package net.cyrinia.belezuca.api;

import net.cyrinia.belezuca.model.Question;

public class GetPollResponse extends Response {
    public Question[] questions;
}

/*
 * Adds no fields, so parsing into it reads only what Response itself holds.
 */
package net.cyrinia.belezuca.api;

public class GetDealProblemsResponse extends Response {
}

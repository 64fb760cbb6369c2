/*
 * Response that adds an array of action links, filled by Gson from the body.
 */
package net.cyrinia.belezuca.api;

import net.cyrinia.belezuca.model.ActionLink;

public class GetActionLinksResponse extends Response {

    public ActionLink[] actionLinks;
}

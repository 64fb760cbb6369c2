/*
 * Reply holding one ShareContent, read from the JSON key "channel".
 */
package net.cyrinia.belezuca.api;

import net.cyrinia.belezuca.model.ShareContent;

public class ShareContentResponse extends Response {

    public ShareContent channel;

}

/*
 * Reply to a picture upload, holding one string read from the JSON key "url".
 */
package net.cyrinia.belezuca.api;

public class UploadUserPictureResponse extends Response {

    public String url;
}

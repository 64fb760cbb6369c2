package net.cyrinia.belezuca.model;

/**
 * Plain public-field holder for the name, link, picture, description and message of a share.
 */
public class ShareContent implements IDomainObject{

	public String name;
	public String link;
	public String picture;
	public String desc;
	public String message;

}

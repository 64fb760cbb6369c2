/*
 * Plain public-field record of one receipt's store, status text, thumbnail and status date.
 */
package net.cyrinia.belezuca.model;

public class Receipt implements IDomainObject {
	
	public String displayStatus;
	public String storeName;
	public String thumbnail;	
	public String storeGroupName;
	public long statusDate;
	
}

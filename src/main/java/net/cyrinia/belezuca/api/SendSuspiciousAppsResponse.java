/*
 * Reply to a suspicious-app report, carrying the apps the server lists as blacklisted.
 */
package net.cyrinia.belezuca.api;

import net.cyrinia.belezuca.model.SuspiciousApp;

public class SendSuspiciousAppsResponse extends Response {
	
	private SuspiciousApp[] blacklistedApps;
	
	public SuspiciousApp[] getBlacklistedApps() {
		return blacklistedApps;
	}

}

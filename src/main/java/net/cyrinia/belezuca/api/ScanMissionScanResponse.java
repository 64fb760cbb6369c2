/*
 * Scan mission reply with the progress made, the progress needed and a server message, exposed
 * only through getters.
 */
package net.cyrinia.belezuca.api;

public class ScanMissionScanResponse extends Response {

    private int progressNeeded;
    private int progressMade;
    private String message;

    public int getProgressMade() {
        return progressMade;
    }

    public int getProgressNeeded() {
        return progressNeeded;
    }

    public String getMessage() {
        return message;
    }
}

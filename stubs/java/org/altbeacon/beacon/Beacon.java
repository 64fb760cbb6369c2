// Stand-in for the AltBeacon library (plain stand-in): a sighted beacon. This device
// never sees beacons, so none is ever made.
package org.altbeacon.beacon;

public class Beacon {
    private Identifier id1;
    private Identifier id2;
    private Identifier id3;
    private int rssi;
    private double distance;

    protected Beacon() {
    }

    public Identifier getId1() {
        return id1;
    }

    public Identifier getId2() {
        return id2;
    }

    public Identifier getId3() {
        return id3;
    }

    public int getRssi() {
        return rssi;
    }

    public double getDistance() {
        return distance;
    }
}

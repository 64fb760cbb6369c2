// Stand-in for the AltBeacon library (plain stand-in): keeps the beacon layout it is
// given; there is no radio to parse frames from.
package org.altbeacon.beacon;

public class BeaconParser {
    private String beaconLayout;

    public BeaconParser() {
    }

    public BeaconParser setBeaconLayout(String beaconLayout) {
        this.beaconLayout = beaconLayout;
        return this;
    }
}

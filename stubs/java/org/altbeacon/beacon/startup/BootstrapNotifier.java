// Stand-in for the AltBeacon library (plain stand-in): told when a monitored region is
// entered or left.
package org.altbeacon.beacon.startup;

import org.altbeacon.beacon.Region;

public interface BootstrapNotifier {
    void didEnterRegion(Region region);

    void didExitRegion(Region region);

    void didDetermineStateForRegion(int state, Region region);
}

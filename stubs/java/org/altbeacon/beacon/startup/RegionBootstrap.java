// Stand-in for the AltBeacon library (plain stand-in): records the regions to monitor
// and their notifier; this device never sees a beacon, so the notifier is never called.
package org.altbeacon.beacon.startup;

import org.altbeacon.beacon.Region;

import java.util.ArrayList;
import java.util.List;

public class RegionBootstrap {
    private final BootstrapNotifier notifier;
    private final List<Region> regions;

    public RegionBootstrap(BootstrapNotifier notifier, List<Region> regions) {
        this.notifier = notifier;
        this.regions = new ArrayList<>(regions);
    }
}

// Stand-in for the AltBeacon library (plain stand-in): the scan power saver; there is
// no scanning to slow down.
package org.altbeacon.beacon.powersave;

import android.content.Context;

public class BackgroundPowerSaver {
    public BackgroundPowerSaver(Context context) {
    }
}

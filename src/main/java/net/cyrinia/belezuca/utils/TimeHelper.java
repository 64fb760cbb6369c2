/*
 * Converts device clock readings into corrected time using a stored clock drift, and measures how
 * old a location fix is with the best clock the platform version offers.
 */
package net.cyrinia.belezuca.utils;

import android.annotation.TargetApi;
import android.location.Location;
import android.os.Build;
import android.os.SystemClock;

import net.cyrinia.belezuca.BelezucaApp;
import net.cyrinia.belezuca.preferences.UserPreferences;

public class TimeHelper {
	public static long getCorrectedTime() {
		return toCorrectedTime(System.currentTimeMillis());
	}
	
	public static long toCorrectedTime(long tstamp) {
		// Subtracts the stored drift: with a drift of 2000 ms, a reading of 10000 becomes 8000.
		return tstamp - UserPreferences.getClockDrift(BelezucaApp.getInstance());
	}
	
	public static long getLocationAge(Location location) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			return getLocationAgeElapsedRealtime(location);
		else
			return getLocationAgeWallClock(location);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private static long getLocationAgeElapsedRealtime(Location location) {
		// Both readings are nanoseconds since boot, so the age ignores wall clock changes;
		// dividing by 1000000 gives milliseconds.
		return (SystemClock.elapsedRealtimeNanos() - location.getElapsedRealtimeNanos()) / 1000000L;
	}

	private static long getLocationAgeWallClock(Location location) {
		return System.currentTimeMillis() - location.getTime();
	}

}

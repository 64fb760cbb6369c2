// Stand-in for the Crittercism SDK (plain stand-in): handled exceptions go to the
// local log instead of a crash-report server.
package com.crittercism.app;

import android.util.Log;

public class Crittercism {
    public static void logHandledException(Throwable throwable) {
        Log.w("Crittercism", "handled exception", throwable);
    }
}

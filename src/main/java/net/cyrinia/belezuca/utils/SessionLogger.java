package net.cyrinia.belezuca.utils;

import android.content.Context;
import android.os.SystemClock;

/**
 * Logs the app's usage session: SessionService connects it when a session starts, logs events in
 * it and disconnects it when the app has been in the background for a while. No remote endpoint
 * for these events is known, so the session is kept and written to the log on this device.
 */
public enum SessionLogger {
    INSTANCE;

    private boolean connected;
    private long sessionStart;
    private int eventCount;

    public synchronized boolean connected() {
        return connected;
    }

    /**
     * Opens a session; an interrupted caller gets InterruptedException and no session.
     */
    public synchronized void connectBlocking() throws InterruptedException {
        if (Thread.interrupted()) {
            throw new InterruptedException("connect interrupted");
        }
        connected = true;
        sessionStart = SystemClock.elapsedRealtime();
        eventCount = 0;
        LoggingHelper.logInfo("SessionLogger", "session started", SessionLogger.class);
    }

    public synchronized void disconnectBlocking() throws InterruptedException {
        if (Thread.interrupted()) {
            throw new InterruptedException("disconnect interrupted");
        }
        if (connected) {
            LoggingHelper.logInfo("SessionLogger", "session ended after "
                    + (SystemClock.elapsedRealtime() - sessionStart) + " ms, "
                    + eventCount + " events", SessionLogger.class);
        }
        connected = false;
    }

    /**
     * Logs an event with its offset from the start of the session; ignored while disconnected.
     */
    public synchronized void logEvent(Context context, String event) {
        if (!connected) {
            return;
        }
        eventCount++;
        LoggingHelper.logInfo("SessionLogger", "+" + (SystemClock.elapsedRealtime() - sessionStart)
                + " ms " + context.getPackageName() + ": " + event, SessionLogger.class);
    }
}

/*
 * Drives the shared SessionLogger singleton from intents, which the IntentService handles one at a
 * time on a worker thread, and picks the step by intent action: connect, log an event, or
 * disconnect. The blocking connect and disconnect calls are skipped when the logger is already in
 * that state, and logging an event connects first if needed.
 */
package net.cyrinia.belezuca.service;

import android.app.IntentService;
import android.content.Intent;

import net.cyrinia.belezuca.utils.LoggingHelper;
import net.cyrinia.belezuca.utils.SessionLogger;

/**
 * This class represents an {@link IntentService} that handles some session logging operations.
 */
public class SessionService extends IntentService {

	private static final String SERVICE_NAME ="SessionService";
	
	private static final String CONNECT = "connect";

    private static final String EVENT_EXTRA = "event";

    private static final String EVENT_ACTION = "log event";

    public SessionService() {
		super(SERVICE_NAME);
	}
	
	@Override
	public void onHandleIntent(Intent intent) {
		LoggingHelper.logDebug(SERVICE_NAME, "onHandleIntent(intent=" + intent.toString() + ")", getClass());
		
		String action = intent.getAction();

		try {
			if (CONNECT.equals(action)) {
				if (!SessionLogger.INSTANCE.connected()) {
					SessionLogger.INSTANCE.connectBlocking();
				}
			} else if (EVENT_ACTION.equals(action)) {
				if (!SessionLogger.INSTANCE.connected()) {
					SessionLogger.INSTANCE.connectBlocking();
				}
				// A missing "event" extra reaches logEvent as null.
				SessionLogger.INSTANCE.logEvent(this, intent.getStringExtra(EVENT_EXTRA));
			} else if ("disconnet".equals(action)) {
				if (SessionLogger.INSTANCE.connected()) {
					SessionLogger.INSTANCE.disconnectBlocking();
				}
			} else {
				// The generic handler below catches this, so an unknown or null action is only
				// logged.
				throw new IllegalStateException("unexpected action: " + action);
			}
		} catch (InterruptedException ie) {
			LoggingHelper.logError(SERVICE_NAME, "action " + action + " was interrupted", getClass());
		} catch (Exception e) {
			LoggingHelper.logError(SERVICE_NAME, "unexpected error", getClass());
		}
	}

}

package net.cyrinia.belezuca.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import net.cyrinia.belezuca.receiver.SyncAlarmReceiver;

/**
 * This class represents an {@link IntentService} that performs long-running operations
 * and (when necessary) sets a retry alarm for performing these operations at a later time.
 */
public abstract class RecurringService extends IntentService {

    public RecurringService(String componentName) {
        super(componentName);
    }

    /**
     * This method sets an alarm that triggers {@link SyncAlarmReceiver}, which will retry
     * the current operation after a given interval.
     */
    protected void scheduleRetryAlarm() {
        Intent retryIntent = new Intent(this, SyncAlarmReceiver.class);
        // The receiver uses the concrete subclass name to know which service to restart.
        retryIntent.putExtra("componentName", getClass().getName());

        // One request code per subclass, so each service keeps its own retry alarm; with
        // FLAG_CANCEL_CURRENT a newer retry of the same service replaces its earlier one.
        PendingIntent retryPendingIntent = PendingIntent.getBroadcast(this, getClass().getName().hashCode(), retryIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME_WAKEUP wakes the device; 1200000 ms is a 20-minute delay, measured from
        // boot and unaffected by wall-clock changes.
        mAlarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + 1200000L, retryPendingIntent);
    }
}

/*
 * Replaces the whole blacklisted-apps table in one content-provider batch: a single delete of
 * every row, followed by one insert per given app. When the batch throws, the error is printed,
 * logged to Crashlytics and reported as an empty result array rather than being thrown.
 */
package net.cyrinia.belezuca.data.utils;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;

import net.cyrinia.belezuca.BelezucaApp;
import net.cyrinia.belezuca.model.SuspiciousApp;
import net.cyrinia.belezuca.provider.BelezucaContract$BlacklistedApps;

public class BlacklistedAppsHelper {
	
	public BlacklistedAppsHelper() {
	}
	
	public static final ContentProviderResult[] replaceBlacklistedApps(SuspiciousApp[] suspiciousApps) {
        ContentResolver resolver = BelezucaApp.getInstance().getContentResolver();
        // Capacity is one delete plus one insert per app; for example, three apps give four
        // operations.
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>(suspiciousApps.length + 1);
        
        // The delete has no selection and is queued first, so applyBatch clears the table before
        // the inserts run; an empty array just clears it.
        ops.add(ContentProviderOperation.newDelete(BelezucaContract$BlacklistedApps.contentUri).build());
        for (int i = 0; i < suspiciousApps.length; ++i) {
        	SuspiciousApp suspiciousApp = suspiciousApps[i];
        	ContentProviderOperation op = ContentProviderOperation.newInsert(BelezucaContract$BlacklistedApps.contentUri)
        			.withValue("app_name", suspiciousApp.getAppName())
        			.withValue("package_name", suspiciousApp.getPackageName())
        			.build();
        	ops.add(op);
        }
        
        ContentProviderResult[] results = null;
        try {
            results = resolver.applyBatch("net.cyrinia.belezuca", ops);
        } catch (RemoteException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            // Failure yields a zero-length array rather than null, so callers can check the
            // length.
            results = new ContentProviderResult[0];
        } catch (OperationApplicationException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            results = new ContentProviderResult[0];
        }

        return results;
    }
}

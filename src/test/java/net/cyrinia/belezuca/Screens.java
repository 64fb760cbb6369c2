/*
 * Static helpers that the test classes pull in by static import: waiting loops that idle the main
 * looper between checks, a depth-first search of the visible view tree for text, and logging in
 * through the app's own request. Others step between activities and feed the device a GPS fix.
 * They keep no state of their own; the application, stub server and location manager they reach
 * belong to the running Robolectric environment.
 */
package net.cyrinia.belezuca;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import net.cyrinia.belezuca.api.AuthResponse;
import net.cyrinia.belezuca.api.LoginRequest;
import net.cyrinia.belezuca.authentication.AuthHelper;
import net.cyrinia.belezuca.stubserver.Backend;
import net.cyrinia.belezuca.stubserver.StubServer;
import net.cyrinia.belezuca.ui.MainActivity;
import net.cyrinia.belezuca.ui.ProfileFragment;
import net.cyrinia.belezuca.utils.LocationRetriever;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Helpers the test classes share: waiting for the screen, finding texts on it, logging in. */
final class Screens {

    private Screens() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static Backend server() {
        // Asks StubServer.start() for the server on every call and returns the backend whose
        // users, balances and receipts the tests read.
        return StubServer.start().backend();
    }

    /** Logs the user in through the app's own login request and session. */
    static void login(String email, String password) {
        // Runs the app's login request synchronously; any status but 200 fails the test before
        // AuthHelper stores the session.
        AuthResponse response = (AuthResponse) new LoginRequest(app(), 5, email, password).execute();
        assertEquals(200, response.getStatus().getStatusCode());
        AuthHelper.login(app(), response.getLoginInfo());
    }

    static void idle() {
        // Runs the tasks already due on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition gives a value other than null or false (at least 200 tries and 20 s). */
    static <T> T waitFor(Callable<T> condition) {
        // The loop goes on while either bound holds, so it makes at least 200 tries and runs for
        // at least 20 s. With 50 ms sleeps, 200 tries take about 10 s, and tries continue until 20
        // s have passed.
        long end = System.currentTimeMillis() + 20000;
        try {
            for (int i = 0; i < 200 || System.currentTimeMillis() < end; i++) {
                idle();
                T value = condition.call();
                if (value != null && !Boolean.FALSE.equals(value)) return value;
                Thread.sleep(50);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("timed out");
    }

    static void waitFinished(final Activity activity) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // True once the activity has called finish().
                return activity.isFinishing();
            }
        });
    }

    /** The first shown text view whose text holds the given text. */
    static View waitForText(Activity activity, String text) {
        return waitForText(activity, text, false);
    }

    static View waitForText(final Activity activity, final String text, final boolean exact) {
        try {
            return waitFor(new Callable<View>() {
                public View call() {
                    return find(activity.getWindow().getDecorView(), text, exact);
                }
            });
        } catch (AssertionError e) {
            // Any assertion error, timeout included, is replaced by one naming the missing text,
            // after the view tree is passed to LaunchApp.dump with a two-space indent.
            LaunchApp.dump(activity.getWindow().getDecorView(), "  ");
            throw new AssertionError("\"" + text + "\" not on screen");
        }
    }

    static View find(View root, String text) {
        return find(root, text, false);
    }

    /** The first visible text view whose text holds (or, when exact, is) the given text. */
    static View find(View view, String text, boolean exact) {
        // A view that isn't VISIBLE hides its whole subtree, so GONE and INVISIBLE branches are
        // skipped; buttons and edit fields are TextViews and match too.
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView) {
            String shown = ((TextView) view).getText().toString();
            // Contains-match unless exact, e.g. "Aurora" finds "Moda Aurora" only when exact is
            // false.
            if (exact ? shown.equals(text) : shown.contains(text)) return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are searched in order, depth first, so the first match in layout order
            // wins, and a parent is tested before its children.
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text, exact);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The texts of the visible views under the root. */
    static String screen(Activity activity) {
        return screen(activity.getWindow().getDecorView());
    }

    static String screen(View root) {
        StringBuilder sb = new StringBuilder();
        collect(root, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) return;
        // One line per visible TextView, in the same depth-first order that find uses.
        if (view instanceof TextView) sb.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), sb);
        }
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Taps the list row that holds the view. */
    static void clickRow(View view) {
        View row = view;
        while (!(row.getParent() instanceof AdapterView)) row = (View) row.getParent();
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    static MainActivity start(int tab) {
        // Builds MainActivity through its full setup, with the tab extra choosing the tab it opens
        // on.
        return Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("tab", tab)).setup().get();
    }

    static ProfileFragment profileOf(MainActivity main) {
        // Returns the first ProfileFragment among the activity's fragments; with none, the test
        // fails.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ProfileFragment) return (ProfileFragment) f;
        }
        throw new AssertionError("no profile tab");
    }

    /** Hands the finished child's result back to the activity that started it. */
    static void returnTo(Activity parent, Activity child) {
        // The child's own starting intent stands for the request, and idle() lets the parent
        // handle the result at once.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        idle();
    }

    /** The device's GPS reports this place (location allowed in the system settings, as the app never asks). */
    static void placeDeviceAt(double latitude, double longitude) {
        // Permissions are granted and the retriever initialized only on the first call in a test;
        // later calls only move the device.
        if (app().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // The retriever then listens, as it does from the app's start.
            shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            LocationRetriever.getInstance().init(app());
        }
        // Accuracy is 10 m and both timestamps are set to now, so the fix carries the current
        // time; GPS is enabled before the fix is simulated.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The shadow manager records the fix as the last known location and passes it to
        // registered listeners.
        shadowOf(manager).simulateLocation(location);
    }
}

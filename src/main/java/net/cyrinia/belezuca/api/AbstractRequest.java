/*
 * Base for the app's HTTP API calls: each subclass constructor adds its own keys to the shared
 * params Bundle, and execute sends the method, URL, params and optional file through
 * HttpRequestExecutor, then passes a 200 body to the subclass's parseResponse. Construction
 * formats the path from a string resource with the caller's arguments, picks a base URL, and adds
 * location and device fields before the subclass runs. After a successful parse, response headers
 * update the stored clock drift and latest-version data. A JSON status of 403 or 401 starts the
 * login or blocked-user screen on the main thread. No network, a failed or non-200 HTTP call, and
 * an unparseable body each return a Response with status -3 and the network-error message.
 */
package net.cyrinia.belezuca.api;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.File;
import java.util.List;
import java.util.regex.Pattern;

import net.cyrinia.belezuca.BelezucaApp;
import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.authentication.AuthHelper;
import net.cyrinia.belezuca.preferences.UserPreferences;
import net.cyrinia.belezuca.security.CheatMonitor;
import net.cyrinia.belezuca.ui.LoginActivity;
import net.cyrinia.belezuca.ui.UserBlockedActivity;
import net.cyrinia.belezuca.utils.EnvironmentHelper;
import net.cyrinia.belezuca.utils.HttpRequestExecutor;
import net.cyrinia.belezuca.utils.HttpRequestExecutor.HttpResponse;
import net.cyrinia.belezuca.utils.HttpRequestExecutor.MultipartRequestProgressListener;
import net.cyrinia.belezuca.utils.LocationRetriever;
import net.cyrinia.belezuca.utils.LoggingHelper;
import net.cyrinia.belezuca.utils.PhoneInfoRetriever;
import net.cyrinia.belezuca.utils.TimeHelper;

public abstract class AbstractRequest {

    /**
     * Bound to the main looper so startActivityOnMain can launch screens whatever thread runs
     * executeWithTimeout.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    private static final Gson GSON = new Gson();
    /**
     * Filled first by addCommonParams during construction, then by subclass constructors, and
     * handed whole to HttpRequestExecutor.
     */
    protected Bundle params;
    /**
     * Scheme plus host, chosen once in the constructor.
     */
    protected String baseUrl;
    /**
     * String resource formatted with the constructor's args.
     */
    protected String path;
    protected String method;
    protected File file;
    /**
     * Null unless setProgressListener was called; passed straight through to HttpRequestExecutor.
     */
    private MultipartRequestProgressListener progressListener;
    /**
     * Set explicitly by setAuthToken, or filled lazily by getAuthToken from AuthHelper when empty.
     */
    private String authToken;

    {// instance initializer
        // Runs before the constructor body, so the Bundle exists when addCommonParams writes to
        // it.
        params = new Bundle();
    }

    /**
     * The resource's format specifiers must match args in count and type. Subclass constructor
     * bodies run after this one, so a key they put replaces a common key of the same name.
     */
    protected AbstractRequest(boolean secure, String method, int resId, File file, Object... args) {
        this.method = method;
        this.file = file;
        Resources res = BelezucaApp.getInstance().getResources();
        path = res.getString(resId, args);

        // Catches all beacon requests
        if (Pattern.compile("(.*)beacon(.*)").matcher(path).find()) {
            baseUrl = "http://beacon-server.example";
        } else {
            baseUrl = (secure) ? "https://" : "http://";
            baseUrl += EnvironmentHelper.getEnvironmentPrefix();
            baseUrl += "." + res.getString(R.string.def_cr);
        }

        addCommonParams();
    }

    /**
     * Default form: a secure POST with no file.
     */
    public AbstractRequest(int resId, Object... args) {
        this("POST", resId, args);
    }

    public AbstractRequest(String method, int resId, Object... args) {
        this(true, method, resId, null, args);
    }

    /**
     * Secure request that carries a file, which HttpRequestExecutor sends together with params.
     */
    protected AbstractRequest(String method, int resId, File file, Object... args) {
        this(true, method, resId, file, args);
    }

    /**
     * Adds the best last known position, its accuracy and age, and a mock-location flag. When an
     * address is available, it also adds zip, city, state and country.
     */
    protected void addLocationParams() {
        LocationRetriever lr = LocationRetriever.getInstance();
        Location loc = lr.getBestLastKnownLocation();
        String lat = String.valueOf(loc.getLatitude());
        String lon = String.valueOf(loc.getLongitude());
        params.putString("lat", lat);
        params.putString("lon", lon);
        params.putString("gpsa", String.valueOf(loc.getAccuracy()));
        params.putLong("locage", TimeHelper.getLocationAge(loc));

        // uml is true when CheatMonitor has flagged cheating or the manufacturer string contains
        // the given substring.
        boolean isEmulator = PhoneInfoRetriever.getManufacturer().contains("enymotion");
        boolean mockLocation = CheatMonitor.isCheatingDetected() || isEmulator;
        params.putBoolean("uml", mockLocation);

        Address address = lr.getAddress();
        // Missing address parts become empty strings, so all four keys are sent whenever an
        // address exists; with no address, none of them is sent.
        if (address != null) {
            String city = "";
            if (address.getLocality() != null)
                city = address.getLocality();
            String state = "";
            if (address.getAdminArea() != null)
                state = address.getAdminArea();
            String country = "";
            if (address.getCountryName() != null)
                country = address.getCountryName();
            String cep = "";
            if (address.getPostalCode() != null)
                cep = address.getPostalCode();

            params.putString("zip", cep);
            params.putString("ct", city);
            params.putString("st", state);
            params.putString("ctry", country);
        }
    }

    /**
     * Called only from the protected constructor, before any subclass params; ur and uid are
     * always sent empty from here.
     */
    private void addCommonParams() {
        addLocationParams();

        params.putString("ur", "");
        params.putString("uid", "");

        params.putString("ik", PhoneInfoRetriever.getDensityBucket());
        // Manufacturer M and model X give "M - X".
        params.putString("mdl", PhoneInfoRetriever.getManufacturer() + " - "
                + PhoneInfoRetriever.getDeviceModel());
        params.putString("vrs", PhoneInfoRetriever.getAndroidVersion());
        params.putString("app", String.valueOf(BelezucaApp.getInstance().getVersionCode()));
        params.putString("lc", PhoneInfoRetriever.getLocale());
        params.putString("tz", PhoneInfoRetriever.getTimeZoneOffset());
    }

    protected void setProgressListener(MultipartRequestProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    protected void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    /**
     * A null or empty token triggers a load from AuthHelper, and the result is cached in authToken
     * for later calls on this request.
     */
    protected String getAuthToken() {
        if (TextUtils.isEmpty(authToken)) {
            authToken = AuthHelper.getToken(BelezucaApp.getInstance());
        }
        return authToken;
    }

    public Response execute() {
        return executeWithTimeout(90000);
    }

    /**
     * Runs synchronously on the calling thread. Only a 200 HTTP status with a non-empty body
     * reaches parseResponse; every other outcome becomes status -3 with the network-error text as
     * its display message.
     */
    public Response executeWithTimeout(int timeout) {
        BelezucaApp application = (BelezucaApp) BelezucaApp.getInstance().getApplicationContext();
        Response response;

        Resources res = application.getResources();
        String customMessage = res.getString(R.string.request_report_network_error);

        // Without a connection no request is attempted.
        if (application.isNetworkConnected()) {
            HttpResponse httpResponse = null;
            String responseBody = null;

            // An exception here is logged and leaves responseBody null, which leads to the -3
            // response below.
            try {
                httpResponse = HttpRequestExecutor.executeRequest(getAuthToken(),
                        method, baseUrl, path, params, file, timeout, progressListener);

                // Non-200 HTTP statuses are only logged; their body is ignored.
                if (httpResponse.getStatusCode() == 200) {
                    responseBody = httpResponse.getBody();
                } else {
                    LoggingHelper.logDebug("NETWORKING", "Http status: "
                                    + httpResponse.getStatusCode() + " Http Reason: "
                                    + httpResponse.getReasonPhrase(),
                            getClass());
                }
            } catch (Exception e) {
                LoggingHelper.logException("NETWORKING", e, getClass());
                LoggingHelper.logDebug("NETWORKING", "Error during request.", getClass());
            }

            if (!TextUtils.isEmpty(responseBody)) {
                try {
                    response = parseResponse(responseBody);
                    ResponseStatus rs = response.getStatus();
                    int statusCode = rs.getStatusCode();

                    LoggingHelper.logInfo("JSON",
                            "statusCode: " + statusCode + "\n"
                                    + "statusMessage: " + rs.getStatusMessage() + "\n"
                                    + "displayTitle: " + rs.getDisplayTitle() + "\n"
                                    + "displayMessage: " + rs.getDisplayMessage(), getClass());

                    // Headers are applied only after a successful parse. httpResponse is non-null
                    // here because responseBody is only ever set from it.
                    applyVersionHeaders(httpResponse);
                    applyServerTime(httpResponse);

                    // These codes come from the JSON status, not the HTTP status, which had to be
                    // 200 to reach this point.
                    boolean token_blocked = statusCode == 403;
                    boolean user_blocked = statusCode == 401;

                    // A 403 clears local auth data and opens login, except when this request is a
                    // LoginRequest.
                    if (token_blocked && !(this instanceof LoginRequest)) {
                        AuthHelper.clearLocalData(application);
                        startActivityOnMain(application, LoginActivity.class, false);
                    }
                    // A 401 opens the blocked-user screen for any request type and keeps local
                    // data, unlike the 403 branch.
                    if (user_blocked) {
                        startActivityOnMain(application, UserBlockedActivity.class, true);
                    }

                    ResponseStatus status = response.getStatus();
                    // A non-200 status with no server display text gets the generic custom
                    // message; a 200 keeps its message unchanged.
                    if (TextUtils.isEmpty(status.getDisplayMessage()) && status.getStatusCode() != 200) {
                        status.setDisplayMessage(res.getString(R.string.request_custom_message));
                    }
                } catch (RuntimeException e) {
                    LoggingHelper.logError("JSON", "erro ao construir response a partir de stream.", this.getClass());
                    ResponseStatus status = new ResponseStatus(-3, customMessage);
                    status.setDisplayMessage(customMessage);
                    response = new Response(status);
                }
            } else {
                ResponseStatus status = new ResponseStatus(-3, customMessage);
                status.setDisplayMessage(customMessage);
                response = new Response(status);
            }

        } else {
            ResponseStatus status = new ResponseStatus(-3, customMessage);
            status.setDisplayMessage(customMessage);
            response = new Response(status);
        }
        return response;
    }

    /**
     * Posts to the main thread. FLAG_ACTIVITY_NEW_TASK is required because the context passed in
     * is the application rather than an Activity. SINGLE_TOP avoids stacking a second copy when
     * that screen is already on top.
     */
    private void startActivityOnMain(final Context context, final Class<?> activityClass, final boolean clearWhenTaskReset) {
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(context, activityClass);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                if (clearWhenTaskReset)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Header name that applyServerTime reads as a count of seconds; a new String is built on each
     * call.
     */
    private String serverTimeHeader() {
        return new String(new byte[]{98, 108, 116, 115});
    }

    /**
     * Header name for the announced latest version code, read by applyVersionHeaders.
     */
    private String versionHeader() {
        return new String(new byte[]{88, 45, 98, 108, 45, 108, 115, 116, 118, 114, 115});
    }

    /**
     * Header name for the update mode that goes with the version header; both must be present for
     * either to be used.
     */
    private String versionModeHeader() {
        return new String(new byte[]{88, 45, 98, 108, 45, 108, 115, 116, 118, 114, 115, 45, 109, 111, 100, 101});
    }

    /**
     * Turns a non-empty 200 body into a Response whose status must be non-null; a RuntimeException
     * thrown here becomes the -3 response.
     */
    protected abstract Response parseResponse(String json);

    protected Gson getGson() {
        return GSON;
    }

    /**
     * Both helpers use the shared GSON instance.
     */
    protected final String toJson2(Object obj) {
        return getGson().toJson(obj);
    }

    protected final Response fromJson2(String json, Class<? extends Response> clazz) {
        return getGson().fromJson(json, clazz);
    }

    /**
     * Stores drift as device milliseconds minus server seconds times 1000; for example, a device
     * clock of 10500 ms and a header of "8" give 2500. With no header the stored drift is left
     * unchanged. An unparseable header is logged, and drift 0 is still stored, replacing any
     * earlier value.
     */
    private void applyServerTime(HttpResponse httpResponse) {
        List<String> timeHeader = httpResponse.getHeaderValues(serverTimeHeader());

        if (timeHeader == null || timeHeader.isEmpty()) {
            return;
        }

        long clockDrift = 0L;
        try {
            clockDrift = System.currentTimeMillis() - Long.parseLong(timeHeader.get(0)) * 1000L;
        } catch (Exception e) {
            LoggingHelper.logError("NETWORKING", "Wrong server time header", this.getClass());
        }
        UserPreferences.setClockDrift(BelezucaApp.getInstance(), clockDrift);
    }

    /**
     * Both headers must be present and the version must parse as an int; otherwise stored update
     * info is left untouched. An installed code greater than the announced one clears the stored
     * version and mode. An equal or lower installed code stores both, and the ignored flag is
     * reset only when the announced code beats the stored one: stored 40 and announced 41 resets
     * it, but a repeat of 41 keeps it.
     */
    private void applyVersionHeaders(HttpResponse httpResponse) {
        if (httpResponse == null)
            return;

        List<String> versionHeaders = httpResponse.getHeaderValues(versionHeader());
        List<String> versionModeHeaders = httpResponse.getHeaderValues(versionModeHeader());

        if (versionHeaders == null || versionHeaders.isEmpty() || versionModeHeaders == null
                || versionModeHeaders.isEmpty())
            return;

        String versionMode = versionModeHeaders.get(0);
        int versionCode;

        try {
            versionCode = Integer.parseInt(versionHeaders.get(0));
        } catch (RuntimeException e) {
            return;
        }

        LoggingHelper.logDebug("NETWORKING", "latest version: " + versionCode
                + ", versionMode: " + versionMode, getClass());

        final BelezucaApp application = BelezucaApp.getInstance();

        if (application.getVersionCode() > versionCode) {
            // clean version code when current version is greater than 'latest'
            UserPreferences.setLatestVersion(application, 0);
            UserPreferences.setUpdateMode(application, null);
        } else {
            boolean differentVersionCodeFromStored = UserPreferences.getLatestVersion(application) < versionCode;

            if (differentVersionCodeFromStored) {
                // a newer version was announced, so clear the ignored flag
                UserPreferences.setUpdateIgnored(application, false);
            }

            UserPreferences.setLatestVersion(application, versionCode);
            UserPreferences.setUpdateMode(application, versionMode);
        }
    }
}

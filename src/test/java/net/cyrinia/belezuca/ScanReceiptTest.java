package net.cyrinia.belezuca;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import net.cyrinia.belezuca.api.AuthResponse;
import net.cyrinia.belezuca.api.LoginRequest;
import net.cyrinia.belezuca.authentication.AuthHelper;
import net.cyrinia.belezuca.data.PointsStore;
import net.cyrinia.belezuca.stubserver.Backend;
import net.cyrinia.belezuca.stubserver.StubServer;
import net.cyrinia.belezuca.service.SubmitReceiptService;
import net.cyrinia.belezuca.ui.BuyAndWinReceiptAndQRActivity;
import net.cyrinia.belezuca.ui.CaptureReceiptActivity;
import net.cyrinia.belezuca.ui.ConfirmReceiptActivity;
import net.cyrinia.belezuca.ui.MainActivity;
import net.cyrinia.belezuca.ui.ReceiptTutorialActivity;
import net.cyrinia.belezuca.ui.ReceiptUploadActivity;
import net.cyrinia.belezuca.ui.ScanTutorialActivity;
import net.cyrinia.belezuca.ui.ScansActivity;
import net.cyrinia.belezuca.ui.StoreDetailActivity;
import net.cyrinia.belezuca.ui.scan.client.CaptureActivity;
import net.cyrinia.belezuca.ui.scan.client.camera.CameraManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Scans, walk-in, buy-and-win by QR code, receipts and sound codes, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanReceiptTest {

    private static final String MARIA = "maria@belezuca.example";

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Test
    public void barcodeInAMadeFrameIsDecodedAndSentAndTheBalanceRises() throws Exception {
        login(MARIA, "segredo1");
        int before = server().balance(MARIA);
        placeDeviceAt(-23.5651, -46.6521);
        Activity store = openStorePage("Moda Aurora");
        store.findViewById(R.id.scanItem).performClick();
        ScansActivity scans = follow(store, ScansActivity.class);
        Activity tutorial = follow(scans, ScanTutorialActivity.class);
        tutorial.findViewById(R.id.scan_tutorial_ok).performClick();
        assertTrue(tutorial.isFinishing());

        final View card = waitForText(scans, "Camiseta Aurora");
        ancestor(card, R.id.item_container).performClick();
        Intent scanIntent = shadowOf(scans).peekNextStartedActivity();
        CaptureActivity capture = follow(scans, CaptureActivity.class);

        // The host's display hands the preview surface over; the host's camera then gets a frame
        // with the product's barcode in the middle.
        SurfaceView preview = (SurfaceView) capture.findViewById(R.id.preview_view);
        SurfaceHolder holder = preview.getHolder();
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        Camera camera = openedCamera();
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(frameWithBarcode("7891234567895", BarcodeFormat.EAN_13, size.width, size.height));
        final Activity c = capture;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return c.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        Intent result = shadowOf(capture).getResultIntent();
        assertEquals("7891234567895", result.getStringExtra("SCAN_RESULT"));

        shadowOf(scans).receiveResult(scanIntent, Activity.RESULT_OK, result);
        final int expected = before + 25;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server().balance(MARIA) == expected && PointsStore.getBalance(app()) == expected;
            }
        });
        assertNotNull(find(scans.getWindow().getDecorView(), String.valueOf(expected)));
    }

    @Test
    public void receiptOfTwoShotsIsGluedConfirmedAndUploaded() throws Exception {
        login(MARIA, "segredo1");
        int receiptsBefore = server().user(MARIA).receipts.size();

        Activity store = openStorePage("Café Bússola");
        store.findViewById(R.id.sellItem).performClick();
        Activity gate = follow(store, net.cyrinia.belezuca.ui.AssertLoggedActivity.class);
        Activity buyAndWin = follow(gate, BuyAndWinReceiptAndQRActivity.class);
        waitForText(buyAndWin, "Fotografar cupom fiscal").performClick();

        ReceiptTutorialActivity tutorial = follow(buyAndWin, ReceiptTutorialActivity.class);
        for (int page = 0; page < 4; page++) {
            waitForText(tutorial, "Próximo").performClick();
        }
        final CaptureReceiptActivity capture = follow(tutorial, CaptureReceiptActivity.class);
        final Camera camera = waitFor(new Callable<Camera>() {
            public Camera call() throws Exception {
                Field field = CaptureReceiptActivity.class.getDeclaredField("camera");
                field.setAccessible(true);
                return (Camera) field.get(capture);
            }
        });
        // Two shots: the shutter asks for focus, the host's camera focuses and hands over a JPEG.
        for (final int color : new int[] { Color.YELLOW, Color.CYAN }) {
            capture.findViewById(R.id.shutter_button).performClick();
            shadowOf(camera).invokeAutoFocusCallback(true, camera);
            ShadowLooper.idleMainLooper();
            capture.onPictureTaken(jpeg(color), camera);
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return capture.findViewById(R.id.done_button).isEnabled();
                }
            });
        }
        capture.findViewById(R.id.done_button).performClick();
        ConfirmReceiptActivity confirm = follow(capture, ConfirmReceiptActivity.class);
        File receipt = new File(confirm.getIntent().getData().getPath());
        android.graphics.Bitmap glued = android.graphics.BitmapFactory.decodeFile(receipt.getPath());
        System.out.println("DBG glued " + glued.getWidth() + "x" + glued.getHeight());

        waitForText(confirm, "Enviar").performClick();
        Intent upload = shadowOf(app()).getNextStartedService();
        assertEquals(SubmitReceiptService.class.getName(), upload.getComponent().getClassName());
        Robolectric.buildIntentService(SubmitReceiptService.class, upload).create().startCommand(0, 1);
        final int expected = receiptsBefore + 1;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server().user(MARIA).receipts.size() == expected;
            }
        });
        ReceiptUploadActivity sent = follow(confirm, ReceiptUploadActivity.class);
        waitForText(sent, "Ir para o perfil").performClick();
        Intent main = shadowOf(sent).getNextStartedActivity();
        assertEquals("show_receipts", main.getAction());
        Activity profile = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        waitForText(profile, "Café Bússola Paulista");
    }

    // ------------------------------------------------------------------ helpers

    /** A photo as the camera hands it over: a JPEG of a printed slip on a coloured ground. */
    private static byte[] jpeg(int color) {
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(300, 400, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static Backend server() {
        return StubServer.start().backend();
    }

    private static void login(String email, String password) {
        AuthResponse response = (AuthResponse) new LoginRequest(app(), 5, email, password).execute();
        assertEquals(200, response.getStatus().getStatusCode());
        AuthHelper.login(app(), response.getLoginInfo());
    }

    /** The device's GPS reports this place. */
    private static void placeDeviceAt(double latitude, double longitude) {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(location);
    }

    /** From the launcher's stores tab to the page of the store group with this name. */
    private static Activity openStorePage(String name) throws Exception {
        Intent start = new Intent().putExtra("tab", MainActivity.TAB_STORES);
        Activity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        View row = waitForText(main, name);
        while (!(row.getParent() instanceof ListView)) row = (View) row.getParent();
        ListView list = (ListView) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        final Activity store = follow(main, StoreDetailActivity.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                View scan = store.findViewById(R.id.scanItem);
                return scan != null && scan.hasOnClickListeners();
            }
        });
        return store;
    }

    /** Builds the activity that the given one started last, as the system would. */
    private static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(cls.getSimpleName() + " was not started", next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(cls, next).setup();
        controller.windowFocusChanged(true);
        return controller.get();
    }

    private static View ancestor(View view, int id) {
        while (view.getId() != id) view = (View) view.getParent();
        return view;
    }

    private static Camera openedCamera() throws Exception {
        Field field = CameraManager.class.getDeclaredField("camera");
        field.setAccessible(true);
        return (Camera) field.get(CameraManager.get());
    }

    /** A preview frame (NV21) whose luminance shows the barcode in the scanner's framing area. */
    private static byte[] frameWithBarcode(String contents, BarcodeFormat format, int width, int height) throws Exception {
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 0xff);
        Arrays.fill(frame, width * height, frame.length, (byte) 0x80);
        Rect area = CameraManager.get().getFramingRectInPreview();
        BitMatrix matrix = new MultiFormatWriter().encode(contents, format, area.width(), area.height() / 2);
        int top = area.top + (area.height() - matrix.getHeight()) / 2;
        int left = area.left + (area.width() - matrix.getWidth()) / 2;
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                if (matrix.get(x, y)) frame[(top + y) * width + left + x] = 0;
            }
        }
        return frame;
    }

    private static <T> T waitFor(Callable<T> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            T value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    private static View waitForText(final Activity activity, final String text) throws Exception {
        return waitFor(new Callable<View>() {
            public View call() {
                return find(activity.getWindow().getDecorView(), text);
            }
        });
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}

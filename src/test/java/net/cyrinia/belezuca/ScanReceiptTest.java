/*
 * Drives the app end to end under Robolectric against the stub server. Each test starts from the
 * stores tab, walks from screen to screen by building whichever activity the previous one started,
 * and feeds in fake camera frames, photos, GPS fixes or microphone samples. It then checks the
 * server's balance and the app's local balance. The class's own private waitFor and waitForText
 * take precedence over the ones statically imported from Screens, so here each try also advances
 * the main looper's clock by 50 ms. The tests that log in all use the same account, so each reads
 * the balance first and asserts only the difference.
 */
package net.cyrinia.belezuca;

import android.app.Activity;
import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import net.cyrinia.belezuca.data.HelpHintsStore;
import net.cyrinia.belezuca.data.PointsStore;
import net.cyrinia.belezuca.data.utils.WalkinHelper;
import net.cyrinia.belezuca.provider.BelezucaContract$Walkin;
import net.cyrinia.belezuca.service.SubmitReceiptService;
import net.cyrinia.belezuca.service.SyncService;
import net.cyrinia.belezuca.soundcapture.SoundCaptureController;
import net.cyrinia.belezuca.soundcapture.SoundCaptureController$OnWordCaptureListener;
import net.cyrinia.belezuca.stubserver.StubServer;
import net.cyrinia.belezuca.ui.AssertLoggedActivity;
import net.cyrinia.belezuca.ui.BuyAndWinReceiptAndQRActivity;
import net.cyrinia.belezuca.ui.CaptureReceiptActivity;
import net.cyrinia.belezuca.ui.ConfirmReceiptActivity;
import net.cyrinia.belezuca.ui.LocationInstructionsActivity;
import net.cyrinia.belezuca.ui.MainActivity;
import net.cyrinia.belezuca.ui.PoppingPointsActivity;
import net.cyrinia.belezuca.ui.ReceiptTutorialActivity;
import net.cyrinia.belezuca.ui.ReceiptUploadActivity;
import net.cyrinia.belezuca.ui.ScanTutorialActivity;
import net.cyrinia.belezuca.ui.ScansActivity;
import net.cyrinia.belezuca.ui.StoreDetailActivity;
import net.cyrinia.belezuca.ui.WalkInActivity;
import net.cyrinia.belezuca.ui.scan.client.CaptureActivity;
import net.cyrinia.belezuca.ui.scan.client.camera.CameraManager;
import net.cyrinia.belezuca.utils.SyncHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static net.cyrinia.belezuca.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Scans, walk-in, buy-and-win by QR code, receipts and sound codes, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanReceiptTest {

    /**
     * Account held by the stub server; tests that need a session log in as it with the password
     * they pass to login.
     */
    private static final String MARIA = "maria@belezuca.example";

    @BeforeClass
    public static void startServer() {
        // Runs once before any test; server() later asks StubServer.start() again each time it
        // needs the backend.
        StubServer.start();
    }

    @Test
    public void barcodeInAMadeFrameIsDecodedAndSentAndTheBalanceRises() throws Exception {
        login(MARIA, "segredo1");
        int before = server().balance(MARIA);
        // Puts the device at the store's spot so the scans screen counts it as in range; the
        // out-of-range test uses a point 0.01 degree of longitude further east.
        placeDeviceAt(-23.5651, -46.6521);
        Activity store = tapOnStorePage("Moda Aurora", R.id.scanItem);
        ScansActivity scans = follow(store, ScansActivity.class);
        // The scans screen starts its tutorial as it opens; tapping OK must finish the tutorial
        // before the item list is used.
        Activity tutorial = follow(scans, ScanTutorialActivity.class);
        tutorial.findViewById(R.id.scan_tutorial_ok).performClick();
        assertTrue(tutorial.isFinishing());

        // The card appears once the store's items have loaded; its enclosing item_container is the
        // row that takes the tap, and tapping it starts the barcode scanner.
        final View card = waitForText(scans, "Camiseta Aurora");
        ancestor(card, R.id.item_container).performClick();
        Intent result = scanWithTheCamera(scans, "7891234567895", BarcodeFormat.EAN_13);
        assertEquals("7891234567895", result.getStringExtra("SCAN_RESULT"));
        // The scanned item pays 25 points, e.g. 100 before gives 125. The server balance and the
        // app's PointsStore must both reach that value, so the wait also covers the app taking the
        // new balance back.
        final int expected = before + 25;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server().balance(MARIA) == expected && PointsStore.getBalance(app()) == expected;
            }
        });
        // The scans screen shows the new balance in the "<n> pts" form, and the scanned item's row
        // is now disabled.
        assertNotNull(find(scans.getWindow().getDecorView(), expected + " pts"));
        assertTrue(!ancestor(card, R.id.item_container).isEnabled());
        // The newest transaction names the store inside the group where the device stands, not the
        // group's name.
        List<JsonObject> transactions = server().transactions(MARIA);
        assertEquals("Aurora Paulista", transactions.get(transactions.size() - 1).get("storeName").getAsString());
    }

    @Test
    public void receiptOfTwoShotsIsGluedConfirmedAndUploaded() throws Exception {
        login(MARIA, "segredo1");
        int before = server().balance(MARIA);
        // The upload is detected by the server's receipt count growing by exactly one from this
        // value.
        int receiptsBefore = server().user(MARIA).receipts.size();

        Activity store = tapOnStorePage("Café Bússola", R.id.sellItem);
        Activity gate = follow(store, AssertLoggedActivity.class);
        Activity buyAndWin = follow(gate, BuyAndWinReceiptAndQRActivity.class);
        waitForText(buyAndWin, "Fotografar cupom fiscal").performClick();

        ReceiptTutorialActivity tutorial = follow(buyAndWin, ReceiptTutorialActivity.class);
        // The tutorial has four pages, each advanced by one tap on Próximo, before it starts the
        // capture screen.
        for (int page = 0; page < 4; page++) {
            waitForText(tutorial, "Próximo").performClick();
        }
        final CaptureReceiptActivity capture = follow(tutorial, CaptureReceiptActivity.class);
        // The activity opens its camera after it starts, so the private field is read by
        // reflection and retried until it holds a camera.
        final Camera camera = waitFor(new Callable<Camera>() {
            public Camera call() throws Exception {
                Field field = CaptureReceiptActivity.class.getDeclaredField("camera");
                field.setAccessible(true);
                return (Camera) field.get(capture);
            }
        });
        // The shutter asks for focus; the host's camera focuses and hands over a JPEG. The second
        // shot is undone.
        shoot(capture, camera, Color.YELLOW);
        // This hint appears once the first shot has been kept.
        assertNotNull(waitForText(capture, "Se a imagem ficou confusa"));
        shoot(capture, camera, Color.MAGENTA);
        capture.findViewById(R.id.undo_button).performClick();
        shoot(capture, camera, Color.CYAN);
        // Done glues the kept shots into one file and starts the confirm screen with that file's
        // Uri as its data.
        capture.findViewById(R.id.done_button).performClick();
        ConfirmReceiptActivity confirm = follow(capture, ConfirmReceiptActivity.class);
        File receipt = new File(confirm.getIntent().getData().getPath());
        byte[] gluedJpeg = Files.readAllBytes(receipt.toPath());
        Bitmap glued = BitmapFactory.decodeByteArray(gluedJpeg, 0, gluedJpeg.length);
        // Each shot is 300x400, so two kept shots stacked give 300x800. If the undone magenta shot
        // had stayed, the height would be 1200.
        assertEquals(300, glued.getWidth());
        assertEquals(800, glued.getHeight());
        // The first shot on top (yellow: red, no blue), the last below it (cyan: blue, no red).
        assertTrue(Color.red(glued.getPixel(150, 100)) > 200 && Color.blue(glued.getPixel(150, 100)) < 50);
        assertTrue(Color.red(glued.getPixel(150, 700)) < 50 && Color.blue(glued.getPixel(150, 700)) > 200);

        // Sending starts SubmitReceiptService. Robolectric only records started services, so
        // runStartedService runs it here.
        waitForText(confirm, "Enviar").performClick();
        runStartedService(SubmitReceiptService.class);
        final int expected = receiptsBefore + 1;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server().user(MARIA).receipts.size() == expected;
            }
        });
        // A receipt pays 15 points. The server's stored copy records a byte count that must equal
        // the glued file's length, and the app posts its notification under id 6.
        assertEquals(before + 15, server().balance(MARIA));
        List<JsonObject> held = server().user(MARIA).receipts;
        assertEquals(gluedJpeg.length, held.get(held.size() - 1).get("_bytes").getAsInt());
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Nota fiscal enviada", shadowOf(shadowOf(notifications).getNotification(6)).getContentTitle());
        // The upload screen's profile button starts MainActivity with the show_receipts action.
        // That intent is built by hand, and the screen it opens must name the store of the
        // receipt.
        ReceiptUploadActivity sent = follow(confirm, ReceiptUploadActivity.class);
        waitForText(sent, "Ir para o perfil").performClick();
        Intent main = shadowOf(sent).getNextStartedActivity();
        assertEquals("show_receipts", main.getAction());
        Activity profile = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        waitForText(profile, "Café Bússola Paulista");
    }

    @Test
    public void outOfRangeTheMapAndInstructionsShowUntilTheStoreIsReached() throws Exception {
        // This point is 0.01 degree of longitude east of the store, about 1 km at this latitude
        // and so beyond the 500 m the instructions ask for. This screen needs no login.
        placeDeviceAt(-23.5651, -46.6421);
        Activity store = tapOnStorePage("Moda Aurora", R.id.scanItem);
        ScansActivity scans = follow(store, ScansActivity.class);
        // Finishing the tutorial directly skips its OK button.
        follow(scans, ScanTutorialActivity.class).finish();

        // Out of range, the screen shows the alert and the map and keeps the item rows disabled.
        View alert = waitForText(scans, "Você está longe da loja");
        assertEquals(View.VISIBLE, scans.findViewById(R.id.mapview).getVisibility());
        assertTrue(!ancestor(waitForText(scans, "Camiseta Aurora"), R.id.item_container).isEnabled());
        ancestor(alert, R.id.map_instructions).performClick();
        Activity instructions = follow(scans, LocationInstructionsActivity.class);
        assertNotNull(find(instructions.getWindow().getDecorView(), "Chegue a menos de 500 m"));

        // A few minutes' walk to the store.
        ShadowLooper.idleMainLooper(3, TimeUnit.MINUTES);
        // Back at the store's spot, the retry button must close the instructions with RESULT_OK.
        placeDeviceAt(-23.5651, -46.6521);
        instructions.findViewById(R.id.location_instructions_retry).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(instructions).getResultCode());
        // The OK is handed back by hand to the scans screen, with the intent it started for a
        // result. The screen must then show the in-store text, drop the map view from its layout
        // and enable the item.
        shadowOf(scans).receiveResult(shadowOf(scans).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        waitForText(scans, "Você está na loja!");
        assertEquals(null, scans.findViewById(R.id.mapview));
        assertTrue(ancestor(find(scans.getWindow().getDecorView(), "Camiseta Aurora"), R.id.item_container).isEnabled());
    }

    @Test
    public void walkInShowsItsPicturesAndAQueuedWalkInIsSent() throws Exception {
        login(MARIA, "segredo1");
        int before = server().balance(MARIA);
        Activity store = tapOnStorePage("Moda Aurora", R.id.walkinItem);
        final WalkInActivity walkIn = follow(store, WalkInActivity.class);
        // Waits until the walk-in pager's picture view exists and has a drawable, meaning the
        // pictures have loaded.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ImageView picture = (ImageView) walkIn.findViewById(R.id.image);
                return picture != null && picture.getDrawable() != null;
            }
        });
        assertEquals(View.VISIBLE, walkIn.findViewById(R.id.page_indicator).getVisibility());

        // A walk-in read at the store's entrance waits in the offline queue until the sync.
        WalkinHelper.insertWalkin("7891000101000", System.currentTimeMillis(), -23.5651, -46.6521, 10, 0);
        // Asking for a sync starts SyncService, which runStartedService then runs. The queued
        // walk-in pays 10 points, and once it is sent its row is gone, so the walk-in table must
        // be empty.
        SyncHelper.startSyncService();
        runStartedService(SyncService.class);
        final int expected = before + 10;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server().balance(MARIA) == expected && PointsStore.getBalance(app()) == expected;
            }
        });
        Cursor queue = app().getContentResolver().query(BelezucaContract$Walkin.contentUri, null, null, null, null);
        assertEquals(0, queue.getCount());
        queue.close();
    }

    @Test
    public void buyAndWinQrCodeIsScannedAndPaysItsPoints() throws Exception {
        login(MARIA, "segredo1");
        int before = server().balance(MARIA);
        Activity store = tapOnStorePage("Moda Aurora", R.id.sellItem);
        Activity buyAndWin = follow(follow(store, AssertLoggedActivity.class), BuyAndWinReceiptAndQRActivity.class);
        View hint = waitForText(buyAndWin, "2. Escaneie o QR code do caixa.");
        while (((View) hint.getParent()).getId() != R.id.base_hints) hint = (View) hint.getParent();
        hint.performClick();
        assertTrue(HelpHintsStore.isHintShown(app(), "deal_buy_and_win_shown"));
        waitForText(buyAndWin, "Escanear QR code").performClick();

        // A code with the buyandwin scheme is accepted: the app starts the popping-points screen,
        // and both balances grow by 60.
        Intent result = scanWithTheCamera(buyAndWin, "buyandwin://BW-101-0001", BarcodeFormat.QR_CODE);
        assertEquals("QR_CODE", result.getStringExtra("SCAN_RESULT_FORMAT"));
        follow(buyAndWin, PoppingPointsActivity.class);
        assertEquals(before + 60, server().balance(MARIA));
        assertEquals(before + 60, PointsStore.getBalance(app()));
    }

    @Test
    public void qrCodeOfAnotherKindIsNotSent() throws Exception {
        login(MARIA, "segredo1");
        int before = server().balance(MARIA);
        Activity store = tapOnStorePage("Moda Aurora", R.id.sellItem);
        Activity buyAndWin = follow(follow(store, AssertLoggedActivity.class), BuyAndWinReceiptAndQRActivity.class);
        waitForText(buyAndWin, "Escanear QR code").performClick();
        // Same QR format but an https link: the app shows the not-recognized text and the server
        // balance stays where it was.
        scanWithTheCamera(buyAndWin, "https://aurora.example/BW-101-0002", BarcodeFormat.QR_CODE);
        waitForText(buyAndWin, "QR code não reconhecido.");
        assertEquals(before, server().balance(MARIA));
    }

    @Test
    public void soundCaptureListensToTheMicrophoneWhileSomeoneListens() throws Exception {
        final AtomicInteger samples = new AtomicInteger();
        // Every read the recorder makes is answered as fully read and counted, so the counter
        // tracks how many shorts the controller has taken from the microphone.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                samples.addAndGet(sizeInShorts);
                return sizeInShorts;
            }
        });
        // The listener does nothing; the test relies only on it being registered while the
        // microphone is read.
        SoundCaptureController$OnWordCaptureListener listener = new SoundCaptureController$OnWordCaptureListener() {
            @Override
            public void onWordCaptured(String word) {
            }
        };
        SoundCaptureController.getInstance().addListener(listener);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits until at least 8820 shorts have been read before taking the listener away.
                return samples.get() >= 2 * 4410;
            }
        });
        SoundCaptureController.getInstance().removeListener(listener);
        // The first second lets capture wind down. If the count is unchanged after 600 ms more,
        // nothing reads the microphone any longer.
        Thread.sleep(1000);
        int heard = samples.get();
        Thread.sleep(600);
        assertEquals(heard, samples.get());
    }

    // ------------------------------------------------------------------ helpers

    /**
     * The capture screen that the activity started, on the host's camera: the display hands over
     * the preview surface and the camera a frame that shows the code; the scan's result goes back
     * to the activity.
     */
    private static Intent scanWithTheCamera(Activity from, String contents, BarcodeFormat format) throws Exception {
        // The capture screen is built from the intent the given activity started.
        final CaptureActivity capture = follow(from, CaptureActivity.class);
        SurfaceView preview = (SurfaceView) capture.findViewById(R.id.preview_view);
        // Robolectric's fake surface holder never creates a surface by itself, so each registered
        // callback is told that the surface exists. After that, CameraManager holds the opened
        // camera.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        Camera camera = openedCamera();
        // The frame must match the camera's preview size, so the NV21 buffer is built from it.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Delivers a single frame to the preview callback. Decoding must then finish the screen
        // with RESULT_OK and the decoded text and format as extras.
        shadowOf(camera).invokePreviewCallback(frameShowing(contents, format, size.width, size.height));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return capture.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        Intent result = shadowOf(capture).getResultIntent();
        // The result goes back to the starting activity with the capture screen's own intent as
        // the request, as the system would deliver it.
        shadowOf(from).receiveResult(capture.getIntent(), Activity.RESULT_OK, result);
        return result;
    }

    private static void shoot(final CaptureReceiptActivity capture, Camera camera, int color) throws Exception {
        // The shutter asks the camera to focus; reporting success and idling lets the activity act
        // on it. The JPEG is then passed to onPictureTaken, as the camera's picture callback would
        // pass it.
        capture.findViewById(R.id.shutter_button).performClick();
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        ShadowLooper.idleMainLooper();
        capture.onPictureTaken(jpeg(color), camera);
        // A shot counts as handled once the done button turns enabled.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return capture.findViewById(R.id.done_button).isEnabled();
            }
        });
    }

    /** Runs the started service of this class as the system would. */
    private static void runStartedService(Class<? extends IntentService> cls) {
        // Takes started-service intents off the application's queue in order, dropping those of
        // other services, until it reaches one for this class; such an intent must already be
        // queued.
        Intent intent = shadowOf(app()).getNextStartedService();
        while (!cls.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(app()).getNextStartedService();
        }
        // Creates the service and delivers the intent with flags 0 and start id 1, which queues it
        // for the service's onHandleIntent; callers then wait for the outcome.
        Robolectric.buildIntentService(cls, intent).create().startCommand(0, 1);
    }

    /** A photo as the camera hands it over: a JPEG of a printed slip on a coloured ground. */
    private static byte[] jpeg(int color) {
        // A plain 300x400 field of one colour. JPEG at quality 90 keeps the colour close enough
        // for the pixel checks, e.g. yellow stays at red above 200 and blue below 50.
        Bitmap bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** From the launcher's stores tab to the page of the store group with this name, and a tap there. */
    private static Activity tapOnStorePage(String name, final int button) throws Exception {
        // MainActivity opens on the tab named by the tab extra.
        Intent start = new Intent().putExtra("tab", MainActivity.TAB_STORES);
        Activity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        View row = waitForText(main, name);
        while (!(row.getParent() instanceof ListView)) row = (View) row.getParent();
        ListView list = (ListView) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        final Activity store = follow(main, StoreDetailActivity.class);
        // The store page sets its buttons' listeners only after loading, so the tap waits until
        // the button has one.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                View view = store.findViewById(button);
                return view != null && view.hasOnClickListeners();
            }
        });
        store.findViewById(button).performClick();
        return store;
    }

    /** Builds the activity of this class that the given one started, as the system would. */
    private static <T extends Activity> T follow(final Activity from, final Class<T> cls) throws Exception {
        // getNextStartedActivity removes each intent it returns, so non-matching intents are
        // dropped for good. A null result means none yet, and waitFor tries again.
        Intent next = waitFor(new Callable<Intent>() {
            public Intent call() {
                Intent started = shadowOf(from).getNextStartedActivity();
                while (started != null && !cls.getName().equals(started.getComponent().getClassName())) {
                    started = shadowOf(from).getNextStartedActivity();
                }
                return started;
            }
        });
        // setup() runs create, start, postCreate, resume and visible; window focus is then given
        // as on a device.
        ActivityController<T> controller = Robolectric.buildActivity(cls, next).setup();
        controller.windowFocusChanged(true);
        return controller.get();
    }

    /**
     * Returns the view itself when it already has the id; otherwise climbs parents until one has
     * it.
     */
    private static View ancestor(View view, int id) {
        while (view.getId() != id) view = (View) view.getParent();
        return view;
    }

    private static Camera openedCamera() throws Exception {
        // The CameraManager returned by get() keeps the camera in a private field, read here by
        // reflection once the preview surface exists.
        Field field = CameraManager.class.getDeclaredField("camera");
        field.setAccessible(true);
        return (Camera) field.get(CameraManager.get());
    }

    /** A preview frame (NV21) whose luminance shows the barcode in the scanner's framing area. */
    private static byte[] frameShowing(String contents, BarcodeFormat format, int width, int height) throws Exception {
        // NV21 holds a full-size luminance plane followed by interleaved chroma, width*height*3/2
        // bytes in all, e.g. 640x480 gives 307200 + 153600 = 460800.
        byte[] frame = new byte[width * height * 3 / 2];
        // Luminance is all white and chroma is 0x80, the neutral value, so the frame starts plain
        // white.
        Arrays.fill(frame, (byte) 0xff);
        Arrays.fill(frame, width * height, frame.length, (byte) 0x80);
        Rect area = CameraManager.get().getFramingRectInPreview();
        // The code is encoded as wide as the framing area and half as high. It is then centred in
        // the area at whatever size the writer returns, and each dark module becomes luminance 0.
        BitMatrix matrix = new MultiFormatWriter().encode(contents, format, area.width(), area.height() / 2);
        // e.g. area top 100, area height 300, matrix height 150: top = 100 + 75 = 175.
        int top = area.top + (area.height() - matrix.getHeight()) / 2;
        int left = area.left + (area.width() - matrix.getWidth()) / 2;
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                if (matrix.get(x, y)) frame[(top + y) * width + left + x] = 0;
            }
        }
        return frame;
    }

    /**
     * Makes up to 200 tries. Each advances the main looper's clock by 50 ms, running what falls
     * due, then sleeps 50 ms for background threads, so it gives up after about 10 s. Null and
     * Boolean.FALSE mean not yet; any other value is returned.
     */
    private static <T> T waitFor(Callable<T> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            T value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Contains-match on any visible TextView; a miss fails with the plain timed-out error.
     */
    private static View waitForText(final Activity activity, final String text) throws Exception {
        return waitFor(new Callable<View>() {
            public View call() {
                return find(activity.getWindow().getDecorView(), text);
            }
        });
    }
}

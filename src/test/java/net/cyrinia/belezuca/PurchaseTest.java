/*
 * Robolectric tests for buying a product, the delivery addresses, the saved cards and the order
 * list, all run against the stub server. Before each test, Maria logs in through a real
 * LoginRequest, so every screen behind the login check opens directly. The tests act through the
 * UI by tapping, typing and swiping, and check the effect on the server by reading its Backend
 * state: balance, orders, addresses and cards. The helpers chain the screens together.
 * openPurchase and openFromDrawer rely on follow, which waits for an activity the current screen
 * started and builds it from that intent. waitFor advances the main looper while it polls a
 * condition for at most 10 s of wall-clock time.
 */
package net.cyrinia.belezuca;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import net.cyrinia.belezuca.api.AuthResponse;
import net.cyrinia.belezuca.api.LoginRequest;
import net.cyrinia.belezuca.authentication.AuthHelper;
import net.cyrinia.belezuca.service.CardHashService;
import net.cyrinia.belezuca.stubserver.Backend;
import net.cyrinia.belezuca.stubserver.StubServer;
import net.cyrinia.belezuca.ui.AddressesActivity;
import net.cyrinia.belezuca.ui.AssertLoggedActivity;
import net.cyrinia.belezuca.ui.BookActivity;
import net.cyrinia.belezuca.ui.CardsActivity;
import net.cyrinia.belezuca.ui.MainActivity;
import net.cyrinia.belezuca.ui.OrderDetailActivity;
import net.cyrinia.belezuca.ui.OrdersActivity;
import net.cyrinia.belezuca.ui.PurchaseActivity;
import net.cyrinia.belezuca.utils.StringFormatter;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import static net.cyrinia.belezuca.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Buying a product in the app, the delivery addresses, the cards and the orders. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    /**
     * Every test acts as this account, and it is also the key used to look up the account in the
     * stub server's state.
     */
    private static final String MARIA = "maria@belezuca.example";

    /**
     * Both fields are set again before each test, and read by the helpers.
     */
    private Application app;
    private Backend server;

    /**
     * Runs once before every test in the class, so each request made here gets an answer from the
     * stub server.
     */
    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    /**
     * The login request runs synchronously, and its login info goes to AuthHelper.login. Later
     * screens behind the login check, such as AssertLoggedActivity in openPurchase, then pass
     * through.
     */
    @Before
    public void logIn() {
        app = RuntimeEnvironment.getApplication();
        server = StubServer.state();
        AuthResponse login = (AuthResponse) new LoginRequest(app, 5, MARIA, "segredo1").execute();
        AuthHelper.login(app, login.getLoginInfo());
    }

    @Test
    public void cardChargeIsRefusedAndAPurchasePaidInPointsBecomesAnOrder() throws Exception {
        // The balance and order count are taken first, so the refused charge can be shown to leave
        // both unchanged.
        int balance = server.balance(MARIA);
        int orders = server.orders(MARIA).size();
        // Product 702 in size 40, paid by card with CVV 123, comes back refused with the card
        // issuer's message in the error line.
        PurchaseActivity refused = openPurchase(702);
        choosePayment(refused, "40");
        confirmWithCvv(refused, "123");
        waitForText(refused, refused.getString(R.string.error_message, "Pagamento recusado pela operadora do cartão."));
        assertEquals(orders, server.orders(MARIA).size());
        assertEquals(balance, server.balance(MARIA));

        // Product 701 in size P is then paid in points instead.
        PurchaseActivity purchase = openPurchase(701);
        choosePayment(purchase, "P");
        tap(waitForText(purchase, purchase.getString(R.string.exchange_points_for_cash)));
        final View apply = purchase.findViewById(R.id.apply);
        // The apply button is used only once it is enabled.
        waitFor(new Check() { public boolean ok() { return apply.isEnabled(); } });
        // a number of points larger than an int is not sent
        ((EditText) purchase.findViewById(R.id.points_input)).setText("99999999999");
        // Lets the text change be handled before the click.
        idle();
        apply.performClick();
        // 59.90 and no delivery: the 5990 points that the product allows pay it all
        waitForText(purchase, StringFormatter.formatCurrency(0));

        confirmWithCvv(purchase, "123");
        // A successful purchase starts OrderDetailActivity; follow builds it from that intent.
        OrderDetailActivity detail = follow(purchase, OrderDetailActivity.class);
        waitForText(detail, "Camiseta Aurora");
        waitForText(detail, "Confirmado");

        // The new order is the last entry in the server's list, and it must have the product's
        // name and a total cost of 0.
        List<JsonObject> all = server.orders(MARIA);
        assertEquals(orders + 1, all.size());
        JsonObject order = all.get(all.size() - 1);
        assertEquals("Camiseta Aurora", order.get("productName").getAsString());
        assertEquals(0.0, order.get("totalCost").getAsDouble(), 0.001);
        assertEquals(balance - 5990, server.balance(MARIA));

        // A fresh launcher is built only to reach the drawer's orders entry.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        OrdersActivity list = openFromDrawer(main, R.string.main_drawer_orders, OrdersActivity.class);
        waitForText(list, list.getString(R.string.label_order_id, order.get("orderId").getAsLong()));
    }

    @Test
    public void refusedCvvLeavesPurchaseButtonUsable() throws Exception {
        int orders = server.orders(MARIA).size();
        PurchaseActivity purchase = openPurchase(702);
        choosePayment(purchase, "40");
        confirmWithCvv(purchase, "12x");
        waitForText(purchase, purchase.getString(R.string.error_message, "Código de segurança inválido."));
        assertTrue(purchase.findViewById(R.id.submit_purchase).hasOnClickListeners());
        assertEquals(orders, server.orders(MARIA).size());
    }

    @Test
    public void ordersScreenListsOrdersNewestFirstAndOpensOne() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        OrdersActivity screen = openFromDrawer(main, R.string.main_drawer_orders, OrdersActivity.class);
        // "Entregue" on screen means the list has loaded.
        waitForText(screen, "Entregue");
        assertEquals(screen.getString(R.string.label_my_orders), screen.getSupportActionBar().getTitle().toString());
        // The newest order is the one with the highest orderId on the server; it must be the first
        // row of the list.
        long newest = 0;
        for (JsonObject o : server.orders(MARIA)) newest = Math.max(newest, o.get("orderId").getAsLong());
        ViewGroup list = (ViewGroup) screen.findViewById(android.R.id.list);
        assertEquals(screen.getString(R.string.label_order_id, newest),
                ((TextView) list.getChildAt(0).findViewById(R.id.order_id)).getText().toString());

        // Order 901 is opened from its row, and its detail must show "BZ901BR" and the delivered
        // state.
        tap(waitForText(screen, screen.getString(R.string.label_order_id, 901L)));
        OrderDetailActivity detail = follow(screen, OrderDetailActivity.class);
        waitForText(detail, "BZ901BR");
        waitForText(detail, "Entregue");
    }

    @Test
    public void addressIsRegisteredFromItsPostalCodeThenUpdatedAndDeleted() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AddressesActivity screen = openFromDrawer(main, R.string.main_drawer_addresses, AddressesActivity.class);
        waitForText(screen, "Casa");
        // Opens an empty address form.
        screen.findViewById(R.id.add_button).performClick();
        type(screen, R.id.address_name, "Escritório");
        type(screen, R.id.postal_code, "20040-002");
        // After focus moves from the postal code field to the street number field, the city is
        // expected to fill in from the code.
        screen.findViewById(R.id.postal_code).requestFocus();
        screen.findViewById(R.id.street_number).requestFocus();
        final EditText city = (EditText) screen.findViewById(R.id.city);
        waitFor(new Check() { public boolean ok() { return city.getText().toString().equals("Rio de Janeiro"); } });
        type(screen, R.id.street_number, "10");
        screen.findViewById(R.id.action_button).performClick();
        // The list row shows the street followed by the number.
        waitForText(screen, "Rua da Assembleia, 10");
        // The server stored the state that came from the postal code lookup, "RJ".
        JsonObject saved = address("Escritório");
        assertEquals("RJ", saved.get("state").getAsString());

        // The row's grandparent holds the address_icon; tapping it opens that address for editing.
        tap(((View) waitForText(screen, "Rua da Assembleia, 10").getParent().getParent()).findViewById(R.id.address_icon));
        type(screen, R.id.street_number, "12");
        screen.findViewById(R.id.action_button).performClick();
        waitForText(screen, "Rua da Assembleia, 12");
        assertEquals("12", address("Escritório").get("streetNumber").getAsString());

        tap(((View) waitForText(screen, "Rua da Assembleia, 12").getParent().getParent()).findViewById(R.id.address_icon));
        screen.findViewById(R.id.delete_button).performClick();
        // Deletion is checked on the server first, then the list must show the remaining address
        // again.
        waitFor(new Check() { public boolean ok() { return address("Escritório") == null; } });
        waitForText(screen, "Casa");
    }

    @Test
    public void newCardIsRefusedAtTheCardHashStepAndHeldCardIsDeleted() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The billing address is the delivery address chosen last.
        AddressesActivity addresses = openFromDrawer(main, R.string.main_drawer_addresses, AddressesActivity.class);
        // Tapping a row chooses it and finishes the screen.
        tap(waitForText(addresses, "Casa"));
        assertTrue(addresses.isFinishing());

        CardsActivity screen = openFromDrawer(main, R.string.main_drawer_cards, CardsActivity.class);
        waitForText(screen, "**** 4242");
        // The card count is taken before adding, so the refusal can be shown to add nothing.
        int cards = server.user(MARIA).cards.size();
        screen.findViewById(R.id.add_button).performClick();
        waitForText(screen, "Salvar");
        type(screen, R.id.holder_name, "Maria Souza");
        type(screen, R.id.card_number, "4111 1111 1111 1111");
        type(screen, R.id.expiration_month, "12");
        type(screen, R.id.expiration_year, "30");
        type(screen, R.id.cvv, "123");
        screen.findViewById(R.id.action_button).performClick();
        // Drains the queue of started services, skipping any that are not the CardHashService.
        Intent service;
        do {
            service = shadowOf(app).getNextStartedService();
        } while (!service.getComponent().getClassName().equals(CardHashService.class.getName()));
        // An IntentService only gets queued here, so the test runs onHandleIntent itself on the
        // test thread.
        Robolectric.buildIntentService(CardHashService.class, service).create().handleIntent();
        // The refusal shows as a toast. String.valueOf turns the null returned when there is no
        // toast yet into a non-matching "null".
        waitFor(new Check() { public boolean ok() {
            return "A operadora não validou o cartão.".equals(String.valueOf(ShadowToast.getTextOfLatestToast())); } });
        assertEquals(cards, server.user(MARIA).cards.size());

        screen.onBackPressed();
        // A long click on the card ending 0005 is expected to delete it. The test waits until the
        // server holds one card fewer and the row is gone from the screen.
        waitForText(screen, "**** 0005").performLongClick();
        waitFor(new Check() { public boolean ok() { return server.user(MARIA).cards.size() == cards - 1; } });
        assertNull(findText(screen.getWindow().getDecorView(), "**** 0005"));
    }

    // ------------------------------------------------------------------ helpers

    /** From the product in its book, as a link to it opens it, through the login check to the sheet. */
    private PurchaseActivity openPurchase(long productId) throws Exception {
        // Opens book 601 with the product preselected, the way a link to the product would open
        // it.
        Intent intent = new Intent(app, BookActivity.class).putExtra("book_id", 601L).putExtra("product_id", productId);
        final BookActivity book = Robolectric.buildActivity(BookActivity.class, intent).setup().get();
        // The buy button can be missing or hidden until the book's content loads, so both cases
        // are polled.
        waitFor(new Check() { public boolean ok() { return book.findViewById(R.id.buy) != null && book.findViewById(R.id.buy).isShown(); } });
        book.findViewById(R.id.buy).performClick();
        // Buying goes through the login check first, then through to the purchase sheet.
        AssertLoggedActivity check = follow(book, AssertLoggedActivity.class);
        return follow(check, PurchaseActivity.class);
    }

    /** Size, then the held address and card from their lists, until the total is known. */
    private void choosePayment(final PurchaseActivity purchase, String size) throws Exception {
        // The size is tapped by its label, such as "40" or "P".
        tap(waitForText(purchase, size));
        // Each row opens a list, and tapping an entry picks it.
        purchase.findViewById(R.id.address_row).performClick();
        tap(waitForText(purchase, "Casa"));
        purchase.findViewById(R.id.card_row).performClick();
        tap(waitForText(purchase, "**** 4242"));
        // The total row's second text shows "-" until the total has been computed.
        final TextView total = (TextView) purchase.findViewById(R.id.total_row).findViewById(android.R.id.text2);
        waitFor(new Check() { public boolean ok() { return !"-".equals(total.getText().toString()); } });
    }

    /** Swipes the purchase row, types the security code and presses the purchase button. */
    private void confirmWithCvv(PurchaseActivity purchase, String cvv) throws Exception {
        View row = purchase.findViewById(R.id.purchase_row);
        // A width of 0 would mean the row is not laid out, and then the swipe below would cover no
        // distance.
        float width = row.getWidth();
        assertTrue(width > 0);
        long t = SystemClock.uptimeMillis();
        // One gesture with a shared down time: it starts near the left edge, moves through 50% and
        // 90% of the row's width, and lifts at 90%.
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 10, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, width * 0.5f, 10, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, width * 0.9f, 10, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, width * 0.9f, 10, 0));
        // The security code field appears only once the swipe has been accepted.
        final View code = purchase.findViewById(R.id.security_code);
        waitFor(new Check() { public boolean ok() { return code.isShown(); } });
        type(purchase, R.id.code, cvv);
        purchase.findViewById(R.id.submit_purchase).performClick();
    }

    /**
     * Performs every drawer item whose title equals the given string, then waits for the activity
     * of the given class that this starts.
     */
    private <T extends Activity> T openFromDrawer(MainActivity main, int title, Class<T> cls) throws Exception {
        Menu menu = ((NavigationView) main.findViewById(R.id.base_navigation)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(app.getString(title))) {
                ((MenuBuilder) menu).performItemAction(menu.getItem(i), 0);
            }
        }
        return follow(main, cls);
    }

    /** Starts the activity of that class that the screen started last (others it started are skipped). */
    private <T extends Activity> T follow(final Activity from, final Class<T> cls) throws Exception {
        // A one-element array lets the anonymous Check hand the found intent back out.
        final Intent[] found = new Intent[1];
        waitFor(new Check() {
            public boolean ok() {
                Intent intent;
                // Takes started intents from the shadow, dropping those for other classes, and
                // stops at the first match. Because intents are consumed, a later follow on the
                // same screen never sees them again.
                while (found[0] == null && (intent = shadowOf(from).getNextStartedActivity()) != null) {
                    // Intents with no component, such as implicit ones, never match.
                    if (intent.getComponent() != null && cls.getName().equals(intent.getComponent().getClassName())) {
                        found[0] = intent;
                    }
                }
                return found[0] != null;
            }
        });
        // The activity is built from the intent that was found, so it gets that intent's extras.
        return Robolectric.buildActivity(cls, found[0]).setup().get();
    }

    /**
     * Searches the stored addresses by addressName and returns null when there is none; the delete
     * check relies on that null.
     */
    private JsonObject address(String name) {
        for (JsonObject a : server.user(MARIA).addresses) {
            if (name.equals(a.get("addressName").getAsString())) return a;
        }
        return null;
    }

    /** A click as the user gives it: on the view or its nearest clickable parent, or on the list row. */
    private static void tap(View view) {
        // Walks up from the view until the parent is no longer a View, which happens at the root.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            // The first view with a click listener gets the click.
            if (v.hasOnClickListeners()) {
                v.performClick();
                return;
            }
            // A row inside an AdapterView is clicked as a list item, with its position and item
            // id, the same way a touch would.
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        // Neither a listener nor a list row was found on the way to the root.
        fail("nothing to tap");
    }

    private interface Check {
        boolean ok();
    }

    /**
     * Each round advances the main looper by 100 ms of app time, checks the condition, then sleeps
     * 30 ms of real time so work on other threads can move on. The condition is always checked at
     * least once, and failure comes only after 10 s of wall-clock time.
     */
    private static void waitFor(Check check) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (check.ok()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(30);
        }
    }

    /**
     * On timeout, this prints the screen's view tree and then fails with the missing text.
     */
    private static View waitForText(final Activity activity, final String text) throws Exception {
        final View[] found = new View[1];
        try {
            waitFor(new Check() {
                public boolean ok() {
                    found[0] = findText(activity.getWindow().getDecorView(), text);
                    return found[0] != null;
                }
            });
        } catch (AssertionError e) {
            LaunchApp.dump(activity.getWindow().getDecorView(), "  ");
            throw new AssertionError("\"" + text + "\" not on screen");
        }
        return found[0];
    }

    /**
     * isShown leaves out hidden views and views under hidden parents. The match is on exact text,
     * and the first match in depth-first order is returned.
     */
    private static View findText(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}

/*
 * Drives the app's screens under Robolectric against the stub server: the home feed, a book page,
 * its product cards, sharing, the carousel, a store-group feed, the intro and a cinema list. Most
 * tests place the device at fixed coordinates so the feed loads, then wait for a known title and
 * click through views found by id or text. Started activities and services are taken from the
 * application shadow's queues and built by hand with Robolectric. Results are checked against
 * counters the server keeps, such as likes, leads and point balances, read before and after each
 * action.
 */
package net.cyrinia.belezuca;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import net.cyrinia.belezuca.model.Action;
import net.cyrinia.belezuca.service.ActionHandlerService;
import net.cyrinia.belezuca.service.ProductLeadLogService;
import net.cyrinia.belezuca.stubserver.StubServer;
import net.cyrinia.belezuca.ui.AssertLoggedActivity;
import net.cyrinia.belezuca.ui.BookActivity;
import net.cyrinia.belezuca.ui.BooksActivity;
import net.cyrinia.belezuca.ui.CinemasActivity;
import net.cyrinia.belezuca.ui.FilmDetailActivity;
import net.cyrinia.belezuca.ui.IntroActivity;
import net.cyrinia.belezuca.ui.InviteFriendsActivity;
import net.cyrinia.belezuca.ui.MainActivity;
import net.cyrinia.belezuca.ui.PoppingPointsActivity;
import net.cyrinia.belezuca.utils.LocationRetriever;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static net.cyrinia.belezuca.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home feed, the book page, sharing, carousels and pictures, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class FeedBookTest {

    /**
     * The signed-in account for the tests that call login; the password is passed beside it at
     * each call.
     */
    private static final String MARIA = "maria@belezuca.example";

    /**
     * Runs once for the class before any test. Tests read server counts before acting rather than
     * assuming their starting values.
     */
    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Test
    public void feedWaitsForTheAddressListsTheBooksAndLikesOne() throws Exception {
        login(MARIA, "segredo1");
        // Clearing the cached address leaves the feed with nothing to show until a location
        // arrives.
        ReflectionHelpers.setField(LocationRetriever.getInstance(), "address", null);
        // A new device: no fix kept from an earlier test (a more accurate one would win).
        ReflectionHelpers.setField(LocationRetriever.getInstance(), "lastLocation", null);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        // Ten rounds of idling the main looper and sleeping 50 ms give background loads about half
        // a second. The empty feed checked next is therefore not just a feed still loading.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(0, feed(main).getAdapter().getItemCount());

        // The feed fills only once a location is placed, and the address must then have been
        // resolved from it.
        placeDeviceAt(-23.565, -46.652);
        View aspirational = waitForText(main, "Leveza para os dias quentes");
        assertNotNull(LocationRetriever.getInstance().getAddress());
        // the server's action-link carousel and its two books
        assertEquals(3, feed(main).getAdapter().getItemCount());

        // Book 601 is the feed book titled above. Its likes are read with false, while products
        // 701 and 702 are read with true elsewhere in this class.
        final long before = server().likes(false, 601);
        final View row = rowOf(aspirational);
        assertEquals(String.valueOf(before), ((TextView) row.findViewById(R.id.like_count)).getText().toString());
        // The row's counter must show the old count plus one, polled through waitFor, and then the
        // server's count must have risen by exactly one.
        row.findViewById(R.id.like).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((TextView) row.findViewById(R.id.like_count)).getText().toString().equals(String.valueOf(before + 1));
            }
        });
        assertEquals(before + 1, server().likes(false, 601));
    }

    @Test
    public void categoryListsItsProductsAndBackShowsTheFeedAgain() throws Exception {
        placeDeviceAt(-23.565, -46.652);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        waitForText(main, "Leveza para os dias quentes");
        // The categories container holds a RecyclerView as its first child. The callable returns
        // null until that list exists and has at least one laid-out row, so polling goes on until
        // then.
        RecyclerView categories = waitFor(new Callable<RecyclerView>() {
            public RecyclerView call() {
                View list = ((ViewGroup) main.findViewById(R.id.home_categories)).getChildAt(0);
                return list != null && ((RecyclerView) list).getChildCount() > 0 ? (RecyclerView) list : null;
            }
        });
        categories.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image).performClick();
        // the category's products: Camiseta and Bermuda, each with its likes
        waitForText(main, String.valueOf(server().likes(true, 702)), true);
        assertNull(find(main.getWindow().getDecorView(), "Leveza para os dias quentes"));

        // Back must bring the feed title back, and the product-pair view must be gone from the
        // activity.
        main.onBackPressed();
        waitForText(main, "Leveza para os dias quentes");
        assertNull(main.findViewById(R.id.first_product));
    }

    @Test
    public void bookOpensFromTheFeedWithItsProductsAndAProductCardWithItsExchange() throws Exception {
        login(MARIA, "segredo1");
        // The book list has the header at 0. Row 1 holds both products side by side, and the first
        // product's title view shows product 701's like count.
        BookActivity book = openBookFromFeed();
        RecyclerView list = (RecyclerView) book.findViewById(android.R.id.list);
        // header, the two products in one pair row, the action-link carousel, the interactivity tile
        assertEquals(4, list.getAdapter().getItemCount());
        View pair = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(String.valueOf(server().likes(true, 701)), ((TextView) pair.findViewById(R.id.first_product).findViewById(R.id.title)).getText().toString());

        // Clicking the first product's image opens its card in the same activity, found by the
        // product name.
        pair.findViewById(R.id.first_product).findViewById(R.id.image).performClick();
        View name = waitForText(book, "Camiseta Aurora");
        View card = rowOf(name);
        assertTrue(((TextView) card.findViewById(R.id.price_text)).getText().length() > 0);
        TextView caption = (TextView) card.findViewById(R.id.caption);
        assertEquals(View.VISIBLE, caption.getVisibility());

        // Tapping resume_badge on the card adds one like to product 701 on the server, polled
        // until it is seen.
        final long before = server().likes(true, 701);
        card.findViewById(R.id.resume_badge).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server().likes(true, 701) == before + 1;
            }
        });
    }

    @Test
    public void buyGoesThroughTheLoginGateAndLogsTheLead() throws Exception {
        login(MARIA, "segredo1");
        BookActivity book = openBookFromFeed();
        // Product 701's lead count is read before Buy, so the expected value below is that count
        // plus one.
        View card = openFirstProduct(book);
        int leads = server().productLeads(701);
        card.findViewById(R.id.buy).performClick();

        // Buy opens the login gate first. The purchase intent rides in its "redirect intent" extra
        // and must carry a "resume" parcelable.
        Intent gate = started(AssertLoggedActivity.class);
        Intent purchase = gate.getParcelableExtra("redirect intent");
        assertNotNull(purchase.getParcelableExtra("resume"));

        // The click only queues the lead service. Here it is built and given one start command
        // (flags 0, start id 1) so its work runs and reaches the server.
        Intent lead = startedService(ProductLeadLogService.class);
        Robolectric.buildIntentService(ProductLeadLogService.class, lead).create().startCommand(0, 1);
        final int expected = leads + 1;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server().productLeads(701) == expected;
            }
        });
    }

    @Test
    public void interactivityTilePaysTheBooksPoints() throws Exception {
        login(MARIA, "segredo1");
        int before = server().balance(MARIA);
        BookActivity book = openBookFromFeed();
        RecyclerView list = (RecyclerView) book.findViewById(android.R.id.list);
        // Position 3 is the interactivity tile. Scrolling and idling first make its view holder
        // exist, since lookup by adapter position finds only laid-out rows.
        list.scrollToPosition(3);
        idle();
        list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.interactivity_image).performClick();
        // The click is done once PoppingPointsActivity is among the started activities. By then
        // Maria's balance must have grown by 5.
        waitFor(new Callable<Intent>() {
            public Intent call() {
                return started(PoppingPointsActivity.class);
            }
        });
        assertEquals(before + 5, server().balance(MARIA));
    }

    @Test
    public void bookIsSharedAsTextWithTheServersMessage() throws Exception {
        login(MARIA, "segredo1");
        final BookActivity book = openBookFromFeed();
        RecyclerView list = (RecyclerView) book.findViewById(android.R.id.list);
        // Row 0 is the header. Its loading_view opens a chooser dialog held by the book fragment's
        // child fragment manager under the tag "share chooser".
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.loading_view).performClick();
        idle();
        Fragment bookFragment = book.getSupportFragmentManager().findFragmentById(R.id.fragmentHost);
        DialogFragment chooser = (DialogFragment) bookFragment.getChildFragmentManager().findFragmentByTag("share chooser");
        ListView choices = ((AlertDialog) chooser.getDialog()).getListView();
        // Choice 1 shares as text. The loop below drains started activities until an ACTION_SEND
        // intent, whose text must hold book 601's link.
        choices.performItemClick(choices.getChildAt(1), 1, 1);
        Intent send = waitFor(new Callable<Intent>() {
            public Intent call() {
                Intent next = shadowOf(app()).getNextStartedActivity();
                while (next != null && !Intent.ACTION_SEND.equals(next.getAction())) next = shadowOf(app()).getNextStartedActivity();
                return next;
            }
        });
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("https://prd.belezuca.example/b/601"));
    }

    @Test
    public void feedCarouselOpensALinksActionAndItsAdPageShowsTheLocalPicture() throws Exception {
        placeDeviceAt(-23.565, -46.652);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        waitForText(main, "Leveza para os dias quentes");
        // Feed position 0 is the action-link carousel.
        View carousel = feed(main).findViewHolderForAdapterPosition(0).itemView;

        ImageView ad = (ImageView) carousel.findViewById(R.id.ad_picture);
        // The ad picture must be created from the local ad_unit drawable, and clicking it starts
        // the invite screen.
        assertEquals(R.drawable.ad_unit, shadowOf(ad.getDrawable()).getCreatedFromResId());
        ad.performClick();
        assertNotNull(started(InviteFriendsActivity.class));

        // withId picks the first visible image view with a click listener in the carousel. Its
        // click starts ActionHandlerService with an Action whose type is 4 or 8 and whose
        // placement id is 1.
        withId(carousel, R.id.image).performClick();
        Intent service = startedService(ActionHandlerService.class);
        Action action = service.getParcelableExtra("action");
        assertTrue(action.action == 4 || action.action == 8);
        assertEquals(1, action.placementId);
    }

    @Test
    public void storeGroupFeedListsOnlyThatGroupsBooks() throws Exception {
        placeDeviceAt(-23.565, -46.652);
        // The storegroup_id and title extras open group 2's feed, which must list exactly one
        // book.
        Intent intent = new Intent(app(), BooksActivity.class).putExtra("storegroup_id", 2L).putExtra("title", "Café Bússola");
        BooksActivity books = Robolectric.buildActivity(BooksActivity.class, intent).setup().get();
        waitForText(books, "Uma viagem em cada xícara");
        assertEquals(1, ((RecyclerView) books.findViewById(android.R.id.list)).getAdapter().getItemCount());
    }

    @Test
    public void introShowsOnTheFirstRunAndSkipEndsIt() throws Exception {
        // With no intro flag set, MainActivity starts IntroActivity. It is found in the queue by
        // passing over other intents.
        Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        Intent first = started(IntroActivity.class);
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, first).setup().get();
        idle();
        assertEquals(View.VISIBLE, intro.findViewById(R.id.skip_btn).getVisibility());
        // Finding text1 shows the intro pages are on screen; withId accepts that id even without a
        // click listener.
        assertNotNull(withId(intro.getWindow().getDecorView(), android.R.id.text1));
        intro.findViewById(R.id.skip_btn).performClick();
        assertTrue(intro.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(intro).getResultCode());

        // Opened with from_settings true, the intro hides its skip button.
        Intent fromSettings = new Intent(app(), IntroActivity.class).putExtra("from_settings", true);
        IntroActivity again = Robolectric.buildActivity(IntroActivity.class, fromSettings).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.skip_btn).getVisibility());
    }

    @Test
    public void cinemaListsTheCentresFilmsAndOpensOne() throws Exception {
        // Store group 3 lists two films. The row holding "O Farol" is found by walking up until
        // the list is its direct parent, then clicked at its position.
        Intent intent = new Intent(app(), CinemasActivity.class).putExtra("storeGroupId", 3L).putExtra("storeGroupName", "Shopping Cyrinia");
        CinemasActivity cinemas = Robolectric.buildActivity(CinemasActivity.class, intent).setup().get();
        View title = waitForText(cinemas, "O Farol");
        ListView list = (ListView) cinemas.findViewById(android.R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        View row = title;
        while (row.getParent() != list) row = (View) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
        // The film screen built from the started intent must show the cinema name.
        FilmDetailActivity film = Robolectric.buildActivity(FilmDetailActivity.class, started(FilmDetailActivity.class)).setup().get();
        assertNotNull(find(film.getWindow().getDecorView(), "Cine Cyrinia"));
    }

    // ------------------------------------------------------------------ helpers

    private static BookActivity openBookFromFeed() throws Exception {
        // The shared path to a book page: place the device, wait for the feed book and click its
        // picture. Then BookActivity is built from the started intent and polled until its list
        // has items and laid-out children, so later lookups by adapter position find view holders.
        placeDeviceAt(-23.565, -46.652);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        View row = rowOf(waitForText(main, "Leveza para os dias quentes"));
        row.findViewById(R.id.picture_image).performClick();
        Intent next = started(BookActivity.class);
        final BookActivity book = Robolectric.buildActivity(BookActivity.class, next).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                RecyclerView list = (RecyclerView) book.findViewById(android.R.id.list);
                return list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0;
            }
        });
        return book;
    }

    /**
     * Expects row 1 of the book list to be the product pair. Opens the first product and returns
     * the card row holding "Camiseta Aurora".
     */
    private static View openFirstProduct(BookActivity book) throws Exception {
        RecyclerView list = (RecyclerView) book.findViewById(android.R.id.list);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.first_product).findViewById(R.id.image).performClick();
        return rowOf(waitForText(book, "Camiseta Aurora"));
    }

    /** The last started activity of this class (earlier ones, such as the intro, are passed over). */
    private static Intent started(Class<?> cls) {
        // Consumes the shadow's started-activity queue from the front, dropping intents with no
        // component or another class. Returns the first match, or null once the queue is empty;
        // dropped intents cannot be read again.
        Intent next;
        do {
            next = shadowOf(app()).getNextStartedActivity();
        } while (next != null && (next.getComponent() == null || !cls.getName().equals(next.getComponent().getClassName())));
        return next;
    }

    /**
     * Drains started services the same way, but a missing service fails the test at once instead
     * of returning null. Every queued service intent is expected to carry a component.
     */
    private static Intent startedService(Class<?> cls) {
        Intent next;
        do {
            next = shadowOf(app()).getNextStartedService();
        } while (next != null && !cls.getName().equals(next.getComponent().getClassName()));
        assertNotNull(cls.getSimpleName() + " was not started", next);
        return next;
    }

    /** The first shown view with this id that reacts to a click. */
    private static View withId(View view, int id) {
        // Hidden subtrees are skipped whole. A match needs the id plus a click listener, except
        // android.R.id.text1, which is accepted as is; the search is depth first, children in
        // order.
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view.getId() == id && (id == android.R.id.text1 || view.hasOnClickListeners())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withId(((ViewGroup) view).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * The feed list is the android.R.id.list inside the home_feed container.
     */
    private static RecyclerView feed(Activity main) {
        return (RecyclerView) main.findViewById(R.id.home_feed).findViewById(android.R.id.list);
    }

    /** The RecyclerView row that holds the view. */
    private static View rowOf(View view) {
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        // Returns the ancestor whose parent is a RecyclerView; the walk up assumes the view sits
        // inside one.
        return view;
    }

    private static void idle() throws Exception {
        // Five rounds of running main-looper tasks due within 50 ms, each followed by a 20 ms
        // sleep, let background threads post their results back.
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }
}

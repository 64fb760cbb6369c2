/*
 * Walks the store screens against the stub server: the stores tab's list, sort dialog and search,
 * a store page with its deals banner and the group's other stores, the surprise deal and reward
 * redemption, and a mall's own store list. Each step builds the activity the previous one started
 * and waits on the screen through the Screens helpers. Unlike the waiting helpers, next fails at
 * once when the wanted activity wasn't started. Balances are read from StubServer.state() and
 * checked relative to their value before the test acts.
 */
package net.cyrinia.belezuca;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import net.cyrinia.belezuca.data.PointsStore;
import net.cyrinia.belezuca.model.NearbyStore;
import net.cyrinia.belezuca.stubserver.StubServer;
import net.cyrinia.belezuca.ui.DealsActivity;
import net.cyrinia.belezuca.ui.MainActivity;
import net.cyrinia.belezuca.ui.PoppingPointsActivity;
import net.cyrinia.belezuca.ui.RewardInstructionsActivity;
import net.cyrinia.belezuca.ui.StoreDealDetailActivity;
import net.cyrinia.belezuca.ui.StoreDetailActivity;
import net.cyrinia.belezuca.ui.StoresInStoreActivity;
import net.cyrinia.belezuca.utils.ContentUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static net.cyrinia.belezuca.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Store jobs: the stores tab, a store page, deals and the surprise, mall stores, the older screens. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    private static final String MARIA = "maria@belezuca.example";

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Test
    public void storesTabListsSortsAndSearchesTheServersStoreGroups() throws Exception {
        final MainActivity main = start(MainActivity.TAB_STORES);
        waitForText(main, "Moda Aurora", true);
        // The list view is reached through the root of a row shown on the tab; in the default
        // order Café Bússola comes first.
        final ListView list = (ListView) waitForText(main, "Shopping Cyrinia", true).getRootView().findViewById(android.R.id.list);
        assertEquals("Café Bússola", title(list, 0));

        waitForText(main, "Ordenar", true).performClick();
        idle();
        // Picks the second sort option and confirms it; Moda Aurora must then lead, with Café
        // Bússola second.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, 1, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "Moda Aurora".equals(title(list, 0));
            }
        });
        assertEquals("Café Bússola", title(list, 1));

        EditText search = (EditText) main.findViewById(R.id.store_groups_search);
        // The unaccented "cafe" with the search action must leave one row, Café Bússola, so the
        // search ignores the accent.
        search.setText("cafe");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        });
        assertEquals("Café Bússola", title(list, 0));
    }

    @Test
    public void storePageShowsItsBooksDealsAndTheOtherStoresOfItsGroup() throws Exception {
        MainActivity main = start(MainActivity.TAB_STORES);
        clickRow(waitForText(main, "Moda Aurora", true));
        // A change broadcast while the page still loads (a scan on another screen, say) leaves it working.
        ActivityController<StoreDetailActivity> opening = Robolectric.buildActivity(
                StoreDetailActivity.class, nextIntent(main, StoreDetailActivity.class)).create().start();
        // The activity has only been created and started, so the broadcast reaches it before
        // postCreate and resume. Idling lets it handle the broadcast before the lifecycle goes on.
        ContentUtils.sendContentChanged(opening.get());
        idle();
        StoreDetailActivity store = opening.postCreate(null).resume().visible().get();
        waitForText(store, "Leveza para os dias quentes", true);
        final ListView stores = (ListView) store.findViewById(android.R.id.list);
        // The group's other stores arrive later in the same list as NearbyStore items, so the test
        // waits until Aurora Pinheiros is among them.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (int i = 0; i < stores.getAdapter().getCount(); i++) {
                    Object item = stores.getAdapter().getItem(i);
                    if (item instanceof NearbyStore && "Aurora Pinheiros".equals(((NearbyStore) item).storeName)) return true;
                }
                return false;
            }
        });
        assertEquals("Moda Aurora", ((TextView) store.findViewById(R.id.store_group_name)).getText().toString());

        ViewPager banner = (ViewPager) store.findViewById(R.id.dealsBanner).findViewById(R.id.pager);
        // Tapping the first banner page's image opens the deals list; its gift-card row opens the
        // deal's detail with the points exchange.
        banner.getChildAt(0).findViewById(R.id.image).performClick();
        DealsActivity deals = next(store, DealsActivity.class);
        clickRow(waitForText(deals, "Vale-presente de R$ 30", true));
        StoreDealDetailActivity detail = next(deals, StoreDealDetailActivity.class);
        waitForText(detail, "Troque por pontos", true);
    }

    @Test
    public void surpriseDealPaysAndTheDealsRewardIsRedeemed() throws Exception {
        login(MARIA, "segredo1");
        int before = StubServer.state().balance(MARIA);
        StoreDetailActivity store = openStore("Moda Aurora");
        waitForText(store, "Surpresa", true);
        // The Surprise button starts the deal detail; page 1 of its pager holds the picture that
        // marks the deal as used.
        store.findViewById(R.id.instantItem).performClick();
        StoreDealDetailActivity detail = next(store, StoreDealDetailActivity.class);

        ViewPager pager = (ViewPager) detail.findViewById(R.id.pager);
        pager.setCurrentItem(1, false);
        idle();
        waitForView(detail, R.id.used_deal_picture).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The server must record interactivity 1006 as used; the app then starts the
                // popping-points screen, and the balance grows by 20.
                return StubServer.state().user(MARIA).usedInteractivities.contains(1006L);
            }
        });
        next(detail, PoppingPointsActivity.class);
        assertEquals(before + 20, StubServer.state().balance(MARIA));

        pager.setCurrentItem(2, false);
        idle();
        // Redeeming on page 2 starts the reward instructions, and returning OK from them completes
        // the redemption.
        waitForView(detail, R.id.redeem_button).performClick();
        Intent instructions = shadowOf(detail).getNextStartedActivity();
        assertEquals(RewardInstructionsActivity.class.getName(), instructions.getComponent().getClassName());
        shadowOf(detail).receiveResult(instructions, Activity.RESULT_OK, null);
        // e.g. before 500: the surprise raises it to 520, and the reward takes 300, leaving 220 on
        // both the server and the app.
        final int expected = before + 20 - 300;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return PointsStore.getBalance(RuntimeEnvironment.getApplication()) == expected;
            }
        });
        assertEquals(expected, StubServer.state().balance(MARIA));
    }

    @Test
    public void mallListsItsStoresInFourOrders() throws Exception {
        StoreDetailActivity mall = openStore("Shopping Cyrinia");
        // The mall's page shows its address as the place name.
        assertEquals("Avenida Paulista, 1000", ((TextView) waitForView(mall, R.id.place_name)).getText().toString());
        waitForView(mall, R.id.storesInformationSection).performClick();
        StoresInStoreActivity stores = next(mall, StoresInStoreActivity.class);
        waitForText(stores, "Aurora Paulista", true);
        Spinner order = (Spinner) stores.findViewById(R.id.order);
        // under its preferential category, not its first
        order.setSelection(1);
        waitForText(stores, "MODA", true);
        order.setSelection(2);
        waitForText(stores, "M", true);
        order.setSelection(3);
        waitForText(stores, "Piso 1", true);
        ((EditText) stores.findViewById(R.id.search_text)).setText("café");
        idle();
        assertNull(find(stores.getWindow().getDecorView(), "Aurora Paulista", true));
    }

    // ------------------------------------------------------------------ helpers

    private static StoreDetailActivity openStore(String name) throws Exception {
        MainActivity main = start(MainActivity.TAB_STORES);
        clickRow(waitForText(main, name, true));
        return next(main, StoreDetailActivity.class);
    }

    private static String title(ListView list, int position) {
        // Asks the adapter for a fresh row view at the position, so this works whether or not the
        // row is on screen.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.main_item_title)).getText().toString();
    }

    /** Builds the activity of the given class that the given one started last, as Android would. */
    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        // Runs the full setup of the activity on the intent that nextIntent finds.
        return Robolectric.buildActivity(cls, nextIntent(from, cls)).setup().get();
    }

    private static Intent nextIntent(Activity from, Class<?> cls) {
        // Idles so pending starts happen, then takes intents off the queue in order and drops the
        // ones for other classes. The first match is returned; if none is queued, the test fails
        // at once.
        idle();
        Intent intent;
        while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
            if (cls.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        throw new AssertionError(cls.getSimpleName() + " not started");
    }

    private static View waitForView(final Activity activity, final int id) throws Exception {
        return waitFor(new Callable<View>() {
            public View call() {
                View view = activity.findViewById(id);
                // Waits until the view exists and isShown, which needs it and all its ancestors
                // visible in an attached window.
                return view != null && view.isShown() ? view : null;
            }
        });
    }
}

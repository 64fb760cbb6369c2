package net.cyrinia.belezuca;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import net.cyrinia.belezuca.api.GetStoreRequest;
import net.cyrinia.belezuca.api.GetStoreResponse;
import net.cyrinia.belezuca.stubserver.StubServer;
import net.cyrinia.belezuca.ui.FavoritesFragment;
import net.cyrinia.belezuca.ui.StoreInfoActivity;
import net.cyrinia.belezuca.ui.favorites.EditFavoritesActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import static net.cyrinia.belezuca.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Older store screens: the store info sheet and the favourites editor. */
@RunWith(RobolectricTestRunner.class)
public class OldStoreTest {

    private static final String MARIA = "maria@belezuca.example";

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Test
    public void storeInfoShowsTheStoreDialsItAndReportsAProblem() throws Exception {
        GetStoreResponse store = (GetStoreResponse) new GetStoreRequest(3, 300L).execute();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreInfoActivity.class)
                .putExtra("store", store.store).putExtra("storeGroup", store.storeGroup);
        StoreInfoActivity info = Robolectric.buildActivity(StoreInfoActivity.class, intent).setup().get();

        waitForText(info, "Shopping Cyrinia", true);
        assertEquals("Avenida Paulista, 1000", text(info, R.id.address1));
        assertEquals("Bela Vista\nSão Paulo - SP\n01310100\nBrasil", text(info, R.id.address2));
        info.findViewById(R.id.icon_phone).performClick();
        Intent dial = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:1130000000", dial.getData().toString());

        int before = StubServer.start().backend().storeReports().size();
        shadowOf(info).clickMenuItem(R.id.menu_report_problem);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "Obrigado! Vamos verificar.".equals(String.valueOf(ShadowToast.getTextOfLatestToast()));
            }
        });
        List<JsonObject> reports = StubServer.start().backend().storeReports();
        assertEquals(before + 1, reports.size());
        assertEquals(300, reports.get(before).get("storeId").getAsLong());
        assertEquals(2, reports.get(before).get("typeId").getAsLong());
    }

    @Test
    public void editFavoritesSavesTheCheckedStoreGroupOnTheServer() throws Exception {
        login(MARIA, "segredo1");
        StubServer.start().backend().user(MARIA).favoriteStoreGroups.clear();
        EditFavoritesActivity edit = Robolectric.buildActivity(EditFavoritesActivity.class).setup().get();
        clickRow(waitForText(edit, "Moda Aurora", true));

        EditText search = (EditText) edit.getSupportActionBar().getCustomView().findViewById(R.id.et);
        search.setText("aur");
        idle();
        assertNull(find(edit.getWindow().getDecorView(), "Café Bússola", true));

        edit.findViewById(R.id.favorites_done).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return edit.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals(1, StubServer.start().backend().user(MARIA).favoriteStoreGroups.size());
        assertTrue(StubServer.start().backend().user(MARIA).favoriteStoreGroups.contains(1L));

        // Unchecking and checking again leaves nothing to save: the screen closes with no result.
        EditFavoritesActivity again = Robolectric.buildActivity(EditFavoritesActivity.class).setup().get();
        View aurora = waitForText(again, "Moda Aurora", true);
        clickRow(aurora);
        clickRow(aurora);
        again.findViewById(R.id.favorites_done).performClick();
        idle();
        assertTrue(again.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
        assertTrue(StubServer.start().backend().user(MARIA).favoriteStoreGroups.contains(1L));
    }

    @Test
    public void favoritesListShowsTheServersFavoriteGroupsWithTheirDeals() throws Exception {
        login(MARIA, "segredo1");
        StubServer.start().backend().user(MARIA).favoriteStoreGroups.clear();
        StubServer.start().backend().user(MARIA).favoriteStoreGroups.add(1L);
        StubServer.start().backend().user(MARIA).favoriteStoreGroups.add(2L);
        // Nothing in the app hosts the favourites list, so a plain activity does.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FavoritesFragment()).commitNow();

        // Each group is a section title over a strip of its deals; only Moda Aurora has deals.
        waitForText(host, "20% na coleção de inverno", true);
        assertTrue(find(host.getWindow().getDecorView(), "Café Bússola", true) != null);
        ListView list = (ListView) host.findViewById(android.R.id.list);
        assertEquals(4, list.getCount());
        assertEquals("Moda Aurora", ((TextView) list.getChildAt(0)).getText().toString());
        assertNull(find(host.getWindow().getDecorView(), "Shopping Cyrinia", true));
    }

    // ------------------------------------------------------------------ helpers
}

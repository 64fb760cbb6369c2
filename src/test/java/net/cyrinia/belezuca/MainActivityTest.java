/*
 * Robolectric tests that drive MainActivity against the stub server, which is started once for the
 * class. Before each test the intro is marked as seen, so the launcher opens straight onto its
 * tabs; only the first-run test turns that flag off again. Each test builds the launcher from an
 * Intent, or sends it one through newIntent, then polls the view tree until the expected page and
 * texts show up, because data arrives from the server only after some looper rounds. The private
 * helpers at the end turn the view tree into plain text and count category rows for those polls.
 */
package net.cyrinia.belezuca;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.cyrinia.belezuca.api.GetRewardsRequest;
import net.cyrinia.belezuca.api.GetRewardsResponse;
import net.cyrinia.belezuca.api.Response;
import net.cyrinia.belezuca.api.SubmitReceiptRequest;
import net.cyrinia.belezuca.model.Action;
import net.cyrinia.belezuca.model.Reward;
import net.cyrinia.belezuca.preferences.UserPreferences;
import net.cyrinia.belezuca.service.ActionHandlerService;
import net.cyrinia.belezuca.service.SplashService;
import net.cyrinia.belezuca.stubserver.StubServer;
import net.cyrinia.belezuca.ui.AssertLoggedActivity;
import net.cyrinia.belezuca.ui.BaseActivity;
import net.cyrinia.belezuca.ui.CategoriesFragment;
import net.cyrinia.belezuca.ui.IntroActivity;
import net.cyrinia.belezuca.ui.MainActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import static net.cyrinia.belezuca.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher and its four tabs, the intents that pick a tab, and BaseActivity's rules. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Runs once before every test in the class, so each request made here gets an answer from the
     * stub server.
     */
    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    /**
     * This runs before each test. Without it, MainActivity would start IntroActivity and the tab
     * assertions would see the wrong screen.
     */
    @Before
    public void introSeen() {
        UserPreferences.setIntroShown(RuntimeEnvironment.getApplication(), true);
    }

    @Test
    public void fourTabsShowWhatTheyLoadAndSwitchOnClick() {
        // setup() takes the activity through create, start and resume, so the tabs and pager exist
        // by the next line.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = (TabLayout) main.findViewById(R.id.main_tabs);
        assertEquals(4, tabs.getTabCount());
        assertEquals("Início|Lojas|Prêmios|Meu perfil", tabs.getTabAt(0).getText() + "|" + tabs.getTabAt(1).getText()
                + "|" + tabs.getTabAt(2).getText() + "|" + tabs.getTabAt(3).getText());

        // The pages load their content from the server after setup returns, so this polls until
        // the loaded texts and exactly two category rows are on screen.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                String screen = screen(main);
                return screen.contains("Moda Aurora") && screen.contains("Vales Aurora") && screen.contains("Criar conta")
                        && categoryCount(main) == 2;
            }
        });

        ViewPager pager = (ViewPager) main.findViewById(R.id.main_pager);
        // The TabLayout's first child holds one view per tab in tab order. Clicking child i should
        // therefore turn the pager to page i; the order 2, 1, 3, 0 also covers jumps between tabs
        // that are not next to each other.
        ViewGroup tabViews = (ViewGroup) tabs.getChildAt(0);
        for (int tab : new int[] {2, 1, 3, 0}) {
            tabViews.getChildAt(tab).performClick();
            // Lets the pager's page change run on the main looper before its current item is read.
            idle();
            assertEquals(tab, pager.getCurrentItem());
        }
    }

    @Test
    public void tabExtraSelectsTheTabOnCreateAndOnNewIntent() {
        // The int "tab" extra picks the pager page when the activity is created.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("tab", 2)).setup();
        ViewPager pager = (ViewPager) controller.get().findViewById(R.id.main_pager);
        assertEquals(2, pager.getCurrentItem());

        // A later intent with a "tab" extra goes to the same running instance and must move the
        // pager there too.
        controller.newIntent(new Intent().putExtra("tab", 3));
        assertEquals(3, pager.getCurrentItem());
        controller.newIntent(new Intent().putExtra("tab", 0));
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void showReceiptsOpensTheProfileReceipts() throws Exception {
        login("maria@belezuca.example", "segredo1");
        // The count is taken before the upload, so the check below proves exactly one receipt was
        // added on the server.
        int receipts = StubServer.state().user("maria@belezuca.example").receipts.size();
        File picture = File.createTempFile("receipt", ".jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // The file begins with the two JPEG start-marker bytes, followed by a few more bytes.
            out.write(new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        }
        // The request runs synchronously here and returns the server's response directly.
        Response sent = new SubmitReceiptRequest(300, picture, null).execute();
        assertEquals(200, sent.getStatus().getStatusCode());
        assertEquals(receipts + 1, StubServer.state().user("maria@belezuca.example").receipts.size());

        // From the upload notification: a new launcher.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent("show_receipts")).setup();
        final MainActivity main = controller.get();
        assertReceiptsShown(main);

        // From the upload screen (CLEAR_TOP on the running launcher), after the user moved away.
        ViewPager pager = (ViewPager) main.findViewById(R.id.main_pager);
        // Move both the outer pager and the profile's inner tabs away first, so the next assertion
        // shows that the intent resets both of them.
        pager.setCurrentItem(1);
        profileOf(main).selectTab(0);
        controller.newIntent(new Intent("show_receipts"));
        assertReceiptsShown(main);
    }

    @Test
    public void showRedeemedRewardOpensTheProfileWithTheReward() {
        login("maria@belezuca.example", "segredo1");
        // The first reward of the first group is passed on as a Parcelable; the assertion below
        // expects its rewardId to be 801.
        GetRewardsResponse rewards = (GetRewardsResponse) new GetRewardsRequest(null, null, 801L).execute();
        Reward reward = rewards.rewardGroups[0].rewards[0];
        final MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent("show_redeemed_reward").putExtra("reward", (Parcelable) reward)).setup().get();

        assertEquals(MainActivity.TAB_PROFILE, ((ViewPager) main.findViewById(R.id.main_pager)).getCurrentItem());
        // The reward reaches the profile fragment as its "redeemedReward" argument.
        assertEquals(801, ((Reward) profileOf(main).getArguments().getParcelable("redeemedReward")).rewardId);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return screen(main).contains("Prêmio resgatado!");
            }
        });
    }

    @Test
    public void deepLinkGoesThroughTheActionHandlerToATab() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("belezuca://open?action=9"))).setup();
        // Lets the activity handle the deep link before the started services are read.
        idle();
        Intent service;
        // Drains the queue of started services, skipping any that are not the
        // ActionHandlerService.
        do {
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!service.getComponent().getClassName().equals(ActionHandlerService.class.getName()));
        // The action=9 query parameter becomes the parcelled Action's action field.
        assertEquals(9, ((Action) service.getParcelableExtra("action")).action);

        // Robolectric only records started services, so the test creates this one and runs its
        // start command itself.
        Robolectric.buildService(ActionHandlerService.class, service).create().startCommand(0, 1);
        // A one-element array lets the anonymous Callable hand the found intent back out.
        final Intent[] main = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                main[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return main[0] != null;
            }
        });
        // The activity intent that the service started is delivered to the running launcher, the
        // same way CLEAR_TOP reuse would deliver it.
        controller.newIntent(main[0]);
        assertEquals(MainActivity.TAB_PROFILE, ((ViewPager) controller.get().findViewById(R.id.main_pager)).getCurrentItem());
    }

    @Test
    public void firstRunShowsTheIntroAndStartsTheSplashService() {
        UserPreferences.setIntroShown(RuntimeEnvironment.getApplication(), false);
        // Services queued while the application started are dropped, so the next started service
        // read below is the one MainActivity started.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices(); // the app's own start
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        ShadowActivity.IntentForResult intro = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(IntroActivity.class.getName(), intro.intent.getComponent().getClassName());
        assertEquals(SplashService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        // The intro finished: its points are asked for on the next sync.
        shadowOf(main).receiveResult(intro.intent, Activity.RESULT_OK, null);
        // A RESULT_OK from the intro sets the pending intro award flag.
        assertTrue(UserPreferences.isPendingIntroAward(main));

        // Later starts go straight to the tabs.
        UserPreferences.setIntroShown(main, true);
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(again).getNextStartedActivityForResult());
    }

    @Test
    public void loginGateSendsAScreenThroughAssertLoggedActivity() {
        // The extra x=1 is there to check that the original intent travels inside the redirect.
        Intent own = new Intent(RuntimeEnvironment.getApplication(), GatedActivity.class).putExtra("x", 1);
        GatedActivity gated = Robolectric.buildActivity(GatedActivity.class, own).setup().get();
        // While no one is logged in, BaseActivity sends the screen to AssertLoggedActivity with
        // the original intent under "redirect intent", and finishes itself.
        Intent next = shadowOf(gated).getNextStartedActivity();
        assertEquals(AssertLoggedActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, ((Intent) next.getParcelableExtra("redirect intent")).getIntExtra("x", 0));
        assertTrue(gated.isFinishing());

        // Once logged in, the same intent starts nothing and the screen stays open.
        login("joao@belezuca.example", "segredo2");
        gated = Robolectric.buildActivity(GatedActivity.class, own).setup().get();
        assertNull(shadowOf(gated).getNextStartedActivity());
        assertFalse(gated.isFinishing());
    }

    /** A screen only logged-in users may see. */
    public static class GatedActivity extends BaseActivity {
        /**
         * Returning true is what puts this subclass behind BaseActivity's login check.
         */
        @Override
        protected boolean requiresLogin() {
            return true;
        }
    }

    /**
     * First checks that the outer pager is on the profile tab. It then polls the profile
     * fragment's inner pager until it exists, is on page 2 and shows the "Shopping Cyrinia"
     * receipt; the pager can be null until the fragment's view is built.
     */
    private static void assertReceiptsShown(final MainActivity main) {
        assertEquals(MainActivity.TAB_PROFILE, ((ViewPager) main.findViewById(R.id.main_pager)).getCurrentItem());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ViewPager stuff = (ViewPager) profileOf(main).getView().findViewById(R.id.pager);
                return stuff != null && stuff.getCurrentItem() == 2 && screen(stuff).contains("Shopping Cyrinia");
            }
        });
    }

    /**
     * Looks through the child fragments of each top-level fragment and uses the first
     * CategoriesFragment that has a view. It returns that list adapter's item count, or 0 when
     * there is no adapter or no such fragment.
     */
    private static int categoryCount(MainActivity main) {
        for (Fragment home : main.getSupportFragmentManager().getFragments()) {
            for (Fragment f : home.getChildFragmentManager().getFragments()) {
                if (f instanceof CategoriesFragment && f.getView() != null) {
                    RecyclerView.Adapter adapter = ((RecyclerView) f.getView()).getAdapter();
                    return adapter == null ? 0 : adapter.getItemCount();
                }
            }
        }
        return 0;
    }

    private static String screen(Activity activity) {
        return screen(activity.getWindow().getDecorView());
    }

    /**
     * Joins the text of every TextView, one per line, depth-first. Unlike LaunchApp.dump, it does
     * not skip hidden views.
     */
    private static String screen(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) out.append(screen(group.getChildAt(i)));
        }
        return out.toString();
    }
}

/*
 * Robolectric tests drive the app's reward, points, quiz and poll screens against a stub server,
 * then check both the text on screen and the server's stored state (balances, user rewards,
 * receipts, transactions). Each test logs in as one of two stub users or stays logged out, opens a
 * MainActivity tab, and taps through rows and buttons. It follows every screen change with `next`,
 * which takes the next started intent from the starting activity, or from the application, and
 * builds that activity. Balances are read before an action, so each assertion checks a difference
 * rather than a fixed amount. Some tests first change the stub user's state (clearing done
 * interactivities, prepending transactions) so that their flow can run.
 */
package net.cyrinia.belezuca;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.google.gson.JsonObject;

import net.cyrinia.belezuca.api.MarkRewardRequest;
import net.cyrinia.belezuca.api.RedeemRewardRequest;
import net.cyrinia.belezuca.api.RedeemRewardResponse;
import net.cyrinia.belezuca.api.SubmitReceiptRequest;
import net.cyrinia.belezuca.data.PointsStore;
import net.cyrinia.belezuca.service.ActionHandlerService;
import net.cyrinia.belezuca.stubserver.StubServer;
import net.cyrinia.belezuca.stubserver.User;
import net.cyrinia.belezuca.ui.AssertLoggedActivity;
import net.cyrinia.belezuca.ui.IS2BActivity;
import net.cyrinia.belezuca.ui.LoadablePictureFragment;
import net.cyrinia.belezuca.ui.LoginActivity;
import net.cyrinia.belezuca.ui.LoginOptionsActivity;
import net.cyrinia.belezuca.ui.MainActivity;
import net.cyrinia.belezuca.ui.PhoneNumberValidationActivity;
import net.cyrinia.belezuca.ui.PollActivity;
import net.cyrinia.belezuca.ui.PromoCodeActivity;
import net.cyrinia.belezuca.ui.QuizActivity;
import net.cyrinia.belezuca.ui.RedeemRewardActivity;
import net.cyrinia.belezuca.ui.RewardDetailActivity;
import net.cyrinia.belezuca.ui.RewardInstructionsActivity;
import net.cyrinia.belezuca.ui.SectionsListAdapter;
import net.cyrinia.belezuca.ui.StoreDetailActivity;
import net.cyrinia.belezuca.ui.SubscriptionRewardActivity;
import net.cyrinia.belezuca.ui.TransactionsActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static net.cyrinia.belezuca.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reward and points jobs: catalogue and redemption, my stuff, IS2B, statement, promo code, quiz, poll. */
@RunWith(RobolectricTestRunner.class)
public class RewardsTest {

    /**
     * Account names of the two stub users; each login call passes the matching password next to
     * the name.
     */
    private static final String MARIA = "maria@belezuca.example";
    private static final String JOAO = "joao@belezuca.example";

    /**
     * Runs once before any test of the class, so the stub server is started a single time and not
     * per test.
     */
    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Test
    public void rewardIsChosenRedeemedAndShownInMyStuff() throws Exception {
        login(MARIA, "segredo1");
        // The balance is captured first so the later assertion checks only what this redemption
        // cost: 300 points for the reward picked below.
        int before = StubServer.state().balance(MARIA);
        MainActivity main = start(MainActivity.TAB_REWARDS);
        clickRow(waitForText(main, "Vales Aurora"));
        final RewardDetailActivity detail = next(main, RewardDetailActivity.class);

        // The group's main tile has no reward of its own: the action opens the picker.
        waitForText(detail, "Prêmios a partir de 50 pontos");
        detail.findViewById(R.id.action_button_layout).performClick();
        idle();
        // The picker is a dialog fragment found by its tag; the idle step before it lets the
        // click's fragment transaction take effect, or the lookup would find nothing.
        DialogFragment picker = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("redeem_reward_dialog");
        ListView rows = ((android.support.v7.app.AlertDialog) picker.getDialog()).getListView();
        // Taps the dialog list's first row, the one that leads to the 300-point redemption checked
        // further down.
        rows.performItemClick(rows.getChildAt(0), 0, 0);

        RewardInstructionsActivity instructions = next(detail, RewardInstructionsActivity.class);
        instructions.findViewById(R.id.redeem_button).performClick();
        // Control goes back to the detail screen with the instructions' result, and the detail
        // screen must finish before the server balance is checked.
        returnTo(detail, instructions);
        waitFinished(detail);
        assertEquals(before - 300, StubServer.state().balance(MARIA));

        // The main screen then shows the confirmation message and the redeemed reward's title in
        // its list.
        returnTo(main, detail);
        waitForText(main, "Prêmio resgatado com seus pontos!");
        waitForText(main, "R$ 30 na Aurora");
    }

    @Test
    public void subscriptionIsRedeemedWithTheDeliveryAddress() throws Exception {
        login(MARIA, "segredo1");
        int before = StubServer.state().balance(MARIA);
        MainActivity main = start(MainActivity.TAB_REWARDS);
        clickRow(waitForText(main, "Assinaturas"));
        RewardDetailActivity detail = next(main, RewardDetailActivity.class);
        waitForText(detail, "Revista mensal");
        detail.findViewById(R.id.action_button_layout).performClick();

        SubscriptionRewardActivity subscription = next(detail, SubscriptionRewardActivity.class);
        // Every delivery field is filled so the form can be sent; the street name is checked later
        // on the stored reward.
        type(subscription, R.id.postal_code, "01310100");
        type(subscription, R.id.street_name, "Avenida Paulista");
        type(subscription, R.id.street_number, "200");
        type(subscription, R.id.city, "São Paulo");
        type(subscription, R.id.state, "SP");
        subscription.findViewById(R.id.action_button).performClick();
        waitFinished(subscription);

        assertEquals(before - 200, StubServer.state().balance(MARIA));
        List<JsonObject> rewards = StubServer.state().user(MARIA).rewards;
        // The newest stored reward is the last entry of the user's list; its rewardAddress proves
        // that the typed address was sent with the redemption.
        JsonObject address = rewards.get(rewards.size() - 1).getAsJsonObject("rewardAddress");
        assertEquals("Avenida Paulista", address.get("streetName").getAsString());
        returnTo(detail, subscription);
        assertTrue(detail.isFinishing());
    }

    @Test
    public void is2bTopUpPassesTheLoginGateAndShowsItsReceipt() throws Exception {
        // No login call here, so the first tap on the action is expected to go to the login
        // options rather than to the top-up.
        MainActivity main = start(MainActivity.TAB_REWARDS);
        clickRow(waitForText(main, "Recarga de celular"));
        RewardDetailActivity detail = next(main, RewardDetailActivity.class);
        waitForText(detail, "Créditos para o seu celular");

        // Logged out: the action asks for a login first.
        detail.findViewById(R.id.action_button_layout).performClick();
        LoginOptionsActivity options = next(detail, LoginOptionsActivity.class);
        waitForText(options, "Entrar com e-mail");
        options.findViewById(R.id.email_login_button).performClick();
        LoginActivity login = next(options, LoginActivity.class);
        ((TextView) login.findViewById(R.id.emailField)).setText(MARIA);
        ((TextView) login.findViewById(R.id.passwordField)).setText("segredo1");
        // The login handler is called directly with a null view instead of tapping a button.
        login.onLoginClick(null);
        waitFinished(login);
        // Each screen of the login chain finishes in turn and hands its result back, so control
        // returns to the detail screen already logged in.
        returnTo(options, login);
        waitFinished(options);
        returnTo(detail, options);

        // The balance is read only after login, since it belongs to the user who just logged in.
        int before = StubServer.state().balance(MARIA);
        detail.findViewById(R.id.action_button_layout).performClick();
        IS2BActivity is2b = next(detail, IS2BActivity.class);
        type(is2b, R.id.code, "11");
        type(is2b, R.id.phone, "987654321");
        // The first press shows the top-up's cost, "1.000 pontos"; the second opens the
        // confirmation dialog tagged "twoButtonDialog", whose positive button confirms.
        is2b.findViewById(R.id.action_button).performClick();
        waitForText(is2b, "1.000 pontos");
        is2b.findViewById(R.id.action_button).performClick();
        idle();
        ((AlertDialog) ((DialogFragment) is2b.getSupportFragmentManager().findFragmentByTag("twoButtonDialog"))
                .getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFinished(is2b);
        assertEquals(before - 1000, StubServer.state().balance(MARIA));
        // Both the server balance and the locally stored PointsStore balance must have dropped by
        // the same 1000 points.
        assertEquals(before - 1000, PointsStore.getBalance(is2b));

        // The top-up shows in my stuff; opened, it shows its receipt.
        returnTo(detail, is2b);
        returnTo(main, detail);
        // The matching text view may have no click listener of its own, so clickUp climbs to the
        // nearest ancestor that reacts to a tap.
        clickUp(waitForText(main, "Recarga", true));
        RedeemRewardActivity redeemed = next(main, RedeemRewardActivity.class);
        waitForText(redeemed, "Recarga de R$ 10.00 para (11) 987654321");
    }

    @Test
    public void loginGateAsksForAPhoneNumberBeforeRedeeming() throws Exception {
        login(JOAO, "segredo2");
        MainActivity main = start(MainActivity.TAB_REWARDS);
        clickRow(waitForText(main, "Recarga de celular"));
        RewardDetailActivity detail = next(main, RewardDetailActivity.class);
        waitForText(detail, "Créditos para o seu celular");
        detail.findViewById(R.id.action_button_layout).performClick();
        // With this user, the same action ends on the phone-number screen; next fails the test if
        // that screen was never started.
        next(detail, PhoneNumberValidationActivity.class);
    }

    @Test
    public void redeemedRewardShowsItsCouponAndStores() throws Exception {
        login(MARIA, "segredo1");
        // The reward is redeemed through the request directly rather than through the screens, and
        // its id is used to find the stored record holding the coupon key.
        RedeemRewardResponse redemption = (RedeemRewardResponse) new RedeemRewardRequest(801).execute();
        JsonObject own = userReward(redemption.userRewardId);
        MainActivity main = start(MainActivity.TAB_PROFILE);
        clickUp(waitForText(main, "R$ 30 na Aurora", true));

        RedeemRewardActivity redeemed = next(main, RedeemRewardActivity.class);
        // The first pager page shows the coupon key; page 1 lists the stores where it can be used.
        waitForText(redeemed, own.get("rewardKey").getAsString());
        ((ViewPager) redeemed.findViewById(R.id.viewPager)).setCurrentItem(1);
        waitForText(redeemed, "Aurora Pinheiros");
    }

    @Test
    public void myStuffSplitsNewAndUsedRewardsAndListsReceipts() throws Exception {
        login(MARIA, "segredo1");
        RedeemRewardResponse redemption = (RedeemRewardResponse) new RedeemRewardRequest(801).execute();
        // Marking the redemption puts at least one reward in the used state before the counts
        // below are taken.
        new MarkRewardRequest(redemption.userRewardId, true).execute();
        // A small temporary file with a .jpg name stands in as the receipt photo for the upload.
        File photo = File.createTempFile("receipt", ".jpg");
        Files.write(photo.toPath(), new byte[] { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9 });
        new SubmitReceiptRequest(101, photo, null).execute();
        // Rewards with rewardStatusId 2 are counted as used and should fill tab 1; the rest belong
        // in tab 0. For example, 5 rewards with 2 used gives 3 and 2.
        int used = 0;
        for (JsonObject own : StubServer.state().user(MARIA).rewards) {
            used += own.get("rewardStatusId").getAsInt() == 2 ? 1 : 0;
        }
        int all = StubServer.state().user(MARIA).rewards.size();

        MainActivity main = start(MainActivity.TAB_PROFILE);
        // The pager is found from the root view of the "Usados" tab label, so the lookup waits
        // until the tabs are on screen.
        final ViewPager tabs = (ViewPager) waitForText(main, "Usados").getRootView().findViewById(R.id.pager);
        assertEquals(all - used, listSize(tabs, 0));
        assertEquals(used, listSize(tabs, 1));
        assertEquals(StubServer.state().user(MARIA).receipts.size(), listSize(tabs, 2));
        waitForText(main, "Aurora Paulista");
    }

    @Test
    public void statementListsTheMovementsByDayAndPagesTheOlderOnes() throws Exception {
        login(JOAO, "segredo2");
        // Thirty older check-ins, one a day, before the opening balance of today.
        List<JsonObject> older = new ArrayList<JsonObject>();
        // Counting down from day 30 to day 1 keeps the list in time order, oldest first, before it
        // is inserted at the front of the user's transactions.
        for (int day = 30; day >= 1; day--) {
            JsonObject movement = new JsonObject();
            movement.addProperty("label", "Check-in");
            movement.addProperty("transactionType", "WALKIN");
            movement.addProperty("amount", 5);
            // The L suffix forces long arithmetic: day 30 gives 2,592,000,000 ms, which would
            // overflow an int, whose maximum is 2,147,483,647.
            movement.addProperty("timestamp", System.currentTimeMillis() - day * 24L * 3600 * 1000);
            older.add(movement);
        }
        StubServer.state().user(JOAO).transactions.addAll(0, older);
        int total = StubServer.state().transactions(JOAO).size();

        MainActivity main = start(MainActivity.TAB_HOME);
        NavigationView drawer = (NavigationView) main.findViewById(R.id.base_navigation);
        ((MenuBuilder) drawer.getMenu()).performItemAction(drawer.getMenu().getItem(0), 0);
        TransactionsActivity statement = next(main, TransactionsActivity.class);
        waitForText(statement, "Saldo inicial");
        final ListView list = (ListView) statement.findViewById(android.R.id.list);
        // The list's adapter wraps the sectioned adapter, so it is unwrapped to read item counts
        // and section titles.
        final SectionsListAdapter<?> movements = (SectionsListAdapter<?>) ((WrapperListAdapter) list.getAdapter()).getWrappedAdapter();
        // The first page holds 25 movements, grouped into day sections: today, yesterday and the
        // day before.
        assertEquals(25, movements.getItemCount());
        assertEquals("Hoje", movements.getSections().get(0).getTitle());
        assertEquals("Ontem", movements.getSections().get(1).getTitle());
        assertEquals("Anteontem", movements.getSections().get(2).getTitle());

        // Scrolling to the list's end loads the next page.
        assertEquals(total, (int) waitFor(new Callable<Integer>() {
            public Integer call() {
                list.scrollListBy(list.getHeight());
                // Returns null while only the first 25 items are loaded, so each call scrolls one
                // list height further; after the next page arrives, the count must equal every
                // transaction of the user.
                return movements.getItemCount() > 25 ? movements.getItemCount() : null;
            }
        }));
    }

    @Test
    public void promoCodeShowsTheServersMessageThenGivesItsReward() throws Exception {
        login(MARIA, "segredo1");
        // A GPS fix is simulated before the home screen starts, so any location lookup made by the
        // screens returns this point.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-23.565);
        here.setLongitude(-46.652);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(here);
        MainActivity main = start(MainActivity.TAB_HOME);
        // The home feed's first row holds the action links; the second opens the promo code.
        final Application app = RuntimeEnvironment.getApplication();
        final List<Fragment> fragments = new ArrayList<Fragment>();
        final FragmentManager manager = main.getSupportFragmentManager();
        // Fragments are nested, so the whole tree is gathered again on every try until the picture
        // fragment whose URL ends in links/2.png has a view.
        View link = waitFor(new Callable<View>() {
            public View call() {
                fragments.clear();
                addFragments(manager, fragments);
                for (Fragment f : fragments) {
                    if (f instanceof LoadablePictureFragment && f.getView() != null
                            && f.getArguments().getString("picture url").endsWith("links/2.png")) {
                        return f.getView().findViewById(R.id.image);
                    }
                }
                return null;
            }
        });
        link.performClick();
        Intent service;
        // Started services are taken one at a time, and any that are not ActionHandlerService are
        // skipped.
        do {
            service = shadowOf(app).getNextStartedService();
        } while (!ActionHandlerService.class.getName().equals(service.getComponent().getClassName()));
        // Robolectric only records started services and does not run them, so the handler is built
        // and its onStartCommand is called by hand.
        ActionHandlerService handler = Robolectric.buildService(ActionHandlerService.class, service).create().get();
        handler.onStartCommand(service, 0, 1);
        // The handler starts the next screen from the application rather than from an activity, so
        // next is called with null and returns null until that screen is started.
        AssertLoggedActivity assertLogged = waitFor(new Callable<AssertLoggedActivity>() {
            public AssertLoggedActivity call() {
                return next(null, AssertLoggedActivity.class);
            }
        });
        PromoCodeActivity promo = next(assertLogged, PromoCodeActivity.class);

        type(promo, R.id.code, "NAOEXISTE");
        // An Enter key press on the code field submits the code; the first code must bring back
        // the server's error message.
        promo.findViewById(R.id.code).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitForText(promo, "Código inválido.");

        type(promo, R.id.code, "CAFE");
        promo.findViewById(R.id.code).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitForText(promo, "Mostre o código no balcão");
        // After a valid code, the reward image must have been loaded into its view.
        assertNotNull(((ImageView) promo.findViewById(R.id.rewardImage)).getDrawable());
    }

    @Test
    public void quizAnswersEarnPoints() throws Exception {
        login(MARIA, "segredo1");
        User maria = StubServer.state().user(MARIA);
        // Clearing interactivity 1003 from the user's done list and stored answers makes the quiz
        // available again with no earlier answers.
        maria.usedInteractivities.remove(1003L);
        maria.quizAnswers.remove(1003L);
        int before = maria.balance;
        StoreDetailActivity store = openStore("Moda Aurora");
        clickUp(waitForText(store, "Responda o quiz"));
        QuizActivity quiz = next(store, QuizActivity.class);

        answer(quiz, "1998");
        waitForText(quiz, "Resposta certa!");
        quiz.findViewById(R.id.next_button).performClick();
        answer(quiz, "Amarelo");
        // Two correct answers together give 40 points, credited on the server.
        waitForText(quiz, "40 pontos");
        assertEquals(before + 40, StubServer.state().balance(MARIA));
    }

    @Test
    public void pollAnswersAreSentAndEarnPoints() throws Exception {
        login(MARIA, "segredo1");
        StubServer.state().user(MARIA).usedInteractivities.remove(1004L);
        int before = StubServer.state().balance(MARIA);
        StoreDetailActivity store = openStore("Moda Aurora");
        clickUp(waitForText(store, "Dê sua opinião"));
        // Unlike the quiz, the poll passes through AssertLoggedActivity before PollActivity opens.
        AssertLoggedActivity assertLogged = next(store, AssertLoggedActivity.class);
        PollActivity poll = next(assertLogged, PollActivity.class);

        answer(poll, "Indicação");
        answer(poll, "Sim");
        waitForText(poll, "15 pontos");
        assertEquals(before + 15, StubServer.state().balance(MARIA));
    }

    // ------------------------------------------------------------------ helpers

    private static JsonObject userReward(long userRewardId) {
        // Searches only MARIA's stored rewards; if no record has this id, an AssertionError ends
        // the test.
        for (JsonObject own : StubServer.state().user(MARIA).rewards) {
            if (own.get("userRewardId").getAsLong() == userRewardId) return own;
        }
        throw new AssertionError("no user reward " + userRewardId);
    }

    private static StoreDetailActivity openStore(String name) throws Exception {
        MainActivity main = start(MainActivity.TAB_STORES);
        clickRow(waitForText(main, name));
        return next(main, StoreDetailActivity.class);
    }

    /** Checks the option with the given text and sends the answer. */
    private static void answer(Activity questionary, String option) throws Exception {
        waitForText(questionary, option).performClick();
        questionary.findViewById(R.id.answer_button).performClick();
        // The idle step lets the answer's processing run before the caller looks for the result.
        idle();
    }

    /**
     * Waits until the tab's page exists and its progress view is hidden, then returns the number
     * of items in its list.
     */
    private static int listSize(final ViewPager tabs, final int tab) throws Exception {
        return waitFor(new Callable<Integer>() {
            public Integer call() {
                View page = tabs.getChildAt(tab);
                RecyclerView list = page == null ? null : (RecyclerView) page.findViewById(android.R.id.list);
                if (list == null || page.findViewById(android.R.id.progress).getVisibility() == View.VISIBLE) return null;
                // An empty tab shows its message instead of the list.
                return list.getAdapter() == null || list.getVisibility() != View.VISIBLE ? 0 : list.getAdapter().getItemCount();
            }
        });
    }

    /**
     * Walks the fragment tree depth first, going into a fragment's children only when that
     * fragment is added.
     */
    private static void addFragments(FragmentManager manager, List<Fragment> into) {
        for (Fragment f : manager.getFragments()) {
            into.add(f);
            if (f.isAdded()) addFragments(f.getChildFragmentManager(), into);
        }
    }

    /**
     * Builds the activity of the given class started next (by the given activity, or with none by
     * the application), as Android would; with no activity, null when none was started yet.
     */
    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent;
        // Each call takes one intent off the queue of started activities, so intents for other
        // classes are dropped while the search runs.
        while ((intent = from != null ? shadowOf(from).getNextStartedActivity()
                : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (cls.getName().equals(intent.getComponent().getClassName())) {
                // setup takes the activity through its create, start and resume steps, as Android
                // would on a real start.
                return Robolectric.buildActivity(cls, intent).setup().get();
            }
        }
        // With no starting activity, null means not started yet, which lets a waiting caller try
        // again; with an activity, a missing start fails the test.
        if (from == null) return null;
        throw new AssertionError(cls.getSimpleName() + " not started");
    }

    /** Taps the nearest view around the given one that reacts to a tap. */
    private static void clickUp(View view) {
        View target = view;
        while (!target.hasOnClickListeners()) target = (View) target.getParent();
        target.performClick();
    }
}

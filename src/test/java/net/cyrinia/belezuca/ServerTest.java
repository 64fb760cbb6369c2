package net.cyrinia.belezuca;

import android.content.Intent;
import android.location.Address;

import net.cyrinia.belezuca.api.AuthResponse;
import net.cyrinia.belezuca.api.BeaconActionRequest;
import net.cyrinia.belezuca.api.BookLikeRequest;
import net.cyrinia.belezuca.api.GetAddressesRequest;
import net.cyrinia.belezuca.api.GetAddressesResponse;
import net.cyrinia.belezuca.api.GetBookRequest;
import net.cyrinia.belezuca.api.GetBookResponse;
import net.cyrinia.belezuca.api.GetCepRequest;
import net.cyrinia.belezuca.api.GetCepResponse;
import net.cyrinia.belezuca.api.GetCreditCardsRequest;
import net.cyrinia.belezuca.api.GetCreditCardsResponse;
import net.cyrinia.belezuca.api.GetDeleteAddressRequest;
import net.cyrinia.belezuca.api.GetDeliveryCostRequest;
import net.cyrinia.belezuca.api.GetDeliveryCostResponse;
import net.cyrinia.belezuca.api.GetExchangeRequest;
import net.cyrinia.belezuca.api.GetExchangeResponse;
import net.cyrinia.belezuca.api.GetFeedRequest;
import net.cyrinia.belezuca.api.GetFeedResponse;
import net.cyrinia.belezuca.api.GetReceiptsRequest;
import net.cyrinia.belezuca.api.GetReceiptsResponse;
import net.cyrinia.belezuca.api.GetRewardStoresRequest;
import net.cyrinia.belezuca.api.GetRewardStoresResponse;
import net.cyrinia.belezuca.api.GetRewardsRequest;
import net.cyrinia.belezuca.api.GetRewardsResponse;
import net.cyrinia.belezuca.api.GetStoreRequest;
import net.cyrinia.belezuca.api.GetStoreResponse;
import net.cyrinia.belezuca.api.GetStoreGroupsResponse;
import net.cyrinia.belezuca.api.InteractivityResponse;
import net.cyrinia.belezuca.api.ListTransactionsRequest;
import net.cyrinia.belezuca.api.ListTransactionsResponse;
import net.cyrinia.belezuca.api.LoginRequest;
import net.cyrinia.belezuca.api.ProfileRequest;
import net.cyrinia.belezuca.api.ProfileResponse;
import net.cyrinia.belezuca.api.PromoCodeRequest;
import net.cyrinia.belezuca.api.PurchaseRequest;
import net.cyrinia.belezuca.api.PurchaseResponse;
import net.cyrinia.belezuca.api.PushUnregisterRequest;
import net.cyrinia.belezuca.api.RedeemRewardRequest;
import net.cyrinia.belezuca.api.RedeemRewardResponse;
import net.cyrinia.belezuca.api.RegisterAddressRequest;
import net.cyrinia.belezuca.api.RegisterAddressResponse;
import net.cyrinia.belezuca.api.RegisterCreditCardRequest;
import net.cyrinia.belezuca.api.Response;
import net.cyrinia.belezuca.api.SaveNotificationTokenRequest;
import net.cyrinia.belezuca.api.ScanNotificationRequest;
import net.cyrinia.belezuca.api.SearchStoreGroupsRequest;
import net.cyrinia.belezuca.api.SendInvitedContactsRequest;
import net.cyrinia.belezuca.api.SendInvitedFacebookFriendsRequest;
import net.cyrinia.belezuca.api.SendPhoneNumberRequest;
import net.cyrinia.belezuca.api.SendValidationCodeRequest;
import net.cyrinia.belezuca.api.SignUpRequest;
import net.cyrinia.belezuca.api.SubmitReceiptRequest;
import net.cyrinia.belezuca.api.WalkinQRRequest;
import net.cyrinia.belezuca.api.WalkinResponse;
import net.cyrinia.belezuca.authentication.AuthHelper;
import net.cyrinia.belezuca.authentication.belezuca.BelezucaSessionStore;
import net.cyrinia.belezuca.model.Contact;
import net.cyrinia.belezuca.model.Deal;
import net.cyrinia.belezuca.model.FeedItem;
import net.cyrinia.belezuca.service.CardHashService;
import net.cyrinia.belezuca.stubserver.Backend;
import net.cyrinia.belezuca.stubserver.StubServer;
import net.cyrinia.belezuca.utils.Geocoder;
import net.cyrinia.belezuca.utils.PhoneInfoRetriever;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Random;

import static net.cyrinia.belezuca.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's own requests against the stub server: one test per family, answers computed from state. */
@RunWith(RobolectricTestRunner.class)
public class ServerTest {

    private static final String MARIA = "maria@belezuca.example";
    private static final Random RANDOM = new Random();

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Test
    public void signUpThenLoginWithTheSamePasswordAndWrongPasswordRefused() {
        String email = "conta" + RANDOM.nextInt(1000000) + "@teste.example";
        AuthResponse signUp = (AuthResponse) new SignUpRequest(app(), email, "senha123", null, "Ana", "Lima",
                "F", cpf(), "01310-100", "01/02/1990").execute();
        assertEquals(200, signUp.getStatus().getStatusCode());
        assertTrue(signUp.getLoginInfo().createdAccount);
        assertTrue(signUp.getLoginInfo().hasCompleteProfile);

        AuthResponse wrong = login(email, "senha999");
        assertEquals(400, wrong.getStatus().getStatusCode());
        assertEquals("E-mail ou senha incorretos.", wrong.getStatus().getDisplayMessage());
        assertNull(BelezucaSessionStore.getAuthToken(app()));

        AuthResponse ok = login(email, "senha123");
        assertEquals(200, ok.getStatus().getStatusCode());
        assertEquals(ok.getLoginInfo().token, AuthHelper.getToken(app()));
        ProfileResponse profile = (ProfileResponse) new ProfileRequest().execute();
        assertEquals(email, profile.login.username);
        assertEquals("01310100", profile.login.postalCode);

        // Logout ends the login's session on the server; the sign-up's own session stays open.
        assertTrue(AuthHelper.logout(app()));
        assertNull(AuthHelper.getToken(app()));
        assertEquals(signUp.getLoginInfo().token, state().sessionToken(email));
    }

    @Test
    public void scanAndWalkinRaiseTheBalanceThatProfileAndTransactionsReport() {
        String email = signUpAndLogin();
        InteractivityResponse scan = (InteractivityResponse)
                new ScanNotificationRequest("7891234567895", true, 1002, 101).execute();
        assertEquals(200, scan.getStatus().getStatusCode());
        assertEquals(25, scan.amount);
        InteractivityResponse again = (InteractivityResponse)
                new ScanNotificationRequest("7891234567895", true, 1002, 101).execute();
        assertEquals(409, again.getStatus().getStatusCode());

        WalkinResponse walkin = (WalkinResponse) new WalkinQRRequest("WALKIN-QR-101", System.currentTimeMillis(), false).execute();
        assertEquals(10, walkin.amount);
        assertEquals(35, walkin.balance);
        assertEquals("Aurora Paulista", walkin.store.getName());

        assertEquals(35, ((ProfileResponse) new ProfileRequest().execute()).login.balance);
        ListTransactionsResponse list = (ListTransactionsResponse) new ListTransactionsRequest(0, 20).execute();
        assertEquals(2, list.transactions.length);
        assertEquals("WALKIN", list.transactions[0].transactionType);
        assertEquals(25, list.transactions[1].amount);
        assertEquals("Moda Aurora", list.transactions[1].storeGroupName);
        assertEquals(35, state().balance(email));
    }

    @Test
    public void storeGroupsStoresAndDealsComeFromTheSeed() {
        GetStoreGroupsResponse found = (GetStoreGroupsResponse) new SearchStoreGroupsRequest("cafe", null, 20, 0).execute();
        assertEquals(1, found.storeGroups.length);
        assertEquals("Café Bússola", found.storeGroups[0].getName());

        GetStoreResponse store = (GetStoreResponse) new GetStoreRequest(1, 101L).execute();
        assertEquals("Aurora Paulista", store.store.getName());
        assertEquals("Moda Aurora", store.storeGroup.getName());
        Deal[] deals = store.getDeals();
        assertEquals(3, deals.length);
        assertEquals(1006, deals[1].interactivity.interactivityId);
        assertEquals(300, deals[2].reward.amount);

        GetRewardStoresResponse rewardStores = (GetRewardStoresResponse) new GetRewardStoresRequest(2).execute();
        assertEquals(1, rewardStores.getStores().length);
        assertEquals("Café Bússola", rewardStores.getStores()[0].getStoreGroup().getName());
    }

    @Test
    public void aLikeTogglesAndTheCountComesBackInFeedAndBook() {
        signUpAndLogin();
        long before = state().likes(false, 601);
        assertEquals(200, new BookLikeRequest(601, true).execute().getStatus().getStatusCode());
        GetFeedResponse feed = (GetFeedResponse) new GetFeedRequest(20, 0).execute();
        FeedItem item = null;
        for (FeedItem i : feed.items) if ("book".equals(i.type) && i.book.bookId == 601) item = i;
        assertTrue(item.book.liked);
        assertEquals(before + 1, item.book.likes);

        new BookLikeRequest(601, false).execute();
        GetBookResponse book = (GetBookResponse) new GetBookRequest(601, 20, 0).execute();
        assertFalse(book.book.liked);
        assertEquals(before, book.book.likes);
        assertEquals(2, book.count);
        assertEquals("Camiseta Aurora", book.products[0].name);
        assertEquals(before, state().likes(false, 601));
    }

    @Test
    public void redemptionLowersTheBalanceAndIsRefusedWithTooFewPoints() {
        String email = signUpAndLogin();
        String phone = "11912345678";
        new SendPhoneNumberRequest(phone).execute();
        assertEquals(200, new SendValidationCodeRequest(phone, state().phoneCode(email)).execute().getStatus().getStatusCode());

        RedeemRewardResponse refused = (RedeemRewardResponse) new RedeemRewardRequest(801).execute();
        assertEquals(503, refused.getStatus().getStatusCode());
        assertEquals(100, ((InteractivityResponse) new PromoCodeRequest("BEMVINDO").execute()).balance);

        RedeemRewardResponse redeemed = (RedeemRewardResponse) new RedeemRewardRequest(802).execute();
        assertEquals(200, redeemed.getStatus().getStatusCode());
        assertEquals(50, redeemed.balance);
        assertEquals(50, state().balance(email));
        ProfileResponse profile = (ProfileResponse) new ProfileRequest().execute();
        assertEquals(redeemed.userRewardId, profile.login.rewards[0].userRewardId);
        assertNotNull(profile.login.rewards[0].rewardKey);

        GetRewardsResponse rewards = (GetRewardsResponse) new GetRewardsRequest(null, null, 801L).execute();
        assertEquals("Vale-presente R$ 30", rewards.rewardGroups[0].rewards[0].title);
    }

    @Test
    public void purchaseWithAHeldCardAndNewCardsAreRefused() {
        login(MARIA, "segredo1");
        GetCepResponse cep = (GetCepResponse) new GetCepRequest("20040-002").execute();
        assertEquals("Rua da Assembleia", cep.address.streetName);
        RegisterAddressResponse added = (RegisterAddressResponse) new RegisterAddressRequest("Trabalho", "Maria Souza",
                "21999990000", cep.address.streetName, "10", null, "20040-002", cep.address.neighborhood,
                cep.address.city, cep.address.state).execute();
        long addressId = added.address.addressId;
        assertTrue(hasAddress((GetAddressesResponse) new GetAddressesRequest().execute(), addressId));

        GetCreditCardsResponse cards = (GetCreditCardsResponse) new GetCreditCardsRequest().execute();
        assertEquals("4242", cards.cards[0].lastDigits);
        Response card = new RegisterCreditCardRequest("1_abc", "Maria Souza", "11987654321", "Avenida Paulista",
                "200", null, "01310100", "Bela Vista", "São Paulo", "SP").execute();
        assertEquals(402, card.getStatus().getStatusCode());
        assertEquals(cards.cards.length, state().user(MARIA).cards.size());

        GetDeliveryCostResponse delivery = (GetDeliveryCostResponse) new GetDeliveryCostRequest(701, addressId, 1, 1).execute();
        assertTrue(delivery.delivery.avaliableAtLocation);
        GetExchangeResponse exchange = (GetExchangeResponse) new GetExchangeRequest(701, 1000, 1).execute();
        assertEquals(10.0f, exchange.exchange.discount, 0.001f);

        int balance = state().balance(MARIA);
        int orders = state().orders(MARIA).size();
        PurchaseResponse refused = (PurchaseResponse) new PurchaseRequest(cards.cards[0].cardId, 701, addressId, 1, 1,
                "123", 1000).execute();
        assertEquals(402, refused.getStatus().getStatusCode());
        assertEquals(balance, state().balance(MARIA));
        assertEquals(orders, state().orders(MARIA).size());

        new GetDeleteAddressRequest(addressId).execute();
        assertFalse(hasAddress((GetAddressesResponse) new GetAddressesRequest().execute(), addressId));
    }

    @Test
    public void receiptUploadIsHeldAndListed() throws Exception {
        String email = signUpAndLogin();
        File image = new File(app().getCacheDir(), "nota.jpg");
        byte[] bytes = new byte[3000];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) i;
        FileOutputStream out = new FileOutputStream(image);
        out.write(bytes);
        out.close();
        assertEquals(200, new SubmitReceiptRequest(201, image, null).execute().getStatus().getStatusCode());

        GetReceiptsResponse receipts = (GetReceiptsResponse) new GetReceiptsRequest().execute();
        assertEquals("Café Bússola Paulista", receipts.receipts[0].storeName);
        assertEquals(3000, state().user(email).receipts.get(0).get("_bytes").getAsInt());
        assertEquals(15, state().balance(email));
    }

    @Test
    public void invitationsAreKeptOncePerContact() {
        String email = signUpAndLogin();
        Response first = new SendInvitedContactsRequest(new Contact[] { contact("ana@example.com"), contact("bia@example.com") }).execute();
        assertEquals("2 convite(s) enviado(s).", first.getStatus().getDisplayMessage());
        Response again = new SendInvitedContactsRequest(new Contact[] { contact("ana@example.com") }).execute();
        assertEquals("0 convite(s) enviado(s).", again.getStatus().getDisplayMessage());
        new SendInvitedFacebookFriendsRequest(new long[] { 10, 20 }).execute();
        assertEquals(4, state().user(email).invitations.size());
    }

    @Test
    public void notificationTokenIsSavedForTheDeviceAndUnregistered() {
        String email = signUpAndLogin();
        String device = PhoneInfoRetriever.getHashedDeviceId();
        assertEquals(200, new SaveNotificationTokenRequest(app(), "gcm-token", null).execute().getStatus().getStatusCode());
        assertEquals("gcm-token", state().notificationTokens(device).get(4)[0]);
        assertEquals("", state().user(email).appTokens.get(4)[1]);

        new PushUnregisterRequest(4).execute();
        assertFalse(state().notificationTokens(device).containsKey(4));
    }

    @Test
    public void beaconEventGoesToTheBeaconHost() {
        int before = state().beaconEvents().size();
        Response response = new BeaconActionRequest(7, "enter", "f7826da6-4fa2-4e98-8024-bc5b71e0893e", 1, 101, 1, 0.5, -60).execute();
        assertEquals(200, response.getStatus().getStatusCode());
        List<com.google.gson.JsonObject> events = state().beaconEvents();
        assertEquals(before + 1, events.size());
        assertEquals(101, events.get(before).get("storeId").getAsLong());
        assertEquals("enter", events.get(before).get("action").getAsString());
    }

    @Test
    public void cardHashHostRefusesTheKeySoNoHashIsMade() {
        int before = state().refusedCardHashKeys().size();
        Intent intent = new Intent(app(), CardHashService.class).putExtra("holder name", "Maria Souza")
                .putExtra("number", "4111111111111111").putExtra("expiration month", 3)
                .putExtra("expiration year", 27).putExtra("cvv", "123");
        Robolectric.buildIntentService(CardHashService.class, intent).create().handleIntent();

        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        Intent result = sent.get(sent.size() - 1);
        assertEquals("result", result.getAction());
        assertEquals(2, result.getIntExtra("result code", 0));
        assertNull(result.getStringExtra("card hash"));
        List<String> refused = state().refusedCardHashKeys();
        assertEquals(before + 1, refused.size());
        assertEquals(app().getString(R.string.pagarme_api_key), refused.get(before));
    }

    @Test
    public void geocodingHostAnswersWithTheNearestStoreAddress() throws Exception {
        List<Address> pinheiros = Geocoder.geocode(-23.5641, -46.6809);
        assertEquals(1, pinheiros.size());
        assertEquals("Pinheiros", pinheiros.get(0).getSubLocality());
        assertEquals("05422000", pinheiros.get(0).getPostalCode());
        assertEquals("BR", pinheiros.get(0).getCountryCode());

        Address paulista = Geocoder.geocode(-23.5650, -46.6520).get(0);
        assertEquals("Bela Vista", paulista.getSubLocality());
        assertEquals("São Paulo", paulista.getLocality());
    }

    private static AuthResponse login(String email, String password) {
        AuthResponse response = (AuthResponse) new LoginRequest(app(), 5, email, password).execute();
        if (response.getStatus().getStatusCode() == 200) AuthHelper.login(app(), response.getLoginInfo());
        return response;
    }

    /** A new account with a complete profile, logged in through the app's session. */
    private static String signUpAndLogin() {
        String email = "u" + RANDOM.nextInt(1000000000) + "@teste.example";
        new SignUpRequest(app(), email, "senha123", null, "Bia", "Reis", "F", cpf(), "05422000", "1990-05-04").execute();
        assertEquals(200, login(email, "senha123").getStatus().getStatusCode());
        return email;
    }

    private static String cpf() {
        return String.format("%011d", (RANDOM.nextLong() & Long.MAX_VALUE) % 100000000000L);
    }

    private static boolean hasAddress(GetAddressesResponse response, long addressId) {
        for (net.cyrinia.belezuca.model.Address a : response.addresses) if (a.addressId == addressId) return true;
        return false;
    }

    private static Contact contact(String email) {
        Contact contact = new Contact();
        contact.name = email;
        contact.email = email;
        return contact;
    }

    private static Backend state() {
        return StubServer.state();
    }
}

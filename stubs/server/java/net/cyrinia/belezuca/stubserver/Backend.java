/*
 * Part of the stub of the app's backend (see StubServer): maps the request paths of the app's url
 * string resources (res/values/strings_urls.xml) to handlers that work on state loaded from
 * stubs/server/seed.json. Every answer is {"status": {...}, fields...} in the shape Gson reads into
 * the matching api/*Response. Fields of the seed whose names start with "_" are the server's own
 * and never sent.
 */
package net.cyrinia.belezuca.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import net.cyrinia.belezuca.stubserver.StubServer.Request;

public class Backend {

    /** Path patterns after "/api/v1/{device id}/": "#" a number, "*" one segment, "**" the rest. */
    private static final String[][] ROUTES = {
            {"splash", "splash"},
            {"auth/login/#", "login"},
            {"auth/logout", "logout"},
            {"auth/reset-password", "resetPassword"},
            {"users/password", "changePassword"},
            {"users/signup", "signUp"},
            {"users/update", "updateUser"},
            {"users/picture", "uploadPicture"},
            {"users/profile", "profile"},
            {"users/phone", "phoneNumber"},
            {"users/phone/verification", "phoneVerification"},
            {"users/points/reset", "resetPoints"},
            {"users/transactions", "transactions"},
            {"security/suspicious-apps", "suspiciousApps"},
            {"push/tokens/#", "saveNotificationToken"},
            {"push/unregister", "pushUnregister"},
            {"push/messages/*/click", "pushClick"},
            {"push/facebook-ad-id", "facebookAdId"},
            {"invitations/contacts", "inviteContacts"},
            {"invitations/facebook", "inviteFacebookFriends"},
            {"store-groups", "storeGroups"},
            {"store-groups/search", "searchStoreGroups"},
            {"store-groups/liked", "likedStoreGroups"},
            {"store-groups/#/reward-stores", "rewardStores"},
            {"stores/detail", "store"},
            {"stores", "stores"},
            {"shopping-centers/stores", "shoppingCenterStores"},
            {"stores/#/report", "storeReport"},
            {"stores/nearby", "nearbyStores"},
            {"favorites/store-groups", "favoritableStoreGroups"},
            {"favorites/save", "saveFavorites"},
            {"favorites", "favorites"},
            {"films", "films"},
            {"cities", "cities"},
            {"action-links", "actionLinks"},
            {"feed", "feed"},
            {"subfeeds", "subfeeds"},
            {"books", "bookList"},
            {"books/detail", "book"},
            {"books/share-content", "bookShareContent"},
            {"books/#/like", "bookLike"},
            {"books/#/interactivity", "bookInteractivity"},
            {"products", "productList"},
            {"products/resume", "productResume"},
            {"products/share-content", "productShareContent"},
            {"products/#/like", "productLike"},
            {"products/#/lead", "productLead"},
            {"walkins/barcode/**", "walkin"},
            {"walkins/qr", "walkinQr"},
            {"interactivities/buy-and-win", "buyAndWin"},
            {"interactivities/scans/*", "scanNotification"},
            {"scan-missions/*", "scanMission"},
            {"interactivities/surprise", "surprise"},
            {"interactivities/poll", "poll"},
            {"interactivities/poll/answers", "pollAnswers"},
            {"interactivities/quiz/answer", "quizAnswer"},
            {"interactivities/intro", "introCompletion"},
            {"interactivities/reward-share", "shareRewardRedemption"},
            {"promo-codes", "promoCode"},
            {"receipts/upload", "submitReceipt"},
            {"receipts", "receipts"},
            {"rewards", "rewards"},
            {"rewards/#/redeem", "redeemReward"},
            {"rewards/#/subscribe", "subscriptionReward"},
            {"rewards/#/is2b-prices", "is2bPrices"},
            {"rewards/#/is2b-redeem", "redeemIs2b"},
            {"user-rewards/#/mark", "markReward"},
            {"user-rewards/#/problem", "scanProblem"},
            {"problem-types", "scanProblems"},
            {"addresses/main", "address"},
            {"addresses", "addresses"},
            {"addresses/new", "createAddress"},
            {"addresses/#/update", "updateAddress"},
            {"addresses/#/delete", "deleteAddress"},
            {"postal-codes", "postalCode"},
            {"cards", "cards"},
            {"cards/new", "registerCard"},
            {"cards/#/delete", "deleteCard"},
            {"purchase/delivery-cost", "deliveryCost"},
            {"purchase/exchange", "exchange"},
            {"purchase", "purchase"},
            {"orders", "orders"},
            {"orders/detail", "orderDetail"},
    };

    private static final long DAY = 24L * 3600 * 1000;

    private final JsonObject seed;
    private final JsonObject settings;
    private final Map<String, User> usersByName = new LinkedHashMap<String, User>();
    private final Map<String, User> sessions = new HashMap<String, User>();
    private final Map<String, User> resetTokens = new LinkedHashMap<String, User>();
    private final Map<Long, Long> bookLikes = new HashMap<Long, Long>();
    private final Map<Long, Long> productLikes = new HashMap<Long, Long>();
    private final Map<Long, Integer> productLeads = new HashMap<Long, Integer>();
    private final Map<String, Integer> stock = new HashMap<String, Integer>();
    private final Map<String, Integer> promoUses = new HashMap<String, Integer>();
    private final Map<String, String> usedEnvelopes = new HashMap<String, String>();
    private final Map<String, Map<Integer, String[]>> deviceTokens = new HashMap<String, Map<Integer, String[]>>();
    private final Map<String, byte[]> media = new HashMap<String, byte[]>();
    private final List<JsonObject> beaconEvents = new ArrayList<JsonObject>();
    private final Map<String, String> facebookAdIds = new HashMap<String, String>();
    private final List<JsonObject> suspiciousReports = new ArrayList<JsonObject>();
    private final List<JsonObject> storeReports = new ArrayList<JsonObject>();
    private final List<String> refusedCardHashKeys = new ArrayList<String>();
    private final AtomicLong ids = new AtomicLong(10000);
    private final Random random = new Random();

    public Backend(JsonObject seed) {
        this.seed = seed;
        this.settings = seed.has("settings") ? seed.getAsJsonObject("settings") : new JsonObject();
        for (JsonObject b : list("books")) bookLikes.put(num(b, "bookId"), num(b, "likes"));
        for (JsonObject p : list("products")) {
            productLikes.put(num(p, "productId"), num(p, "likes"));
            for (JsonObject s : list(p, "sizes")) {
                stock.put(num(p, "productId") + "/" + num(s, "sizeId"), (int) num(s, "quantityInStock"));
            }
        }
        for (JsonObject u : list("users")) addSeedUser(u);
    }

    public static JsonObject loadSeed(File file) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
                .getAsJsonObject();
    }

    private void addSeedUser(JsonObject u) {
        User user = new User();
        user.userId = str(u, "userId");
        user.username = str(u, "username");
        user.password = str(u, "_password");
        user.facebookToken = str(u, "_facebookToken");
        user.name = str(u, "name");
        user.lastName = str(u, "lastName");
        user.picture = str(u, "picture");
        user.cep = str(u, "cep");
        user.sex = str(u, "sex");
        user.cpf = str(u, "cpf");
        user.phoneNumber = str(u, "phoneNumber");
        user.birthDay = num(u, "birthDay");
        user.hasValidPhoneNumber = bool(u, "hasValidPhoneNumber");
        user.blocked = bool(u, "_blocked");
        for (JsonObject a : list(u, "_addresses")) user.addresses.add(a.deepCopy());
        for (JsonObject c : list(u, "_cards")) user.cards.add(c.deepCopy());
        for (JsonObject o : list(u, "_orders")) user.orders.add(o.deepCopy());
        usersByName.put(user.username.toLowerCase(Locale.ROOT), user);
        if (num(u, "_balance") > 0) credit(user, (int) num(u, "_balance"), "RETURN", "Saldo inicial", null);
    }

    // ------------------------------------------------------------------ accessors for tests

    public synchronized User user(String username) {
        return usersByName.get(username.toLowerCase(Locale.ROOT));
    }

    public synchronized int balance(String username) {
        User u = user(username);
        return u == null ? 0 : u.balance;
    }

    public synchronized List<JsonObject> transactions(String username) {
        return new ArrayList<JsonObject>(user(username).transactions);
    }

    public synchronized List<JsonObject> orders(String username) {
        return new ArrayList<JsonObject>(user(username).orders);
    }

    /** The code "sent by SMS" to the phone the user gave last. */
    public synchronized String phoneCode(String username) {
        return user(username).phoneCode;
    }

    /** The reset token "sent by e-mail" last to this user. */
    public synchronized String resetToken(String username) {
        String found = null;
        for (Map.Entry<String, User> e : resetTokens.entrySet()) {
            if (e.getValue() == user(username)) found = e.getKey();
        }
        return found;
    }

    /** A token of an open session of this user, or null. */
    public synchronized String sessionToken(String username) {
        for (Map.Entry<String, User> e : sessions.entrySet()) {
            if (e.getValue() == user(username)) return e.getKey();
        }
        return null;
    }

    public synchronized List<JsonObject> beaconEvents() {
        return new ArrayList<JsonObject>(beaconEvents);
    }

    /** The Facebook ad id a device sent, or null. */
    public synchronized String facebookAdId(String deviceId) {
        return facebookAdIds.get(deviceId);
    }

    public synchronized List<JsonObject> suspiciousReports() {
        return new ArrayList<JsonObject>(suspiciousReports);
    }

    public synchronized Map<Integer, String[]> notificationTokens(String deviceId) {
        Map<Integer, String[]> m = deviceTokens.get(deviceId);
        return m == null ? new HashMap<Integer, String[]>() : new HashMap<Integer, String[]>(m);
    }

    public synchronized long likes(boolean product, long id) {
        Long n = (product ? productLikes : bookLikes).get(id);
        return n == null ? 0 : n;
    }

    public synchronized int productLeads(long productId) {
        Integer n = productLeads.get(productId);
        return n == null ? 0 : n;
    }

    synchronized byte[] media(String path) {
        byte[] uploaded = media.get(path);
        return uploaded != null ? uploaded : MediaPictures.render(seed, path);
    }

    // ------------------------------------------------------------------ dispatch

    public synchronized JsonObject handle(Request r) {
        String[] parts = r.path.split("/");
        // "", "api", "v1", device, rest...
        if (parts.length < 5 || !"api".equals(parts[1]) || !"v1".equals(parts[2])) return null;
        r.device = StubServer.decodePath(parts[3]);
        List<String> rest = new ArrayList<String>(Arrays.asList(parts).subList(4, parts.length));
        for (String[] route : ROUTES) {
            List<String> args = match(route[0].split("/"), rest);
            if (args != null) {
                r.args = args;
                return dispatch(route[1], r);
            }
        }
        return null;
    }

    private static List<String> match(String[] pattern, List<String> path) {
        List<String> args = new ArrayList<String>();
        for (int i = 0; i < pattern.length; i++) {
            if ("**".equals(pattern[i])) {
                if (i >= path.size()) return null;
                StringBuilder sb = new StringBuilder();
                for (int j = i; j < path.size(); j++) sb.append(j > i ? "/" : "").append(path.get(j));
                args.add(StubServer.decodePath(sb.toString()));
                return args;
            }
            if (i >= path.size()) return null;
            String seg = path.get(i);
            if ("#".equals(pattern[i])) {
                if (!seg.matches("-?\\d+|null")) return null;
                args.add(seg);
            } else if ("*".equals(pattern[i])) {
                args.add(StubServer.decodePath(seg));
            } else if (!pattern[i].equals(seg)) {
                return null;
            }
        }
        return pattern.length == path.size() ? args : null;
    }

    private JsonObject dispatch(String name, Request r) {
        User user = r.token == null ? null : sessions.get(r.token);
        if (user != null && user.blocked) return status(401, "Usuário bloqueado", "Sua conta está bloqueada.");
        switch (name) {
            // account (handlers that need no session)
            case "splash": return splash(r);
            case "login": return login(r);
            case "resetPassword": return resetPassword(r);
            case "changePassword": return changePassword(r);
            case "signUp": return signUp(r);
            case "saveNotificationToken": return saveNotificationToken(r, user);
            case "pushUnregister": return pushUnregister(r, user);
            case "facebookAdId":
                if (trim(r.params.get("adId")) == null) return status(400, "Facebook", "Id de anúncio vazio.");
                facebookAdIds.put(r.device, r.params.get("adId"));
                return ok();
            case "suspiciousApps": return suspiciousApps(r);
            // content (a session only personalises it)
            case "storeGroups": return storeGroups(r, null);
            case "searchStoreGroups": return storeGroups(r, r.params.get("q"));
            case "rewardStores": return rewardStores(r);
            case "store": return store(r, user);
            case "stores": return stores(r, user);
            case "shoppingCenterStores": return shoppingCenterStores(r, user);
            case "storeReport": return storeReport(r);
            case "nearbyStores": return nearbyStores(r, user);
            case "films": return films(r);
            case "cities": return put(ok(), "cities", array(list("cities")));
            case "actionLinks": return actionLinks(r);
            case "feed": return feed(r, user);
            case "subfeeds": return put(ok(), "subfeeds", array(list("subfeeds")));
            case "bookList": return bookList(r, user);
            case "book": return book(r, user);
            case "bookShareContent": return shareContent(r, false);
            case "productList": return productList(r, user);
            case "productResume": return productResume(r, user);
            case "productShareContent": return shareContent(r, true);
            case "productLead": return productLead(r);
            case "rewards": return rewards(r);
            case "scanProblems": return put(ok(), "dealReportIssueTypes", array(list("dealReportIssueTypes")));
            case "postalCode": return postalCode(r);
            case "uploadPicture": return uploadPicture(r, user);
            default:
                break;
        }
        if (user == null) {
            return status(403, "Sessão expirada", "Entre novamente na sua conta.");
        }
        switch (name) {
            case "logout":
                // AuthHelper.logout reads the new anonymous login and its balance from the answer.
                sessions.remove(r.token);
                r.token = null;
                return splash(r);
            case "updateUser": return updateUser(r, user);
            case "profile": return put(ok(), "login", loginInfo(user, r.token));
            case "phoneNumber": return phoneNumber(r, user);
            case "phoneVerification": return phoneVerification(r, user);
            case "resetPoints": return resetPoints(user);
            case "transactions": return transactions(r, user);
            case "pushClick": return pushClick(r, user);
            case "inviteContacts": return invite(r, user, "contacts");
            case "inviteFacebookFriends": return invite(r, user, "facebookFriendIds");
            case "likedStoreGroups": return likedStoreGroups(r, user);
            case "favoritableStoreGroups": return favoritableStoreGroups(r, user);
            case "saveFavorites": return saveFavorites(r, user);
            case "favorites": return favorites(r, user);
            case "bookLike": return like(r, user, false);
            case "productLike": return like(r, user, true);
            case "bookInteractivity": return bookInteractivity(r, user);
            case "walkin": return walkin(r, user, walkinStore(r.args.get(0)));
            case "walkinQr": return walkin(r, user, findBy("stores", "_walkinQr", r.params.get("envelope")));
            case "buyAndWin": return buyAndWin(r, user);
            case "scanNotification": return scanNotification(r, user);
            case "scanMission": return scanMission(r, user);
            case "surprise": return surprise(r, user);
            case "poll": return poll(r);
            case "pollAnswers": return pollAnswers(r, user);
            case "quizAnswer": return quizAnswer(r, user);
            case "introCompletion": return introCompletion(user);
            case "shareRewardRedemption": return shareRewardRedemption(r, user);
            case "promoCode": return promoCode(r, user);
            case "submitReceipt": return submitReceipt(r, user);
            case "receipts": return put(ok(), "receipts", newestFirst(user.receipts));
            case "redeemReward": return redeemReward(r, user, false);
            case "subscriptionReward": return redeemReward(r, user, true);
            case "is2bPrices": return is2bPrices(r);
            case "redeemIs2b": return redeemIs2b(r, user);
            case "markReward": return markReward(r, user);
            case "scanProblem": return scanProblem(r, user);
            case "address": return mainAddress(user);
            case "addresses": return put(ok(), "addresses", array(user.addresses));
            case "createAddress": return saveAddress(r, user, null);
            case "updateAddress": return updateAddress(r, user);
            case "deleteAddress": return deleteFrom(user.addresses, "addressId", argLong(r, 0), "Endereço");
            case "cards": return put(ok(), "cards", array(user.cards));
            case "registerCard": return registerCard(r);
            case "deleteCard": return deleteFrom(user.cards, "cardId", argLong(r, 0), "Cartão");
            case "deliveryCost": return deliveryCost(r, user);
            case "exchange": return exchange(r, user);
            case "purchase": return purchase(r, user);
            case "orders": return put(ok(), "orders", newestFirst(user.orders));
            case "orderDetail": return orderDetail(r, user);
            default:
                return null;
        }
    }

    // ------------------------------------------------------------------ account

    private JsonObject splash(Request r) {
        User user = r.token == null ? null : sessions.get(r.token);
        if (r.token != null && !r.token.isEmpty() && user == null) {
            return status(403, "Sessão expirada", "Entre novamente na sua conta.");
        }
        if (user == null) {
            User anonymous = new User();
            anonymous.userId = "anon-" + r.device;
            anonymous.isAnonymous = true;
            return auth(ok(), anonymous, null, 0);
        }
        return auth(ok(), user, r.token, 0);
    }

    private JsonObject login(Request r) {
        int appId = (int) argLong(r, 0);
        String login = trim(r.params.get("l"));
        String secret = r.params.get("p");
        User user;
        boolean created = false;
        if (appId == 1) {
            // Facebook: the sign-in hands over the identity's e-mail and its access token.
            if (!User.notEmpty(secret)) return status(400, "Facebook", "Não foi possível entrar com o Facebook.");
            user = login == null ? null : user(login);
            if (user == null) user = byFacebookToken(secret);
            if (user == null) {
                user = newUser(login != null ? login : "fb-" + Integer.toHexString(secret.hashCode()) + "@facebook.example");
                created = true;
            }
            user.facebookToken = secret;
        } else {
            user = login == null ? null : user(login);
            if (user == null && login != null) user = byCpf(login);
            if (user == null || user.password == null || !user.password.equals(secret)) {
                return status(400, "Não foi possível entrar", "E-mail ou senha incorretos.");
            }
        }
        if (user.blocked) return status(401, "Usuário bloqueado", "Sua conta está bloqueada.");
        String token = openSession(user);
        JsonObject body = auth(ok(), user, token, 0);
        body.getAsJsonObject("login").addProperty("createdAccount", created);
        return body;
    }

    private JsonObject signUp(Request r) {
        String email = trim(r.params.get("l"));
        String password = r.params.get("p");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return status(400, "Cadastro", "Informe um e-mail válido.");
        }
        if (password == null || password.length() < 6) {
            return status(400, "Cadastro", "A senha deve ter pelo menos 6 caracteres.");
        }
        if (user(email) != null) return status(409, "Cadastro", "Este e-mail já está cadastrado.");
        String cpf = digits(r.params.get("cpf"));
        if (cpf != null && byCpf(cpf) != null) return status(409, "Cadastro", "Este CPF já está cadastrado.");
        User user = newUser(email);
        user.password = password;
        JsonObject error = applyProfile(r, user);
        if (error != null) {
            usersByName.remove(email.toLowerCase(Locale.ROOT));
            return error;
        }
        String token = openSession(user);
        JsonObject body = auth(ok(), user, token, 0);
        body.getAsJsonObject("login").addProperty("createdAccount", true);
        return body;
    }

    private JsonObject updateUser(Request r, User user) {
        String cpf = digits(r.params.get("cpf"));
        User other = cpf == null ? null : byCpf(cpf);
        if (other != null && other != user) return status(409, "Cadastro", "Este CPF já está cadastrado.");
        JsonObject error = applyProfile(r, user);
        return error != null ? error : auth(ok(), user, r.token, 0);
    }

    private JsonObject applyProfile(Request r, User user) {
        Map<String, String> p = r.params;
        if (p.containsKey("birthday")) {
            long birthDay = parseDate(p.get("birthday"));
            if (birthDay == Long.MIN_VALUE) return status(400, "Cadastro", "Data de nascimento inválida.");
            user.birthDay = birthDay;
        }
        if (p.containsKey("cpf")) {
            String cpf = digits(p.get("cpf"));
            if (cpf == null || cpf.length() != 11) return status(400, "Cadastro", "CPF inválido.");
            user.cpf = cpf;
        }
        if (p.containsKey("cep")) {
            String cep = digits(p.get("cep"));
            if (cep == null || cep.length() != 8) return status(400, "Cadastro", "CEP inválido.");
            user.cep = cep;
        }
        if (p.containsKey("name")) user.name = trim(p.get("name"));
        if (p.containsKey("lastName")) user.lastName = trim(p.get("lastName"));
        if (p.containsKey("sex")) user.sex = trim(p.get("sex"));
        if (p.containsKey("profilePictureUrl")) user.picture = trim(p.get("profilePictureUrl"));
        return null;
    }

    private JsonObject uploadPicture(Request r, User user) {
        if (r.file == null || r.file.length == 0) return status(400, "Foto", "Nenhuma imagem recebida.");
        // Sign-up uploads the picture before the account exists; the form then sends its URL.
        String owner = user != null ? user.userId : "anon-" + r.device;
        String path = "/media/pictures/" + owner + "-" + ids.incrementAndGet() + ".jpg";
        media.put(path, r.file);
        String url = "https://" + StubServer.APP_HOST + path;
        if (user != null) user.picture = url;
        return put(ok(), "url", prim(url));
    }

    private JsonObject resetPassword(Request r) {
        String login = trim(r.params.get("l"));
        User user = login == null ? null : user(login);
        if (user == null && login != null) user = byCpf(login);
        if (user == null) return status(404, "Recuperar senha", "Não encontramos uma conta com esse e-mail ou CPF.");
        resetTokens.put(UUID.randomUUID().toString(), user);
        return status(200, "Recuperar senha", "Enviamos um e-mail com as instruções para " + user.username + ".");
    }

    private JsonObject changePassword(Request r) {
        boolean isReset = "true".equals(r.params.get("isReset"));
        User user = r.token == null ? null : (isReset ? resetTokens.get(r.token) : sessions.get(r.token));
        if (user == null) {
            return isReset ? status(404, "Alterar senha", "O link de recuperação expirou.")
                    : status(403, "Sessão expirada", "Entre novamente na sua conta.");
        }
        String newPassword = r.params.get("newPassword");
        if (!isReset && (user.password == null || !user.password.equals(r.params.get("currentPassword")))) {
            return status(400, "Alterar senha", "A senha atual está incorreta.");
        }
        if (newPassword == null || newPassword.length() < 6) {
            return status(400, "Alterar senha", "A senha deve ter pelo menos 6 caracteres.");
        }
        if (!newPassword.equals(r.params.get("newPasswordConfirmation"))) {
            return status(400, "Alterar senha", "A confirmação não confere com a nova senha.");
        }
        user.password = newPassword;
        String token = r.token;
        if (isReset) {
            resetTokens.remove(r.token);
            token = openSession(user);
        }
        return auth(status(200, "Alterar senha", "Senha alterada."), user, token, 0);
    }

    private JsonObject phoneNumber(Request r, User user) {
        String phone = digits(r.params.get("phone"));
        if (phone == null || phone.length() < 10 || phone.length() > 11) {
            return status(400, "Celular", "Informe o DDD e o número do celular.");
        }
        user.pendingPhone = phone;
        user.phoneCode = String.format(Locale.ROOT, "%04d", random.nextInt(10000));
        return status(200, "Celular", "Enviamos um SMS com o código de validação.");
    }

    private JsonObject phoneVerification(Request r, User user) {
        String phone = digits(r.params.get("phone"));
        String code = trim(r.params.get("code"));
        if (user.phoneCode == null || phone == null || !phone.equals(user.pendingPhone)
                || !user.phoneCode.equals(code)) {
            return status(400, "Celular", "Código de validação incorreto.");
        }
        user.phoneNumber = phone;
        user.hasValidPhoneNumber = true;
        user.phoneCode = null;
        user.pendingPhone = null;
        return status(200, "Celular", "Número validado.");
    }

    private JsonObject resetPoints(User user) {
        if (user.balance != 0) credit(user, -user.balance, "RETURN", "Pontos zerados", null);
        return ok();
    }

    private JsonObject transactions(Request r, User user) {
        int offset = (int) lng(r, "offset", 0);
        int limit = (int) lng(r, "limit", 20);
        return put(ok(), "transactions", page(newestFirst(user.transactions), offset, limit));
    }

    private JsonObject saveNotificationToken(Request r, User user) {
        int appId = (int) argLong(r, 0);
        String[] tokens = {r.params.get("token"), r.params.get("sToken")};
        Map<Integer, String[]> m = deviceTokens.get(r.device);
        if (m == null) deviceTokens.put(r.device, m = new HashMap<Integer, String[]>());
        m.put(appId, tokens);
        if (user != null) user.appTokens.put(appId, tokens);
        return ok();
    }

    private JsonObject pushUnregister(Request r, User user) {
        int appId = (int) lng(r, "authAppId", 0);
        Map<Integer, String[]> m = deviceTokens.get(r.device);
        if (m != null) m.remove(appId);
        if (user != null) user.appTokens.remove(appId);
        return ok();
    }

    private JsonObject suspiciousApps(Request r) {
        JsonArray reported = parseArray(r.params.get("suspectApps"));
        JsonArray flagged = new JsonArray();
        for (JsonElement e : reported) {
            String name = e.isJsonObject() ? str(e.getAsJsonObject(), "packageName") : null;
            JsonObject known = findBy("blacklistedApps", "packageName", name);
            if (known != null) flagged.add(known.deepCopy());
        }
        JsonObject report = new JsonObject();
        report.addProperty("device", r.device);
        report.add("suspectApps", reported);
        suspiciousReports.add(report);
        return put(ok(), "blacklistedApps", flagged);
    }

    private JsonObject invite(Request r, User user, String param) {
        JsonArray invited = parseArray(r.params.get(param));
        int added = 0;
        for (JsonElement e : invited) {
            JsonObject inv = new JsonObject();
            inv.addProperty("channel", param);
            inv.add("who", e);
            boolean known = false;
            for (JsonObject old : user.invitations) known |= old.get("who").equals(e);
            if (!known) {
                user.invitations.add(inv);
                added++;
            }
        }
        return status(200, "Convites", added + " convite(s) enviado(s).");
    }

    // ------------------------------------------------------------------ stores and content

    private JsonObject storeGroups(Request r, String query) {
        List<JsonObject> groups = new ArrayList<JsonObject>();
        for (JsonObject g : list("storeGroups")) {
            if (query == null || fold(str(g, "name")).contains(fold(query))) groups.add(g);
        }
        final String sortBy = r.params.get("sortBy");
        final Request request = r;
        if (sortBy != null && !"null".equals(sortBy)) {
            Collections.sort(groups, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    // The stores tab sends "distance", "likes" or "name".
                    if ("popular".equals(sortBy) || "likes".equals(sortBy)) return Long.compare(groupLikes(b), groupLikes(a));
                    if ("distance".equals(sortBy)) return Double.compare(groupDistance(a, request), groupDistance(b, request));
                    return fold(str(a, "name")).compareTo(fold(str(b, "name")));
                }
            });
        }
        return put(ok(), "storeGroups", page(groups, (int) lng(r, "offset", 0), (int) lng(r, "limit", 20)));
    }

    private double groupDistance(JsonObject group, Request r) {
        List<JsonObject> stores = storesOfGroup(num(group, "storeGroupId"), r);
        return stores.isEmpty() ? Double.MAX_VALUE : distance(dbl(r, "lat"), dbl(r, "lon"), stores.get(0));
    }

    private long groupLikes(JsonObject group) {
        long n = 0;
        for (JsonObject b : list("books")) {
            if (num(b, "_storeGroupId") == num(group, "storeGroupId")) n += likes(false, num(b, "bookId"));
        }
        return n;
    }

    private JsonObject likedStoreGroups(Request r, User user) {
        List<JsonObject> groups = new ArrayList<JsonObject>();
        for (JsonObject g : list("storeGroups")) {
            long id = num(g, "storeGroupId");
            int liked = 0;
            for (Long b : user.likedBooks) liked += num(find("books", "bookId", b), "_storeGroupId") == id ? 1 : 0;
            for (Long p : user.likedProducts) liked += num(find("products", "productId", p), "_storeGroupId") == id ? 1 : 0;
            if (liked > 0) {
                JsonObject o = pub(g);
                o.addProperty("likedCount", liked);
                groups.add(o);
            }
        }
        JsonObject body = ok();
        body.addProperty("count", groups.size());
        return put(body, "storeGroups", page(groups, (int) lng(r, "offset", 0), (int) lng(r, "limit", 20)));
    }

    private JsonObject storeReport(Request r) {
        JsonObject store = find("stores", "storeId", argLong(r, 0));
        if (store == null) return status(404, "Loja", "Loja não encontrada.");
        JsonObject report = new JsonObject();
        report.addProperty("storeId", argLong(r, 0));
        report.addProperty("typeId", lng(r, "typeId", 0));
        storeReports.add(report);
        return ok();
    }

    /** Favoritable groups, those with a store in the "city" param when it is given; popular = liked. */
    private JsonObject favoritableStoreGroups(Request r, User user) {
        String city = r.params.get("city");
        JsonArray out = new JsonArray();
        for (JsonObject g : list("storeGroups")) {
            if (!bool(g, "isFavoritable")) continue;
            boolean inCity = city == null || city.isEmpty();
            for (JsonObject s : storesOfGroup(num(g, "storeGroupId"), r)) inCity |= fold(city).equals(fold(str(s, "city")));
            if (!inCity) continue;
            JsonObject o = new JsonObject();
            o.addProperty("storeGroupId", num(g, "storeGroupId"));
            o.addProperty("name", str(g, "name"));
            o.addProperty("thumbnail", str(g, "thumbnail"));
            o.addProperty("isFavorite", user.favoriteStoreGroups.contains(num(g, "storeGroupId")));
            o.addProperty("isPopular", groupLikes(g) > 0);
            out.add(o);
        }
        return put(ok(), "favoritableStoreGroups", out);
    }

    /** One page of the user's favourite store groups, in id order, each with its deals. */
    private JsonObject favorites(Request r, User user) {
        List<JsonObject> groups = new ArrayList<JsonObject>();
        for (JsonObject g : list("storeGroups")) {
            if (!user.favoriteStoreGroups.contains(num(g, "storeGroupId"))) continue;
            JsonObject o = pub(g);
            List<JsonObject> deals = new ArrayList<JsonObject>();
            for (JsonObject d : list("deals")) if (num(d, "_storeGroupId") == num(g, "storeGroupId")) deals.add(pub(d));
            o.add("deals", array(deals));
            groups.add(o);
        }
        return put(ok(), "favorites", page(groups, (int) lng(r, "offset", 0), (int) lng(r, "limit", 20)));
    }

    private JsonObject saveFavorites(Request r, User user) {
        for (JsonElement e : parseArray(r.params.get("removed"))) user.favoriteStoreGroups.remove(e.getAsLong());
        for (JsonElement e : parseArray(r.params.get("added"))) {
            JsonObject g = find("storeGroups", "storeGroupId", e.getAsLong());
            if (g == null || !bool(g, "isFavoritable")) return status(400, "Favoritos", "Loja não pode ser favorita.");
        }
        for (JsonElement e : parseArray(r.params.get("added"))) user.favoriteStoreGroups.add(e.getAsLong());
        return ok();
    }

    private JsonObject rewardStores(Request r) {
        long groupId = argLong(r, 0);
        JsonObject group = find("storeGroups", "storeGroupId", groupId);
        if (group == null) return status(404, "Loja", "Loja não encontrada.");
        List<JsonObject> stores = new ArrayList<JsonObject>();
        for (JsonObject s : list("stores")) if (num(s, "storeGroupId") == groupId) stores.add(s);
        return put(put(ok(), "storeGroups", array(Collections.singletonList(group))), "stores", array(stores));
    }

    private JsonObject store(Request r, User user) {
        long groupId = lng(r, "storeGroupId", 0);
        JsonObject group = find("storeGroups", "storeGroupId", groupId);
        if (group == null) return status(404, "Loja", "Loja não encontrada.");
        JsonObject store = null;
        if (lng(r, "storeId", 0) != 0) {
            // A store page opened from its group sends store id 0: the nearest store answers.
            store = find("stores", "storeId", lng(r, "storeId", 0));
            if (store == null || num(store, "storeGroupId") != groupId) return status(404, "Loja", "Loja não encontrada.");
        } else {
            List<JsonObject> near = storesOfGroup(groupId, r);
            if (!near.isEmpty()) store = near.get(0);
        }
        return storeBody(ok(), group, store, user, !"false".equals(r.params.get("includeUsedInteractivities")));
    }

    private JsonObject storeBody(JsonObject body, JsonObject group, JsonObject store, User user, boolean includeUsed) {
        long groupId = num(group, "storeGroupId");
        body.add("storeGroup", pub(group));
        if (store != null) body.add("store", pub(store));
        body.addProperty("url", store != null ? str(store, "url") : str(group, "url"));

        JsonObject marketing = new JsonObject();
        List<JsonObject> books = new ArrayList<JsonObject>();
        for (JsonObject b : list("books")) if (num(b, "_storeGroupId") == groupId) books.add(bookOut(b, user));
        if (!books.isEmpty()) marketing.add("spotlightBook", books.get(0));
        marketing.addProperty("bookCount", books.size());
        List<JsonObject> latest = new ArrayList<JsonObject>();
        List<JsonObject> liked = new ArrayList<JsonObject>();
        for (JsonObject p : list("products")) {
            if (num(p, "_storeGroupId") != groupId) continue;
            latest.add(0, productOut(p, user));
            if (user != null && user.likedProducts.contains(num(p, "productId"))) liked.add(productOut(p, user));
        }
        marketing.add("latestProducts", page(latest, 0, 10));
        marketing.addProperty("latestProductsCount", latest.size());
        marketing.add("likedProducts", array(liked));
        marketing.addProperty("likedProductsCount", liked.size());
        body.add("marketingContent", marketing);

        Map<String, JsonObject> summaries = new LinkedHashMap<String, JsonObject>();
        for (JsonObject i : list("interactivities")) {
            if (num(i, "_storeGroupId") != groupId) continue;
            String type = str(i, "_type");
            if ("BOOK".equals(type) || "INSTANT".equals(type) && !includeUsed && used(user, i, store)) continue;
            boolean isUsed = used(user, i, store);
            if (isUsed && !includeUsed) continue;
            JsonObject summary = summaries.get(type);
            if (summary == null) {
                summary = new JsonObject();
                summary.addProperty("interactivityType", type);
                summary.add("interactivities", new JsonArray());
                summary.addProperty("label", str(settings.getAsJsonObject("labels"), type));
                summary.addProperty("callToAction", str(settings.getAsJsonObject("callsToAction"), type));
                summary.addProperty("amount", 0);
                summary.addProperty("sellInteractivityMode", str(group, "_sellInteractivityMode"));
                summaries.put(type, summary);
            }
            summary.getAsJsonArray("interactivities").add(interactivityOut(i, user, store));
            if (!isUsed) summary.addProperty("amount", num(summary, "amount") + num(i, "amount"));
        }
        body.add("interactivitySummaries", array(new ArrayList<JsonObject>(summaries.values())));

        List<JsonObject> deals = new ArrayList<JsonObject>();
        for (JsonObject d : list("deals")) {
            if (num(d, "_storeGroupId") != groupId) continue;
            JsonObject o = pub(d);
            JsonObject i = find("interactivities", "interactivityId", num(d, "_interactivityId"));
            if (i != null) o.add("interactivity", interactivityOut(i, user, store));
            JsonObject reward = find("rewards", "rewardId", num(d, "_rewardId"));
            if (reward != null) o.add("reward", pub(reward));
            deals.add(o);
        }
        return put(body, "deals", array(deals));
    }

    private JsonObject interactivityOut(JsonObject i, User user, JsonObject store) {
        JsonObject o = pub(i);
        o.addProperty("alreadyUsed", used(user, i, store));
        return o;
    }

    private boolean used(User user, JsonObject interactivity, JsonObject store) {
        if (user == null) return false;
        if ("WALKIN".equals(str(interactivity, "_type"))) {
            return store != null && user.walkins.contains(num(store, "storeId") + "/" + today());
        }
        return user.usedInteractivities.contains(num(interactivity, "interactivityId"));
    }

    private List<JsonObject> storesOfGroup(long groupId, Request r) {
        List<JsonObject> stores = new ArrayList<JsonObject>();
        for (JsonObject s : list("stores")) if (num(s, "storeGroupId") == groupId) stores.add(s);
        sortByDistance(stores, dbl(r, "lat"), dbl(r, "lon"));
        return stores;
    }

    private void sortByDistance(List<JsonObject> stores, final double lat, final double lon) {
        Collections.sort(stores, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Double.compare(distance(lat, lon, a), distance(lat, lon, b));
            }
        });
    }

    private static double distance(double lat, double lon, JsonObject store) {
        double lat2 = store.get("latitude").getAsDouble();
        double lon2 = store.get("longitude").getAsDouble();
        double dLat = Math.toRadians(lat2 - lat);
        double dLon = Math.toRadians(lon2 - lon);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private JsonObject nearbyStore(JsonObject store, User user, Request r) {
        JsonObject group = find("storeGroups", "storeGroupId", num(store, "storeGroupId"));
        JsonObject o = new JsonObject();
        o.addProperty("storeGroupId", num(store, "storeGroupId"));
        o.addProperty("storeId", num(store, "storeId"));
        o.addProperty("name", str(group, "name"));
        o.addProperty("storeName", str(store, "name"));
        o.addProperty("thumbnail", str(group, "thumbnail"));
        o.add("latitude", store.get("latitude"));
        o.add("longitude", store.get("longitude"));
        o.addProperty("distance", (float) distance(dbl(r, "lat"), dbl(r, "lon"), store));
        o.addProperty("floor", str(store, "floor"));
        o.addProperty("storeGroupCategoryId", num(group, "storeGroupCategoryId"));
        o.addProperty("storeGroupCategoryName", str(group, "_categoryName"));
        o.addProperty("isShoppingCenter", bool(store, "isShoppingCenter"));
        o.addProperty("isShoppingCenterStore", num(store, "shoppingCenterId") > 0);
        o.addProperty("callToActionPhrase", str(group, "_callToActionPhrase"));
        if (store.has("_shoppingCenterCategories")) o.add("shoppingCenterCategories", store.get("_shoppingCenterCategories"));
        int amount = 0;
        Map<String, Integer> totals = new HashMap<String, Integer>();
        boolean surprise = false;
        for (JsonObject i : list("interactivities")) {
            if (num(i, "_storeGroupId") != num(store, "storeGroupId") || used(user, i, store)) continue;
            String type = str(i, "_type");
            if ("BOOK".equals(type)) continue;
            amount += (int) num(i, "amount");
            totals.put(type, (totals.containsKey(type) ? totals.get(type) : 0) + 1);
            surprise |= "INSTANT".equals(type);
        }
        o.addProperty("amount", amount);
        o.addProperty("hasInstantSurprise", surprise);
        o.addProperty("totalWalkinInteractivity", totals.containsKey("WALKIN") ? totals.get("WALKIN") : 0);
        o.addProperty("totalSellInteractivity", totals.containsKey("SELL") ? totals.get("SELL") : 0);
        o.addProperty("totalScan", totals.containsKey("SCAN") ? totals.get("SCAN") : 0);
        o.addProperty("totalQuiz", totals.containsKey("QUIZ") ? totals.get("QUIZ") : 0);
        o.addProperty("totalPoll", totals.containsKey("POLL") ? totals.get("POLL") : 0);
        return o;
    }

    /** Stores within 20 km of the request's fix, nearest first; 404 when there is none. */
    private JsonObject nearbyStores(Request r, User user) {
        List<JsonObject> stores = new ArrayList<JsonObject>(list("stores"));
        sortByDistance(stores, dbl(r, "lat"), dbl(r, "lon"));
        JsonArray out = new JsonArray();
        for (JsonObject s : stores) {
            if (distance(dbl(r, "lat"), dbl(r, "lon"), s) <= 20000) out.add(nearbyStore(s, user, r));
        }
        if (out.size() == 0) return status(404, "Lojas", "Nenhuma loja por perto.");
        return put(ok(), "nearbyStores", out);
    }

    private JsonObject stores(Request r, User user) {
        long groupId = lng(r, "storeGroupId", 0);
        if (find("storeGroups", "storeGroupId", groupId) == null) return status(404, "Loja", "Loja não encontrada.");
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject s : storesOfGroup(groupId, r)) out.add(nearbyStore(s, user, r));
        return put(ok(), "stores", page(out, (int) lng(r, "offset", 0), (int) lng(r, "limit", 20)));
    }

    private JsonObject shoppingCenterStores(Request r, User user) {
        long centerId = lng(r, "storeId", 0);
        JsonObject center = find("stores", "storeId", centerId);
        if (center == null || !bool(center, "isShoppingCenter")) return status(404, "Shopping", "Shopping não encontrado.");
        boolean dining = "true".equals(r.params.get("isDiningVenue"));
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject s : list("stores")) {
            if (num(s, "shoppingCenterId") == centerId && bool(s, "_isDiningVenue") == dining) {
                out.add(nearbyStore(s, user, r));
            }
        }
        return put(ok(), "stores", array(out));
    }

    private JsonObject films(Request r) {
        // The app sends a cinema's store id, or (CinemasActivity) the id of the centre's store group.
        long storeId = lng(r, "storeId", 0);
        JsonObject store = find("stores", "storeId", storeId);
        if (store == null && find("storeGroups", "storeGroupId", storeId) == null) return status(404, "Cinema", "Cinema não encontrado.");
        List<JsonObject> films = new ArrayList<JsonObject>();
        for (JsonObject f : list("films")) {
            JsonObject cinema = find("stores", "storeId", num(f, "_storeId"));
            if (store != null ? num(f, "_storeId") == storeId : cinema != null && num(cinema, "storeGroupId") == storeId) films.add(f);
        }
        return put(ok(), "films", array(films));
    }

    private JsonObject actionLinks(Request r) {
        long placement = lng(r, "actionPlacementId", 0);
        Long storeId = r.params.containsKey("storeId") ? lng(r, "storeId", 0) : null;
        return put(ok(), "actionLinks", array(actionLinksFor(placement, storeId, null)));
    }

    private List<JsonObject> actionLinksFor(long placement, Long storeId, Long bookId) {
        List<JsonObject> links = new ArrayList<JsonObject>();
        for (JsonObject a : list("actionLinks")) {
            JsonObject action = a.getAsJsonObject("action");
            if (bookId != null ? num(a, "_bookId") != bookId : num(action, "placementId") != placement) continue;
            if (storeId != null && a.has("_storeId") && num(a, "_storeId") != storeId) continue;
            links.add(a);
        }
        return links;
    }

    private JsonObject feed(Request r, User user) {
        List<JsonObject> items = new ArrayList<JsonObject>();
        List<JsonObject> links = actionLinksFor(1, null, null);
        if (!links.isEmpty()) {
            JsonObject item = new JsonObject();
            item.addProperty("type", "actionLink");
            item.add("actionLinks", array(links));
            items.add(item);
        }
        items.addAll(bookItems(user, null, null));
        return feedBody(items, r);
    }

    private JsonObject bookList(Request r, User user) {
        Boolean liked = r.params.containsKey("liked") ? "true".equals(r.params.get("liked")) : null;
        Long groupId = r.params.containsKey("storeGroupId") ? lng(r, "storeGroupId", 0) : null;
        return feedBody(bookItems(user, liked, groupId), r);
    }

    private List<JsonObject> bookItems(User user, Boolean liked, Long groupId) {
        List<JsonObject> items = new ArrayList<JsonObject>();
        for (JsonObject b : list("books")) {
            if (groupId != null && num(b, "_storeGroupId") != groupId) continue;
            boolean isLiked = user != null && user.likedBooks.contains(num(b, "bookId"));
            if (liked != null && liked != isLiked) continue;
            JsonObject item = new JsonObject();
            item.addProperty("type", "book");
            item.add("book", bookOut(b, user));
            items.add(item);
        }
        return items;
    }

    private JsonObject feedBody(List<JsonObject> items, Request r) {
        JsonObject body = ok();
        body.addProperty("count", items.size());
        return put(body, "items", page(items, (int) lng(r, "offset", 0), (int) lng(r, "limit", 20)));
    }

    private JsonObject bookOut(JsonObject b, User user) {
        JsonObject o = pub(b);
        long id = num(b, "bookId");
        o.addProperty("likes", likes(false, id));
        o.addProperty("liked", user != null && user.likedBooks.contains(id));
        JsonObject i = find("interactivities", "interactivityId", num(b, "_interactivityId"));
        o.addProperty("hasBeenViewed", i != null && user != null && used(user, i, null));
        return o;
    }

    private JsonObject productOut(JsonObject p, User user) {
        JsonObject o = new JsonObject();
        long id = num(p, "productId");
        o.addProperty("productId", id);
        o.addProperty("name", str(p, "name"));
        o.addProperty("pictureUrl", str(p, "pictureUrl"));
        o.addProperty("likes", likes(true, id));
        o.addProperty("liked", user != null && user.likedProducts.contains(id));
        if (p.has("price")) o.add("price", p.get("price"));
        return o;
    }

    private JsonObject book(Request r, User user) {
        long bookId = lng(r, "bookId", 0);
        JsonObject b = find("books", "bookId", bookId);
        if (b == null) return status(404, "Book", "Book não encontrado.");
        List<JsonObject> products = new ArrayList<JsonObject>();
        for (JsonObject p : list("products")) if (num(p, "_bookId") == bookId) products.add(productOut(p, user));
        JsonObject body = put(ok(), "book", bookOut(b, user));
        body.add("products", page(products, (int) lng(r, "offset", 0), (int) lng(r, "limit", 20)));
        body.addProperty("count", products.size());
        body.add("actionLinks", array(actionLinksFor(0, null, bookId)));
        JsonObject i = find("interactivities", "interactivityId", num(b, "_interactivityId"));
        if (i != null) body.add("interactivity", interactivityOut(i, user, null));
        return body;
    }

    private JsonObject productList(Request r, User user) {
        Boolean liked = r.params.containsKey("liked") ? "true".equals(r.params.get("liked")) : null;
        Long groupId = r.params.containsKey("storeGroupId") ? lng(r, "storeGroupId", 0) : null;
        Long subfeedId = r.params.containsKey("subfeedId") ? lng(r, "subfeedId", 0) : null;
        List<Long> subfeeds = new ArrayList<Long>();
        if (subfeedId != null) collectSubfeeds(seed.getAsJsonArray("subfeeds"), subfeedId, false, subfeeds);
        List<JsonObject> products = new ArrayList<JsonObject>();
        for (JsonObject p : list("products")) {
            if (groupId != null && num(p, "_storeGroupId") != groupId) continue;
            if (subfeedId != null && !subfeeds.contains(num(p, "_subfeedId"))) continue;
            if (liked != null && liked != (user != null && user.likedProducts.contains(num(p, "productId")))) continue;
            products.add(productOut(p, user));
        }
        JsonObject body = put(ok(), "products", page(products, (int) lng(r, "offset", 0), (int) lng(r, "limit", 20)));
        body.addProperty("count", products.size());
        return put(body, "actionLinks", new JsonArray());
    }

    private static void collectSubfeeds(JsonArray feeds, long id, boolean inside, List<Long> into) {
        if (feeds == null) return;
        for (JsonElement e : feeds) {
            JsonObject f = e.getAsJsonObject();
            boolean match = inside || num(f, "subfeedId") == id;
            if (match) into.add(num(f, "subfeedId"));
            collectSubfeeds(f.getAsJsonArray("subCategories"), id, match, into);
        }
    }

    private JsonObject productResume(Request r, User user) {
        JsonObject p = find("products", "productId", lng(r, "productId", 0));
        if (p == null) return status(404, "Produto", "Produto não encontrado.");
        JsonObject o = pub(p);
        long id = num(p, "productId");
        o.addProperty("likes", likes(true, id));
        o.addProperty("liked", user != null && user.likedProducts.contains(id));
        JsonObject group = find("storeGroups", "storeGroupId", num(p, "_storeGroupId"));
        o.addProperty("storeGroupName", str(group, "name"));
        o.addProperty("storeGroupThumbnail", str(group, "thumbnail"));
        JsonArray sizes = new JsonArray();
        for (JsonObject s : list(p, "sizes")) {
            JsonObject size = s.deepCopy();
            int left = stock.get(id + "/" + num(s, "sizeId"));
            size.addProperty("quantityInStock", left);
            size.addProperty("available", left > 0);
            sizes.add(size);
        }
        o.add("sizes", sizes);
        List<JsonObject> stores = storesOfGroup(num(p, "_storeGroupId"), r);
        if (!stores.isEmpty()) {
            JsonObject s = stores.get(0);
            JsonObject nearest = new JsonObject();
            nearest.addProperty("storeId", num(s, "storeId"));
            nearest.addProperty("storeName", str(s, "name"));
            nearest.addProperty("storeGroupId", num(s, "storeGroupId"));
            nearest.addProperty("distance", distance(dbl(r, "lat"), dbl(r, "lon"), s));
            nearest.add("latitude", s.get("latitude"));
            nearest.add("longitude", s.get("longitude"));
            nearest.addProperty("thumbnail", str(group, "thumbnail"));
            o.add("nearestStore", nearest);
        }
        return put(ok(), "product", o);
    }

    private JsonObject shareContent(Request r, boolean product) {
        long bookId = lng(r, "bookId", 0);
        int channel = (int) lng(r, "channelId", 0);
        JsonObject item = product ? find("products", "productId", lng(r, "productId", 0)) : find("books", "bookId", bookId);
        if (item == null) return status(404, "Compartilhar", "Conteúdo não encontrado.");
        JsonObject c = new JsonObject();
        String name = product ? str(item, "name") : str(item, "real");
        String link = "https://" + StubServer.APP_HOST + (product ? "/p/" + num(item, "productId") : "/b/" + bookId);
        c.addProperty("name", name);
        c.addProperty("link", link);
        c.addProperty("picture", str(item, "pictureUrl"));
        c.addProperty("desc", product ? str(item, "description") : str(item, "aspirational"));
        String template = str(settings.getAsJsonObject("shareMessages"), String.valueOf(channel));
        c.addProperty("message", (template != null ? template : "%s %s").replaceFirst("%s", name).replaceFirst("%s", link));
        return put(ok(), "channel", c);
    }

    private JsonObject like(Request r, User user, boolean product) {
        long id = argLong(r, 0);
        if (find(product ? "products" : "books", product ? "productId" : "bookId", id) == null) {
            return status(404, "Curtir", "Conteúdo não encontrado.");
        }
        java.util.Set<Long> set = product ? user.likedProducts : user.likedBooks;
        Map<Long, Long> counts = product ? productLikes : bookLikes;
        boolean like = !"true".equals(r.params.get("remove"));
        if (like && set.add(id)) counts.put(id, counts.get(id) + 1);
        if (!like && set.remove(id)) counts.put(id, counts.get(id) - 1);
        return ok();
    }

    private JsonObject productLead(Request r) {
        long id = argLong(r, 0);
        if (find("products", "productId", id) == null) return status(404, "Produto", "Produto não encontrado.");
        productLeads.put(id, productLeads(id) + 1);
        return ok();
    }

    // ------------------------------------------------------------------ points

    private JsonObject bookInteractivity(Request r, User user) {
        JsonObject b = find("books", "bookId", argLong(r, 0));
        if (b == null) return status(404, "Book", "Book não encontrado.");
        JsonObject i = find("interactivities", "interactivityId", num(b, "_interactivityId"));
        if (i == null) return status(404, "Book", "Este book não vale pontos.");
        if (!user.usedInteractivities.add(num(i, "interactivityId"))) {
            return status(409, "Book", "Você já ganhou os pontos deste book.");
        }
        return earned(user, (int) num(i, "amount"), "BOOK", str(b, "real"), null);
    }

    private JsonObject walkin(Request r, User user, JsonObject store) {
        if (store == null) return status(500, "Check-in", "Código de check-in inválido.");
        double lat = dbl(r, "wiLat");
        double lon = dbl(r, "wiLon");
        double radius = settings.has("walkinRadiusMeters") ? settings.get("walkinRadiusMeters").getAsDouble() : 1000;
        if ((lat != 0 || lon != 0) && distance(lat, lon, store) > radius) {
            return status(500, "Check-in", "Você precisa estar na loja para fazer check-in.");
        }
        JsonObject walkinInteractivity = null;
        for (JsonObject i : list("interactivities")) {
            if ("WALKIN".equals(str(i, "_type")) && num(i, "_storeGroupId") == num(store, "storeGroupId")) walkinInteractivity = i;
        }
        if (walkinInteractivity == null) return status(500, "Check-in", "Esta loja não tem check-in.");
        if (!user.walkins.add(num(store, "storeId") + "/" + today())) {
            return status(500, "Check-in", "Você já fez check-in nesta loja hoje.");
        }
        int amount = (int) num(walkinInteractivity, "amount");
        credit(user, amount, "WALKIN", "Check-in", store);
        JsonObject body = status(200, "Check-in", "Você ganhou " + amount + " pontos!");
        storeBody(body, find("storeGroups", "storeGroupId", num(store, "storeGroupId")), store, user, true);
        body.addProperty("amount", amount);
        body.addProperty("balance", user.balance);
        return body;
    }

    /** The store whose walk-in barcode was read: the code as sent, else its digits alone. */
    private JsonObject walkinStore(String code) {
        JsonObject store = findBy("stores", "_walkinCode", code);
        return store != null ? store : findBy("stores", "_walkinCode", digits(code));
    }

    private JsonObject buyAndWin(Request r, User user) {
        String envelope = r.params.get("envelope");
        JsonObject code = findBy("purchaseCodes", "envelope", envelope);
        if (code == null) return status(500, "Compre e ganhe", "Código inválido.");
        if (usedEnvelopes.containsKey(envelope)) return status(500, "Compre e ganhe", "Este código já foi utilizado.");
        JsonObject store = find("stores", "storeId", num(code, "storeId"));
        JsonObject i = find("interactivities", "interactivityId", num(code, "interactivityId"));
        if (store == null || i == null) return status(500, "Compre e ganhe", "Código inválido.");
        usedEnvelopes.put(envelope, user.userId);
        int amount = (int) Math.round(num(i, "amount") * Math.max(1.0, dbl(code, "value") / Math.max(1.0, dbl(i, "value"))));
        return earned(user, amount, "SELL", "Compre e ganhe", store);
    }

    private JsonObject scanNotification(Request r, User user) {
        JsonObject i = find("interactivities", "interactivityId", lng(r, "interactivityId", 0));
        JsonObject store = find("stores", "storeId", lng(r, "storeId", 0));
        if (i == null || !"SCAN".equals(str(i, "_type"))) return status(404, "Scan", "Scan não encontrado.");
        if (!r.args.get(0).equals(str(i, "_ean"))) return status(404, "Scan", "Este não é o produto do scan.");
        if (!user.usedInteractivities.add(num(i, "interactivityId"))) {
            return status(409, "Scan", "Você já ganhou os pontos deste scan.");
        }
        return earned(user, (int) num(i, "amount"), "SCAN", str(i, "scanProductName"), store);
    }

    private JsonObject scanMission(Request r, User user) {
        String ean = r.args.get(0);
        JsonObject mission = null;
        for (JsonObject m : list("scanMissions")) {
            for (JsonElement e : m.getAsJsonArray("_eans")) if (e.getAsString().equals(ean)) mission = m;
        }
        if (mission == null) return status(404, "Missão", "Este produto não faz parte da missão.");
        long id = num(mission, "missionId");
        java.util.Set<String> scanned = user.missionScans.get(id);
        if (scanned == null) user.missionScans.put(id, scanned = new java.util.HashSet<String>());
        int needed = (int) num(mission, "progressNeeded");
        boolean wasComplete = scanned.size() >= needed;
        scanned.add(ean);
        JsonObject body = ok();
        if (!wasComplete && scanned.size() >= needed) {
            credit(user, (int) num(mission, "amount"), "SCAN", str(mission, "name"), find("stores", "storeId", lng(r, "storeId", 0)));
            body.addProperty("message", str(mission, "_completedMessage"));
        } else {
            body.addProperty("message", str(mission, "_progressMessage"));
        }
        body.addProperty("progressNeeded", needed);
        body.addProperty("progressMade", Math.min(needed, scanned.size()));
        return body;
    }

    private JsonObject surprise(Request r, User user) {
        JsonObject i = find("interactivities", "interactivityId", lng(r, "interactivityId", 0));
        if (i == null || !"INSTANT".equals(str(i, "_type"))) return status(404, "Surpresa", "Surpresa não encontrada.");
        if (!user.usedInteractivities.add(num(i, "interactivityId"))) {
            return status(409, "Surpresa", "Você já abriu esta surpresa.");
        }
        return earned(user, (int) num(i, "amount"), "INSTANT", "Surpresa", find("stores", "storeId", lng(r, "storeId", 0)));
    }

    private JsonObject poll(Request r) {
        JsonObject i = find("interactivities", "interactivityId", lng(r, "interactivityId", 0));
        if (i == null || !"POLL".equals(str(i, "_type"))) return status(404, "Enquete", "Enquete não encontrada.");
        return put(ok(), "questions", array(list(i, "_questions")));
    }

    private JsonObject pollAnswers(Request r, User user) {
        JsonObject i = find("interactivities", "interactivityId", lng(r, "interactivityId", 0));
        if (i == null || !"POLL".equals(str(i, "_type"))) return status(404, "Enquete", "Enquete não encontrada.");
        List<JsonObject> questions = list(i, "_questions");
        List<Long> answers = parseIds(r.params.get("pollAnswerIds"));
        if (answers.size() != questions.size()) return status(400, "Enquete", "Responda todas as perguntas.");
        for (int q = 0; q < questions.size(); q++) {
            if (option(questions.get(q), answers.get(q)) == null) return status(400, "Enquete", "Resposta inválida.");
        }
        int amount = user.usedInteractivities.add(num(i, "interactivityId")) ? (int) num(i, "amount") : 0;
        JsonObject store = find("stores", "storeId", lng(r, "storeId", 0));
        if (amount > 0) credit(user, amount, "COMPLETED FORM", "Enquete", store);
        JsonObject body = ok();
        body.addProperty("amount", amount);
        body.addProperty("balance", user.balance);
        return body;
    }

    private JsonObject quizAnswer(Request r, User user) {
        JsonObject i = find("interactivities", "interactivityId", lng(r, "interactivityId", 0));
        if (i == null || !"QUIZ".equals(str(i, "_type"))) return status(404, "Quiz", "Quiz não encontrado.");
        long id = num(i, "interactivityId");
        if (user.usedInteractivities.contains(id)) return status(409, "Quiz", "Você já respondeu este quiz.");
        List<JsonObject> questions = list(i, "_questions");
        List<Boolean> given = user.quizAnswers.get(id);
        if (given == null) user.quizAnswers.put(id, given = new ArrayList<Boolean>());
        JsonObject body = ok();
        int amount = 0;
        boolean correct = false;
        if (r.params.containsKey("questionId")) {
            if (given.size() >= questions.size()) return status(409, "Quiz", "Você já respondeu este quiz.");
            JsonObject current = questions.get(given.size());
            if (num(current, "questionId") != lng(r, "questionId", 0)) return status(400, "Quiz", "Pergunta fora de ordem.");
            List<Long> answer = parseIds(r.params.get("answerIds"));
            List<Long> right = new ArrayList<Long>();
            for (JsonElement e : current.getAsJsonArray("_correctOptionIds")) right.add(e.getAsLong());
            Collections.sort(answer);
            Collections.sort(right);
            correct = answer.equals(right);
            given.add(correct);
            if (given.size() == questions.size()) {
                int hits = 0;
                for (Boolean b : given) hits += b ? 1 : 0;
                amount = (int) (num(i, "amount") * hits / questions.size());
                user.usedInteractivities.add(id);
                if (amount > 0) credit(user, amount, "QUIZ", "Quiz", find("stores", "storeId", lng(r, "storeId", 0)));
            }
        }
        if (given.size() < questions.size()) body.add("question", pub(questions.get(given.size())));
        body.addProperty("isCorrect", correct);
        body.addProperty("amount", amount);
        body.addProperty("balance", user.balance);
        return body;
    }

    private JsonObject introCompletion(User user) {
        int amount = 0;
        if (!user.introCompleted) {
            user.introCompleted = true;
            amount = (int) num(settings, "introAmount");
        }
        return earned(user, amount, "FINISHED TUTORIAL", "Tutorial concluído", null);
    }

    private JsonObject shareRewardRedemption(Request r, User user) {
        long userRewardId = lng(r, "userRewardId", 0);
        if (find(user.rewards, "userRewardId", userRewardId) == null) return status(404, "Compartilhar", "Prêmio não encontrado.");
        int amount = user.sharedUserRewards.add(userRewardId) ? (int) num(settings, "shareAmount") : 0;
        return earned(user, amount, "SHARE", "Compartilhamento", null);
    }

    private JsonObject pushClick(Request r, User user) {
        int amount = user.clickedPushes.add(r.args.get(0)) ? (int) num(settings, "pushClickAmount") : 0;
        return earned(user, amount, "PUSH", "Notificação", null);
    }

    private JsonObject promoCode(Request r, User user) {
        String code = trim(r.params.get("code"));
        JsonObject promo = null;
        for (JsonObject p : list("promoCodes")) if (code != null && str(p, "code").equalsIgnoreCase(code)) promo = p;
        if (promo == null) return status(404, "Código promocional", "Código inválido.");
        String key = str(promo, "code");
        if (num(promo, "expiresAt") > 0 && System.currentTimeMillis() > num(promo, "expiresAt")) {
            return status(410, "Código promocional", "Este código expirou.");
        }
        if (user.usedPromoCodes.contains(key)) return status(409, "Código promocional", "Você já usou este código.");
        int uses = promoUses.containsKey(key) ? promoUses.get(key) : 0;
        if (num(promo, "maxUses") > 0 && uses >= num(promo, "maxUses")) {
            return status(410, "Código promocional", "Este código esgotou.");
        }
        JsonObject reward = find("rewards", "rewardId", num(promo, "rewardId"));
        user.usedPromoCodes.add(key);
        promoUses.put(key, uses + 1);
        int amount = (int) num(promo, "amount");
        if (amount > 0) credit(user, amount, "RETURN", "Código " + key, null);
        JsonObject body = ok();
        body.addProperty("amount", amount);
        body.addProperty("balance", user.balance);
        if (reward != null) body.add("reward", giveReward(user, reward, null));
        return body;
    }

    private JsonObject submitReceipt(Request r, User user) {
        JsonObject store = find("stores", "storeId", lng(r, "storeId", 0));
        if (store == null) return status(404, "Nota fiscal", "Loja não encontrada.");
        if (r.file == null || r.file.length == 0) return status(400, "Nota fiscal", "Nenhuma imagem recebida.");
        JsonObject group = find("storeGroups", "storeGroupId", num(store, "storeGroupId"));
        JsonObject receipt = new JsonObject();
        receipt.addProperty("displayStatus", "Em análise");
        receipt.addProperty("storeName", str(store, "name"));
        receipt.addProperty("thumbnail", str(group, "thumbnail"));
        receipt.addProperty("storeGroupName", str(group, "name"));
        receipt.addProperty("statusDate", System.currentTimeMillis());
        receipt.addProperty("_bytes", r.file.length);
        user.receipts.add(receipt);
        // The receipt is read at once: a store group with a buy-and-win offer pays its points.
        for (JsonObject i : list("interactivities")) {
            if ("SELL".equals(str(i, "_type")) && num(i, "_storeGroupId") == num(store, "storeGroupId")) {
                credit(user, (int) num(i, "amount"), "SELL", "Nota fiscal", store);
                receipt.addProperty("displayStatus", "Aprovada");
                break;
            }
        }
        return status(200, "Nota fiscal", "Recebemos sua nota fiscal.");
    }

    // ------------------------------------------------------------------ rewards

    private JsonObject rewards(Request r) {
        List<String> types = Arrays.asList(String.valueOf(r.params.get("rewardTypes")).split(","));
        Long groupId = r.params.containsKey("rewardGroupId") ? lng(r, "rewardGroupId", 0) : null;
        Long rewardId = r.params.containsKey("rewardId") ? lng(r, "rewardId", 0) : null;
        Long cityId = r.params.containsKey("cityId") ? lng(r, "cityId", 0) : null;
        List<JsonObject> groups = new ArrayList<JsonObject>();
        for (JsonObject g : list("rewardGroups")) {
            if (groupId != null && num(g, "rewardGroupId") != groupId) continue;
            JsonArray rewards = new JsonArray();
            for (JsonObject rw : list("rewards")) {
                if (num(rw, "_rewardGroupId") != num(g, "rewardGroupId")) continue;
                if (rewardId != null && num(rw, "rewardId") != rewardId) continue;
                if (cityId != null && rw.has("_cityIds") && !rw.getAsJsonArray("_cityIds").contains(prim(cityId))) continue;
                if (!types.contains(String.valueOf(num(rw, "rewardType"))) || !bool(rw, "isActive")) continue;
                rewards.add(rewardOut(rw));
            }
            if (rewards.size() == 0) continue;
            JsonObject o = pub(g);
            o.add("rewards", rewards);
            groups.add(o);
        }
        if (rewardId != null && groups.isEmpty()) return status(404, "Prêmio", "Prêmio não encontrado.");
        return put(ok(), "rewardGroups", array(groups));
    }

    private JsonObject rewardOut(JsonObject reward) {
        JsonObject o = pub(reward);
        if (reward.has("_stock")) o.addProperty("storeAmount", stockOf(reward));
        return o;
    }

    private int stockOf(JsonObject reward) {
        String key = "reward/" + num(reward, "rewardId");
        if (!stock.containsKey(key)) stock.put(key, (int) num(reward, "_stock"));
        return stock.get(key);
    }

    private JsonObject redeemReward(Request r, User user, boolean subscription) {
        JsonObject reward = find("rewards", "rewardId", argLong(r, 0));
        JsonObject check = checkRedeem(reward, user);
        if (check != null) return check;
        JsonObject address = null;
        if (subscription) {
            address = new JsonObject();
            for (String k : new String[]{"streetName", "streetNumber", "streetComplement", "postalCode", "neighborhood", "city", "state"}) {
                address.addProperty(k, trim(r.params.get(k)));
            }
            if (str(address, "streetName") == null || str(address, "postalCode") == null || str(address, "city") == null) {
                return status(400, "Assinatura", "Informe o endereço de entrega.");
            }
        }
        int amount = (int) num(reward, "amount");
        if (user.balance < amount) {
            JsonObject body = status(503, "Prêmio", "Você não tem pontos suficientes.");
            body.addProperty("balance", user.balance);
            return body;
        }
        credit(user, -amount, "REWARD", str(reward, "title"), null);
        JsonObject given = giveReward(user, reward, address);
        JsonObject body = status(200, "Prêmio", "Prêmio resgatado!");
        body.addProperty("balance", user.balance);
        body.addProperty("userRewardId", num(given, "userRewardId"));
        return body;
    }

    /** Checks shared by the redemptions: 502 invalid reward, 501 phone not validated, 504 incomplete profile, 505 already redeemed, 506 out of stock. */
    private JsonObject checkRedeem(JsonObject reward, User user) {
        if (reward == null || !bool(reward, "isActive")
                || num(reward, "expirationDate") > 0 && System.currentTimeMillis() > num(reward, "expirationDate")) {
            return status(502, "Prêmio", "Este prêmio não está mais disponível.");
        }
        if (!user.hasValidPhoneNumber) return status(501, "Prêmio", "Valide seu celular para resgatar prêmios.");
        if (!user.hasCompleteProfile()) return status(504, "Prêmio", "Complete seu cadastro para resgatar prêmios.");
        if (bool(reward, "isUniquePerUser")) {
            for (JsonObject own : user.rewards) {
                if (num(own, "rewardId") == num(reward, "rewardId")) return status(505, "Prêmio", "Você já resgatou este prêmio.");
            }
        }
        if (reward.has("_stock") && stockOf(reward) <= 0) return status(506, "Prêmio", "Prêmio esgotado.");
        return null;
    }

    private JsonObject giveReward(User user, JsonObject reward, JsonObject address) {
        JsonObject own = pub(reward);
        long now = System.currentTimeMillis();
        own.addProperty("userRewardId", ids.incrementAndGet());
        own.addProperty("rewardStatusId", 1);
        own.addProperty("createDate", now);
        own.addProperty("isNew", true);
        own.addProperty("rewardKey", Long.toString(Math.abs(random.nextLong()) % 100000000L, 36).toUpperCase(Locale.ROOT));
        if (num(reward, "_validDays") > 0) own.addProperty("expirationDate", now + num(reward, "_validDays") * DAY);
        if (address != null) own.add("rewardAddress", address);
        if (reward.has("_stock")) stock.put("reward/" + num(reward, "rewardId"), stockOf(reward) - 1);
        user.rewards.add(own);
        return own;
    }

    private JsonObject is2bPrices(Request r) {
        long rewardId = argLong(r, 0);
        int areaCode = (int) lng(r, "areaCode", 0);
        if (find("rewards", "rewardId", rewardId) == null) return status(404, "Recarga", "Prêmio não encontrado.");
        if (areaCode < 11 || areaCode > 99) return status(400, "Recarga", "DDD inválido.");
        return put(ok(), "prices", array(is2bPricesFor(rewardId, areaCode)));
    }

    private List<JsonObject> is2bPricesFor(long rewardId, int areaCode) {
        List<JsonObject> prices = new ArrayList<JsonObject>();
        for (JsonObject p : list("is2bPrices")) {
            if (num(p, "_rewardId") != rewardId) continue;
            if (p.has("_areaCodes") && !p.getAsJsonArray("_areaCodes").contains(prim(areaCode))) continue;
            prices.add(p);
        }
        return prices;
    }

    private JsonObject redeemIs2b(Request r, User user) {
        long rewardId = argLong(r, 0);
        JsonObject reward = find("rewards", "rewardId", rewardId);
        JsonObject check = checkRedeem(reward, user);
        if (check != null) return check;
        int areaCode = (int) lng(r, "areaCode", 0);
        String phone = digits(r.params.get("phoneNumber"));
        if (phone == null || phone.length() < 8 || phone.length() > 9) return status(400, "Recarga", "Número de celular inválido.");
        JsonObject price = null;
        for (JsonObject p : is2bPricesFor(rewardId, areaCode)) if (Math.abs(dbl(p, "value") - dbl(r, "value")) < 0.005) price = p;
        if (price == null) return status(400, "Recarga", "Valor de recarga indisponível.");
        int amount = (int) num(price, "amount");
        if (user.balance < amount) return status(508, "Recarga", "Você não tem pontos suficientes para esta recarga.");
        credit(user, -amount, "REWARD", str(reward, "title"), null);
        JsonObject given = giveReward(user, reward, null);
        given.addProperty("amount", amount);
        given.addProperty("receipt", String.format(Locale.ROOT, "Recarga de R$ %.2f para (%d) %s", dbl(price, "value"), areaCode, phone));
        JsonObject body = status(200, "Recarga", "Recarga solicitada!");
        body.addProperty("balance", user.balance);
        body.addProperty("userRewardId", num(given, "userRewardId"));
        return body;
    }

    private JsonObject markReward(Request r, User user) {
        JsonObject own = find(user.rewards, "userRewardId", argLong(r, 0));
        if (own == null) return status(404, "Prêmio", "Prêmio não encontrado.");
        boolean usedNow = "true".equals(r.params.get("isUsed"));
        own.addProperty("rewardStatusId", usedNow ? 2 : 1);
        own.addProperty("redeemDate", usedNow ? System.currentTimeMillis() : 0);
        own.addProperty("isNew", false);
        return ok();
    }

    private JsonObject scanProblem(Request r, User user) {
        long userRewardId = argLong(r, 0);
        if (find(user.rewards, "userRewardId", userRewardId) == null) return status(404, "Problema", "Prêmio não encontrado.");
        JsonObject type = null;
        for (JsonObject t : list("dealReportIssueTypes")) if (num(t, "typeId") == lng(r, "typeId", 0)) type = t;
        if (type == null) return status(400, "Problema", "Tipo de problema inválido.");
        JsonObject problem = new JsonObject();
        problem.addProperty("userRewardId", userRewardId);
        problem.add("type", type);
        user.problems.add(problem);
        return status(200, "Problema", "Obrigado, vamos verificar.");
    }

    // ------------------------------------------------------------------ addresses, cards, purchase

    private static final String[] ADDRESS_FIELDS = {"addressName", "recipientName", "phone", "streetName",
            "streetNumber", "streetComplement", "postalCode", "neighborhood", "city", "state"};

    private JsonObject mainAddress(User user) {
        if (user.addresses.isEmpty()) return status(404, "Endereço", "Nenhum endereço cadastrado.");
        return put(ok(), "address", user.addresses.get(0));
    }

    private JsonObject saveAddress(Request r, User user, JsonObject old) {
        JsonObject a = old != null ? old.deepCopy() : new JsonObject();
        for (String k : ADDRESS_FIELDS) {
            String v = trim(r.params.get(k));
            if (v != null || old == null) a.addProperty(k, k.equals("postalCode") ? digits(v) : v);
        }
        for (String k : new String[]{"streetName", "streetNumber", "postalCode", "city", "state"}) {
            if (str(a, k) == null) return status(400, "Endereço", "Preencha o endereço completo.");
        }
        if (str(a, "postalCode").length() != 8) return status(400, "Endereço", "CEP inválido.");
        if (old == null) {
            a.addProperty("addressId", ids.incrementAndGet());
            user.addresses.add(a);
            return put(ok(), "address", a);
        }
        user.addresses.set(user.addresses.indexOf(old), a);
        return ok();
    }

    private JsonObject updateAddress(Request r, User user) {
        JsonObject old = find(user.addresses, "addressId", argLong(r, 0));
        return old == null ? status(404, "Endereço", "Endereço não encontrado.") : saveAddress(r, user, old);
    }

    private JsonObject deleteFrom(List<JsonObject> items, String idField, long id, String what) {
        JsonObject item = find(items, idField, id);
        if (item == null) return status(404, what, what + " não encontrado.");
        items.remove(item);
        return ok();
    }

    private JsonObject postalCode(Request r) {
        String cep = digits(r.params.get("postalCode"));
        JsonObject found = cep == null ? null : findBy("postalCodes", "postalCode", cep);
        if (found == null) return status(404, "CEP", "CEP não encontrado.");
        return put(ok(), "address", found.deepCopy());
    }

    private JsonObject registerCard(Request r) {
        // The card data arrives only as the payment processor's card hash; the processor refuses
        // every key and every charge here, so no card can be registered.
        if (!User.notEmpty(r.params.get("cardHash"))) return status(400, "Cartão", "Dados do cartão ausentes.");
        return status(402, "Cartão", "A operadora recusou o cartão.");
    }

    private JsonObject deliveryCost(Request r, User user) {
        JsonObject p = find("products", "productId", lng(r, "productId", 0));
        if (p == null) return status(404, "Entrega", "Produto não encontrado.");
        JsonObject address = find(user.addresses, "addressId", lng(r, "addressId", 0));
        if (address == null) return status(404, "Entrega", "Endereço não encontrado.");
        JsonObject error = checkStock(p, lng(r, "productSizeId", 0), (int) lng(r, "quantity", 1));
        if (error != null) return error;
        JsonObject d = new JsonObject();
        boolean available = !p.has("_deliveryStates")
                || p.getAsJsonArray("_deliveryStates").contains(prim(str(address, "state")));
        d.addProperty("avaliableAtLocation", available);
        d.addProperty("cost", deliveryCostOf(p, (int) lng(r, "quantity", 1)));
        d.addProperty("minimumDaysforDelivery", num(p, "_deliveryMinDays"));
        d.addProperty("maximumDaysforDelivery", num(p, "_deliveryMaxDays"));
        return put(ok(), "delivery", d);
    }

    private static double deliveryCostOf(JsonObject p, int quantity) {
        return dbl(p, "_deliveryCost") * Math.max(1, quantity);
    }

    private JsonObject checkStock(JsonObject p, long sizeId, int quantity) {
        Integer left = stock.get(num(p, "productId") + "/" + sizeId);
        if (left == null) return status(404, "Compra", "Tamanho não encontrado.");
        if (quantity < 1 || left < quantity) return status(409, "Compra", "Quantidade indisponível em estoque.");
        return null;
    }

    /** Exchange of points for a discount: 200 accepted, 501 outside min..max, 502 no exchange, 503 more than the balance. */
    private JsonObject exchange(Request r, User user) {
        JsonObject p = find("products", "productId", lng(r, "productId", 0));
        if (p == null) return status(404, "Desconto", "Produto não encontrado.");
        int quantity = (int) Math.max(1, lng(r, "quantity", 1));
        int points = (int) lng(r, "points", 0);
        double rate = settings.has("pointsPerReal") ? settings.get("pointsPerReal").getAsDouble() : 100;
        int percent = (int) num(p, "_maxDiscountPercent");
        if (percent <= 0) return status(502, "Desconto", "Este produto não aceita pontos.");
        JsonObject e = new JsonObject();
        double productCost = dbl(p.getAsJsonObject("price"), "value") * quantity;
        double maxDiscount = Math.floor(productCost * percent) / 100.0;
        int minPoints = (int) num(settings, "minExchangePoints");
        int maxPoints = (int) Math.floor(maxDiscount * rate);
        e.addProperty("minPoints", minPoints);
        e.addProperty("maxPoints", maxPoints);
        e.addProperty("minDiscount", minPoints / rate);
        e.addProperty("maxDiscount", maxDiscount);
        e.addProperty("discount", 0.0);
        if (points < minPoints || points > maxPoints) {
            return put(status(501, "Desconto", "Use entre " + minPoints + " e " + maxPoints + " pontos."), "exchange", e);
        }
        if (points > user.balance) return put(status(503, "Desconto", "Você não tem pontos suficientes."), "exchange", e);
        e.addProperty("discount", points / rate);
        return put(ok(), "exchange", e);
    }

    private JsonObject purchase(Request r, User user) {
        JsonObject p = find("products", "productId", lng(r, "productId", 0));
        if (p == null || !bool(p, "inAppPurchasable")) return status(404, "Compra", "Produto não encontrado.");
        JsonObject address = find(user.addresses, "addressId", lng(r, "addressId", 0));
        if (address == null) return status(404, "Compra", "Endereço não encontrado.");
        long sizeId = lng(r, "productSizeId", 0);
        int quantity = (int) lng(r, "quantity", 1);
        JsonObject error = checkStock(p, sizeId, quantity);
        if (error != null) return error;
        int points = (int) lng(r, "points", 0);
        double discount = 0;
        if (points > 0) {
            Request check = new Request();
            check.params.put("productId", String.valueOf(num(p, "productId")));
            check.params.put("points", String.valueOf(points));
            check.params.put("quantity", String.valueOf(quantity));
            JsonObject exchange = exchange(check, user);
            if (num(exchange.getAsJsonObject("status"), "statusCode") != 200) return exchange;
            discount = dbl(exchange.getAsJsonObject("exchange"), "discount");
        }
        double productCost = dbl(p.getAsJsonObject("price"), "value") * quantity;
        double deliveryCost = deliveryCostOf(p, quantity);
        double total = Math.max(0, Math.round((productCost + deliveryCost - discount) * 100) / 100.0);
        JsonObject card = find(user.cards, "cardId", lng(r, "cardId", 0));
        if (total > 0) {
            if (card == null) return status(404, "Compra", "Cartão não encontrado.");
            String cvv = r.params.get("cvv");
            if (cvv == null || !cvv.matches("\\d{3,4}")) return status(400, "Compra", "Código de segurança inválido.");
            // Billing stand-in: no card is ever charged, so only what points pay in full is ordered.
            return status(402, "Compra", "Pagamento recusado pela operadora do cartão.");
        }
        if (points > 0) credit(user, -points, "REWARD", "Compra: " + str(p, "name"), null);
        String key = num(p, "productId") + "/" + sizeId;
        stock.put(key, stock.get(key) - quantity);
        JsonObject order = new JsonObject();
        long orderId = ids.incrementAndGet();
        order.addProperty("orderId", orderId);
        order.addProperty("statusId", 1);
        order.addProperty("productName", str(p, "name"));
        order.addProperty("pictureUrl", str(p, "pictureUrl"));
        for (JsonObject s : list(p, "sizes")) if (num(s, "sizeId") == sizeId) order.addProperty("sizeName", str(s, "name"));
        order.addProperty("quantity", quantity);
        order.add("address", address.deepCopy());
        if (card != null) {
            order.addProperty("cardBrandId", num(card, "cardBrandId"));
            order.addProperty("cardLastDigits", str(card, "lastDigits"));
        }
        order.addProperty("productCost", productCost);
        order.addProperty("deliveryCost", deliveryCost);
        order.addProperty("discount", discount);
        order.addProperty("totalCost", total);
        order.addProperty("estimatedTimeOfArrival", System.currentTimeMillis() + num(p, "_deliveryMaxDays") * DAY);
        order.addProperty("trackingCode", "BZ" + orderId + "BR");
        order.addProperty("trackingUrl", "https://" + StubServer.APP_HOST + "/tracking/BZ" + orderId + "BR");
        user.orders.add(order);
        JsonObject body = status(200, "Compra", "Pedido realizado!");
        body.addProperty("orderId", orderId);
        return body;
    }

    private JsonObject orderDetail(Request r, User user) {
        JsonObject order = find(user.orders, "orderId", lng(r, "orderId", 0));
        return put(order == null ? status(404, "Pedido", "Pedido não encontrado.") : ok(), "order", order);
    }

    // ------------------------------------------------------------------ other hosts

    /** Beacon host: records each event, with the store the beacon is placed in. */
    public synchronized JsonObject beacon(Request r) {
        if (!r.path.matches("/beacon/v1/[^/]+/events")) return null;
        JsonObject event = new JsonObject();
        event.addProperty("device", r.path.split("/")[3]);
        for (Map.Entry<String, String> e : r.params.entrySet()) {
            if (Arrays.asList("sessionId", "action", "uuid", "major", "minor", "distance", "rssi", "proximity").contains(e.getKey())) {
                event.addProperty(e.getKey(), e.getValue());
            }
        }
        for (JsonObject b : list("beacons")) {
            if (String.valueOf(str(b, "uuid")).equalsIgnoreCase(r.params.get("uuid"))
                    && String.valueOf(num(b, "major")).equals(r.params.get("major"))
                    && String.valueOf(num(b, "minor")).equals(r.params.get("minor"))) {
                event.addProperty("storeId", num(b, "storeId"));
            }
        }
        event.addProperty("time", System.currentTimeMillis());
        beaconEvents.add(event);
        return ok();
    }

    /** Card-hash host: records the key asked with and refuses it. */
    public synchronized String cardHashKey(Request r) {
        refusedCardHashKeys.add(String.valueOf(r.params.get("encryption_key")));
        return "{\"errors\":[{\"type\":\"action_forbidden\",\"message\":\"api key refused\"}]}";
    }

    /** Geocoding host: the store address nearest to "lat,lon", as a street_address result. */
    public synchronized String geocode(String latlng) {
        JsonObject body = new JsonObject();
        JsonArray results = new JsonArray();
        String[] ll = latlng == null ? new String[0] : latlng.split(",");
        List<JsonObject> stores = new ArrayList<JsonObject>();
        for (JsonObject s : list("stores")) if (s.has("streetName")) stores.add(s);
        if (ll.length == 2 && !stores.isEmpty()) {
            try {
                // Unlike a reverse geocoding service, whose results describe the place at the
                // point asked about, this answers with one result only: the address of the seeded
                // store nearest to that point, taken from stores that have a street name. A point
                // far from every store still gets that store's address, however far away it is.
                sortByDistance(stores, Double.parseDouble(ll[0].trim()), Double.parseDouble(ll[1].trim()));
                JsonObject s = stores.get(0);
                JsonObject result = new JsonObject();
                result.addProperty("formatted_address", str(s, "formattedAddress"));
                result.add("types", array2("street_address"));
                JsonArray components = new JsonArray();
                components.add(component(str(s, "streetName"), "route"));
                components.add(component(str(s, "neighborhood"), "sublocality"));
                components.add(component(str(s, "city"), "locality"));
                components.add(component(str(s, "state"), "administrative_area_level_1"));
                components.add(component(str(s, "postalCode"), "postal_code"));
                JsonObject country = component(str(s, "country"), "country");
                country.addProperty("short_name", "BR");
                components.add(country);
                result.add("address_components", components);
                results.add(result);
            } catch (NumberFormatException e) {
                results = new JsonArray();
            }
        }
        body.addProperty("status", results.size() > 0 ? "OK" : (ll.length == 2 ? "ZERO_RESULTS" : "INVALID_REQUEST"));
        body.add("results", results);
        return new Gson().toJson(body);
    }

    private static JsonObject component(String name, String type) {
        JsonObject c = new JsonObject();
        c.addProperty("long_name", name);
        c.addProperty("short_name", name);
        c.add("types", array2(type));
        return c;
    }

    // ------------------------------------------------------------------ helpers

    private JsonObject auth(JsonObject body, User user, String token, int amount) {
        body.addProperty("balance", user.balance);
        body.addProperty("amount", amount);
        body.add("login", loginInfo(user, token));
        return body;
    }

    private JsonObject loginInfo(User user, String token) {
        JsonObject l = new JsonObject();
        l.addProperty("token", token);
        l.addProperty("userId", user.userId);
        l.addProperty("username", user.username);
        l.addProperty("name", user.name);
        l.addProperty("lastName", user.lastName);
        l.addProperty("picture", user.picture);
        l.addProperty("cep", user.cep);
        l.addProperty("sex", user.sex);
        l.addProperty("cpf", user.cpf);
        l.addProperty("phoneNumber", user.phoneNumber);
        l.addProperty("hasCompleteProfile", user.hasCompleteProfile());
        l.addProperty("hasValidPhoneNumber", user.hasValidPhoneNumber);
        l.addProperty("isAnonymous", user.isAnonymous);
        l.addProperty("birthDay", user.birthDay);
        l.addProperty("balance", user.balance);
        l.addProperty("createdAccount", false);
        JsonArray appInfos = new JsonArray();
        for (Map.Entry<Integer, String[]> e : user.appTokens.entrySet()) {
            JsonObject info = new JsonObject();
            info.addProperty("authAppId", e.getKey());
            info.addProperty("token", e.getValue()[0]);
            info.addProperty("sToken", e.getValue()[1]);
            appInfos.add(info);
        }
        l.add("appInfos", appInfos);
        l.add("rewards", newestFirst(user.rewards));
        JsonArray geofences = new JsonArray();
        for (JsonObject s : list("stores")) {
            if (num(s, "_geofenceRadius") <= 0) continue;
            JsonObject g = new JsonObject();
            JsonObject group = find("storeGroups", "storeGroupId", num(s, "storeGroupId"));
            g.addProperty("storeName", str(s, "name"));
            g.addProperty("storeGroupName", str(group, "name"));
            g.add("latitude", s.get("latitude"));
            g.add("longitude", s.get("longitude"));
            g.addProperty("radius", num(s, "_geofenceRadius"));
            g.addProperty("storeId", num(s, "storeId"));
            g.addProperty("storeGroupId", num(s, "storeGroupId"));
            g.addProperty("customTitle", str(s, "_geofenceTitle"));
            g.addProperty("customMessage", str(s, "_geofenceMessage"));
            geofences.add(g);
        }
        l.add("geofences", geofences);
        return l;
    }

    private User newUser(String email) {
        User user = new User();
        user.userId = "u" + ids.incrementAndGet();
        user.username = email;
        usersByName.put(email.toLowerCase(Locale.ROOT), user);
        return user;
    }

    private String openSession(User user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, user);
        return token;
    }

    private User byCpf(String cpf) {
        String d = digits(cpf);
        for (User u : usersByName.values()) if (d != null && d.equals(u.cpf)) return u;
        return null;
    }

    private User byFacebookToken(String token) {
        for (User u : usersByName.values()) if (token.equals(u.facebookToken)) return u;
        return null;
    }

    /** Moves the balance and records the transaction. */
    private void credit(User user, int amount, String type, String label, JsonObject store) {
        user.balance += amount;
        JsonObject t = new JsonObject();
        t.addProperty("label", label);
        t.addProperty("transactionType", type);
        t.addProperty("amount", amount);
        t.addProperty("timestamp", System.currentTimeMillis());
        if (store != null) {
            t.addProperty("storeName", str(store, "name"));
            t.addProperty("storeGroupName", str(find("storeGroups", "storeGroupId", num(store, "storeGroupId")), "name"));
        }
        user.transactions.add(t);
    }

    private JsonObject earned(User user, int amount, String type, String label, JsonObject store) {
        if (amount != 0) credit(user, amount, type, label, store);
        JsonObject body = amount > 0 ? status(200, "Parabéns!", "Você ganhou " + amount + " pontos!") : ok();
        body.addProperty("amount", amount);
        body.addProperty("balance", user.balance);
        return body;
    }

    static JsonObject put(JsonObject o, String key, JsonElement value) {
        o.add(key, value);
        return o;
    }

    static JsonObject ok() {
        return status(200, null, null);
    }

    static JsonObject status(int code, String title, String message) {
        JsonObject s = new JsonObject();
        s.addProperty("statusCode", code);
        s.addProperty("statusMessage", code == 200 ? "OK" : "ERROR");
        s.addProperty("displayTitle", title);
        s.addProperty("displayMessage", message);
        JsonObject body = new JsonObject();
        body.add("status", s);
        return body;
    }

    private List<JsonObject> list(String key) {
        return list(seed, key);
    }

    private static List<JsonObject> list(JsonObject o, String key) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        if (o != null && o.has(key) && o.get(key).isJsonArray()) {
            for (JsonElement e : o.getAsJsonArray(key)) out.add(e.getAsJsonObject());
        }
        return out;
    }

    private JsonObject find(String key, String idField, long id) {
        return find(list(key), idField, id);
    }

    private static JsonObject find(List<JsonObject> items, String idField, long id) {
        for (JsonObject o : items) if (o.has(idField) && num(o, idField) == id) return o;
        return null;
    }

    private JsonObject findBy(String key, String field, String value) {
        if (value == null) return null;
        for (JsonObject o : list(key)) if (value.equals(str(o, field))) return o;
        return null;
    }

    private static JsonObject option(JsonObject question, long optionId) {
        return find(list(question, "options"), "optionId", optionId);
    }

    /** Deep copy without the server's own "_" fields. */
    static JsonObject pub(JsonObject o) {
        JsonObject copy = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (e.getKey().startsWith("_")) continue;
            copy.add(e.getKey(), pubElement(e.getValue()));
        }
        return copy;
    }

    private static JsonElement pubElement(JsonElement e) {
        if (e.isJsonObject()) return pub(e.getAsJsonObject());
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) a.add(pubElement(x));
            return a;
        }
        return e.deepCopy();
    }

    private static JsonArray array(List<JsonObject> items) {
        JsonArray a = new JsonArray();
        for (JsonObject o : items) a.add(pub(o));
        return a;
    }

    private static JsonArray array2(String value) {
        JsonArray a = new JsonArray();
        a.add(value);
        return a;
    }

    private static JsonArray page(List<JsonObject> items, int offset, int limit) {
        int from = Math.max(0, Math.min(offset, items.size()));
        int to = limit <= 0 ? items.size() : Math.min(items.size(), from + limit);
        return array(items.subList(from, to));
    }

    private static JsonArray newestFirst(List<JsonObject> items) {
        List<JsonObject> copy = new ArrayList<JsonObject>(items);
        Collections.reverse(copy);
        return array(copy);
    }

    private static JsonArray page(JsonArray items, int offset, int limit) {
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (JsonElement e : items) l.add(e.getAsJsonObject());
        return page(l, offset, limit);
    }

    private static JsonElement prim(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof Number) return new com.google.gson.JsonPrimitive((Number) v);
        return new com.google.gson.JsonPrimitive(String.valueOf(v));
    }

    static String str(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) return null;
        return o.get(key).getAsString();
    }

    static long num(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) return 0;
        try {
            return o.get(key).getAsLong();
        } catch (RuntimeException e) {
            return (long) o.get(key).getAsDouble();
        }
    }

    static double dbl(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) return 0;
        return o.get(key).getAsDouble();
    }

    static boolean bool(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsBoolean();
    }

    private static long lng(Request r, String key, long def) {
        String v = r.params.get(key);
        try {
            return v == null || v.isEmpty() || "null".equals(v) ? def : (long) Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static double dbl(Request r, String key) {
        String v = r.params.get(key);
        try {
            return v == null || v.isEmpty() ? 0 : Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static long argLong(Request r, int index) {
        String v = r.args.get(index);
        return "null".equals(v) ? 0 : Long.parseLong(v);
    }

    /** "[3, 7]" (Arrays.toString) or a JSON array of numbers. */
    private static List<Long> parseIds(String text) {
        List<Long> ids = new ArrayList<Long>();
        if (text == null) return ids;
        for (String piece : text.replace("[", "").replace("]", "").split(",")) {
            piece = piece.trim();
            if (piece.matches("-?\\d+")) ids.add(Long.parseLong(piece));
        }
        return ids;
    }

    private static JsonArray parseArray(String json) {
        try {
            JsonElement e = json == null ? null : JsonParser.parseString(json);
            return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
        } catch (RuntimeException e) {
            return new JsonArray();
        }
    }

    private static String trim(String s) {
        if (s == null) return null;
        s = s.trim();
        return s.isEmpty() || "null".equals(s) ? null : s;
    }

    private static String digits(String s) {
        if (s == null) return null;
        String d = s.replaceAll("\\D", "");
        return d.isEmpty() ? null : d;
    }

    private static String fold(String s) {
        if (s == null) return "";
        return java.text.Normalizer.normalize(s, java.text.Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    /** Milliseconds, or dd/MM/yyyy, or yyyy-MM-dd; Long.MIN_VALUE when unreadable. */
    private static long parseDate(String s) {
        s = trim(s);
        if (s == null) return 0;
        if (s.matches("-?\\d+")) return Long.parseLong(s);
        for (String pattern : new String[]{"dd/MM/yyyy", "yyyy-MM-dd"}) {
            try {
                SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.ROOT);
                f.setLenient(false);
                f.setTimeZone(TimeZone.getTimeZone("UTC"));
                return f.parse(s).getTime();
            } catch (java.text.ParseException e) {
                // try the next form
            }
        }
        return Long.MIN_VALUE;
    }

    private static String today() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("America/Sao_Paulo"));
        return f.format(new java.util.Date());
    }
}

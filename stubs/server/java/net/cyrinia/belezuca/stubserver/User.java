/*
 * Part of the stub of the app's backend (see StubServer): one account and what the server keeps
 * for it (balance and transactions, likes, used interactivities, rewards, addresses, cards, orders,
 * receipts, tokens).
 */
package net.cyrinia.belezuca.stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class User {
    public String userId;
    public String username;
    public String password;
    public String facebookToken;
    public String name;
    public String lastName;
    public String picture;
    public String cep;
    public String sex;
    public String cpf;
    public String phoneNumber;
    public long birthDay;
    public boolean hasValidPhoneNumber;
    public boolean blocked;
    public boolean isAnonymous;
    public int balance;

    /** Phone number waiting for its code, and the code "sent by SMS". */
    public String pendingPhone;
    public String phoneCode;

    public final List<JsonObject> transactions = new ArrayList<JsonObject>();
    public final Set<Long> likedBooks = new HashSet<Long>();
    public final Set<Long> likedProducts = new HashSet<Long>();
    public final Set<Long> favoriteStoreGroups = new HashSet<Long>();
    /** Interactivities collected once for all (scans, quizzes, polls, surprises, books, buy and win). */
    public final Set<Long> usedInteractivities = new HashSet<Long>();
    /** Walk-ins: "storeId/day". */
    public final Set<String> walkins = new HashSet<String>();
    public final Set<String> usedPromoCodes = new HashSet<String>();
    public final Set<String> clickedPushes = new HashSet<String>();
    public final Set<Long> sharedUserRewards = new HashSet<Long>();
    public final Map<Long, List<Boolean>> quizAnswers = new HashMap<Long, List<Boolean>>();
    public final Map<Long, Set<String>> missionScans = new HashMap<Long, Set<String>>();
    public boolean introCompleted;
    public final List<JsonObject> rewards = new ArrayList<JsonObject>();
    public final List<JsonObject> addresses = new ArrayList<JsonObject>();
    public final List<JsonObject> cards = new ArrayList<JsonObject>();
    public final List<JsonObject> orders = new ArrayList<JsonObject>();
    public final List<JsonObject> receipts = new ArrayList<JsonObject>();
    public final List<JsonObject> invitations = new ArrayList<JsonObject>();
    public final List<JsonObject> problems = new ArrayList<JsonObject>();
    /** authAppId to {token, sToken}. */
    public final Map<Integer, String[]> appTokens = new HashMap<Integer, String[]>();

    public boolean hasCompleteProfile() {
        return notEmpty(name) && notEmpty(lastName) && notEmpty(cpf) && notEmpty(cep) && notEmpty(sex)
                && birthDay != 0;
    }

    static boolean notEmpty(String s) {
        return s != null && !s.trim().isEmpty();
    }
}

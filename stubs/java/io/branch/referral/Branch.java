// Stand-in for the Branch SDK (plain stand-in; its link server can't be reached):
// keeps the identity the app sets until logout.
package io.branch.referral;

import android.content.Context;

public class Branch {
    private static Branch instance;

    private String identity;

    private Branch() {
    }

    public static synchronized Branch getInstance(Context context) {
        if (instance == null) {
            instance = new Branch();
        }
        return instance;
    }

    public synchronized void setIdentity(String userIdentity) {
        identity = userIdentity;
    }

    public synchronized void logout() {
        identity = null;
    }
}

// Stand-in for the Branch SDK (plain stand-in): the Application base class.
package io.branch.referral;

import android.app.Application;

public class BranchApp extends Application {
}

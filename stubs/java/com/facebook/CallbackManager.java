// Stand-in for the Facebook Android SDK 4.x: the stand-in sign-in button and share dialog answer
// their callbacks directly, so no activity result is ever theirs to handle.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}

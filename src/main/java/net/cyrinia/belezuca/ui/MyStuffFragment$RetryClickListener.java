/*
 * Retry button handler that reloads the fragment directly, with no isAdded() check unlike the
 * deferred initial load.
 */
package net.cyrinia.belezuca.ui;

import android.view.View;

class MyStuffFragment$RetryClickListener implements View.OnClickListener {
    final MyStuffFragment fragment;

    MyStuffFragment$RetryClickListener(MyStuffFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.reload();
    }
}

/*
 * Deferred task that reloads the fragment it holds, but only while isAdded() reports it attached
 * to an activity.
 */
package net.cyrinia.belezuca.ui;

class MyStuffFragment$InitialLoadRunnable implements Runnable {
    final MyStuffFragment fragment;

    MyStuffFragment$InitialLoadRunnable(MyStuffFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.isAdded()) {
            fragment.reload();
        }
    }
}

/*
 * Runnable whose run simply calls the fragment's loadFeed, so feed loading can be deferred or
 * posted.
 */
package net.cyrinia.belezuca.ui;

class BookFragment$4
implements Runnable {
    final BookFragment fragment;

    BookFragment$4(BookFragment bookFragment) {
        this.fragment = bookFragment;
    }

    @Override
    public void run() {
        this.fragment.loadFeed();
    }
}

/*
 * Runnable that calls BookFragment.access$3100 with the fragment's productId, read when run rather
 * than when created.
 */
package net.cyrinia.belezuca.ui;

class BookFragment$3
implements Runnable {
    final BookFragment fragment;

    BookFragment$3(BookFragment bookFragment) {
        this.fragment = bookFragment;
    }

    @Override
    public void run() {
        BookFragment.access$3100(this.fragment, this.fragment.productId);
    }
}

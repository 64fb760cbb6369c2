package net.cyrinia.belezuca.ui;

class MyStuffFragment$3 implements Runnable {
    final MyStuffFragment fragment;

    MyStuffFragment$3(MyStuffFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // The post can run after the fragment has been removed; in that case the load is skipped.
        if (fragment.isAdded()) {
            fragment.reload();
        }
    }
}

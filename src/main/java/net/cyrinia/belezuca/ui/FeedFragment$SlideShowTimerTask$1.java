package net.cyrinia.belezuca.ui;

/**
 * Bridges from the timer thread to the UI thread.
 */
class FeedFragment$SlideShowTimerTask$1 implements Runnable {
    final FeedFragment$SlideShowTimerTask task;

    FeedFragment$SlideShowTimerTask$1(FeedFragment$SlideShowTimerTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        this.task.advanceSlides();
    }
}

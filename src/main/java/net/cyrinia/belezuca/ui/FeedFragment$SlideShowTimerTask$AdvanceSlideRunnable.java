package net.cyrinia.belezuca.ui;

/**
 * Bridges from the timer thread to the UI thread.
 */
class FeedFragment$SlideShowTimerTask$AdvanceSlideRunnable implements Runnable {
    final FeedFragment$SlideShowTimerTask task;

    FeedFragment$SlideShowTimerTask$AdvanceSlideRunnable(FeedFragment$SlideShowTimerTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        this.task.advanceSlides();
    }
}

package net.cyrinia.belezuca.ui;

/**
 * Moves the slide advance onto the UI thread for the timer task.
 */
class BookFragment$SlideShowTimerTask$1 implements Runnable {
	final BookFragment$SlideShowTimerTask owner;
    			
	BookFragment$SlideShowTimerTask$1(BookFragment$SlideShowTimerTask o) {
		owner = o;
	}
    			
	@Override
	public void run() {
		owner.advanceSlide();
	}
}

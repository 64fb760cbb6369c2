/*
 * Runnable that calls advanceSlide on the timer task it was given, so that call can go wherever a
 * Runnable is taken.
 */
package net.cyrinia.belezuca.ui;

class BookFragment$SlideShowTimerTask$AdvanceSlideRunnable implements Runnable {
	final BookFragment$SlideShowTimerTask owner;
    			
	BookFragment$SlideShowTimerTask$AdvanceSlideRunnable(BookFragment$SlideShowTimerTask o) {
		owner = o;
	}
    			
	@Override
	public void run() {
		owner.advanceSlide();
	}
}

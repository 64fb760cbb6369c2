/*
 * Timer task that moves the remembered carousel pager one page forward on each tick, wrapping back
 * to the first page. run executes on the timer's thread and posts the reusable uiTask to the
 * activity's UI thread, where views may be touched.
 */
package net.cyrinia.belezuca.ui;

import java.util.TimerTask;

class BookFragment$SlideShowTimerTask extends TimerTask {
	final BookFragment fragment;
    private Runnable uiTask = new BookFragment$SlideShowTimerTask$AdvanceSlideRunnable(this);
    			
	BookFragment$SlideShowTimerTask(BookFragment f) {
		fragment = f;
	}
    			
	/**
	 * Advances only when the row recorded in pendingIndex is among the visible rows, so an
	 * off-screen carousel is left alone.
	 */
	final void advanceSlide() {
		if (fragment.viewPager != null) {
			int firstIndex = fragment.layoutManager.findFirstVisibleItemPosition();
			int lastIndex = fragment.layoutManager.findLastVisibleItemPosition();
    			    			
			boolean onScreen = (fragment.pendingIndex >= firstIndex && fragment.pendingIndex <= lastIndex);
			if (onScreen) {
				int count = fragment.viewPager.getAdapter().getCount();
				// The modulo wraps the last page back to the first, e.g. count 4 and current item
				// 3 give page 0.
				int pos = (fragment.viewPager.getCurrentItem() + 1) % count;
				fragment.viewPager.setCurrentItem(pos, true);
			}
		}
	}
    		    	
	@Override
	public void run() {
		fragment.getActivity().runOnUiThread(uiTask);
	}
}

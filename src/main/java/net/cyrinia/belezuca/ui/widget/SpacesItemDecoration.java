/*
 * Spaces RecyclerView items evenly: every item gets spacing on its left, right and bottom, and in
 * vertical orientation the item at adapter position 0 also gets it on top, so neighbouring items
 * are separated by one spacing, not two.
 */
package net.cyrinia.belezuca.ui.widget;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
	private int spacing;
	private int orientation;

	/**
	 * creates list decoration with given spacing
	 *
	 * @param spacing
	 */
	public SpacesItemDecoration(final int spacing, final int orientation) {
		this.spacing = spacing;
		this.orientation = orientation;
	}

	@Override
	public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state) {
		outRect.left = spacing;
		outRect.right = spacing;
		outRect.bottom = spacing;

		// An item being removed can report RecyclerView.NO_POSITION, which is -1, so it gets no
		// top spacing.
		int pos = parent.getChildAdapterPosition(view);

		if (pos == 0) {
			// provide spacing on the very top too
			if (orientation == LinearLayoutManager.VERTICAL) {
				outRect.top = spacing;
			} else {
				outRect.left = spacing;
			}
		}
	}
}

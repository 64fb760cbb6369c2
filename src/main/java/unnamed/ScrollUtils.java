package unnamed;

import android.view.View;

/**
 * Scroll checks for lists.
 */
public class ScrollUtils {

    /**
     * True while the view's content is scrolled down, so it can still scroll up.
     */
    public static boolean canScrollUp(View view) {
        return view != null && view.canScrollVertically(-1);
    }
}

package unnamed;

/**
 * A list that a pull-to-refresh container asks whether it can still scroll up, before a pull
 * starts a refresh.
 */
public interface ScrollRefreshListener {

    boolean canScrollUp();
}

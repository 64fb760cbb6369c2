package unnamed;

/**
 * Told by an EnhancedListView on each scroll, so a map behind the list can follow its first row.
 */
public interface MapOffsetListener {

    void adjustMapOffset(boolean animate);
}

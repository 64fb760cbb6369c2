package unnamed;

import java.util.Comparator;

import net.cyrinia.belezuca.model.Deal;
import net.cyrinia.belezuca.model.FavoriteStoreGroup;
import net.cyrinia.belezuca.model.Highlight;

/**
 * Orders the highlights of a favourite store group: interactivities first, then deals in the
 * ascending order of the group's deal with the same id. A deal missing from the group goes last.
 */
public class HighlightComparator implements Comparator<Highlight> {

    private final FavoriteStoreGroup storeGroup;

    public HighlightComparator(FavoriteStoreGroup storeGroup) {
        this.storeGroup = storeGroup;
    }

    @Override
    public int compare(Highlight lhs, Highlight rhs) {
        if (lhs.isInteractivity != rhs.isInteractivity) {
            return lhs.isInteractivity ? -1 : 1;
        }
        if (lhs.isInteractivity) {
            return 0;
        }
        int lhsOrder = dealOrder(lhs.dealId);
        int rhsOrder = dealOrder(rhs.dealId);
        return lhsOrder < rhsOrder ? -1 : (lhsOrder == rhsOrder ? 0 : 1);
    }

    private int dealOrder(long dealId) {
        if (storeGroup.deals != null) {
            for (Deal deal : storeGroup.deals) {
                if (deal.dealId == dealId) {
                    return deal.order;
                }
            }
        }
        return Integer.MAX_VALUE;
    }
}

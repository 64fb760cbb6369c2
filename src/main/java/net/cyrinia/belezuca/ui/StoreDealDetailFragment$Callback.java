/*
 * Activity-side callbacks; the deal detail fragment calls onDealVisible when its page is shown.
 */
package net.cyrinia.belezuca.ui;

import net.cyrinia.belezuca.model.Deal;

public interface StoreDealDetailFragment$Callback {
    void onDealClicked(Deal deal);

    void onDealVisible(Deal deal);
}

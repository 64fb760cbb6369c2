package unnamed;

import net.cyrinia.belezuca.model.InteractivitySummary;
import net.cyrinia.belezuca.model.Promotion;

/**
 * The host of InteractivitiesFragment: opens what a tapped row or banner stands for.
 */
public interface InteractivitiesListener {

    void openStores();

    void openDining();

    void openInteractivity(InteractivitySummary summary, Promotion promotion);

    void openPromotion(Promotion promotion, InteractivitySummary summary);
}

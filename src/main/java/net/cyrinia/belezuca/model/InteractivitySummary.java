package net.cyrinia.belezuca.model;

/**
 * The interactivities of one type ("SELL", "WALKIN", "INSTANT", "SCAN", "QUIZ", "POLL") a store
 * offers, with the label, call to action and points shown for them.
 */
public class InteractivitySummary {

    public String interactivityType;
    public Interactivity[] interactivities;
    public String label;
    public String callToAction;
    public int amount;
    public String sellInteractivityMode;

    public InteractivitySummary() { }

    /**
     * True when the store has at least one interactivity of this type.
     */
    public boolean availableInStore() {
        return interactivities != null && interactivities.length > 0;
    }

    /**
     * True when every interactivity of this type was already used by the user.
     */
    public boolean alreadyCollected() {
        return getFirstNotCollectedInteractivity() == null;
    }

    /**
     * The first interactivity not yet used, or null when there is none.
     */
    public Interactivity getFirstNotCollectedInteractivity() {
        if (interactivities != null) {
            for (Interactivity interactivity : interactivities) {
                if (!interactivity.alreadyUsed) {
                    return interactivity;
                }
            }
        }
        return null;
    }
}

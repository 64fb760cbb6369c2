/*
 * Callback for reporting which reward the user picked from a list.
 */
package net.cyrinia.belezuca.ui;

import net.cyrinia.belezuca.model.Reward;

public interface MyStuffFragment$Listener {
    abstract void onRewardSelected(Reward reward);
}

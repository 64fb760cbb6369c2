/*
 * Hosts the credit card list fragment under a "my cards" title and routes its callbacks to it:
 * adding a card opens the fragment's add form, Back goes to the fragment first, and picking a card
 * closes the screen.
 */
package net.cyrinia.belezuca.ui;

import android.os.Bundle;
import android.view.View;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.model.CreditCard;
import net.cyrinia.belezuca.ui.utils.ActionBarUtils;

public class CardsActivity extends BaseActivity implements CreditCardsFragment.Listener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cards);
        ActionBarUtils.setTitle(this, getSupportActionBar(), getString(R.string.title_mycards));
    }

    @Override
    public void onActionClick(View v) {
    }

    @Override
    public void openAddCard() {
        Bundle data = new Bundle();
        // The form is handed its button label under the "button text" key; on this screen the
        // label is the save string.
        data.putString("button text", getString(R.string.save));
        ((CreditCardsFragment) getSupportFragmentManager().findFragmentById(R.id.creditCardsFragment)).showAddCardForm(data);
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the first chance at Back; the activity runs its default Back only when
        // the fragment returns false.
        if (!((CreditCardsFragment) getSupportFragmentManager().findFragmentById(R.id.creditCardsFragment)).handleBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCardSelected(CreditCard creditCard) {
        // Choosing a card only closes this screen; the chosen card is not used here.
        finish();
    }

    @Override
    public void onCardsViewClick(View view) {
    }

    @Override
    public void onCardsUpdated() {
    }
}

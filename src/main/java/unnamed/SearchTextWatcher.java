package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import net.cyrinia.belezuca.ui.favorites.EditFavoritesActivity;

/**
 * The favourites editor's search field: each change filters the store groups by the text typed.
 */
public class SearchTextWatcher implements TextWatcher {

    private final EditFavoritesActivity activity;

    public SearchTextWatcher(EditFavoritesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        EditFavoritesActivity.getFavoritesFragment(activity).filterStores(s.toString());
    }
}

/*
 * Hosts the favorites-editing fragment and puts a store search field in the action bar in place of
 * the title. Each text change goes to a SearchTextWatcher built with this activity. The done
 * handler passes control to the fragment's saveFavorites, which reports back through the
 * FavoritesActivityCallbacks methods: onSaveStarted shows progress, onSaveSuccess hides it, sets
 * RESULT_OK and closes, and onNothingToSave closes without setting a result.
 */
package net.cyrinia.belezuca.ui.favorites;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import android.support.v7.app.ActionBar;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.ui.BaseActivity;

import unnamed.FavoritesActivityCallbacks;
import unnamed.SearchTextWatcher;

public class EditFavoritesActivity extends BaseActivity implements FavoritesActivityCallbacks {

	private EditFavoritesFragment findFavoritesFragment() {
		return (EditFavoritesFragment) getSupportFragmentManager().findFragmentById(R.id.favorites);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_favorites_activity);

		LayoutInflater inflater = getLayoutInflater();
		View searchField = inflater.inflate(R.layout.search_field, null);
		EditText et = (EditText) searchField.findViewById(R.id.et);

		et.setHint(R.string.search_store);
		et.addTextChangedListener(new SearchTextWatcher(this));

		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		// Both the option and its mask are DISPLAY_SHOW_CUSTOM, so only that flag is switched on
		// and the other display flags keep their current values.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(searchField, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT,
				Gravity.CENTER_VERTICAL | Gravity.LEFT));
	}

	/**
	 * Needs the fragment to be attached under R.id.favorites, or the lookup returns null and the
	 * call fails; the fragment decides whether there is anything to send.
	 */
	public void onDoneClick(View v) {
		EditFavoritesFragment favoritesFragment = findFavoritesFragment();		
		favoritesFragment.saveFavorites();
	}

	@Override
	public void onSaveStarted() {
		showProgress();
	}

	@Override
	public void onSaveSuccess() {
		hideProgress();
		setResult(RESULT_OK, null);
		finish();
	}

	@Override
	public void onNothingToSave() {
		finish();
	}
	
	public static EditFavoritesFragment getFavoritesFragment(EditFavoritesActivity act) {
		return act.findFavoritesFragment();
	}
}

/*
 * Shows a book screen by placing a new book fragment in the host container, with an optional title
 * and subtitle taken from the launching intent. Intent extras are renamed into fragment arguments,
 * and a result for request code 8784 tells the fragment to remove its interactivity row.
 */
package net.cyrinia.belezuca.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.ui.utils.ActionBarUtils;

public class BookActivity extends BaseActivity implements BookFragment$Listener {

  private BookFragment bookFragment;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.activity_book);

    String title = getIntent().getStringExtra("title");
    String subtitle = getIntent().getStringExtra("subtitle");
    if (!TextUtils.isEmpty(title)) {
      ActionBarUtils.setTitle(this, getToolbar(), title);
    }
    if (!TextUtils.isEmpty(subtitle)) {
      ActionBarUtils.setSubtitle(this, getToolbar(), subtitle);
    }

    // Each key is copied only when present, so an absent extra stays absent instead of becoming 0
    // or false; for example, extra "book_id" 42 becomes argument "bookId" 42.
    Bundle bundle = getIntent().getExtras();
    this.bookFragment = new BookFragment();
    if (bundle != null) {
      Bundle args = new Bundle();
      if (bundle.containsKey("book_id")) {
        args.putLong("bookId", bundle.getLong("book_id"));
      }
      if (bundle.containsKey("storegroup_id")) {
        args.putLong("storeGroupId", bundle.getLong("storegroup_id"));
      }
      if (bundle.containsKey("product_id")) {
        args.putLong("productId", bundle.getLong("product_id"));
      }
      if (bundle.containsKey("liked")) {
        args.putBoolean("liked", bundle.getBoolean("liked"));
      }

      bookFragment.setArguments(args);
    }

    // The fragment is added with replace on every creation, including recreation, and the field
    // keeps that new instance for onActivityResult.
    getSupportFragmentManager().beginTransaction().replace(R.id.fragmentHost, bookFragment).commit();
  }

  @Override
  public void onFragmentSelected(Fragment fragment, int tab) {

  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      case 8784:
        this.bookFragment.removeInteractivityRow();
        break;
    }
  }
}

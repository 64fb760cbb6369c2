/*
 * List fragment with its own layout that switches among a progress view, the list content and a
 * retry view, fading between content and progress. The list and empty view are bound in
 * onViewCreated, which starts in the loading state, and the first adapter set then reveals the
 * list. A retry tap is routed to onContentReady so subclasses can reload. The fragment also tells
 * a snappable container whether the list sits at its top.
 */
package net.cyrinia.belezuca.ui;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.ui.utils.ViewUtils;
import net.cyrinia.belezuca.ui.widget.SnappableContainer$ChildrenStateChecker;

public class BaseListFragment extends ListFragment implements SnappableContainer$ChildrenStateChecker {

  private TextView emptyView;
  private View progressView;
  private View retryView;
  private View contentView;
  private ListView listView;
  private boolean listShown;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflated with a null parent, so the container's layout parameters are not applied to the
    // root that is returned as the fragment's view.
    View view = inflater.inflate(R.layout.fragment_base_list, null);
    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    listView = (ListView) view.findViewById(android.R.id.list);
    emptyView = (TextView) view.findViewById(R.id.textEmpty);
    retryView = view.findViewById(R.id.viewRetry);
    retryView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onRetryClick(v);
      }
    });
    listView.setEmptyView(emptyView);
    contentView = view.findViewById(R.id.viewContent);
    progressView = view.findViewById(R.id.viewProgressHost);
    // Starting hidden shows the progress view until setListAdapter or showContent reveals the
    // list.
    setListShown(false);
  }

  /**
   * These getters read the list bound in onViewCreated instead of the superclass's own list state.
   */
  @Override
  public ListView getListView() {
    return listView;
  }

  @Override
  public ListAdapter getListAdapter() {
    return listView.getAdapter();
  }

  @Override
  public void setListAdapter(ListAdapter adapter) {
    // Only the first adapter reveals the list; replacing an adapter, or setting one while the list
    // is shown, leaves visibility as it is.
    boolean hadAdapter = listView.getAdapter() != null;
    listView.setAdapter(adapter);
    if (!listShown && !hadAdapter) {
      // The list was hidden, and previously didn't have an
      // adapter.  It is now time to show it.
      setListShown(true);
    }
  }

  @Override
  public void setListShown(boolean shown) {
    // Each view animates only when its visibility actually changes, so repeated calls don't
    // restart the fade.
    this.listShown = shown;
    Animation fadeIn = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
    Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
    if (shown) {
      if (contentView.getVisibility() != View.VISIBLE) {
        contentView.startAnimation(fadeIn);
        contentView.setVisibility(View.VISIBLE);
      }
      if (progressView.getVisibility() != View.GONE) {
        progressView.startAnimation(fadeOut);
        progressView.setVisibility(View.GONE);
      }
    } else {
      if (contentView.getVisibility() != View.GONE) {
        contentView.startAnimation(fadeOut);
        contentView.setVisibility(View.GONE);
      }
      if (progressView.getVisibility() != View.VISIBLE) {
        progressView.startAnimation(fadeIn);
        progressView.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * Progress is shown through the activity's setViewVisibility with arguments 0 and true, while
   * retry and content are hidden directly; listShown is left unchanged.
   */
  public void showLoading() {
    ((BaseActivity) getActivity()).setViewVisibility(progressView, 0, true);
    this.retryView.setVisibility(View.GONE);
    contentView.setVisibility(View.GONE);
  }

  public void hideProgress() {
    this.progressView.setVisibility(View.GONE);
  }

  public TextView getEmptyTextView() {
    return emptyView;
  }

  /**
   * Besides revealing the list, this hides progress and retry explicitly, because setListShown
   * leaves the retry view untouched.
   */
  public void showContent() {
    setListShown(true);
    hideProgress();
    hideError();
  }

  /**
   * Mirrors showLoading, with the retry view in place of progress.
   */
  public void showError() {
    ((BaseActivity) getActivity()).setViewVisibility(retryView, 0, true);
    this.progressView.setVisibility(View.GONE);
    this.contentView.setVisibility(View.GONE);
  }

  public void hideError() {
    retryView.setVisibility(View.GONE);
  }

  /**
   * By default a retry click reloads the content through onContentReady.
   */
  protected void onRetryClick(View v) {
    onContentReady(v);
  }

  /**
   * Loads the content again; subclasses that load from the retry view override it.
   */
  protected void onContentReady(View view) {
  }

  @Override
  public void setEmptyText(CharSequence text) {
    emptyView.setText(text);
  }

  @Override
  public void onListItemClick(final ListView l, final View v, final int position, final long id) {
  }

  /**
   * A missing list counts as being at the top; otherwise the container is told the list is at the
   * top when it is empty or scrolled to its start.
   */
  @Override
  public boolean isChildAtTop() {
    ListView listView = getListView();
    if (listView == null) return true;
    return ViewUtils.isListEmpty(listView) || ViewUtils.isScrolledToTop(listView);
  }

}

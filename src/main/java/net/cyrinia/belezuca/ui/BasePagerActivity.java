/*
 * Keeps a view pager and the action bar's tabs in step: a page change selects the tab at the same
 * position, and a tab selection moves the pager. The pager listener is attached when the layout is
 * set, so subclasses must set a layout that contains the pager view.
 */
package net.cyrinia.belezuca.ui;

import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;

import net.cyrinia.belezuca.R;

/**
 * ViewPager integrated with action bar tabs
 *
 */
public class BasePagerActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
    ActionBar.TabListener {
  
  private ViewPager viewPager;

  @Override
  public void setContentView(int resId) {
    super.setContentView(resId);
    getViewPager().addOnPageChangeListener(this);
  }

  @Override
  public void onPageScrolled(int arg0, float arg1, int arg2) {
  }

  @Override
  public void onPageScrollStateChanged(int arg0) {
  }

  @Override
  public void onPageSelected(int position) {

    ActionBar actionBar = getSupportActionBar();
    // Selects the tab only when the position is below the tab count, which avoids selecting a
    // tab that does not exist.
    if (actionBar.getNavigationItemCount() > position) {
      actionBar.setSelectedNavigationItem(position);
    }
  }

  @Override
  public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
    // The current page is compared first, so a tab selected from onPageSelected does not set the
    // same page again and the two callbacks don't keep triggering each other.
    ViewPager viewPager = getViewPager();
    if (viewPager != null) {
      int pos = viewPager.getCurrentItem();
      int tabPos = tab.getPosition();
      if (pos != tabPos) {
        viewPager.setCurrentItem(tabPos);
      }
    }
  }

  @Override
  public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

  }

  @Override
  public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

  }

  /**
   * Looked up lazily and cached, so it can be used from setContentView onward.
   */
  protected ViewPager getViewPager() {
    if (viewPager == null) {
      viewPager = (ViewPager) findViewById(R.id.viewPager);
    }
    return viewPager;
  }

  protected void selectPage(int position) {
    getViewPager().setCurrentItem(position);
  }

}

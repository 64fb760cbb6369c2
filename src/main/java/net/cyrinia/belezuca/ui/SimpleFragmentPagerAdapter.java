/*
 * Backs a ViewPager with fragments and their titles kept in parallel lists that can grow at any
 * position after construction. Every insert calls notifyDataSetChanged, and the pager then asks
 * getItemPosition where each fragment now sits. A fragment that is no longer in the list, or whose
 * index is listed in removedPositions, is reported as POSITION_NONE. A listed index is used up by
 * one query, so the next query for that fragment returns its index.
 */
package net.cyrinia.belezuca.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

import net.cyrinia.belezuca.BelezucaApp;

/**
 * Extends FragmentPagerAdapter to allow dynamic fragment inclusion.
 */
public class SimpleFragmentPagerAdapter extends FragmentPagerAdapter {
	
	private final ArrayList<Fragment> fragments;
	private final ArrayList<String> titles;
	/**
	 * An index listed here makes getItemPosition report POSITION_NONE once, after which it is
	 * dropped.
	 */
	private final ArrayList<Integer> removedPositions;
	
	public SimpleFragmentPagerAdapter(FragmentManager fragmentManager) {
		super(fragmentManager);
		this.fragments = new ArrayList<Fragment>();
		this.titles = new ArrayList<String>();
		this.removedPositions = new ArrayList<Integer>();
	}
	
	/**
	 * Adds the specified fragment to the list.
	 * 
	 * @param fragment
	 *            Fragment.
	 * @param titleRes
	 *            Title resource ID.
	 */
	public void addFragmentWithTitleRes(Fragment fragment, int titleRes) {
		insertFragmentWithTitleRes(fragment, titleRes, fragments.size());
	}
	
	/**
	 * Inserts the specified fragment into the list.
	 * 
	 * @param fragment
	 *            Fragment.
	 * @param titleRes
	 *            Title resource ID.
	 * @param position
	 *            Insert position.
	 */
	public void insertFragmentWithTitleRes(Fragment fragment, int titleRes, int position) {
		// The title string is looked up once, when the fragment is inserted.
		insertFragment(fragment, BelezucaApp.getInstance().getString(titleRes), position);
	}
	
	/**
	 * Adds the specified fragment to the list.
	 * 
	 * @param fragment
	 *            Fragment.
	 * @param title
	 *            Title.
	 */
	public void addFragmentWithTitle(Fragment fragment, String title) {
		insertFragment(fragment, title, fragments.size());
	}
	
	/**
	 * Inserts the specified fragment into the list.
	 * 
	 * @param fragment
	 *            Fragment.
	 * @param title
	 *            Title.
	 * @param position
	 *            Insert position.
	 */
	public void insertFragment(Fragment fragment, String title, int position) {
		// Inserting shifts later fragments up by one; a position beyond the current size makes
		// ArrayList throw.
		fragments.add(position, fragment);
		titles.add(position, title);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return fragments.size();
	}
	
	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}
	
	/**
	 * Returns the index of the Fragment which equals to the specified fragment.
	 * 
	 * @param fragment
	 *            Fragment.
	 * @return Fragment index; -1 if not found.
	 */
	public int indexOfFragment(Fragment fragment) {
		return fragments.indexOf(fragment);
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		// The position indexes titles directly, so it has to be within the stored titles.
		return titles.get(position);
	}
	
	@Override
	public int getItemPosition(Object object) {
		int index = indexOfFragment((Fragment) object);
		if (index >= 0) {
			if (removedPositions.contains(index)) {
				// Boxing to Integer selects remove(Object), which removes the matching value;
				// remove(int) would remove by list index instead.
				removedPositions.remove(Integer.valueOf(index));
			} else {
				return index;
			}
		}
		
		// The object will be removed.
		return POSITION_NONE;
	}
}

/*
 * Sets one asset font on every TextView sitting directly inside each tab view of a TabLayout,
 * walking two levels of its view tree.
 */
package net.cyrinia.belezuca.utils;

import android.graphics.Typeface;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class TabLayoutUtils {
	
	/**
	 * Applies a font used in TabLayout-based tabs.
	 */
	public static void applyTabTypeface(TabLayout tabLayout, String fontFileAssetPath) {
		// Expects the first child to be the ViewGroup holding the tab views, and each tab view to
		// be a ViewGroup too; other layouts fail the casts.
		ViewGroup tabContainer =(ViewGroup) tabLayout.getChildAt(0);
		Typeface tf = Typeface.createFromAsset(tabLayout.getContext().getAssets(), fontFileAssetPath);

		int tabCount = tabContainer.getChildCount();
		for (int i = 0; i < tabCount; i++) {
			ViewGroup innerContainer = (ViewGroup) tabContainer.getChildAt(i);
		    int numChildren = innerContainer.getChildCount();

		    for (int k = 0; k < numChildren; k++) {
		        View view = innerContainer.getChildAt(k);
		        if (view instanceof TextView)
		            ((TextView) view).setTypeface(tf);
		    }
		}		
	}

}

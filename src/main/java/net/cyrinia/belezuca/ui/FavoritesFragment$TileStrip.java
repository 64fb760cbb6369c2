/*
 * Holds one favorite store group together with the last scroll state reported for its strip, so
 * that state outlives the strip's view. The owning fragment creates one per group, and the strip
 * widget feeds onScrolled as the user scrolls.
 */
package net.cyrinia.belezuca.ui;

import java.io.Serializable;

import net.cyrinia.belezuca.model.FavoriteStoreGroup;
import net.cyrinia.belezuca.model.IDomainObject;
import net.cyrinia.belezuca.ui.widget.GalleryStrip;

public class FavoritesFragment$TileStrip implements IDomainObject, Serializable, GalleryStrip.OnScrollListener {
    /**
     * Stays false until the first onScrolled, so the default position is used instead of zeros.
     */
    public boolean mHasState;
    public int mCurrentScroll;
    public int mLastScroll;
    public int mFirstVisiblePos;
    public FavoriteStoreGroup mStoreGroup;

    final FavoritesFragment fragment;

    /**
     * The group is kept as given, and no scroll values count as known until the first onScrolled
     * call.
     */
    FavoritesFragment$TileStrip(FavoritesFragment fragment, FavoriteStoreGroup storeGroup) {
        this.fragment = fragment;
        this.mHasState = false;
        this.mStoreGroup = storeGroup;
    }

    @Override
    public void onScrolled(int currentScroll, int lastScroll, int firstVisiblePos) {
        this.mCurrentScroll = currentScroll;
        this.mLastScroll = lastScroll;
        this.mFirstVisiblePos = firstVisiblePos;
        this.mHasState = true;
    }
}

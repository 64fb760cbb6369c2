/*
 * Pager adapter that turns a list of picture URLs into one LoadablePictureFragment per page, each
 * given its URL, the carousel ID and its own position as arguments. FragmentStatePagerAdapter
 * calls getItem only for positions below getCount.
 */
package net.cyrinia.belezuca.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

class BookFragment$BookAdapter$PicturePagerAdapter
extends FragmentStatePagerAdapter {
    final BookFragment$BookAdapter adapter;
    private int carouselId;
    private List<String> pictures;

    public BookFragment$BookAdapter$PicturePagerAdapter(BookFragment$BookAdapter bookAdapter, FragmentManager fragmentManager, int carouselId, List<String> pictures) {
        super(fragmentManager);
        this.adapter = bookAdapter;
        this.carouselId = carouselId;
        this.pictures = pictures;
    }

    @Override
    public Fragment getItem(int position) {
        // With three pictures, position 2 gets the third URL and a position argument of 2.
        String url = this.pictures.get(position);
        Bundle bundle = new Bundle();
        bundle.putString("picture url", url);
        bundle.putInt("carouselId", this.carouselId);
        bundle.putInt("position", position);
        // Pages from this adapter are always uncropped.
        bundle.putBoolean("cropped", false);
        LoadablePictureFragment loadablePictureFragment = new LoadablePictureFragment();
        loadablePictureFragment.setArguments(bundle);
        return loadablePictureFragment;
    }

    @Override
    public int getCount() {
        // A null list yields zero pages, so getItem is never reached with it.
        return this.pictures != null ? this.pictures.size() : 0;
    }
}

/*
 * View holder whose only cached view is the ViewPager found under item_pager; this holder sets no
 * pager adapter itself, so whoever binds the row must do it.
 */
package net.cyrinia.belezuca.ui;

import net.cyrinia.belezuca.R;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

class BookFragment$BookAdapter$LinksHolder
extends RecyclerView.ViewHolder {
    final BookFragment$BookAdapter adapter;
    ViewPager pager;

    public BookFragment$BookAdapter$LinksHolder(BookFragment$BookAdapter bookAdapter, View view) {
        super(view);
        this.adapter = bookAdapter;
        this.pager = (ViewPager)view.findViewById(R.id.item_pager);
    }
}

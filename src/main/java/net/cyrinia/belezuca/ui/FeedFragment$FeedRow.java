/*
 * One feed list entry; viewType tells the adapter whether book or actionLinks holds its data.
 */
package net.cyrinia.belezuca.ui;

import java.util.List;

import net.cyrinia.belezuca.model.ActionLink;
import net.cyrinia.belezuca.model.Book;

class FeedFragment$FeedRow {
    List<ActionLink> actionLinks;
    Book book;
    int viewType;
    final FeedFragment fragment;

    FeedFragment$FeedRow(FeedFragment fragment) {
        this.fragment = fragment;
    }
}

/*
 * View holder for a detailed product summary row, caching an image pager with a circle page
 * indicator, title and name texts, price with old price and discount, rating and reviews,
 * availability, store details with map and distance, long text, caption and a buy image. All
 * lookups happen once in the constructor, so binding code only reads these fields.
 */
package net.cyrinia.belezuca.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;

import net.cyrinia.belezuca.R;

class BookFragment$BookAdapter$ResumeHolder
extends RecyclerView.ViewHolder {
    final BookFragment$BookAdapter adapter;
    TextView addressText;
    TextView availabilityText;
    View availabilityView;
    ImageView badge;
    TextView captionText;
    View container;
    TextView discountText;
    View discountView;
    TextView distanceText;
    View divider;
    TextView emailText;
    /**
     * item_pager must be a LazyViewPager in this row's layout, while LinksHolder only needs a
     * ViewPager under the same ID.
     */
    LazyViewPager pager;
    TextView fullText;
    View headerView;
    View detailsView;
    TextView hoursText;
    View loadingView;
    ImageView logo;
    View mapView;
    /**
     * Kept beside pager; this holder does not link the indicator to the pager.
     */
    CirclePageIndicator pageIndicator;
    ProgressBar progress;
    TextView ratingText;
    TextView reviewsText;
    TextView oldPriceText;
    TextView phoneText;
    TextView priceText;
    TextView picture;
    ImageView buyView;
    View separatorView;
    View primaryView;
    View secondaryView;
    TextView storeText;
    TextView subtitleText;
    TextView titleText;
    TextView websiteText;

    public BookFragment$BookAdapter$ResumeHolder(BookFragment$BookAdapter bookAdapter, View view) {
        super(view);
        this.adapter = bookAdapter;
        // Each lookup is cast to its field's type; an ID of the wrong view type fails here with
        // ClassCastException, while a missing ID leaves the field null and fails only when used.
        this.container = view.findViewById(R.id.item_container);
        this.pager = (LazyViewPager)view.findViewById(R.id.item_pager);
        this.pageIndicator = (CirclePageIndicator)view.findViewById(R.id.page_indicator);
        // The resume_-prefixed logo, progress and loading views are separate from the logo and
        // image_progress IDs the product and header holders use.
        this.logo = (ImageView)view.findViewById(R.id.resume_logo);
        this.progress = (ProgressBar)view.findViewById(R.id.resume_progress);
        this.loadingView = view.findViewById(R.id.resume_loading);
        this.titleText = (TextView)view.findViewById(R.id.resume_title);
        // This ID is also the badge or logo in other holders; here it is the product name.
        this.picture = (TextView)view.findViewById(R.id.logo);
        this.subtitleText = (TextView)view.findViewById(R.id.item_name);
        this.detailsView = view.findViewById(R.id.details);
        this.priceText = (TextView)view.findViewById(R.id.price_text);
        this.oldPriceText = (TextView)view.findViewById(R.id.old_price);
        this.discountText = (TextView)view.findViewById(R.id.discount_text);
        this.discountView = view.findViewById(R.id.discount);
        this.ratingText = (TextView)view.findViewById(R.id.rating);
        this.reviewsText = (TextView)view.findViewById(R.id.reviews);
        this.headerView = view.findViewById(R.id.resume_header);
        this.badge = (ImageView)view.findViewById(R.id.resume_badge);
        this.divider = view.findViewById(R.id.loading_view);
        this.primaryView = view.findViewById(R.id.primary);
        this.secondaryView = view.findViewById(R.id.secondary);
        // Availability, like discount, is kept as a text plus a separate view, so the two can be
        // shown or hidden on their own.
        this.availabilityText = (TextView)view.findViewById(R.id.availability_text);
        this.availabilityView = view.findViewById(R.id.availability);
        this.storeText = (TextView)view.findViewById(R.id.store_text);
        this.addressText = (TextView)view.findViewById(R.id.address_text);
        this.distanceText = (TextView)view.findViewById(R.id.distance);
        this.mapView = view.findViewById(R.id.map);
        this.hoursText = (TextView)view.findViewById(R.id.hours);
        this.phoneText = (TextView)view.findViewById(R.id.phone);
        this.websiteText = (TextView)view.findViewById(R.id.website);
        this.emailText = (TextView)view.findViewById(R.id.email_text);
        this.fullText = (TextView)view.findViewById(R.id.full_text);
        this.captionText = (TextView)view.findViewById(R.id.caption);
        this.buyView = (ImageView)view.findViewById(R.id.buy);
        this.separatorView = view.findViewById(R.id.separator);
    }
}

package net.cyrinia.belezuca.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;

import net.cyrinia.belezuca.R;

/**
 * Holds every view of a resume row: a pager, product details, store information and two faces that
 * click handlers cross-fade.
 */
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
    LazyViewPager pager;
    TextView fullText;
    View headerView;
    View detailsView;
    TextView hoursText;
    View loadingView;
    ImageView logo;
    View mapView;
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
        // Container and primaryView are the two faces toggled by listeners 8 and 9; exactly one is
        // meant to be visible.
        this.container = view.findViewById(2131624209);
        // The layout must declare a LazyViewPager here, or this cast fails.
        this.pager = (LazyViewPager)view.findViewById(2131624312);
        this.pageIndicator = (CirclePageIndicator)view.findViewById(2131624315);
        this.logo = (ImageView)view.findViewById(2131624317);
        this.progress = (ProgressBar)view.findViewById(2131624318);
        this.loadingView = view.findViewById(2131624316);
        this.titleText = (TextView)view.findViewById(2131624319);
        // This ID is also the badge or logo in other holders; here it is the product name.
        this.picture = (TextView)view.findViewById(2131624304);
        this.subtitleText = (TextView)view.findViewById(2131624090);
        this.detailsView = view.findViewById(2131624321);
        this.priceText = (TextView)view.findViewById(2131624322);
        this.oldPriceText = (TextView)view.findViewById(2131624323);
        this.discountText = (TextView)view.findViewById(2131624324);
        this.discountView = view.findViewById(2131624325);
        this.ratingText = (TextView)view.findViewById(2131624326);
        this.reviewsText = (TextView)view.findViewById(2131624327);
        this.headerView = view.findViewById(2131624320);
        this.badge = (ImageView)view.findViewById(2131624329);
        // The ID the header uses for its loading view is the divider here.
        this.divider = view.findViewById(2131624308);
        // Visibility of primaryView decides which face the toggle listeners reveal.
        this.primaryView = view.findViewById(2131624330);
        this.secondaryView = view.findViewById(2131624342);
        this.availabilityText = (TextView)view.findViewById(2131624331);
        this.availabilityView = view.findViewById(2131624332);
        this.storeText = (TextView)view.findViewById(2131624333);
        this.addressText = (TextView)view.findViewById(2131624334);
        this.distanceText = (TextView)view.findViewById(2131624335);
        this.mapView = view.findViewById(2131624336);
        this.hoursText = (TextView)view.findViewById(2131624337);
        this.phoneText = (TextView)view.findViewById(2131624338);
        this.websiteText = (TextView)view.findViewById(2131624339);
        this.emailText = (TextView)view.findViewById(2131624340);
        this.fullText = (TextView)view.findViewById(2131624341);
        this.captionText = (TextView)view.findViewById(2131624328);
        this.buyView = (ImageView)view.findViewById(R.id.buy);
        this.separatorView = view.findViewById(R.id.separator);
    }
}

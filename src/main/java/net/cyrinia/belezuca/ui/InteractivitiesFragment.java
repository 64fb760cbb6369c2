/*
 * Lists the interactivity summaries of a store, with promotion banners as list headers and
 * optional stores and dining rows as footers. Data arrives through setData, and the list is built
 * then if the fragment is attached, or later in onViewCreated. Each rebuild gives the four fixed
 * interactivity types a default summary when the server sent none and keeps quiz and poll
 * summaries only under a condition checked on the merged list. It then swaps the banners and
 * recomputes the footer positions. Clicks are routed by list position to a banner, a footer or a
 * summary, and each is handed to the hosting activity's listener.
 */
package net.cyrinia.belezuca.ui;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.crittercism.app.Crittercism;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.model.InteractivitySummary;
import net.cyrinia.belezuca.model.Promotion;
import net.cyrinia.belezuca.ui.utils.ImageLoaderWrapper;
import net.cyrinia.belezuca.ui.widget.PizzaProgressDrawable;

import unnamed.BannerLayoutListener;
import unnamed.ImageLoadCallback;
import unnamed.InteractivitiesListener;
import unnamed.SummaryAdapter;

public class InteractivitiesFragment extends BaseListFragment {
    private Promotion[] promotions;
    private InteractivitySummary[] summaries;
    private int storesCount;
    private int diningCount;
    private InteractivitiesListener listener;
    /**
     * Stays null when the color argument cannot be parsed.
     */
    private Integer storeColor;
    private List<View> promotionBanners = new ArrayList();
    /**
     * Promotions that received a banner, in the same order as the banner header views; a clicked
     * header position indexes into this list.
     */
    private List<Promotion> bannerPromotions = new ArrayList<>();
    /**
     * Footer list positions, or -1 while that footer has not been added.
     */
    private int storesFooterPosition = -1;
    private int diningFooterPosition = -1;

    @Override
    public ListAdapter getListAdapter() {
        // Returns the unwrapped summary adapter, not the header/footer wrapper the list really
        // holds.
        return getSummaryAdapter();
    }

    final static InteractivitiesFragment newInstance(String storeColor) {
        InteractivitiesFragment cf = new InteractivitiesFragment();
        Bundle args = new Bundle();
        args.putString("storeColor", storeColor);
        cf.setArguments(args);
        return cf;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String hexColor = getArguments().getString("storeColor");
        // Color.parseColor throws on text it cannot parse, so the error is logged as handled and
        // storeColor stays null.
        try {
            this.storeColor = Integer.valueOf(Color.parseColor(hexColor));
        } catch (RuntimeException e) {
            Crittercism.logHandledException(e);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The hosting activity must implement InteractivitiesListener, or this cast throws.
        this.listener = (InteractivitiesListener) getActivity();
        // Covers setData being called before the fragment had an activity.
        if (this.summaries != null) {
            rebuildList();
        }
    }

    /**
     * Returns an array whose first four slots hold SELL, WALKIN, INSTANT and SCAN in that order,
     * followed by quiz and poll summaries in server order; any other type is dropped. Example:
     * server [SCAN, POLL, OTHER, QUIZ] gives length 6 as [default SELL, default WALKIN, default
     * INSTANT, SCAN, POLL, QUIZ].
     */
    private InteractivitySummary[] withDefaultSummaries(InteractivitySummary[] serverSummaries) {
        Map<String, Integer> idxMap = new HashMap<>();
        idxMap.put("SELL", 0);
        idxMap.put("WALKIN", 1);
        idxMap.put("INSTANT", 2);
        idxMap.put("SCAN", 3);
        Set<String> polls = new HashSet<>();
        polls.add("QUIZ");
        polls.add("POLL");
        // Counts quiz and poll entries first, so the array can be sized exactly to four fixed
        // slots plus them.
        int pollCount = 0;
        for (InteractivitySummary summary : serverSummaries) {
            if (!idxMap.containsKey(summary.interactivityType) && polls.contains(summary.interactivityType)) {
                pollCount++;
            }
        }
        InteractivitySummary[] summaries = new InteractivitySummary[4 + pollCount];
        List<InteractivitySummary> pollSummaries = new ArrayList<>();
        for (InteractivitySummary summary : serverSummaries) {
            Integer idx = idxMap.get(summary.interactivityType);
            if (idx != null) {
                // If the server sends the same fixed type twice, the later summary wins the slot.
                summaries[idx.intValue()] = summary;
            } else if (polls.contains(summary.interactivityType)) {
                pollSummaries.add(summary);
            }
        }
        // Fills any fixed slot left empty with a placeholder and leaves offset at 4, where the
        // poll summaries then start.
        int offset = 0;
        while (true) {
            if (offset >= 4) {
                break;
            } else if (summaries[offset] == null) {
                summaries[offset] = createDefaultSummary(offset);
            }
            offset++;
        }
        for (InteractivitySummary pollSummary : pollSummaries) {
            summaries[offset] = pollSummary;
            offset++;
        }
        return summaries;
    }

    /**
     * Only called with 0 to 3; each placeholder shows the unavailable call-to-action text and the
     * label for its type.
     */
    private InteractivitySummary createDefaultSummary(int idx) {
        InteractivitySummary summary = new InteractivitySummary();
        summary.callToAction = getString(R.string.unavailable_interactivity);
        switch (idx) {
            case 0:
                summary.interactivityType = "SELL";
                summary.label = getString(R.string.interactivity_sell);
                break;
            case 1:
                summary.interactivityType = "WALKIN";
                summary.label = getString(R.string.interactivity_walkin);
                break;
            case 2:
                summary.interactivityType = "INSTANT";
                summary.label = getString(R.string.interactivity_instant);
                break;
            case 3:
                summary.interactivityType = "SCAN";
                summary.label = getString(R.string.interactivity_scan);
                break;
        }
        return summary;
    }

    private boolean isQuizOrPoll(InteractivitySummary summary) {
        return summary.interactivityType.equals("QUIZ") || summary.interactivityType.equals("POLL");
    }

    /**
     * Keeps every summary that is not a quiz or poll, and keeps a quiz or poll only when
     * hasCollectedInteractivity is true for its type.
     */
    private InteractivitySummary[] filterSummaries(InteractivitySummary[] serverSummaries) {
        List<InteractivitySummary> summaries = new ArrayList<>();
        for (InteractivitySummary summary : serverSummaries) {
            if (!isQuizOrPoll(summary) || hasCollectedInteractivity(summary.interactivityType)) {
                summaries.add(summary);
            }
        }
        return (InteractivitySummary[]) summaries.toArray(new InteractivitySummary[summaries.size()]);
    }

    public void setData(Promotion[] promotions, InteractivitySummary[] summaries, int storesCount, int diningCount) {
        // Stores the data even without an activity, so onViewCreated can build the list later.
        this.promotions = promotions;
        this.summaries = summaries;
        this.storesCount = storesCount;
        this.diningCount = diningCount;
        if (getActivity() != null) {
            rebuildList();
        }
    }

    public SummaryAdapter getSummaryAdapter() {
        // A list with headers or footers wraps its adapter in a HeaderViewListAdapter, so the
        // summary adapter is taken from inside it. This returns null before any adapter has been
        // set.
        ListAdapter listAdapter = super.getListAdapter();
        if (listAdapter instanceof HeaderViewListAdapter) {
            listAdapter = ((HeaderViewListAdapter) listAdapter).getWrappedAdapter();
        }
        return (SummaryAdapter) listAdapter;
    }

    /**
     * Runs on data already merged by an earlier rebuild too; the fixed slots are then found and no
     * new defaults are added.
     */
    private void rebuildList() {
        this.summaries = withDefaultSummaries(this.summaries);
        // Filtering reads this.summaries through findSummary, so it checks the merged array
        // assigned on the line before.
        this.summaries = filterSummaries(this.summaries);
        SummaryAdapter summaryAdapter = getSummaryAdapter();
        if (summaryAdapter == null) {
            summaryAdapter = new SummaryAdapter(this, getActivity(), this.summaries);
        } else {
            summaryAdapter.setSummaries(this.summaries);
        }
        ListView listView = getListView();
        // The adapter is detached while header views are removed and added, and set again once the
        // headers and footers are in place.
        setListAdapter(null);
        removeBanners();
        addPromotionBanners();
        // Footers are added once. Their positions are recomputed from the current header and row
        // counts on every rebuild.
        if (listView.getFooterViewsCount() == 0) {
            addFooters(summaryAdapter.getCount() + getListView().getHeaderViewsCount());
        } else {
            int footerPosition = summaryAdapter.getCount() + listView.getHeaderViewsCount();
            // Only footers that were created get a new position. Example: 3 banners and 6 rows put
            // the stores footer at 9 and the dining footer at 10, or dining at 9 when there is no
            // stores footer.
            if (this.storesFooterPosition >= 0) {
                this.storesFooterPosition = footerPosition;
                footerPosition++;
            }
            if (this.diningFooterPosition >= 0) {
                this.diningFooterPosition = footerPosition;
            }
        }
        setListAdapter(summaryAdapter);
    }

    /**
     * Removes the old banners and clears both lists together, so the banner views and their
     * promotions stay index-aligned.
     */
    private void removeBanners() {
        for (View banner : this.promotionBanners) {
            getListView().removeHeaderView(banner);
        }
        this.promotionBanners.clear();
        this.bannerPromotions.clear();
    }

    /**
     * True only when a summary of that type exists and has an interactivity that is not yet
     * collected.
     */
    private boolean hasCollectedInteractivity(String interactivityType) {
        InteractivitySummary summary = findSummary(interactivityType);
        return (summary == null || summary.getFirstNotCollectedInteractivity() == null) ? false : true;
    }

    /**
     * Only promotion types 1, 2 and 3 get a banner, and type 3 only when
     * hasCollectedInteractivity("POLL") is true.
     */
    private void addPromotionBanners() {
        ListView listView = getListView();
        for (Promotion promo : this.promotions) {
            long promotionType = promo.getPromotionTypeId();
            if (promotionType == 1 || promotionType == 3 || promotionType == 2) {
                if (promotionType != 3 || hasCollectedInteractivity("POLL")) {
                    View promoView = createPromotionBanner(promo);
                    this.promotionBanners.add(promoView);
                    this.bannerPromotions.add(promo);
                    listView.addHeaderView(promoView);
                }
            }
        }
    }

    private View createPromotionBanner(Promotion promo) {
        LayoutInflater inflater = LayoutInflater.from((BaseActivity) getActivity());
        View promoBanner = inflater.inflate(R.layout.promotion_banner, null);
        // The banner's size is known only after layout, so a global layout listener is attached to
        // bind its progress once laid out.
        promoBanner.getViewTreeObserver().addOnGlobalLayoutListener(new BannerLayoutListener(this, promoBanner, promo));
        return promoBanner;
    }

    /**
     * Called with the banner's laid-out height. The progress badge is sized and placed as fixed
     * fractions of the banner's width and height; then the banner picture is loaded with its own
     * progress bar.
     */
    public void bindPromotionProgress(Promotion promo, View promoBanner, int promoHeight) {
        // Computed in float, so 3 made of 8 needed gives 0.375 rather than 0.
        float progressCompletion = (float) promo.getProgressMade() / promo.getProgressNeeded();
        TextView progressView = (TextView) promoBanner.findViewById(R.id.progress_gauge);
        if (Build.VERSION.SDK_INT > 11) {
            // 1 is LAYER_TYPE_SOFTWARE, presumably needed for how PizzaProgressDrawable is drawn.
            progressView.setLayerType(1, null);
        }
        if (promo.getProgressNeeded() > 0) {
            progressView.setBackgroundDrawable(new PizzaProgressDrawable(getResources(), R.drawable.promotion_progress_empty, R.drawable.promotion_progress_full, progressCompletion));
            progressView.setText(String.valueOf(promo.getProgressMade()));
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) progressView.getLayoutParams();
            // Example: a 570-pixel-wide banner gives a 69-pixel square badge and a 49-pixel left
            // margin; a 200-pixel height gives a 71-pixel top margin.
            lp.height = (int) (0.1228f * promoBanner.getWidth());
            lp.width = lp.height;
            lp.leftMargin = (int) (0.0877f * promoBanner.getWidth());
            lp.topMargin = (int) (0.358f * promoHeight);
            progressView.requestLayout();
        } else {
            progressView.setVisibility(8);
        }
        ProgressBar picProgress = (ProgressBar) promoBanner.findViewById(R.id.picture_progress);
        ImageView picView = (ImageView) promoBanner.findViewById(R.id.picture);
        new ImageLoaderWrapper().setProgressBar(picProgress).displayImageWithListener(promo.getTileBannerUrl(), picView, new ImageLoadCallback(this, progressView));
    }

    /**
     * Takes the first position after the header views and summary rows. Each footer records its
     * position only if its count is positive, and dining takes the next position when stores
     * exists.
     */
    private void addFooters(int footerPosition) {
        ListView listView = getListView();
        if (this.storesCount > 0) {
            this.storesFooterPosition = footerPosition;
            listView.addFooterView(createFooterView(R.drawable.stores_icon, R.string.interactivity_stores, R.string.interactivity_stores_descr, this.storesCount));
            footerPosition++;
        }
        if (this.diningCount > 0) {
            this.diningFooterPosition = footerPosition;
            listView.addFooterView(createFooterView(R.drawable.restaurants_icon, R.string.interactivity_dining, R.string.interactivity_dining_descr, this.diningCount));
        }
    }

    private View createFooterView(int iconRes, int titleRes, int descrRes, int points) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.collect_points_row, null);
        ImageView icon = (ImageView) view.findViewById(16908294);
        icon.setImageResource(iconRes);
        TextView title = (TextView) view.findViewById(16908310);
        title.setText(titleRes);
        TextView cta = (TextView) view.findViewById(R.id.call_to_action);
        cta.setText(descrRes);
        TextView pointsView = (TextView) view.findViewById(R.id.points);
        pointsView.setBackgroundResource(R.drawable.kicks);
        pointsView.setText(String.valueOf(points));
        return view;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Header positions are banners. The recorded footer positions are checked next, and
        // anything else is a summary row whose index is the position minus the header count.
        if (position < getListView().getHeaderViewsCount()) {
            onPromotionClicked(position);
        } else if (position == this.storesFooterPosition) {
            this.listener.openStores();
        } else if (position == this.diningFooterPosition) {
            this.listener.openDining();
        } else {
            InteractivitySummary summary = getSummaryAdapter().getItem(position - getListView().getHeaderViewsCount());
            Promotion promo = findPromotion(summary.interactivityType);
            this.listener.openInteractivity(summary, promo);
        }
    }

    /**
     * Returns the first promotion paired with the type by matchesPromotion, or null when none is;
     * only SCAN and POLL can match.
     */
    private Promotion findPromotion(String interactivityType) {
        for (Promotion prom : this.promotions) {
            if (matchesPromotion(interactivityType, prom.getPromotionTypeId())) {
                return prom;
            }
        }
        return null;
    }

    private boolean matchesPromotion(String interactivityType, long promotionType) {
        return ("SCAN".equals(interactivityType) && promotionType == 2) || ("POLL".equals(interactivityType) && promotionType == 3);
    }

    /**
     * Returns the first summary of that type, or null; TextUtils.equals lets either type be null
     * without throwing.
     */
    private InteractivitySummary findSummary(String interactivityType) {
        for (InteractivitySummary summary : this.summaries) {
            if (TextUtils.equals(summary.interactivityType, interactivityType)) {
                return summary;
            }
        }
        return null;
    }

    private void onPromotionClicked(int position) {
        // The header position is used as an index into the promotions that got a banner, in
        // header order.
        Promotion promo = this.bannerPromotions.get(position);
        // A type 2 promotion is opened with the SCAN summary and a type 3 with the POLL summary;
        // any other type gets null.
        InteractivitySummary scansSummary = promo.getPromotionTypeId() == 2 ? findSummary("SCAN") : null;
        InteractivitySummary pollsSummary = promo.getPromotionTypeId() == 3 ? findSummary("POLL") : scansSummary;
        this.listener.openPromotion(promo, pollsSummary);
    }
}

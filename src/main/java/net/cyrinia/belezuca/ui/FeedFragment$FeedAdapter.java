/*
 * Turns FeedFragment's shared rows list into RecyclerView items of two kinds: book cards and
 * action-link carousels. Each row's viewType picks the layout in onCreateViewHolder and the
 * binding path in onBindViewHolder. Book binding reads fragment.pendingUpdate, which the fragment
 * sets just before notifyItemChanged, to redraw only the like or viewed part, and it clears that
 * field after every book bind. Carousel binding builds a fresh CarouselAdapter, wraps the pager in
 * a circular handler and records it in fragment.viewPagers, where the slide-show task finds it.
 */
package net.cyrinia.belezuca.ui;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tobishiba.circularviewpager.library.CircularViewPagerHandler;

import java.util.List;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.model.ActionLink;
import net.cyrinia.belezuca.model.Book;
import net.cyrinia.belezuca.ui.utils.CarouselAdapter;
import net.cyrinia.belezuca.ui.utils.ImageLoaderWrapper;
import net.cyrinia.belezuca.utils.ActionLinkUtils;

public class FeedFragment$FeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These are the values that the fragment's buildRows stores in FeedRow.viewType; any other
     * value makes onCreateViewHolder throw.
     */
    static final int VIEW_TYPE_ACTION_LINK_HORIZONTAL_PICTURE = 2;
    static final int VIEW_TYPE_BOOK_DEFAULT = 0;
    final FeedFragment fragment;

    public FeedFragment$FeedAdapter(FeedFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public int getItemCount() {
        return fragment.rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        return fragment.rows.get(position).viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case VIEW_TYPE_BOOK_DEFAULT:
                holder = new FeedFragment$FeedAdapter$BookViewHolder(this, LayoutInflater.from(parent.getContext()).inflate(R.layout.item_book_default_feed, parent, false));
                break;
            case VIEW_TYPE_ACTION_LINK_HORIZONTAL_PICTURE:
                holder = new FeedFragment$FeedAdapter$LinkViewHolder(this, LayoutInflater.from(parent.getContext()).inflate(R.layout.item_action_link_horizontal_picture, parent, false));
                break;
            default:
                throw new IllegalStateException("unexpected view type: " + viewType);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        switch (getItemViewType(position)) {
            case VIEW_TYPE_BOOK_DEFAULT:
                FeedFragment$FeedAdapter$BookViewHolder holder = (FeedFragment$FeedAdapter$BookViewHolder) viewHolder;
                Book book = fragment.rows.get(position).book;
                Resources resources = fragment.getResources();
                // With no partial update pending, the static parts of the card are bound: logo,
                // picture, texts and the open-book click.
                if (fragment.pendingUpdate == null) {
                    new ImageLoaderWrapper().setProgressBar(holder.logoProgress).displayImage(book.bookLogoUrl, holder.logoImage);
                    // The picture area takes the fragment view's measured width at a 2:1 ratio,
                    // e.g. width 1080 gives 1080 by 540, so the fragment's view must already be
                    // measured when rows bind.
                    int screenWidth = fragment.getView().getMeasuredWidth();
                    holder.pictureContainer.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenWidth / 2));
                    new ImageLoaderWrapper().setProgressBar(holder.pictureProgress).displayImage(book.pictureUrl, holder.pictureImage);
                    // The listeners keep the position from bind time, so rows must be rebound
                    // whenever the list shifts.
                    holder.pictureImage.setOnClickListener(new FeedFragment$FeedAdapter$OpenBookClickListener(this, position));
                    holder.aspirationalText.setText(book.aspirational);
                    holder.functionalText.setText(book.functional);
                }
                // Value 2, set after a like response, redraws only the heart icon, the count and
                // the like listener.
                if (fragment.pendingUpdate == null || fragment.pendingUpdate.intValue() == 2) {
                    holder.likeIcon.setImageDrawable(book.liked ? resources.getDrawable(R.drawable.ic_wishlist_fill) : resources.getDrawable(R.drawable.ic_wishlist));
                    holder.likeCount.setText(String.valueOf(book.likes));
                    holder.likeButton.setOnClickListener(new FeedFragment$FeedAdapter$LikeClickListener(this, position));
                }
                if (fragment.pendingUpdate == null) {
                    holder.viewedButton.setOnClickListener(new FeedFragment$FeedAdapter$ShareClickListener(this, position));
                }
                // Value 1, set after opening a book, redraws only the viewed flag icon.
                if (fragment.pendingUpdate == null || fragment.pendingUpdate.intValue() == 1) {
                    holder.viewedIcon.setImageDrawable(book.hasBeenViewed ? resources.getDrawable(R.drawable.ic_flag_fill) : resources.getDrawable(R.drawable.ic_flag));
                }
                // The field is cleared after any book bind, so the next bind, from scrolling or a
                // full notify, draws the whole card.
                fragment.pendingUpdate = null;
                return;
            case VIEW_TYPE_ACTION_LINK_HORIZONTAL_PICTURE:
                FeedFragment$FeedAdapter$LinkViewHolder lHolder = (FeedFragment$FeedAdapter$LinkViewHolder) viewHolder;
                List<ActionLink> actionLinks = fragment.rows.get(position).actionLinks;
                CarouselAdapter carouselAdapter = CarouselAdapter.create(fragment.getChildFragmentManager(), position, ActionLinkUtils.extractPictureUrls(actionLinks));
                // Each pager gets a distinct positive id from its position, e.g. row 0 gets 1 and
                // row 4 gets 5, because every carousel is inflated with the same layout id.
                lHolder.carousel.setId(position + 1);
                lHolder.carousel.setAdapter(carouselAdapter);
                CircularViewPagerHandler handler = new CircularViewPagerHandler(lHolder.carousel);
                handler.setOnPageChangeListener(new FeedFragment$FeedAdapter$CarouselPageChangeListener(this));
                // A recycled holder still carries the handler from its previous row; clearing
                // first leaves one circular handler per pager.
                lHolder.carousel.clearOnPageChangeListeners();
                lHolder.carousel.addOnPageChangeListener(handler);
                int screenWidth2 = fragment.getView().getMeasuredWidth();
                lHolder.carousel.setLayoutParams(new FrameLayout.LayoutParams(screenWidth2, screenWidth2 / 2));
                lHolder.carousel.setPageMargin(-((int) fragment.getResources().getDimension(R.dimen.info_text_5_padding_bottom)));
                // The slide-show task looks pagers up here by row position. A later bind at the
                // same position replaces the entry; entries are never removed here.
                fragment.viewPagers.put(position, lHolder.carousel);
                return;
            default:
                return;
        }
    }
}

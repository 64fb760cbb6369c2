/*
 * Binds each scan item to a square grid cell and decides whether it can be tapped. A cell is
 * enabled only while the activity reports the user in range of the store and the item is not yet
 * used, and enabled cells start capture on click. The activity supplies state that is read on
 * every bind: the range flag, column width, scroll flags and promotion.
 */
package net.cyrinia.belezuca.ui;

import net.cyrinia.belezuca.R;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.cyrinia.belezuca.model.Interactivity;
import net.cyrinia.belezuca.model.Promotion;
import net.cyrinia.belezuca.ui.utils.ImageLoaderWrapper;

class ScansActivity$ScansAdapter extends CardsArrayAdapter<Interactivity> {

    final ScansActivity activity;
    private Integer primaryColor;
    private LayoutInflater inflater;

    @Override
    public boolean isEnabled(int i) {
        // getView also calls this, so the overlays and click listener match what the list treats
        // as enabled.
        return activity.inRange && !((Interactivity) getItem(i)).alreadyUsed;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewgroup) {
        ScansActivity$ScansAdapter$ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.grid_item_scan, null);
            holder = new ScansActivity$ScansAdapter$ViewHolder(this);
            holder.progressBar = (ProgressBar) view.findViewById(android.R.id.progress);
            holder.imageView = (ImageView) view.findViewById(R.id.image);
            holder.titleText = (TextView) view.findViewById(R.id.item_name);
            holder.amountText = (TextView) view.findViewById(R.id.amount_text);
            holder.selectedOverlay = view.findViewById(R.id.selected_overlay);
            holder.disabledOverlay = view.findViewById(R.id.disabled_overlay);
            holder.usedIcon = (ImageView) view.findViewById(R.id.used_icon);
            holder.itemContainer = (FrameLayout) view.findViewById(R.id.item_container);
            holder.imageLoader = new ImageLoaderWrapper();
            // Promotion styling and title colour are applied only when a cell is first inflated;
            // recycled cells keep them and are not restyled on rebind.
            if (activity.hasPromotion()) {
                Resources resources = getResources();
                holder.itemContainer.setForeground(resources.getDrawable(R.drawable.fg_scan_item));
                holder.itemContainer.setBackgroundColor(resources.getColor(android.R.color.transparent));
            }
            if (primaryColor != null) {
                holder.titleText.setTextColor(primaryColor.intValue());
            }
            // Cells are square, columnWidth on each side; the activity computes that width before
            // it attaches this adapter.
            view.setLayoutParams(new AbsListView.LayoutParams(activity.columnWidth, activity.columnWidth));
            view.setTag(holder);
        } else {
            holder = (ScansActivity$ScansAdapter$ViewHolder) view.getTag();
        }
        final Interactivity item = getItem(i);
        String s = item.scanProductImageUrl;
        holder.imageLoader.setProgressBar(holder.progressBar).displayImage(s, holder.imageView);
        holder.titleText.setText(item.scanProductName);
        holder.amountText.setText(String.valueOf(item.amount));
        // Visibility values are 0 VISIBLE, 4 INVISIBLE and 8 GONE, so the icon shows only for an
        // unused item while the user is out of range.
        if (item.alreadyUsed) {
            holder.usedIcon.setVisibility(4);
        } else {
            ImageView imageview = holder.usedIcon;
            int j;
            if (activity.inRange) {
                j = 4;
            } else {
                j = 0;
            }
            imageview.setVisibility(j);
        }
        if (isEnabled(i)) {
            holder.selectedOverlay.setVisibility(0);
            holder.disabledOverlay.setVisibility(8);
            holder.itemContainer.setEnabled(true);
            // A new listener on each bind ties the click to the item shown now; the disabled
            // branch clears it so a recycled cell cannot start capture for an earlier item.
            holder.itemContainer.setOnClickListener(new ScansActivity$ScansAdapter$StartCaptureClickListener(this, item));
        } else {
            holder.selectedOverlay.setVisibility(8);
            holder.disabledOverlay.setVisibility(0);
            holder.itemContainer.setEnabled(false);
            holder.itemContainer.setOnClickListener(null);
        }
        // The card animation is skipped while the grid scrolls; scrolledBack is passed to
        // animateCard unchanged.
        if (!activity.isScrolling) {
            animateCard(view, activity.scrolledBack);
        }
        return view;
    }

    /**
     * The item list is the input's scan array; primaryColor stays null when there is no promotion
     * or it has no primary colour, and titles then keep the layout's colour.
     */
    public ScansActivity$ScansAdapter(ScansActivity activity, Context context) {
        super(context, activity.getScanInput().mScans);
        this.activity = activity;
        inflater = LayoutInflater.from(context);
        Promotion promotion = activity.getScanInput().mPromotion;
        Integer integer;
        if (promotion != null) {
            integer = promotion.getPrimaryColor();
        } else {
            integer = null;
        }
        primaryColor = integer;
    }
}

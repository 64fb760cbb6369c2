/*
 * Binds store deals to list rows. getView inflates a new row only when no recycled view is
 * offered, and stores a ViewHolder in that row's tag. On every call it shows the deal's first
 * image, or a placeholder drawable when the deal has none, and sets the title and subtitle.
 */
package net.cyrinia.belezuca.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.model.Deal;
import net.cyrinia.belezuca.ui.utils.ImageLoaderWrapper;

class StoreDealsFragment$StoreHighlightsAdapter extends EnhancedArrayAdapter<Deal> {
    final StoreDealsFragment fragment;

    private final LayoutInflater inflater;

    public StoreDealsFragment$StoreHighlightsAdapter(StoreDealsFragment fragment, Context context, Deal[] deals) {
        super(context, deals);
        this.fragment = fragment;
        // The inflater is taken once from the context and reused for every new row.
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StoreDealsFragment$StoreHighlightsAdapter$ViewHolder holder;
        if (convertView == null) {
            holder = new StoreDealsFragment$StoreHighlightsAdapter$ViewHolder(this);
            // Inflated with a null parent, so the row root's layout parameters are not applied.
            convertView = inflater.inflate(R.layout.list_store_item, null);
            holder.progressBar = (ProgressBar) convertView.findViewById(android.R.id.progress);
            holder.imageView = (ImageView) convertView.findViewById(R.id.deal_image);
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.subTitleView = (TextView) convertView.findViewById(R.id.description);
            holder.imageLoader = new ImageLoaderWrapper();
            // The holder is kept in the tag so a recycled convertView skips the findViewById
            // lookups.
            convertView.setTag(holder);
        } else {
            holder = (StoreDealsFragment$StoreHighlightsAdapter$ViewHolder) convertView.getTag();
        }

        // Each bind builds a new wrapper tied to this row's progress bar; holder.imageLoader is
        // not used here.
        ImageLoaderWrapper imageLoaderWrapper = new ImageLoaderWrapper().setProgressBar(holder.progressBar);

        Deal deal = getItem(position);

        // A missing or empty images array shows the store-highlights placeholder; otherwise only
        // the first image is loaded.
        if (deal.images == null || deal.images.length <= 0) {
            imageLoaderWrapper.showDrawable(getResources().getDrawable(R.drawable.placeholder_store_highlights), holder.imageView);
        } else {
            imageLoaderWrapper.displayImage(deal.images[0].imageUrl, holder.imageView);
        }

        // Title and subtitle are set on every bind, so a recycled row never keeps the previous
        // deal's text.
        holder.titleView.setText(deal.title);
        holder.subTitleView.setText(deal.subTitle);

        return convertView;
    }
}

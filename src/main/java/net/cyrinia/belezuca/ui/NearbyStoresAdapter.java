/*
 * Adapts NearbyStore items into a sectioned list: one view type for section titles and one for
 * store rows. Each type is recycled through the view's tag, a TextView for titles and a ViewHolder
 * for rows. Row binding fills names, logo and badge image, an optional amount, and five
 * interaction badges. The distance label is left to subclasses through bindStoreLabel. The logo
 * background gets a color chosen at random from five brand colors on every bind.
 */
package net.cyrinia.belezuca.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Random;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.model.NearbyStore;
import net.cyrinia.belezuca.ui.utils.ImageLoaderWrapper;

public abstract class NearbyStoresAdapter extends SectionsListAdapter<NearbyStore> {
    public NearbyStoresAdapter(Context ctx) {
        super(ctx);
    }

    @Override
    protected View getSectionView(Section<NearbyStore> theSection, View convertView) {
        TextView nameView;
        // The tag type tells a recycled title view from a row view. A convertView with any other
        // tag, or none, is inflated again.
        Object tag = convertView != null ? convertView.getTag() : null;
        if (tag instanceof TextView) {
            nameView = (TextView) tag;
        } else {
            convertView = getInflater().inflate(R.layout.nearby_stores_section_title, null);
            nameView = (TextView) convertView.findViewById(R.id.sectionName);
            View separator = convertView.findViewById(R.id.separator);
            // Removes the separator's background in every title row.
            separator.setBackgroundResource(0);
            convertView.setTag(nameView);
        }

        nameView.setText(theSection.getTitle());
        return convertView;
    }
    /**
     * Despite its name, returns a resolved color value rather than an index. A new Random picks
     * 0–4, for example 2 maps to brand2, and that resource id is resolved through getResources().
     */
    public int rebuildIndex() {
        int colorId = 0;
        int color;
        Random random = new Random();

        switch (random.nextInt(5)) {
            case 0:
                colorId = R.color.brand1;
                break;
            case 1:
                colorId = R.color.brand4;
                break;
            case 2:
                colorId = R.color.brand2;
                break;
            case 3:
                colorId = R.color.brand3;
                break;
            case 4:
                colorId = R.color.brand5;
                break;

            default:
                // Cannot be reached, because nextInt(5) only returns 0 to 4.
                throw new IllegalStateException("Unexpected int");
        }

        color = getResources().getColor(colorId);
        return color;
    }

    @Override
    protected View getItemView(Section<NearbyStore> section, NearbyStore item, View convertView) {
        ViewHolder holder;
        Object tag = convertView != null ? convertView.getTag() : null;
        // A ViewHolder tag means this view was built as a store row, so its child views are reused
        // without calling findViewById again.
        if (tag instanceof ViewHolder) {// our view is still valid
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = getInflater().inflate(R.layout.nearby_stores_brand_item, null);
            holder = new ViewHolder();
            holder.logoView = (ImageView) convertView.findViewById(R.id.logo);
            holder.badgeView = (ImageView) convertView.findViewById(R.id.badge);
            holder.nameView = (TextView) convertView.findViewById(R.id.storeName);
            holder.storeNameView = (TextView) convertView.findViewById(R.id.branchName);
            holder.amountView = (TextView) convertView.findViewById(R.id.consumerPromoOffer);
            holder.amountContainer = convertView.findViewById(R.id.consumerPromoContainer);
            holder.distanceView = (TextView) convertView.findViewById(R.id.distance);
            holder.sellBadge = convertView.findViewById(R.id.sellBadge);
            holder.walkinBadge = convertView.findViewById(R.id.walkinBadge);
            holder.scanBadge = convertView.findViewById(R.id.scanBadge);
            holder.quizBadge = convertView.findViewById(R.id.quizBadge);
            holder.pollBadge = convertView.findViewById(R.id.pollBadge);
            convertView.setTag(holder);
        }

        String storeLogoUrl = item.thumbnail;
        // The thumbnail URL is displayed into badgeView, with logoView given to the loader as its
        // placeholder view.
        new ImageLoaderWrapper().setPlaceholderView(holder.logoView)
                .displayImage(storeLogoUrl, holder.badgeView);
        holder.nameView.setText(item.name);
        holder.storeNameView.setText(item.storeName);
        // The color is chosen again on every bind, so a row's logo background can change whenever
        // the row is rebound, such as during scrolling.
        holder.logoView.setBackgroundColor(rebuildIndex());
        bindStoreLabel(holder.distanceView, item);
        // The amount and its container appear only for a positive amount; zero or negative hides
        // both.
        if (item.amount > 0) {
            holder.amountContainer.setVisibility(View.VISIBLE);
            holder.amountView.setVisibility(View.VISIBLE);
            holder.amountView.setText(String.valueOf(item.amount));
        } else {
            holder.amountContainer.setVisibility(View.GONE);
            holder.amountView.setVisibility(View.GONE);
        }

        // Each badge shows only when its count is above zero, so a store with totalQuiz 3 and all
        // other counts 0 shows only the quiz badge.
        boolean hasActions = item.totalSellInteractivity > 0;
        holder.sellBadge.setVisibility(hasActions ? View.VISIBLE : View.GONE);
        hasActions = item.totalWalkinInteractivity > 0;
        holder.walkinBadge.setVisibility(hasActions ? View.VISIBLE : View.GONE);
        hasActions = item.totalScan > 0;
        holder.scanBadge.setVisibility(hasActions ? View.VISIBLE : View.GONE);
        hasActions = item.totalQuiz > 0;
        holder.quizBadge.setVisibility(hasActions ? View.VISIBLE : View.GONE);
        hasActions = item.totalPoll > 0;
        holder.pollBadge.setVisibility(hasActions ? View.VISIBLE : View.GONE);

        return convertView;
    }

    /**
     * Subclasses fill in the distance label, which lets each list show its own text there.
     */
    protected abstract void bindStoreLabel(TextView label, NearbyStore store);

    /**
     * Caches the child views of one store row and is stored as the row's tag for recycling.
     */
    class ViewHolder {
        ImageView logoView;
        ImageView badgeView;
        TextView nameView;
        TextView storeNameView;
        TextView amountView;
        View amountContainer;
        TextView distanceView;
        View sellBadge;
        View walkinBadge;
        View scanBadge;
        View quizBadge;
        View pollBadge;
    }
}

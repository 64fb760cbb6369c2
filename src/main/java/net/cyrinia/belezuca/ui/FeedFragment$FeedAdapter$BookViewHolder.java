/*
 * Holds the views of one book card in the feed, looked up once when the card's layout is inflated.
 * Binding can then set the logo, picture, texts and the like and viewed controls without searching
 * the view tree again. FeedFragment$FeedAdapter creates it for book rows and fills these fields in
 * onBindViewHolder.
 */
package net.cyrinia.belezuca.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.cyrinia.belezuca.R;

    class FeedFragment$FeedAdapter$BookViewHolder extends RecyclerView.ViewHolder {
        final FeedFragment$FeedAdapter adapter;
        ImageView likeIcon;
        TextView functionalText;
        TextView aspirationalText;
        ImageView pictureImage;
        View viewedButton;
        View pictureContainer;
        TextView likeCount;
        ImageView viewedIcon;
        View likeButton;
        ImageView logoImage;
        ProgressBar logoProgress;
        ProgressBar pictureProgress;

        /**
         * Each lookup expects the inflated layout to contain that id; findViewById returns null
         * for a missing id, and the adapter's bind would then fail on that field.
         */
        public FeedFragment$FeedAdapter$BookViewHolder(FeedFragment$FeedAdapter adapter, View itemView) {
            super(itemView);
            this.adapter = adapter;
            this.logoImage = (ImageView) itemView.findViewById(R.id.logo);
            this.logoProgress = (ProgressBar) itemView.findViewById(R.id.logo_progress);
            this.pictureImage = (ImageView) itemView.findViewById(R.id.picture_image);
            // pictureContainer is the view the adapter resizes to a 2:1 box, while pictureImage
            // inside it receives the image and the open-book click.
            this.pictureContainer = itemView.findViewById(R.id.picture);
            this.pictureProgress = (ProgressBar) itemView.findViewById(16908301);
            this.aspirationalText = (TextView) itemView.findViewById(R.id.aspirational);
            this.functionalText = (TextView) itemView.findViewById(R.id.functional);
            this.likeIcon = (ImageView) itemView.findViewById(R.id.ic_like);
            this.likeCount = (TextView) itemView.findViewById(R.id.like_count);
            this.likeButton = itemView.findViewById(R.id.like);
            this.viewedIcon = (ImageView) itemView.findViewById(R.id.ic_viewed);
            this.viewedButton = itemView.findViewById(R.id.viewed);
        }
    }

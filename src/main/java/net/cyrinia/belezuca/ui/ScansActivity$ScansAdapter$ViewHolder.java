/*
 * Caches the child views of one scan grid cell, plus an image loader owned by that cell, so the
 * adapter looks them up once at inflation and reuses them through the view's tag when the cell is
 * recycled.
 */
package net.cyrinia.belezuca.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.cyrinia.belezuca.ui.utils.ImageLoaderWrapper;

class ScansActivity$ScansAdapter$ViewHolder {

    ProgressBar progressBar;
    ImageView imageView;
    TextView titleText;
    TextView amountText;
    View selectedOverlay;
    View disabledOverlay;
    ImageView usedIcon;
    FrameLayout itemContainer;
    ImageLoaderWrapper imageLoader;
    final ScansActivity$ScansAdapter adapter;

    ScansActivity$ScansAdapter$ViewHolder(ScansActivity$ScansAdapter adapter) {
        super();
        this.adapter = adapter;
    }
}

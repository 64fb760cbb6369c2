package net.cyrinia.belezuca.ui.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

/**
 * Loads an image into an ImageView through the Universal Image Loader, showing a progress bar
 * and/or a placeholder view while it loads. The progress bar is hidden when loading ends; the
 * placeholder is hidden only when the image arrived, so it stays as the fallback on failure.
 */
public class ImageLoaderWrapper {

    private static final int FADE_IN_MILLIS = 300;

    private ProgressBar progressBar;
    private View placeholderView;
    private boolean fadeIn = true;

    /**
     * Options every image of the app starts from: memory and disk cache, EXIF rotation, and the
     * view cleared before loading so a recycled row never shows the previous image.
     */
    public static DisplayImageOptions.Builder defaultOptions() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .resetViewBeforeLoading(true)
                .bitmapConfig(Bitmap.Config.RGB_565);
    }

    public ImageLoaderWrapper setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
        return this;
    }

    public ImageLoaderWrapper setPlaceholderView(View placeholderView) {
        this.placeholderView = placeholderView;
        return this;
    }

    public ImageLoaderWrapper setFadeIn(boolean fadeIn) {
        this.fadeIn = fadeIn;
        return this;
    }

    public void displayImage(String url, ImageView imageView) {
        load(url, imageView, defaultOptions().build(), null);
    }

    public void displayImageWithListener(String url, ImageView imageView, ImageLoadingListener listener) {
        load(url, imageView, defaultOptions().build(), listener);
    }

    public void displayImageWithOptions(String url, ImageView imageView, DisplayImageOptions options) {
        load(url, imageView, options, null);
    }

    /**
     * Shows a drawable instead of loading an image; a load still pending for the view is
     * cancelled so it cannot replace the drawable later.
     */
    public void showDrawable(Drawable drawable, ImageView imageView) {
        ImageLoader.getInstance().cancelDisplayTask(imageView);
        imageView.setImageDrawable(drawable);
        imageView.setVisibility(View.VISIBLE);
        setVisibility(progressBar, View.GONE);
        setVisibility(placeholderView, View.GONE);
    }

    private void load(String url, ImageView imageView, DisplayImageOptions options,
            final ImageLoadingListener listener) {
        DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
                .cloneFrom(options)
                .displayer(fadeIn ? new FadeInBitmapDisplayer(FADE_IN_MILLIS) : new SimpleBitmapDisplayer())
                .build();

        final ProgressBar progress = progressBar;
        final View placeholder = placeholderView;
        ImageLoader.getInstance().displayImage(url, imageView, displayOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                setVisibility(progress, View.VISIBLE);
                setVisibility(placeholder, View.VISIBLE);
                if (listener != null) {
                    listener.onLoadingStarted(imageUri, view);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                setVisibility(progress, View.GONE);
                if (listener != null) {
                    listener.onLoadingFailed(imageUri, view, failReason);
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                setVisibility(progress, View.GONE);
                if (loadedImage != null) {
                    setVisibility(placeholder, View.GONE);
                }
                setVisibility(view, View.VISIBLE);
                if (listener != null) {
                    listener.onLoadingComplete(imageUri, view, loadedImage);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                setVisibility(progress, View.GONE);
                if (listener != null) {
                    listener.onLoadingCancelled(imageUri, view);
                }
            }
        });
    }

    private static void setVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }
}

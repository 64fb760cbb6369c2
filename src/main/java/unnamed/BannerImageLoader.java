package unnamed;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Loads a promotion banner's picture through Universal Image Loader, with a progress bar shown
 * while it loads, and tells the ImageLoadCallback how it ended.
 */
public class BannerImageLoader {

    private ProgressBar progressBar;

    public BannerImageLoader setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
        return this;
    }

    public void load(String url, ImageView view, final ImageLoadCallback callback) {
        final ProgressBar progress = progressBar;
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, view,
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View v) {
                        if (progress != null) progress.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View v, Bitmap bitmap) {
                        if (progress != null) progress.setVisibility(View.GONE);
                        callback.onImageLoaded(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View v, FailReason reason) {
                        if (progress != null) progress.setVisibility(View.GONE);
                        callback.onImageLoaded(false);
                    }
                });
    }
}

package unnamed;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Loads a picture into an ImageView through Universal Image Loader, with an optional progress bar
 * shown while it loads and hidden when it is done or has failed.
 */
public class ImageLoader {

    private ProgressBar progressBar;

    public ImageLoader setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
        return this;
    }

    public void load(String url, ImageView view) {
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
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View v, FailReason reason) {
                        if (progress != null) progress.setVisibility(View.GONE);
                    }
                });
    }
}

package unnamed;

import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import net.cyrinia.belezuca.ui.InteractivitiesFragment;

/**
 * Told when a promotion banner's picture has failed to load: the progress gauge drawn over the
 * picture is hidden when there is no picture under it.
 */
public class ImageLoadCallback extends SimpleImageLoadingListener {

    private final View progressView;

    public ImageLoadCallback(InteractivitiesFragment fragment, View progressView) {
        this.progressView = progressView;
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        progressView.setVisibility(View.GONE);
    }
}

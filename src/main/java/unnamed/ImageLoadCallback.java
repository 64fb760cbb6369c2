package unnamed;

import android.view.View;

import net.cyrinia.belezuca.ui.InteractivitiesFragment;

/**
 * Told when a promotion banner's picture has loaded or failed: the progress gauge drawn over the
 * picture is hidden when there is no picture under it.
 */
public class ImageLoadCallback {

    private final View progressView;

    public ImageLoadCallback(InteractivitiesFragment fragment, View progressView) {
        this.progressView = progressView;
    }

    public void onImageLoaded(boolean loaded) {
        if (!loaded) progressView.setVisibility(View.GONE);
    }
}

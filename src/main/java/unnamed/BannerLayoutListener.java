package unnamed;

import android.view.View;
import android.view.ViewTreeObserver;

import net.cyrinia.belezuca.model.Promotion;
import net.cyrinia.belezuca.ui.InteractivitiesFragment;

/**
 * Binds a promotion banner's progress gauge and picture once the banner has its size, which the
 * gauge is placed by; runs once.
 */
public class BannerLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private final InteractivitiesFragment fragment;
    private final View banner;
    private final Promotion promotion;

    public BannerLayoutListener(InteractivitiesFragment fragment, View banner, Promotion promotion) {
        this.fragment = fragment;
        this.banner = banner;
        this.promotion = promotion;
    }

    @Override
    public void onGlobalLayout() {
        banner.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        fragment.bindPromotionProgress(promotion, banner, banner.getHeight());
    }
}

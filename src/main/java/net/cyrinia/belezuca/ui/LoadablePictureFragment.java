package net.cyrinia.belezuca.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.ui.utils.ImageLoaderWrapper;

/**
 * One page of a picture pager: loads the picture of the "picture url" argument, cropped to fill
 * the page when "cropped" is set. A tap reports ("carouselId", "position") to the parent fragment,
 * or else the activity, when it is a Listener.
 */
public class LoadablePictureFragment extends Fragment {

    public interface Listener {
        void onActionLinkClicked(int carouselId, int position);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_loadable_picture, container, false);
        Bundle args = getArguments();
        final int carouselId = args.getInt("carouselId");
        final int position = args.getInt("position");
        ImageView image = (ImageView) view.findViewById(R.id.image);
        image.setScaleType(args.getBoolean("cropped") ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
        ProgressBar progress = (ProgressBar) view.findViewById(android.R.id.progress);
        new ImageLoaderWrapper().setProgressBar(progress).displayImage(args.getString("picture url"), image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Listener listener = getListener();
                if (listener != null) {
                    listener.onActionLinkClicked(carouselId, position);
                }
            }
        });
        return view;
    }

    private Listener getListener() {
        Fragment parent = getParentFragment();
        if (parent instanceof Listener) {
            return (Listener) parent;
        }
        if (getActivity() instanceof Listener) {
            return (Listener) getActivity();
        }
        return null;
    }
}

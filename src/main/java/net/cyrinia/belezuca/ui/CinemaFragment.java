/*
 * Lists the films of one store, whose id comes from the arguments set in newInstance, as animated
 * cards that open the film detail screen when tapped. onActivityCreated wires the list and adapter
 * and starts a loader that runs GetFilmsRequest. onCreateLoader switches to the loading state, and
 * onLoadFinished hands the response to onFilmsLoaded, which fills the adapter or shows an error.
 * The list's scroll listener keeps isScrolling current, and each row built by CinemaAdapter takes
 * its animation direction from it. The retry action reloads.
 */
package net.cyrinia.belezuca.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.api.GetFilmsRequest;
import net.cyrinia.belezuca.api.GetFilmsResponse;
import net.cyrinia.belezuca.api.Response;
import net.cyrinia.belezuca.loader.RequestLoader;
import net.cyrinia.belezuca.model.Film;
import net.cyrinia.belezuca.ui.utils.ImageLoaderWrapper;
import net.cyrinia.belezuca.ui.utils.ScrollingStateManager;
import net.cyrinia.belezuca.ui.widget.ScrollObservableListView;
import net.cyrinia.belezuca.utils.AnalyticsUtils;

public class CinemaFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks {

    private long storeId;

    // set by the list's scroll listener and passed on to the card animation
    boolean isScrolling;

    /**
     * Both overrides go to super through the typed getters below and only add a cast, so the
     * layout's list must be a ScrollObservableListView and the adapter must be a CinemaAdapter.
     */
    @Override
    public ListAdapter getListAdapter() {
        return getFilmAdapter();
    }

    @Override
    public ListView getListView() {
        return getScrollListView();
    }

    @Override
    public void onLoadFinished(Loader loader, Object response) {
        onFilmsLoaded(loader, (Response) response);
    }

    public static CinemaFragment newInstance(long storeId) {
        Bundle args = new Bundle();
        args.putLong("storeId", storeId);
        CinemaFragment fragment = new CinemaFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with no parent, so the root's XML layout params are not resolved
        // against the container.
        return inflater.inflate(R.layout.fragment_cinema, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The arguments must come from newInstance; Bundle.getLong returns 0 when the key is
        // missing.
        storeId = getArguments().getLong("storeId");
        ScrollObservableListView listView = getScrollListView();

        listView.setOnScrollChangeListener(new ScrollingStateManager.OnScrollChangeListener() {
            @Override
            public void onScrolled(boolean isScrolling) {
                CinemaFragment.this.isScrolling = isScrolling;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position is passed straight to the adapter as an index.
                FilmDetailActivity.start(getActivity(), getFilm(position));
            }
        });
        // The adapter must be set before loadFilms, because onFilmsLoaded fills it.
        setListAdapter(new CinemaAdapter(this, getActivity()));
        loadFilms();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            AnalyticsUtils.trackScreen(getActivity(), getString(R.string.screen_cinema));
        }
    }

    private void loadFilms() {
        // restartLoader discards any earlier loader with this id and creates a fresh one, so each
        // call (the first load or a retry) sends a new request. onFilmsLoaded destroys the same
        // id.
        getLoaderManager().restartLoader(2389, null, this);
    }

    @Override
    public Loader<Response> onCreateLoader(int id, Bundle args) {
        // This runs on every restart, so each load and each retry shows the loading state first.
        showLoading();
        return new RequestLoader<Response>(getActivity(), new GetFilmsRequest(storeId));
    }

    public void onFilmsLoaded(Loader<Response> loader, Response response) {
        // The loader is destroyed once its result is handled, so that result is not delivered
        // again; every new load goes through restartLoader.
        getLoaderManager().destroyLoader(2389);
        switch (response.getStatus().getStatusCode()) {
            case 200:
                GetFilmsResponse filmResponse = (GetFilmsResponse) response;
                getFilmAdapter().replaceItems(filmResponse.films);
                showContent();
                break;
            // Code -3 shows only the error state with no snackbar; every other non-200 code also
            // shows the status's display message in a snackbar.
            case -3:
                showError();
                break;
            default:
                String msg = response.getStatus().getDisplayMessage();
                Snackbar.make(getView(), msg, Snackbar.LENGTH_LONG).show();
                showError();
                break;
        }
    }

    @Override
    protected void onRetryClick(View v) {
        loadFilms();
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    public ScrollObservableListView getScrollListView() {
        return (ScrollObservableListView) super.getListView();
    }

    public CinemaAdapter getFilmAdapter() {
        return (CinemaAdapter) super.getListAdapter();
    }

    private Film getFilm(int position) {
        return getFilmAdapter().getItem(position);
    }

    static class CinemaAdapter extends CardsArrayAdapter<Film> {

        final CinemaFragment fragment;
        /**
         * One bold span instance is reused for every labeled text this adapter sets.
         */
        private StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);

        public CinemaAdapter(CinemaFragment fragment, Context context) {
            super(context);
            this.fragment = fragment;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String fontName = fragment.getString(R.string.font_name_carroisgothicbutton);
            ViewHolder viewHolder = null;
            // Views are looked up and given typefaces only when a row is newly inflated, and the
            // font is created from assets four times for each new row; recycled rows reuse the
            // holder stored in their tag.
            if (convertView == null) {
                convertView = getInflater().inflate(R.layout.item_film, null);
                viewHolder = new ViewHolder();
                viewHolder.posterView = (ImageView) convertView.findViewById(R.id.poster);
                viewHolder.progressBar = (ProgressBar) convertView.findViewById(android.R.id.progress);
                viewHolder.titleView = (TextView) convertView.findViewById(R.id.title);
                viewHolder.titleView.setTypeface(Typeface.createFromAsset(
                        fragment.getActivity().getAssets(), fontName));
                viewHolder.genreView = (TextView) convertView.findViewById(R.id.genre);
                viewHolder.genreView.setTypeface(Typeface.createFromAsset(
                        fragment.getActivity().getAssets(), fontName));
                viewHolder.castView = (TextView) convertView.findViewById(R.id.cast);
                viewHolder.castView.setTypeface(Typeface.createFromAsset(
                        fragment.getActivity().getAssets(), fontName));
                viewHolder.ratingView = (TextView) convertView.findViewById(R.id.rating);
                viewHolder.ratingView.setTypeface(Typeface.createFromAsset(
                        fragment.getActivity().getAssets(), fontName));
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final Film film = getItem(position);

            ImageLoaderWrapper loader = new ImageLoaderWrapper()
                    .setProgressBar(viewHolder.progressBar);
            // Films without a poster URL show the bundled "coming soon" drawable instead of
            // loading an image.
            if (TextUtils.isEmpty(film.posterUrl)) {
                loader.showDrawable(getResources().getDrawable(R.drawable.coming_soon),
                        viewHolder.posterView);
            } else {
                loader.displayImage(film.posterUrl, viewHolder.posterView);
            }
            viewHolder.titleView.setText(film.title);
            viewHolder.genreView.setText(film.genre);
            setLabeledText(viewHolder.castView, R.string.cast, film.cast);
            // An empty rating hides the view with INVISIBLE, which keeps its space, unlike the
            // GONE that setLabeledText uses for an empty cast.
            if (TextUtils.isEmpty(film.rating)) {
                viewHolder.ratingView.setVisibility(View.INVISIBLE);
            } else {
                String ratingDescription;
                // A rating made only of digits, such as "16", is formatted through the film_age
                // string; any other text, such as "L", is shown as it is. Both then get the rating
                // label.
                if (TextUtils.isDigitsOnly(film.rating)) {
                    ratingDescription = fragment.getString(R.string.film_age, film.rating);
                } else {
                    ratingDescription = film.rating;
                }
                setLabeledText(viewHolder.ratingView, R.string.rating, ratingDescription);
                viewHolder.ratingView.setVisibility(View.VISIBLE);
            }

            // The direction comes from the fragment's scroll state at the moment this row is
            // built; every getView call starts the animation, including rebinds of visible rows.
            animateCard(convertView, fragment.isScrolling);

            return convertView;
        }

        /**
         * Builds "label: text" with the label and colon in bold. For example, a label of "Cast"
         * and the text "A, B" give "Cast: A, B" with the first five characters bold. Empty text
         * hides the view with GONE.
         */
        private void setLabeledText(TextView textView, int labelResId, String text) {
            String label = fragment.getString(labelResId) + ":";
            if (TextUtils.isEmpty(text)) {
                textView.setVisibility(View.GONE);
            } else {
                String fullText = label + " " + text;
                SpannableStringBuilder span = new SpannableStringBuilder(fullText);
                span.setSpan(boldSpan, 0, label.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                textView.setText(span);
                textView.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Holds a film row's views in its tag so that recycled rows skip findViewById.
     */
    static class ViewHolder {

        ImageView posterView;
        ProgressBar progressBar;
        TextView titleView, genreView, castView, ratingView;

    }

}

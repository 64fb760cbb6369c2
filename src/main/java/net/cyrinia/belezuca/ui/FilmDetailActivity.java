package net.cyrinia.belezuca.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.model.Film;
import net.cyrinia.belezuca.model.Screening;
import net.cyrinia.belezuca.ui.utils.ImageLoaderWrapper;

/**
 * Details of one film from the cinema list: poster, title, genre, cast, rating and its
 * screenings, one line each.
 */
public class FilmDetailActivity extends BaseActivity {

    public static void start(Activity activity, Film film) {
        Intent intent = new Intent(activity, FilmDetailActivity.class);
        intent.putExtra("film", film);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_film_detail);
        Film film = getIntent().getParcelableExtra("film");
        setTitle(film.title);

        ImageView poster = (ImageView) findViewById(R.id.poster);
        ImageLoaderWrapper loader = new ImageLoaderWrapper()
                .setProgressBar((ProgressBar) findViewById(android.R.id.progress));
        if (TextUtils.isEmpty(film.posterUrl)) {
            loader.showDrawable(getResources().getDrawable(R.drawable.coming_soon), poster);
        } else {
            loader.displayImage(film.posterUrl, poster);
        }
        ((TextView) findViewById(R.id.title)).setText(film.title);
        ((TextView) findViewById(R.id.genre)).setText(film.genre);
        showLabeled((TextView) findViewById(R.id.cast), R.string.cast, film.cast);
        String rating = film.rating;
        if (!TextUtils.isEmpty(rating) && TextUtils.isDigitsOnly(rating)) {
            rating = getString(R.string.film_age, rating);
        }
        showLabeled((TextView) findViewById(R.id.rating), R.string.rating, rating);

        LinearLayout screenings = (LinearLayout) findViewById(R.id.screenings);
        if (film.screenings != null) {
            for (Screening screening : film.screenings) {
                TextView line = (TextView) getLayoutInflater().inflate(R.layout.item_screening, screenings, false);
                line.setText(join(screening.cinemaName, screening.screen, screening.screeningTime,
                        screening.language, screening.dateRestrictions));
                screenings.addView(line);
            }
        }
    }

    private void showLabeled(TextView textView, int labelResId, String text) {
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(getString(labelResId) + ": " + text);
        }
    }

    private static String join(String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            if (!TextUtils.isEmpty(part)) {
                if (builder.length() > 0) {
                    builder.append(" · ");
                }
                builder.append(part);
            }
        }
        return builder.toString();
    }
}

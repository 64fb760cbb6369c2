/*
 * Starts empty and fills itself through setSummaries, which the fragment can call again to swap
 * the whole list; each row inflates collect_points_row unless a recycled one is given.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Arrays;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.model.InteractivitySummary;
import net.cyrinia.belezuca.ui.InteractivitiesFragment;

/**
 * A row per interactivity summary of InteractivitiesFragment: label, call to action and points.
 */
public class SummaryAdapter extends ArrayAdapter<InteractivitySummary> {

    public SummaryAdapter(InteractivitiesFragment fragment, Context context, InteractivitySummary[] summaries) {
        super(context, 0);
        // A null array makes Arrays.asList throw NullPointerException; an empty one gives an empty
        // list.
        setSummaries(summaries);
    }

    public void setSummaries(InteractivitySummary[] summaries) {
        // With notifying off, clear and addAll stay silent, and the one notifyDataSetChanged
        // redraws the rows.
        setNotifyOnChange(false);
        clear();
        addAll(Arrays.asList(summaries));
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.collect_points_row, parent, false);
        InteractivitySummary summary = getItem(position);
        ((TextView) row.findViewById(android.R.id.title)).setText(summary.label);
        ((TextView) row.findViewById(R.id.call_to_action)).setText(summary.callToAction);
        TextView points = (TextView) row.findViewById(R.id.points);
        points.setText(String.valueOf(summary.amount));
        // Text is set before visibility so a recycled row is always current: amount 5 shows "5",
        // while 0 or a negative amount hides the view.
        points.setVisibility(summary.amount > 0 ? View.VISIBLE : View.GONE);
        return row;
    }
}

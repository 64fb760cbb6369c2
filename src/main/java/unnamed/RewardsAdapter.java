/*
 * An ArrayAdapter whose list is swapped whole by setRewards and whose rows are the platform's
 * two-line list item.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import net.cyrinia.belezuca.model.Reward;
import net.cyrinia.belezuca.ui.MyRewardsFragment;

/**
 * The rows of MyRewardsFragment: each reward's short description over its title.
 */
public class RewardsAdapter extends ArrayAdapter<Reward> {

    public RewardsAdapter(MyRewardsFragment fragment, Context context, List<Reward> rewards) {
        // Resource id 0 is never inflated, because getView builds its own rows.
        super(context, 0, rewards);
    }

    public void setRewards(List<Reward> rewards) {
        // Notifying is turned off so clear and addAll do not each redraw the list; the single
        // notifyDataSetChanged at the end redraws once and turns notifying back on.
        setNotifyOnChange(false);
        clear();
        addAll(rewards);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        Reward reward = getItem(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(reward.shortDescription);
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(reward.title);
        return convertView;
    }
}

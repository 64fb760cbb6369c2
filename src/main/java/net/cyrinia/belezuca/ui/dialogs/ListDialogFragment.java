/*
 * Shows a titled list of ImageText items and reports the tapped position and item to a Callback.
 * show packs the resolved title and the items into the arguments and displays the fragment under
 * the tag "list_dialog". onCreateDialog picks the callback receiver and rebuilds a typed array
 * from the parcelled items. It then chooses an AlertDialog with an adapter on API 14 and up, or a
 * custom list layout on older versions. Both paths pass the target request code as the callback's
 * id.
 */
package net.cyrinia.belezuca.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.model.ImageText;
import net.cyrinia.belezuca.ui.BaseActivity;
import net.cyrinia.belezuca.ui.ImageStringListAdapter;

/**
 * A {@link DialogFragment} implementation that builds a list dialog.
 */
public class ListDialogFragment extends DialogFragment {

    /**
     * A callback that will be called when an item is selected in the list dialog.
     */
    public interface Callback {
        /**
         * Handles the selected item.
         */
        public void onItemSelected(int id, int which, ImageText item);
    }

    /**
     * Shows the list with the title resource and items; the caller may then set the target
     * fragment that gets the callback.
     */
    public static ListDialogFragment show(BaseActivity activity, int titleRes, ImageText[] items) {
        Bundle args = new Bundle();
        args.putString("title", activity.getString(titleRes));
        args.putParcelableArray("items", items);
        ListDialogFragment fragment = new ListDialogFragment();
        fragment.setArguments(args);
        fragment.show(activity.getSupportFragmentManager(), "list_dialog");
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        Fragment targetFragment = getTargetFragment();
        int requestCode = getTargetRequestCode();

        // The target fragment receives the callback when one is set; otherwise the hosting
        // activity does. Whichever it is must implement Callback, or this cast throws
        // ClassCastException. Without a target, the request code is 0.
        Callback callback = (Callback) (targetFragment == null ? activity : targetFragment);
        Bundle args = getArguments();

        String title = args.getString("title");
        // The array comes back typed as Parcelable[], which cannot be cast to ImageText[], so the
        // elements are copied into a new array. A non-ImageText element makes arraycopy throw
        // ArrayStoreException, and a missing "items" entry throws NullPointerException at
        // parcs.length.
        Parcelable[] parcs = args.getParcelableArray("items");
        ImageText[] items = new ImageText[parcs.length];
        System.arraycopy(parcs, 0, items, 0, parcs.length);

        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ?
                buildListDialog(title, items, callback, requestCode) :
                buildLegacyListDialog(title, items, callback, requestCode);
    }

    private Dialog buildListDialog(String title,
                                   final ImageText[] items,
                                   final Callback callback,
                                   final int requestCode) {
        final FragmentActivity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // which is the tapped row's position and is used directly as the index into items. The
        // builder closes the dialog after the listener runs.
        builder.setTitle(title)
            .setAdapter(new ImageStringListAdapter(activity, items), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    callback.onItemSelected(requestCode, which, items[which]);
                }
            });
        return builder.create();
    }

    private Dialog buildLegacyListDialog(String title,
                                         final ImageText[] items,
                                         final Callback callback,
                                         final int requestCode) {
        final FragmentActivity activity = getActivity();
        View layout = LayoutInflater.from(activity).inflate(R.layout.dialog_list, null);
        // An empty or null title hides the title divider; the title view itself is left as the
        // layout defines it.
        if (!TextUtils.isEmpty(title)) {
            final TextView tv = (TextView) layout.findViewById(android.R.id.title);
            tv.setText(title);
        } else {
            layout.findViewById(R.id.divider_title).setVisibility(View.GONE);
        }
        final ListView list = (ListView) layout.findViewById(android.R.id.list);
        final ImageStringListAdapter adapter = new ImageStringListAdapter(activity, items);
        list.setAdapter(adapter);

        final Dialog dlg = new Dialog(activity, R.style.Theme_CDMSDialog);
        // A plain Dialog stays open on row taps, so the fragment is dismissed first and the
        // callback runs after. position is used directly as the index into items.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                callback.onItemSelected(requestCode, position, items[position]);
            }
        });
        dlg.setContentView(layout);
        return dlg;
    }
}

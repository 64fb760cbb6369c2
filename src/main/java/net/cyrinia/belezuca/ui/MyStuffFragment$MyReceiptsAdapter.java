/*
 * Binds the fragment's receiptList into receipt rows, showing the thumbnail, the status date split
 * into a date and a time, the store group and name, and the status text, then animating each row
 * in. Its item count comes from receiptList, which the fragment sets only after a receipts load
 * that returns at least one receipt.
 */
package net.cyrinia.belezuca.ui;

import net.cyrinia.belezuca.R;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.Date;

import net.cyrinia.belezuca.model.Receipt;
import net.cyrinia.belezuca.ui.utils.ImageLoaderWrapper;
import net.cyrinia.belezuca.utils.StringFormatter;

class MyStuffFragment$MyReceiptsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    final MyStuffFragment fragment;

    public MyStuffFragment$MyReceiptsAdapter(MyStuffFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyStuffFragment$MyReceiptsAdapter$ViewHolder(this, LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_my_receipt, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyStuffFragment$MyReceiptsAdapter$ViewHolder viewHolder = (MyStuffFragment$MyReceiptsAdapter$ViewHolder) holder;
        Receipt receipt = (Receipt) fragment.receiptList.get(position);
        // A fresh builder from the shared default options is built on each bind and passed along
        // with the thumbnail URL.
        DisplayImageOptions.Builder builder = ImageLoaderWrapper.defaultOptions();
        new ImageLoaderWrapper()
                .setProgressBar(viewHolder.progressBar)
                .setFadeIn(!fragment.imagesPaused)
                .displayImageWithOptions(receipt.thumbnail, viewHolder.imageView, builder.build());
        // Both texts come from the same instant; statusDate is taken as milliseconds since the
        // epoch, as Date expects.
        Date date = new Date(receipt.statusDate);
        viewHolder.dateView.setText(StringFormatter.formatDate(date));
        viewHolder.timeView.setText(StringFormatter.formatTime(date));
        viewHolder.storeGroupView.setText(receipt.storeGroupName);
        viewHolder.storeNameView.setText(receipt.storeName);
        viewHolder.statusView.setText(receipt.displayStatus);
        // Uses the same entry animation as the reward rows, with the direction taken from the
        // fragment's scroll state.
        fragment.animateIn(viewHolder.rootView, fragment.isScrolling);
    }

    @Override
    public int getItemCount() {
        return fragment.receiptList.size();
    }
}

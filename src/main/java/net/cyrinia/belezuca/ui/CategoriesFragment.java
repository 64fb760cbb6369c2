/*
 * Shows the subfeeds passed in the "categories" argument as a horizontal row of square image
 * cells. The view built in onCreateView is the RecyclerView itself. onViewCreated reads the header
 * height and item spacing into fields, and the adapter later uses them to size every cell from the
 * fragment's measured height. Tapping a cell reports that subfeed's id to the parent fragment,
 * which must implement Listener.
 */
package net.cyrinia.belezuca.ui;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.model.Subfeed;
import net.cyrinia.belezuca.ui.utils.ImageLoaderWrapper;
import net.cyrinia.belezuca.ui.widget.SpacesItemDecoration;

public class CategoriesFragment extends Fragment {

    /**
     * Both are in pixels and are read in onViewCreated; the adapter subtracts them from the view
     * height to get the cell size.
     */
    int headerHeight, itemSpacing;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_categories, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        headerHeight = (int) getResources().getDimension(R.dimen.subfeed_header_height);

        // The cast relies on the root of the fragment layout being the RecyclerView.
        RecyclerView recyclerView = (RecyclerView) view;
        itemSpacing = (int) getResources().getDimension(R.dimen.subfeed_item_spacing);
        recyclerView.addItemDecoration(new SpacesItemDecoration(itemSpacing, 0));
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        // The argument must be present, and every element must be a Subfeed; otherwise arraycopy
        // throws ArrayStoreException while copying into the Subfeed array.
        Parcelable[] parcelables = getArguments().getParcelableArray("categories");
        Subfeed[] items = new Subfeed[parcelables.length];
        System.arraycopy(parcelables, 0, items, 0, parcelables.length);
        recyclerView.setAdapter(new CategoriesAdapter(this, items));
    }

    public interface Listener {

        void onSubfeedSelected(long subfeedId);

    }

    static class CategoriesAdapter extends RecyclerView.Adapter<CategoriesAdapter.ViewHolder> {

        final CategoriesFragment fragment;
        private int cachedCellSize;
        private Subfeed[] subfeeds;

        public CategoriesAdapter(CategoriesFragment fragment, Subfeed[] subfeeds) {
            this.fragment = fragment;
            this.subfeeds = subfeeds;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.item_category, parent, false);
            return new ViewHolder(this, view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final Subfeed subfeed = subfeeds[position];
            new ImageLoaderWrapper().setProgressBar(holder.progressBar)
                    .displayImage(subfeed.imageUrl, holder.imageView);
            // The click casts the parent fragment to Listener, so a parent that does not implement
            // it throws ClassCastException on the first tap. The subfeed is captured on each bind,
            // so a recycled holder reports its latest item.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Listener) fragment.getParentFragment()).onSubfeedSelected(subfeed.subfeedId);
                }
            });
            // Cells are square, and both sides equal the computed size.
            int cellSize = getCellSize();
            holder.cellView.setLayoutParams(new RecyclerView.LayoutParams(cellSize, cellSize));
        }

        @Override
        public int getItemCount() {
            return subfeeds.length;
        }

        private int getCellSize() {
            // Zero means the size is not yet computed, so the first bind measures it once. For
            // example, a height of 300 px, a header of 60 px and a spacing of 8 px give 300 - 60 -
            // 16 = 224 px, which all later binds reuse. A result of zero is computed again on
            // every bind.
            if (cachedCellSize == 0) {
                cachedCellSize = fragment.getView().getMeasuredHeight()
                        - fragment.headerHeight - fragment.itemSpacing * 2;
            }
            return cachedCellSize;
        }

        public static class ViewHolder extends RecyclerView.ViewHolder {

            public View cellView;
            public ImageView imageView;
            public ProgressBar progressBar;
            final CategoriesAdapter adapter;

            public ViewHolder(CategoriesAdapter adapter, View itemView) {
                super(itemView);
                this.adapter = adapter;
                cellView = itemView.findViewById(R.id.imageContainer);
                imageView = (ImageView) itemView.findViewById(R.id.image);
                progressBar = (ProgressBar) itemView.findViewById(R.id.progress);
            }

        }

    }

}

/*
 * Flattens a list of titled sections into one row sequence for a list view, where each section
 * takes one header row followed by one row per item. Two maps index header positions and item
 * positions, and count is the sum of their sizes. addSection appends a section after the current
 * last row, while removeItem rebuilds both maps from the section list so that later rows shift up.
 * getView asks the subclass for either a header view or an item view, depending on whether the
 * position is a header key.
 */
package net.cyrinia.belezuca.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class SectionsListAdapter<T extends Serializable> extends EnhancedArrayAdapter implements AbsSectionsAdapter<T> {

    /**
     * Sections in display order; rebuildIndex walks this list to reassign every position.
     */
    private final List<Section<T>> sections = new ArrayList<Section<T>>();
    /**
     * Flat row position of each section header; these keys never appear in itemsByPosition.
     */
    private final HashMap<Integer, Section<T>> sectionsByPosition = new HashMap<Integer, Section<T>>();
    /**
     * Flat row position of each item row, each one following its section's header.
     */
    private final HashMap<Integer, T> itemsByPosition = new HashMap<Integer, T>();
    /**
     * Headers plus items, recomputed by updateCount after each change to the maps.
     */
    private int count;

    @Override
    public Object getItem(int position) {
        // Header positions yield null, because getItemAt checks the header map first.
        return getItemAt(position);
    }

    @Override
    public void remove(Object object) {
        //noinspection unchecked
        removeItem((T) object);
    }

    public SectionsListAdapter(Context context) {
        super(context);
    }

    public void addSection(String section, List<T> items) {
        // An empty list is ignored, so no header is ever shown without rows under it.
        if (items.size() != 0) {
            Section<T> newSection = new Section<T>(section, items);
            sections.add(newSection);
            // The new header takes the next free row, which is the current count: after one
            // section of 3 items (count 4), the header goes at 4 and its items at 5, 6 and 7.
            int position = count;
            sectionsByPosition.put(position, newSection);
            for (int i = 0; i < newSection.items.size(); i++) {
                itemsByPosition.put(position + i + 1, items.get(i));
            }
            updateCount();
            notifyDataSetChanged();
        }
    }

    public void removeItem(T item) {
        Section<T> section = null;
        // The loop does not stop at the first match, so if the item is in several sections, the
        // last one found is used.
        for (Section<T> s : sections) {
            if (s.items.contains(item)) {
                section = s;
            }
        }
        if (section != null) {
            section.items.remove(item);
            // A section left with no items is dropped, so its header row disappears too.
            if (section.items.size() == 0) {
                sections.remove(section);
            }
            // Every row after the removed one moves up by one, so both maps are rebuilt rather
            // than patched.
            rebuildIndex();
            updateCount();
            notifyDataSetChanged();
        }
    }

    /**
     * Uses the same layout as addSection: each header, then its items, with one counter running
     * across all sections.
     */
    private void rebuildIndex() {
        sectionsByPosition.clear();
        itemsByPosition.clear();
        int position = 0;
        for (Section<T> s : sections) {
            sectionsByPosition.put(position++, s);
            for (T item : s.items) {
                itemsByPosition.put(position++, item);
            }
        }
    }

    private void updateCount() {
        count = sectionsByPosition.size() + itemsByPosition.size();
    }

    /**
     * sections and items
     */
    @Override
    public int getCount() {
        return count;
    }

    /**
     * 仅仅是数据
     */
    public int getItemCount() {
        return itemsByPosition.size();
    }

    @Override
    public void clear() {
        super.clear();
        sections.clear();
        sectionsByPosition.clear();
        itemsByPosition.clear();
        updateCount();
    }

    @Override
    public int getViewTypeCount() {
        // Type 0 is a header and type 1 is an item, so the list recycles a convertView only for
        // the same kind of row.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isHeader(position) ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null section here means the position is an item row, whose section is then looked up
        // for getItemView.
        Section<T> section = sectionsByPosition.get(position);
        if (section != null) {
            // 当前position是section
            return getSectionView(section, convertView);
        } else {
            // A position missing from the header map is treated as an item row, and its section is
            // found by scanning.
            return getItemView(getSection(position), itemsByPosition.get(position), convertView);
        }
    }

    public T getItemAt(int position) {
        return sectionsByPosition.containsKey(position) ? null : itemsByPosition.get(position);
    }

    @Override
    public boolean isHeader(int position) {
        return sectionsByPosition.containsKey(position);
    }

    protected abstract View getSectionView(Section<T> section, View convertView);

    protected abstract View getItemView(Section<T> section, T item, View convertView);

    /**
     * 获取所有分区
     */
    @Override
    public List<Section<T>> getSections() {
        return sections;
    }

    @Override
    public int indexOf(Section<T> section) {
        // Linear scan of the header entries; returns the section's header row, or -1 if it has no
        // header.
        for (Map.Entry<Integer, Section<T>> entry : sectionsByPosition.entrySet()) {
            if (entry.getValue().equals(section)) {
                return entry.getKey();
            }
        }
        return -1;
    }

    /**
     * 根据位置数据(Item或Section)获取相应的分区
     */
    @Override
    public Section<T> getSection(int position) {
        Section<T> section = sectionsByPosition.get(position);
        if (section == null) {// 当前数据不是section
            section = findSectionOfItem(position);
        }
        return section;
    }

    /**
     * 查找item对应的分区
     */
    private Section<T> findSectionOfItem(int position) {
        // An empty section list yields null. Otherwise items are compared by reference with the
        // item at this position, and a position that matches no item throws.
        if (sections.size() != 0) {
            for (Section<T> section : sections) {
                for (T t : section.items) {
                    if (t == itemsByPosition.get(position)) {
                        return section;
                    }
                }
            }
        } else {
            return null;
        }
        throw new IllegalArgumentException("invalid position: " + position);
    }
}

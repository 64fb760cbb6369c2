/*
 * A titled list of items; toString returns the title, so anything rendering it as text shows the
 * title.
 */
package net.cyrinia.belezuca.ui;

import java.util.List;

public class Section<T> {

    String title;

    List<T> items;

    public Section(String s, List<T> list) {
        title = s;
        items = list;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return title;
    }
}

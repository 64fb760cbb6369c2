/*
 * Contract for adapters that group items of type T into sections with header positions.
 */
package net.cyrinia.belezuca.ui;

import java.util.List;

public interface AbsSectionsAdapter<T> {

  public List<Section<T>> getSections();

  public Section<T> getSection(int position);

  public boolean isHeader(int position);

  public int indexOf(Section<T> section);
}

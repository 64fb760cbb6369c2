package net.cyrinia.belezuca.ui.widget;

/**
 * Tells a SnappableContainer whether its scrolling child shows its top, so that a downward drag
 * may open the header again.
 */
public interface SnappableContainer$ChildrenStateChecker {

	boolean isChildAtTop();
}

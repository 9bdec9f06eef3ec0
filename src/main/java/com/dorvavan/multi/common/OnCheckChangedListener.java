/*
 * Callback for a thumbnail's check mark: which entry, and whether it is now selected.
 */
package com.dorvavan.multi.common;

/**
 * Told when a thumbnail's check box adds its picture to the selection or takes it out.
 */
public interface OnCheckChangedListener {
	void onCheckChanged(ImageEntry entry, boolean checked);
}

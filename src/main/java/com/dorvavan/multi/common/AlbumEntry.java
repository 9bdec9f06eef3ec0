/*
 * Holds one album's pictures, in order, as a Serializable list, so a whole album can go into an
 * intent.
 */
package com.dorvavan.multi.common;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One album of the picker: its pictures, in order. Travels in an intent ("AlbumEntry").
 */
public class AlbumEntry implements Serializable {

	private static final long serialVersionUID = 1L;

	public ArrayList<ImageEntry> imageList = new ArrayList<ImageEntry>();
}

/*
 * Wraps one picture's file path, fixed at construction; Serializable so entries travel inside an
 * AlbumEntry.
 */
package com.dorvavan.multi.common;

import java.io.Serializable;

/**
 * One picture on the device, by its file path.
 */
public class ImageEntry implements Serializable {

	private static final long serialVersionUID = 1L;

	private String imagePath;

	public ImageEntry(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getImagePath() {
		return imagePath;
	}
}

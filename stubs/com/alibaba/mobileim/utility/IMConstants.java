// Stands in for the IM library's IMConstants (outside code that can't be had).
package com.alibaba.mobileim.utility;

import android.os.Environment;

import java.io.File;

/**
 * Constants of the IM library.
 */
public class IMConstants {

	/** The folder downloaded message files (images, audio) are kept in. */
	public static String rootPath = new File(Environment.getExternalStorageDirectory(), "openim").getAbsolutePath();
}

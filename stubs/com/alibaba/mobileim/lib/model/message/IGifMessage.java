// Stands in for the IM library's IGifMessage (outside code that can't be had).
package com.alibaba.mobileim.lib.model.message;

/**
 * The built-in animated images: their file paths on the download server, and the file ids they
 * are sent under (one table for the daily environment, one for the others).
 */
public interface IGifMessage {

	String[] NEW_GIF_PATHS = {"smile.gif", "laugh.gif", "cry.gif", "wave.gif"};

	String[] GIF_SHORT_CUTS = {"T1smile", "T1laugh", "T1cry", "T1wave"};

	String[] GIF_SHORT_CUTS_DAILY = {"D1smile", "D1laugh", "D1cry", "D1wave"};
}

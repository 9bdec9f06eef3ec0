// Stands in for the IM library's ISearchable (outside code that can't be had).
package com.alibaba.mobileim.gingko.model.contact;

/**
 * Something found and sorted by its name.
 */
public interface ISearchable {

	String getShowName();

	/** true when the name starts with a Chinese character. */
	boolean isFirstCharChinese();
}

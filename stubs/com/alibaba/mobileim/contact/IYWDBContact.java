// Stands in for the IM library's IYWDBContact (outside code that can't be had).
package com.alibaba.mobileim.contact;

/**
 * A contact as the local contacts table keeps it.
 */
public interface IYWDBContact extends IYWContact {
}

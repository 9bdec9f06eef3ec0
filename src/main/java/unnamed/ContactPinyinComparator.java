/*
 * Orders contacts in stages using a default-locale collator. First it checks that the first short
 * pinyin is present. Next it splits initials into letters and non-letters as judged by
 * ImUtils.isAsciiLetter, then collates that single initial character. Show names are compared only
 * when the initials collate equal, and a null show name is placed after a non-null one.
 */
package unnamed;

import android.text.TextUtils;

import com.alibaba.mobileim.gingko.presenter.contact.IContact;

import java.text.Collator;
import java.util.Comparator;

public class ContactPinyinComparator implements Comparator<IContact> {
    private final Collator collator = Collator.getInstance();

    @Override
    public int compare(IContact contact1, IContact contact2) {
        return compareContacts(contact1, contact2);
    }

    public int compareContacts(IContact contact1, IContact contact2) {
        if (contact1 == null || TextUtils.isEmpty(contact1.getShortPinyins()[0])) // null is the bigest, according to Collection.sort()
            return contact2 == null || TextUtils.isEmpty(contact2.getShortPinyins()[0]) ? 0 : 1;
        if (contact2 == null || TextUtils.isEmpty(contact2.getShortPinyins()[0]))
            return -1;
        boolean f1 = ImUtils.isAsciiLetter(contact1.getShortPinyins()[0].charAt(0));
        boolean f2 = ImUtils.isAsciiLetter(contact2.getShortPinyins()[0].charAt(0));
        // contacts whose initial is not a letter sort last
        if (!f1) {
            if (f2) {
                return 1;
            }
        } else {
            if (!f2)
                return -1;
        }
        // Only one character is collated here, so first short pinyins "bai" and "azz" are ordered
        // by 'b' against 'a' alone, and the show names play no part.
        int result = collator.compare(String.valueOf(contact1.getShortPinyins()[0].charAt(0)),
                String.valueOf(contact2.getShortPinyins()[0].charAt(0)));
        if (result != 0) {
            return result;
        }
        return contact1.getShowName() == null ? (contact2.getShowName() == null ? 0
                : 1)
                : (contact2.getShowName() == null ? -1: collator
                .compare(contact1.getShowName(), contact2.getShowName()));

    }
}

/*
 * Shared static comparators for sorting groups, contacts and searchable items, plus a factory for
 * a collator that prefers Chinese-locale rules. The group comparator compares group names with a
 * collator from getCollator. The other three fields each hold an instance of a separate comparator
 * class. getCollator logs a warning and falls back to the default-locale collator if the Chinese
 * instance cannot be created.
 */
package unnamed;

import com.alibaba.mobileim.gingko.model.contact.ISearchable;
import com.alibaba.mobileim.gingko.presenter.contact.IContact;
import com.alibaba.mobileim.gingko.presenter.contact.IGroup;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * <p>
 * 联系人比较器，用于排序
 * <p/>
 */
public class ContactComparators {

    public static final Comparator<IGroup> groupNameComparator = new Comparator<IGroup>() {
        private final Collator collator = getCollator();

        @Override
        public int compare(IGroup s, IGroup s1) {
            return compareGroups(s, s1);
        }

        public int compareGroups(IGroup s, IGroup s1) {
            // Null groups and nameless groups compare equal to each other and greater than any
            // named group, so they sort after all named groups.
            if (s == null || s.getName() == null) {
                return s1 == null || s1.getName() == null ? 0 : 1;
            }

            if (s1 == null || s1.getName() == null) {
                return -1;
            }

            return collator.compare(s.getName(), s1.getName());
        }
    };
    public static final Comparator<IContact> contactComparator = new WxContactComparator();
    public static final Comparator<ISearchable> searchableComparator = new SearchableNameComparator();
    public static final Comparator<IContact> contactPinyinComparator = new ContactPinyinComparator();

    private static final String tag = ContactComparators.class.getSimpleName();

    public static Collator getCollator(){
        Collator collator;

        try {
            collator = Collator.getInstance(Locale.CHINA);
        } catch (Exception e){
            Logger.w(tag, e);
            collator = Collator.getInstance();
        }

        return collator;
    }
}

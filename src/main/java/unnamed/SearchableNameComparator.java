/*
 * Orders searchable items by show name with a Chinese-locale collator. Null items sort after
 * non-null ones, then items with empty show names sort after named ones. Among named items, those
 * whose first character is not Chinese come before those whose first character is Chinese. The
 * collator compares full show names only when both items fall on the same side of that split.
 */
package unnamed;

import android.text.TextUtils;

import com.alibaba.mobileim.gingko.model.contact.ISearchable;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class SearchableNameComparator implements Comparator<ISearchable> {
    private final Collator collator = Collator.getInstance(Locale.CHINA);

    @Override
    public int compare(ISearchable s, ISearchable s1) {
        return compareSearchables(s, s1);
    }

    public int compareSearchables(ISearchable s, ISearchable s1) {
        int result = 0;
        if (s == null) {
            result = s1 == null ? 0 : 1;
        } else {
            if (s1 == null) {
                result = -1;
            } else if (TextUtils.isEmpty(s.getShowName())) {
                result = TextUtils.isEmpty(s1.getShowName()) ? 0 : 1;
            } else {
                if (TextUtils.isEmpty(s1.getShowName())) {
                    result = -1;
                } else {
                    boolean isSCh = s.isFirstCharChinese();
                    boolean isDCh = s1.isFirstCharChinese();
                    // For example, an item whose name starts with a Latin letter returns -1
                    // against one starting with a Chinese character, so it sorts first.
                    if (isSCh && !isDCh) {
                        result = 1;
                    } else if (!isSCh && isDCh) {
                        result = -1;
                    } else {
                        result = collator.compare(s.getShowName(), s1.getShowName());
                    }
                }
            }
        }
        return result;
    }
}

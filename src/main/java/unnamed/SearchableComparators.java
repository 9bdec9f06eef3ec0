package unnamed;

import com.alibaba.mobileim.gingko.model.contact.ISearchable;

import java.util.Comparator;

/**
 * <p>联系人比较器，用于排序</p>
 */
public class SearchableComparators {
    /**
     * One shared SearchableNameComparator, including its single collator, serves every caller.
     */
    public static final Comparator<ISearchable> comparator = new SearchableNameComparator();
}

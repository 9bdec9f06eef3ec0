/*
 * Comparator with the same ordering rules as SearchableNameComparator. It puts nulls last, then
 * empty show names last, and places non-Chinese initials before Chinese ones. Within each group it
 * compares full show names with a Chinese-locale collator.
 */
package unnamed;

import android.text.TextUtils;

import com.alibaba.mobileim.gingko.model.contact.ISearchable;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class SearchableNameSorter implements Comparator<ISearchable> {
    private final Collator collator = Collator.getInstance(Locale.CHINA);


    @Override
    public int compare(ISearchable s, ISearchable s1) {
        return compareSearchables(s, s1);
    }

    public int compareSearchables(ISearchable s, ISearchable s1){
        int result = 0;
        if( s == null ){
            result = s1 == null ? 0 : 1;
        } else {
            if( s1 == null ){
                result = -1;
            } else if( TextUtils.isEmpty(s.getShowName()) ){
                result = TextUtils.isEmpty(s1.getShowName()) ? 0 : 1;
            } else {
                if( TextUtils.isEmpty(s1.getShowName()) ){
                    result = -1;
                } else {
                    boolean isSCh = s.isFirstCharChinese();
                    boolean isDCh = s1.isFirstCharChinese();
                    // The item itself reports isFirstCharChinese. When both flags agree, for
                    // example two names starting with Chinese characters, only the collator
                    // decides.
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

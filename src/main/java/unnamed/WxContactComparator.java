/*
 * Contact comparator that first orders two IWxContact objects by ascending online status value.
 * When the statuses tie, or when either contact is not an IWxContact, it falls back to the pinyin
 * and name ordering inherited from ContactPinyinComparator.
 */
package unnamed;

import com.alibaba.mobileim.gingko.presenter.contact.IContact;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;

public class WxContactComparator extends ContactPinyinComparator {
    @Override
    public int compare(IContact s, IContact s1) {
        return compareContacts(s, s1);
    }

    @Override
    public int compareContacts(IContact s, IContact s1) {
        if (s instanceof IWxContact && s1 instanceof IWxContact) {
            IWxContact wxc = (IWxContact) s;
            IWxContact wxc1 = (IWxContact) s1;
            if (wxc.getOnlineStatus() < wxc1.getOnlineStatus()) {
                return -1;
            } else if (wxc.getOnlineStatus() > wxc1.getOnlineStatus()) {
                return 1;
            }
        }
        return super.compareContacts(s, s1);
    }
}

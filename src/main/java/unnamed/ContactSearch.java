/*
 * Appends to resultContacts every contact of type 1 whose lowercased show name, normalized lid, or
 * any short or full pinyin entry contains key; nothing happens when either list is null.
 */
package unnamed;

import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;

import java.util.List;
import java.util.Locale;

public class ContactSearch {
	
	/**
	 * 过滤联系人
	 * @param resultContacts 匹配到的联系人加入此列表
	 * @param allContacts	所有联系人列表
	 * @param key 关键字
	 */
	public static void filterContacts(List<IWxContact> resultContacts, List<IWxContact> allContacts, String key){
		if(allContacts != null && resultContacts != null)
		{
			for (IWxContact account : allContacts)
			{
				if (account != null && account.getType()==1)
				{
					// The name is lowercased but key is not, so a key with uppercase letters never
					// matches on the name.
					String name = "";
					if(account.getShowName() != null) {
						name = account.getShowName().toLowerCase(Locale.getDefault());
					}
					
					String[] shortPinyins = null;
					if(account.getShortPinyins() != null) {
						shortPinyins = account.getShortPinyins();
					}
					
					String[] pinyins = null;
					if(account.getPinyins() != null) {
						pinyins = account.getPinyins();
					}
					
					String userid = ConversationIdHelper.normalizeLid(account.getLid());
					if(name.contains(key) 
							|| userid.contains(key))
					{
						resultContacts.add(account);
						// This continue and the break below keep each contact from being added
						// more than once.
						continue;
					}
					
					// Short and full pinyins are checked pairwise by index, so they are used only
					// when both arrays exist, are non-empty and have equal length; otherwise a
					// contact can match only by name or id.
					if(shortPinyins != null && shortPinyins.length > 0 &&
							pinyins != null && shortPinyins.length == pinyins.length)
					{
						int length = shortPinyins.length;
						for(int i=0; i< length; i++)
						{
							if((shortPinyins[i] != null && shortPinyins[i].contains(key)) 
									|| (pinyins[i] != null && pinyins[i].contains(key)))
							{
								resultContacts.add(account);
								break;
							}
								
						}
					}
				}
			}
		}
	}
}

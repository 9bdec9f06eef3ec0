/*
 * Holds one contact's online status; OnlineStatusPacker sets it to 0 or 1 from the server reply.
 */
package unnamed;

import com.alibaba.mobileim.channel.contact.IOnlineContact;

public class OnlineStatus implements IOnlineContact {

    protected OnlineStatus() {

    }

    private int status;

	public void setStatus(int status){
		this.status=status;
	}
	
	@Override
	public int getOnlineStatus() {
		return status;
	}

}

package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public class ItemDetailLauncher {

	public static String callerAppName(Context context) {
		// Returns "TMallApp" only for an Activity launched with the extra caller =
		// "com.tmall.wireless"; any other context gives "TaobaoApp".
		String callerAppName = "TaobaoApp";
		if (context instanceof Activity) {
			Activity act = (Activity)context;
			Intent intent = act.getIntent();
			String caller = intent.getStringExtra("caller");
			if (caller != null) {
				if (caller.equals("com.tmall.wireless")) {
					callerAppName = "TMallApp";
				}
			}
		}
		return callerAppName;
	}
	
	public static boolean openTmallItemDetail(Context context, String caller, String itemId) {
		boolean result = false;
		if (context != null && !TextUtils.isEmpty(itemId)) {
			StringBuilder builder = new StringBuilder();

			builder.append("tmall://mobile.tmall.com/page/itemDetail?itemId=").append(itemId)
					.append("&sku=true");

			String url = builder.toString();
			String launchUrl = "tmall://tmallclient/?{\"action\":\"internal:url=" + url + "\"}";
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(launchUrl));
			try {
				context.startActivity(intent);
				result = true;
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}
		return result;
	}


	/**
	 * @param context 上下文
	 * @param caller 调用者, 包名,如 com.tmall.wireless ==>tmall
	 * @param itemId 宝贝id
	 */
	public static boolean openItemDetail(Context context, String caller, String itemId) {
		// A null context or an empty item id returns false without starting anything.
		boolean result = false;
		if (context != null && !TextUtils.isEmpty(itemId)) {

			if (caller != null && caller.equals("com.tmall.wireless")) {
				StringBuilder builder = new StringBuilder();
				builder.append("tmall://mobile.tmall.com/page/itemDetail?itemId=").append(itemId);

				String url = builder.toString();
				String launchUrl = "tmall://tmallclient/?{\"action\":\"internal:url=" + url + "\"}";
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(launchUrl));
				try {
					context.startActivity(intent);
					result=true;
					// Returns at once on success. If no activity handles the link or it is
					// refused, the code falls through to the generic intent below.
					return result;
					
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				}	
			}

			// 通过淘宝应用打开详情
			Intent intent = new Intent();
			intent.setAction("action_start_tb_detail");
			intent.putExtra("caller", "wangxin");
			intent.putExtra("item_id", itemId);
			try {
				context.startActivity(intent);
				result = true;
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			}	
		}
		return result;
	}

}

/*
 * Builds a bottom contact sheet for an order whose rows and labels depend on the "type" in data:
 * types 1 to 3 offer a message entry that, after a login check, sends userId as a string to the
 * callback; types 1 and 2 are worded for the patient, 3 and 4 for the assistant; only type 1 adds
 * a call-back row. That row opens showReturnTelDialog and on confirm sends fromTel and toTel to
 * ApiRequests2.callTelephone, while the phone row dials toTel directly.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.okhttp.Response;
import com.dorvavan.common.DorvavanApp;
import com.dorvavan.common.dialog.BaseDialog;

import java.util.Map;

import org.json.JSONObject;

/**
 * 问诊工具类，用于处理问诊联系
 */

public class ConsultRequest {

	/**
	 * 显示问诊联系所用的底部弹窗
	 * @param ctx 上下文
	 * @param data 相关数据 type:int, fromTel:String, toTel:String, userId:int
	 */
	public static Dialog showOrderContactDialog(final Context ctx, final Map<String, Object> data, final ResultCallback callback) {
		final BaseDialog dialog = new BaseDialog(ctx, BaseDialog.THEME_DIALOG_NOTITLE) {
			@Override
			protected int mWidth() {
				return DorvavanApp.dm.widthPixels;
			}

			@Override
			protected int mHeight() {
				return 0;
			}

			@Override
			protected int mGravity() {
				return Gravity.BOTTOM;
			}
		};
		dialog.setContentView(AppResourceIds.Layout.dialog_order_contact);
		dialog.show();

		LinearLayout returnLl = (LinearLayout)dialog.findViewById(AppResourceIds.Id.return_ll);
		LinearLayout msgLl = (LinearLayout)dialog.findViewById(AppResourceIds.Id.msg_ll);
		TextView returnTv = (TextView)dialog.findViewById(AppResourceIds.Id.return_tv);
		TextView msgTv = (TextView)dialog.findViewById(AppResourceIds.Id.msg_tv);
		TextView telTv = (TextView)dialog.findViewById(AppResourceIds.Id.tel_tv);

		// data must hold type and userId as Integer values, since both are unboxed here.
		final int type = (Integer)data.get("type");
		final String fromTel = (String)data.get("fromTel");
		final String toTel = (String)data.get("toTel");
		final int userId = (Integer)data.get("userId");

		// 类型1、2、3显示发消息入口
		if(type == 1 || type == 2 || type == 3) {
			msgLl.setVisibility(View.VISIBLE);
			msgTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// When checkLogin returns false the sheet stays open and the callback is not
					// called; userId 42 reaches the callback as "42".
					if(LoginChecker.checkLogin(ctx)) {
						if(callback != null) {
							callback.onResult(userId + "");
						}
						dialog.dismiss();
					}
				}
			});
		}

		// 类型1、2联系患者
		if(type == 1 || type == 2) {
			msgTv.setText("发消息给患者");
			telTv.setText("拨打患者电话");
		}

		// 类型3、4联系助理
		if(type == 3 || type == 4) {
			msgTv.setText("通过即时通信联系助理");
			telTv.setText("通过电话联系助理");
		}

		// 类型4不显示发消息入口
		if(type == 4) {
			msgLl.setVisibility(View.GONE);
		}

		// 类型1可以回拨电话
		if(type == 1) {
			returnLl.setVisibility(View.VISIBLE);
			returnTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The numbers are read back, trimmed, from the views showReturnTelDialog
					// filled, so tel1 is fromTel and tel2 is toTel as shown on screen.
					final Dialog returnTelDialog = showReturnTelDialog(ctx, fromTel, toTel);
					TextView tel1Tv = (TextView) returnTelDialog.findViewById(AppResourceIds.Id.tel_first_tv);
					TextView tel2Tv = (TextView) returnTelDialog.findViewById(AppResourceIds.Id.tel_second_tv);
					final String tel1 = tel1Tv.getText().toString().trim();
					final String tel2 = tel2Tv.getText().toString().trim();
					returnTelDialog.findViewById(AppResourceIds.Id.ok_btn).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The request is sent and the dialog dismissed at once without
							// waiting; only a non-zero resCode reaches handleStatus, and success
							// shows nothing.
							ApiRequests2.callTelephone(ctx, tel1, tel2,
									new LoginCallback(ctx){
										@Override
										public void onSuccess(Response response, JSONObject dataObj) {
											int resCode = dataObj.optInt("resCode");
											if(resCode != 0) {
												handleStatus(resCode, dataObj.optString("resMsg"));
											}
										}
									}
							);

							returnTelDialog.dismiss();
						}
					});
				}
			});
		}

		// 拨打订单联系人电话
		telTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_DIAL only opens the dialer with the number filled in, so no call is
				// placed without the user.
				Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+toTel));
				ctx.startActivity(intent);
				dialog.dismiss();
			}
		});

		dialog.findViewById(AppResourceIds.Id.cancel_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		return dialog;
	}

	/**
	 * Returns a plain Dialog already shown; ok_btn gets no listener here, so callers attach one
	 * afterwards, as the call-back row does.
	 */
	public static Dialog showReturnTelDialog(Context ctx, String tel1, String tel2) {
		final Dialog dialog = new Dialog(ctx, AppResourceIds.Style.mDialog);
		dialog.setContentView(AppResourceIds.Layout.dialog_return_tel);

		((Button)dialog.findViewById(AppResourceIds.Id.cancel_btn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		((TextView)dialog.findViewById(AppResourceIds.Id.tel_first_tv)).setText(tel1);
		((TextView)dialog.findViewById(AppResourceIds.Id.tel_second_tv)).setText(tel2);
		dialog.show();

		Window window = dialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// Width is set after show to 90% of the screen width, e.g. 1080 pixels gives 972.
		params.width = (int)(DorvavanApp.dm.widthPixels * 0.9);
		window.setAttributes(params);

		return dialog;
	}
}

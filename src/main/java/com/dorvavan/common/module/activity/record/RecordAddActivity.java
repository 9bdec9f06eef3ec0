/*
 * Form for creating a medical record, or editing one when an "id" extra other than -1 is passed.
 * The form is filled from the passed "record" JSON when editing, or from the logged-in user's
 * profile when creating, while the department list is fetched for the picker. Images picked in
 * onActivityResult are compressed through compressCallback. Save validates, uploads any image
 * files through the uploader, then submit merges the upload results with the already shown images
 * and calls update or add according to id. The isCompress and onSubmit flags make a save tapped
 * during compression wait, and the upload then starts from compressCallback.
 */
package com.dorvavan.common.module.activity.record;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.squareup.okhttp.Response;
import com.dorvavan.common.DorvavanApp;
import com.dorvavan.common.module.activity.ProtocolViewActivity;
import com.dorvavan.common.module.activity.UeGPBaseActivity;
import com.dorvavan.wheelmaster.activity.WheelActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppConfig;
import unnamed.AppResourceIds;
import unnamed.AppUtils;
import unnamed.ApiRequests2;
import unnamed.ClickGuard;
import unnamed.DateUtil;
import unnamed.DialogFactory;
import unnamed.ImageSelector;
import unnamed.ImageUploader;
import unnamed.LoginCallback;
import unnamed.ResultCallback;
import unnamed.UserSession;
import unnamed.ValidateUtils;

/**
 * 
 * 添加病历
 */
public class RecordAddActivity extends UeGPBaseActivity implements
		View.OnClickListener {
	protected ScrollView scrollView;
	protected EditText title_et, name_et, card_et, patient_no_et,
			diagnose_et, exhort_et;
	protected TextView sex_tv, age_tv, birthday_tv, depart_tv, switch_tv,
			visit_tv, agreement_tv, save_tv;
	// 科室
	protected JSONArray departArray = new JSONArray();
	/**
	 * Stays -1 until a department is picked or read from the record being edited; it is sent as is
	 * in submit.
	 */
	protected int departmentId = -1;// 科室id
	protected DialogFactory dialogUtil;
	protected ImageSelector mImageUtil;
	protected ImageUploader upload;
	/**
	 * Set when save is tapped while images are still compressing, so compressCallback starts the
	 * upload once compression ends.
	 */
	protected boolean onSubmit = false;
	/**
	 * False only while a batch from the picker is compressing; compressCallback sets it back to
	 * true.
	 */
	protected boolean isCompress = true;

	/**
	 * Record id, -1 for a new record; it chooses the loadData branch and update versus add in
	 * submit, and it survives recreation.
	 */
	protected int id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResourceIds.Layout.act_record_add);
		init();
		if (savedInstanceState != null) {
			// init already read the intent, so the saved value replaces it after recreation.
			id = savedInstanceState.getInt("id");
			ArrayList<String> list = savedInstanceState
					.getStringArrayList("fileList");// 曾经已经选择了的图片
			// These are the file URI strings written by onSaveInstanceState, given back so picked
			// images are not lost.
			if (list != null && list.size() > 0) {
				mImageUtil.addImages(list);
			}
		}
		loadData(true);
		getDepartmentList();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("id", id);
		List<File> list = mImageUtil.getFiles();
		if (list != null && list.size() > 0) {
			ArrayList<String> fileList = new ArrayList<String>();
			for (File file : list) {
				// Files are kept as URI strings because the Bundle holds only a string list.
				fileList.add(Uri.fromFile(file).toString());
			}
			outState.putStringArrayList("fileList", fileList);
		}

	}

	@Override
	protected void loadData(boolean isRefresh) {
		// When editing, the switch row is hidden, so the save button stays enabled. A parse
		// failure leaves only the defaults from init.
		if (id != -1) {// 有记录ID
			String record = getIntent().getStringExtra("record");
			try {
				JSONObject json = new JSONObject(record);
				initRecordInfo(json);
				findViewById(AppResourceIds.Id.switch_ll).setVisibility(View.GONE);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Map<String, String> userInfo = UserSession.getUserInfo();
			if (userInfo != null) {
				String name = "";
				// Uses name when present, else nickName, and finally "" so
				// setSelection(name.length()) can place the cursor at the end.
				if (ValidateUtils.isEmpty(userInfo.get("name")))
					name = userInfo.get("nickName");
				else
					name = userInfo.get("name");
				if (name == null)
					name = "";
				name_et.setText(name);
				name_et.setSelection(name.length());
				// The profile birthday is epoch milliseconds held as a string, and it is formatted
				// as yyyy-MM-dd text.
				String birthday = DateUtil.formatDate(Long
						.parseLong(userInfo.get("birthday")));
				birthday_tv.setText(birthday);
				// Gender 0 shows 女 and any other value shows 男; submit maps 男 back to 1 and all
				// else to 0.
				String gender = Integer.parseInt(userInfo.get("gender")) == 0 ? "女"
						: "男";
				sex_tv.setText(gender);
				// Setting birthday_tv has already run the watcher; this sets the same age text
				// again from the formatted date.
				age_tv.setText(DateUtil.getYearsBetween(birthday, "yyyy-MM-dd")
						+ "岁");
			}
		}
	}

	/**
	 * 获取科室列表
	 */
	protected void getDepartmentList() {
		// Until this succeeds, departArray is empty, so a tap on the department field does
		// nothing.
		ApiRequests2.findDepartmentList(this, new LoginCallback(this) {

			@Override
			public void onSuccess(Response response, JSONObject json) {
				super.onSuccess(response, json);
				int resCode = json.optInt("resCode");
				if (resCode == 0) {
					// optJSONArray can return null here, and onClick checks for that before
					// opening the picker.
					departArray = json.optJSONArray("pgResultList");
				} else {
					handleStatus(resCode, json.optString("resMsg"));
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}

	/**
	 * Missing fields fall back to the opt defaults ("" or 0). Setting birthday_tv fires the
	 * watcher, which computes an age, but the line after it replaces that age with the record's
	 * own "age" value.
	 */
	protected void initRecordInfo(JSONObject json) {
		String title = json.optString("title");
		String name = json.optString("name");
		int sex = json.optInt("gender");
		int age = json.optInt("age");
		JSONObject department = json.optJSONObject("department");
		long birthday = json.optLong("birthday");
		long day = json.optLong("handleDay");
		String diagnose = json.optString("diagnosisResults");
		String patient = json.optString("patientCondition");
		String idcard = json.optString("idcard");
		JSONArray imgList = json.optJSONArray("picList");

		String birthdayStr = DateUtil.formatDate(birthday);
		String dayStr = DateUtil.formatDate(day);

		title_et.setText(title);
		name_et.setText(name);
		sex_tv.setText(sex == 0 ? "女" : "男");
		birthday_tv.setText(birthdayStr);
		age_tv.setText(age + "岁");
		if (department != null) {
			departmentId = department.optInt("id");
			depart_tv.setText(department.optString("name"));
		}
		visit_tv.setText(dayStr);// 还是用(最后一次就诊时间)字段
		card_et.setText(idcard);
		diagnose_et.setText(diagnose);
		exhort_et.setText(patient);
		// Existing images are added as JSON, so getSelectedJson returns them again in submit and
		// they are not uploaded again.
		mImageUtil.addJsonImages(imgList);
	}

	protected void init() {
		id = getIntent().getIntExtra("id", -1);

		dialogUtil = new DialogFactory(this);

		GridLayout pic_gl = (GridLayout) findViewById(AppResourceIds.Id.pic_gl);
		scrollView = (ScrollView) findViewById(AppResourceIds.Id.main_sv);
		// Three columns fit in the width left after 60dp of margins. Example: at 1080px and
		// density 3, (1080 − 180) / 3 = 300px per image.
		int imagewidth = (int) (DorvavanApp.dm.widthPixels - DorvavanApp.dm.density * (20 + 10 + 15 * 2)) / 3;
		mImageUtil = new ImageSelector(this, this, pic_gl, imagewidth, 9);

		findViewById(AppResourceIds.Id.back_iv).setOnClickListener(this);

		name_et = (EditText) findViewById(AppResourceIds.Id.name_et);
		card_et = (EditText) findViewById(AppResourceIds.Id.card_et);
		patient_no_et = (EditText) findViewById(AppResourceIds.Id.patient_no_et);
		title_et = (EditText) findViewById(AppResourceIds.Id.title_et);
		sex_tv = (TextView) findViewById(AppResourceIds.Id.sex_tv);
		sex_tv.setOnClickListener(this);
		age_tv = (TextView) findViewById(AppResourceIds.Id.age_tv);
		birthday_tv = (TextView) findViewById(AppResourceIds.Id.birthday_tv);
		birthday_tv.setOnClickListener(this);
		// The watcher runs on every text change, including setText from code, so any new birthday
		// updates the age.
		birthday_tv.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				age_tv.setText(DateUtil.getYearsBetween(s.toString(), "yyyy-MM-dd") + "岁");
			}
		});
		depart_tv = (TextView) findViewById(AppResourceIds.Id.depart_tv);
		depart_tv.setOnClickListener(this);
		visit_tv = (TextView) findViewById(AppResourceIds.Id.visit_tv);
		visit_tv.setOnClickListener(this);
		// A new record defaults the visit date to today, and initRecordInfo replaces it when
		// editing.
		visit_tv.setText(DateUtil.formatIsoDate(new Date()));
		switch_tv = (TextView) findViewById(AppResourceIds.Id.switch_tv);
		switch_tv.setOnClickListener(this);
		agreement_tv = (TextView) findViewById(AppResourceIds.Id.agreement_tv);
		agreement_tv.setOnClickListener(this);
		save_tv = (TextView) findViewById(AppResourceIds.Id.save_tv);
		save_tv.setOnClickListener(this);
		diagnose_et = (EditText) findViewById(AppResourceIds.Id.diagnose_et);
		exhort_et = (EditText) findViewById(AppResourceIds.Id.exhort_et);

		upload = new ImageUploader(this) {

			@Override
			protected void onUploadResult(int code,
					HashMap<String, HashMap<String, String>> data) {
				// Code 1 goes on to submit with results keyed by local path; anything else hides
				// the loading dialog and leaves the form as it is, so the user can save again.
				if (code == 1) {
					submit(data);
				} else {
					if (loading != null) {
						loading.dismiss();
					}
					AppUtils.showToast("图片上传失败,请重试");
				}
			}
		};
	}

	/**
	 * Runs when compressAll finishes. If save was tapped meanwhile, it clears the pending flag and
	 * uploads the compressed files.
	 */
	protected ResultCallback compressCallback = new ResultCallback() {
		@Override
		public void onResult(Object... results) {
			isCompress = true;
			if (onSubmit) {
				onSubmit = false;
				List<File> newList = mImageUtil.getFiles();
				upload.upload(newList);
			}
		}
	};

	@Override
	public void onClick(View v) {
		// Rapid repeat clicks are dropped before any branch runs.
		if (!ClickGuard.isClickAllowed())
			return;
		// This local id hides the record id field for the rest of the method.
		int id = v.getId();
		if (id == AppResourceIds.Id.back_iv) {
			finish();
		}
		if (id == AppResourceIds.Id.depart_tv) {// 科室
			if (departArray != null && departArray.length() > 0) {
				final WheelActivity wheel = new WheelActivity(this, AppResourceIds.Style.mDialog,
						departArray);
				wheel.show();
				wheel.findViewById(AppResourceIds.Id.ok_tv).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Map<Integer, String> item = wheel
										.getmCurrentCityItem();
								if (item == null) {
									wheel.dismiss();
									return;
								}
								// The wheel's current item is a map whose first entry gives the
								// department's id and name.
								String name = (String) item.values().toArray()[0];
								departmentId = (Integer) item.keySet()
										.toArray()[0];
								depart_tv.setText(name);
								wheel.dismiss();
							}
						});
				// Set after show() so the dialog spans the full screen width.
				Window window = wheel.getWindow();
				WindowManager.LayoutParams params = window.getAttributes();
				params.width = DorvavanApp.dm.widthPixels;
				window.setAttributes(params);
			}
		} else if (id == AppResourceIds.Id.sex_tv) {
			DialogFactory.showSexDialog(this, sex_tv);
		} else if (id == AppResourceIds.Id.birthday_tv) {
			// The age follows once a date is chosen (the watcher set in init).
			dialogUtil.showDatePicker(birthday_tv);
		} else if (id == AppResourceIds.Id.visit_tv) {
			dialogUtil.showDatePicker(visit_tv);
		} else if (id == AppResourceIds.Id.switch_tv) {
			// The tag tracks the agreement switch: null means on with save enabled, and "1" means
			// off with save disabled and dimmed.
			if (switch_tv.getTag() == null) {
				switch_tv.setCompoundDrawablesWithIntrinsicBounds(
						AppResourceIds.Drawable.btn_switchoff, 0, 0, 0);
				switch_tv.setTextColor(AppUtils.getColor(AppResourceIds.Color._a8a8a8));
				agreement_tv.setTextColor(AppUtils.getColor(AppResourceIds.Color._a8a8a8));

				save_tv.setEnabled(false);
				save_tv.setAlpha(0.3f);
				switch_tv.setTag("1");
			} else {
				switch_tv.setCompoundDrawablesWithIntrinsicBounds(
						AppResourceIds.Drawable.btn_switchon, 0, 0, 0);
				switch_tv.setTextColor(AppUtils.getColor(AppResourceIds.Color._0ec5ba));
				agreement_tv.setTextColor(AppUtils.getColor(AppResourceIds.Color._0ec5ba));
				save_tv.setEnabled(true);
				save_tv.setAlpha(1f);
				switch_tv.setTag(null);
			}
		} else if (id == AppResourceIds.Id.agreement_tv) {
			Intent intent = new Intent(this, ProtocolViewActivity.class);
			intent.putExtra("http_url", AppConfig.dossierAgreementUrl);
			intent.putExtra("title", "病历协议");
			intent.putExtra("full", true);
			startActivity(intent);
		}
		//提交
		if (id == AppResourceIds.Id.save_tv) {
			if (validate()) {
				List<File> list = mImageUtil.getFiles();
				if (list != null && list.size() > 0) {
					// The uploader's result ends up in submit, and a failed upload hides this
					// dialog.
					loading.showLoading(this, false);
					// While compression is still running, compressCallback uploads once it ends.
					if (isCompress) {
						upload.upload(list);
					} else {
						onSubmit = true;
					}
				} else {
					// With no image files, submit is called right away with null, so only the
					// already shown images are sent.
					loading.showLoading(this);
					submit(null);
				}
			}
		}
	}

	// 提交到服务器
	public void submit(HashMap<String, HashMap<String, String>> data) {
		// 标题
		String title = title_et.getText().toString();
		// 姓名
		String patientName = name_et.getText().toString();
		// 性别
		int sex = "男".equals(sex_tv.getText().toString()) ? 1 : 0;
		// 身份证号
		String patientNo = card_et.getText().toString();
		// 生日
		long birthday = 0;
		// An empty date field is sent as 0; a filled one is parsed with the same yyyy-MM-dd
		// pattern used when the form was filled.
		String birthdayStr = birthday_tv.getText().toString();
		if (!ValidateUtils.isEmpty(birthdayStr)) {
			birthday = DateUtil.parseDate(birthdayStr, "yyyy-MM-dd").getTime();
		}
		// 就诊时间
		String lastDayStr = visit_tv.getText().toString();
		long lastDay = 0;
		if (!ValidateUtils.isEmpty(lastDayStr)) {
			lastDay = DateUtil.parseDate(lastDayStr, "yyyy-MM-dd").getTime();
		}
		// 诊断
		String disease = diagnose_et.getText().toString();
		// 患者情况
		String patientStatus = exhort_et.getText().toString();
		// 图片
		JSONArray imgArray = mImageUtil.getSelectedJson();
		// 合并新选择的图片
		if (data != null) {
			// 新曾加的图集
			List<String> paths = mImageUtil.getPaths();
			// New images are added in getPaths order. Each path is looked up in the upload
			// results, and its "json" string is parsed; paths with no result are skipped.
			for (int i = 0; i < paths.size(); i++) {
				HashMap<String, String> map = data.get(paths.get(i));
				if (map != null) {
					String json = map.get("json");
					try {
						imgArray.put(new JSONObject(json));
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
			}
		}
		// On success hasUnread is set, so RecordListActivity reloads its list when it resumes.
		if (id != -1) {
			ApiRequests2.updateDossier(this, id, title, patientName, sex,
					departmentId, birthday, patientNo, patientStatus, disease,
					lastDay, null, imgArray, new LoginCallback(this) {

						@Override
						public void onSuccess(Response response,
								JSONObject result) {
							super.onSuccess(response, result);
							int resCode = result.optInt("resCode");
							if (resCode == 0) {
								AppUtils.showToast("提交成功！");
								AppConfig.hasUnread = true;
								setResult(RESULT_OK);
								finish();
							} else {
								handleStatus(resCode, result.optString("resMsg"));
							}
						};

						@Override
						public void onFinish() {
							super.onFinish();
							if (loading != null) {
								loading.dismiss();
							}
						}
					});
		} else {
			// A new record opens its detail screen with the id the server returned, and then this
			// form closes.
			ApiRequests2.addDossier(this, title, patientName, sex,
					departmentId, birthday, patientNo, patientStatus, disease,
					lastDay, null, imgArray, new LoginCallback(this) {

						@Override
						public void onSuccess(Response response,
								JSONObject result) {
							super.onSuccess(response, result);
							int resCode = result.optInt("resCode");
							if (resCode == 0) {
								AppUtils.showToast("提交成功！");
								int id = result.optInt("id");
								// 跳转到病历详情
								Intent intent = new Intent(RecordAddActivity.this,
										RecordViewActivity.class);
								intent.putExtra("id", id);
								intent.putExtra("isAdd", true);
								intent.putExtra("first", true);
								startActivityForResult(intent, 5);
								AppConfig.hasUnread = true;
								finish();
							} else {
								handleStatus(resCode, result.optString("resMsg"));
							}
						};

						@Override
						public void onFinish() {
							super.onFinish();
							if (loading != null) {
								loading.dismiss();
							}
						}
					});
		}
	}

	// 数据验证
	protected boolean validate() {
		// The title is required. The ID card number is optional, but when filled it must pass
		// checkIdCard; thanks to short-circuiting the checks stop at the first failure.
		return !ValidateUtils.checkEmpty(title_et, "请输入标题")
				&& (ValidateUtils.isEmpty(card_et.getText().toString()) || ValidateUtils
						.checkIdCard(card_et, "请输入正确的身份证号"));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// A list of picks is added at once and compressed as a batch, setting isCompress to
			// false. A single result comes from the returned data or, when there is none, from the
			// selector's own imageUri.
			case 2:// 选择文件--------
				if (data != null && data.hasExtra("imageList")) {
					ArrayList<String> list = data
							.getStringArrayListExtra("imageList");
					for (int i = 0; i < list.size(); i++) {
						mImageUtil.addImage(list.get(i));
					}
					isCompress = false;
					mImageUtil.compressAll(list, compressCallback);
				} else {
					Uri uri = null;
					if (data != null && data.getData() != null) {
						uri = data.getData();
					} else {
						uri = mImageUtil.imageUri;
					}
					if (uri != null) {
						String path = mImageUtil.compressUri(uri);
						mImageUtil.addImage(path);
					}
				}
				break;
			}
			// Posted so the scroll runs after the new image views are laid out, which brings them
			// into view.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					scrollView.fullScroll(ScrollView.FOCUS_DOWN);
				}
			});
		}
	}
}

/*
 * Loads one clinic service by its id, shows the doctors and remark options that support it with
 * their price ranges, and lets the user change that set, edit per-item prices and times, edit the
 * process text and save. loadData fills the current lists and their snapshots, and
 * buildSupportView draws the rows and seeds the price maps keyed by doctor or remark id. The
 * choose screen returns result 6, which replaces the lists and restores loaded data for reselected
 * ids. The price screen returns result 10, which stores a SetPriceNum and a price range. On save,
 * validate gates subimit, which turns the lists and maps into JSON through getDoctorInfo and
 * getRemarkInfo.
 */
package com.dorvavan.market.activity.clinic;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.dorvavan.common.DorvavanApp;
import com.dorvavan.common.module.entity.Doctor;
import com.dorvavan.common.module.entity.Remark;
import com.dorvavan.common.module.entity.SetPriceNum;
import com.dorvavan.common.module.entity.TimerEntity;
import com.dorvavan.market.R;
import com.dorvavan.market.activity.DorvaVanBaseActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiRequests;
import unnamed.AppUtils;
import unnamed.ClickGuard;
import unnamed.GlideUtil;
import unnamed.JsonArrayUtils;
import unnamed.LoginCallback;
import unnamed.LoginChecker;
import unnamed.SetPriceDialog;
import unnamed.ValidateUtils;

/**
 * 服务编辑-支持方式
 * 
 */
public class ServiceEditSupportActivity extends DorvaVanBaseActivity {
	/** 事件监听Id */
	private int[] ids = { R.id.back_iv, R.id.right_tv, R.id.v_support_choose_rl, R.id.v_head_more_service_process_layout_ll,
			R.id.v_head_service_process_edit_iv };

	/** 服务id */
	private int serviceId = -1;
	/** 门诊id */
	private int clinicId = -1;
	/** 原来选择的数据 */
	private ArrayList<Doctor> oldDoctors = new ArrayList<>();
	/**
	 * Snapshot of the remarks loaded from the server; onActivityResult copies hospitals, prices
	 * and availability from it onto remarks with the same id after a new choice.
	 */
	private ArrayList<Remark> oldRemarks = new ArrayList<>();
	/** 支持的专家 */
	private ArrayList<Doctor> doctors = new ArrayList<>();
	/** 备注 */
	private ArrayList<Remark> remarks = new ArrayList<>();
	/** 医生的价格数据集合 */
	private Map<Integer, SetPriceNum> doctorPriceMap = new HashMap<>();
	/**
	 * Price and time settings per remark id, read by getRemarkInfo and handed to the price screen;
	 * entries are added by buildSupportView or result 10 and never removed.
	 */
	private Map<Integer, SetPriceNum> remarkPriceMap = new HashMap<>();
	/** 支持列表父容器 */
	private LinearLayout supportLayout;
	/** 服务名称 */
	private String serviceName;
	/** 服务类型 */
	private int serviceType;
	/** 服务流程 */
	private TextView processTv;
	/** 服务流程——加载更多 */
	private View moreProcessLayout;
	private ImageView moreProcessIv;// 详情收缩图标
	private int processTvMaxWidth;// 可显示的最大宽度
	private String coverPicLink;// 封面链接

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_service_edit_support);
		// init must run first because the load callback writes into processTv and supportLayout,
		// which init looks up.
		init();
		loadData(true);
	}

	/**
	 * 初始化
	 */
	private void init() {
		Intent intent = getIntent();
		// Both ids default to -1 when the starting intent lacks them, and they are sent as they
		// are to both server requests.
		clinicId = intent.getIntExtra("clinicId", -1);
		serviceId = intent.getIntExtra("serviceId", -1);
		serviceName = intent.getStringExtra("serviceName");

		TextView titleTv = (TextView) findViewById(R.id.title_tv);
		titleTv.setText(serviceName);

		processTv = (TextView) findViewById(R.id.v_head_service_process_tv);// 服务流程
		moreProcessLayout = findViewById(R.id.v_head_more_service_process_layout_ll);// 加载更多
		moreProcessIv = (ImageView) findViewById(R.id.v_head_more_service_process_iv);// 收缩图标

		supportLayout = (LinearLayout) findViewById(R.id.v_support_list_ll);

		// The screen width less a 30dp margin; verifyProcessMore uses it to measure whether the
		// process text needs more than four lines.
		processTvMaxWidth = DorvavanApp.dm.widthPixels - AppUtils.getDimen(R.dimen.dp30);

		// Every id in ids shares clickListener, which tells the views apart by id.
		for (int i = 0; i < ids.length; i++) {
			findViewById(ids[i]).setOnClickListener(clickListener);
		}
	}

	/**
	 * 更新服务
	 */
	private void subimit() {
		// Sends the process text as currently shown, the type read at load time and the JSON built
		// from the current lists and price maps; the loading indicator is dismissed in onFinish
		// whatever the outcome.
		loading.showLoading(this, false);
		ApiRequests.modifyService(this, serviceId, clinicId, serviceType, serviceName, processTv.getText().toString(), getDoctorInfo(), getRemarkInfo(),
				new LoginCallback(this) {
					@Override
					public void onSuccess(Response response, JSONObject jsonObject) {
						int resCode = jsonObject.optInt("resCode");
						if (resCode == 0) {
							AppUtils.showToast("服务修改成功!");
							// Result code 9 tells the calling screen that the service was changed
							// before this one closes.
							setResult(9);
							finish();
						} else {
							handleStatus(resCode, jsonObject.optString("resMsg"));
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						if (loading != null) {
							loading.dismiss();
						}
					}
				});
	}

	/**
	 * 获取专家的信息
	 */
	private JSONArray getDoctorInfo() {
		// Builds one object per doctor in list order with doctorId, clinicId and hospitalList;
		// hospitalList stays empty when the doctor has no SetPriceNum or its hospital list is null
		// (for example after getHospital failed to parse).
		JSONArray array = new JSONArray();
		for (int i = 0; i < doctors.size(); i++) {
			try {
				JSONObject obj = new JSONObject();
				int doctorId = doctors.get(i).getDoctorId();

				obj.put("doctorId", doctorId);// 专家唯一标示
				obj.put("clinicId", clinicId);// 门诊标示

				SetPriceNum pnhData = null;// 设置的数据
				JSONArray arrayHps = new JSONArray();
				JSONObject objHp = null;
				if (doctorPriceMap.containsKey(doctorId)) {
					pnhData = doctorPriceMap.get(doctorId);
				}
				if (pnhData != null) {
					List<JSONObject> listHp = pnhData.getHList();// 医院
					Map map = pnhData.getMap();

					if (listHp != null) {
						for (int j = 0; j < listHp.size(); j++) {
							objHp = new JSONObject();

							JSONObject tmpObj = listHp.get(j);
							int hpId = tmpObj.optInt("id");
							objHp.put("id", hpId);
							// The two basic fields are written as a pair; if only basicPrice 50 is
							// present, optInt yields basicNum 0, giving basicPrice 50 and basicNum
							// 0.
							if (tmpObj.has("basicPrice") || tmpObj.has("basicNum")) {
								objHp.put("basicPrice", tmpObj.optInt("basicPrice"));
								objHp.put("basicNum", tmpObj.optInt("basicNum"));
							}
							JSONArray hpBPArray = tmpObj.optJSONArray("hospitalBasicPriceList");
							// optJSONArray gives null when the key is missing, and JSONObject.put
							// with a null value removes the key, so the field is then simply
							// absent.
							objHp.put("hospitalBasicPriceList", hpBPArray);

							JSONArray arrayTim = new JSONArray();
							JSONObject objTim = null;
							// The SetPriceNum map is keyed by Integer hospital id, and each value
							// maps to TimerEntity entries; the schedule order follows that inner
							// map's iteration order.
							if (map != null && map.containsKey(Integer.valueOf(hpId))) {
								Map<String, TimerEntity> timMap = (Map) map.get(Integer.valueOf(hpId));
								if (timMap != null) {
									for (TimerEntity te : timMap.values()) {
										objTim = new JSONObject();
										objTim.put("time", te.getTimer());
										// -1 marks an unset price or count; a slot with price -1
										// and number 3 becomes {"time":…, "num":3}.
										if (te.getPrice() > -1)// 有价格
											objTim.put("price", te.getPrice());
										if (te.getNumber() > -1)// 有号数
											objTim.put("num", te.getNumber());
										arrayTim.put(objTim);
									}
								}
							}
							objHp.put("productScheduleList", arrayTim);
							arrayHps.put(objHp);
						}
					}
				}

				obj.put("hospitalList", arrayHps);

				// Stored at index i: if an earlier doctor was skipped by a JSONException,
				// JSONArray fills that index with null, unlike getRemarkInfo, which appends.
				array.put(i, obj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return array;
	}

	/**
	 * 获取备注的信息 格式： <br>
	 * remarkList { "remarkId":1, "clinicId":1, "hospitalList": [ {
	 * "id":1, "productScheduleList": [ { "time":1, "price":1 }, { "time":2,
	 * "price":2 } ], basicPrice:1, basicNum:1, hospitalBasicPriceList:[{basicPrice:1,
	 * basicNum:1},{basicPrice:2, basicNum:2}] }, {...} ] }
	 */
	private JSONArray getRemarkInfo() {
		// Same layout as getDoctorInfo but keyed by remarkId and read from remarkPriceMap; a
		// remark whose JSON throws is left out of the array.
		JSONArray array = new JSONArray();

		for (int i = 0; i < remarks.size(); i++) {
			try {
				JSONObject obj = new JSONObject();
				int remarkId = remarks.get(i).getRemarkId();

				obj.put("remarkId", remarkId);// 备注唯一标示
				obj.put("clinicId", clinicId);// 临床id(门诊标示)

				SetPriceNum pnhData = null;// 设置的数据
				JSONArray arrayHps = new JSONArray();
				JSONObject objHp = null;
				if (remarkPriceMap.containsKey(remarkId)) {
					pnhData = remarkPriceMap.get(remarkId);
				}
				if (pnhData != null) {
					List<JSONObject> listHp = pnhData.getHList();// 医院
					Map map = pnhData.getMap();

					if (listHp != null) {
						for (int j = 0; j < listHp.size(); j++) {
							objHp = new JSONObject();

							JSONObject tmpObj = listHp.get(j);
							int hpId = tmpObj.optInt("id");

							objHp.put("id", hpId);
							if (tmpObj.has("basicPrice") || tmpObj.has("basicNum")) {
								objHp.put("basicPrice", tmpObj.optInt("basicPrice"));
								objHp.put("basicNum", tmpObj.optInt("basicNum"));
							}

							JSONArray hpBPArray = tmpObj.optJSONArray("hospitalBasicPriceList");
							objHp.put("hospitalBasicPriceList", hpBPArray);

							JSONArray arrayTim = new JSONArray();
							JSONObject objTim = null;
							if (map != null && map.containsKey(Integer.valueOf(hpId))) {
								Map<String, TimerEntity> timMap = (Map) map.get(Integer.valueOf(hpId));
								if (timMap != null) {
									for (TimerEntity te : timMap.values()) {
										objTim = new JSONObject();
										objTim.put("time", te.getTimer());
										if (te.getPrice() > -1)// 有价格
											objTim.put("price", te.getPrice());
										if (te.getNumber() > -1)// 有号数
											objTim.put("num", te.getNumber());
										arrayTim.put(objTim);
									}
								}
							}
							objHp.put("productScheduleList", arrayTim);
							arrayHps.put(objHp);
						}
					}
				}

				obj.put("hospitalList", arrayHps);

				array.put(obj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return array;
	}

	/**
	 * 跳转到选择界面
	 */
	private boolean validate() {
		// Submission needs at least one doctor or remark; with none, the choose screen opens with
		// request 1 and false stops subimit, and the choice comes back as result 6.
		if (doctors.size() <= 0 && remarks.size() <= 0) {
			Intent intent = new Intent(ServiceEditSupportActivity.this, ServiceSupportChooseActivity.class);
			intent.putExtra("clinicId", clinicId);
			intent.putExtra("serviceId", serviceId);
			intent.putExtra("doctor", doctors);
			intent.putExtra("remark", remarks);
			startActivityForResult(intent, 1);
			return false;
		}
		return true;
	}

	/**
	 * 生成支持的方式看视图
	 */
	private void buildSupportView() {
		// Rebuilds every row from scratch. Price maps get an entry only for ids they lack, so
		// settings stored from the price screen survive a rebuild.
		supportLayout.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(this);
		// A group header is shown only when the name differs from the previous row's, so doctors
		// share a header only when their group rows are adjacent; an empty group name is shown as
		// "#".
		String last = "";
		String grpName;
		for (int i = 0; i < doctors.size(); i++) {// 医生
			Doctor doctor = doctors.get(i);
			int doctorId = doctor.getDoctorId();
			if (!doctorPriceMap.containsKey(doctorId)) {
				doctorPriceMap.put(doctorId, new SetPriceNum(null, getHospital(doctor.getHospitalList())));
			}

			// 支持方式
			View view = inflater.inflate(R.layout.v_support_doctor_item, null);

			// 分组名称
			TextView grpTv = (TextView) view.findViewById(R.id.v_support_group_name_tv);
			grpName = doctor.getPatientGroupName();
			if (ValidateUtils.isEmpty(grpName)) {
				grpName = "#";
			}
			if (!grpName.equals(last)) {
				grpTv.setText(grpName);
				grpTv.setVisibility(View.VISIBLE);
				last = grpName;
			}

			View layoutRl = view.findViewById(R.id.v_support_layout_rl);

			// 头像
			ImageView iv = (ImageView) view.findViewById(R.id.doctor_item_avatar_iv);
			GlideUtil.loadThumbnail(this, doctor.getLogoLink(), R.drawable.bg_photo_empty, iv, true);

			// 名称
			TextView nameTv = (TextView) view.findViewById(R.id.doctor_item_name_tv);
			nameTv.setText(doctor.getName());

			// 职称
			TextView titleTv = (TextView) view.findViewById(R.id.doctor_item_position_tv);
			titleTv.setText(doctor.getJobTitle());

			// 科室
			TextView departmentTv = (TextView) view.findViewById(R.id.doctor_item_department_tv);
			departmentTv.setText(doctor.getDepartmentName());

			// 医院
			TextView hospitalTv = (TextView) view.findViewById(R.id.doctor_item_hospital_tv);
			hospitalTv.setText(doctor.getHospitalName());

			// 门诊
			TextView clinicTv = (TextView) view.findViewById(R.id.doctor_item_clinic_tv);
			clinicTv.setVisibility(View.GONE);

			// 擅长
			TextView proficiencyTv = (TextView) view.findViewById(R.id.doctor_item_proficiency_tv);
			proficiencyTv.setText(Html.fromHtml(String.format(AppUtils.getString(R.string.str_proficiency_html),
					JsonArrayUtils.joinField(doctor.toTagJsonArray(), "name", " "))));
			// 价格
			TextView priceTv = (TextView) view.findViewById(R.id.v_support_price_tv);
			TextView orderTv = (TextView) view.findViewById(R.id.v_support_order_tv);
			orderTv.setVisibility(View.INVISIBLE);
			int minPrice = doctor.getMinPrice();
			int maxPrice = doctor.getMaxPrice();
			String priceStr;
			// -1 means no price. Min 100 and max 200 give "￥100 - 200", equal values 80 give
			// "￥80", min -1 with max 80 gives "￥80", and both -1 show "设置价格".
			if (minPrice == -1 && maxPrice == -1) {
				priceStr = "设置价格";
			} else if (minPrice == maxPrice) {
				priceStr = "￥" + minPrice;
			} else if (minPrice == -1) {
				priceStr = "￥" + maxPrice;
			} else {
				priceStr = "￥" + minPrice + " - " + maxPrice;
			}
			priceTv.setText(priceStr);

			// The tag holds the entity itself, which priceClickListener uses to tell a doctor row
			// from a remark row.
			layoutRl.setTag(doctor);
			layoutRl.setOnClickListener(priceClickListener);

			supportLayout.addView(view);
		}

		// Reset so the remark section gets its own header; every remark has the same group name,
		// so only the first remark row shows it.
		last = "";
		for (int i = 0; i < remarks.size(); i++) {
			Remark remark = remarks.get(i);
			int remarkId = remark.getRemarkId();
			if (!remarkPriceMap.containsKey(remarkId)) {// 备注
				// Seeds the remark's settings from its hospital JSON strings, just as for doctors.
				remarkPriceMap.put(remarkId, new SetPriceNum(null, getHospital(remark.getHospitals())));
			}

			// 备注选项
			View view = inflater.inflate(R.layout.v_support_remark_item, null);

			View layoutRl = view.findViewById(R.id.v_support_layout_rl);

			// 分组名称
			TextView grpTv = (TextView) view.findViewById(R.id.v_support_group_name_tv);
			TextView priceTv = (TextView) view.findViewById(R.id.v_support_price_tv);
			TextView orderTv = (TextView) view.findViewById(R.id.v_support_order_tv);
			orderTv.setVisibility(View.INVISIBLE);

			grpName = "其他服务";
			if (!grpName.equals(last)) {
				grpTv.setText(grpName);
				grpTv.setVisibility(View.VISIBLE);
				last = grpName;
			}

			TextView titleTv = (TextView) view.findViewById(R.id.remark_title_tv);
			titleTv.setText(remark.getTitle());

			TextView contentTv = (TextView) view.findViewById(R.id.remark_content_tv);
			contentTv.setText(remark.getContent());

			int minPrice = remark.getMinPrice();
			int maxPrice = remark.getMaxPrice();
			String priceStr;
			if (minPrice == -1 && maxPrice == -1) {
				priceStr = "设置价格";
			} else if (minPrice == maxPrice) {
				priceStr = "￥" + minPrice;
			} else if (minPrice == -1) {
				priceStr = "￥" + maxPrice;
			} else {
				priceStr = "￥" + minPrice + " - " + maxPrice;
			}
			priceTv.setText(priceStr);
			
			// Same tag-and-listener wiring as doctor rows, so a remark row opens the price screen
			// with this Remark.
			layoutRl.setTag(remark);
			layoutRl.setOnClickListener(priceClickListener);
			
			supportLayout.addView(view);
		}
	}

	/**
	 * Parses each non-empty JSON string into an object. A null input returns null, and a single
	 * unparsable string drops the whole list to null rather than skipping that entry.
	 */
	private List<JSONObject> getHospital(List<String> hList) {
		List<JSONObject> list = null;
		if (hList != null) {
			list = new ArrayList();
			try {
				for (String hpStr : hList) {
					if (!ValidateUtils.isEmpty(hpStr)) {
						JSONObject objTmp = new JSONObject(hpStr);
						list.add(objTmp);
					}
				}
			} catch (JSONException e) {
				list = null;
			}
		}
		return list;
	}

	/**
	 * 验证服务流程
	 */
	private void verifyProcessMore(String text) {
		boolean hasMore = false;

		// Measures the given text rather than processTv's current content, which is why both
		// callers can run it before setText.
		hasMore = ValidateUtils.exceedsLines(text, processTv, processTvMaxWidth, 4);// 取收缩后的最大行数,验证是否超过
		moreProcessLayout.setVisibility(hasMore ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void loadData(boolean reload) {
		// On resCode 0 this reveals the main layout and the save button, then fills the process
		// text, type, cover link and both lists.
		loading.showLoading(this);
		ApiRequests.findClinicService(this, serviceId, clinicId, new LoginCallback(this) {
			@Override
			public void onSuccess(Response response, JSONObject data) {
				super.onSuccess(response, data);
				int status = data.optInt("resCode");
				if (status == 0) {
					findViewById(R.id.v_support_main_layout_ll).setVisibility(View.VISIBLE);
					findViewById(R.id.right_tv).setVisibility(View.VISIBLE);

					String desc = data.optString("desc");
					verifyProcessMore(desc);
					processTv.setText(desc);
					serviceType = data.optInt("type");
					coverPicLink = data.optString("coverPicLink");
					JSONArray doctorArray = data.optJSONArray("clinicServiceDoctor");
					if (doctorArray != null) {
						for (int i = 0; i < doctorArray.length(); i++) {
							JSONObject obj = doctorArray.optJSONObject(i);
							// The same Doctor instance goes into both oldDoctors and doctors, so
							// price changes from result 10 made before any new choice also show up
							// in the snapshot; entries are appended, not cleared.
							Doctor doctor = new Doctor(obj, 1);
							oldDoctors.add(doctor);
							doctors.add(doctor);
						}
					}

					JSONArray remarkArray = data.optJSONArray("clinicServiceRemark");
					if (remarkArray != null) {
						for (int i = 0; i < remarkArray.length(); i++) {
							JSONObject obj = remarkArray.optJSONObject(i);
							// Remarks are built and shared between remarks and oldRemarks the same
							// way as doctors.
							Remark remark = new Remark(obj, 1);
							oldRemarks.add(remark);
							remarks.add(remark);
						}
					}
					// Drawn only after both lists are filled, since buildSupportView seeds the
					// price maps from them.
					buildSupportView();
				} else {
					handleStatus(status, data.optString("resMsg"));
				}
			}

			@Override
			public void onFailure(Request request, IOException e) {
				super.onFailure(request, e);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				if (loading != null) {
					loading.dismiss();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 6 comes back from the choose screen. The returned doctor and remark lists
		// replace the current ones outright; a missing list becomes an empty one. buildSupportView
		// runs below regardless.
		if (resultCode == 6) {// 选择医生，备注选项
			ArrayList<Doctor> tempDoctors = data.getParcelableArrayListExtra("doctor");
			ArrayList<Remark> tempRemarks = data.getParcelableArrayListExtra("remark");

			doctors = tempDoctors != null ? tempDoctors : new ArrayList<Doctor>();
			remarks = tempRemarks != null ? tempRemarks : new ArrayList<Remark>();

			// Restoration runs only when at least one list came back non-empty; each reselected id
			// that was loaded from the server gets back its hospitals, price range and
			// availability from the snapshot.
			if ((tempDoctors != null && tempDoctors.size() > 0) || (tempRemarks != null && tempRemarks.size() > 0)) {// 选择医生或备注选项
				if (tempDoctors != null) {// 选择了医生
					for (Doctor oldDoctor : oldDoctors) {
						for (Doctor tempDoctor : tempDoctors) {
							if (oldDoctor.getDoctorId() == tempDoctor.getDoctorId()) {// 找到需要更新的数据，把除去选择医生或备注选项之外的数据重新更新进去
								tempDoctor.setHospitalList(oldDoctor.getHospitalList());
								tempDoctor.setMinPrice(oldDoctor.getMinPrice());
								tempDoctor.setMaxPrice(oldDoctor.getMaxPrice());
								tempDoctor.setAvailable(oldDoctor.getAvailable());
								break;
							}
						}
					}
				}
				if (tempRemarks != null) {// 选择了备注选项
					for (Remark oldRemark : oldRemarks) {
						for (Remark tempRemark : tempRemarks) {
							if (oldRemark.getRemarkId() == tempRemark.getRemarkId()) {// 找到需要更新的数据，把除去选择医生或备注选项之外的数据重新更新进去
								tempRemark.setHospitals(oldRemark.getHospitals());

								tempRemark.setMinPrice(oldRemark.getMinPrice());
								tempRemark.setMaxPrice(oldRemark.getMaxPrice());
								tempRemark.setAvailable(oldRemark.getAvailable());
								break;
							}
						}
					}
				}
			}
			// Price maps are not cleared, so an id that is dropped and later reselected keeps its
			// earlier settings.
			buildSupportView();

		} else if (resultCode == 10) {// 设置了价格和时间
			// doctorId greater than 0 selects the doctor path; otherwise remarkId is used. For
			// example doctorId -1 and remarkId 3 store into remarkPriceMap under 3.
			int doctorId = data.getIntExtra("doctorId", -1);
			int remarkId = data.getIntExtra("remarkId", -1);
			int minPrice = data.getIntExtra("minprice", -1);
			int maxPrice = data.getIntExtra("maxprice", -1);

			SetPriceNum pnhData = (SetPriceNum) data.getSerializableExtra("pnhData");
			if (pnhData != null) {
				if (doctorId > 0) {
					doctorPriceMap.put(doctorId, pnhData);
				} else {
					remarkPriceMap.put(remarkId, pnhData);
				}
			}
			// The SetPriceNum is stored even when both prices are -1, but the matching entity's
			// range is updated and the rows redrawn only when at least one price is set.
			if (maxPrice != -1 || minPrice != -1) {
				if (doctorId > 0) {
					for (Doctor temp : doctors) {
						if (temp.getDoctorId() == doctorId) {
							temp.setMinPrice(minPrice);
							temp.setMaxPrice(maxPrice);
							break;
						}
					}
				} else {
					for (Remark temp : remarks) {
						if (temp.getRemarkId() == remarkId) {
							temp.setMinPrice(minPrice);
							temp.setMaxPrice(maxPrice);
							break;
						}
					}
				}
				buildSupportView();
			}
		}
	}

	/**
	 * 点击事件
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// ClickGuard decides whether this click is handled at all, for every button.
			if (ClickGuard.isClickAllowed()) {
				switch (v.getId()) {
				case R.id.back_iv:
					finish();
					break;
				case R.id.right_tv:
					// Saving needs both a network connection and a login; if either check fails,
					// the network-failure toast is shown.
					if (AppUtils.isNetworkConnected() && LoginChecker.checkLogin(ServiceEditSupportActivity.this)) {
						if (validate()) {
							subimit();
						}
					} else {
						AppUtils.showToast(R.string.str_failed_network);
					}
					break;
				case R.id.v_support_choose_rl:// 选择支持
				{
					Intent intent = new Intent(ServiceEditSupportActivity.this, ServiceSupportChooseActivity.class);
					intent.putExtra("clinicId", clinicId);
					intent.putExtra("serviceId", serviceId);
					intent.putExtra("doctor", doctors);
					intent.putExtra("remark", remarks);
					startActivityForResult(intent, 1);
				}
					break;
				case R.id.v_head_more_service_process_layout_ll:// 服务流程
				{
					// On SDK 16 and up, getMaxLines gives the current limit. Above 4 means
					// expanded, so it collapses to 4 with a down arrow; otherwise it expands to
					// Integer.MAX_VALUE with an up arrow.
					int line = processTv.getLineCount();
					if (Build.VERSION.SDK_INT > 15) {
						line = processTv.getMaxLines();
					}
					if (line > 4) {
						processTv.setMaxLines(4);
						moreProcessIv.setImageResource(R.drawable.icon_arrowgrey_down);
						processTv.invalidate();
					} else {
						processTv.setMaxLines(Integer.MAX_VALUE);// 设置最大行数
						moreProcessIv.setImageResource(R.drawable.icon_arrowgrey_up);
						processTv.invalidate();
					}
				}
					break;
				case R.id.v_head_service_process_edit_iv:// 服务流程
				{
					// The dialog starts with the current process text; OK applies the trimmed text
					// only when checkEmpty passes, and the process text is sent later on save.
					final Dialog dialog = SetPriceDialog.showEditDialog(ServiceEditSupportActivity.this);
					TextView okBtn = (TextView) dialog.findViewById(R.id.ok_btn);
					final EditText contentEt = (EditText) dialog.findViewById(R.id.content_et);
					contentEt.setText(processTv.getText().toString());
					okBtn.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							if (!ValidateUtils.checkEmpty(contentEt, "请填写服务流程")) {
								String content = contentEt.getText().toString().trim();
								verifyProcessMore(content);
								processTv.setText(content);
								dialog.dismiss();
							}
						}
					});
				}
					break;
				default:

				}
			}
		}
	};

	/**
	 * 点击了价格
	 */
	private View.OnClickListener priceClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (ClickGuard.isClickAllowed()) {
				// A tag that is not a Doctor is cast to Remark, so every row this listener is set
				// on must carry one of the two.
				Object obj = v.getTag();
				Doctor doctor = null;
				Remark remark = null;
				if (obj instanceof Doctor) {
					doctor = (Doctor) obj;
				} else {
					remark = (Remark) obj;
				}
				Intent intent = new Intent(ServiceEditSupportActivity.this, ServiceEditTimeOrPriceActivity.class);
				intent.putExtra("clinicId", clinicId);
				intent.putExtra("serviceName", serviceName);
				intent.putExtra("coverPicLink", coverPicLink);
				intent.putExtra("serviceId", serviceId);

				SetPriceNum pnhData = null;
				if (doctor != null) {
					intent.putExtra("doctor", doctor);
					// With no stored settings, a fresh SetPriceNum is built from the hospital
					// strings and passed on without being stored; the result comes back as code
					// 10.
					pnhData = doctorPriceMap.get(Integer.valueOf(doctor.getDoctorId()));
					if (pnhData == null) {
						pnhData = new SetPriceNum(null, getHospital(doctor.getHospitalList()));
					}
				} else if (remark != null) {
					intent.putExtra("remark", remark);
					pnhData = remarkPriceMap.get(Integer.valueOf(remark.getRemarkId()));
					if (pnhData == null) {
						pnhData = new SetPriceNum(null, getHospital(remark.getHospitals()));
					}
				}
				intent.putExtra("pnhData", pnhData);
				startActivityForResult(intent, 10);
			}
		}
	};

}

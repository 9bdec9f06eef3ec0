/*
 * Edits per-day prices and booking counts for one doctor or remark service across one or more
 * treatment locations, then returns the result to the calling screen. Locations come from earlier
 * edits in the launching intent or from the hospital picker (request 5), and each becomes a row
 * tagged with its id. The selected id in mHospitalize decides which schedule the calendar shows,
 * fetches and edits. Schedules live in hpnMap, keyed by location id and then by day timestamp.
 * They are filled by loadData, by tapping a day and by the base price dialog, and filterEntities
 * reads them back on each calendar refresh.
 */
package com.dorvavan.market.activity.clinic;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.okhttp.Response;
import com.dorvavan.common.module.activity.ProtocolViewActivity;
import com.dorvavan.common.module.entity.Doctor;
import com.dorvavan.common.module.entity.Remark;
import com.dorvavan.common.module.entity.SetPriceNum;
import com.dorvavan.common.module.entity.TimerEntity;
import com.dorvavan.common.module.util.DorvavanCalendar;
import com.dorvavan.market.R;
import com.dorvavan.market.activity.DorvaVanBaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.ApiRequests2;
import unnamed.CalendarConstants;
import unnamed.ClickGuard;
import unnamed.DateUtil;
import unnamed.DialogFactory;
import unnamed.GlideUtil;
import unnamed.JsonArrayUtils;
import unnamed.LoginCallback;
import unnamed.ResultCallback;
import unnamed.SetPriceDialog;
import unnamed.ValidateUtils;

public class ServiceEditTimeOrPriceActivity extends DorvaVanBaseActivity {
	/**
	 * Passed to the hospital picker; it is -1 when the extra is missing.
	 */
	private int clinicId;
	private int serviceId;
	private String serviceName;
	private String coverPicLink;
	private Doctor doctor;
	private Remark remark;
	private TextView basePriceTv;
	private View chooseTimerLayout;
	private int doctorId;
	private int remarkId;
	/**
	 * Taken from the doctor's hospital id or the remark's type; a long press can never delete the
	 * location row whose id equals this value.
	 */
	private int hospitalId;
	private LinearLayout hospitalizeGroup;
	private LayoutInflater layoutInflater;
	/**
	 * A price and a number of -1 mean a day has no value; the done check, calcPrice and
	 * filterEntities all treat -1 that way.
	 */
	private HashMap<Integer, HashMap<Long, TimerEntity>> hpnMap = null;// 保存价格时间表,key=hospitalId，value=时间对象
	/**
	 * Day timestamps already requested per location; each successful fetch adds its start day and
	 * the two days after it.
	 */
	private HashMap<Integer, ArrayList<Long>> loadTimerMap = new HashMap<Integer, ArrayList<Long>>();
	/**
	 * Per-location flag written after each fetch; false blocks later fetches for that location,
	 * and a missing key counts as true.
	 */
	private HashMap<Integer, Boolean> loadTimerLast = new HashMap<Integer, Boolean>();
	/**
	 * Location objects from the launching intent; buildHospitalize swaps in the matching one, so a
	 * re-picked location keeps its earlier base price fields.
	 */
	private List<JSONObject> oldHospitalizeList = new ArrayList<JSONObject>();
	/**
	 * Holds the locations in the same order as the rows in hospitalizeGroup; remveHospitalize
	 * relies on this to remove a row by list index.
	 */
	private List<JSONObject> hospitalizeList = null;
	private DorvavanCalendar calendar = null;
	/**
	 * When true, clearing both values of a day removes that day from the map, and finishing adds
	 * min and max prices to the result.
	 */
	private boolean isCalcPrice = false;
	/**
	 * Id of the selected location; it is 0 until one is chosen, and any value below 1 makes a day
	 * tap open the picker instead.
	 */
	private int mHospitalize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_service_edit_time_or_price);
		layoutInflater = LayoutInflater.from(ServiceEditTimeOrPriceActivity.this);
		// init runs first, so hsChange runs while calendar is still null when it is reached from
		// init; its null check skips shiftMonth in that case.
		init();
		initCalendar();
	}

	@SuppressWarnings("unchecked")
	private void init() {
		Intent data = getIntent();
		serviceName = data.getStringExtra("serviceName");
		coverPicLink = data.getStringExtra("coverPicLink");
		clinicId = data.getIntExtra("clinicId", -1);
		serviceId = data.getIntExtra("serviceId", -1);
		if (data.hasExtra("doctor")) {
			doctor = data.getParcelableExtra("doctor");
			doctorId = doctor.getDoctorId();
			hospitalId = doctor.getHospitalId();
			isCalcPrice = doctor.getAvailable();
		}
		if (data.hasExtra("remark")) {
			remark = data.getParcelableExtra("remark");
			remarkId = remark.getRemarkId();
			// This block runs after the doctor block, so if both extras are present the remark's
			// values win.
			hospitalId = remark.getType();
			isCalcPrice = remark.getAvailable();
		}
		// This local list, not the field, receives the earlier locations; they reach the field
		// only through buildHospitalize below, which skips ids that already have a row.
		List<JSONObject> hospitalizeList = null;

		if (data.hasExtra("pnhData")) {// 得到以前编辑过了的信息
			SetPriceNum pnhData = (SetPriceNum) data.getSerializableExtra("pnhData");
			if (pnhData != null) {
				hospitalizeList = pnhData.getHList();
				hpnMap = (HashMap<Integer, HashMap<Long, TimerEntity>>) pnhData.getMap();
			}
		}
		// The field starts null, so it begins empty here and is filled row by row.
		if (this.hospitalizeList == null) {
			this.hospitalizeList = new ArrayList<JSONObject>();
		}
		// hpnMap keeps the map handed back from an earlier edit, if there was one; otherwise it
		// starts empty.
		if (this.hpnMap == null) {
			this.hpnMap = new HashMap<Integer, HashMap<Long, TimerEntity>>();
		}
		TextView serviceNameTv = (TextView) findViewById(R.id.v_service_name_tv);
		serviceNameTv.setText(serviceName);
		ImageView clinicAvatarIv = (ImageView) findViewById(R.id.v_clinic_avatar_iv);
		chooseTimerLayout = findViewById(R.id.v_choose_time_layout_ll);
		findViewById(R.id.back_iv).setOnClickListener(clickListener);
		findViewById(R.id.right_tv).setOnClickListener(clickListener);
		findViewById(R.id.v_hospital_choose_rl).setOnClickListener(clickListener);
		findViewById(R.id.v_clear_price_tv).setOnClickListener(clickListener);
		basePriceTv = (TextView) findViewById(R.id.v_base_price_tv);
		basePriceTv.setOnClickListener(clickListener);
		GlideUtil.loadImage(this, coverPicLink, clinicAvatarIv);
		if (doctor != null) {// 医生服务
			ImageView doctorAvatarIv = (ImageView) findViewById(R.id.doctor_item_avatar_iv);
			findViewById(R.id.v_doctor_layout).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.doctor_item_name_tv)).setText(doctor.getName());
			((TextView) findViewById(R.id.doctor_item_position_tv)).setText(doctor.getJobTitle());
			((TextView) findViewById(R.id.doctor_item_department_tv)).setText(doctor.getDepartmentName());
			((TextView) findViewById(R.id.doctor_item_hospital_tv)).setText(doctor.getHospitalName());
			((TextView) findViewById(R.id.doctor_item_clinic_tv)).setVisibility(View.GONE);
			((TextView) findViewById(R.id.doctor_item_proficiency_tv)).setText(Html.fromHtml(String.format(AppUtils.getString(R.string.str_proficiency_html), JsonArrayUtils.joinField(doctor.toTagJsonArray(), "name", " "))));
			GlideUtil.loadThumbnail(this, doctor.getLogoLink(), R.drawable.bg_photo_empty, doctorAvatarIv, true);
		} else if (remark != null) {
			findViewById(R.id.v_remark_layout).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.remark_title_tv)).setText(remark.getTitle());
			((TextView) findViewById(R.id.remark_content_tv)).setText(remark.getContent());
		}
		hospitalizeGroup = (LinearLayout) findViewById(R.id.v_hospital_list_ll);
		// Each earlier location goes into oldHospitalizeList before it is built; the first one
		// built selects itself because the row group is still empty at that point.
		if (hospitalizeList != null) {
			int count = hospitalizeList.size();
			for (int i = 0; i < count; i++) {
				JSONObject o = hospitalizeList.get(i);
				oldHospitalizeList.add(o);
				buildHospitalize(o);
			}
		}
	}

	private void initCalendar() {
		calendar = new DorvavanCalendar(ServiceEditTimeOrPriceActivity.this, AppUtils.getDimen(R.dimen.dp40)) {

			@Override
			public List<TimerEntity> filterEntities(List<TimerEntity> timerEntities) {
				if (timerEntities != null) {
					HashMap<Long, TimerEntity> hospitalizePnMap = hpnMap.get(mHospitalize);
					for (TimerEntity entity : timerEntities) {
						if ((hospitalizePnMap != null) && hospitalizePnMap.containsKey(entity.getTimer())) {
							TimerEntity pn = hospitalizePnMap.get(entity.getTimer());
							entity.setNumber(pn.getNumber());
							entity.setPrice(pn.getPrice());
							entity.setDesc("￥" + pn.getPrice());
							entity.setId(pn.getId());
						} else {
							entity.setNumber(-1);
							entity.setPrice(-1);
							entity.setDesc(null);
							entity.setId(-1);
						}
					}
				}
				// For days where compareDays(createTime, day) > 0, only the date text turns grey
				// and the label stays as is; other days get a full label only at price 0 or above
				// with number 0, a red label at price 0 or above otherwise, and the set-price
				// prompt at price -1.
				for (TimerEntity entity : timerEntities) {
					if (DateUtil.compareDays(getCreateTime(), entity.getTimer()) > 0) {
						entity.setTimerColor(AppUtils.getColor(R.color._a8a8a8));
					} else {
						entity.setTimerColor(AppUtils.getColor(R.color._494949));
						entity.setDescColor(AppUtils.getColor(R.color._a8a8a8));
						if (entity.getPrice() >= 0) {
							if (entity.getNumber() == 0) {
								entity.setDesc("预约已满");
							} else {
								entity.setDescColor(AppUtils.getColor(R.color._e87373));
							}
						} else if (entity.getPrice() == -1) {
							entity.setDesc("设置价格");
						}
					}
				}
				return timerEntities;
			}

		};
		RelativeLayout dateLayout = (RelativeLayout) findViewById(R.id.v_time_layout_rl);
		calendar.setDateChangeListener(new ResultCallback() {

			@Override
			public void onResult(Object... args) {
				// The callback passes the new date as a Long in args[0]; only the selected
				// location is checked, and only when it has a positive handler hospital id.
				long time = (Long) args[0];
				for (JSONObject hospitalize : hospitalizeList) {
					int hospitalizeId = hospitalize.optInt("id");
					if (mHospitalize == hospitalizeId) {
						int handlerHospitalId = hospitalize.optInt("csdHandlerHospitalId");
						if (handlerHospitalId > 0) {
							ArrayList<Long> times = loadTimerMap.get(mHospitalize);
							// Example: if location 12 has loaded [d, d+1, d+2] and its flag is
							// true, moving to d+1 fetches nothing, while moving to d+3 fetches
							// from d+3.
							boolean doFetch = (times == null) || ((times != null) && !times.contains(time));
							doFetch = doFetch && (loadTimerLast.containsKey(mHospitalize) ? loadTimerLast.get(mHospitalize) : true);
							if (doFetch) {
								loadData(handlerHospitalId, mHospitalize, time);
							}
						}
						break;
					}
				}
			}
		});
		calendar.setItemClickListener(new ResultCallback() {

			@Override
			public void onResult(Object... args) {
				// With no location selected a tap cannot be stored, so the picker opens with the
				// same request code that onActivityResult handles.
				if (mHospitalize < 1) {
					AppUtils.showToast("请选择就医地点！");
					Intent intent = new Intent(ServiceEditTimeOrPriceActivity.this, ClinicHospitalListActivity.class);
					intent.putExtra("clinicId", clinicId);
					startActivityForResult(intent, 5);
				} else {
					final TimerEntity entity = (TimerEntity) args[0];
					final long createTime = entity.getTimer();
					int diff = DateUtil.compareDays(calendar.getCreateTime(), createTime);
					// The dialog opens only for a real day timer that compareDays does not mark as
					// past against the calendar's createTime.
					if ((createTime != -1) && (diff <= 0)) {
						SetPriceDialog.showPriceDialog(ServiceEditTimeOrPriceActivity.this, entity.getTimer(), entity.getPrice(), entity.getNumber(), new ResultCallback() {

							@Override
							public void onResult(Object... args) {
								HashMap<Long, TimerEntity> hospitalizePnMap;
								if (hpnMap.containsKey(mHospitalize)) {
									hospitalizePnMap = hpnMap.get(mHospitalize);
								} else {
									hospitalizePnMap = new HashMap<Long, TimerEntity>();
									hpnMap.put(mHospitalize, hospitalizePnMap);
								}
								// The dialog returns the price in args[1] and the number in
								// args[2]; a -1 in either means unset, and a number of 0 shows the
								// full label.
								int price = (Integer) args[1];
								int number = (Integer) args[2];
								entity.setPrice(price);
								entity.setNumber(number);
								entity.setDescColor(AppUtils.getColor(R.color._a8a8a8));
								String desc = "￥" + entity.getPrice();
								if ((price == -1) || (number == -1)) {
									desc = "设置价格";
								} else {
									if (number == 0) {
										desc = "预约已满";
									} else {
										entity.setDescColor(AppUtils.getColor(R.color._e87373));
									}
								}
								// With pricing on, clearing both values drops the day, so
								// calcPrice and the done check stop counting it; with pricing off,
								// an existing entry stays and only gets -1 values.
								if (price < 0 && number < 0 && isCalcPrice) {
									hospitalizePnMap.remove(createTime);
								}
								entity.setDesc(desc);// 设置text_desc的显示值
								// An existing entry is updated in place even with -1 values; a new
								// entry is created only when both the price and the number are
								// set, for example 80 and 5.
								if (hospitalizePnMap.containsKey(createTime)) {
									TimerEntity pnEntity = hospitalizePnMap.get(createTime);
									if (pnEntity != null) {
										pnEntity.setPrice(price);
										pnEntity.setNumber(number);
									}
								} else if ((entity.getPrice() != -1) && (entity.getNumber() != -1)) {
									TimerEntity newPnEntity = new TimerEntity();
									newPnEntity.setTimer(createTime);
									newPnEntity.setPrice(price);
									newPnEntity.setNumber(number);
									hospitalizePnMap.put(createTime, newPnEntity);
								}
								calendar.refresh();
							}
						});
					}
				}
			}
		});
		dateLayout.addView(calendar.getView());
	}

	/**
	 * 更新基准价格
	 * 
	 * @param basicprice
	 * @param basicnum
	 * @param basicweeklist
	 */
	private void updateBasicPrice(int basicprice, int basicnum, ArrayList<Integer> basicweeklist) {
		// The values are written into the selected location's JSON, so reopening the dialog and
		// the done check can see them; the weeks are stored as an array of {"week": n} objects.
		for (JSONObject hospitalize : hospitalizeList) {
			if (hospitalize.optInt("id") == mHospitalize) {
				try {
					hospitalize.put("basicPrice", basicprice);
					hospitalize.put("basicNum", basicnum);
					JSONArray basicWeekJsonArray = new JSONArray();
					for (Integer week : basicweeklist) {
						JSONObject basicWeekJson = new JSONObject();
						basicWeekJson.put("week", week);
						basicWeekJsonArray.put(basicWeekJson);
					}
					hospitalize.put("hospitalBasicPriceList", basicWeekJsonArray);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
		basePriceTv.setText("基准价格:" + basicprice);
		HashMap<Long, TimerEntity> timerEntityMap = hpnMap.get(mHospitalize);
		if (timerEntityMap == null) {
			timerEntityMap = new HashMap<Long, TimerEntity>();
			hpnMap.put(mHospitalize, timerEntityMap);
		}
		// addDays with 0 gives the same kind of day key that the calendar and loadData use, so the
		// entries put here match their cells.
		Long today = DateUtil.addDays(Long.valueOf(System.currentTimeMillis()), 0);
		for (int i = 0; i < CalendarConstants.dayCount; i++) {
			Long time = DateUtil.addDays(today, i);
			// This maps a getDayOfWeek result of 1 to week 7 and a result of 2 to week 1, giving
			// the same 1–7 numbering as the dialog's week list.
			int week = DateUtil.getDayOfWeek(time).intValue() - 1;
			if (week == 0) {
				week = 7;
			}
			if (basicweeklist.contains(week)) {
				TimerEntity timerEntity = timerEntityMap.get(time);
				// Only blank days get the base values; a day that already has its own price or
				// number keeps it.
				if ((timerEntity == null) || ((timerEntity != null) && (timerEntity.getPrice() == -1) && (timerEntity.getNumber() == -1))) {
					timerEntity = new TimerEntity(time, basicprice, basicnum);
					timerEntityMap.put(time, timerEntity);
				}
			}
		}
		calendar.refresh(true);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (ClickGuard.isClickAllowed()) {
				int id = v.getId();
				if (id == R.id.back_iv) {// 关闭
					finish();
				} else if (id == R.id.right_tv) {// 完成
					// Finishing is blocked only when the selected location has neither basicPrice
					// nor basicNum; other locations are not checked.
					boolean isSetBsp = true;
					for (JSONObject hospitalize : hospitalizeList) {
						if ((hospitalize.optInt("id") == mHospitalize) && (!hospitalize.has("basicPrice") && !hospitalize.has("basicNum"))) {
							isSetBsp = false;
						}
					}
					boolean ishaspnh = false;
					// At least one location must have a non-empty day map; entries cleared to -1
					// still count as present.
					for (int hospitalizeId : hpnMap.keySet()) {
						if (!hpnMap.get(hospitalizeId).isEmpty()) {
							ishaspnh = true;
						}
					}
					if (!ishaspnh || !isSetBsp) {
						if (!isSetBsp) {
							AppUtils.showToast("请设置基准价格!");
						} else {
							AppUtils.showToast("请设置价格!");
						}
					} else {
						Intent intent = new Intent();
						intent.putExtra("remarkId", remarkId);
						intent.putExtra("doctorId", doctorId);
						// calcPrice runs before pnhData is added, so the min and max go into the
						// same result intent.
						if (isCalcPrice) {
							calcPrice(intent);
						}
						intent.putExtra("pnhData", new SetPriceNum(hpnMap, hospitalizeList));
						// Result code 10 carries the ids, the whole schedule map and the location
						// list; the caller can pass pnhData back in to resume editing.
						setResult(10, intent);
						finish();
					}
				} else if (id == R.id.v_hospital_choose_rl) {// 选择医院
					Intent intent = new Intent(ServiceEditTimeOrPriceActivity.this, ClinicHospitalListActivity.class);
					intent.putExtra("clinicId", clinicId);
					startActivityForResult(intent, 5);
				} else if (id == R.id.v_clear_price_tv) {// 清除已经设置的价格
					DialogFactory.showOkCancelDialog(ServiceEditTimeOrPriceActivity.this, "是否清除所设置的价格？", "清除", "取消", new ResultCallback() {

						@Override
						public void onResult(Object... args) {
							// Only the selected location is cleared: its base fields are removed
							// from the JSON, and its stored days are kept but set to -1.
							basePriceTv.setText("基准价格");
							for (int i = 0; i < hospitalizeList.size(); i++) {
								JSONObject hospitalize = hospitalizeList.get(i);
								if (hospitalize.optInt("id") == mHospitalize) {
									hospitalize.remove("basicPrice");
									hospitalize.remove("basicNum");
									hospitalize.remove("hospitalBasicPriceList");
									break;
								}
							}
							HashMap<Long, TimerEntity> hospialzePnMap = hpnMap.get(mHospitalize);
							if (hospialzePnMap != null) {
								for (Long timerKey : hospialzePnMap.keySet()) {
									TimerEntity timerEntity = hospialzePnMap.get(timerKey);
									timerEntity.setNumber(-1);
									timerEntity.setPrice(-1);
									timerEntity.setDesc(null);
								}
							}
							calendar.refresh(true);
						}
					}, null);
				} else if (id == R.id.v_base_price_tv) {// 设置基准价格
					// The dialog is prefilled with the selected location's stored base values; -1
					// and an empty week list stand for nothing set yet.
					int basicLevelPrice = -1;
					int basicLevelNum = -1;
					ArrayList<Integer> basicLevelWeekList = new ArrayList<Integer>();
					int count = hospitalizeList.size();
					for (int i = 0; i < count; i++) {
						JSONObject hospitalize = hospitalizeList.get(i);
						if (hospitalize.optInt("id") == mHospitalize) {
							if (hospitalize.has("basicPrice")) {
								basicLevelPrice = hospitalize.optInt("basicPrice");
							}
							if (hospitalize.has("basicNum")) {
								basicLevelNum = hospitalize.optInt("basicNum");
							}
							JSONArray hospitalBasicPriceList = hospitalize.optJSONArray("hospitalBasicPriceList");
							if (hospitalBasicPriceList != null) {
								for (int j = 0; j < hospitalBasicPriceList.length(); j++) {
									int week = hospitalBasicPriceList.optJSONObject(j).optInt("week");
									basicLevelWeekList.add(week);
								}
							}
							break;
						}
					}
					SetPriceDialog.showBasicPriceDialog(ServiceEditTimeOrPriceActivity.this, "设置基准价格和数量", basicLevelPrice, basicLevelNum, basicLevelWeekList, new ResultCallback() {

						@Override
						public void onResult(Object... args) {
							int basicprice = (Integer) args[0];
							int basicnum = (Integer) args[1];
							// The values are applied if at least one of price or number is set, so
							// a price with number -1 still fills the chosen weekdays.
							if ((basicprice > -1) || (basicnum > -1)) {
								@SuppressWarnings("unchecked")
								ArrayList<Integer> basicweeklist = (ArrayList<Integer>) args[2];
								updateBasicPrice(basicprice, basicnum, basicweeklist);
							}
						}
					});
				}
			}
		}

	};

	/**
	 * 算出该评价或者医生最高和最低价
	 * 
	 * @param intent
	 */
	private void calcPrice(Intent intent) {
		// Collects every day with a price of 0 or more from all locations; with none, no min or
		// max extra is added.
		ArrayList<TimerEntity> list = new ArrayList<TimerEntity>();
		for (int hospitalizeId : hpnMap.keySet()) {
			HashMap<Long, TimerEntity> timeList = hpnMap.get(hospitalizeId);
			if (timeList != null) {
				for (TimerEntity pn : timeList.values()) {
					if (pn.getPrice() > -1) {
						list.add(pn);
					}
				}
			}
		}
		if (!list.isEmpty()) {
			// Sorts every priced day of every location by price, ascending. Entries with a price
			// of -1 are left out.
			Collections.sort(list, new Comparator() {

				@Override
				public int compare(Object object1, Object object2) {
					return comparePrice((TimerEntity) object1, (TimerEntity) object2);
				}

				public int comparePrice(TimerEntity tp1, TimerEntity tp2) {
					return (Integer.valueOf(tp1.getPrice()).compareTo(Integer.valueOf(tp2.getPrice()))); // 按金额升序
				}

			});
			// After the ascending sort, prices 50, 120 and 80 become 50, 80, 120, giving minprice
			// 50 and maxprice 120.
			int minprice = (list.get(0)).getPrice();
			int maxprice = (list.get(list.size() - 1)).getPrice();
			intent.putExtra("minprice", minprice);
			intent.putExtra("maxprice", maxprice);
		}
	}

	/**
	 * 创建就医地点
	 * 
	 * @param hospitalize
	 */
	private void buildHospitalize(JSONObject hospitalize) {
		// The child count is read before any row is added; it marks whether this is the first row
		// and is reused at the end.
		int childCount = hospitalizeGroup.getChildCount();
		final int hospitalizeId = hospitalize.optInt("id");
		boolean hasHospitalize = false;
		if (childCount > 0) {
			for (int i = 0; i < childCount; i++) {
				View hospitalizeView = hospitalizeGroup.getChildAt(i);
				int cHospitalizeId = (Integer) hospitalizeView.getTag();
				if (hospitalizeId == cHospitalizeId) {
					hasHospitalize = true;
					break;
				}
			}
		}
		if (!hasHospitalize) {
			// A location picked again is replaced by its earlier object, so its base price and
			// week list carry over.
			for (JSONObject oldHospitalize : oldHospitalizeList) {
				if (hospitalizeId == oldHospitalize.optInt("id")) {
					hospitalize = oldHospitalize;
					break;
				}
			}
			final String hospitalizeName = hospitalize.optString("name");
			View hospitalizeView = layoutInflater.inflate(R.layout.v_hospitalize_item, null);
			hospitalizeView.findViewById(R.id.hospitalize_info_iv).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (ClickGuard.isClickAllowed()) {
						Intent intent = new Intent(ServiceEditTimeOrPriceActivity.this, ProtocolViewActivity.class);
						// The info button opens the location's page by appending its id to the
						// configured hospital URL, with its name as the title.
						intent.putExtra("http_url", AppConfig.hospitalUrl + hospitalizeId);
						intent.putExtra("title", hospitalizeName);
						intent.putExtra("full", true);
						startActivity(intent);
					}
				}
			});
			((TextView) hospitalizeView.findViewById(R.id.hospitalize_name_tv)).setText(hospitalizeName);
			// The row's tag is the location id; the click and long-click listeners, hsChange and
			// the duplicate check all read it back as an Integer.
			hospitalizeView.setTag(hospitalize.optInt("id"));
			hospitalizeView.setOnLongClickListener(longClickListener);
			hospitalizeView.setOnClickListener(hsClickListener);
			hospitalizeGroup.addView(hospitalizeView);
			hospitalizeGroup.invalidate();
			hospitalizeList.add(hospitalize);
		}
		int bsp = -1;
		int basicnum = -1;
		if (hospitalize.has("basicPrice") || hospitalize.has("basicNum")) {
			bsp = hospitalize.optInt("basicPrice");
			basicnum = hospitalize.optInt("basicNum");
		}
		// Only the first row auto-selects and reveals the time picker; later rows are added
		// without changing the selection.
		if (childCount == 0) {
			hsChange(hospitalizeId);
			chooseTimerLayout.setVisibility(View.VISIBLE);
		}
	}

	private View.OnClickListener hsClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int nHospitalizeId = (Integer) v.getTag();
			// Tapping the row that is already selected does nothing, so no fetch or calendar shift
			// is repeated.
			if (mHospitalize != nHospitalizeId) {
				hsChange(nHospitalizeId);
			}
		}
	};
	private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			final int hospitalizeId = (Integer) v.getTag();
			// The location tied to the doctor or remark cannot be deleted; a long press on it is
			// consumed but does nothing.
			if (ServiceEditTimeOrPriceActivity.this.hospitalId != hospitalizeId) {
				DialogFactory.showOkCancelDialog(ServiceEditTimeOrPriceActivity.this, "您确认要删除就医地点么？", "删除", "取消", new ResultCallback() {

					@Override
					public void onResult(Object... args) {
						remveHospitalize(hospitalizeId);
						// If the selected row was deleted, the first remaining row becomes
						// selected; with no rows left, mHospitalize keeps the deleted id.
						if (hospitalizeId == mHospitalize) {
							int childCount = hospitalizeGroup.getChildCount();
							if (childCount > 0) {
								int nHospitalizeId = (Integer) hospitalizeGroup.getChildAt(0).getTag();
								if (mHospitalize != nHospitalizeId) {
									hsChange(nHospitalizeId);
								}
							}
						}
					}
				}, null);
			}
			// Returning true consumes the long press, so the row's click listener does not also
			// fire.
			return true;
		}
	};

	/**
	 * 移除就医地点
	 * 
	 * @param hospitalizeId
	 */
	private void remveHospitalize(int hospitalizeId) {
		// The list index is also used as the row index, which holds because buildHospitalize adds
		// to both in the same order.
		for (int i = 0; i < hospitalizeList.size(); i++) {
			JSONObject hospitalize = hospitalizeList.get(i);
			if (hospitalize.optInt("id") == hospitalizeId) {
				hospitalizeList.remove(hospitalize);
				hospitalizeGroup.removeViewAt(i);
			}
		}
		// The fetch history and schedule for the location are dropped too, so re-adding it starts
		// empty and fetches again.
		loadTimerLast.remove(hospitalizeId);
		loadTimerMap.remove(hospitalizeId);
		hpnMap.remove(hospitalizeId);
	}

	/**
	 * 就医地点切换
	 * 
	 * @param hospitalizeId
	 */
	private void hsChange(int hospitalizeId) {
		// Set first, because loadData's result and filterEntities both read the selected id.
		mHospitalize = hospitalizeId;
		long today = DateUtil.addDays(System.currentTimeMillis(), 0);
		for (JSONObject hospitalize : hospitalizeList) {
			if (hospitalizeId == hospitalize.optInt("id")) {
				StringBuilder builder = new StringBuilder();
				builder.append("基准价格");
				// The label shows ":price" only when basicPrice is 0 or more; a missing key falls
				// back to -1 and shows the bare label.
				if (hospitalize.optInt("basicPrice", -1) > -1) {
					builder.append(":" + hospitalize.optInt("basicPrice"));
				}
				basePriceTv.setText(builder.toString());
				int handlerHospitalId = hospitalize.optInt("csdHandlerHospitalId");
				if (handlerHospitalId > 0) {
					ArrayList<Long> times = loadTimerMap.get(mHospitalize);
					// Same fetch rule as the date listener, applied to today's key.
					boolean doFetch = (times == null) || ((times != null) && !times.contains(today));
					doFetch = doFetch && (loadTimerLast.containsKey(mHospitalize) ? loadTimerLast.get(mHospitalize) : true);
					if (doFetch) {
						loadData(handlerHospitalId, hospitalizeId, today);
					}
				}
				break;
			}
		}
		// Each row is restyled: the selected one gets the highlight colour and icons, and all the
		// others get the normal ones.
		int childCount = hospitalizeGroup.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View view = hospitalizeGroup.getChildAt(i);
			int cHospitalizeId = (Integer) view.getTag();
			int textColor = R.color._494949;
			int checkResId = R.drawable.btn_choose_normal;
			int infoResId = R.drawable.btn_imformation_normal;
			if (hospitalizeId == cHospitalizeId) {
				textColor = R.color._0ec5ba;
				checkResId = R.drawable.btn_choose_highlight;
				infoResId = R.drawable.btn_imformation_highlight;
			}
			((TextView) view.findViewById(R.id.hospitalize_name_tv)).setTextColor(AppUtils.getColor(textColor));
			((ImageView) view.findViewById(R.id.hospitalize_choose_iv)).setImageResource(checkResId);
			((ImageView) view.findViewById(R.id.hospitalize_info_iv)).setImageResource(infoResId);
		}
		if (calendar != null) {
			calendar.shiftMonth(today, 5);
		}
	}

	/**
	 * 访问后端服务器的服务，获取时间表里面的时间
	 * 
	 * @param handlerHospitalId
	 *            接诊医院id
	 * @param hospitalizeId
	 *            就医医院id
	 * @param beginTime
	 */
	private void loadData(final int handlerHospitalId, final int hospitalizeId, final long beginTime) {
		// The loading spinner is shown before the request and dismissed in onFinish.
		loading.showLoading(this);
		ApiRequests2.findProductSchedule(this, handlerHospitalId, beginTime, new LoginCallback(this) {

			@Override
			public void onSuccess(Response response, JSONObject resJson) {
				super.onSuccess(response, resJson);
				int resCode = resJson.optInt("resCode");
				if (resCode == 0) {
					// The start day and the two days after it are recorded only when the request
					// succeeds, so a failed fetch can be retried.
					ArrayList<Long> times = loadTimerMap.get(hospitalizeId);
					if (times == null) {
						times = new ArrayList<Long>();
						loadTimerMap.put(hospitalizeId, times);
					}
					times.add(beginTime);
					long lastTime = resJson.optLong("lastTime");
					boolean isLast = true;
					// isLast turns false if compareDays(lastTime, day) < 0 for either following
					// day, which blocks further fetches for this location.
					for (int i = 1; i < 3; i++) {
						Long childTime = DateUtil.addDays(beginTime, i);
						times.add(childTime);
						if (DateUtil.compareDays(lastTime, childTime) < 0) {
							isLast = false;
						}
					}
					loadTimerLast.put(hospitalizeId, isLast);
					JSONArray array = resJson.optJSONArray("pgResultList");
					if (array != null) {
						HashMap<Long, TimerEntity> timeEntityMap = hpnMap.get(hospitalizeId);
						if (timeEntityMap == null) {
							timeEntityMap = new HashMap<Long, TimerEntity>();
							hpnMap.put(hospitalizeId, timeEntityMap);
						}
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.optJSONObject(i);
							// Entries with no price or with price -1 are skipped, so the server
							// never adds unset days to the map.
							int price = obj.optInt("price", -1);
							if (price > -1) {
								long time = obj.optLong("time");
								TimerEntity entity = new TimerEntity();
								entity.setId(obj.optInt("id"));
								entity.setTimer(time);
								entity.setNumber(obj.optInt("num"));
								entity.setPrice(price);
								// An existing local entry keeps its price and number over the
								// server's values, while the server's id is still taken.
								if (timeEntityMap.containsKey(time)) {
									TimerEntity timerEntity = timeEntityMap.get(time);
									entity.setPrice(timerEntity.getPrice());
									entity.setNumber(timerEntity.getNumber());
								}
								timeEntityMap.put(time, entity);
							}
						}
						calendar.refresh(true);
					}
				} else {
					// A non-zero resCode is handled together with its resMsg, and no data is
					// recorded.
					handleStatus(resCode, resJson.optString("resMsg"));
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// onFinish runs whatever the outcome, so the spinner is always dismissed.
				if (loading != null) {
					loading.dismiss();
				}
			}

		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from the picker (request 5) that has a non-empty "hospitalize"
		// JSON string adds a row; unparseable JSON is only printed.
		if ((resultCode == RESULT_OK) && (requestCode == 5) && (data != null) && data.hasExtra("hospitalize")) {
			String hospitalize = data.getStringExtra("hospitalize");
			if (!ValidateUtils.isEmpty(hospitalize)) {
				try {
					JSONObject jsonObject = new JSONObject(hospitalize);
					buildHospitalize(jsonObject);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		}

	}

}

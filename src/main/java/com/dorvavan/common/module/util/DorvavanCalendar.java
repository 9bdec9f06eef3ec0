/*
 * Builds a month-view calendar: a header with previous/next arrows and a year-month title above a
 * seven-column RecyclerView grid of TimerEntity cells. Each month's cell list is built once by
 * prepareMonth and cached under its formatted year-month key, so changes made to the entities
 * persist while browsing until resetToDate clears the cache. Navigation moves currentTime one
 * month at a time between minTime and maxTime, and every adapter list change refreshes the title
 * and arrow images. createView must run before the navigation, refresh and reset methods, since
 * they use the views and adapter it creates.
 */
package com.dorvavan.common.module.util;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvavan.common.DorvavanApp;
import com.dorvavan.common.module.entity.TimerEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.AppUtils;
import unnamed.ClickGuard;
import unnamed.DateUtil;
import unnamed.AppResourceIds;
import unnamed.ResultCallback;
import unnamed.ValidateUtils;

public class DorvavanCalendar {

	private View calendarView;

	private ImageView previousButton;
	private ImageView nextButton;
	private TextView titleText;
	private RecyclerView recyclerView;
	private ResultCallback itemClickListener;
	private ResultCallback dateChangeListener;

	private CalendarAdapter calendarAdapter;
	private int itemSize;
	/**
	 * Keyed by DateUtil.formatYearMonth, so timestamps in the same month share one list instance.
	 */
	private HashMap<String, List<TimerEntity>> entityCache = new HashMap<String, List<TimerEntity>>();

	/**
	 * Construction moment; cells on the same day as it show 今天 instead of the day number.
	 */
	private long createTime;
	/**
	 * Start of the displayed month; the bounds are compared with it by exact equality, so they
	 * must also be month starts.
	 */
	private long currentTime;
	private long maxTime;
	private long minTime;
	private Context context;

	/**
	 * Starts on the creation month, which is also the lower bound, with the upper bound five
	 * months later. The margin is taken from the display width before dividing into seven square
	 * cells, e.g. (1080 - 40) / 7 = 148 px.
	 */
	public DorvavanCalendar(Context context, int margin) {
		this.context = context;
		createTime = System.currentTimeMillis();
		currentTime = DateUtil.getMonthStart(createTime);
		minTime = currentTime;
		maxTime = DateUtil.getFirstDayOfMonthOffset(createTime, 5);

		itemSize = (DorvavanApp.dm.widthPixels - margin) / 7;
		prepareMonth(currentTime);
	}

	private View.OnClickListener dateClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!ClickGuard.isClickAllowed()) {
				return;
			}
			int id = v.getId();
			// 0 means no move: at a bound time stays 0, the month is unchanged and only the arrows
			// are refreshed.
			long time = 0;
			if (id == AppResourceIds.Id.m_time_previous_iv) {
				if (!isAtMinimum()) {
					time = DateUtil.getFirstDayOfMonthOffset(currentTime, -1);
				}
			} else {
				if (!isAtMaximum()) {
					time = DateUtil.getFirstDayOfMonthOffset(currentTime, 1);
				}
			}
			if (time > 0) {
				currentTime = time;
				String timeStr = DateUtil.formatYearMonth(currentTime);
				titleText.setText(timeStr);
				calendarAdapter.setList(getEntities(currentTime));
				updateHeight(currentTime);
				if (dateChangeListener != null) {
					// The callback gets the new month start and a direction of -1 or 1.
					dateChangeListener.onResult(time, id == AppResourceIds.Id.m_time_previous_iv ? -1 : 1);
				}
			}
			updateArrows();
		}
	};

	/**
	 * Inflates and wires the views only on the first call; later calls return the same view and
	 * reload the current month's list only when refresh is true.
	 */
	public View createView(boolean refresh) {
		if (calendarView == null) {
			calendarView = LayoutInflater.from(context).inflate(AppResourceIds.Layout.v_time_picker, null);
			previousButton = (ImageView) calendarView.findViewById(AppResourceIds.Id.m_time_previous_iv);
			nextButton = (ImageView) calendarView.findViewById(AppResourceIds.Id.m_time_next_iv);
			titleText = (TextView) calendarView.findViewById(AppResourceIds.Id.m_time_text_tv);

			previousButton.setOnClickListener(dateClickListener);
			nextButton.setOnClickListener(dateClickListener);

			titleText.setText(DateUtil.formatYearMonth(currentTime));

			recyclerView = (RecyclerView) calendarView.findViewById(AppResourceIds.Id.m_time_main_rv);
			GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 7);
			gridLayoutManager.setOrientation(OrientationHelper.VERTICAL);
			recyclerView.setHasFixedSize(true);
			recyclerView.setLayoutManager(gridLayoutManager);

			calendarAdapter = new CalendarAdapter();
			recyclerView.setAdapter(calendarAdapter);
			updateArrows();
			updateHeight(currentTime);
			calendarAdapter.setList(getEntities(currentTime));
		} else {
			if (refresh) {
				calendarAdapter.setList(getEntities(currentTime));
			}
		}
		return calendarView;
	}

	public View getView() {
		return createView(false);
	}

	public List<TimerEntity> filterEntities(List<TimerEntity> entities) {
		// TODO by the upper layer
		return null;
	}

	/**
	 * Positions below getDayOfWeek(start), and those from that value plus the days in the month,
	 * get blank TimerEntity objects; the rest are dated from the month start, and the total is the
	 * getWeekOfYear(start) value times seven. With before = 3 and 30 days, positions 1 and 2 are
	 * blank, 3 to 32 hold days 1 to 30, and later ones are blank.
	 */
	private void prepareMonth(long time) {
		String Month = DateUtil.formatYearMonth(time);
		long start = DateUtil.getMonthStart(time);
		if (!entityCache.containsKey(Month)) {
			int before = DateUtil.getDayOfWeek(start);
			int max = DateUtil.getWeekOfYear(start) * 7;
			int after = before + DateUtil.getDaysInMonth(start);
			List<TimerEntity> list = new ArrayList<TimerEntity>();
			int day = 0;
			for (int i = 1; i <= max; i++) {
				if (i < before || i >= after) {
					TimerEntity entity = new TimerEntity();
					list.add(entity);
					continue;
				}
				TimerEntity entity = new TimerEntity(DateUtil.addDays(start, day), -1, -1);
				list.add(entity);
				day++;
			}
			entityCache.put(Month, list);
		}
	}

	public void refresh() {
		refresh(false);
	}

	/**
	 * With modify true the list is fetched again through getEntities; otherwise only the current
	 * list is redrawn.
	 */
	public void refresh(boolean modify) {
		if (modify) {
			calendarAdapter.setList(getEntities(currentTime));
		}
		calendarAdapter.notifyDataSetChanged();
	}

	public List<TimerEntity> getEntities(long time) {
		String Month = DateUtil.formatYearMonth(time);
		if (!entityCache.containsKey(Month)) {
			prepareMonth(time);
		}
		return entityCache.get(Month);
	}

	/**
	 * The range runs from the month start of time to the month that is month months later, and the
	 * view jumps to time.
	 */
	public void shiftMonth(long time, int month) {
		setRange(time, DateUtil.getMonthStart(time), DateUtil.getFirstDayOfMonthOffset(time, month));
	}

	/**
	 * 重置
	 * 
	 * @param time
	 */
	public void resetToDate(long time) {
		// Clearing the cache discards changes made to cells, so every month is rebuilt on demand.
		entityCache.clear();
		currentTime = DateUtil.getMonthStart(time);
		calendarAdapter.setList(getEntities(currentTime));
		updateHeight(currentTime);
	}

	/**
	 * Bounds are stored as given, unlike setMinTime and setMaxTime, which normalize to month
	 * starts; the exact-equality checks rely on callers passing month starts.
	 */
	public void setRange(long time, long minTime, long maxTime) {
		this.minTime = minTime;
		this.maxTime = maxTime;
		resetToDate(time);
	}

	private void updateHeight(long time) {
		// Height is rows times itemSize, with the row count taken from the same
		// DateUtil.getWeekOfYear value that prepareMonth multiplies by seven.
		int row = DateUtil.getWeekOfYear(time);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
		params.height = row * itemSize;
	}

	private void updateArrows() {
		// An arrow shows its highlight image when the view sits at that bound.
		if (isAtMinimum()) {
			previousButton.setImageResource(AppResourceIds.Drawable.btn_leftarrow_s_highlight);
		} else {
			previousButton.setImageResource(AppResourceIds.Drawable.btn_leftarrow_s_normal);
		}
		if (isAtMaximum()) {
			nextButton.setImageResource(AppResourceIds.Drawable.btn_rightarrow_s_highlight);
		} else {
			nextButton.setImageResource(AppResourceIds.Drawable.btn_rightarrow_s_normal);
		}
	}

	public boolean isAtMinimum() {
		return currentTime == minTime;
	}

	public boolean isAtMaximum() {
		return currentTime == maxTime;
	}

	public void setMaxTime(long maxTime) {
		this.maxTime = DateUtil.getMonthStart(maxTime);
	}

	public void setMinTime(long minTime) {
		this.minTime = DateUtil.getMonthStart(minTime);
	}

	public void setItemClickListener(ResultCallback itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public void setDateChangeListener(ResultCallback dateChangeListener) {
		this.dateChangeListener = dateChangeListener;
	}

	public long getCreateTime() {
		return this.createTime;
	}

	class CalendarAdapter extends RecyclerView.Adapter<ViewHolder> {

		protected List<TimerEntity> mList;

		private View.OnClickListener timerClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The position comes from the tag set in onBindViewHolder, and the entity and
				// position go to itemClickListener.
				int position = (Integer) view.getTag();
				TimerEntity entity = mList.get(position);
				if (itemClickListener != null) {
					itemClickListener.onResult(entity, position);
				}
			}
		};

		public CalendarAdapter() {
			super();
		}

		@Override
		public int getItemCount() {
			return mList == null ? 0 : mList.size();
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View itemView = LayoutInflater.from(context).inflate(AppResourceIds.Layout.v_time_item, parent, false);
			return new ViewHolder(itemView);
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {
			holder.itemView.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
			// bg
			if (position % 7 == 0) {
				holder.itemView.setBackgroundResource(AppResourceIds.Drawable.bg_calendar_left_solid);
			} else {
				if (position < 7) {
					holder.itemView.setBackgroundResource(AppResourceIds.Drawable.bg_calendar_top_bottom_right_solid);
				} else {
					holder.itemView.setBackgroundResource(AppResourceIds.Drawable.bg_calendar_bottom_right_solid);
				}
			}
			TimerEntity entity = mList.get(position);
			holder.choose.setVisibility(View.GONE);
			holder.descTv.setVisibility(View.GONE);

			// A colour of 0 means unset: the day text falls back to the grey resource and the
			// description to the day colour, chosen before any highlight.
			int timerColor = entity.getTimerColor();
			if (timerColor == 0) {
				timerColor = AppUtils.getColor(AppResourceIds.Color._a8a8a8);
			}
			int descColor = entity.getDescColor();
			if (descColor == 0) {
				descColor = timerColor;
			}

			String timer = "";
			// Blank padding cells have a timer of 0 and show empty text; chosen cells show the
			// marker in the highlight colour.
			if (entity.getTimer() > 0) {
				if (entity.isChoose()) {
					holder.choose.setVisibility(View.VISIBLE);
					timerColor = AppUtils.getColor(AppResourceIds.Color._0ec5ba);
				}
				int diff = DateUtil.compareDays(createTime, entity.getTimer());
				timer = entity.getDay() + "";
				if (diff == 0) {
					timer = "今天";
				}
				holder.timerTv.setText(timer);
				if (!ValidateUtils.isEmpty(entity.getDesc())) {
					holder.descTv.setText(entity.getDesc());
					holder.descTv.setVisibility(View.VISIBLE);
				}
			}
			holder.descTv.setTextColor(descColor);
			holder.timerTv.setText(timer);
			holder.timerTv.setTextColor(timerColor);
			holder.itemView.setTag(position);
			holder.itemView.setOnClickListener(timerClickListener);
		}

		public List<TimerEntity> getList() {
			return this.mList;
		}

		public void setList(List<TimerEntity> mList) {
			// A non-null filterEntities result replaces the list; null keeps the list as given.
			List<TimerEntity> filteredList = filterEntities(mList);
			if (filteredList != null) {
				this.mList = filteredList;
			} else {
				this.mList = mList;
			}
			notifyDataSetChanged();
			// The title and arrows follow every list change, including navigation and reset.
			titleText.setText(DateUtil.formatYearMonth(currentTime));
			updateArrows();
		}

	}

	/**
	 * Holds each inflated cell's child views, looked up once per item.
	 */
	static class ViewHolder extends RecyclerView.ViewHolder {

		public View layout;
		public TextView timerTv, descTv;
		public View choose;

		public ViewHolder(View itemView) {
			super(itemView);
			choose = itemView.findViewById(AppResourceIds.Id.m_timer_choose_v);
			layout = itemView.findViewById(AppResourceIds.Id.m_timer_layout_ll);
			timerTv = (TextView) itemView.findViewById(AppResourceIds.Id.m_timer_day_tv);
			descTv = (TextView) itemView.findViewById(AppResourceIds.Id.m_timer_desc_tv);
		}
	}

}

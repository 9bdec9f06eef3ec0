/*
 * Draws one income series as a line chart inside a LineChart looked up in the given view.
 * showIncomeChart assigns the chart field and styles it, then calls setChartData. setChartData
 * turns each JSON item's time and income into an x label and a point, stores the minimum and
 * maximum income in fields, and makes two extra calls on the first point matching each.
 * showIncomeChart then reads maxIncome to set the left axis maximum before animating.
 */
package unnamed;

import android.graphics.Color;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.utils.ValueFormatter;
import com.dorvavan.market.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 绘制收入曲线
 * */
public class IncomeChartHelper {
	/**绘制收入曲线
	 */
	public void showIncomeChart(View rootView, JSONArray incomeJsonArray, String groupName, boolean isAll) {
		chart = (LineChart) rootView.findViewById(R.id.v_chart_layout);
		chart.setVisibility(View.VISIBLE);
		chart.setDrawGridBackground(true);
		chart.setGridBackgroundColor(Color.parseColor("#eaf9f7"));
		chart.setDescription("");
		chart.setNoDataTextDescription("暂无数据");
		chart.setGridBackgroundColor(Color.parseColor("#eaf9f7"));

		chart.setHighlightEnabled(true);
		chart.setTouchEnabled(false);
		chart.setDragEnabled(false);
		chart.setScaleEnabled(false);
		// if disabled, scaling can be done on x- and y-axis separately
		chart.setPinchZoom(true);
		XAxis xl = chart.getXAxis();
		xl.setPosition(XAxis.XAxisPosition.BOTTOM);
		xl.a(0.5f);
		// 设置与x轴坐标的左右偏移量.
		 chart.setExtraLeftOffset(25.f);
		 chart.setExtraRightOffset(25.f);

		xl.b(12f);// 设置x轴的字体大小
		xl.a(true);// 设置是否显示垂直于x轴的线
		xl.a(Color.parseColor("#d8e7e6"));// 设置垂直于x轴的线的颜色
		xl.b(Color.parseColor("#d0d0d0"));// 设置x轴的字体颜色
		if (isAll || (null!=incomeJsonArray && incomeJsonArray.length()<=7)) {
			xl.c(0);
		}
		xl.b(false);

		YAxis y = chart.getAxisLeft();
		y.c(0f);// 设置左边点距离x轴的距离
		y.b(12f);// 设置y轴的字体大小
		y.a(false);// 设置是否垂直于y轴的线
		y.c(false);// 设置左边显示的y轴
		y.b(Color.parseColor("#0eb6c5"));// 设置y轴的字体颜色
		y.e(true);// 设置是否以y轴的0为起始值

		// 右边的y轴
		YAxis yRight = chart.getAxisRight();
		yRight.d(false);// 设置是否有右边的y轴

		// This must run before the axis maximum below is set, because it is what sets maxIncome
		// from the current data. It also needs the chart field assigned above.
		setChartData(incomeJsonArray, groupName);
		// Leaves 25% headroom over the top point, e.g. a max income of 400 gives an axis maximum
		// of 500. A max of 0 falls back to the fixed 1800, since 0 * 1.25 would stay 0.
		if (maxIncome == 0) {
			y.d(1800f);// 设置y轴最大值
		} else {
			y.d((float) (maxIncome * 1.25));// 设置y轴最大值
		}
		chart.animateX(2500, Easing.EasingOption.EaseInOutQuart);
		chart.invalidate();
		Legend l = chart.getLegend();
		l.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
		l.b(Color.parseColor("#cccccc"));
		l.b(14f);
		l.setForm(Legend.LegendForm.LINE);

	}

	/**加载数据到收入折线图表上
	 */
	private void setChartData(JSONArray incomeJsonArray, String groupName) {
		ArrayList<String> xVals = new ArrayList<String>();
		ArrayList<ve> yVals = new ArrayList<ve>();
		ve e;

		maxIncome = findIncomeExtreme(incomeJsonArray, true);
		minIncome = findIncomeExtreme(incomeJsonArray, false);

		boolean hasNotDrawMax = true;
		boolean hasNotDrawMin = true;
		for (int i = 0; i < incomeJsonArray.length(); i++) {
			JSONObject incomeItem = incomeJsonArray.optJSONObject(i);
			String show = incomeItem.optString("time");
			if (!ValidateUtils.isEmpty(show)) {
				String[] timeStr = show.split("-");
				// Only labels with at least three dash-separated parts are shortened, to their
				// second and third parts, e.g. "A-B-C" becomes "B-C". Shorter or empty labels are
				// used unchanged.
				if (timeStr.length > 2) {
					show = timeStr[1] + "-" + timeStr[2];
				}
			}

			double income = incomeItem.optDouble("income");
			xVals.add(show);
			e = new ve((float) income, i);

			// The == test is exact because both sides come from the same optDouble reads. E.g.
			// incomes 3, 7, 7, 2 give the extra calls to points 1 and 3 only. If all values are
			// equal, point 0 matches both checks and gets the same calls twice.
			if (income == maxIncome && hasNotDrawMax) {
				hasNotDrawMax = false;
				e.b(true);
				e.a(true);
			}

			if (income == minIncome && hasNotDrawMin) {
				hasNotDrawMin = false;
				e.b(true);
				e.a(true);
			}

			yVals.add(e);
		}

		vg set1 = new vg(yVals, groupName + "收入曲线");
		set1.d(Color.parseColor("#9ce8e1"));
		set1.f(Color.parseColor("#2acec1"));
		set1.h(Color.parseColor("#2acec1"));
		set1.c(1f);
		set1.b(4.0f);
		set1.b(false);
		set1.a(12f);
		set1.j(100);
		set1.i(Color.parseColor("#c8f3ed"));
		set1.c(true);
		set1.a(new IntegerValueFormatter());

		ArrayList<vg> dataSets = new ArrayList<vg>();
		dataSets.add(set1); // add the datasets
		vf data = new vf(xVals, dataSets);

		chart.setData(data);
	}

	/**
	 * 返回收入的最大值或最小值
	 */
	private double findIncomeExtreme(JSONArray incomeArray, boolean isMax) {
		// The array must be non-null and non-empty: Collections.max and Collections.min throw
		// NoSuchElementException on an empty list.
		List<Double> incomeList = new ArrayList<Double>();
		for (int i = 0; i < incomeArray.length(); i++) {
			JSONObject json = incomeArray.optJSONObject(i);
			incomeList.add(json.optDouble("income"));
		}

		double extreme = isMax ? (double) Collections.max(incomeList) : Collections.min(incomeList);
		return extreme;
	}
	
	/**
	 * Prints values with no decimal places. DecimalFormat rounds half-even by default, so 12.5
	 * prints as 12 and 13.5 as 14.
	 */
	class IntegerValueFormatter implements ValueFormatter {
		private DecimalFormat decimalFormat;

		public IntegerValueFormatter() {
			decimalFormat = new DecimalFormat("0");
		}

		@Override
		public String getFormattedValue(float value) {
			return decimalFormat.format(value);
		}
	}
	
	private double minIncome = 0.0;// 当前收入最小值
	private double maxIncome = 0.0;// 当前收入最大值
	private LineChart chart;
}

/*
 * Static date helpers that turn millisecond timestamps into calendar fields, day and month
 * boundaries, comparisons and formatted strings, in the device's default time zone and locale.
 * Every method builds its own Calendar or SimpleDateFormat, so calls share no state. Null handling
 * differs: the Long field getters and most formatters return null, formatDate and
 * formatDateWithPattern fall back to now, and addDays plus the methods taking a primitive long
 * need a real value.
 */
package unnamed;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具类
 */
@SuppressLint("SimpleDateFormat")
public class DateUtil {

	// 获取年份（Long时间戳）
	public static Integer getYear(Long date) {
		Integer year = null;
		if(date != null) {
			Calendar calendar = Calendar.getInstance();
			calendar.clear();
			calendar.setTimeInMillis(date);
			year = calendar.get(Calendar.YEAR);
		}

		return year;
	}

	// 获取月份（1-12）（Long时间戳）
	public static Integer getMonth(Long date) {
		Integer month = null;
		if(date != null) {
			Calendar calendar = Calendar.getInstance();
			calendar.clear();
			calendar.setTimeInMillis(date);
			// 月份从0开始，需+1
			month = calendar.get(Calendar.MONTH) + 1;
		}

		return month;
	}

	// 获取月中日 (Long时间戳)
	public static Integer getDayOfMonth(Long date) {
		Integer result = null;
		if(date != null) {
			Calendar calendar = Calendar.getInstance();
			calendar.clear();
			calendar.setTimeInMillis(date);
			result = calendar.get(Calendar.DAY_OF_MONTH);
		}

		return result;
	}

	// 添加给定天数获得时间戳
	public static long addDays(Long date, int days) {
		// date must not be null. Setting DAY_OF_MONTH past the month's end carries forward through
		// the lenient Calendar, e.g. Jan 30 plus 5 gives day 35, which becomes Feb 4 in a non-leap
		// year; negative days carry back likewise.
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.setTimeInMillis(date);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		calendar.set(Calendar.DAY_OF_MONTH, (day + days));

		// Clearing the time fields makes the result midnight of the target day, not the same time
		// of day.
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.set(Calendar.SECOND, 0);
		return calendar.getTimeInMillis();
	}

	/*
		将字符串类型的日期转换为一个Date（日期/时间）
	 */
	public static Date parseDate(String date, String format) {
		// The result is the current moment when date is empty or cannot be parsed, so callers
		// cannot tell a failure from now.
		Date d = new Date();
		if(!ValidateUtils.isEmpty(date)) {
			SimpleDateFormat s = new SimpleDateFormat(format);
			try {
				d = s.parse(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		return d;
	}

	/**
	 * 获取当前年月日
	 * @return 例 2010-03-31
	 */
	public static String formatDate(Long date) {
		// Zero and negative timestamps count as missing and give today's date.
		if(date == null || date <= 0) {
			// 当前时间
			return formatIsoDate(new Date());
		} else {
			return new SimpleDateFormat("yyyy-MM-dd").format(date);
		}
	}

	public static String formatDateWithPattern(Long date, String pattern) {
		if(date == null || date <= 0) {
			return new SimpleDateFormat(pattern).format(new Date());
		}
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * 获取当前年月日:ISO格式日期
	 * @return 例 2010-03-31
	 */
	public static String formatIsoDate(Date date) {
		// Unlike formatDate, a null input yields null here rather than today.
		if(date != null) {
			return new SimpleDateFormat("yyyy-MM-dd").format(date);
		}

		// 为null返回null
		return null;
	}

	/**
	 * 获取当前年月日
	 * @return 例 2010年03月31日
	 */
	public static String formatChineseDate(Long date) {
		if(date != null) {
			return new SimpleDateFormat("yyyy年MM月dd日").format(date);
		} else {
			return null;
		}
	}

	/**
	 * 返回日期格式（ 例：2010-01-01 00:00 ）
	 * @param date 为null不做改变
	 * @return 例 2010-01-01 00:00
	 */
	public static String formatDateMinute(Long date) {
		if(date != null) {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
		} else {
			return null;
		}
	}

	/**
	 * 返回日期中文格式（ 例：2010年01月01日 00:00 ）
	 * @return 例 2010年01月01日 00:00
	 */
	public static String formatChineseDateTime(Long date) {
		if(date != null) {
			return new SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(date);
		} else {
			return null;
		}
	}

	/**
	 * 返回短日期时间（例：04-15 14:52）
	 * @return 例 04-15 14:52
	 */
	public static String formatShortDateTime(Long date) {
		if(date != null ){
			return new SimpleDateFormat("MM-dd HH:mm").format(date);
		} else {
			return null;
		}
	}

	public static String formatYearMonth(Long date) {
		if(date != null) {
			return new SimpleDateFormat("yyyy年MM月").format(date);
		} else {
			return null;
		}
	}

	public static int getYearsBetween(String start, String format) {
		// A failed or empty parse gives now, so the result is then 0 years.
		Date to = parseDate(start, format);
		Date now = new Date();
		// Whole years: one less while this year's anniversary is still ahead.
		int toYear = to.getYear();
		int currentYear = now.getYear();
		// Example: start 2000-06-15, today 2020-06-14: 120 minus 100 is 20, and June 14 is before
		// June 15, so 19; getYear counts from 1900 for both, so the offset cancels.
		boolean before = now.getMonth() < to.getMonth() || (now.getMonth() == to.getMonth() && now.getDate() < to.getDate());
		return currentYear - toYear - (before ? 1 : 0);
	}

	public static long getMonthEnd(long date) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.setTimeInMillis(date);
		// Gives the month's last day at midnight, not its final moment, e.g. any April time gives
		// April 30 00:00.
		int lastOfMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		calendar.set(Calendar.DAY_OF_MONTH, lastOfMonth);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.set(Calendar.SECOND, 0);
		return calendar.getTimeInMillis();
	}

	public static int getDaysInMonth(long date) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.setTimeInMillis(date);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		// roll changes only the day field, so day 1 minus one wraps to the last day of the same
		// month without touching the month; February 2024 gives 29.
		calendar.roll(Calendar.DAY_OF_MONTH, -1);
		return calendar.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Both times are cut to local midnight first, so 09:00 and 23:00 of one day compare as 0;
	 * otherwise the earlier day gives -1.
	 */
	public static int compareDays(long first, long second) {
		int result = 0;
		Calendar calendar1 = Calendar.getInstance();
		calendar1.clear();
		calendar1.setTimeInMillis(first);
		calendar1.set(Calendar.HOUR_OF_DAY, 0);
		calendar1.set(Calendar.MINUTE, 0);
		calendar1.set(Calendar.MILLISECOND, 0);
		calendar1.set(Calendar.SECOND, 0);

		Calendar calendar2 = Calendar.getInstance();
		calendar2.clear();
		calendar2.setTimeInMillis(second);
		calendar2.set(Calendar.HOUR_OF_DAY, 0);
		calendar2.set(Calendar.MINUTE, 0);
		calendar2.set(Calendar.MILLISECOND, 0);
		calendar2.set(Calendar.SECOND, 0);

		long f = calendar1.getTimeInMillis();
		long s = calendar2.getTimeInMillis();
		if(f != s) {
			result = f > s ? 1 : -1;
		}

		return result;
	}

	public static long getMonthStart(long date) {
		return getFirstDayOfMonthOffset(date, 0);
	}

	public static long getFirstDayOfMonthOffset(long date, int offset) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.setTimeInMillis(date);
		// offset is added to the month index and the lenient Calendar carries overflow into the
		// year, e.g. December plus 1 gives January 1 of the next year at midnight.
		calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH)+offset);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.set(Calendar.SECOND, 0);
		return calendar.getTimeInMillis();
	}

	/**
	 * 获取星期
	 * @return int 1-星期日 ... 3-星期二 .. 7-星期六
	 */
	public static Integer getDayOfWeek(Long date) {
		Integer result = null;
		if(date != null) {
			Calendar calendar = Calendar.getInstance();
			calendar.clear();
			calendar.setTimeInMillis(date);
			result = calendar.get(Calendar.DAY_OF_WEEK);
		}

		return result;
	}

	/**
	 * Counts the weeks spanned by the month containing date, starting from WEEK_OF_MONTH of its
	 * last day.
	 */
	public static int getWeekOfYear(Long date) {
		long lastOfCurrentMonth = getMonthEnd(date);
		// 当月第一天的星期（加1）
		Integer dayOfWeek = getDayOfWeek(getMonthStart(date)) + 1;
		Integer lastDayOfWeek = getDayOfWeek(lastOfCurrentMonth) + 1;

		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.setTimeInMillis(lastOfCurrentMonth);

		int weekCount = calendar.get(Calendar.WEEK_OF_MONTH);

		// dayOfWeek above 5 means the month starts on Thursday, Friday or Saturday (5 to 7 before
		// the +1), which adds a week; it is taken back when the month also ends on Saturday, where
		// lastDayOfWeek is 8.
		if(dayOfWeek > 5) {
			weekCount += 1;
		}

		if(dayOfWeek > 5 && lastDayOfWeek > 7) {
			weekCount -= 1;
		}

		return weekCount;
	}
}

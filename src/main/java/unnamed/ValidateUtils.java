/*
 * Validation helpers for text input: length and blankness checks, a mobile phone pattern, an
 * identity card number check, EditText wrappers that show an error and take focus, lookups in
 * string arrays, and an estimate of whether text wraps past a TextView's line limit.
 */
package unnamed;

import android.graphics.Rect;
import android.os.Build;
import android.text.TextPaint;
import android.util.SparseArray;
import android.widget.EditText;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValidateUtils {
	/**
	 * Both bounds are inclusive; a null string throws.
	 */
	public static boolean isLengthBetween(String string, int min, int max){
		return (string.length()>=min && string.length()<=max);
	}
	
	/**
	 * Text made only of whitespace counts as empty.
	 */
	public static boolean isEmpty(String string) {
		if (string == null || string.length() == 0) {
			return true;
		}

		if (string.trim().length() == 0) {
			return true;
		}

		return false;
	}

	public static Boolean isPhone(String phoneNumber) {
		// Accepts an optional international prefix such as +86 or 0086, then 11 digits that begin
		// with 1 followed by a nonzero digit.
		String patternPhone = "^(?:(?:00[1-9]\\d)|(?:\\+[1-9]\\d))?1[1-9]\\d{9}$";
		Pattern p = Pattern.compile(patternPhone);
		Matcher m = p.matcher(phoneNumber);
		return m.matches();
	}

	/*
 * 功能：身份证的有效验证
 * @param IDStr 身份证号
 * @return 有效：返回true 无效：返回false
 */
	public static Boolean isIdCard(String IDStr){
		// ================ 省份地区 验证 ================
		final SparseArray<String> hashtable = new SparseArray<String>() {{
			put(11, "北京");
			put(12, "天津");
			put(13, "河北");
			put(14, "山西");
			put(15, "内蒙古");
			put(21, "辽宁");
			put(22, "吉林");
			put(23, "黑龙江");
			put(31, "上海");
			put(32, "江苏");
			put(33, "浙江");
			put(34, "安徽");
			put(35, "福建");
			put(36, "江西");
			put(37, "山东");
			put(41, "河南");
			put(42, "湖北");
			put(43, "湖南");
			put(44, "广东");
			put(45, "广西");
			put(46, "海南");
			put(50, "重庆");
			put(51, "四川");
			put(52, "贵州");
			put(53, "云南");
			put(54, "西藏");
			put(61, "陕西");
			put(62, "甘肃");
			put(63, "青海");
			put(64, "宁夏");
			put(65, "新疆");
			put(71, "台湾");
			put(81, "香港");
			put(82, "澳门");
			put(91, "国外");
		}};
		// matcher1 takes the 15-digit form with a two-digit year; matcher2 takes the 18-digit form
		// with a 19xx or 20xx year and a final digit or X.
		Matcher matcher1 = Pattern.compile("^[1-9]\\d{7}(?:0[1-9]|1[0-2])(?:0[1-9]|[1-2]\\d|3[0-1])\\d{3}$").matcher(IDStr);
		Matcher matcher2 = Pattern.compile("^[1-9]\\d{5}(?:19\\d{2}|20\\d{2})(?:0[1-9]|1[0-2])(?:0[1-9]|[1-2]\\d|3[0-1])\\d{3}(\\d|[xX])$").matcher(IDStr);
		// The province lookup runs only when a pattern matched, so the string has at least 15
		// characters and substring cannot fail; the first two digits must be a key in the table.
		if (!(matcher1.matches() || matcher2.matches())
				|| hashtable.get(Integer.parseInt(IDStr.substring(0, 2))) == null)
			return false;
		return true;
	}

	/**
	 * 功能：check 判断是否为空
	 * @param eText
	 * @param hint
	 * @return
	 */
	public static boolean checkEmpty(EditText eText, String hint){
		// Returns true when the field is blank, after showing hint as its error and focusing it.
		boolean isEmpty = false;
		String textStr = eText.getText().toString().trim();
		if(isEmpty(textStr)){
			isEmpty = true;
			eText.setError(hint);
			eText.requestFocus();
		}
		return isEmpty;
	}

	/**
	 * 功能：check 判断身份证是否有效
	 * @param eText
	 * @param hint
	 * @return
	 */
	public static boolean checkIdCard(EditText eText, String hint){
		boolean result = false;
		// The untrimmed text is validated, so leading or trailing spaces make an entry that is not
		// blank fail.
		String textStr = eText.getText().toString();

		if(isEmpty(textStr.trim())){
			eText.setError(hint);
			eText.requestFocus();
		}else{
			if(isIdCard(textStr))
				result = true;
			else{
				eText.setError(hint);
				eText.requestFocus();
			}
		}
		return result;
	}


	/**
	 * argument must not be null; null entries in the array are fine.
	 */
	public static boolean contains(String[] list, String argument) {
		boolean result = false;
		for (String string : list) {
			if(argument.equals(string)){
				result = true;
				break;
			}
		}
		return result;
	}

	public static int indexOf(String[] list, String argument) {
		for (int i = 0; i < list.length; i++) {
			if(argument.equals(list[i])){
				return i;
			}
		}
		return -1;
	}

	/**
	 * 判断内容是否超出控件的行数限制
	 *
	 * @param content 控件内容
	 * @param view    控件
	 * @param width   控件可用宽度
	 * @return
	 */
	public static boolean exceedsLines(String content, TextView view, int width) {
		return exceedsLines(content, view, width, -1);
	}

	/**
	 * Estimates wrapped lines from the pixel width of each newline-separated piece, without word
	 * breaks. A limit below 1 means the view's max lines on API 16 and above, else its current
	 * line count.
	 */
	public static boolean exceedsLines(String content, TextView view, int width, int limit) {
		boolean exceeds = false;
		String[] contentArray = content.split("\n");
		if (limit < 1) {
			if (Build.VERSION.SDK_INT > 15) {
				limit = view.getMaxLines();
			} else {
				limit = view.getLineCount();
			}
		}
		if (contentArray.length > limit) {
			exceeds = true;
		} else {
			Rect bounds = new Rect();
			TextPaint textPaint = view.getPaint();
			if (contentArray.length > 0) {
				int line = 0;
				for (int i = 0; i < contentArray.length; i++) {
					textPaint.getTextBounds(contentArray[i], 0, contentArray[i].length(), bounds);
					int contentWidth = bounds.width();
					int lines = 1;
					if (contentWidth > width) {
						// A piece wider than width takes ceil(contentWidth / width) lines: with
						// width 100, 250 pixels give 2 + 1 = 3 lines and 200 pixels give 2.
						lines = contentWidth / width;
					}
					line += lines;
					if (contentWidth > width && contentWidth % width != 0) {
						line += 1;
					}
				}
				if (line > limit) {
					exceeds = true;
				}
			} else {
				// Reached when content holds only newlines, because split drops trailing empty
				// strings; the whole content is then measured.
				textPaint.getTextBounds(content, 0, content.length(), bounds);
				int contentWidth = bounds.width();
				if (contentWidth > width) {
					int line = contentWidth / width;
					if (contentWidth % width != 0) {
						line += 1;
					}
					if (line > limit) {
						exceeds = true;
					}
				}
			}
		}
		return exceeds;
	}
}

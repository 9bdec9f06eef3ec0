/*
 * Maps numeric result codes to Chinese display text; the two methods use separate code tables, so
 * one number can read differently in each. For example, 1 means the group is full but can still be
 * raised below 30 in one table, and that the group does not exist in the other.
 */
package unnamed;

public class ResultMessages {
	public static String getResultMessage(int retCode) {
		String result = "";
		switch (retCode) {
		case 0:
			result = "成功";
			break;
		case 1:
			result = "群已满，但还可以提高（未到30个）";
			break;
		case 2:
			result = "已经加入";
			break;
		case 3:
			result = "群已满";
			break;
		case 4:
			result = "validecode不对";
			break;
		case 6:
			result = "黑名单";
			break;
		case 7:
			result = "用户加群满";
			break;
		case 10:
			result = "加群失败";
			break;
		case 11:
			result = "群不存在";
			break;
		default:
			// Unlisted codes, such as 5, 8 or 9 here, return the generic unknown-error prefix
			// followed by the number itself.
			result = "未知错误：" + retCode;
		}
		return result;
	}

	public static String getTribeErrorMessage(int msgCode) {
		String result = "";
		switch (msgCode) {
		case 0:
			result = "操作成功";
			break;
		case 1:
			result = "群不存在";
			break;
		case 2:
			result = "群用户不存在";
			break;
		case 3:
			result = "没有权限操作";
			break;
		case 4:
			result = "当前群成员已到上限";
			break;
		case 5:
			result = "用户拥有的群达到了上限";
			break;
		case 6:
			result = "用户已经存在";
			break;
		case 7:
			result = "用户是群黑名单";
			break;
		case 8:
			result = "群验证失败";
			break;
		// 0xff is 255; any other code outside 0–8 falls to the default branch below.
		case 0xff:
			result = "其它未知错误";
			break;
		default:
			result = "未知错误：" + msgCode;
		}
		return result;

	}
}

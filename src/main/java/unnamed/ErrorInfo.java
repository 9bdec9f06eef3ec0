/*
 * Holds an error code and message, plus sub-code and sub-message fields, and renders them all as
 * one line of text.
 */
package unnamed;

public class ErrorInfo {

	private Integer errorCode;
	private String msg;
	private String subCode;
	private String subMsg;
	

	public Integer getErrorCode() {
		// An unset code reads as 0 here, while toString prints it as null.
		return errorCode == null ? 0 : errorCode;
	}

	public void setErrorCode(Integer errorCode) {
		this.errorCode = errorCode;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("errorCode:").append(errorCode).append(" msg:").append(msg)
				.append(" subCode:").append(subCode).append(" subMsg:")
				.append(subMsg);
		return sb.toString();
	}



}

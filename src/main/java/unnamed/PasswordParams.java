/*
 * Overrides setQpwd to write only the form map, so buildQpwd on this class leaves the JSON qpwd
 * unset.
 */
package unnamed;

public class PasswordParams extends RequestParams{

	@Override
	public void setQpwd(String qpwd) {
		params.put("qpwd", qpwd);
	}
}

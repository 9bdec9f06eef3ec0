/*
 * Holds fixed build metadata as constants: the source branch and commit, the version string, and
 * an integer TCMS_VERSION.
 */
package unnamed;

public class BuildInfo {
    public static final String GIT_BRANCH = "release-a-bugfix-1.9.7";
	public static final String GIT_COMMIT = "b63dca7bae6d0b638d49bae5a4d63887a56adc86";
	public static final String VERSION = "1.9.7";
	public static final int TCMS_VERSION = 14544871;
}

/*
 * Plain mutable holder for shared profile data: nick, signature, gender code, name, avatar and
 * region.
 */
package unnamed;

public class ShareInfo {
	public String nick;
	public String signature;
	public int gender;
	public String name;
	public String avatar;
	public String region;
}

/*
 * Two fixed membership tests on message subtype numbers; the sets are disjoint, so no subtype
 * passes both.
 */
package unnamed;

public class MsgTypes {

	public static boolean isSupportedSubtype(int subtype) {
		return  subtype == 0
				||subtype == 1
				||subtype == 2
				||subtype == 9
				||subtype == 4
				||subtype == 6
				||subtype == 7
				||subtype == 11;
	}

	public static boolean isSpecialSubtype(int subtype) {
		return subtype == 8
				|| subtype == 20;
	}

}

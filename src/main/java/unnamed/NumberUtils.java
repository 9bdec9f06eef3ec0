/*
 * Parses a value's string form as an int and returns the default for null or unparsable text such
 * as "1.5"; also finds an int's first index, or -1.
 */
package unnamed;

public class NumberUtils {
	public static Integer parseInteger(Object object, Integer defaultInteger){
		if (object != null) {
			try {
				int value = new Integer(String.valueOf(object));
				return value;
			} catch (Exception e) {
			}
		}
		
		return defaultInteger;
	}
	
	public static int indexOf(int[] array, int value){
		for (int i = 0; i < array.length; i++) {
			if(value == array[i]){
				return i;
			}
		}
		return -1;
	}
}

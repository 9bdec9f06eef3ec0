/*
 * Kind byte, size and optional child types of a field type.
 */
package unnamed;

import java.util.ArrayList;

public class FieldType {
	ArrayList<FieldType> children = null;
	public byte kind;
	int size ;
}

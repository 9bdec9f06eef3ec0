/*
 * One shared, mutable list of picked image paths, seen by every caller.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Paths of the images chosen in the current pick.
 */
public class SelectedImages {

    public static List<String> paths = new ArrayList<String>();
}

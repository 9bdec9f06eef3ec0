// Stands in for the chart library's line data (outside code that can't be had, shrunk into the
// app's root package as vf); only what the app calls.
package unnamed;

import java.util.List;

/**
 * The data of a line chart: the x labels and the lines.
 */
public class vf {

    public List<String> xVals;
    public List<vg> dataSets;

    /**
     * Keeps both lists as given; the library's line data also works out the y-value range here.
     */
    public vf(List<String> xVals, List<vg> dataSets) {
        this.xVals = xVals;
        this.dataSets = dataSets;
    }
}

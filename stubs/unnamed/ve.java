// Stands in for the chart library's data point (outside code that can't be had, shrunk into the
// app's root package as ve); only what the app calls.
package unnamed;

/**
 * A point of a line: its value, its x index, and whether its value and circle are marked.
 */
public class ve {

    public float value;
    public int xIndex;
    public boolean showValue;
    public boolean marked;

    public ve(float value, int xIndex) {
        this.value = value;
        this.xIndex = xIndex;
    }

    /** Draws this point's value. */
    public void a(boolean show) {
        showValue = show;
    }

    /** Marks this point's circle. */
    public void b(boolean mark) {
        marked = mark;
    }
}

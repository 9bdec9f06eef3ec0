/*
 * Gives the wheel its count and the text for each index from a list held by reference, so changes
 * to that list show up on the next read.
 */
package unnamed;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * Wheel adapter over a list; an item that is a map shows its (first) value, any other its text.
 */
public class ArrayWheelAdapter<T> extends TextWheelAdapter {

    private List<T> items;

    public ArrayWheelAdapter(Context context, List<T> items) {
        super(context);
        this.items = items;
    }

    @Override
    public CharSequence getItemText(int index) {
        if (index < 0 || index >= items.size()) {
            return null;
        }
        T item = items.get(index);
        if (item instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) item;
            // Only the first value in the map's iteration order is shown, and an empty map gives
            // an empty string. A null item gives the text "null".
            return map.isEmpty() ? "" : String.valueOf(map.values().iterator().next());
        }
        return String.valueOf(item);
    }

    @Override
    public int getItemsCount() {
        return items.size();
    }
}

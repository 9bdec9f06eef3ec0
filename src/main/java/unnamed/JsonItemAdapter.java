/*
 * Supplies a wheel picker with the "name" field of each JSON object, giving null for an index
 * outside the list.
 */
package unnamed;

import android.content.Context;

import java.util.List;

import org.json.JSONObject;

public class JsonItemAdapter extends TextWheelAdapter {

	private List<JSONObject> items;

	public JsonItemAdapter(Context context, List<JSONObject> items) {
		super(context);

		this.items = items;
	}

	@Override
	public CharSequence getItemText(int index) {
		if (index >= 0 && index < items.size()) {
			JSONObject item = items.get(index);
			return item.optString("name");
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		return items.size();
	}
}

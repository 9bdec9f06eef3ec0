/*
 * Binds service JSON objects to rows that show a cover image and the "name" and "desc" fields,
 * reusing recycled rows through a view holder stored as the row's tag. Missing fields show as
 * empty text, and the cover loads through GlideUtil with bg_imgdefault passed as the default
 * drawable.
 */
package com.dorvavan.market.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvavan.common.adpter.DorvavanBaseAdapter;
import com.dorvavan.market.R;

import org.json.JSONObject;

import unnamed.GlideUtil;

public class ServiceListAdapter extends DorvavanBaseAdapter<JSONObject> {

    public ServiceListAdapter(Activity mActivity, Object target) {
        super(mActivity, target);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ServiceListHolder holder;
        // A row is inflated and its views looked up only when no recycled view is passed in;
        // otherwise the cached holder comes back from getTag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.v_service_list_items, null);
            holder = new ServiceListHolder();
            holder.coverImage = (ImageView) convertView.findViewById(R.id.service_cover_iv);
            holder.nameText = (TextView) convertView.findViewById(R.id.service_name_tv);
            holder.descText = (TextView) convertView.findViewById(R.id.service_desc_tv);
            convertView.setTag(holder);
        } else {
            holder = (ServiceListHolder) convertView.getTag();
        }

        JSONObject item = list.get(position);
        holder.nameText.setText(item.optString("name"));
        holder.descText.setText(item.optString("desc"));
        // The cover is requested on every bind, including for recycled rows.
        GlideUtil.loadThumbnail(mActivity, item.optString("coverPicLink"), R.drawable.bg_imgdefault, holder.coverImage, true);

        return convertView;
    }

    class ServiceListHolder {
        ImageView coverImage;
        TextView nameText;
        TextView descText;
    }
}

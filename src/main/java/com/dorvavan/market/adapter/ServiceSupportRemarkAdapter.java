/*
 * Lists remark entries, each a JSONObject with "title" and "content", as rows whose chooser icon
 * shows the chosen mark when the remark's id is in checkList. dealCheck toggles an entry by remark
 * id and delCheck removes one by id. getView only reads the selection, so it changes only through
 * these methods or setCheckList.
 */
package com.dorvavan.market.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvavan.common.adpter.DorvavanBaseAdapter;
import com.dorvavan.common.module.entity.Remark;
import com.dorvavan.market.R;

import java.util.ArrayList;

import org.json.JSONObject;

import unnamed.AppUtils;

public class ServiceSupportRemarkAdapter extends DorvavanBaseAdapter<JSONObject> {

    public ServiceSupportRemarkAdapter(Activity mActivity, Object target) {
        super(mActivity, target);
    }


    /**
     * Selected remarks, matched by getRemarkId; setCheckList makes the adapter use the passed list
     * object.
     */
    private ArrayList<Remark> checkList = new ArrayList<Remark>();


    private LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.getDimen(R.dimen.dp90));

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RemarkHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.v_remark_items, null);
            holder = new RemarkHolder();
            holder.layoutView = convertView.findViewById(R.id.remark_layout_rl);
            holder.chooseIcon = convertView.findViewById(R.id.remark_choose_iv);
            holder.titleText = (TextView) convertView.findViewById(R.id.remark_title_tv);
            holder.contentText = (TextView) convertView.findViewById(R.id.remark_content_tv);
            // The dp90 height and the visible chooser are set once, when the row is inflated.
            holder.layoutView.setLayoutParams(params);
            holder.chooseIcon.setVisibility(View.VISIBLE);

            convertView.setTag(holder);
        } else {
            holder = (RemarkHolder) convertView.getTag();
        }
        JSONObject item = list.get(position);
        String title = item.optString("title");
        holder.titleText.setText(title);
        holder.contentText.setText(item.optString("content"));
        // Background 0 in the else branch removes a mark left on a recycled row.
        int checkPos = contains(new Remark(item, 2));
        if (checkPos >= 0) {
            holder.chooseIcon.setBackgroundResource(R.drawable.hover_chosen);
        } else {
            holder.chooseIcon.setBackgroundResource(0);
        }
        return convertView;
    }

    public ArrayList<Remark> getCheckList() {
        return checkList;
    }

    public void setCheckList(ArrayList<Remark> checkList) {
        this.checkList = checkList;
    }

    /**
     * Example: with ids [3, 5] in checkList, dealCheck for id 5 removes it, then dealCheck for id
     * 7 appends it, giving [3, 7].
     */
    public void dealCheck(Remark remark) {
        int checkPos = contains(remark);
        if (checkPos == -1) {
            checkList.add(remark);
        } else {
            checkList.remove(checkPos);
        }
    }

    private int contains(Remark remark) {
        for (Remark item : checkList) {
            if (remark.getRemarkId() == item.getRemarkId()) {
                return checkList.indexOf(item);
            }
        }
        return -1;
    }

    /**
     * Removes only the first entry with the given id and stops; an id not in the list leaves it
     * unchanged.
     */
    public void delCheck(int remarkId) {
        if (checkList != null) {
            for (int i = 0; i < checkList.size(); i++) {
                if (remarkId == checkList.get(i).getRemarkId()) {
                    checkList.remove(i);
                    break;
                }
            }
        }
    }

    class RemarkHolder {
        View layoutView;
        View chooseIcon;
        TextView titleText;
        TextView contentText;
    }
}

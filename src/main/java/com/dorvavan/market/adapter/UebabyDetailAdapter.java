/*
 * Binds income and order records in one of two modes chosen by setClinic. In clinic mode each row
 * is a doctor or a remark with its income and order count, and position 0 carries a header with
 * the title and the total from setTotalIncome. Otherwise each row is an order grouped by day: the
 * day comes from finishTime, or from payTime when ordersStatus is 4. A row shows its header only
 * when its day differs from the previous row's, and the header total is looked up in reportMap.
 * Amounts are whole numbers printed with a fixed ".00".
 */
package com.dorvavan.market.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvavan.common.adpter.DorvavanBaseAdapter;
import com.dorvavan.market.R;

import java.util.HashMap;

import org.json.JSONObject;

import unnamed.AppUtils;
import unnamed.ClickGuard;
import unnamed.DateUtil;
import unnamed.GlideUtil;

public class UebabyDetailAdapter extends DorvavanBaseAdapter<JSONObject> {
    /**
     * The setters below only store values that getView reads on each bind, so they affect rows
     * bound after the call.
     */
    private String title;
    private int allIncome;
    /**
     * Maps a formatted day to that day's total; a day with no entry shows 0.00, and a null map
     * leaves the header total text as it was.
     */
    private HashMap<String, Integer> reportMap;
    /**
     * When this is 4, order rows are dated by payTime instead of finishTime, both in getView and
     * in groupTitle.
     */
    private int ordersStatus;
    private boolean isClinic = false;

    public void setTotalIncome(int allIncome) {
        this.allIncome = allIncome;
    }

    public UebabyDetailAdapter(Activity mActivity, Object target) {
        super(mActivity, target);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setReportMap(HashMap<String, Integer> reportMap) {
        this.reportMap = reportMap;
    }

    public void setOrdersStatus(int ordersStatus) {
        this.ordersStatus = ordersStatus;
    }

    public void setClinic(boolean clinic) {
        isClinic = clinic;
    }

    /**
     * Pixel sizes read once, when the adapter is built, and used for order rows.
     */
    private int dp20 = AppUtils.getDimen(R.dimen.dp20);
    private int dp5 = AppUtils.getDimen(R.dimen.dp5);
    private int dp40 = AppUtils.getDimen(R.dimen.dp40);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UebabyDetailHolder holder;
        JSONObject json = list.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.v_uebaby_detail_item, null);
            holder = new UebabyDetailHolder();
            holder.titleRootLayout = convertView.findViewById(R.id.title_root_ll);
            holder.titleLayout = convertView.findViewById(R.id.title_layout_rl);
            holder.allValueText = (TextView) convertView.findViewById(R.id.all_value_tv);
            holder.mainLayout = convertView.findViewById(R.id.main_rl);
            holder.avatarImage = (ImageView) convertView.findViewById(R.id.doctor_avatar_iv);
            holder.unwindIcon = convertView.findViewById(R.id.doctor_unwind_iv);
            holder.doctorNameText = (TextView) convertView.findViewById(R.id.doctor_name_tv);
            holder.doctorPositionText = (TextView) convertView.findViewById(R.id.doctor_position_tv);
            holder.otherLayout = convertView.findViewById(R.id.doctor_other_layout_ll);
            holder.hospitalText = (TextView) convertView.findViewById(R.id.doctor_hospital_tv);
            holder.priceText = (TextView) convertView.findViewById(R.id.price_tv);
            holder.ordersCountText = (TextView) convertView.findViewById(R.id.doctor_orders_count_tv);
            holder.titleTextView = (TextView) convertView.findViewById(R.id.title_tv);

            convertView.setTag(holder);
        } else {
            holder = (UebabyDetailHolder) convertView.getTag();
        }
        // Clinic mode first hides the header and the expand icon and then shows them only where
        // they apply, so recycled rows do not keep them.
        if (isClinic) {
            holder.titleRootLayout.setVisibility(View.GONE);
            holder.unwindIcon.setVisibility(View.GONE);

            if (position == 0) {
                holder.titleRootLayout.setVisibility(View.VISIBLE);
                holder.titleTextView.setText(title + "医生总收入");
                // Example: allIncome 1200 shows "1200.00" beside the title followed by "医生总收入".
                holder.allValueText.setText(allIncome + ".00");
            }
            holder.hospitalText.setVisibility(View.VISIBLE);
            holder.doctorNameText.setTextColor(AppUtils.getColor(R.color._494949));
            // Three kinds of row: a doctor under "clinicDoctor", a remark under "clinicRemark", or
            // neither, which is shown in red as a deleted service.
            if (json.has("clinicDoctor")) {
                JSONObject doctorJson = json.optJSONObject("clinicDoctor");
                // The expand icon appears when "clinicDoctorFlag" is 0 or absent, since optInt
                // yields 0 for a missing key.
                if (json.optInt("clinicDoctorFlag") == 0) {
                    holder.unwindIcon.setVisibility(View.VISIBLE);
                }
                JSONObject user = doctorJson.optJSONObject("doctor");
                holder.doctorNameText.setText(user.optString("name"));
                holder.doctorPositionText.setText(user.optString("jobTitle"));
                holder.hospitalText.setText(user.optString("hospitalName"));
                GlideUtil.loadThumbnail(target, user.optString("logoLink"), R.drawable.bg_photo_empty, holder.avatarImage, true);
                // The avatar's tag carries the doctor id as a Long.
                holder.avatarImage.setTag(doctorJson.optLong("doctorId"));
            } else {
                if (json.has("clinicRemark")) {
                    JSONObject remark = json.optJSONObject("clinicRemark");
                    String title = remark.optString("title");
                    String content = remark.optString("content");
                    holder.doctorNameText.setText(title);
                    holder.doctorPositionText.setText("");
                    holder.hospitalText.setText(content);
                } else {
                    holder.doctorNameText.setText("该服务已删除");
                    holder.doctorNameText.setTextColor(AppUtils.getColor(R.color._e87373));
                    holder.doctorPositionText.setText("");
                    holder.hospitalText.setText("");
                    holder.hospitalText.setVisibility(View.GONE);
                }
                // Remark and deleted rows both use a fixed drawable instead of a loaded avatar.
                holder.avatarImage.setImageResource(R.drawable.bg_chanpinbeizhu);
            }
            int price = json.optInt("income");
            holder.priceText.setText(price + ".00");
            // Example: count 0 shows "无相关订单", and count 3 shows "订单：3".
            holder.ordersCountText.setText(json.optInt("count") == 0 ? "无相关订单" : "订单：" + json.optInt("count"));
        } else {
            ((LinearLayout.LayoutParams) holder.otherLayout.getLayoutParams()).topMargin = 0;
            RelativeLayout.LayoutParams avatarParams = (RelativeLayout.LayoutParams) holder.avatarImage.getLayoutParams();
            avatarParams.width = dp40;
            avatarParams.height = dp40;
            holder.titleLayout.setPadding(dp20, dp5, dp20, dp5);
            long payTime = json.optLong("payTime");
            long finishTime = json.optLong("finishTime");
            // This must pick the same time field as groupTitle, or the day compared with the
            // previous row would be formed differently.
            if (ordersStatus == 4) {
                finishTime = payTime;
            }
            String dateTitle = DateUtil.formatDate(finishTime);
            int isShow = View.VISIBLE;
            // Example: for two consecutive rows on the same day, the second hides its header;
            // position 0 always shows its header.
            if (position > 0 && dateTitle.equals(groupTitle(list.get(position - 1)))) {
                isShow = View.GONE;
            }
            holder.titleTextView.setText(dateTitle);
            holder.titleTextView.setTextColor(AppUtils.getColor(R.color._a8a8a8));
            holder.titleTextView.setTextSize(14);

            if (reportMap != null) {
                int value = 0;
                if (reportMap.containsKey(dateTitle)) {
                    value = reportMap.get(dateTitle);
                }
                holder.allValueText.setText(value + ".00");
            }
            holder.titleRootLayout.setVisibility(isShow);
            holder.doctorNameText.setTextSize(15);
            holder.doctorPositionText.setText("");
            // Order rows show the order id after the label and the product price as the amount.
            holder.hospitalText.setText("订单编号:" + json.optInt("id"));
            int price = json.optInt("productPrice");
            holder.priceText.setText(price + ".00");
            holder.avatarImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // A missing "clinicService" gives an empty name and an empty image link.
            JSONObject serviceJson = json.optJSONObject("clinicService");
            String name = "";
            String imgUrl = "";
            if (serviceJson != null) {
                name = serviceJson.optString("name");
                imgUrl = serviceJson.optString("coverPicLink");
            }
            holder.doctorNameText.setText(name);
            GlideUtil.loadImage(target, imgUrl, holder.avatarImage);
        }
        // Both modes tag the row with its position, and the listener forwards it to
        // onItemClickListener after the ClickGuard check.
        holder.mainLayout.setTag(position);
        holder.mainLayout.setOnClickListener(clickListener);
        return convertView;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!ClickGuard.isClickAllowed()) {
                return;
            }
            int position = (Integer) v.getTag();
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(v, position);
            }
        }
    };

    /**
     * Formats a row's day with the same time rule as getView; optLong gives 0 when the field is
     * missing.
     */
    private String groupTitle(JSONObject json) {
        long finishTime = json.optLong("finishTime");
        if (ordersStatus == 4) {
            finishTime = json.optLong("payTime");
        }
        return DateUtil.formatDate(finishTime);
    }

    class UebabyDetailHolder {
        ImageView avatarImage;
        View unwindIcon;
        TextView doctorNameText;
        TextView doctorPositionText;
        View otherLayout;
        TextView hospitalText;
        TextView priceText;
        TextView ordersCountText;
        View mainLayout;
        View titleRootLayout, titleLayout;
        TextView allValueText;
        TextView titleTextView;
    }
}

/*
 * Shows a work dashboard for the signed-in user's clinics. loadData fetches the clinic list, and
 * buildClinic turns it into a drop-down of clinic names and selects the first entry. buildView
 * then draws tile grids for the selected clinic: a founder or assistant section tagged type 0,
 * then a doctor section tagged type 1. Each tile is tagged "code&type", and that tag is parsed on
 * click to pick an activity and is also how badge views are found again. The selected clinic id
 * lives in AppConfig.selectedPosition, and badge counts live in static CalendarConstants fields.
 * loadIconNumber fills those counts and buildIconNumber paints them, including on every resume.
 */
package com.dorvavan.market.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.dorvavan.common.DorvavanApp;
import com.dorvavan.common.fragment.BaseFragment;
import com.dorvavan.common.module.activity.ProtocolViewActivity;
import com.dorvavan.common.module.activity.UeFansListActivity;
import com.dorvavan.common.module.activity.comment.CommentActivity;
import com.dorvavan.market.R;
import com.dorvavan.market.activity.clinic.ClinicDoctorListActivity;
import com.dorvavan.market.activity.clinic.ClinicNewsActivity;
import com.dorvavan.market.activity.clinic.ServiceEditListActivity;
import com.dorvavan.market.activity.news.ClinicFindListActivity;
import com.dorvavan.market.activity.orders.DoctorOrdersCalendarActivity;
import com.dorvavan.market.activity.orders.DoctorOrdersListActivity;
import com.dorvavan.market.activity.record.RecordContactsActivity;
import com.dorvavan.market.activity.uebaby.UebabyActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ApiRequests;
import unnamed.CalendarConstants;
import unnamed.LoginCallback;
import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.ClickGuard;
import unnamed.GlideUtil;

public class WorkFragment extends BaseFragment {
    /**
     * Views wired to clickListener in init. Each id must resolve in the inflated layout, because
     * init calls setOnClickListener directly on the lookup result.
     */
    private int[] ids = {R.id.title_tv,
            R.id.hwf_clinic_parent_layout_rl, R.id.hwf_clinic_parent_scroll_layout_rl,
            R.id.clinic_fans_number_tv,
            R.id.right_iv};

    /**
     * Title arrow icons. hide(true) collapses the clinic list and shows index 0; hide(false)
     * expands it and shows index 1.
     */
    private int[] tresid = {R.drawable.icon_arrowdown_white, R.drawable.icon_arrowup_white};
    /**
     * Raw "pgResultList" from the last successful getMyStudio call. It is null before the first
     * load and after a user-change broadcast, and buildClinic does nothing while it is null.
     */
    private JSONArray clinsJson;
    /**
     * One square cell size shared by every tile. init sets it; for example, a width of 1080 px
     * over 4 columns gives 270 x 270 cells.
     */
    private TableRow.LayoutParams columnParams = null;
    /**
     * Drives both the row count in buildChildView and the cell width in init, so changing it
     * reshapes the whole grid.
     */
    private int mWorkdColumn = 4; //列
    private TextView titleTv;
    private TextView fansNumberTv;
    private View clinicParentV;
    private LinearLayout mainLayout, clinicLayout;

    /**
     * Sent as the "editSchedule" extra for the doctor-section (type 1) order and paibanguan tiles.
     * buildView sets it true when the doctor list holds a "workTask" entry; only the callers of
     * buildView reset it to false.
     */
    private boolean doctorEditSchedule = false;
    /**
     * Same as doctorEditSchedule but for the type 0 section, set from the founder or assistant
     * "workTask" entry.
     */
    private boolean clinicEditSchedule = false;
    /**
     * Filled lazily by getViewDefIcon on first use.
     */
    private HashMap<String, Integer> iconMap;


    /**
     * On a user-change broadcast, clears both layouts, the cached clinic list and the header texts
     * so the previous user's data is not visible while the reload runs.
     */
    private BroadcastReceiver ucReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            clinicLayout.removeAllViews();
            mainLayout.removeAllViews();
            clinsJson = null;
            titleTv.setText("");
            fansNumberTv.setText("");
            loadData(true);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered on the host activity here and unregistered in onDestroy, so the receiver
        // lives for the whole fragment lifetime, not just while its view exists.
        IntentFilter intentFilter = new IntentFilter("DORVAVAN_PATIENT_USER_CHANGE_BROADCASTRECEIVER");
        getActivity().registerReceiver(ucReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(ucReceiver);
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fram_work, null);
        // Must run before loadData, because the network callbacks write into the views that init
        // looks up.
        init();
        loadData(true);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repaints badges from the static counts on every resume. This is how the counts zeroed by
        // a "liuyanban" click show up as hidden badges when the user returns.
        buildIconNumber();
    }

    private void init() {
        titleTv = (TextView) root.findViewById(R.id.title_tv);
        fansNumberTv = (TextView) root.findViewById(R.id.clinic_fans_number_tv);
        mainLayout = (LinearLayout) root.findViewById(R.id.fhw_main_layout_ll);
        clinicParentV = root.findViewById(R.id.hwf_clinic_parent_layout_rl);
        clinicLayout = (LinearLayout) root.findViewById(R.id.hwf_clinic_layout_ll);

        for (int i = 0; i < ids.length; i++)
            root.findViewById(ids[i]).setOnClickListener(clickListener);

        // widthPixels is divided by the column count, so tiles fill the screen width exactly,
        // apart from integer truncation.
        int width = DorvavanApp.dm.widthPixels / mWorkdColumn;
        columnParams = new TableRow.LayoutParams(width, width);
    }

    /**
     * Rebuilds the tile grid and header for one clinic object. If both founder and assistant maps
     * are present, only the founder map is used, since the assistant branch is an else. The doctor
     * section is added independently. It only ever sets the edit flags to true and never clears
     * them.
     */
    private void buildView(JSONObject mPgResult) {
        mainLayout.removeAllViews();
        titleTv.setText(mPgResult.optString("name"));
        // storeCount is shown as a plain number followed by a fixed suffix; if the key is absent,
        // optInt gives 0.
        fansNumberTv.setText(mPgResult.optInt("storeCount") + "人收藏诊所");

        JSONObject founderAuthPointMap = mPgResult.optJSONObject("founderAuthPointMap");
        JSONObject assistantAuthPointMap = mPgResult.optJSONObject("assistantAuthPointMap");
        JSONObject doctorAuthPointMap = mPgResult.optJSONObject("doctorAuthPointMap");

        // Inflates a single type 0 section card, filled from whichever of the two maps is present.
        if (founderAuthPointMap != null || assistantAuthPointMap != null) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.v_work_role_or_group, null);
            mainLayout.addView(view);
            TextView nameTv = (TextView) view.findViewById(R.id.work_role_group_tv);
            TableLayout tableLayout = (TableLayout) view.findViewById(R.id.work_role_table_layout);

            ArrayList<JSONObject> data = new ArrayList<>();

            JSONArray array;
            if (founderAuthPointMap != null) {
                array = founderAuthPointMap.optJSONArray("founderAuthPointList");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.optJSONObject(i);
                    // A "workTask" entry becomes a tile-less permission flag; every other entry
                    // becomes a tile.
                    if ("workTask".equals(jsonObject.optString("code")))
                        clinicEditSchedule = true;
                    else
                        data.add(jsonObject);
                }
                nameTv.setText(founderAuthPointMap.optJSONObject("title").optString("name"));
            } else {
                array = assistantAuthPointMap.optJSONArray("assistantAuthPointList");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.optJSONObject(i);
                    if ("workTask".equals(jsonObject.optString("code")))
                        clinicEditSchedule = true;
                    else
                        data.add(jsonObject);
                }
                nameTv.setText(assistantAuthPointMap.optJSONObject("title").optString("name"));
            }

            // Type 0 goes into each tile tag as "&0", which sends the clinic-side extras and badge
            // counts.
            buildChildView(tableLayout, data, 0);
        }

        // The doctor section is a separate card using type 1, so tags end in "&1".
        if (doctorAuthPointMap != null) {
            ArrayList<JSONObject> data = new ArrayList<>();

            View view = getActivity().getLayoutInflater().inflate(R.layout.v_work_role_or_group, null);
            mainLayout.addView(view);
            TextView nameTv = (TextView) view.findViewById(R.id.work_role_group_tv);
            TableLayout tableLayout = (TableLayout) view.findViewById(R.id.work_role_table_layout);

            nameTv.setText(doctorAuthPointMap.optJSONObject("title").optString("name"));
            JSONArray array = doctorAuthPointMap.optJSONArray("doctorAuthPointList");
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.optJSONObject(i);
                if ("workTask".equals(jsonObject.optString("code")))
                    doctorEditSchedule = true;
                else
                    data.add(jsonObject);
            }

            buildChildView(tableLayout, data, 1);
        }

        // Runs after the tiles exist, because buildIconNumber finds badge views by the tags set
        // during the build.
        loadIconNumber();
    }

    /**
     * Lays items out left to right in rows of mWorkdColumn and pads the last row with empty cells
     * so every row is full. For example, 6 items give 6 / 4 = 1 with remainder 2, so 2 rows and 8
     * cells, of which the last 2 are blank. An empty list gives 0 rows.
     */
    private void buildChildView(TableLayout tableLayout, ArrayList<JSONObject> data, int type) {
        if (data != null) {
            int allCount = data.size();
            int row = allCount / mWorkdColumn;
            if (allCount % mWorkdColumn != 0)
                row++;

            LayoutInflater inflater = getActivity().getLayoutInflater();
            // index keeps counting across rows, so it equals j * mWorkdColumn + l and walks the
            // list in order.
            for (int j = 0, index = 0; j < row; j++) {
                TableRow tableRow = new TableRow(getActivity());
                tableLayout.addView(tableRow);

                for (int l = 0; l < mWorkdColumn; l++, index++) {
                    JSONObject jsonObject = null;
                    if (index < allCount)
                        jsonObject = data.get(index);
                    View view = inflater.inflate(R.layout.v_work_role_item, null);
                    tableRow.addView(view);
                    // Set after addView so the TableRow receives the fixed square size instead of
                    // its default params.
                    view.setLayoutParams(columnParams);

                    if (jsonObject != null) {
                        String code = jsonObject.optString("code");
                        TextView nameTv = (TextView) view.findViewById(R.id.work_role_item_name_tv);
                        nameTv.setText(jsonObject.optString("name"));
                        // Loads the image from "picList", with a per-code drawable as the
                        // placeholder and fallback.
                        GlideUtil.loadThumbnail(this, jsonObject.optString("picList"), getViewDefIcon(code), (ImageView) view.findViewById(R.id.work_role_item_icon_iv), false);
                        // roleClickListener splits this on "&" and buildIconNumber matches it
                        // exactly, so the code is expected to contain no "&".
                        view.setTag(code + "&" + type);
                        // The full item JSON is kept on the name view so the "huodong" branch can
                        // read its name and link.
                        nameTv.setTag(jsonObject);
                        view.setOnClickListener(roleClickListener);
                    } else
                        view.findViewById(R.id.work_role_item_ll).setVisibility(View.GONE);

                    // The last column in each row gets a different background drawable from the
                    // other columns.
                    if (l < mWorkdColumn - 1)
                        view.setBackgroundResource(R.drawable.bg_calendar_bottom_right_solid);
                    else
                        view.setBackgroundResource(R.drawable.bg_bottom_solid);
                }
            }
        }
    }

    /**
     * Updates the count badge on the order and "liuyanban" tiles of each section. The type 0 tiles
     * use the clinic counts, and the type 1 tiles use taskCount and commentCount. A count of zero
     * or less hides the badge. A tile that is not present is skipped, for example when the user
     * has no doctor section.
     */
    private void buildIconNumber() {
        View view = mainLayout.findViewWithTag("order&0");
        if (view != null) {
            TextView countTv = (TextView) view.findViewById(R.id.work_role_item_count_tv);
            countTv.setText(CalendarConstants.clinicOrderCount + "");
            if (CalendarConstants.clinicOrderCount > 0)
                countTv.setVisibility(View.VISIBLE);
            else
                countTv.setVisibility(View.GONE);
        }

        view = mainLayout.findViewWithTag("liuyanban&0");
        if (view != null) {
            TextView countTv = (TextView) view.findViewById(R.id.work_role_item_count_tv);
            countTv.setText(CalendarConstants.clinicCommentCount + "");
            if (CalendarConstants.clinicCommentCount > 0)
                countTv.setVisibility(View.VISIBLE);
            else
                countTv.setVisibility(View.GONE);
        }

        view = mainLayout.findViewWithTag("order&1");
        if (view != null) {
            TextView countTv = (TextView) view.findViewById(R.id.work_role_item_count_tv);
            countTv.setText(CalendarConstants.taskCount + "");
            if (CalendarConstants.taskCount > 0)
                countTv.setVisibility(View.VISIBLE);
            else
                countTv.setVisibility(View.GONE);
        }

        view = mainLayout.findViewWithTag("liuyanban&1");
        if (view != null) {
            TextView countTv = (TextView) view.findViewById(R.id.work_role_item_count_tv);
            countTv.setText(CalendarConstants.commentCount + "");
            if (CalendarConstants.commentCount > 0)
                countTv.setVisibility(View.VISIBLE);
            else
                countTv.setVisibility(View.GONE);
        }
    }


    /**
     * Rebuilds the clinic drop-down, one TextView per clinic, and picks the row background by
     * position. With 3 clinics: row 0 gets the top-corner background and a divider, row 1 the
     * plain background and a divider, and row 2 the bottom-corner background with no divider. A
     * single clinic gets the fully rounded background and no divider.
     */
    private void buildClinic() {
        if (clinsJson != null) {
            clinicLayout.removeAllViews();

            // Used only to detect the last row; the loop itself re-reads the length.
            int size = clinsJson.length();
            for (int i = 0; i < clinsJson.length(); i++) {
                JSONObject mPgResult = clinsJson.optJSONObject(i);

                TextView tv = new TextView(getActivity());
                tv.setTextColor(AppUtils.getColor(R.color._494949));
                tv.setTextSize(14f);
                tv.setSingleLine(true);
                tv.setEllipsize(TextUtils.TruncateAt.END);
                tv.setText(mPgResult.optString("name"));
                int resId = R.drawable.btn_backgrund;
                View view = null;
                if (i == 0 || i == size - 1) {
                    if (i == 0) {
                        if (size == 1)
                            resId = R.drawable.btn_backgrund_corner;
                        else {
                            resId = R.drawable.btn_background_top_corner;
                            // The divider is added after the row, so it separates this row from
                            // the next; the last row never gets one.
                            view = buildDivider();
                        }

                    } else //i == size - 1
                        resId = R.drawable.btn_background_bottom_corner;
                } else {
                    view = buildDivider();
                }
                tv.setBackgroundResource(resId);
                // clinicClickListener reads the clinic JSON back from this tag.
                tv.setTag(mPgResult);
                int dimen = AppUtils.getDimen(R.dimen.dp10);
                tv.setPadding(dimen, dimen, dimen, dimen);

                tv.setOnClickListener(clinicClickListener);
                tv.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                clinicLayout.addView(tv);
                if (view != null)
                    clinicLayout.addView(view);

                //默认显示第一个诊所
                if (i == 0) {
                    // Stores the clinic "id", not the list index. The tile click handlers and
                    // loadIconNumber read it. Both flags are cleared first because buildView can
                    // only set them.
                    AppConfig.selectedPosition = mPgResult.optInt("id");
                    clinicEditSchedule = false;
                    doctorEditSchedule = false;
                    buildView(mPgResult);
                }
            }
        }
    }

    private View buildDivider() {
        View view = new View(getActivity());
        view.setBackgroundResource(R.color._e0e0e0);
        view.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, AppUtils.getDimen(R.dimen.px1)));
        return view;
    }


    /**
     * The parameter means "collapse": true hides the clinic list, false shows it, and the arrow
     * icon is switched to match.
     */
    private void hide(boolean isShow) {
        clinicParentV.setVisibility(isShow ? View.GONE : View.VISIBLE);
        titleTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, isShow ? tresid[0] : tresid[1], 0);
    }


    /**
     * Rebuilds the grid only when a different clinic id is picked; choosing the current one just
     * collapses the list.
     */
    private View.OnClickListener clinicClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Stops a repeated tap within the guard's window from running twice; the other two
            // listeners use the same check.
            if (!ClickGuard.isClickAllowed()) return;
            JSONObject tag = (JSONObject) view.getTag();
            int posId = tag.optInt("id");
            if (AppConfig.selectedPosition != posId) {
                AppConfig.selectedPosition = posId;
                clinicEditSchedule = false;
                doctorEditSchedule = false;
                buildView(tag);
            }
            hide(true);
        }
    };

    /**
     * Decodes the "code&type" tag into a destination. Type 0 is the clinic section and type 1 is
     * the doctor section, and most targets receive it as "mode". An unknown code, or a "huodong"
     * tile without a JSON tag, leaves the intent without a component, so nothing is started.
     */
    private View.OnClickListener roleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!ClickGuard.isClickAllowed()) return;
            String code_type = (String) view.getTag();
            String[] code_types = code_type.split("&");
            String code = code_types[0];
            int type = Integer.valueOf(code_types[1]);

            final Intent intent = new Intent();
            if ("order".equals(code)) {
                intent.setClass(getActivity(), DoctorOrdersListActivity.class);
                intent.putExtra("mode", type);
                if (type == 0)
                    intent.putExtra("editSchedule", clinicEditSchedule);
                else
                    intent.putExtra("editSchedule", doctorEditSchedule);
            } else if ("show".equals(code)) {
                intent.setClass(getActivity(), ClinicFindListActivity.class);
                intent.putExtra("mode", type);
            } else if ("dossier".equals(code)) {
                intent.setClass(getActivity(), RecordContactsActivity.class);
                intent.putExtra("mode", type);
            } else if ("youyibao".equals(code)) {
                intent.setClass(getActivity(), UebabyActivity.class);
                intent.putExtra("clinicId", AppConfig.selectedPosition);
                // The doctor id is passed only for the doctor section; the clinic section sends -1
                // with isClinic true.
                intent.putExtra("doctorId", type == 1 ? AppConfig.selectedIndex : -1);
                intent.putExtra("isClinic", type == 0);
            } else if ("edit".equals(code)) {
                intent.setClass(getActivity(), ClinicNewsActivity.class);
                intent.putExtra("mode", type);
                intent.putExtra("clinicId", AppConfig.selectedPosition);
            } else if ("mangerRole".equals(code)) {
                intent.setClass(getActivity(), ClinicDoctorListActivity.class);
                intent.putExtra("mode", type);
                intent.putExtra("clinicId", AppConfig.selectedPosition);
            } else if ("mangerWork".equals(code)) {
                intent.setClass(getActivity(), ServiceEditListActivity.class);
                intent.putExtra("clinicId", AppConfig.selectedPosition);
                intent.putExtra("mode", type);
            } else if ("huodong".equals(code)) {
                // The tag on the tile itself is the "code&type" string, so the item JSON is read
                // from the name view's tag instead.
                view = view.findViewById(R.id.work_role_item_name_tv);
                Object tag = view.getTag();
                if (tag != null) {
                    JSONObject jsonObject = (JSONObject) tag;
                    intent.setClass(getActivity(), ProtocolViewActivity.class);
                    intent.putExtra("full", true);
                    intent.putExtra("mode", type);
                    intent.putExtra("title", jsonObject.optString("name"));
                    intent.putExtra("http_url", jsonObject.optString("link"));
                }
            } else if ("liuyanban".equals(code)) {
                intent.setClass(getActivity(), CommentActivity.class);
                intent.putExtra("refId", AppConfig.selectedPosition);
                intent.putExtra("type", 6);
                intent.putExtra("isclinic", true);
                // Both comment counts are zeroed before opening the comments screen, so the
                // onResume repaint hides these badges until loadIconNumber fetches fresh counts.
                CalendarConstants.commentCount = 0;
                CalendarConstants.clinicCommentCount = 0;
            } else if ("paibanguan".equals(code)) {
                intent.setClass(getActivity(), DoctorOrdersCalendarActivity.class);
                intent.putExtra("mode", type);
                if (type == 0)
                    intent.putExtra("editSchedule", clinicEditSchedule);
                else
                    intent.putExtra("editSchedule", doctorEditSchedule);
            }

            // Guards against the cases above where no target class was set.
            if (intent.getComponent() != null)
                startActivity(intent);
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!ClickGuard.isClickAllowed()) return;
            int id = view.getId();
            switch (id) {
                case R.id.title_tv:
                    // Toggles the list only when there are clinic rows: if the list is showing, it
                    // collapses, and otherwise it expands.
                    if (clinicLayout.getChildCount() > 0)
                        hide(clinicParentV.isShown());
                    break;
                // Tapping the backdrop or the scroll area around the list collapses it.
                case R.id.hwf_clinic_parent_layout_rl:
                case R.id.hwf_clinic_parent_scroll_layout_rl:
                    hide(true);
                    break;
                case R.id.clinic_fans_number_tv:
                    Intent intent = new Intent(getActivity(), UeFansListActivity.class);
                    intent.putExtra("clinicId", AppConfig.selectedPosition);
                    startActivity(intent);
                    break;
                // Refreshes the clinic list and grid, with the loading dialog.
                case R.id.right_iv:
                    loadData(true);
                    break;
            }
        }
    };

    /**
     * Zeroes all four counts before the request, so badges from the previous clinic are not shown
     * if the request fails. onFinish repaints with whatever the counts hold at that point.
     */
    private void loadIconNumber() {
        CalendarConstants.taskCount = CalendarConstants.commentCount = CalendarConstants.clinicOrderCount = CalendarConstants.clinicCommentCount = 0;
        ApiRequests.getDoctorIcon(getActivity(), AppConfig.selectedPosition, new LoginCallback(getActivity()) {
            @Override
            public void onSuccess(Response response, JSONObject jsonObject) {
                super.onSuccess(response, jsonObject);
                int resCode = jsonObject.optInt("resCode");
                if (resCode == 0) {
                    CalendarConstants.taskCount = jsonObject.optInt("taskCount");
                    CalendarConstants.commentCount = jsonObject.optInt("commentIconCount");

                    // The "myclinic" block is optional; when it is missing, the clinic-side counts
                    // stay 0 from the reset above.
                    JSONObject myClinic = jsonObject.optJSONObject("myclinic");
                    if (myClinic != null) {
                        CalendarConstants.clinicOrderCount = myClinic.optInt("orderCount");
                        CalendarConstants.clinicCommentCount = myClinic.optInt("commentIconCount");
                    }
                } else
                    handleStatus(resCode, jsonObject.optString("resMsg"));
            }

            @Override
            public void onFailure(Request request, IOException e) {
                super.onFailure(request, e);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                buildIconNumber();
            }
        });
    }


    /**
     * Fetches the user's clinics. The loading dialog is shown only when isLoad is true and the
     * fragment is visible. On resCode 0 it stores the list and rebuilds everything through
     * buildClinic; any other code goes to handleStatus with the server message.
     */
    @Override
    protected void loadData(boolean isLoad) {
        if (isLoad && isVisible())
            loading.showLoading(getActivity());
        ApiRequests.getMyStudio(getActivity(), new LoginCallback(getActivity()) {
            @Override
            public void onSuccess(Response response, JSONObject result) {
                super.onSuccess(response, result);
                int resCode = result.optInt("resCode");
                if (resCode == 0) {
                    clinsJson = result.optJSONArray("pgResultList");
                    buildClinic();
                } else
                    handleStatus(resCode, result.optString("resMsg"));
            }

            @Override
            public void onFailure(Request request, IOException e) {
                super.onFailure(request, e);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // The dialog is dismissed in onFinish, whatever the outcome, whenever it exists.
                if (loading != null)
                    loading.dismiss();
            }
        });
    }

    /**
     * Maps a tile code to its built-in drawable; codes not in the map fall back to the generic
     * default image.
     */
    private int getViewDefIcon(String code) {
        if (iconMap == null)
            iconMap = buildViewIconMap();
        return iconMap.containsKey(code) ? iconMap.get(code) : R.drawable.bg_imgdefault;
    }

    /**
     * Holds the nine tile codes that roleClickListener recognises, except "huodong", which has no
     * entry and uses the default image.
     */
    private HashMap<String, Integer> buildViewIconMap() {
        HashMap<String, Integer> map = new HashMap<>();
        map.put("order", R.drawable.icon_dingdan);
        map.put("show", R.drawable.icon_dongtai);
        map.put("dossier", R.drawable.icon_bingli);
        map.put("youyibao", R.drawable.icon_uepay);
        map.put("edit", R.drawable.icon_news);
        map.put("mangerRole", R.drawable.icon_usermanager);
        map.put("mangerWork", R.drawable.icon_workshop);
        map.put("liuyanban", R.drawable.icon_liuyanban);
        map.put("paibanguan", R.drawable.icon_mission);
        return map;
    }
}

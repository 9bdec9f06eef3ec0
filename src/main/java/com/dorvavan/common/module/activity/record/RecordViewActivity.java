/*
 * Shows one medical record fetched from the server by id. It fills the header fields and picture
 * row, draws a list of course entries, each with its own suggestions, and draws a list of
 * supplementary comments. enterMode picks between the owner view (0 or 1), which can edit the
 * record and its courses, and the other view (2 or 3), which can remind the patient and add
 * supplements; mode 2 alone can add and delete course suggestions. Every child screen except
 * QuickReplyListActivity is started for a result, and any RESULT_OK return reloads the record,
 * which rebuilds all dynamic rows. The last successful response is kept in obj, and deleteFlag and
 * userId are taken from it before the lists are drawn.
 */
package com.dorvavan.common.module.activity.record;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.okhttp.Response;
import com.dorvavan.common.DorvavanApp;
import com.dorvavan.common.module.activity.UeGPBaseActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppConfig;
import unnamed.AppResourceIds;
import unnamed.AppUtils;
import unnamed.ApiRequests2;
import unnamed.ClickGuard;
import unnamed.DateUtil;
import unnamed.DialogFactory;
import unnamed.GlideUtil;
import unnamed.ImageSelector;
import unnamed.JsonArrayUtils;
import unnamed.LoginCallback;
import unnamed.ValidateUtils;

/**
 * 病历详情查看
 */
public class RecordViewActivity extends UeGPBaseActivity implements OnClickListener {

    /**
     * Read from the "id" extra, or -1 when it is absent. It is sent with the detail request and
     * passed to every child screen as the record reference.
     */
    protected int dossierId;// 病历Id
    /**
     * Values of 1 or less select the owner view and 2 or 3 select the other view. Larger values
     * match neither branch in init, so the course area keeps the layout's defaults.
     */
    protected int enterMode = 0;
    /**
     * Refreshed on every successful load. Any nonzero value hides the add, edit and delete
     * controls that modes 2 and 3 would otherwise offer.
     */
    protected int deleteFlag = 0;//1:已删除
    /**
     * Set from the "first" extra. It is cleared after the course-creation screen is opened once,
     * so the reload that runs when that screen returns does not open it again.
     */
    protected boolean first = false;// 为true时进入后打开病程创建页

    protected LinearLayout main_ll;
    protected LinearLayout pic_ll;
    protected TextView name_tv;
    protected TextView sex_tv;
    protected TextView age_tv;
    protected TextView depart_tv;
    protected TextView date_tv;
    protected TextView diagnose_tv;
    protected TextView exhort_tv;
    protected TextView del_tv;
    protected LinearLayout course_main_ll;
    protected ImageView course_iv;
    /**
     * Picture tile widths in pixels: the screen width minus a fixed dp margin, split into 3 or 5
     * columns. For example, at 1080 px and density 3, width is (1080-180)/3=300, widthD is
     * (1080-150)/3=310 and widthS is (1080-180)/5=180.
     */
    protected int width;
    protected int widthD;
    protected int widthS;

    /**
     * The record's "creator" value from the last load. Modes 2 and 3 pass it as the chat target to
     * QuickReplyListActivity.
     */
    protected int userId;
    /**
     * Starts as an empty object, so the edit check in onClick (isNull("id")) blocks editing until
     * a record has loaded. It is replaced by the whole response on each successful load.
     */
    protected JSONObject obj = new JSONObject();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // init must run before loadData, because the load callback writes into the views that init
        // looks up.
        super.onCreate(savedInstanceState);
        setContentView(AppResourceIds.Layout.act_record_view);
        init();
        loadData(true);
    }

    protected void init() {
        dossierId = this.getIntent().getIntExtra("id", -1);
        enterMode = this.getIntent().getIntExtra("enterMode", 0);
        first = getIntent().getBooleanExtra("first", false);
        pic_ll = (LinearLayout) findViewById(AppResourceIds.Id.pic_ll);
        // The margin expression is a float. It is cast to int first and then divided with integer
        // division, so any remainder is dropped.
        width = (int) (DorvavanApp.dm.widthPixels - 60 * DorvavanApp.dm.density) / 3;
        widthD = (int) (DorvavanApp.dm.widthPixels - 50 * DorvavanApp.dm.density) / 3;
        widthS = (int) (DorvavanApp.dm.widthPixels - 60 * DorvavanApp.dm.density) / 5;
        course_iv = (ImageView) findViewById(AppResourceIds.Id.course_iv);
        course_iv.setOnClickListener(this);
        main_ll = (LinearLayout) findViewById(AppResourceIds.Id.main_ll);
        course_main_ll = (LinearLayout) findViewById(AppResourceIds.Id.course_main_ll);
        name_tv = (TextView) findViewById(AppResourceIds.Id.name_tv);
        sex_tv = (TextView) findViewById(AppResourceIds.Id.sex_tv);
        age_tv = (TextView) findViewById(AppResourceIds.Id.age_tv);
        depart_tv = (TextView) findViewById(AppResourceIds.Id.depart_tv);
        date_tv = (TextView) findViewById(AppResourceIds.Id.date_tv);
        diagnose_tv = (TextView) findViewById(AppResourceIds.Id.diagnose_tv);
        exhort_tv = (TextView) findViewById(AppResourceIds.Id.exhort_tv);
        findViewById(AppResourceIds.Id.info_rl).setOnClickListener(this);
        findViewById(AppResourceIds.Id.diagnose_ll).setOnClickListener(this);
        findViewById(AppResourceIds.Id.exhort_ll).setOnClickListener(this);
        findViewById(AppResourceIds.Id.report_pic_ll).setOnClickListener(this);
        findViewById(AppResourceIds.Id.course_tv).setOnClickListener(this);
        findViewById(AppResourceIds.Id.supply_add_ll).setOnClickListener(this);
        findViewById(AppResourceIds.Id.back_iv).setOnClickListener(this);
        // Sets the icon and texts of the course prompt area for the owner view. Modes 2 and 3 get
        // reminder wording, and the detail arrow is hidden.
        if (enterMode <= 1) {
            course_iv.setImageResource(AppResourceIds.Drawable.icon_add_bingcheng);
            ((TextView) findViewById(AppResourceIds.Id.course_tx_tv)).setText("创建病程，完善病历");
            ((TextView) findViewById(AppResourceIds.Id.course_notice_tv)).setText("我的病程");
            ((TextView) findViewById(AppResourceIds.Id.course_tv)).setText("病历信息不完整，请创建病程");
            findViewById(AppResourceIds.Id.detail_iv).setVisibility(View.VISIBLE);
        } else if (enterMode == 2 || enterMode == 3) {
            course_iv.setImageResource(AppResourceIds.Drawable.icon_tixing);
            ((TextView) findViewById(AppResourceIds.Id.course_notice_tv)).setText("患者病程");
            ((TextView) findViewById(AppResourceIds.Id.course_tv)).setText("病历信息不完整，提醒创建病程");
            ((TextView) findViewById(AppResourceIds.Id.course_tx_tv)).setText("当前患者还未创建病程，点击提醒患者创建");
            findViewById(AppResourceIds.Id.detail_iv).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Every click is dropped unless ClickGuard.isIntervalElapsed(300) returns true, which
        // guards against rapid repeated taps.
        if (ClickGuard.isIntervalElapsed(300)) {
            int id = v.getId();
            if (id == AppResourceIds.Id.info_rl || id == AppResourceIds.Id.diagnose_ll
                    || id == AppResourceIds.Id.exhort_ll || id == AppResourceIds.Id.report_pic_ll) {
                // Record editing is offered only in the owner view and only after a record has
                // loaded. The raw record JSON is handed to RecordAddActivity along with the record
                // id.
                if (enterMode <= 1 && !obj.isNull("id")) {
                    Intent recordIntent = new Intent(this, RecordAddActivity.class);
                    recordIntent.putExtra("record", obj.toString());
                    recordIntent.putExtra("id", dossierId);
                    this.startActivityForResult(recordIntent, 1);
                }
            } else if (id == AppResourceIds.Id.course_iv || id == AppResourceIds.Id.course_tv) {
                // In the owner view this creates a course. In modes 2 and 3 it opens the quick
                // reply list aimed at the record's creator; that screen is started without a
                // result, so returning from it does not reload.
                if (enterMode <= 1) {
                    Intent courseIntent = new Intent(this, CourseAddActivity.class);
                    courseIntent.putExtra("id", dossierId);
                    startActivityForResult(courseIntent, 1);
                } else if (enterMode == 2 || enterMode == 3) {
                    Intent intent = new Intent(this, QuickReplyListActivity.class);
                    intent.putExtra("ImTargetId", userId + "");
                    intent.putExtra("recordView", true);
                    startActivity(intent);
                }
            } else if (id == AppResourceIds.Id.supply_add_ll) {
                // itemType 4 with the record id as refId marks a record-level supplement. Course
                // suggestions use itemType 2 with the course id instead.
                Intent supplyIntent = new Intent(this, SuggestActivity.class);
                supplyIntent.putExtra("refId", dossierId);
                supplyIntent.putExtra("itemType", 4);
                this.startActivityForResult(supplyIntent, 1);
            } else if (id == AppResourceIds.Id.back_iv) {
                finish();
            }
        }
    }

    /**
     * 病历详情查询
     */
    @Override
    protected void loadData(boolean showDialog) {
        // The loading indicator is shown whatever showDialog is; the flag is only forwarded to the
        // superclass. onFinish hides the indicator again.
        super.loadData(showDialog);
        loading.showLoading(RecordViewActivity.this);
        ApiRequests2.findDossierDetail(RecordViewActivity.this, dossierId, new LoginCallback(RecordViewActivity.this) {
            @Override
            public void onSuccess(Response response, JSONObject obj) {
                super.onSuccess(response, obj);
                // resCode 0 means success. Any other code is passed with resMsg to handleStatus,
                // and the screen keeps its previous contents.
                int resCode = obj.optInt("resCode");
                if (resCode == 0) {
                    // The response is stored, and deleteFlag is read, before the lists are drawn.
                    // This order matters because initSuggests and initSupplys decide which
                    // controls to show from deleteFlag, and onClick depends on obj having an "id".
                    RecordViewActivity.this.obj = obj;
                    userId = RecordViewActivity.this.obj.optInt("creator");
                    deleteFlag = RecordViewActivity.this.obj.optInt("deleteFlag");
                    String name = RecordViewActivity.this.obj.optString("name");
                    int gender = RecordViewActivity.this.obj.optInt("gender");
                    int age = RecordViewActivity.this.obj.optInt("age");
                    JSONObject department = RecordViewActivity.this.obj.optJSONObject("department");
                    String date = DateUtil.formatDate(RecordViewActivity.this.obj.optLong("handleDay"));
                    String diagnosis = RecordViewActivity.this.obj.optString("diagnosisResults");
                    String exhort = RecordViewActivity.this.obj.optString("patientCondition");
                    JSONArray picList = RecordViewActivity.this.obj.optJSONArray("picList");
                    name_tv.setText(name);
                    // A gender of 0 shows one label and any other value, including a missing field
                    // read as 0 by optInt, follows the same rule.
                    sex_tv.setText(gender == 0 ? "女" : "男");
                    age_tv.setText(age + "");
                    depart_tv.setText(department != null ? department.optString("name") : "");
                    date_tv.setText(date + " 就诊");
                    diagnose_tv.setText(diagnosis);
                    exhort_tv.setText(exhort);
                    // The report picture block is shown only when picList exists and has at least
                    // one entry; otherwise the whole block is hidden.
                    if (picList != null && picList.length() > 0) {
                        ImageSelector.showImages(RecordViewActivity.this, RecordViewActivity.this, pic_ll, picList, width,
                                AppUtils.getDimen(AppResourceIds.Dimen.dp5), "link");
                        findViewById(AppResourceIds.Id.report_pic_ll).setVisibility(View.VISIBLE);
                    } else findViewById(AppResourceIds.Id.report_pic_ll).setVisibility(View.GONE);

                    // Each load draws the courses in default order (isRotate false), so any order
                    // the user toggled is reset after a reload.
                    initCourses(RecordViewActivity.this.obj, false);
                    JSONArray commentList = RecordViewActivity.this.obj.optJSONArray("commentList");
                    initSupplys(commentList);
                    // Opens course creation once after the first successful load, in the owner
                    // view only. In modes 2 and 3 first stays true but has no effect.
                    if (first) {
                        if (enterMode <= 1) {
                            Intent intent = new Intent(RecordViewActivity.this, CourseAddActivity.class);
                            intent.putExtra("id", dossierId);
                            startActivityForResult(intent, 1);
                            first = false;
                        }
                    }
                } else handleStatus(resCode, obj.optString("resMsg"));
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (loading != null) loading.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any child returning RESULT_OK triggers a full reload, whatever the request code; every
        // child here is started with request code 1.
        if (resultCode == this.RESULT_OK) {
            loadData(true);
        }
    }

    /**
     * Clears and rebuilds the course rows from j's dossierRecordList. isRotate picks the sort
     * direction passed to JsonArrayUtils.sortByDoctorTime and the icon on order_tv. The order_tv
     * listener is replaced on each call and captures the current flag, so taps flip it: false,
     * then true, then false, each rebuilding from the same j with no network request.
     */
    protected void initCourses(final JSONObject j, final boolean isRotate) {
        final JSONArray courseList = j.optJSONArray("dossierRecordList");
        course_main_ll.removeAllViews();
        if (courseList != null && courseList.length() > 0) {
            findViewById(AppResourceIds.Id.order_tv).setVisibility(View.VISIBLE);
            int resId = isRotate ? AppResourceIds.Drawable.icon_newest_down : AppResourceIds.Drawable.icon_newest;
            ((TextView) findViewById(AppResourceIds.Id.order_tv)).setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
            findViewById(AppResourceIds.Id.order_tv).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    initCourses(j, !isRotate);
                }
            });

            // When courses exist, the "incomplete record" prompt is hidden. In modes 2 and 3 the
            // reminder area is hidden as well.
            findViewById(AppResourceIds.Id.course_tv).setVisibility(View.GONE);
            if (enterMode == 2 || enterMode == 3) {
                findViewById(AppResourceIds.Id.course_remind_ll).setVisibility(View.GONE);
            }
            JSONArray sortedArray = JsonArrayUtils.sortByDoctorTime(courseList, isRotate);
            for (int i = 0; i < sortedArray.length(); i++) {
                final JSONObject object = sortedArray.optJSONObject(i);
                JSONArray picList = object.optJSONArray("picList");
                final int courseId = object.optInt("id");
                String title = object.optString("title");
                String content = object.optString("content");
                String date = DateUtil.formatDate(object.optLong("doctorTime"));
                // The row is inflated without a parent and then added to course_main_ll, which was
                // emptied above, so rows do not pile up across reloads.
                View itemView = LayoutInflater.from(this).inflate(AppResourceIds.Layout.v_record_mode_course, null);
                course_main_ll.addView(itemView);
                ImageSelector.showImages(RecordViewActivity.this, RecordViewActivity.this, (LinearLayout) itemView.findViewById(AppResourceIds.Id.pic_ll), picList,
                        widthD, AppUtils.getDimen(AppResourceIds.Dimen.dp5), "link");
                ((TextView) itemView.findViewById(AppResourceIds.Id.title_tv)).setText(title);
                ((TextView) itemView.findViewById(AppResourceIds.Id.content_tv)).setText(content);
                ((TextView) itemView.findViewById(AppResourceIds.Id.visit_tv)).setText(date);
                // head_rl is hidden on the first row only. tail_rl is shown only on the last row
                // and is set only in the owner view; in other modes it keeps its layout default.
                itemView.findViewById(AppResourceIds.Id.head_rl).setVisibility(i == 0 ? View.GONE : View.VISIBLE);
                if (enterMode <= 1) {
                    itemView.findViewById(AppResourceIds.Id.tail_rl).setVisibility(i == sortedArray.length() - 1 ? View.VISIBLE : View.GONE);
                }
                // Tapping a course opens it for editing with its JSON, course id and mode. In
                // modes 2 and 3 the tap does nothing.
                itemView.findViewById(AppResourceIds.Id.course_ll).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (enterMode <= 1) {
                            Intent intent = new Intent(RecordViewActivity.this, CourseAddActivity.class);
                            intent.putExtra("CourseJson", object.toString());
                            intent.putExtra("id", dossierId);
                            intent.putExtra("courseId", courseId);
                            intent.putExtra("enterMode", enterMode);
                            startActivityForResult(intent, 1);
                        }
                    }
                });
                // Each course row gets its own suggestion list, built from the course object's
                // commentList.
                initSuggests(object, itemView);
            }
        } else {
            findViewById(AppResourceIds.Id.order_tv).setVisibility(View.GONE);
            findViewById(AppResourceIds.Id.course_tv).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills one course row with its suggestions. It wires long-press delete for mode 2 on records
     * that are not deleted, and shows the add-suggestion button under the same conditions. The row
     * was freshly inflated, so its suggestion container starts empty.
     */
    protected void initSuggests(JSONObject j, View courseView) {
        final int courseId = j.optInt("id");
        JSONArray suggestions = j.optJSONArray("commentList");
        if (suggestions != null && suggestions.length() > 0) {
            LinearLayout advise_list_ll = (LinearLayout) courseView.findViewById(AppResourceIds.Id.suggest_list_ll);
            for (int i = 0; i < suggestions.length(); i++) {
                // The suggestion block is made visible only inside the loop, so it stays in its
                // layout state when the course has no suggestions.
                courseView.findViewById(AppResourceIds.Id.suggest_ll).setVisibility(View.VISIBLE);
                final JSONObject suggestion = suggestions.optJSONObject(i);
                View advieview = LayoutInflater.from(this).inflate(AppResourceIds.Layout.v_record_mode_course_advise, null);
                advise_list_ll.addView(advieview);
                // An empty or missing content field hides the text view instead of showing a blank
                // line.
                if (ValidateUtils.isEmpty(suggestion.optString("content"))) {
                    advieview.findViewById(AppResourceIds.Id.content_tv).setVisibility(View.GONE);
                } else {
                    advieview.findViewById(AppResourceIds.Id.content_tv).setVisibility(View.VISIBLE);
                    ((TextView) advieview.findViewById(AppResourceIds.Id.content_tv)).setText(suggestion.optString("content"));
                }
                JSONObject user = suggestion.optJSONObject("user");
                // Without a user object, the clinic, name and avatar views keep their layout
                // defaults.
                if (user != null) {
                    TextView clinic_name_tv = (TextView) advieview.findViewById(AppResourceIds.Id.clinic_name_tv);
                    clinic_name_tv.setVisibility(View.VISIBLE);
                    clinic_name_tv.setText(user.optString("clinicName"));
                    ((TextView) advieview.findViewById(AppResourceIds.Id.name_tv)).setText(ValidateUtils.isEmpty(user.optString("name")) ? user.optString("nickName") : user.optString("name"));
                    String logoLink = user.optString("logoLink");
                    ImageView head_iv = (ImageView) advieview.findViewById(AppResourceIds.Id.head_iv);
                    GlideUtil.loadThumbnail(this, logoLink, AppResourceIds.Drawable.bg_photo_empty, head_iv, true);
                }
                ((TextView) advieview.findViewById(AppResourceIds.Id.date_tv)).setText(DateUtil.formatDateWithPattern(suggestion.optLong("createTime"), "MM-dd HH:mm"));
                JSONArray picList = suggestion.optJSONArray("picList");
                if (picList != null && picList.length() > 0) {
                    ImageSelector.showImages(RecordViewActivity.this, RecordViewActivity.this,
                            (LinearLayout) advieview.findViewById(AppResourceIds.Id.pic_ll), picList, widthS,
                            AppUtils.getDimen(AppResourceIds.Dimen.dp5), "link");
                }

                advieview.findViewById(AppResourceIds.Id.head_ll).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                // Long-press delete is wired only in mode 2 when deleteFlag is 0. Confirming calls
                // commentDelete with the suggestion id, the course id, the suggestion's creator
                // and type 2. Returning false leaves the long click unconsumed.
                if (enterMode == 2 && deleteFlag == 0) {
                    advieview.setOnLongClickListener(new OnLongClickListener() {

                        @Override
                        public boolean onLongClick(View v) {
                            final Dialog d = DialogFactory.showDeleteDialog(RecordViewActivity.this, "确定删除医生建议？");
                            d.findViewById(AppResourceIds.Id.del_tv).setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    loading.showLoading(RecordViewActivity.this);
                                    commentDelete(suggestion.optInt("id"), courseId, suggestion.optInt("creator"), 2);
                                    d.dismiss();
                                }
                            });
                            return false;
                        }
                    });
                }
                // The separator line is hidden under the last suggestion only.
                if (i == suggestions.length() - 1) {
                    advieview.findViewById(AppResourceIds.Id.line_tv).setVisibility(View.GONE);
                }
            }
        }

        // The add-suggestion button appears only in mode 2 on records that are not deleted. It
        // opens SuggestActivity with the course id as refId and itemType 2.
        if (deleteFlag == 0 && enterMode == 2) {
            courseView.findViewById(AppResourceIds.Id.suggest_tv).setVisibility(View.VISIBLE);
            courseView.findViewById(AppResourceIds.Id.suggest_tv).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(RecordViewActivity.this, SuggestActivity.class);
                    intent.putExtra("refId", courseId);
                    intent.putExtra("itemType", 2);
                    startActivityForResult(intent, 1);
                }
            });
        } else {
            courseView.findViewById(AppResourceIds.Id.suggest_tv).setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the record-level supplement list. count tracks how many entries the current user
     * may edit, found by comparing AppConfig.selectedIndex with each comment user's id. With
     * entries present, the add row is shown in modes 2 and 3 only when count is 0. For example,
     * three comments with one owned give count 1, so the add row is hidden.
     */
    protected void initSupplys(JSONArray commentList) {
        LinearLayout supply_container_ll = (LinearLayout) findViewById(AppResourceIds.Id.doctor_supply_ll);
        supply_container_ll.removeAllViews();
        if (commentList != null && commentList.length() > 0) {
            findViewById(AppResourceIds.Id.supply_main_ll).setVisibility(View.VISIBLE);
            // The add row may be shown here first; the count check after the loop sets its final
            // visibility.
            if ((enterMode == 2 || enterMode == 3) && deleteFlag == 0) {
                findViewById(AppResourceIds.Id.supply_add_ll).setVisibility(View.VISIBLE);
            }
            int count = 0;
            for (int i = 0; i < commentList.length(); i++) {
                final JSONObject comment = commentList.optJSONObject(i);
                final int commentId = comment.optInt("id");
                // Each comment's user object is read without a null check here, so every comment
                // must carry one.
                JSONObject u = comment.optJSONObject("user");
                String logoLink = u.optString("logoLink");
                final int creator = u.optInt("id");
                JSONObject clinic = u.optJSONObject("myClinic");
                // The user's name is shown, falling back to nickName when name is empty.
                String name = ValidateUtils.isEmpty(u.optString("name")) ? u.optString("nickName") : u.optString("name");
                String clinic_name;
                // The clinic name comes from myClinic's name when that object exists, otherwise
                // from the user's clinicName. The view is hidden if the result is empty.
                if (clinic != null) {
                    clinic_name = clinic.optString("name");
                } else {
                    clinic_name = u.optString("clinicName");
                }
                View supplyView = LayoutInflater.from(this).inflate(AppResourceIds.Layout.v_record_mode_supply, null);
                supply_container_ll.addView(supplyView);
                ImageView head_iv = (ImageView) supplyView.findViewById(AppResourceIds.Id.head_iv);
                GlideUtil.loadThumbnail(this, logoLink, AppResourceIds.Drawable.bg_photo_empty, head_iv, true);
                ((TextView) supplyView.findViewById(AppResourceIds.Id.name_tv)).setText(name);
                TextView clinic_name_tv = (TextView) supplyView.findViewById(AppResourceIds.Id.clinic_name_tv);
                if (ValidateUtils.isEmpty(clinic_name)) {
                    clinic_name_tv.setVisibility(View.GONE);
                } else {
                    clinic_name_tv.setText(clinic_name);
                    clinic_name_tv.setVisibility(View.VISIBLE);
                }
                ((TextView) supplyView.findViewById(AppResourceIds.Id.date_tv)).setText(
                        DateUtil.formatDateWithPattern(comment.optLong("createTime"), "MM-dd HH:mm"));

                String content = comment.optString("content");
                // Empty content hides the text view. Non-empty content is set but its visibility
                // is left as the layout defines it.
                if (ValidateUtils.isEmpty(content)) {
                    ((TextView) supplyView.findViewById(AppResourceIds.Id.content_tv)).setVisibility(View.GONE);
                } else {
                    ((TextView) supplyView.findViewById(AppResourceIds.Id.content_tv)).setText(content);
                }

                JSONArray pic_list = comment.optJSONArray("picList");
                if (pic_list != null && pic_list.length() > 0) {
                    ImageSelector.showImages(this, this, (LinearLayout) supplyView.findViewById(AppResourceIds.Id.pic_ll),
                            pic_list, widthS, AppUtils.getDimen(AppResourceIds.Dimen.dp5), "link");
                }

                // The divider is hidden under the last supplement only.
                if (i == commentList.length() - 1) {
                    supplyView.findViewById(AppResourceIds.Id.line_tv).setVisibility(View.GONE);
                }

                if ((enterMode == 2 || enterMode == 3) && deleteFlag == 0) {
                    final ImageView edit_iv = (ImageView) supplyView.findViewById(AppResourceIds.Id.edit_iv);
                    //本地成员的补充才显示编辑菜单
                    if (AppConfig.selectedIndex == creator) {
                        edit_iv.setVisibility(View.VISIBLE);
                        edit_iv.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Edits reuse itemType 4 with the record id as refId, and add the
                                // comment id and its JSON so the editor can fill in existing
                                // values.
                                Intent intent = new Intent(RecordViewActivity.this, SuggestActivity.class);
                                intent.putExtra("refId", dossierId);
                                intent.putExtra("id", commentId);
                                intent.putExtra("itemType", 4);
                                intent.putExtra("json", comment.toString());
                                startActivityForResult(intent, 1);
                            }
                        });
                        // Counted only when an entry is editable. A nonzero total hides the add
                        // row after the loop.
                        count++;
                        // Long-pressing either the picture row or cover_ll opens the same delete
                        // confirmation. Both call commentDelete with the record id and type 4,
                        // using the comment's own creator field.
                        supplyView.findViewById(AppResourceIds.Id.pic_ll).setOnLongClickListener(new OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                final Dialog d = DialogFactory.showDeleteDialog(RecordViewActivity.this, "确定删除补充记录？");
                                d.findViewById(AppResourceIds.Id.del_tv).setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        loading.showLoading(RecordViewActivity.this);
                                        // ClickGuard.isClickAllowed gates the request so a repeated
                                        // tap on the dialog does not send a second delete; if it
                                        // refuses, the dialog stays open.
                                        if (ClickGuard.isClickAllowed()) {
                                            commentDelete(commentId, dossierId, comment.optInt("creator"), 4);
                                            d.dismiss();
                                        }
                                    }
                                });
                                return false;
                            }
                        });
                        supplyView.findViewById(AppResourceIds.Id.cover_ll).setOnLongClickListener(new OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                final Dialog d = DialogFactory.showDeleteDialog(RecordViewActivity.this, "确定删除补充记录？");
                                d.findViewById(AppResourceIds.Id.del_tv).setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (ClickGuard.isClickAllowed()) {
                                            commentDelete(commentId, dossierId, comment.optInt("creator"), 4);
                                            d.dismiss();
                                        }
                                    }
                                });
                                return false;
                            }
                        });
                    }
                }
            }
            // With entries present, the add row is visible only when the viewer owns none of them
            // and the record is in mode 2 or 3 and not deleted; in every other case it is hidden.
            if (count == 0) {
                if ((enterMode == 2 || enterMode == 3) && deleteFlag == 0) {
                    findViewById(AppResourceIds.Id.supply_add_ll).setVisibility(View.VISIBLE);
                } else findViewById(AppResourceIds.Id.supply_add_ll).setVisibility(View.GONE);
            } else {
                findViewById(AppResourceIds.Id.supply_add_ll).setVisibility(View.GONE);
            }
        } else {
            // With no supplements, the owner view hides the whole section. Modes 2 and 3 show the
            // section and its add row when the record is not deleted; for a deleted record they
            // leave both as they were.
            if (enterMode <= 1) {
                findViewById(AppResourceIds.Id.supply_main_ll).setVisibility(View.GONE);
            } else if (enterMode == 2 || enterMode == 3) {
                if (deleteFlag == 0) {
                    findViewById(AppResourceIds.Id.supply_main_ll).setVisibility(View.VISIBLE);
                    findViewById(AppResourceIds.Id.supply_add_ll).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Sends a delete for a comment. recordId is the parent (the course id for type 2 suggestions,
     * the record id for type 4 supplements) and creator is the comment's author.
     */
    private void commentDelete(final int id, final int recordId, final int creator, final int type) {
        loading.showLoading(RecordViewActivity.this);
        ApiRequests2.deleteComment(RecordViewActivity.this, id, recordId, creator, type,
                new LoginCallback(this) {
                    @Override
                    public void onSuccess(Response response, JSONObject obj) {
                        super.onSuccess(response, obj);
                        int resCode = obj.optInt("resCode");
                        if (resCode == 0) {
                            AppUtils.showToast("删除成功！");
                            // A successful delete reloads the whole record, so the deleted row
                            // disappears when the lists are rebuilt.
                            loadData(true);
                        } else handleStatus(resCode, obj.optString("resMsg"));
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Hides the loading indicator that was shown before the delete request.
                        if (loading != null) loading.dismiss();
                    }
                });
    }
}

/*
 * Shows the comment thread for one item, lets the user post top-level comments or replies, and
 * lets them delete their own comments. onCreate reads the item id, type and clinic flag from the
 * intent, wires the list and input views, then calls loadData. loadData puts the "hot" comments
 * first and the "new" comments after them, and records the hot count in hotLen. Posting and
 * deleting call the API and then patch the adapter in place rather than reloading. The shared
 * fields replyId, hotLen and isSubmit carry state between the click handlers and the async
 * callbacks.
 */
package com.dorvavan.common.module.activity.comment;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.okhttp.Response;
import com.dorvavan.common.module.activity.UeGPBaseActivity;
import com.dorvavan.common.module.adpter.CommentAdapter;
import com.dorvavan.common.widget.refresh.PullToRefreshBase;
import com.dorvavan.common.widget.refresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppConfig;
import unnamed.AppResourceIds;
import unnamed.AppUtils;
import unnamed.ApiRequests2;
import unnamed.DialogFactory;
import unnamed.JsonArrayUtils;
import unnamed.LoginCallback;
import unnamed.LoginChecker;
import unnamed.NumberUtils;
import unnamed.ValidateUtils;

/**
 * 评论界面
 */
public class CommentActivity extends UeGPBaseActivity {

    private PullToRefreshListView mPullToRefreshListView;
    private ListView mListView;
    private CommentAdapter commentAdapter;
    private EditText commentEt;
    private View nothing;
    private String comment;
    private boolean isSubmit;
    /**
     * Number of hot comments at the head of the adapter list, set by loadData. A new top-level
     * comment is inserted at this index, so it lands right after the hot block.
     */
    private int hotLen;

    /**
     * Set to the length of the "new" array on each successful load.
     */
    private int count = 0;

    /**
     * Id and type of the item whose comments are shown, read from intent extras. Each is -1 when
     * its extra is absent.
     */
    private int refId;
    private int type;

    /**
     * -1 means the next post is a top-level comment. Any other value is the id of the comment
     * being replied to, set by a reply tap and reset by setCommentEmpty.
     */
    private int replyId = -1;
    private View postView;

    private int position;
    /**
     * When true, the input bar stays hidden until the user taps a reply, and it hides again when
     * reply mode ends.
     */
    private boolean isclinic = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResourceIds.Layout.act_comment);
        // init must run before loadData because loadData's callback uses the adapter, the
        // empty-state view and refId.
        init();
        loadData(true);
    }

    private void init() {
        // Missing extras fall back to -1 or false. With -1 the request is still sent using those
        // values.
        refId = getIntent().getIntExtra("refId", -1);
        type = getIntent().getIntExtra("type", -1);
        isclinic = getIntent().getBooleanExtra("isclinic", false);
        position = getIntent().getIntExtra("position", -1);
        postView = findViewById(AppResourceIds.Id.comment_post_ll);
        if (isclinic) {
            postView.setVisibility(View.GONE);
        }
        mPullToRefreshListView = (PullToRefreshListView) findViewById(AppResourceIds.Id.comment_pull_lv);
        // Only pull-down refresh is enabled. Both listener directions call loadData, which always
        // clears the adapter and reloads the whole page whatever the boolean.
        mPullToRefreshListView.setScrollLoadEnabled(false);
        mPullToRefreshListView.setPullLoadEnabled(false);
        mPullToRefreshListView.setPullRefreshEnabled(true);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData(false);
            }
        });

        mListView = mPullToRefreshListView.getRefreshableView();
        // Type 6 is shown as a message board with transparent 10dp gaps between rows. Other types
        // get no list dividers, and the separate divider view has its margins zeroed.
        if (type == 6) {
            ((TextView) findViewById(AppResourceIds.Id.text_title)).setText("留言板");
            mListView.setDivider(new ColorDrawable(AppUtils.getColor(AppResourceIds.Color.transparent)));
            mListView.setDividerHeight(AppUtils.getDimen(AppResourceIds.Dimen.dp10));
        } else {
            mListView.setDivider(null);
            mListView.setDividerHeight(0);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) findViewById(AppResourceIds.Id.divider).getLayoutParams();
            lp.setMargins(0, 0, 0, 0);
        }
        mListView.setFooterDividersEnabled(false);
        mListView.setHeaderDividersEnabled(false);
        mListView.setCacheColorHint(0);
        mListView.setSelector(new ColorDrawable(0x00000000));
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press on a top-level row passes its adapter position and a parentId of
                // -1. The dialog only appears if the current user wrote the comment.
                JSONObject target = commentAdapter.getItem(position);
                delCommentDialog(target, position, -1);
                return false;
            }
        });
        nothing = findViewById(AppResourceIds.Id.comment_nothing_iv);

        commentEt = (EditText) findViewById(AppResourceIds.Id.comment_et);
        // Posts when the editor action id equals KeyEvent.KEYCODE_BACK. Returning true consumes
        // every editor action, including ones that do not post.
        commentEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == KeyEvent.KEYCODE_BACK) {
                    postComment();
                }
                return true;
            }
        });

        findViewById(AppResourceIds.Id.back_iv).setOnClickListener(onClickListener);//返回事件
        // Tapping the title bar cancels reply mode through setCommentEmpty.
        findViewById(AppResourceIds.Id.title_layout_rl).setOnClickListener(onClickListener);
        buildAdapter();
    }

    /**
     * Reuses the adapter if one already exists. Reply taps inside rows go to the shared
     * onClickListener, and long presses on child replies go to onLongClickListener.
     */
    private void buildAdapter() {
        if (commentAdapter == null) {
            commentAdapter = new CommentAdapter(this, this, type);
        }
        commentAdapter.setReplayOnClinicListener(onClickListener);
        commentAdapter.setChildOnLongClickListener(onLongClickListener);
        mListView.setAdapter(commentAdapter);
    }

    /**
     * 发表评论
     */
    private void postComment() {
        // isSubmit stops a second post while one is in flight; onFinish clears it.
        if (!isSubmit && LoginChecker.checkLogin(this)) {
            comment = commentEt.getText().toString();
            // Whitespace-only input is rejected with a toast and no request. The untrimmed text is
            // what gets sent.
            if (ValidateUtils.isEmpty(comment.trim())) {
                AppUtils.showToast("请输入评论！");
            } else {
                isSubmit = true;
                loading.showLoading(this);
                // In reply mode the post is sent as type 5 against the replied comment's id;
                // otherwise it uses the page's own refId and type. Example: replyId 42 sends rid
                // 42, type 5; replyId -1 with refId 7 and type 3 sends rid 7, type 3.
                final int currType = replyId != -1 ? 5 : type;
                int rid = replyId != -1 ? replyId : refId;
                ApiRequests2.addComment(this, rid, currType, comment, new LoginCallback(CommentActivity.this) {
                    @Override
                    public void onSuccess(Response response, JSONObject obj) {
                        int resCode = obj.optInt("resCode");
                        if (resCode == 0) {
                            // This local refId shadows the field. If the returned refId equals
                            // replyId, the new comment is a reply and is appended to the children
                            // of every adapter row whose id matches.
                            int refId = obj.optInt("refId");
                            if (refId == replyId) {
                                List<Integer> positions = commentAdapter.getItemPositionById(refId);
                                if (positions.size() > 0) {
                                    commentEt.setText("");
                                    for (int i = 0; i < positions.size(); i++) {
                                        commentAdapter.dealChildComment(positions.get(i), obj);
                                    }
                                    commentAdapter.notifyDataSetChanged();
                                }
                                // Reply mode ends after a reply succeeds, even when no matching
                                // parent row was found.
                                setCommentEmpty();
                            } else {
                                commentEt.setText("");
                                // Example: with 3 hot comments the new comment goes to index 3,
                                // the first slot of the "new" section, and the list scrolls there.
                                commentAdapter.addItem(hotLen, obj);
                                mListView.setSelection(hotLen);
                                if (nothing.isShown()) {
                                    nothing.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            String resMsg = obj.optString("resMsg");
                            handleStatus(resCode, resMsg);
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // onFinish releases the isSubmit guard and the spinner whether or not the
                        // post succeeded.
                        isSubmit = false;
                        loading.dismiss();
                    }
                });
                // The keyboard hides as soon as the request is sent, without waiting for the
                // response.
                hideSoftKeyboard();
            }
        }
    }

    //长按删除事件
    private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (v.getId() == AppResourceIds.Id.comment_child_item_ll) {
                // Child reply rows carry two tags: tag_first is the parent comment's id and
                // tag_second is the reply's index in the parent's commentList. Either one falls
                // back to -1 if it cannot be parsed.
                int parentId = NumberUtils.parseInteger(v.getTag(AppResourceIds.Id.tag_first), -1);
                int position = NumberUtils.parseInteger(v.getTag(AppResourceIds.Id.tag_second), -1);
                List<Integer> positions = commentAdapter.getItemPositionById(parentId);
                if (positions.size() > 0) {
                    // The reply object is taken from the first row matching parentId. The index
                    // inside commentList is also the position passed to the dialog.
                    JSONObject target = commentAdapter.getItem(positions.get(0));
                    target = target.optJSONArray("commentList").optJSONObject(position);
                    delCommentDialog(target, position, parentId);
                }
            }
            return false;
        }
    };

    /**
     * 删除评论
     */
    private void delCommentDialog(final JSONObject target, final int position, final int parentId) {
        // Only comments whose creator equals AppConfig.selectedIndex get the dialog; a long press
        // on anyone else's comment does nothing.
        if (target.optInt("creator") == AppConfig.selectedIndex) {
            final Dialog dialog = DialogFactory.showBottomDialog(this);
            ((TextView) dialog.findViewById(AppResourceIds.Id.title_tv)).setText("您确认要删除这条评论吗？");
            Button first_btn = (Button) dialog.findViewById(AppResourceIds.Id.first_btn);
            first_btn.setText("删除");
            Button second_btn = (Button) dialog.findViewById(AppResourceIds.Id.second_btn);
            second_btn.setText("取消");
            first_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    loading.showLoading(CommentActivity.this);
                    // The delete request sends the comment's own id, refId, creator and type, all
                    // read from the JSON that was long-pressed.
                    int id = target.optInt("id");
                    int refId = target.optInt("refId");
                    int creator = target.optInt("creator");
                    int commentType = target.optInt("type");
                    ApiRequests2.deleteComment(CommentActivity.this, id, refId, creator, commentType, new LoginCallback(CommentActivity.this) {
                        @Override
                        public void onSuccess(Response response, JSONObject obj) {
                            int resCode = obj.optInt("resCode");
                            if (resCode == 0) {
                                int commentType = target.optInt("type");
                                // A type 5 comment is a reply. It is removed by index from the
                                // commentList of every row whose id equals parentId, and the new
                                // array is written back into the parent.
                                if (commentType == 5) {
                                    List<Integer> positions = commentAdapter.getItemPositionById(parentId);
                                    for (int i = 0; i < positions.size(); i++) {
                                        JSONObject parentJsonObject = commentAdapter.getItem(positions.get(i));
                                        JSONArray jsonArray = parentJsonObject.optJSONArray("commentList");
                                        jsonArray = JsonArrayUtils.removeAt(jsonArray, position);
                                        try {
                                            parentJsonObject.put("commentList", jsonArray);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } else {
                                    // A top-level comment is removed by its adapter position. When
                                    // the list becomes empty the empty-state image is shown.
                                    commentAdapter.delete(position);
                                    if (commentAdapter.getCount() < 1) {
                                        nothing.setVisibility(View.VISIBLE);
                                    }
                                }
                                // Runs after either branch so the list redraws the removed
                                // comment.
                                commentAdapter.notifyDataSetChanged();
                            } else {
                                String resMsg = obj.optString("resMsg");
                                handleStatus(resCode, resMsg);
                            }
                        }

                        @Override
                        public void onFinish() {
                            // Only the spinner is dismissed here; there is no submit guard to
                            // reset for deletes.
                            if (loading != null) {
                                loading.dismiss();
                            }
                        }
                    });

                }
            });
            second_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Ends both the pull-down and pull-up indicators, since either one may be active.
     */
    public void onRefreshComplete() {
        mPullToRefreshListView.onPullDownRefreshComplete();
        mPullToRefreshListView.onPullUpRefreshComplete();
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            if (viewId == AppResourceIds.Id.back_iv) {
                finish();
            } else if (viewId == AppResourceIds.Id.reply_tv) {
                if (isclinic) {
                    postView.setVisibility(View.VISIBLE);
                }
                replyId = (Integer) view.getTag(AppResourceIds.Id.tag_first);
                String screenName = (String) view.getTag(AppResourceIds.Id.tag_second);
                commentEt.setHint("@" + screenName + " ");
                commentEt.setText("@" + screenName + " ");
                commentEt.setSelection(commentEt.getText().length());
                commentEt.requestFocus();
                AppUtils.showKeyboard(CommentActivity.this, commentEt);
            } else if (viewId == AppResourceIds.Id.title_layout_rl) {
                setCommentEmpty();
            }
        }
    };

    /**
     * Leaves reply mode: the next post becomes top-level again, the input is cleared and its hint
     * reset, and in clinic mode the input bar is hidden.
     */
    private void setCommentEmpty() {
        if (isclinic) {
            postView.setVisibility(View.GONE);
        }
        replyId = -1;
        commentEt.setText("");
        commentEt.setHint("写评论");
        AppUtils.hideKeyboard(this, commentEt);
    }

    @Override
    protected void loadData(final boolean is_refresh) {
        // Every load, including a pull-down refresh, shows the blocking spinner.
        loading.showLoading(this);
        ApiRequests2.findCommentPage(this, refId, type, new LoginCallback(this) {
            @Override
            public void onSuccess(Response response, JSONObject obj) {
                int resCode = obj.optInt("resCode");
                if (resCode == 0) {
                    JSONObject resultMap = obj.optJSONObject("resultMap");
                    JSONArray hotJsonArray = resultMap.optJSONArray("hot");
                    JSONArray newsJsonArray = resultMap.optJSONArray("new");
                    // The adapter is cleared and hotLen reset before merging. With no hot array,
                    // new top-level posts are therefore inserted at index 0.
                    commentAdapter.clear();
                    hotLen = 0;
                    ArrayList<JSONObject> list = new ArrayList<JSONObject>();
                    if (hotJsonArray != null) {
                        hotLen = hotJsonArray.length();
                        for (int i = 0; i < hotJsonArray.length(); i++) {
                            JSONObject jsonObject = hotJsonArray.optJSONObject(i);
                            // The last hot comment is flagged with split = 1 to mark the boundary
                            // between hot and new. Example: with 3 hot comments, index 2 gets the
                            // flag.
                            if (i == hotJsonArray.length() - 1) {
                                try {
                                    jsonObject.put("split", 1);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            list.add(jsonObject);
                        }
                    }
                    if (newsJsonArray != null) {
                        count = newsJsonArray.length();
                        for (int i = 0; i < newsJsonArray.length(); i++) {
                            list.add(newsJsonArray.optJSONObject(i));
                        }
                    }
                    // The empty-state image shows only when both arrays are missing or empty.
                    if (list.isEmpty()) {
                        nothing.setVisibility(View.VISIBLE);
                    } else {
                        nothing.setVisibility(View.GONE);
                    }
                    commentAdapter.setList(list);
                } else {
                    String resMsg = obj.optString("resMsg");
                    handleStatus(resCode, resMsg);
                }
            }

            @Override
            public void onFinish() {
                // Stops the refresh indicator and the spinner whether the load succeeded or
                // failed.
                onRefreshComplete();
                if (loading != null) {
                    loading.dismiss();
                }
            }
        });

    }
}

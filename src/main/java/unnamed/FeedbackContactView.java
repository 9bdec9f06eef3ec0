/*
 * Shows a tappable contact row inside a chat screen and lets the user type a contact string in a
 * dialog. The string is saved as the "contact_info" key of a JSON "extra" field on the account's
 * own contact record, through ContactManagerImpl. inflateView must run first: it adds the row,
 * fills it from FeedbackContactConfig.defaultContact or a per-user cached value, then requests the
 * remote record. contactCallback reconciles the remote value with the configured default, and
 * saveCallback refreshes the row after a dialog save. Callbacks post their view updates to a
 * Handler that is bound to the looper of the thread that built this object.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.kit.chat.widget.ChattingReplayBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import com.taobao.statistic.TBS;

public class FeedbackContactView implements View.OnClickListener {

    private TextView phoneView;
    private TextView hintView;
    private ViewGroup container;
    private Activity activity;
    private Handler handler;
    private ChattingReplayBar replayBar;
    private LayoutInflater inflater;
    public AccountSession conversation;
    private ContactManagerImpl contactManager;
    private String contactId;
    /**
     * Raw JSON text of the remote "extra" field, stored before parsing. Saves merge the new
     * contact_info into it, so the other keys are kept rather than replaced.
     */
    private String contactInfo;
    /**
     * Guards inflateView, so the layout is added to the container only once per instance.
     */
    private boolean inflated;
    private EditText inputEdit;
    /**
     * Text last confirmed in the dialog. saveCallback displays it, and showFirstTimeDialog treats
     * a non-empty value as already answered.
     */
    private String pendingContact;
    private IWxCallback contactCallback;
    private IWxCallback saveCallback;
    private IWxCallback emptyCallback;

    /**
     * The account must be non-null, because its contact manager is read here. That manager must be
     * a ContactManagerImpl, or the cast throws ClassCastException. The callbacks are built first
     * but only fire after inflateView or the dialog issues requests.
     */
    public FeedbackContactView(Activity activity, ViewGroup parent, String contactId,
            AccountSession account, ChattingReplayBar replay) {
        this.handler = new Handler();
        this.inflated = false;
        this.contactCallback = new IWxCallback() {
            public void onSuccess(Object... result) {
                // Only the first element of a List result is used; any other result shape is
                // ignored.
                if (result != null && result.length > 0
                        && result[0] instanceof List) {
                    List contacts = (List) result[0];
                    if (contacts != null && contacts.size() > 0) {
                        UserProfile profile = (UserProfile) contacts.get(0);
                        FeedbackContactView.this.contactInfo = profile.extra;
                        String contactText = null;

                        try {
                            if (!TextUtils
                                    .isEmpty(FeedbackContactView.this.contactInfo)) {
                                JSONObject extra = new JSONObject(
                                        FeedbackContactView.this.contactInfo);
                                // optString yields an empty string when the key is absent, and the
                                // checks below treat that the same as no contact.
                                contactText = extra
                                        .optString("contact_info");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        final String defaultContact = FeedbackContactConfig.defaultContact;
                        // With no configured default, or a default equal to the remote value, the
                        // remote value drives the row. Otherwise the default is written back to
                        // the server and the row keeps what inflateView showed. Example: default
                        // "123" and remote "456" sends contact_info "123"; default empty and
                        // remote "456" shows "456".
                        if (TextUtils.isEmpty(defaultContact)
                                || defaultContact.equals(contactText)) {
                            final String contactText1 = contactText;
                            FeedbackContactView.this.handler
                                    .post(new Runnable() {
                                        public void run() {
                                            // Whitespace-only text counts as empty. A real value
                                            // is shown and the hint switches to the label text in
                                            // the gray_02 colour. The value is cached under userId
                                            // + "FeedbackContact", so inflateView can show it
                                            // before the server answers next time.
                                            if (!TextUtils
                                                    .isEmpty(contactText1)
                                                    && !TextUtils
                                                            .isEmpty(contactText1
                                                                    .trim())) {
                                                FeedbackContactView.this.phoneView
                                                        .setText(contactText1);
                                                FeedbackContactView.this.phoneView
                                                        .setVisibility(View.VISIBLE);
                                                FeedbackContactView.this.hintView
                                                        .setTextColor(ResourceUtils
                                                                .getColor2("aliwx_color_gray_02"));
                                                FeedbackContactView.this.hintView
                                                        .setText("联系方式");
                                                String userId = null;
                                                if (FeedbackContactView.this.conversation != null) {
                                                    userId = FeedbackContactView.this.conversation
                                                            .getLid();
                                                }

                                                PrefsUtils.putString(
                                                        IMChannel.c(), userId
                                                                + "FeedbackContact",
                                                        contactText1);
                                            } else {
                                                // Clears and hides the value view and restores the
                                                // prompt hint in the gray_01 colour. The same pair
                                                // of states is used by saveCallback.
                                                FeedbackContactView.this.phoneView
                                                        .setText("");
                                                FeedbackContactView.this.phoneView
                                                        .setVisibility(View.GONE);
                                                FeedbackContactView.this.hintView
                                                        .setTextColor(ResourceUtils
                                                                .getColor2("aliwx_color_gray_01"));
                                                FeedbackContactView.this.hintView
                                                        .setText("请留下您的联系方式");
                                            }

                                        }
                                    });
                        } else {
                            if (!TextUtils.isEmpty(defaultContact)) {
                                // Existing extra keys are kept and only contact_info is replaced
                                // by the default. A JSONException from parsing or put leaves the
                                // map empty, and it is still sent.
                                HashMap map = new HashMap();

                                try {
                                    JSONObject extra;
                                    if (!TextUtils
                                            .isEmpty(FeedbackContactView.this.contactInfo)) {
                                        extra = new JSONObject(
                                                FeedbackContactView.this.contactInfo);
                                    } else {
                                        extra = new JSONObject();
                                    }

                                    extra.put("contact_info", defaultContact);
                                    map.put("extra", extra.toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                if (FeedbackContactView.this.contactManager != null
                                        && FeedbackContactView.this.conversation != null) {
                                    // Sent with a null callback, so this write-back does not
                                    // refresh the row.
                                    FeedbackContactView.this.contactManager
                                            .setCasContact(
                                                    FeedbackContactView.this.conversation
                                                            .getLid(), map,
                                                    (IWxCallback) null);
                                }
                            }

                        }
                    }
                }
            }

            // Load failures are ignored, and the row keeps whatever inflateView placed there.
            public void onError(int code, String errMsg) {
            }

            public void onProgress(int progress) {
            }
        };
        // Runs after a dialog save succeeds. It reads pendingContact when the posted runnable
        // executes, so it shows the most recently confirmed text.
        this.saveCallback = new IWxCallback() {
            public void onSuccess(Object... result) {
                FeedbackContactView.this.handler.post(new Runnable() {
                    public void run() {
                        if (!TextUtils
                                .isEmpty(FeedbackContactView.this.pendingContact)
                                && !TextUtils
                                        .isEmpty(FeedbackContactView.this.pendingContact
                                                .trim())) {
                            FeedbackContactView.this.phoneView
                                    .setText(FeedbackContactView.this.pendingContact);
                            FeedbackContactView.this.phoneView
                                    .setVisibility(View.VISIBLE);
                            FeedbackContactView.this.hintView
                                    .setTextColor(ResourceUtils
                                            .getColor2("aliwx_color_gray_02"));
                            FeedbackContactView.this.hintView.setText("联系方式");
                        } else {
                            FeedbackContactView.this.phoneView
                                    .setVisibility(View.GONE);
                            FeedbackContactView.this.phoneView.setText("");
                            FeedbackContactView.this.hintView
                                    .setTextColor(ResourceUtils
                                            .getColor2("aliwx_color_gray_01"));
                            FeedbackContactView.this.hintView.setText("请留下您的联系方式");
                        }

                    }
                });
            }

            // A failed save leaves the row as it was, while pendingContact already holds the new
            // text.
            public void onError(int code, String errMsg) {
            }

            public void onProgress(int progress) {
            }
        };
        this.emptyCallback = new IWxCallback() {
            public void onSuccess(Object... result) {
            }

            public void onError(int code, String errMsg) {
            }

            public void onProgress(int progress) {
            }
        };
        this.activity = activity;
        this.container = parent;
        this.conversation = account;
        this.replayBar = replay;
        this.contactManager = (ContactManagerImpl) account.getContactManager();
        this.contactId = contactId;
    }

    /**
     * Synchronized together with the inflated flag, so concurrent callers add the layout once.
     * Because attachToRoot is true, inflate returns the container itself. The click listener, the
     * view lookups and the hide below therefore all act on the container.
     */
    public synchronized void inflateView() {
        if (!this.inflated) {
            this.inflated = true;
            this.inflater = (LayoutInflater) this.activity
                    .getSystemService("layout_inflater");
            View view = this.inflater
                    .inflate(
                            ResourceUtils
                                    .getResourceId(this.activity, "layout",
                                            "aliwx_chatting_detail_feedback_view"),
                            this.container, true);
            view.setOnClickListener(this);
            this.phoneView = (TextView) view
                    .findViewById(ResourceUtils.getIdRes("feedback_phone_tv"));
            this.hintView = (TextView) view
                    .findViewById(ResourceUtils.getIdRes("feedback_hint_tv"));
            String userId = null;
            if (this.conversation != null) {
                userId = this.conversation.getLid();
            }

            // The configured default takes precedence over the cached per-user value, and neither
            // is written here. Example: with an empty default and "abc" cached, the row shows
            // "abc" until the loadContact result arrives.
            String defaultContact = FeedbackContactConfig.defaultContact;
            String text;
            if (!TextUtils.isEmpty(defaultContact)) {
                this.phoneView.setText(defaultContact);
                this.phoneView.setVisibility(View.VISIBLE);
                this.hintView.setTextColor(ResourceUtils
                        .getColor2("aliwx_color_gray_02"));
                this.hintView.setText("联系方式");
            } else {
                text = PrefsUtils.getString(IMChannel.c(), userId
                        + "FeedbackContact");
                if (!TextUtils.isEmpty(text)) {
                    this.phoneView.setText(text);
                    this.phoneView.setVisibility(View.VISIBLE);
                    this.hintView.setTextColor(ResourceUtils
                            .getColor2("aliwx_color_gray_02"));
                    this.hintView.setText("联系方式");
                }
            }

            // Hiding sets the container to GONE, but the remote contact is still loaded below.
            if (FeedbackContactConfig.hideFeedback) {
                view.setVisibility(View.GONE);
            }
            this.loadContact();
        }
    }

    /**
     * Asks for the nickname and extra fields of the id returned by conversation.getLid(). The
     * answer arrives in contactCallback.
     */
    private void loadContact() {
        ArrayList ids = new ArrayList();
        ids.add(this.conversation.getLid());
        ArrayList keys = new ArrayList();
        keys.add("nickname");
        keys.add("extra");
        this.contactManager.getCasContact(ids, keys, this.contactCallback);
    }

    /**
     * Any tap on the container opens the dialog without a follow-up action.
     */
    public void onClick(View view) {
        this.showDialog(null);
    }

    /**
     * Depends on inflateView having run, since inflater is only assigned there. A fresh edit field
     * is inflated on each call and pre-filled with the contact currently shown, with the cursor
     * placed at its end. callback runs only after a non-empty save, and both callers here pass
     * null.
     */
    private void showDialog(final Runnable callback) {
        this.inputEdit = (EditText) this.inflater
                .inflate(ResourceUtils.getResourceId(this.activity, "layout",
                        "aliwx_feedback_edit_view"), (ViewGroup) null);
        if (this.phoneView != null) {
            String shownContact = this.phoneView.getText().toString();
            if (!TextUtils.isEmpty(shownContact)) {
                this.inputEdit.setText(shownContact);
                this.inputEdit.setSelection(shownContact.length());
            }
        }

        WxAlertDialog.Builder builder = new WxAlertDialog.Builder(this.activity);
        // Not cancelable, so it closes only through its buttons.
        final WxAlertDialog dialog = builder
                .setTitle("联系方式").setMessage("请留下您的联系方式方便我们与您联系")
                .setCancelable(false).setView(this.inputEdit)
                .setPositiveButton(ResourceUtils.getResourceId(this.activity, "string", "aliwx_finish"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                FeedbackContactView.this.pendingContact = FeedbackContactView.this.inputEdit
                                        .getText().toString();
                                // An empty entry sends nothing, leaves pendingContact empty and
                                // skips the event below.
                                if (!TextUtils
                                        .isEmpty(FeedbackContactView.this.pendingContact)) {
                                    // Same merge as the default write-back: other extra keys
                                    // survive and contact_info takes the typed text.
                                    HashMap map = new HashMap();

                                    try {
                                        JSONObject extra;
                                        if (!TextUtils
                                                .isEmpty(FeedbackContactView.this.contactInfo)) {
                                            extra = new JSONObject(
                                                    FeedbackContactView.this.contactInfo);
                                        } else {
                                            extra = new JSONObject();
                                        }

                                        extra.put("contact_info",
                                                FeedbackContactView.this.pendingContact);
                                        map.put("extra", extra.toString());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    FeedbackContactView.this.contactManager
                                            .setCasContact(FeedbackContactView.this.conversation
                                                            .getLid(), map,
                                                    FeedbackContactView.this.saveCallback);
                                    // 50 ms after either button is pressed, replayBar.b() is
                                    // called if a bar was passed to the constructor.
                                    FeedbackContactView.this.handler
                                            .postDelayed(new Runnable() {
                                                        public void run() {
                                                            if (FeedbackContactView.this.replayBar != null) {
                                                                FeedbackContactView.this.replayBar
                                                                        .b();
                                                            }
                                                        }
                                                    },
                                                    50L);
                                    if (callback != null) {
                                        callback.run();
                                    }

                                    // Records an event carrying the conversation id; this is
                                    // reached only for non-empty input.
                                    TBS.Ext
                                            .commitEvent("IMFeedback",
                                                    65198,
                                                    false,
                                                    FeedbackContactView.this.conversation
                                                            .getLid(),
                                                    "0", (String) null,
                                                    (String) null);
                                }
                            }
                        })
                .setNegativeButton(ResourceUtils.getResourceId(this.activity, "string", "aliwx_cancel"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // The cancel path dismisses explicitly and leaves pendingContact
                                // and the row unchanged.
                                dialog.dismiss();
                                FeedbackContactView.this.handler
                                        .postDelayed(new Runnable() {
                                                    public void run() {
                                                        if (FeedbackContactView.this.replayBar != null) {
                                                            FeedbackContactView.this.replayBar
                                                                    .b();
                                                        }
                                                    }
                                                },
                                                50L);
                            }
                        }).create();
        dialog.show();
        // The watcher is attached after the pre-fill and after show, so it only reacts to later
        // edits. It passes -1, which equals DialogInterface.BUTTON_POSITIVE, to setDisableButtion
        // when the text is empty and to setEnableButtion otherwise.
        this.inputEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)) {
                    dialog.setDisableButtion(-1);
                } else {
                    dialog.setEnableButtion(-1);
                }

            }
        });
    }

    /**
     * Opens the dialog only when all of these hold: the row is inflated, feedback is not hidden,
     * no contact is shown, and nothing was confirmed this session. The "FbShowDialog" flag is
     * stored as true before the dialog shows, so later calls skip it while the flag stays set.
     * Unlike the contact cache, its key carries no user id.
     */
    public void showFirstTimeDialog() {
        if (this.phoneView != null && !FeedbackContactConfig.hideFeedback
                && TextUtils.isEmpty(this.phoneView.getText().toString())
                && TextUtils.isEmpty(this.pendingContact)) {
            boolean showDialog = PrefsUtils.getBooleanOrDefault(
                    IMChannel.c(), "FbShowDialog", false);
            if (!showDialog) {
                PrefsUtils.putBoolean(IMChannel.c(), "FbShowDialog", true);
                this.showDialog(null);
            }

        }
    }
}

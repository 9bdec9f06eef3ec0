/*
 * Sends praise and cancel requests through ApiRequests2, each reporting to the caller through
 * DoneHandler. showPraiseAnimation first fetches the suggested replies for the praised item, then
 * builds a popup of text rows placed under the praised view. A tapped row dismisses the popup and
 * posts that text as a comment. The callback gets the comment reply only after the server accepts
 * it. Refusals are passed to the inherited handleStatus and never reach the callback.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.squareup.okhttp.Response;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Praises of posts (shows) and news, and the praise popup: after a praise it offers the replies
 * the server suggests for it, and posts the one tapped as a comment.
 */
public class PraiseApi {

    /**
     * Praise of a post.
     */
    public static void addPraise(Activity activity, int showId, ResultCallback callback) {
        ApiRequests2.addShowPraise(activity, showId, new DoneHandler(activity, callback));
    }

    public static void cancelPraise(Activity activity, int showId, ResultCallback callback) {
        ApiRequests2.cancelShowPraise(activity, showId, new DoneHandler(activity, callback));
    }

    /**
     * Praise of a news item (or another type of content).
     */
    public static void praise(Activity activity, int id, int type, ResultCallback callback) {
        ApiRequests2.addPraise(activity, id, type, new DoneHandler(activity, callback));
    }

    public static void cancelPraise(Activity activity, int id, int type, ResultCallback callback) {
        ApiRequests2.cancelPraise(activity, id, type, new DoneHandler(activity, callback));
    }

    /**
     * Pops the suggested replies up just below the praised view (location on screen, its height,
     * gap in pixels); a tapped reply is posted as a comment on params' tid with type params' mode,
     * and the callback gets the new comment. count is the number of praises added (1).
     */
    public static void showPraiseAnimation(final Activity activity, final int[] location, final int viewHeight, final int gap,
                                           int count, final ResultCallback callback, Map<String, Object> params) {
        // params must hold Integer values for "tid" and "mode"; a missing one fails on unboxing
        // and a wrong type fails on the cast.
        final int tid = (Integer) params.get("tid");
        final int type = (Integer) params.get("mode");
        ApiRequests2.findPraiseReplies(activity, type, tid, new LoginCallback(activity) {
            @Override
            public void onSuccess(Response response, JSONObject obj) {
                int resCode = obj.optInt("resCode");
                if (resCode != 0) {
                    handleStatus(resCode, obj.optString("resMsg"));
                    return;
                }
                JSONArray replies = obj.optJSONArray("pgResultList");
                // No popup when there are no suggestions or the activity is closing, since a
                // window cannot be shown on a finishing activity.
                if (replies == null || replies.length() == 0 || activity.isFinishing()) {
                    return;
                }
                LinearLayout content = new LinearLayout(activity);
                content.setOrientation(LinearLayout.VERTICAL);
                content.setBackgroundColor(Color.WHITE);
                // The last argument makes the popup focusable, so it takes input ahead of the
                // activity.
                final PopupWindow popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, true);
                int padding = AppUtils.getDimen(AppResourceIds.Dimen.dp10);
                for (int i = 0; i < replies.length(); i++) {
                    // Each row captures its own reply text, which becomes the comment content when
                    // the row is tapped.
                    final String reply = replies.optJSONObject(i).optString("content");
                    TextView replyTv = new TextView(activity);
                    replyTv.setText(reply);
                    replyTv.setTextColor(Color.DKGRAY);
                    replyTv.setPadding(padding, padding, padding, padding);
                    replyTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Dismissed before the request, so a second tap cannot send the
                            // comment twice.
                            popup.dismiss();
                            ApiRequests2.addComment(activity, tid, type, reply, new LoginCallback(activity) {
                                @Override
                                public void onSuccess(Response response, JSONObject comment) {
                                    int code = comment.optInt("resCode");
                                    if (code == 0) {
                                        callback.onResult(comment);
                                    } else {
                                        handleStatus(code, comment.optString("resMsg"));
                                    }
                                }
                            });
                        }
                    });
                    content.addView(replyTv);
                }
                // A background drawable is set so the focusable popup can be dismissed by an
                // outside touch or the back key; being transparent, it leaves the white content as
                // the only visible background.
                popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                popup.setAnimationStyle(android.R.style.Animation_Dialog);
                // Placed below the view: location (100, 400), height 60 and gap 10 put its
                // top-left corner at (100, 470) in window coordinates.
                popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.LEFT | Gravity.TOP,
                        location[0], location[1] + viewHeight + gap);
            }
        });
    }

    /**
     * Calls the callback back once the server took the request.
     */
    private static class DoneHandler extends LoginCallback {
        private ResultCallback callback;

        DoneHandler(Activity activity, ResultCallback callback) {
            super(activity);
            this.callback = callback;
        }

        @Override
        public void onSuccess(Response response, JSONObject obj) {
            // A missing resCode reads as 0 and counts as success. The whole reply object is passed
            // on.
            int resCode = obj.optInt("resCode");
            if (resCode == 0) {
                callback.onResult(obj);
            } else {
                handleStatus(resCode, obj.optString("resMsg"));
            }
        }
    }
}

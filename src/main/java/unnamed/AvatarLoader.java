/*
 * Picks the avatar bitmap each list row's ImageView shows for contacts, conversations, tribes and
 * custom URLs. Each setter first tries the shared TypedBitmapCache; on a miss it shows a default
 * head and, unless AvatarLoadTask.registerView accepts the view, starts a 100x100 AvatarLoadTask
 * on the may-block pool. When a contact is not online, a grayscale copy of its avatar is cached
 * under the avatar URL plus "_offline". While rows bind, ids needing profile data collect in
 * noHeadSet and online-status keys in onlineSet. loadAyncHead must then be called to hand both
 * batches on, and mRefreshRunnable makes the adapter redraw.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.alibaba.mobileim.WXAPI;
import com.alibaba.mobileim.aop.AdviceObjectInitUtil;
import com.alibaba.mobileim.aop.AspectHeadImage;
import com.alibaba.mobileim.aop.BaseAdvice;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactWithOnlineInfo;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeType;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.kit.common.IWwAsyncBaseAdapter;
import com.alibaba.wxlib.thread.priority.WxDefaultExecutorService;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class AvatarLoader extends AspectHeadImage {
    private static final String TAG = AvatarLoader.class.getSimpleName();
    private IWwAsyncBaseAdapter mAdapter;
    private Activity mContext;
    private int maxVisibleCount;
    private TypedBitmapCache cache;
    private Bitmap defaultHead;
    private Bitmap defaultTribeHead;
    private Bitmap defaultRoomHead;
    /**
     * Ids handed, with noHeadSet, to ContactInfoLoader.loadContactsIfNeeded; nothing in this class
     * adds to it directly.
     */
    private Set<String> isLoadingInfoSet = new HashSet();
    /**
     * Contact lids whose profile should be fetched, filled by handleHeadLoadWhenPathEmpty and
     * addForceUpdate; the LinkedHashSet drops duplicates and keeps the order rows were bound in.
     */
    private Set<String> noHeadSet;
    /**
     * Keys built as the AppKeyUtil prefix followed directly by the user id, with no separator;
     * drained in one batch by loadAyncHead.
     */
    private Set<String> onlineSet;
    /**
     * Read once per loader and passed to every AvatarLoadTask's withResize.
     */
    private boolean mNeedCompress = FeatureConfig.getInstance().enableCompressContactHead();
    private BaseAdvice advice = AdviceObjectInitUtil.initAdvice(PointCutEnum.CHATTING_FRAGMENT_UI_POINTCUT, this);

    public AvatarLoader(Activity context, IWwAsyncBaseAdapter adapter) {
        this.cache = TypedBitmapCache.getInstance(4);
        this.mContext = context;
        this.mAdapter = adapter;
        // The three fallback bitmaps are fetched once here, so every miss reuses the same objects
        // instead of asking the cache again.
        this.defaultHead = this.cache.getDefaultHeadImage(true);
        this.defaultTribeHead = this.cache.getTribeHeadImage(true);
        this.defaultRoomHead = this.cache.getRoomHeadImage();
        this.noHeadSet = new LinkedHashSet();
        this.onlineSet = new LinkedHashSet();
    }

    /**
     * Call after a pass of setHeadView calls: the sets they filled are only acted on here. Profile
     * loading for noHeadSet runs first, limited by maxVisibleCount from setMaxVisible, then the
     * online keys are sent as a batch.
     */
    public void loadAyncHead() {
        ContactInfoLoader.loadContactsIfNeeded(this.noHeadSet, this.isLoadingInfoSet, this.mAdapter, this.mContext, this.maxVisibleCount);
        // A copy is handed over and the queue is emptied for the next batch.
        Set onlineSnapshot = new LinkedHashSet(this.onlineSet);
        this.onlineSet.clear();
        // An empty batch dispatches nothing, so the refresh runnable is not passed on.
        if (onlineSnapshot.size() > 0) {
            TaskDispatcher.getInstance().dispatchTaskBegin(1, onlineSnapshot, this.mRefreshRunnable);
        }

    }

    /**
     * Resolves the contact through ImContactResolver, then WXAPI, and falls back to the default
     * head if the user id is empty or neither finds one.
     */
    public void setHeadView(ImageView headImage, IYWContactWithOnlineInfo contactInfo) {
        String userID = contactInfo.getUserId();
        // A status of 0 is the value handleOnlineHeadLoad treats as online; here it decides
        // whether the id is queued for the online-status batch.
        boolean isOfflineStatus = contactInfo.getOnlineStatus() == 0;
        String appKey = contactInfo.getAppKey();
        if (!TextUtils.isEmpty(userID)) {
            if (isOfflineStatus) {
                String prefix = AppKeyUtil.getAppKey(appKey);
                this.onlineSet.add(prefix + userID);
            }
            IYWContact contact = ImContactResolver.getContact(userID, appKey);
            if (contact != null) {
                // Only the existence of the resolved contact is checked; the avatar path and
                // status drawn come from contactInfo itself.
                this.setOnlineHeadView(headImage, contactInfo);
                return;
            }

            Logger.w(TAG, "contact null");
            contact = WXAPI.getInstance().getWXIMContact(userID);
            if (contact != null) {
                this.setOnlineHeadView(headImage, contactInfo);
                return;
            }
        }

        headImage.setImageBitmap(this.defaultHead);
    }

    /**
     * showOnline both queues the id for the online batch and is the online flag used when the
     * resolved contact is not an IWxContact.
     */
    public void setHeadView(ImageView headImage, String userID, String appKey, boolean showOnline) {
        if (!TextUtils.isEmpty(userID)) {
            if (showOnline) {
                String prefix = AppKeyUtil.getAppKey(appKey);
                this.onlineSet.add(prefix + userID);
            }

            IYWContact contact = ImContactResolver.getContact(userID, appKey);
            if (contact != null) {
                this.setOnlineHeadView(headImage, contact, showOnline);
                return;
            }

            Logger.w(TAG, "contact null");
            contact = WXAPI.getInstance().getWXIMContact(userID);
            if (contact != null) {
                this.setOnlineHeadView(headImage, contact, showOnline);
                return;
            }
        }

        headImage.setImageBitmap(this.defaultHead);
    }

    /**
     * Same as the lookup overload but trusts the caller's contact and skips ImContactResolver,
     * trying WXAPI only when it is null.
     */
    public void setHeadView(ImageView headImage, String userID, String appKey, boolean showOnline, IYWContact contact) {
        if (!TextUtils.isEmpty(userID)) {
            if (showOnline) {
                // appKey is overwritten with its prefix, so the rest of this method sees the
                // prefix, not the raw key.
                appKey = AppKeyUtil.getAppKey(appKey);
                this.onlineSet.add(appKey + userID);
            }

            if (contact != null) {
                this.setOnlineHeadView(headImage, contact, showOnline);
                return;
            }

            Logger.w(TAG, "contact null");
            contact = WXAPI.getInstance().getWXIMContact(userID);
            if (contact != null) {
                this.setOnlineHeadView(headImage, contact, showOnline);
                return;
            }
        }

        headImage.setImageBitmap(this.defaultHead);
    }

    /**
     * P2P and SHOP conversations are drawn as their contact with showOnline true; Tribe
     * conversations use the tribe icon; any other type leaves the view as it was.
     */
    public void setHeadView(ImageView headImage, ConversationItem item) {
        if (item.getConversationType() != YWConversationType.P2P && item.getConversationType() != YWConversationType.SHOP) {
            if (item.getConversationType() == YWConversationType.Tribe) {
                // Assumes a Tribe conversation's body is a TribeConversationWrapper; any other
                // body throws ClassCastException.
                YWTribe tribe = ((TribeConversationWrapper) item.getConversationBody()).getTribe();
                if (!TextUtils.isEmpty(tribe.getTribeIcon())) {
                    Bitmap bitmap = this.cache.get(tribe.getTribeIcon());
                    if (bitmap != null) {
                        headImage.setImageBitmap(bitmap);
                    } else {
                        headImage.setImageBitmap(this.defaultTribeHead);
                        // A new load task starts only when registerView returns false; the default
                        // tribe head stays up until the view is updated.
                        if (!AvatarLoadTask.registerView(tribe.getTribeIcon(), true, headImage)) {
                            // Mode 1 adds round-rect corners with getRoundRectRadius(); mode 2
                            // loads without a radius. Both cap the image at 100x100.
                            if (this.isNeedRoundRectHead()) {
                                (new AvatarLoadTask(this.cache, null, 1)).withResize(this.mNeedCompress).withMaxWidth(100).withMaxHeight(100).withRoundRadius(this.getRoundRectRadius()).executeOnExecutor(WxDefaultExecutorService.getInstance().getMayBlockThreadPoolExecutor(), new String[]{tribe.getTribeIcon()});
                            } else {
                                (new AvatarLoadTask(this.cache, null, 2)).withResize(this.mNeedCompress).withMaxWidth(100).withMaxHeight(100).executeOnExecutor(WxDefaultExecutorService.getInstance().getMayBlockThreadPoolExecutor(), new String[]{tribe.getTribeIcon()});
                            }
                        }
                    }
                } else {
                    headImage.setImageBitmap(this.defaultTribeHead);
                }
            }
        } else {
            IYWContact contact = ((ConversationContent) item.getConversationBody()).getContact();
            this.setHeadView(headImage, contact.getUserId(), contact.getAppKey(), true);
        }
    }

    /**
     * Chatting tribes fall back to the tribe head and every other tribe type to the room head,
     * both while loading and when no icon is set.
     */
    public void setHeadView(ImageView headImage, YWTribe contact) {
        if (!TextUtils.isEmpty(contact.getTribeIcon())) {
            Bitmap bitmap = this.cache.get(contact.getTribeIcon());
            if (bitmap != null) {
                headImage.setImageBitmap(bitmap);
            } else {
                if (contact.getTribeType() == YWTribeType.CHATTING_TRIBE) {
                    headImage.setImageBitmap(this.defaultTribeHead);
                } else {
                    headImage.setImageBitmap(this.defaultRoomHead);
                }

                if (!AvatarLoadTask.registerView(contact.getTribeIcon(), true, headImage)) {
                    if (this.isNeedRoundRectHead()) {
                        (new AvatarLoadTask(this.cache, null, 1)).withResize(this.mNeedCompress).withMaxWidth(100).withMaxHeight(100).withRoundRadius(this.getRoundRectRadius()).executeOnExecutor(WxDefaultExecutorService.getInstance().getMayBlockThreadPoolExecutor(), new String[]{contact.getTribeIcon()});
                    } else {
                        (new AvatarLoadTask(this.cache, null, 2)).withResize(this.mNeedCompress).withMaxWidth(100).withMaxHeight(100).executeOnExecutor(WxDefaultExecutorService.getInstance().getMayBlockThreadPoolExecutor(), new String[]{contact.getTribeIcon()});
                    }
                }
            }
        } else if (contact.getTribeType() == YWTribeType.CHATTING_TRIBE) {
            headImage.setImageBitmap(this.defaultTribeHead);
        } else {
            headImage.setImageBitmap(this.defaultRoomHead);
        }

    }

    public void setRoomDefaultHeadView(ImageView headImageView) {
        headImageView.setImageBitmap(this.defaultRoomHead);
    }

    public void setTribeDefaultHeadView(ImageView headImageView) {
        headImageView.setImageBitmap(this.defaultTribeHead);
    }

    public void setDefaultHeadView(ImageView headImageView) {
        headImageView.setImageBitmap(this.defaultHead);
    }

    /**
     * Always registers and loads as online, so no grayscale copy is made here; an IWxContact with
     * a usable path may also be queued for a profile refresh.
     */
    private void setNormalHeadView(ImageView headImage, IYWContact contact) {
        if (contact != null) {
            String headUrl = contact.getAvatarPath();
            // This one fixed avatar address is replaced by another fixed address before the cache
            // lookup, so both use the replacement's key; the same swap is repeated in every online
            // setter below.
            if (TextUtils.equals(headUrl, "http://img02.taobaocdn.com/tps/i2/T1zHHoXapqXXbCFbsb-100-100.jpg_120x120.jpg")) {
                headUrl = "http://img01.taobaocdn.com/tfscom/i1/141200110683861736/TB2rmYPdVXXXXa7XpXXXXXXXXXX_!!1996544120-2-mytaobao.png";
            }

            if (!TextUtils.isEmpty(headUrl)) {
                Bitmap bitmap = this.cache.get(headUrl);
                if (bitmap != null) {
                    headImage.setImageBitmap(bitmap);
                } else {
                    headImage.setImageBitmap(this.defaultHead);
                    if (!AvatarLoadTask.registerView(headUrl, true, headImage)) {
                        if (this.isNeedRoundRectHead()) {
                            (new AvatarLoadTask(this.cache, headImage, null, true, 1)).withResize(this.mNeedCompress).withMaxWidth(100).withMaxHeight(100).withRoundRadius(this.getRoundRectRadius()).executeOnExecutor(WxDefaultExecutorService.getInstance().getMayBlockThreadPoolExecutor(), new String[]{headUrl});
                        } else {
                            (new AvatarLoadTask(this.cache, headImage, null, true, 2)).withResize(this.mNeedCompress).withMaxWidth(100).withMaxHeight(100).executeOnExecutor(WxDefaultExecutorService.getInstance().getMayBlockThreadPoolExecutor(), new String[]{headUrl});
                        }
                    }
                }

                if (contact instanceof IWxContact) {
                    this.addForceUpdate((IWxContact) contact);
                }
            } else {
                this.handleHeadLoadWhenPathEmpty(headImage, contact);
            }
        } else {
            headImage.setImageBitmap(this.defaultHead);
        }

    }

    /**
     * For an IWxContact, status 0 gives online and any other status gives offline; any other
     * contact type is always drawn as online.
     */
    @Deprecated
    private void setOnlineHeadView(ImageView headImage, IYWContact contact) {
        if (contact != null) {
            String headUrl = contact.getAvatarPath();
            if (TextUtils.equals(headUrl, "http://img02.taobaocdn.com/tps/i2/T1zHHoXapqXXbCFbsb-100-100.jpg_120x120.jpg")) {
                headUrl = "http://img01.taobaocdn.com/tfscom/i1/141200110683861736/TB2rmYPdVXXXXa7XpXXXXXXXXXX_!!1996544120-2-mytaobao.png";
            }

            if (!TextUtils.isEmpty(headUrl)) {
                Bitmap bitmap = this.cache.get(headUrl);
                boolean isOnline = true;
                if (contact instanceof IWxContact) {
                    isOnline = ((IWxContact) contact).getOnlineStatus() != 0 ? false : true;
                }

                this.handleOnlineHeadLoad(headImage, contact, headUrl, bitmap, isOnline);
            } else {
                this.handleHeadLoadWhenPathEmpty(headImage, contact);
            }
        } else {
            headImage.setImageBitmap(this.defaultHead);
        }

    }

    /**
     * An empty avatar path shows the default head; an IWxContact that reports isNeedRequestServer
     * is also queued by lid so loadAyncHead can fetch its profile.
     */
    private void handleHeadLoadWhenPathEmpty(ImageView headImage, IYWContact contact) {
        if (contact instanceof IWxContact) {
            IWxContact hContact = (IWxContact) contact;
            if (hContact.isNeedRequestServer()) {
                this.noHeadSet.add(hContact.getLid());
            }
        }

        headImage.setImageBitmap(this.defaultHead);
    }

    /**
     * Variant for contacts that carry their own online status; handleOnlineHeadLoad reads that
     * status from the contact.
     */
    private void setOnlineHeadView(ImageView headImage, IYWContactWithOnlineInfo contact) {
        if (contact != null) {
            String headUrl = contact.getAvatarPath();
            if (TextUtils.equals(headUrl, "http://img02.taobaocdn.com/tps/i2/T1zHHoXapqXXbCFbsb-100-100.jpg_120x120.jpg")) {
                headUrl = "http://img01.taobaocdn.com/tfscom/i1/141200110683861736/TB2rmYPdVXXXXa7XpXXXXXXXXXX_!!1996544120-2-mytaobao.png";
            }

            if (!TextUtils.isEmpty(headUrl)) {
                Bitmap bitmap = this.cache.get(headUrl);
                this.handleOnlineHeadLoad(headImage, contact, headUrl, bitmap);
            } else {
                this.handleHeadLoadWhenPathEmpty(headImage, contact);
            }
        } else {
            headImage.setImageBitmap(this.defaultHead);
        }

    }

    /**
     * defaultOnline is kept only for contacts that are not IWxContact; an IWxContact's own status
     * replaces it.
     */
    private void setOnlineHeadView(ImageView headImage, IYWContact contact, boolean defaultOnline) {
        boolean isOnline = defaultOnline;
        if (contact != null) {
            String headUrl = contact.getAvatarPath();
            if (TextUtils.equals(headUrl, "http://img02.taobaocdn.com/tps/i2/T1zHHoXapqXXbCFbsb-100-100.jpg_120x120.jpg")) {
                headUrl = "http://img01.taobaocdn.com/tfscom/i1/141200110683861736/TB2rmYPdVXXXXa7XpXXXXXXXXXX_!!1996544120-2-mytaobao.png";
            }

            if (!TextUtils.isEmpty(headUrl)) {
                Bitmap bitmap = this.cache.get(headUrl);
                if (contact instanceof IWxContact) {
                    isOnline = ((IWxContact) contact).getOnlineStatus() == 0;
                }

                this.handleOnlineHeadLoad(headImage, contact, headUrl, bitmap, isOnline);
            } else {
                this.handleHeadLoadWhenPathEmpty(headImage, contact);
            }
        } else {
            headImage.setImageBitmap(this.defaultHead);
        }

    }

    /**
     * The task gets the contact and a null view, so updating the row after the download rests on
     * registerView or the adapter refresh, not on this call.
     */
    private void handleOnlineHeadLoad(ImageView headImage, IYWContactWithOnlineInfo contact, String headUrl, Bitmap bitmap) {
        boolean isOnline = contact.getOnlineStatus() == 0;
        if (bitmap != null) {
            if (isOnline) {
                headImage.setImageBitmap(bitmap);
            } else {
                // A cached avatar at "a.png" gets its gray copy under "a.png_offline"; it is
                // converted once, and later binds reuse that entry.
                Bitmap offBitmap = this.cache.get(headUrl + "_offline");
                if (offBitmap == null) {
                    offBitmap = AvatarLoadTask.toGrayscale(bitmap);
                    this.cache.put(headUrl + "_offline", offBitmap);
                }

                headImage.setImageBitmap(offBitmap);
            }
        } else {
            headImage.setImageBitmap(this.defaultHead);
            // The online flag is passed to registerView, so the registered view can be drawn gray
            // when the download finishes.
            if (!AvatarLoadTask.registerView(headUrl, isOnline, headImage)) {
                if (this.isNeedRoundRectHead()) {
                    (new AvatarLoadTask(this.cache, null, contact, 1)).withResize(this.mNeedCompress).withMaxWidth(100).withMaxHeight(100).withRoundRadius(this.getRoundRectRadius()).executeOnExecutor(WxDefaultExecutorService.getInstance().getMayBlockThreadPoolExecutor(), new String[]{headUrl});
                } else {
                    (new AvatarLoadTask(this.cache, null, contact, 2)).withResize(this.mNeedCompress).withMaxWidth(100).withMaxHeight(100).executeOnExecutor(WxDefaultExecutorService.getInstance().getMayBlockThreadPoolExecutor(), new String[]{headUrl});
                }
            }
        }

        // Every avatar drawn for an IWxContact, hit or miss, is checked against the one-day
        // refresh window.
        if (contact instanceof IWxContact) {
            this.addForceUpdate((IWxContact) contact);
        }

    }

    /**
     * Unlike the overload above, online state arrives as a parameter and the row's ImageView is
     * handed straight to the load task.
     */
    private void handleOnlineHeadLoad(ImageView headImage, IYWContact contact, String headUrl, Bitmap bitmap, boolean isOnline) {
        if (bitmap != null) {
            if (isOnline) {
                headImage.setImageBitmap(bitmap);
            } else {
                Bitmap offBitmap = this.cache.get(headUrl + "_offline");
                if (offBitmap == null) {
                    offBitmap = AvatarLoadTask.toGrayscale(bitmap);
                    this.cache.put(headUrl + "_offline", offBitmap);
                }

                headImage.setImageBitmap(offBitmap);
            }
        } else {
            headImage.setImageBitmap(this.defaultHead);
            if (!AvatarLoadTask.registerView(headUrl, isOnline, headImage)) {
                if (this.isNeedRoundRectHead()) {
                    (new AvatarLoadTask(this.cache, headImage, null, isOnline, 1)).withResize(this.mNeedCompress).withMaxWidth(100).withMaxHeight(100).withRoundRadius(this.getRoundRectRadius()).executeOnExecutor(WxDefaultExecutorService.getInstance().getMayBlockThreadPoolExecutor(), new String[]{headUrl});
                } else {
                    (new AvatarLoadTask(this.cache, headImage, null, isOnline, 2)).withResize(this.mNeedCompress).withMaxWidth(100).withMaxHeight(100).executeOnExecutor(WxDefaultExecutorService.getInstance().getMayBlockThreadPoolExecutor(), new String[]{headUrl});
                }
            }
        }

        if (contact instanceof IWxContact) {
            this.addForceUpdate((IWxContact) contact);
        }

    }

    // Queues a profile refresh when the last one is over a day old or lies in the future
    public void addForceUpdate(IWxContact contact) {
        // The window is 24*60*60*1000 = 86,400,000 ms. A profile last updated 25 hours ago gives
        // 90,000,000 and is queued. One stamped 10 minutes in the future gives -600,000, which is
        // also queued.
        long diffTime = System.currentTimeMillis() - contact.getLastUpdateProfile();
        if (diffTime > 24 * 60 * 60 * 1000L || diffTime < 0L) {
            this.noHeadSet.add(contact.getLid());
            // Stamping now keeps the same contact out of noHeadSet for the next day, even though
            // each row bind calls this again.
            contact.setLastUpdateProfile(System.currentTimeMillis());
        }

    }

    public void recycle() {
    }

    /**
     * Callback given to TaskDispatcher with each online batch; it asks the adapter to redraw so
     * rows can pick up new state.
     */
    private Runnable mRefreshRunnable = new Runnable() {
        public void run() {
            if (AvatarLoader.this.mAdapter != null) {
                AvatarLoader.this.mAdapter.notifyDataSetChangedWithAsyncLoad();
            }
        }
    };

    /**
     * Upper bound passed to ContactInfoLoader on each loadAyncHead call; it is 0 until this is
     * called.
     */
    public void setMaxVisible(int count) {
        this.maxVisibleCount = count;
    }

    /**
     * The resource res is shown while the URL loads; with no URL, res is used directly, and a res
     * of 0 falls back to the drawable named aliwx_tribe_head_default.
     */
    public void setCustomHeadView(ImageView headImage, int res, String url) {
        if (!TextUtils.isEmpty(url)) {
            Bitmap bitmap = this.cache.get(url);
            if (bitmap != null) {
                headImage.setImageBitmap(bitmap);
            } else {
                headImage.setImageResource(res);
                if (!AvatarLoadTask.registerView(url, true, headImage)) {
                    if (this.isNeedRoundRectHead()) {
                        (new AvatarLoadTask(this.cache, null, 1)).withResize(this.mNeedCompress).withMaxWidth(100).withMaxHeight(100).withRoundRadius(this.getRoundRectRadius()).executeOnExecutor(WxDefaultExecutorService.getInstance().getMayBlockThreadPoolExecutor(), new String[]{url});
                    } else {
                        (new AvatarLoadTask(this.cache, null, 2)).withResize(this.mNeedCompress).withMaxWidth(100).withMaxHeight(100).executeOnExecutor(WxDefaultExecutorService.getInstance().getMayBlockThreadPoolExecutor(), new String[]{url});
                    }
                }
            }
        } else if (res != 0) {
            headImage.setImageResource(res);
        } else {
            headImage.setImageResource(ResourceUtils.getResourceId(this.mContext, "drawable", "aliwx_tribe_head_default"));
        }

    }
}

/*
 * Builds and fills product-card rows for a chat list. createView inflates a row and wires its
 * click listeners once; bindView then fills it for one message, whose body content is the key into
 * goodsByContent. Products not yet in that map are added to the shared unresolvedContents set and
 * the bind returns false, which leaves lookup and a later rebind to the caller. The message list,
 * map, set and image cache all belong to the caller and are read or changed in place.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.conversation.YWMessage;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 聊天中商品卡片的适配器
 */
public class FocusGoodsAdapter {

    private Activity activity;

    /**
     * 消息列表数据
     */
    private List<YWMessage> messages;

    /**
     * Keyed by message body content; bindView reads it and never adds to it.
     */
    private Map<String, GoodsInfo> goodsByContent;

    /**
     * bindView adds the content of each unmatched message here. Because it is a set, repeated
     * binds of the same message record it once.
     */
    private Set<String> unresolvedContents;

    /**
     * Read synchronously in bindView only; a null result leaves the picture empty.
     */
    private TypedBitmapCache imageLoader;

    private View.OnClickListener clickListener;

    private View.OnClickListener urlClickListener;

    /**
     * 是否显示购买按钮
     */
    private boolean showBuyButton = true;

    public FocusGoodsAdapter(Activity activity, List<YWMessage> messages, Map<String, GoodsInfo> goodsByContent,
                             Set<String> unresolvedContents, TypedBitmapCache imageLoader, View.OnClickListener clickListener, View.OnClickListener urlClickListener) {
        this.activity = activity;
        this.messages = messages;
        this.unresolvedContents = unresolvedContents;
        this.goodsByContent = goodsByContent;
        this.imageLoader = imageLoader;
        this.clickListener = clickListener;
        this.urlClickListener = urlClickListener;
    }

    /**
     * The layout and ids are looked up by name at run time. The row and the buy view share
     * clickListener, and only the buy view also carries "buy" under its own id key, which lets the
     * listener tell the two apart. bindView depends on the holder stored as the view's tag.
     */
    public View createView() {
        View view = View.inflate(activity,
                ResourceUtils.getResourceId(activity, "layout", "aliwx_chatting_detail_item_focus_item"), null);
        FocusGoodsHolder viewHolder = new FocusGoodsHolder();
        viewHolder.itemLayout = (RelativeLayout) view.findViewById(ResourceUtils.getResourceId(activity, "id", "focus_goods_item_layout"));
        viewHolder.picView = (ImageView) view.findViewById(ResourceUtils.getResourceId(activity, "id", "focus_goods_detail_item_pic"));
        viewHolder.titleView = (TextView) view.findViewById(ResourceUtils.getResourceId(activity, "id", "focus_goods_detail_item_title"));
        viewHolder.nowPriceView = (TextView) view.findViewById(ResourceUtils.getResourceId(activity, "id", "focus_goods_detail_now_price"));
        viewHolder.originPriceView = (TextView) view.findViewById(ResourceUtils.getResourceId(activity, "id", "focus_goods_origin_price"));
        viewHolder.freightView = (TextView) view.findViewById(ResourceUtils.getResourceId(activity, "id", "focus_goods_freight"));
        viewHolder.buyView = (TextView) view.findViewById(ResourceUtils.getResourceId(activity, "id", "focus_goods_detail_buy"));
        viewHolder.sendUrlView = (TextView) view.findViewById(ResourceUtils.getResourceId(activity, "id", "focus_goods_send_url"));
        viewHolder.offView = (TextView) view.findViewById(ResourceUtils.getResourceId(activity, "id", "focus_goods_detail_off"));
        viewHolder.itemLayout.setOnClickListener(clickListener);
        viewHolder.buyView.setOnClickListener(clickListener);
        viewHolder.buyView.setTag(ResourceUtils.getResourceId(activity, "id", "focus_goods_detail_buy"), "buy");
        viewHolder.sendUrlView.setOnClickListener(urlClickListener);
        view.setTag(viewHolder);
        return view;
    }

    public boolean bindView(View view, int position) {
        FocusGoodsHolder viewHolder = (FocusGoodsHolder) view.getTag();
        // A null or empty list, or an out-of-range position, binds nothing and still returns true.
        if ((messages != null) && (messages.size() > 0) && (position >= 0)
                && (position < messages.size())) {
            YWMessage message = messages.get(position);
            String goodsId = message.getMessageBody().getContent();
            GoodsInfo goods = goodsByContent.get(goodsId);

            if (goods != null) {
                viewHolder.itemLayout.setTag(ResourceUtils.getResourceId(activity, "id", "focus_goods_item_layout"), goods.getGoodsId());
                // Status 1 shows the buy and send-link actions and status 0 shows only the off
                // notice. Any other status leaves these three views as an earlier bind left them.
                if (goods.getStatus() == 1) {//商品未下架时显示跳转按钮
                    viewHolder.sendUrlView.setVisibility(View.VISIBLE);
                    viewHolder.buyView.setVisibility(View.VISIBLE);
                    viewHolder.offView.setVisibility(View.GONE);
                    // The goods id is tagged under the item layout's id key on both the row and
                    // the buy view, so either click reads the same key.
                    viewHolder.buyView.setTag(ResourceUtils.getResourceId(activity, "id", "focus_goods_item_layout"), goods.getGoodsId());
                    // The send-link view keeps the goods id as its plain tag, plus a true flag
                    // under its own id key.
                    viewHolder.sendUrlView.setTag(goods.getGoodsId());
                    viewHolder.sendUrlView.setTag(ResourceUtils.getResourceId(activity, "id", "focus_goods_send_url"), true);
                    // Runs after the status branch, so hiding the buy button overrides status 1.
                    if (!showBuyButton) {
                        viewHolder.buyView.setVisibility(View.GONE);
                    }
                } else if (goods.getStatus() == 0) {    //商品已下架时显示下架提示
                    viewHolder.buyView.setVisibility(View.GONE);
                    viewHolder.sendUrlView.setVisibility(View.GONE);
                    viewHolder.offView.setVisibility(View.VISIBLE);
                }

                viewHolder.titleView.setText(goods.getTitle());

                viewHolder.originPriceView.setText(formatPrice(goods.getOriginPrice()));
                // setFlags replaces the paint's flags, leaving only anti-aliasing and
                // strike-through.
                viewHolder.originPriceView.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);

                viewHolder.nowPriceView.setText(formatPrice(goods.getNowPrice()));

                viewHolder.freightView.setText(formatPrice(goods.getFreight()));

                // Cleared first so that a reused row never keeps the previous product's picture
                // when the cache has none.
                viewHolder.picView.setImageDrawable(null);
                if (!TextUtils.isEmpty(goods.getPicUrl())) {
                    Bitmap bitmap = imageLoader.get(goods.getPicUrl());
                    if (bitmap != null) {
                        viewHolder.picView.setImageBitmap(bitmap);
                    }
                }
            } else {
                unresolvedContents.add(message.getMessageBody().getContent());
                return false;
            }
        }
        return true;
    }

    /**
     * The string resource is the format pattern and the price string is its only argument.
     */
    private String formatPrice(String price) {
        return String.format(activity.getResources().getString(ResourceUtils.getResourceId(activity, "string", "aliwx_rmb_character")), price);
    }

    public void setShowBuyButton(boolean showBuyButton) {
        this.showBuyButton = showBuyButton;
    }

    /**
     * 商品卡片View Holder
     */
    class FocusGoodsHolder {

        public RelativeLayout itemLayout;
        public ImageView picView;
        public TextView titleView;
        public TextView originPriceView;
        public TextView nowPriceView;
        public TextView freightView;
        public TextView buyView;
        public TextView sendUrlView;
        public TextView offView;

        private FocusGoodsHolder() {}
    }

}

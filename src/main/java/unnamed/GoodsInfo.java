/*
 * Immutable value for one shop item that a chat refers to, with every field set once by the
 * constructor and read through getters. Prices and freight stay strings, so they are shown as
 * received and no arithmetic is done on them here.
 */
package unnamed;

/**
 * A shop item a chat refers to: id, title, picture, prices (as shown), freight, and status (1 on
 * sale, 0 taken off).
 */
public class GoodsInfo {

    private final String goodsId;
    private final String title;
    private final String picUrl;
    private final String originPrice;
    private final String nowPrice;
    private final String freight;
    /**
     * The meaning of 1 and 0 is given only by the class comment; nothing here checks or limits the
     * value.
     */
    private final int status;

    public GoodsInfo(String goodsId, String title, String picUrl, String originPrice, String nowPrice,
                     String freight, int status) {
        this.goodsId = goodsId;
        this.title = title;
        this.picUrl = picUrl;
        this.originPrice = originPrice;
        this.nowPrice = nowPrice;
        this.freight = freight;
        this.status = status;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public String getTitle() {
        return title;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getOriginPrice() {
        return originPrice;
    }

    public String getNowPrice() {
        return nowPrice;
    }

    public String getFreight() {
        return freight;
    }

    public int getStatus() {
        return status;
    }
}

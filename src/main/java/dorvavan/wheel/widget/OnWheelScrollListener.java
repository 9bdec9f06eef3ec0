package dorvavan.wheel.widget;

/**
 * 滚动活动监听器接口。通知滚轮的滚动事件。
 */
public interface OnWheelScrollListener {
    /**
     * 滚动开始时将调用回调方法。
     * @param wheel 车轮视图其滚动已经开始
     */
    void onScrollingStarted(WheelView wheel);
    
    /**
     * Callback method to be invoked when scrolling ended.
     * @param wheel the wheel view who just scrolled.
     */
    void onScrollingFinished(WheelView wheel);
}

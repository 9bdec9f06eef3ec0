/*
 * Base for fragments that show a pull-to-refresh ListView. onCreateView inflates the subclass
 * layout and finds the pull view by the subclass id. It wires pull-down to loadData(true) and
 * pull-up to loadData(false), removes the list dividers and selector, then calls initDone.
 * Subclasses supply the layout, the view id and initDone, and call onRefreshComplete when a load
 * ends.
 */
package com.dorvavan.common.module.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvavan.common.fragment.BaseFragment;
import com.dorvavan.common.widget.refresh.PullToRefreshBase;
import com.dorvavan.common.widget.refresh.PullToRefreshListView;

/**
 * 具备下拉刷新的视图
 */
public abstract class PullViewBaseFragment extends BaseFragment {


    protected PullToRefreshListView mPullToRefreshListView;
    protected ListView mListView;
    /**
     * 无数据时显示的view
     */
    protected TextView empty = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(getViewResource(),null);
        init();
        return root;
    }


    private void init() {
        mPullToRefreshListView = (PullToRefreshListView) root.findViewById(getPullViewId());
        // 是否显示加载更多
        mPullToRefreshListView.setScrollLoadEnabled(false);
        // Starts with only pull-down refresh; a subclass may turn scroll loading on once it knows
        // more pages exist.
        mPullToRefreshListView.setPullLoadEnabled(false);
        mPullToRefreshListView.setPullRefreshEnabled(true);
        // 设置刷新监听器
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
        // Dividers are removed here, so a subclass that wants them sets them again in initDone,
        // which runs afterwards.
        mListView.setDivider(null);
        mListView.setDividerHeight(0);
        mListView.setFooterDividersEnabled(false);
        mListView.setHeaderDividersEnabled(false);
        mListView.setCacheColorHint(0);
        mListView.setSelector(new ColorDrawable(0));
        // Runs last, after mListView has been set up.
        initDone();
    }

    /**
     * 列表视图初始化完成后调用，由子类完成具体的初始化
     */
    protected abstract void initDone();


    /**
     * 返回下拉刷新控件的视图id
     */
    protected abstract int getPullViewId();


    /**
     * 加载视图文件
     */
    protected abstract int getViewResource();



    /**
     * 数据加载完成时调用
     */
    public void onRefreshComplete() {
        // Ends both pull states, since this method does not know which gesture started the load.
        mPullToRefreshListView.onPullDownRefreshComplete();
        mPullToRefreshListView.onPullUpRefreshComplete();
    }



}

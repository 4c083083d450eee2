/*
 * Shows a pull-to-refresh list of course enrollment times. On first creation it sets up the
 * refresh layout and the RecyclerView, and 50 ms later it turns on the spinner and starts
 * getCourseTime. That method sleeps one second on a background thread and builds 30 items from
 * CourseTime.test. It then posts back through mRecyclerView so the adapter update and the spinner
 * stop run on the UI thread. Each pull-to-refresh repeats the same load.
 */
package com.zenneza.c12student.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zenneza.c12student.R;
import com.zenneza.c12student.adapter.CourseTimeAdapter;
import com.zenneza.c12student.adapter.RecycleViewDivider;
import com.zenneza.c12student.data.CourseTime;
import com.zenneza.c12student.fragment.base.TabFragment;
import com.zenneza.c12student.tools.ViewTools;

import java.util.ArrayList;

/**
 * 显示课程报名情况
 */
public class CourseTimeFragment extends TabFragment {

    private RecyclerView mRecyclerView = null;
    private SwipeRefreshLayout mRefreshLayout;
    private CourseTimeAdapter mAdapter = null;

    public static CourseTimeFragment newInstance() {
        return new CourseTimeFragment();
    }

    @Override
    protected void onFirstActivityCreated(Bundle savedInstanceState) {
        // 获取组件
        mRefreshLayout = (SwipeRefreshLayout) getRootView().findViewById(R.id.course_time_SwipeRefreshLayout);
        mRecyclerView = (RecyclerView) getRootView().findViewById(R.id.course_time_recycler_view);

        // 设置下拉列表刷新事件
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getCourseTime();
            }
        });
        mRefreshLayout.setVisibility(View.VISIBLE);

        mRecyclerView.setHasFixedSize(true); // 设置固定大小
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity()); // 创建布局管理
        mRecyclerView.setLayoutManager(layoutManager); // 设置布局管理

        mRecyclerView.addItemDecoration(new RecycleViewDivider(  // 添加分割线
                getResources().getDrawable(R.color.color_dividers), ViewTools.getDividerHeight(getActivity())));

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // Starts with no list; the first load supplies one through setCourseTimeList.
        mAdapter = new CourseTimeAdapter(null);
        mRecyclerView.setAdapter(mAdapter); // 设置adapter

        // 打开下拉列表刷新状态，并加载数据
        mRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.setRefreshing(true);
                getCourseTime();
            }
        }, 50);
    }

    @Override
    protected int getRootViewLayout() {
        return R.layout.fragment_course_time;
    }

    @Override
    public void onTabSelected() {
    }

    /**
     * 获取课程报名情况
     */
    private void getCourseTime() {
        // Each call starts its own thread, so the sleep does not block the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 模拟获取网络
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                final ArrayList<CourseTime> list = new ArrayList<CourseTime>();
                // Builds items for indexes 0 through 29.
                for (int i = 0; i < 30; i++) {
                    list.add(CourseTime.test(i));
                }
                // Views and the adapter must be touched on the UI thread, so the finished list is
                // handed over through post.
                mRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.setCourseTimeList(list);
                        mRefreshLayout.setRefreshing(false); // 关闭下拉列表刷新状态
                    }
                });
            }
        }).start();
    }

    @Override
    public void onDestroy() {
        // Lets the adapter free its resources before the fragment goes away.
        if (mAdapter != null) {
            mAdapter.releaseAdapter();
        }

        super.onDestroy();
    }
}

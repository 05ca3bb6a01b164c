/*
 * Wraps one child declared in XML and, once inflation finishes, appends the empty and error views
 * from view_data_container beside it. showContent, showEmpty and showError make exactly one of the
 * three visible. The other methods pass listeners and refresh state to the empty view's
 * SwipeRefreshLayout and the error view's retry button.
 */
package com.obbelix.student_lib.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.obbelix.student_lib.R;

/**
 * Shows one of three states in the same place: its data view (the single child given in XML), an
 * empty view that refreshes on a pull down, or an error view with a retry button (id btn_retry).
 */
public class DataContainerView extends FrameLayout {

    private View dataView;
    private SwipeRefreshLayout emptyView;
    private View errorView;

    public DataContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Read before inflating so that index 0 is the XML child, not an appended view. Every
        // other method uses these fields, so it must run after onFinishInflate.
        dataView = getChildAt(0);
        // Passing this as root attaches the inflated views to this FrameLayout, where they are
        // drawn over the data view when visible.
        LayoutInflater.from(getContext()).inflate(R.layout.view_data_container, this);
        emptyView = (SwipeRefreshLayout) findViewById(R.id.srl_data_empty);
        errorView = findViewById(R.id.ll_data_error);
        // The data view is shown first.
        showContent();
    }

    public View getDataView() {
        return dataView;
    }

    public void setRetryActivion(OnClickListener listener) {
        // Looked up on each call; the error layout must contain btn_retry.
        errorView.findViewById(R.id.btn_retry).setOnClickListener(listener);
    }

    public void setEmptyRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        emptyView.setOnRefreshListener(listener);
    }

    public void setEnableEmptyRefresh(boolean enable) {
        emptyView.setEnabled(enable);
    }

    public void stopRefreshing() {
        // Ends the pull spinner; the caller does this once its refresh finishes.
        emptyView.setRefreshing(false);
    }

    public void showContent() {
        show(dataView);
    }

    public void showEmpty() {
        show(emptyView);
    }

    public void showError() {
        show(errorView);
    }

    private void show(View view) {
        dataView.setVisibility(view == dataView ? VISIBLE : GONE);
        emptyView.setVisibility(view == emptyView ? VISIBLE : GONE);
        errorView.setVisibility(view == errorView ? VISIBLE : GONE);
    }
}

/*
 * Fragment base that inflates the shared title-bar layout once, keeps it in rootView, and puts
 * subclass content into its fl_content container. Because rootView outlives onDestroyView, coming
 * back from the back stack reuses the same view without calling initView or createContent again.
 */
package com.obbelix.student_lib.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obbelix.student_lib.R;
import com.obbelix.student_lib.widget.CommTitleBarView;

public abstract class TitleBarFragment extends BaseFragment {


    private FrameLayout contentContainer;

    private CommTitleBarView titleBar;

    private View rootView;

    /**
     * The title-bar setters need onCreateView to have run, since titleBar is null until then.
     */
    protected void setTitleBarListener(CommTitleBarView.TitleBarListener listener) {
        titleBar.setTitleBarListener(listener);
    }

    protected void setTitleText(String text) {
        titleBar.setTitle(text);
    }

    protected void resetTitleBar() {
        titleBar.reset();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // R.id.ctb_titlebar
        if (rootView == null) {
            // Inflated only on the first call, and later calls return the kept view; container
            // must be non-null, since its context is used to inflate.
            rootView = LayoutInflater.from(container.getContext()).inflate(R.layout
                    .activity_base_titlebar, container, false);

            titleBar = (CommTitleBarView) rootView.findViewById(R.id.ctb_titlebar);

            contentContainer = (FrameLayout) rootView.findViewById(R.id.fl_content);

            // initView runs before createContent, in the same order as TitleBarActivity.
            initView();

            View contentView = createContent();
            if (contentView != null) {
                contentContainer.addView(contentView);
            }
        }

        return rootView;
    }

    public abstract void initView();

    public abstract View createContent();

    protected void setBackVisibility(int visibility) {
        titleBar.setBackVisibility(visibility);
    }

    protected void setMenuText(String text) {
        titleBar.setMenuText(text);
    }
    public void setCustomTitle(View view) {
        titleBar.setCustomView(view);
    }
}

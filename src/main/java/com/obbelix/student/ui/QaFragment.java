/*
 * Shows the quick-answer list fetched from the server inside a data container that has content,
 * empty and error states. createContent first finds the views, then binds the retry action, then
 * starts the first request. While a request runs, the progress bar is shown and the container is
 * hidden; both flip back when it finishes. A successful reply with entries fills the list, a
 * successful reply with no entries shows the empty state, and an exception shows the error state,
 * from which retry sends the same request again.
 */
package com.obbelix.student.ui;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.obbelix.student.R;
import com.obbelix.student.adapter.QaAdapter;
import com.obbelix.student_lib.bean.SettingQABean;
import com.obbelix.student_lib.config.ApiConfig;
import com.obbelix.student_lib.web.HttpClient;
import com.obbelix.student_lib.web.JsonRequest;
import com.obbelix.student_lib.web.core.ResponseCallback;
import com.obbelix.student_lib.widget.DataContainerView;

import java.util.HashMap;
import java.util.List;

public class QaFragment extends BaseSettingFragment {
    private View rootView;
    private DataContainerView dataContainer;
    private RecyclerView qaListView;
    private ProgressBar progressBar;

    /**
     * Retry repeats the whole load, so each successful retry builds a new adapter.
     */
    private void bindRetry() {
        dataContainer.setRetryActivion(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadQaList();
            }
        });
    }

    private void findViews() {
        dataContainer = (DataContainerView) rootView.findViewById(R.id.setting_qa_dcv);
        progressBar = (ProgressBar) rootView.findViewById(R.id.setting_qa_pb);
        // The list is looked up inside the container's data view, not in rootView.
        qaListView = (RecyclerView) dataContainer.getDataView().findViewById(R.id.rv_qa_list);
    }

    private void loadQaList() {
        // The request carries no parameters.
        HashMap<String, String> params = new HashMap<>();

        HttpClient.execute(new JsonRequest(ApiConfig.buildUrl("qa"), params, new ResponseCallback<SettingQABean>() {
            @Override
            public void onResponse(SettingQABean object) {
                // When isSuccess is false, no state method is called, so the container keeps
                // whatever state it showed before.
                if (object.isSuccess()) {
                    final List<SettingQABean.DataEntity.FaqEntity> faq = object.getData().getFaq();
                    if (!faq.isEmpty()) {
                        dataContainer.showContent();
                        // A new adapter and layout manager are set on every successful load rather
                        // than updating the old ones.
                        QaAdapter adapter = new QaAdapter(getContext(), faq);
                        qaListView.setAdapter(adapter);
                        qaListView.setLayoutManager(new LinearLayoutManager(getContext()));
                    } else {
                        dataContainer.showEmpty();
                    }
                }
            }

            @Override
            public void onStart() {
                // The container is hidden during the request, so only the progress bar is visible;
                // onFinish restores the container in whatever state the response handlers chose.
                progressBar.setVisibility(View.VISIBLE);
                dataContainer.setVisibility(View.GONE);
            }

            @Override
            public void onFinish() {
                progressBar.setVisibility(View.GONE);
                dataContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onException(String error) {
                // Runs the callback's default exception handling first, then switches the
                // container to its error view.
                super.onException(error);
                dataContainer.showError();
            }
        }));
    }

    @Override
    public View createContent() {
        rootView = View.inflate(getContext(), R.layout.fragment_setting_qa, null);

        findViews();
        bindRetry();
        loadQaList();

        return rootView;
    }

    @Override
    public void initView() {
        // Configures the shared settings title bar: a back button plus a close text in the menu
        // slot.
        setTitleText(getString(R.string.quick_answer));
        setBackVisibility(View.VISIBLE);
        resetTitleBar();
        setMenuText(getString(R.string.action_close));

    }
}

/*
 * Shows the signed-in user's avatar, nickname and phone number, read from UserManager, on a
 * settings sub-page. createContent finds the views, fills them and then binds clicks, since each
 * later step uses fields set by findViews. The password-reset row is the only view bound to the
 * click handler; it opens the reset-password activity with a flag and logs a click event.
 */
package com.obbelix.student.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbelix.login.activity.ResetPswActivity;
import com.obbelix.student.R;
import com.obbelix.student_lib.log.ReportManager;
import com.obbelix.student_lib.log.UserEvent;
import com.obbelix.student_lib.util.UserManager;
import com.obbelix.student_lib.web.ImageLoader;

public class UserProfileFragment extends BaseSettingFragment implements View.OnClickListener {
    private View rootView;
    private ImageView avatarView;
    private TextView nameView;
    private TextView phoneView;
    private RelativeLayout resetPswLayout;

    private void bindClickListeners() {
        resetPswLayout.setOnClickListener(this);
    }

    private void loadUserInfo() {
        String avatarUrl = UserManager.getInstance().getAvatar();
        // Uses the user_avatar mipmap as the placeholder, not the avatar mipmap that the main
        // settings page uses.
        ImageLoader.getInstance(getContext()).display(avatarUrl, avatarView, R.mipmap.user_avatar);

        String userName = UserManager.getInstance().getNickName();

        // An empty nickname keeps the layout's default text, but the phone number below is set
        // unconditionally, and TextView shows null as empty text.
        if (!TextUtils.isEmpty(userName)) {
            nameView.setText(userName);
        }

        String phone = UserManager.getInstance().getPhoneNo();

        phoneView.setText(phone);
    }

    private void findViews() {
        avatarView = (ImageView) rootView.findViewById(R.id.iv_user_avatar);
        nameView = (TextView) rootView.findViewById(R.id.tv_setting_name);
        phoneView = (TextView) rootView.findViewById(R.id.tv_setting_phone);
        resetPswLayout = (RelativeLayout) rootView.findViewById(R.id.rl_reset_psw);
    }

    @Override
    public View createContent() {
        rootView = View.inflate(getContext(), R.layout.fragment_setting_user, null);

        findViews();
        loadUserInfo();
        bindClickListeners();
        return rootView;
    }

    @Override
    public void initView() {
        setTitleText(getString(R.string.user_profile));
        setBackVisibility(View.VISIBLE);
        setMenuText(getString(R.string.action_close));
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(getActivity(), ResetPswActivity.class);
        // The from_setting extra is set to true for the launched activity, and the event is logged
        // after the start call returns.
        intent.putExtra("from_setting", true);
        startActivity(intent);
        ReportManager.addEvent(new UserEvent("changepassword_click"));
    }
}

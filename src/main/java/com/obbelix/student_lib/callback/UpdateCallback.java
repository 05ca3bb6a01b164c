/*
 * Receives the outcome of an update check: an optional update, a forced update, or the user
 * dismissing it.
 */
package com.obbelix.student_lib.callback;

import com.obbelix.student_lib.bean.UpdateBean;

public interface UpdateCallback {
    void onUpdateAvailable(UpdateBean.UpdateInfo updateInfo);

    void onForcedUpdate(UpdateBean.UpdateInfo updateInfo);

    void onUpdateDismissed();

}

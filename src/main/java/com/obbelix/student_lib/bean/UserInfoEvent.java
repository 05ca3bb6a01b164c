/*
 * Event carrying a new-user flag that only the constructor sets, since there is no setter.
 */
package com.obbelix.student_lib.bean;

public class UserInfoEvent {

    public boolean isNewUser() {
        return isNewUser;
    }

    private boolean isNewUser;

    public UserInfoEvent(boolean  isNewUser) {
        this.isNewUser = isNewUser;
    }
}

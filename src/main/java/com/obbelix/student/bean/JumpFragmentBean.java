/*
 * Immutable holder of one int code, posted on EventBus by HomeMyCourseLayout with one of the two
 * constants below.
 */
package com.obbelix.student.bean;

public class JumpFragmentBean {

    /**
     * 跳转到待办列表Fragment
     */
    public static final int JUMP_TODOLIST_FRAGMENT = 2;
    /**
     * 跳转到历史课次复习fragment
     */
    public static final int JUMP_HISTORY_AWAIT_FRAGMENT = 4;

    private int type;

    public JumpFragmentBean(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

}

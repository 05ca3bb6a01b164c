/*
 * Mutable holder for a test user: an id, a name and an info string.
 */
package com.obbelix.student_lib.dao;

public class TestUser {

    /**
     * A boxed Long, so it can be null.
     */
    private Long testUserId;

    private String testUserName;

    private String testUserInfo;

    /**
     * Leaves all three fields null.
     */
    public TestUser() {
    }

    public TestUser(Long testUserId, String testUserName, String testUserInfo) {
        this.testUserId = testUserId;
        this.testUserName = testUserName;
        this.testUserInfo = testUserInfo;
    }

    public Long getTestUserId() {
        return testUserId;
    }

    public void setTestUserId(Long testUserId) {
        this.testUserId = testUserId;
    }

    public void setTestUserName(String testUserName) {
        this.testUserName = testUserName;
    }

    public String getTestUserName() {
        return testUserName;
    }

    public void setTestUserInfo(String testUserInfo) {
        this.testUserInfo = testUserInfo;
    }

    public String getTestUserInfo() {
        return testUserInfo;
    }
}

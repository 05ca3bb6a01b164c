/*
 * Holds the update-check reply. fastjson binds has_new, forced_update, last_version and app_url
 * through @JSONField to camel-case fields, while md5 matches by its own name. Missing booleans
 * read false and missing strings null, so a reply without these keys reads as no update.
 */
package com.obbelix.student_lib.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * Response of the update check: whether a newer version exists and where to get it.
 */
public class UpdateBean extends BBObject {

    private UpdateInfo data;

    public UpdateInfo getData() {
        return data;
    }

    public void setData(UpdateInfo data) {
        this.data = data;
    }

    public static class UpdateInfo {
        @JSONField(name = "has_new")
        private boolean hasNew;
        @JSONField(name = "forced_update")
        private boolean forcedUpdate;
        @JSONField(name = "last_version")
        private String lastVersion;
        @JSONField(name = "app_url")
        private String appUrl;
        /**
         * Kept as the raw string sent; nothing here computes or compares a digest.
         */
        private String md5;

        public boolean isHasNew() {
            return hasNew;
        }

        public boolean isForcedUpdate() {
            return forcedUpdate;
        }

        public String getLastVersion() {
            return lastVersion;
        }

        public String getAppUrl() {
            return appUrl;
        }

        public String getMd5() {
            return md5;
        }

        public void setHasNew(boolean hasNew) {
            this.hasNew = hasNew;
        }

        public void setForcedUpdate(boolean forcedUpdate) {
            this.forcedUpdate = forcedUpdate;
        }

        public void setLastVersion(String lastVersion) {
            this.lastVersion = lastVersion;
        }

        public void setAppUrl(String appUrl) {
            this.appUrl = appUrl;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }
    }
}

/*
 * Holds the pen firmware check reply. data carries two entries of one shared shape, one under ble
 * and one under mcu, and each is a url plus a version string. fastjson fills them by field name.
 */
package com.obbelix.student_lib.ble.bean;

import com.obbelix.student_lib.bean.BBObject;

/**
 * Response of the pen firmware check: for the BLE and the MCU firmware, the version the server
 * offers and the URL of its image (empty when the pen's version is current).
 */
public class BleBinCheck extends BBObject {

    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    public static class DataEntity {

        /**
         * Either entry is null when its key is absent, so check ble and mcu separately before
         * reading url.
         */
        private BinEntity ble;
        private BinEntity mcu;

        public BinEntity getBle() {
            return ble;
        }

        public void setBle(BinEntity ble) {
            this.ble = ble;
        }

        public BinEntity getMcu() {
            return mcu;
        }

        public void setMcu(BinEntity mcu) {
            this.mcu = mcu;
        }
    }

    public static class BinEntity {

        private String url;
        /**
         * version is kept as a string, so comparing versions as text would rank "10" before "9".
         */
        private String version;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }
    }
}

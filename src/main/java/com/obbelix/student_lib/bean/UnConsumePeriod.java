/*
 * Extends BBObject with a nested DataEntity payload of three integer period counts: totalPeriod,
 * hasSchedule and toSchedule.
 */
package com.obbelix.student_lib.bean;

public class UnConsumePeriod extends BBObject {

    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    /**
     * Static, so it can be built without an enclosing UnConsumePeriod; each count is set
     * independently with no sum checked, and unset counts read as 0.
     */
    public static class DataEntity {

        private int totalPeriod;
        private int hasSchedule;
        private int toSchedule;

        public int getTotalPeriod() {
            return totalPeriod;
        }

        public void setTotalPeriod(int totalPeriod) {
            this.totalPeriod = totalPeriod;
        }

        public int getHasSchedule() {
            return hasSchedule;
        }

        public void setHasSchedule(int hasSchedule) {
            this.hasSchedule = hasSchedule;
        }

        public int getToSchedule() {
            return toSchedule;
        }

        public void setToSchedule(int toSchedule) {
            this.toSchedule = toSchedule;
        }
    }
}

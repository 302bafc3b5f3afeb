/*
 * Holds one cloud file's eid and start time as strings, set and read through plain accessors.
 */
package com.taltavik.rvs.viewer.bean;

public class CloudFileInfo {
    private String eid;
    private String startTime;

    public String getEid() {
        return eid;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }
}

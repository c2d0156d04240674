package com.amazon.whisperlink.service.activity;

import java.io.Serializable;

/**
 * Names an activity of a service: what the service is doing now (e.g. a view being shown), which
 * other devices may follow.
 */
public class BasicActivityKey implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String sid;
    private String activityId;

    public BasicActivityKey(String sid) {
        this.sid = sid;
    }

    public String getSid() {
        return sid;
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    @Override
    public String toString() {
        return "ActivityKey(" + sid + ", " + activityId + ")";
    }
}

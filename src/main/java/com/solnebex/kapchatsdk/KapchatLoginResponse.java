package com.solnebex.kapchatsdk;

import com.google.gson.annotations.SerializedName;

public class KapchatLoginResponse {
    @SerializedName("status")
    public String status;

    @SerializedName("sid")
    public String sid;

    @SerializedName("baccess")
    public String baccess;

    @SerializedName("bkey")
    public String bkey;

    @SerializedName("resourcePrefix")
    public String resourcePrefix;

    @SerializedName("username")
    public String username;

    @SerializedName("name")
    public String name;

    @SerializedName("password")
    public String password;

    @SerializedName("leadid")
    public int leadId;

    @SerializedName("bpartner")
    public String bpartner;

    @SerializedName("errorcode")
    public String errorCode;

    @SerializedName("ticketid")
    public String ticketId;

    @SerializedName("taskid")
    public int taskId;

    public String getBucketName() {
        return bpartner;
    }

    public String getPassword() {
        return password;
    }

    public String getUserName() {
        return username;
    }

    public String getContactName() {
        return name;
    }

    public String getMessage() {
        return errorCode;
    }

    public int getLeadId() {
        return leadId;
    }

    public String getResourcePrefix() {
        return resourcePrefix;
    }

    public String getStatus() {
        return status;
    }

    public String getSupportId() {
        return sid;
    }

    public int getTaskId() {
        return taskId;
    }

    public String getTicketId() {
        return ticketId;
    }

    public String getUploadAccessKey() {
        return baccess;
    }

    public String getUploadSecretKey() {
        return bkey;
    }
}

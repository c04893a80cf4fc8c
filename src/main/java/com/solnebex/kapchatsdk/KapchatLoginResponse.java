package com.solnebex.kapchatsdk;

import c.b.b.w.c_2;

public class KapchatLoginResponse {
    @c_2("status")
    public String status;

    @c_2("sid")
    public String sid;

    @c_2("baccess")
    public String baccess;

    @c_2("bkey")
    public String bkey;

    @c_2("resourcePrefix")
    public String resourcePrefix;

    @c_2("username")
    public String username;

    @c_2("name")
    public String name;

    @c_2("password")
    public String password;

    @c_2("leadid")
    public int leadId;

    @c_2("bpartner")
    public String bpartner;

    @c_2("errorcode")
    public String errorCode;

    @c_2("ticketid")
    public String ticketId;

    @c_2("taskid")
    public int taskId;

    public String getBpartner() {
        return bpartner;
    }

    public String getPassword() {
        return password;
    }

    public String getUsername() {
        return username;
    }

    public String getName() {
        return name;
    }

    public String getErrorCode() {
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

    public String getSid() {
        return sid;
    }

    public int getTaskId() {
        return taskId;
    }

    public String getTicketId() {
        return ticketId;
    }

    public String getBaccess() {
        return baccess;
    }

    public String getBkey() {
        return bkey;
    }
}

/*
 * Wraps a list of employer entries, each a domain and an id string that Gson reads from the keys
 * "domain" and "id".
 */
package com.torsalix.bbinstant.core.payments.entity;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class Employer {
    private List<EmployerItem> list;

    public Employer(List<EmployerItem> list) {
        this.list = list;
    }

    public List<EmployerItem> getList() {
        return list;
    }

    public void setList(List<EmployerItem> list) {
        this.list = list;
    }

    public static class EmployerItem {
       @SerializedName("domain")
       @Expose
        private String domain;
        @SerializedName("id")
        @Expose
        private String employerId;

        public String getDomain() {
            return domain;
        }

        public String getEmployerId() {
            return employerId;
        }
    }
}

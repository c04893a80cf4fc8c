package com.solnebex.kapchatsdk.helper;

/**
 * Plain holder for one downloadable file. downloaded is a boxed Boolean with a setter but no
 * getter, so it may stay null until set.
 */
public class Kapchatdownloadfile {
    public String url;
    public String name;
    public String status;
    public String mimeType;
    public Boolean downloaded;
    public String path;

    public String getStatus() {
        return status;
    }

    public void setDownloaded(Boolean downloaded) {
        this.downloaded = downloaded;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}

package com.solnebex.kapchatsdk.structure;

import java.io.Serializable;

/**
 * Serializable holder for one attachment's local path, id and status.
 */
public class KapchatUpdateAttachments implements  Serializable{

    /**
     * Fields are public, so setters are not the only way they change.
     */
    public String localPath;
    public String attachmentId;
    public String attachmentStatus;


    public String getAttachmentStatus() {
        return attachmentStatus;
    }

    public void setAttachmentStatus(String attachmentStatus) {
        this.attachmentStatus = attachmentStatus;
    }

    public String getAttachmentId() {
        return attachmentId;
    }

    public void setAttachmentId(String attachmentId) {
        this.attachmentId = attachmentId;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
}

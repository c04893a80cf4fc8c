/*
 * Plain serializable holder for an attachment's display name, title, media type, file path, folder
 * name and thumbnail path, each reachable as a public field or through its getter and setter pair.
 */
package com.solnebex.kapchatsdk.attachments;

import java.io.Serializable;

/**
 * Fields are public, so callers may set them directly and bypass the setters; Java serialization
 * writes all six strings because none is marked transient.
 */
public class KapchatAttachmentStructure implements Serializable {
    public String displayName;
    public String title;
    public String mediaType;
    public String filePath;
    public String folderName;
    public String thumbnailPath;

    public KapchatAttachmentStructure() {

    }
    public String getDisplayName() {
        return displayName;
    }
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
    public String getFolderName() {
        return folderName;
    }
    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }
    public String getMediaType() {
        return mediaType;
    }
    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public void setThumbnail(String s) {
    }

    public void setSubtitle(String s) {
    }

    public void setDuration(String s) {
    }

    public void setCaption(String s) {
    }

    public void setWidth(String s) {
    }

    public void setHeight(String s) {
    }
}

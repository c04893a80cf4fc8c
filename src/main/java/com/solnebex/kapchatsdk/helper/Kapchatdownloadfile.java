/*
 * Plain holder for one file download's URL, name, extension, path, conversation id and downloaded
 * flag; all fields are public, so the accessors are optional.
 */
package com.solnebex.kapchatsdk.helper;

public class Kapchatdownloadfile {
    public String url;
    public String name;
    public String conversationId;
    public String extension;
    /**
     * A boxed Boolean, so it is null until set; it has only a setter, so readers use the field
     * itself.
     */
    public Boolean downloaded;
    public String path;

    public String getConversationId() {
        return conversationId;
    }

    public void setDownloaded(Boolean downloaded) {
        this.downloaded = downloaded;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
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

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}

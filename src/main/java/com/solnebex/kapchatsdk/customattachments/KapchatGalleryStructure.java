/*
 * Holds one image row of a folder: its bucket name and file path, which the image grid uses to
 * choose between a heading and a thumbnail and to return the picked path.
 */
package com.solnebex.kapchatsdk.customattachments;

public class KapchatGalleryStructure {
    
    private String bucketName;
    private String filePath;

    public KapchatGalleryStructure() {

    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setMediaType(String s) {
    }

    public void setDateTaken(String s) {
    }
}

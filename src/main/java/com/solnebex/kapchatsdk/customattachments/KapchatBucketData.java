/*
 * Pairs a media folder's name with the path of the image used as its cover tile; the folder
 * activity fills it while scanning and the folder grid reads it.
 */
package com.solnebex.kapchatsdk.customattachments;

public class KapchatBucketData {
    
    private String bucketName;
    private String coverPath;

    public KapchatBucketData() {

    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }
}

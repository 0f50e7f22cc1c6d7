/*
 * Stand-in for the gallery picker's item (com.luck.picture.lib.entity.LocalMedia): a picked or
 * shown picture with its local path or address. This picker neither crops nor compresses, so
 * isCut/isCompressed are false and getPath is the file. isvisit, spend and image_id are the
 * pay-to-view data the app attaches to a shown picture.
 */
package com.luck.picture.lib.entity;

import java.io.Serializable;

public class LocalMedia implements Serializable {
    public String isvisit;
    public String spend;
    public String image_id;
    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isCut() {
        return false;
    }

    public String getCutPath() {
        return null;
    }

    public boolean isCompressed() {
        return false;
    }

    public String getCompressPath() {
        return null;
    }
}

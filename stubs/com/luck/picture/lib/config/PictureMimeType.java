/*
 * Stand-in for the gallery picker's media kinds (com.luck.picture.lib.config.PictureMimeType):
 * openGallery(1) picks images, openGallery(2) videos.
 */
package com.luck.picture.lib.config;

public final class PictureMimeType {

    public static int ofImage() {
        return 1;
    }
}

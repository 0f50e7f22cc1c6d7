// Stand-in for the RongCloud IM SDK: an image message (its uri).
package io.rong.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag(value = "RC:ImgMsg", flag = MessageTag.ISPERSISTED | MessageTag.ISCOUNTED)
public class ImageMessage extends MessageContent {
    private final String uri;

    public ImageMessage(byte[] data) {
        this(string(json(data), "uri"));
    }

    private ImageMessage(String uri) {
        this.uri = uri;
    }

    /** Only the tests call this, to play another member's phone sending an image. */
    public static ImageMessage obtain(String uri) {
        return new ImageMessage(uri);
    }

    @Override
    public byte[] encode() {
        return json("uri", uri);
    }
}

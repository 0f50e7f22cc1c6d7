// Stand-in for the RongCloud IM SDK: a file message (its uri).
package io.rong.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag(value = "app:file", flag = MessageTag.ISPERSISTED | MessageTag.ISCOUNTED)
public class FileMessage extends MessageContent {
    private final String uri;

    public FileMessage(byte[] data) {
        this(string(json(data), "uri"));
    }

    private FileMessage(String uri) {
        this.uri = uri;
    }

    public static FileMessage obtain(String uri) {
        return new FileMessage(uri);
    }

    @Override
    public byte[] encode() {
        return json("uri", uri);
    }
}

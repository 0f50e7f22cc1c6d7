// Stand-in for the RongCloud IM SDK: a file message (its uri).
package io.rong.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag(value = "RC:FileMsg", flag = MessageTag.ISPERSISTED | MessageTag.ISCOUNTED)
public class FileMessage extends MessageContent {
    private final String uri;

    public FileMessage(byte[] data) {
        uri = string(json(data), "uri");
    }

    @Override
    public byte[] encode() {
        return json("uri", uri);
    }
}

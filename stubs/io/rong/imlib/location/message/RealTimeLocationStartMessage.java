// Stand-in for the RongCloud IM SDK: the start of a live location share.
package io.rong.imlib.location.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag(value = "RC:RLStart", flag = MessageTag.ISPERSISTED | MessageTag.ISCOUNTED)
public class RealTimeLocationStartMessage extends MessageContent {
    private final String content;

    public RealTimeLocationStartMessage(byte[] data) {
        content = string(json(data), "content");
    }

    @Override
    public byte[] encode() {
        return json("content", content);
    }
}

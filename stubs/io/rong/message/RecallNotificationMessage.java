// Stand-in for the RongCloud IM SDK: the notice that a message was recalled.
package io.rong.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag(value = "RC:RcNtf", flag = MessageTag.ISPERSISTED)
public class RecallNotificationMessage extends MessageContent {
    private final String operatorId;

    public RecallNotificationMessage(byte[] data) {
        operatorId = string(json(data), "operatorId");
    }

    @Override
    public byte[] encode() {
        return json("operatorId", operatorId);
    }
}

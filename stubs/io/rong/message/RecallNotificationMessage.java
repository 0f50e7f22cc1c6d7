// Stand-in for the RongCloud IM SDK: the notice that a message was recalled.
package io.rong.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag(value = "app:recall", flag = MessageTag.ISPERSISTED)
public class RecallNotificationMessage extends MessageContent {
    private final String operatorId;

    public RecallNotificationMessage(byte[] data) {
        this(string(json(data), "operatorId"));
    }

    private RecallNotificationMessage(String operatorId) {
        this.operatorId = operatorId;
    }

    public static RecallNotificationMessage obtain(String operatorId) {
        return new RecallNotificationMessage(operatorId);
    }

    @Override
    public byte[] encode() {
        return json("operatorId", operatorId);
    }
}

// Stand-in for the RongCloud IM SDK: a grey information notice in a conversation.
package io.rong.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag(value = "RC:InfoNtf", flag = MessageTag.ISPERSISTED)
public class InformationNotificationMessage extends MessageContent {
    private final String message;

    public InformationNotificationMessage(byte[] data) {
        message = string(json(data), "message");
    }

    public String getMessage() {
        return message;
    }

    @Override
    public byte[] encode() {
        return json("message", message);
    }
}

// Stand-in for the RongCloud IM SDK: a group notice.
package io.rong.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag(value = "RC:GrpNtf", flag = MessageTag.ISPERSISTED)
public class GroupNotificationMessage extends MessageContent {
    /**
     * This is the stub's only field; the SDK also carries operator and operation.
     */
    private final String message;

    public GroupNotificationMessage(byte[] data) {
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

// Stand-in for the RongCloud call SDK: the record of an ended call (audio or video).
package io.rong.calllib.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import io.rong.calllib.RongCallCommon;

@MessageTag(value = "RC:VCSummary", flag = MessageTag.ISPERSISTED)
public class CallSTerminateMessage extends MessageContent {
    private final RongCallCommon.CallMediaType mediaType;

    public CallSTerminateMessage(byte[] data) {
        mediaType = RongCallCommon.CallMediaType.valueOf(json(data).optString("mediaType"));
    }

    public RongCallCommon.CallMediaType getMediaType() {
        return mediaType;
    }

    @Override
    public byte[] encode() {
        return json("mediaType", mediaType.name());
    }
}

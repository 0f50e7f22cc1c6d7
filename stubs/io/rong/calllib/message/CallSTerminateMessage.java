// Stand-in for the RongCloud call SDK: the record of an ended call (audio or video).
package io.rong.calllib.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import io.rong.calllib.RongCallCommon;

@MessageTag(value = "app:call-end", flag = MessageTag.ISPERSISTED)
public class CallSTerminateMessage extends MessageContent {
    private final RongCallCommon.CallMediaType mediaType;

    public CallSTerminateMessage(byte[] data) {
        this(RongCallCommon.CallMediaType.valueOf(json(data).optString("mediaType")));
    }

    private CallSTerminateMessage(RongCallCommon.CallMediaType mediaType) {
        this.mediaType = mediaType;
    }

    public static CallSTerminateMessage obtain(RongCallCommon.CallMediaType mediaType) {
        return new CallSTerminateMessage(mediaType);
    }

    public RongCallCommon.CallMediaType getMediaType() {
        return mediaType;
    }

    @Override
    public byte[] encode() {
        return json("mediaType", mediaType.name());
    }
}

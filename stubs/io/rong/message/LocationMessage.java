// Stand-in for the RongCloud IM SDK: a location message (the place's name).
package io.rong.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag(value = "RC:LBSMsg", flag = MessageTag.ISPERSISTED | MessageTag.ISCOUNTED)
public class LocationMessage extends MessageContent {
    private final String poi;

    public LocationMessage(byte[] data) {
        poi = string(json(data), "poi");
    }

    @Override
    public byte[] encode() {
        return json("poi", poi);
    }
}

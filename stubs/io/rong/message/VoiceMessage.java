// Stand-in for the RongCloud IM SDK: a voice message (its uri).
package io.rong.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import android.net.Uri;

@MessageTag(value = "RC:VcMsg", flag = MessageTag.ISPERSISTED | MessageTag.ISCOUNTED)
public class VoiceMessage extends MessageContent {
    private final Uri uri;

    public VoiceMessage(byte[] data) {
        uri = Uri.parse(json(data).optString("uri"));
    }

    public Uri getUri() {
        return uri;
    }

    @Override
    public byte[] encode() {
        return json("uri", String.valueOf(uri));
    }
}

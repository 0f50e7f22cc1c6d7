// Stand-in for the RongCloud IM SDK: a text message (extra: free text the sender adds, e.g. JSON).
package io.rong.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONObject;

@MessageTag("RC:TxtMsg")
public class TextMessage extends MessageContent {
    private String content, extra;

    public TextMessage(byte[] data) {
        JSONObject o = json(data);
        content = string(o, "content");
        extra = string(o, "extra");
    }

    private TextMessage(String content) {
        this.content = content;
    }

    public static TextMessage obtain(String text) {
        return new TextMessage(text);
    }

    public String getContent() {
        return content;
    }

    public String getExtra() {
        return extra;
    }

    @Override
    public byte[] encode() {
        return json("content", content, "extra", extra);
    }
}

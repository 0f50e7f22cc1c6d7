/*
 * Gift chat message carried by RongIM as a JSON object: obtain builds an outgoing message, encode
 * turns its eight string fields into bytes, and the byte[] constructor rebuilds them on the
 * receiving side. Both directions use the same key names, so renaming a key in one place means
 * renaming it in the other. The tag flags mark the message as counted and persisted by RongIM.
 */
package com.dalnoren.wangliao.gift.message;

import com.dalnoren.wangliao.adapter.GiftChooseAdapter;

import org.json.JSONObject;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * 礼物消息：赠送者、礼物id、礼物名称和图片，以 JSON 传输
 */
@MessageTag(value = "app:gift", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class GiftMessage extends MessageContent {
    private String time;//发送时间（秒）
    private String targetId;
    private String sendUserId;
    private String sendUserName;
    private String giftId;
    private String giftName;
    private String gift;//礼物图片
    private String giveId;//受赠者id

    /**
     * Only obtain uses this constructor, filling the fields directly afterwards.
     */
    private GiftMessage() {
    }

    public GiftMessage(byte[] data) {
        JSONObject o = json(data);
        time = string(o, "time");
        targetId = string(o, "targetId");
        sendUserId = string(o, "sendUserId");
        sendUserName = string(o, "sendUserName");
        giftId = string(o, "giftId");
        giftName = string(o, "giftName");
        gift = string(o, "gift");
        giveId = string(o, "giveId");
    }

    /**
     * @param gift 礼物图片地址；礼物名称取自礼物选择框（GiftChooseAdapter）
     */
    public static GiftMessage obtain(String time, String targetId, String sendUserId, String sendUserName,
                                     String giftId, String gift, String giveId) {
        GiftMessage m = new GiftMessage();
        m.time = time;
        m.targetId = targetId;
        m.sendUserId = sendUserId;
        m.sendUserName = sendUserName;
        m.giftId = giftId;
        // The gift name is not passed in; it is looked up by giftId in the adapter's static
        // gItemSelectByName at send time.
        m.giftName = GiftChooseAdapter.gItemSelectByName.get(giftId);
        m.gift = gift;
        m.giveId = giveId;
        return m;
    }

    @Override
    public byte[] encode() {
        // Keys and values alternate, and each key matches the one read by the byte[] constructor.
        return json("time", time, "targetId", targetId, "sendUserId", sendUserId, "sendUserName", sendUserName,
                "giftId", giftId, "giftName", giftName, "gift", gift, "giveId", giveId);
    }

    public String getSendUserId() {
        return sendUserId;
    }

    public String getGiftName() {
        return giftName;
    }

    public String getGift() {
        return gift;
    }
}

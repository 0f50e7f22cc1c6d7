/*
 * Callback for a tap on a gift message, given the tapped view and its GiftMessage.
 */
package com.dalnoren.wangliao.gift;

import android.view.View;

import com.dalnoren.wangliao.gift.message.GiftMessage;

public interface IGiftClickListener {
    void onGiftClick(View v, GiftMessage message);

}

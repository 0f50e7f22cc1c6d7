// Stand-in for the RongCloud push service: conversation types named in push notifications.
package io.rong.push;

public class RongPushClient {
    public enum ConversationType { PRIVATE, SYSTEM }
}

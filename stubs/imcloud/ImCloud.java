/*
 * Stand-in for the IM service's cloud (stubs/): issues connect tokens for members (asked by the
 * backend replacement's get_token) and resolves them when the IM SDK stand-in connects; relays
 * messages between members, keeps them for members who are offline, honours blacklists and
 * kicks an older client off when the same member connects again elsewhere.
 */
package imcloud;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ImCloud {
    private static final Map<String, String> TOKENS = new ConcurrentHashMap<>();
    private static final Map<String, Receiver> ONLINE = new HashMap<>();
    private static final Map<String, List<Packet>> PENDING = new HashMap<>();
    private static final Map<String, Set<String>> BLOCKED = new HashMap<>();

    /** One message on its way: the content travels encoded, named by its type's object name. */
    public static final class Packet {
        public final String fromUserId, toUserId, conversationType, objectName, userName, userPortrait;
        public final byte[] data;
        public final long sentTime = System.currentTimeMillis();

        public Packet(String from, String to, String conversationType, String objectName, byte[] data,
                      String userName, String userPortrait) {
            this.fromUserId = from;
            this.toUserId = to;
            this.conversationType = conversationType;
            this.objectName = objectName;
            this.data = data;
            this.userName = userName;
            this.userPortrait = userPortrait;
        }
    }

    /** A connected client. */
    public interface Receiver {
        void onPacket(Packet packet);

        void onKicked();
    }

    public static String issueToken(String userId) {
        String token = UUID.randomUUID().toString();
        TOKENS.put(token, userId);
        return token;
    }

    /** The member a token was issued to, or null for an unknown token. */
    public static String userIdOf(String token) {
        return token == null ? null : TOKENS.get(token);
    }

    /** A client comes online: an older client of the same member is kicked, waiting messages follow. */
    public static synchronized void attach(String userId, Receiver receiver) {
        Receiver old = ONLINE.put(userId, receiver);
        if (old != null && old != receiver) old.onKicked();
        List<Packet> waiting = PENDING.remove(userId);
        if (waiting != null) for (Packet p : waiting) receiver.onPacket(p);
    }

    public static synchronized void detach(String userId, Receiver receiver) {
        ONLINE.remove(userId, receiver);
    }

    /** false when the receiver has blacklisted the sender. */
    public static synchronized boolean send(Packet p) {
        if (isBlocked(p.toUserId, p.fromUserId)) return false;
        Receiver r = ONLINE.get(p.toUserId);
        if (r != null) r.onPacket(p);
        else PENDING.computeIfAbsent(p.toUserId, k -> new ArrayList<>()).add(p);
        return true;
    }

    /** conversationType: a Conversation.ConversationType name (PRIVATE, SYSTEM). */
    public static boolean deliver(String fromUserId, String toUserId, String conversationType, MessageContent content) {
        UserInfo u = content.getUserInfo();
        return send(new Packet(fromUserId, toUserId, conversationType,
                content.getClass().getAnnotation(MessageTag.class).value(), content.encode(),
                u == null ? null : u.getName(),
                u == null || u.getPortraitUri() == null ? null : u.getPortraitUri().toString()));
    }

    public static synchronized void setBlocked(String ownerId, String userId, boolean blocked) {
        Set<String> set = BLOCKED.computeIfAbsent(ownerId, k -> new HashSet<>());
        if (blocked) set.add(userId);
        else set.remove(userId);
    }

    public static synchronized boolean isBlocked(String ownerId, String userId) {
        Set<String> set = BLOCKED.get(ownerId);
        return set != null && set.contains(userId);
    }
}

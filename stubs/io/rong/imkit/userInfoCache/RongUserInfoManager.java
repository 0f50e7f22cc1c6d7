// Stand-in for the RongCloud IM SDK: members' names and portraits, cached; an unknown member is
// asked of the app's UserInfoProvider once (again after a refresh).
package io.rong.imkit.userInfoCache;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class RongUserInfoManager {
    private static final RongUserInfoManager INSTANCE = new RongUserInfoManager();
    private final Map<String, UserInfo> cache = new HashMap<>();
    private final Set<String> asked = new HashSet<>();
    private RongIM.UserInfoProvider provider;
    private boolean cacheProvided;

    public static RongUserInfoManager getInstance() {
        return INSTANCE;
    }

    public synchronized UserInfo getUserInfo(String userId) {
        if (userId == null) return null;
        UserInfo u = cache.get(userId);
        // The provider is called at once on the caller's thread, and each id is asked only once
        // until setUserInfo or a new provider, while the SDK fetches in the background.
        if (u == null && provider != null && asked.add(userId)) {
            u = provider.getUserInfo(userId);
            if (u != null && cacheProvided) cache.put(userId, u);
        }
        return u;
    }

    public synchronized void setUserInfo(UserInfo u) {
        if (u == null || u.getUserId() == null) return;
        cache.put(u.getUserId(), u);
        asked.remove(u.getUserId());
    }

    public synchronized void setUserInfoProvider(RongIM.UserInfoProvider provider, boolean isCacheUserInfo) {
        this.provider = provider;
        this.cacheProvided = isCacheUserInfo;
        asked.clear();
    }
}

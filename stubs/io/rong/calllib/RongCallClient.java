// Stand-in for the RongCloud call SDK (a device: audio/video calls). This stand-in places and takes
// no calls, so there is never a call to hang up.
package io.rong.calllib;

public class RongCallClient {
    private static final RongCallClient INSTANCE = new RongCallClient();

    public static RongCallClient getInstance() {
        return INSTANCE;
    }

    public void hangUpCall(String callId) {
    }
}

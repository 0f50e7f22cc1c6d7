// Stand-in for the RongCloud IM SDK: the client's callback, listener and code types.
package io.rong.imlib;

import io.rong.imlib.model.Message;

public class RongIMClient {
    public enum ErrorCode { NOT_CONNECTED, REJECTED_BY_BLACKLIST }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    /** onSuccess gets the connected member's id; an unknown token gives onTokenIncorrect. */
    public abstract static class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }

    public interface ConnectionStatusListener {
        void onChanged(ConnectionStatus status);

        enum ConnectionStatus {
            CONNECTED, DISCONNECTED, KICKED_OFFLINE_BY_OTHER_CLIENT, NETWORK_UNAVAILABLE;

            public int getValue() {
                return ordinal();
            }
        }
    }

    public interface OnReceiveMessageListener {
        /** left: messages still to come in this batch. */
        boolean onReceived(Message message, int left);
    }
}

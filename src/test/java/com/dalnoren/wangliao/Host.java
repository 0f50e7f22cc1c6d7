package com.dalnoren.wangliao;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import com.dalnoren.wangliao.activity.BaseActivity;
import com.dalnoren.wangliao.activity.BaseToolBarActivity;
import com.dalnoren.wangliao.activity.LoginActivity;
import com.dalnoren.wangliao.activity.MainActivity;
import com.dalnoren.wangliao.bean.SystemMsgBean;
import com.dalnoren.wangliao.data.Global;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the start and the tests: the backend replacement on 127.0.0.1, the
 * system's starting of activities, the main looper and its clock, other members' phones.
 */
public class Host {
    private static BackendServer server;

    public static BackendServer server() {
        if (server == null) {
            server = BackendServer.start();
        }
        return server;
    }

    /** The app's process state that outlives one test in Robolectric's class loader. */
    public static void reset() {
        // a test class in another sandbox (another Host) may have pointed the app elsewhere
        System.setProperty(BackendServer.BASEURL_PROPERTY, server().url());
        System.setProperty(BackendServer.WECHAT_PROPERTY, server().url() + "wechat/");
        System.setProperty(BackendServer.WEB_PROPERTY, server().url());
        System.setProperty(BackendServer.IMG_PROPERTY, server().url());
        io.rong.imkit.RongIM.getInstance().logout();
        Global.USERINFOMAP = null;
        Global.mMyFriendsList = null;
        Global.mSystemMsgBean = new SystemMsgBean();
        Global.CONTEXTLIST.clear();
        Global.RONG_CLOUD_TOKEN = null;
        Global.mCurrConversationContext = null;
        BaseActivity.CONTEXTLIST.clear();
        BaseToolBarActivity.RongContextList.clear();
        MainActivity.MAINCONTEXT = null;
        try { // the screens a test left open would hear the next test's broadcasts
            java.lang.reflect.Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** The same test goes on on another member's phone: a fresh process and no files of the first. */
    public static void anotherPhone() {
        reset();
        for (File file : RuntimeEnvironment.getApplication().getFilesDir().listFiles()) {
            file.delete();
        }
    }

    /** Runs the main looper (its clock 100 ms a turn) until cond holds; the backend works in real time. */
    public static void waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 20000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** A pull on swipe, as SwipeRefreshLayout reports it. */
    public static void refresh(SwipeRefreshLayout swipe) throws ReflectiveOperationException {
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /** A pull that the backend refuses (the app's calls answered 404); returns once the refusal shows. */
    public static void refusedRefresh(SwipeRefreshLayout swipe) throws ReflectiveOperationException {
        System.setProperty(BackendServer.BASEURL_PROPERTY, server().url() + "down/");
        refresh(swipe);
        System.setProperty(BackendServer.BASEURL_PROPERTY, server().url());
        waitFor(() -> "接口不存在".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for the app to start an activity and starts it as the system does. */
    public static <T extends Activity> T next(Class<T> type) {
        final Intent[] found = new Intent[1];
        waitFor(() -> (found[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && type.getName().equals(target(found[0])));
        return Robolectric.buildActivity(type, found[0]).setup().get();
    }

    private static String target(Intent intent) {
        ComponentName c = intent.getComponent();
        if (c != null) {
            return c.getClassName();
        }
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        return info == null ? null : info.activityInfo.name;
    }

    /** The texts a person sees on the screen, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Logs in through LoginActivity as a person does; returns when the screen has closed. */
    public static LoginActivity login(String phone, String password) {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edit_login_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.edit_login_pwd)).setText(password);
        login.findViewById(R.id.tv_login_login).performClick();
        waitFor(() -> login.isFinishing() && Global.USERINFOMAP != null
                && Global.USERINFOMAP.get("id").equals(io.rong.imkit.RongIM.getInstance().getCurrentUserId()));
        return login;
    }

    private static int phones;

    /** A phone number no member has yet. */
    public static String newPhone() {
        return String.format("139%08d", ++phones);
    }

    /** Another member's phone: registers through the backend's API and returns the member id. */
    public static String register(String phone, String password, String nickname, String gender, String city) {
        post("v1/index/sendsms", "phone", phone, "check_phone_unique", "register");
        post("v1/index/checksms", "phone", phone, "code", server().smsCode(phone));
        post("v1/member/register", "phone", phone, "password", password, "nickname", nickname, "gender", gender,
                "birthday", "1995-05-05", "city", city, "hometown", city, "work", "设计", "emotion", "0", "avatar", "");
        return server().memberId(phone);
    }

    public static String post(String path, String... fields) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server().url() + path).openConnection();
            c.setDoOutput(true);
            StringBuilder body = new StringBuilder("device=Android");
            for (int i = 0; i < fields.length; i += 2) {
                body.append('&').append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
            }
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            if (c.getResponseCode() != 200) {
                throw new AssertionError(path + " answered " + c.getResponseCode());
            }
            return new String(readAll(c), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static byte[] readAll(HttpURLConnection c) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        try (java.io.InputStream in = c.getInputStream()) {
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        }
        return out.toByteArray();
    }
}

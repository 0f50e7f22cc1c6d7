/*
 * Keeps static state shared by all screens for the whole process, such as the logged-in user map,
 * the cached friends list, the system-message counts and the current conversation context, along
 * with static helpers. Objects are stored as Java-serialized files under the app's internal files
 * directory, each file named by its key. readSerializeData, saveLoginInfo, clearAllData and
 * getTokenTimeStampHeader all go through that scheme. clearAllData resets the login state in
 * memory and deletes three of those key files.
 */
package com.dalnoren.wangliao.data;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.pm.PackageManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.dalnoren.wangliao.R;
import com.dalnoren.wangliao.bean.SystemMsgBean;
import com.dalnoren.wangliao.utils.SharedPreferenceUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 全局数据与常用方法
 */
public class Global {
    /** 登录用户信息，null 表示游客 */
    public static Map USERINFOMAP;
    public static Map<String, String> H5Map = new HashMap<>();
    /** 配置列表：每项的值都是列表 */
    public static Map<String, ArrayList<Map<String, String>>> ALL_CONFIG_MAP = new HashMap<>();
    /**
     * Filled by FriendsFragment after each successful fetch and shown first the next time it
     * starts; it is null until then and after logout.
     */
    public static ArrayList<Map<String, String>> mMyFriendsList;
    /**
     * Replaced rather than edited on logout, so friendapply goes back to "0".
     */
    public static SystemMsgBean mSystemMsgBean = new SystemMsgBean();
    public static List<Context> CONTEXTLIST = new ArrayList<>();
    /**
     * Set by ConversationActivity in onResume and cleared in its onDestroy only if it still points
     * to that activity.
     */
    public static Context mCurrConversationContext;
    public static String RONG_CLOUD_TOKEN;
    public static double mCurrLat, mCurrLng;
    public static String locationCity = "";
    public static int SDK_VERSION;
    public static int screenWidth;
    public static boolean mAppIsForeground;
    /** VIP 等级图标，等级从 1 开始 */
    public static int[] VIP_LEVELS = {R.mipmap.pic_vip_level_1, R.mipmap.pic_vip_level_2, R.mipmap.pic_vip_level_3,
            R.mipmap.pic_vip_level_4, R.mipmap.pic_vip_level_5};

    public static void showToast(String msg, Context context) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * The key is the file name. Any write error is printed and swallowed, so callers cannot tell
     * that the write failed.
     */
    public static void serializeData(Context context, Object data, String key) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(context.getFilesDir(), key)))) {
            out.writeObject(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null both when the file is missing and when the read fails, so callers get the same
     * result for either case.
     */
    public static Object readSerializeData(Context context, String key) {
        File file = new File(context.getFilesDir(), key);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void saveLoginInfo(Context context, String phone, String nickname, String pwd, String key) {
        HashMap<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("nickname", nickname);
        map.put("password", pwd);
        serializeData(context, map, key);
    }

    /** 退出登录：清除用户信息、token 和保存的登录信息 */
    public static void clearAllData(Context context) {
        USERINFOMAP = null;
        RONG_CLOUD_TOKEN = null;
        mMyFriendsList = null;
        mSystemMsgBean = new SystemMsgBean();
        // Deletes the token, saved-login and Rong token files by name; a missing file is simply
        // skipped.
        for (String key : new String[]{"com.dalnoren.wangliaotoken", "com.dalnoren.wangliaologininfo", "com.dalnoren.wangliaorongtoken"}) {
            new File(context.getFilesDir(), key).delete();
        }
    }

    public static boolean verifyLogin() {
        return USERINFOMAP != null;
    }

    public static void setLanguage(Context context, String language) {
        Configuration config = context.getResources().getConfiguration();
        // Takes a language tag such as "zh-CN" and applies it to this context's resources.
        config.locale = Locale.forLanguageTag(language);
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    public static int getAndroidSDKVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static void getScreenWH(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
    }

    public static int getAppVersionCode(Context context) {
        try {
            // Falls back to 0 if the package cannot be found.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static boolean isForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                // Only the process named after the package is checked; no match, or a null list,
                // yields false.
                if (info.processName.equals(context.getPackageName())) {
                    return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }

    public static int dipTopx(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 3dp at density 1.5 is
        // 4.5px and becomes 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** 文件保存目录 */
    public static String getPath(Context context) {
        File dir = context.getExternalFilesDir(null);
        // Uses external app storage when it is available and falls back to internal storage when
        // getExternalFilesDir returns null.
        return (dir != null ? dir : context.getFilesDir()).getAbsolutePath();
    }

    /** 提示音：0 系统消息，1 聊天消息，2 好友申请 */
    public static void playAudio(Context context, int type) {
        // Plays the default notification sound; nothing plays when no ringtone is available.
        Ringtone ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        if (ringtone != null) {
            ringtone.play();
        }
    }

    /** 解析 http://dalnoren-app/xxx?a=1&b=2 的参数 */
    public static HashMap<String, String> parseCustomUrl(String url) {
        HashMap<String, String> map = new HashMap<>();
        int index = url.indexOf('?');
        if (index < 0) {
            return map;
        }
        // Values are not URL-decoded. Pairs with no key or no '=' are skipped, a later duplicate
        // key wins, and "a=1=2" maps a to "1=2". For example, "?x=1&=2&y" gives only x -> 1.
        for (String pair : url.substring(index + 1).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return map;
    }

    /** 网页请求带上 token 和时间戳 */
    public static Map<String, String> getTokenTimeStampHeader(Context context) {
        Map<String, String> header = new HashMap<>();
        // The token is read from its serialized file on every call, so a logout that deletes the
        // file takes effect at once.
        String token = (String) readSerializeData(context, "com.dalnoren.wangliaotoken");
        if (token != null && token.length() > 0) {
            header.put("token", token);
            // Milliseconds divided by 1000 give whole seconds. This header is sent only together
            // with a token.
            header.put("timestep", "" + System.currentTimeMillis() / 1000);
        }
        String language = new SharedPreferenceUtils(context).getString("language");
        if (language.length() > 0) {
            header.put("Accept-Language", language);
        }
        return header;
    }
}

/*
 * Registers three members, cold-starts the app with no saved login and waits until they all
 * appear, so the Home list is shown to come from backend data. The test also prints the visible
 * texts and saves a picture of the screen for people to look at.
 */
package com.dalnoren.wangliao;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dalnoren.wangliao.activity.MainActivity;
import com.dalnoren.wangliao.activity.StartActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertTrue;

/**
 * The app's start (README): the backend replacement with three members, then the launcher's
 * intent to StartActivity; through the splash to MainActivity's Home tab, whose texts are printed
 * and whose screen is written to target/start-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest extends AppTest {

    @Test
    public void guestLaunchEndsOnHomeWithTheBackendsMembers() throws Exception {
        // The three nicknames are distinct, so each one can be found on the screen by its text
        // alone.
        Host.register("13800000001", "abc12345", "小雨", "0", "北京");
        Host.register("13800000002", "abc12345", "阿杰", "1", "北京");
        Host.register("13800000003", "abc12345", "晴天", "0", "上海");

        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Robolectric.buildActivity(StartActivity.class, launcher).setup();
        final Activity main = Host.next(MainActivity.class);
        final View screen = main.getWindow().getDecorView();
        // The test waits for the last nickname registered, then checks all three together.
        Host.waitFor(() -> Host.texts(screen).contains("晴天"));

        List<String> texts = Host.texts(screen);
        System.out.println("Screen texts: " + texts);
        assertTrue(texts.containsAll(java.util.Arrays.asList("小雨", "阿杰", "晴天")));

        // The qualifier fixes the screen at 360×640 dp. At xhdpi's factor of 2 that is 720×1280
        // pixels, the bitmap's size when the decor view fills the screen.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // NATIVE graphics mode makes this draw produce real pixels.
        screen.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory. FileOutputStream throws if the
        // target directory does not exist.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
    }
}

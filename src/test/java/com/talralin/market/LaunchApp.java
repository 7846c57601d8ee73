/*
 * The market server must run and the proxy properties must be set before MainActivity is built, so
 * that the requests the app makes while starting reach them. Once the home tab's fragment exists,
 * the optional clicks run. The window's views are then walked for their text and drawn into a
 * bitmap the size of the decor view.
 */
package com.talralin.market;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talralin.market.application.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubs.chat.ChatServer;

/**
 * Starts the app as a user does, under Robolectric: the market and chat stand-in servers, MyApplication, then the launcher
 * MainActivity; prints the visible screen's texts and writes a screenshot (target/launch/main.png).
 * Run: mvn -B test -Dtest=LaunchApp [-Dlaunch.click=id_name,...] [-Dlaunch.screenshot=path.png]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

    public static void main(String[] args) {
        // Lets the test run from a plain main method through JUnitCore.
        JUnitCore.main(LaunchApp.class.getName());
    }

    @Test
    public void launch() throws Exception {
        MarketRun.server();
        // the chat's servers: its fixed server-list URL reaches the stand-in as the device's HTTP proxy
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(ChatServer.start().port()));
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The fragment is looked up by tag, so this waits until it is added, not until its data
        // appears.
        MarketRun.until(() -> main.getSupportFragmentManager().findFragmentByTag("TabSearchFragment") != null);
        Activity shown = main;
        for (String name : System.getProperty("launch.click", "").split(",")) {
            // Splitting an empty property yields one empty name, which this check skips, so by
            // default nothing is clicked.
            if (!name.isEmpty()) {
                // Each name is resolved as an id resource of the app's own package and clicked in
                // the order given.
                shown.findViewById(main.getResources().getIdentifier(name, "id", main.getPackageName())).performClick();
                MarketRun.until(() -> true);
            }
        }
        MarketRun.until(() -> true);
        View root = shown.getWindow().getDecorView();
        print(root, "");
        // The bitmap takes the decor view's laid-out pixel size. For example, the qualifiers' 360
        // dp width at xhdpi, 2 px per dp, is 720 px.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(System.getProperty("launch.screenshot", "target/launch/main.png"));
        // The folder is made first because FileOutputStream does not create missing directories.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== screenshot " + bitmap.getWidth() + "x" + bitmap.getHeight() + " -> " + file);
    }

    /**
     * A depth-first walk that stops at any view that is not VISIBLE, so a hidden parent hides all
     * its children's text too. Each level adds two spaces of indent.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}

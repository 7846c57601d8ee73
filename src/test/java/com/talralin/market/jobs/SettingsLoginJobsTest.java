/*
 * Robolectric tests that build the settings, login and web-page activities, click their views, and
 * check the toasts, dialogs, started intents, stored preferences and WebView URLs that follow.
 * Background work is awaited with MarketRun.until, and posted main-thread work is run by idling
 * the shadow main looper. Tests share static app state in MyApplication (base_sp, base_logs) and
 * JVM system properties, so any property a test sets is restored in a finally block. Tests that
 * need server-backed URLs first call appStarted, which starts MainActivity and confirms the remote
 * config points at MarketRun.server().
 */
package com.talralin.market.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.talralin.market.MarketRun;
import com.talralin.market.R;
import com.talralin.market.activity.AboutUsActivity;
import com.talralin.market.activity.CommonGoodActivity;
import com.talralin.market.activity.LoginActivity;
import com.talralin.market.activity.ScoreActivity;
import com.talralin.market.activity.SearchWebActivity;
import com.talralin.market.activity.SettingActivity;
import com.talralin.market.application.MainActivity;
import com.talralin.market.application.MyApplication;
import com.talralin.market.application.MyConfig;
import com.talralin.market.fragment.content.ScoresFragment;
import com.talralin.market.wxapi.WXEntryActivity;
import com.umeng.fb.FeedbackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import stubs.market.MarketServer;

/** Settings, update and feedback (L1-L5), the third-party logins (B5, B6) and the web pages (N2, N4). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsLoginJobsTest {

    @Test
    public void l1_settingsShowTheVersion() {
        // The label is filled during setup, so no waiting is needed; the expected text must change
        // with the app's version.
        assertEquals("当前版本V2.0", ((TextView) settings().findViewById(R.id.setting_version)).getText().toString());
    }

    @Test
    public void l2_clearCacheDeletesImageCacheAndCacheFiles() throws Exception {
        SettingActivity settings = settings();
        File cache = MyApplication.base_file.createDirInAndroid(MyConfig.CACHE_DIRECTORY, settings); // the image loader's disk cache
        // One file sits at the cache root and one in a subdirectory, so the test shows that nested
        // files are removed too.
        final File image = new File(cache, "-1597447218"), file = new File(cache, "sub/a.tmp");
        file.getParentFile().mkdirs();
        // createNewFile returns false if a file already exists, so stale files fail the test
        // before the click.
        assertTrue(image.createNewFile() && file.createNewFile());
        settings.findViewById(R.id.qlk_id_setting_clear).performClick();
        // The click shows the dialog at once, before any deleting is done.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Deletion runs off the main thread, so the test waits for both files to vanish rather
        // than idling the looper.
        MarketRun.until(() -> !image.exists() && !file.exists());
        MarketRun.until(() -> { // the dialog closes 1.5 s after the deleting thread is done
            // Each poll moves the main looper's clock 1.5 s forward so the delayed dismiss can
            // run; one pass may come before that dismiss was posted.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            return !ShadowDialog.getLatestDialog().isShowing();
        });
    }

    @Test
    public void l3_updateCheckFindsNoneEachTime() throws Exception {
        SettingActivity settings = settings();
        settings.findViewById(R.id.qlk_id_setting_update).performClick();
        MarketRun.until(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("已经是最新版本了", ShadowToast.getTextOfLatestToast());
        // Reset between clicks so the second click starts a fresh check; the count of 2 toasts
        // below confirms it ran.
        MyApplication.base_logs.last_time = 0;
        settings.findViewById(R.id.qlk_id_setting_update).performClick();
        MarketRun.until(() -> ShadowToast.shownToastCount() == 2);
    }

    @Test
    public void l3_updateCheckWithoutNetworkLeavesLaterChecksWorking() throws Exception {
        SettingActivity settings = settings();
        ConnectivityManager cm = (ConnectivityManager) settings.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = cm.getActiveNetworkInfo();
        // With no active network, the check must stop early and show no toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        settings.findViewById(R.id.qlk_id_setting_update).performClick();
        // Runs all posted main-thread work, so any toast from the offline click is counted before
        // the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ShadowToast.shownToastCount());
        shadowOf(cm).setActiveNetworkInfo(net);
        // The later check must still reach the server and show its toast, which proves the failed
        // attempt left nothing blocking.
        settings.findViewById(R.id.qlk_id_setting_update).performClick();
        MarketRun.until(() -> "已经是最新版本了".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void l4_feedbackIsSentThroughTheUmengScreen() {
        SettingActivity settings = settings();
        settings.findViewById(R.id.qlk_id_setting_feedback).performClick();
        // getNextStartedActivity also removes the intent from the queue, so it is read once and
        // reused below.
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), next.getComponent().getClassName());
        Activity feedback = Robolectric.buildActivity(FeedbackActivity.class, next).setup().get();
        // The form is the content view's first child; its first child is the text field and its
        // second is the send control, so layout changes there break this lookup.
        ViewGroup form = (ViewGroup) ((ViewGroup) feedback.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("送货快");
        form.getChildAt(1).performClick();
        assertTrue(feedback.isFinishing());
        // Sending is expected to store the text, with a trailing newline, under "feedback" in the
        // umeng_fb preferences.
        assertEquals("送货快\n", feedback.getSharedPreferences("umeng_fb", Context.MODE_PRIVATE).getString("feedback", null));
    }

    @Test
    public void l5_aboutUsOpensItsWebPage() {
        SettingActivity settings = settings();
        settings.findViewById(R.id.qlk_id_setting_aboutus).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(AboutUsActivity.class.getName(), next.getComponent().getClassName());
        Activity about = Robolectric.buildActivity(AboutUsActivity.class, next).setup().get();
        assertTrue(about.findViewById(R.id.qlk_id_webview).isShown());
    }

    @Test
    public void b5_wechatLoginLogsInAsThirdParty() throws Exception {
        // Started first so MyConfig.LOGIN_WECHAT points at the test server before the login screen
        // uses it.
        appStarted();
        // The previous value is kept so the finally block can restore it, or clear it if it was
        // unset.
        String installed = System.getProperty("wechat.installed");
        System.setProperty("wechat.installed", "true");
        try {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            // Drops intents queued during setup, so the next intent read is the one the WeChat
            // click starts.
            shadowOf(login).clearNextStartedActivities();
            login.findViewById(R.id.qlk_d_login_weixin).performClick();
            MarketRun.until(() -> shadowOf(login).peekNextStartedActivity() != null);
            Intent answer = shadowOf(login).getNextStartedActivity();
            assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
            WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
            // The entry activity completes the login in the background; isLogin turning true marks
            // the end, after which the other flags and user_id are checked.
            MarketRun.until(() -> MyApplication.base_sp.getBoolean("isLogin"));
            assertTrue(MyApplication.base_sp.getBoolean("isThirdLogin"));
            assertFalse(MyApplication.base_sp.getString("user_id").isEmpty());
            assertTrue(login.isFinishing() && entry.isFinishing());
            assertFalse(ShadowDialog.getLatestDialog().isShowing()); // "正在登录.." closed
        } finally {
            if (installed == null) {
                System.clearProperty("wechat.installed");
            } else {
                System.setProperty("wechat.installed", installed);
            }
        }
    }

    @Test
    public void b5_wechatNotInstalledSaysSo() {
        // No wechat.installed property is set here, so the click takes the not-installed branch.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.qlk_d_login_weixin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("您尚未安装微信，请安装后再登录", ShadowToast.getTextOfLatestToast());
        // Null means the click started no activity.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void b6_weiboAndQqSignIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        for (int id : new int[] { R.id.qlk_d_login_weixin, R.id.qlk_d_login_weibo, R.id.qlk_d_login_qq }) {
            assertTrue(login.findViewById(id).getBackground() instanceof BitmapDrawable); // its word, not a bare colour
        }
        login.findViewById(R.id.qlk_d_login_qq).performClick(); // no QQ account on the device
        MarketRun.until(() -> "授权失败".equals(ShadowToast.getTextOfLatestToast()));
        // Reset so the Weibo click is handled as a new request.
        MyApplication.base_logs.last_time = 0;
        // Supplies a Weibo account for the sign-in; it is cleared in finally so it cannot leak
        // into other tests.
        System.setProperty("sharesdk.SinaWeibo.account", "weibo-1");
        try {
            login.findViewById(R.id.qlk_d_login_weibo).performClick();
            MarketRun.until(() -> "授权成功".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            System.clearProperty("sharesdk.SinaWeibo.account");
        }
        // If the failed QQ attempt had queued an activity, this call would read that one first and
        // the assertion would fail.
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void n2_searchWebPageLoadsTheBannerUrl() throws Exception {
        final MainActivity main = appStarted();
        // The banner pager is filled from the server after startup, so the test waits until it
        // exists and holds at least one page.
        MarketRun.until(() -> main.findViewById(R.id.qlk_id_viewpager) != null
                && ((ViewPager) main.findViewById(R.id.qlk_id_viewpager)).getChildCount() > 0);
        ((ViewPager) main.findViewById(R.id.qlk_id_viewpager)).getChildAt(0).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchWebActivity.class.getName(), next.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(SearchWebActivity.class, next).setup().get();
        assertEquals(next.getStringExtra("search_url"), shadowOf((WebView) page.findViewById(R.id.qlk_id_webview)).getLastLoadedUrl());
        // The URL must lie under the server's page/activity/ path, which shows the banner data
        // came from MarketRun.server().
        assertTrue(next.getStringExtra("search_url").startsWith(MarketRun.server().url() + "page/activity/"));
    }

    @Test
    public void n4_goodsAndPointsGoodsDescriptionsLoad() throws Exception {
        appStarted();
        // REQUEST_KEY and REQUEST_VALUE are parallel arrays, here the key goods_id with the value
        // 1; GOODS_URL names the detail endpoint.
        Intent goods = new Intent(RuntimeEnvironment.getApplication(), CommonGoodActivity.class)
                .putExtra(CommonGoodActivity.REQUEST_KEY, new String[]{"goods_id"}).putExtra(CommonGoodActivity.REQUEST_VALUE, new String[]{"1"})
                .putExtra(CommonGoodActivity.GOODS_URL, MyConfig.DETAIL_GOODS);
        final WebView goodsPage = Robolectric.buildActivity(CommonGoodActivity.class, goods).setup().get().findViewById(R.id.qlk_id_good_webview);
        MarketRun.until(() -> shadowOf(goodsPage).getLastLoadedUrl() != null);
        // Goods id 1 is expected to become page/goods/1.html on the server.
        assertEquals(MarketRun.server().url() + "page/goods/1.html", shadowOf(goodsPage).getLastLoadedUrl());
        // Points goods take their id from the GOODS_ID extra, so 101 should give
        // page/integral/101.html.
        Intent score = new Intent(RuntimeEnvironment.getApplication(), ScoreActivity.class).putExtra(ScoresFragment.GOODS_ID, "101");
        final WebView scorePage = Robolectric.buildActivity(ScoreActivity.class, score).setup().get().findViewById(R.id.qlk_id_score_webview);
        MarketRun.until(() -> shadowOf(scorePage).getLastLoadedUrl() != null);
        assertEquals(MarketRun.server().url() + "page/integral/101.html", shadowOf(scorePage).getLastLoadedUrl());
    }

    // ---- helpers ----

    private static SettingActivity settings() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /** the app as started: the remote config points every URL at the market stand-in */
    private static MainActivity appStarted() throws Exception {
        MarketServer server = MarketRun.server();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The search tab fragment appears only once startup has finished.
        MarketRun.until(() -> main.getSupportFragmentManager().findFragmentByTag("TabSearchFragment") != null);
        // Confirms the remote config was applied by checking that the WeChat login URL is on the
        // server.
        assertTrue(MyConfig.LOGIN_WECHAT.startsWith(server.url()));
        return main;
    }
}

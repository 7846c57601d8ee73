/*
 * Runs the account flows through the real screens under Robolectric: startup config, login,
 * registration, password reset, card refresh, binding and changing a phone, and logout.
 * MarketServer answers the requests and lets tests seed users, points, SMS codes and cart
 * contents, or expire a code. Login state comes either from the screens themselves or from
 * loggedIn writing base_sp directly. A screen is opened by taking the intent its click started and
 * building that activity, with MainActivity paused and stopped beneath it. The app's background
 * executor is swapped for a pool that records every task, so settle can end the countdowns and
 * wait for all requests before the next test begins.
 */
package com.talralin.market.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talralin.market.MarketRun;
import com.talralin.market.R;
import com.talralin.market.activity.LoginActivity;
import com.talralin.market.application.BaseActivity;
import com.talralin.market.application.MainActivity;
import com.talralin.market.application.MyApplication;
import com.talralin.market.application.MyConfig;
import com.talralin.market.fragment.tab.TabCartFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.Random;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import stubs.market.MarketServer;

/** Issue 6: start, retry and the account jobs, run through the app's screens against the market stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Random phone numbers keep one test's users from meeting another's on the server.
     */
    private static final Random RANDOM = new Random();
    private MarketServer server;
    /**
     * Kept so helpers can pause, stop, restart and resume MainActivity around the screens opened
     * over it.
     */
    private ActivityController<MainActivity> main;

    /** runs the app's background tasks, the send buttons' 60-second countdowns among them */
    private final List<Runnable> tasks = new CopyOnWriteArrayList<>();
    /**
     * With zero core threads and a SynchronousQueue, each task gets its own thread at once, so a
     * 60-second countdown never holds up another task. Idle threads end after one second, and
     * beforeExecute records each task as it starts.
     */
    private final ThreadPoolExecutor pool = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 1, TimeUnit.SECONDS, new SynchronousQueue<>()) {
        @Override
        protected void beforeExecute(Thread thread, Runnable task) {
            tasks.add(task);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = MarketRun.server();
        // Swapped in before any screen exists, so every background task of the test lands in the
        // recording pool.
        MyApplication.base_cache_threadpool = pool;
    }

    /**
     * The card's refresh, started by its tab, lands in this test; so does the end of each countdown (its count set to
     * 0): one left running posts its text to a later test's setup, which then lays out this test's screen with no
     * application.
     */
    @After
    public void settle() throws Exception {
        // Settles first, so tasks started by answers still in flight are recorded before their
        // counters are zeroed.
        MarketRun.settled();
        for (Runnable task : tasks) {
            // Every int field of each recorded task is set to 0 through reflection; a task with no
            // int field is left unchanged.
            for (Field count : task.getClass().getDeclaredFields()) {
                if (count.getType() == int.class) {
                    count.setAccessible(true);
                    count.setInt(task, 0);
                }
            }
        }
        // shutdown lets running tasks finish. The assertion fails the test if any task is still
        // running after five seconds, instead of letting it post into the next test.
        pool.shutdown();
        assertTrue(pool.awaitTermination(5, TimeUnit.SECONDS));
        // Settles again for whatever the ending tasks posted to the main looper.
        MarketRun.settled();
    }

    @Test
    public void a1_startLoadsTheRemoteConfig() throws Exception {
        // Loading appconf values first means the server-built URLs asserted below can only come
        // from the remote config fetched at start.
        MyConfig.LOGIN_API = "";
        MyConfig.refreshNotNullURL(RuntimeEnvironment.getApplication(), MyConfig.LOGIN_API); // the appconf fallback
        start();
        assertTrue(main.get().getApplication() instanceof MyApplication);
        assertEquals(server.url() + "v2.0/login", MyConfig.LOGIN_API);
        assertEquals(server.url() + "v2.0/user_info", MyConfig.LOGIN_REFRESH_API);
    }

    @Test
    public void a5_cartShowsNoNetWhileServerIsDownAndRefreshLoadsIt() throws Exception {
        String phone = phone();
        loggedIn(server.addUser(phone, "secret1"), phone, false);
        final MainActivity app = start();
        // Stopped only after start, so the home page is already loaded and only the cart tab's
        // request meets the stopped server.
        server.stop();
        try {
            click(app, R.id.main_tab_cart);
            MarketRun.until(() -> app.no_net_fragment != null && app.no_net_fragment.isVisible());
        } finally {
            // Restarting in finally keeps a failed wait from leaving the server down for later
            // tests.
            server.restart();
        }
        click(app, R.id.qlk_id_no_net_refresh_button);
        final TabCartFragment cart = (TabCartFragment) app.getFragmentByTag(TabCartFragment.class.getSimpleName());
        // isNetSuccess together with visibility shows that the refresh reached the server and put
        // the cart back in place of the no-net page.
        MarketRun.until(() -> cart.isNetSuccess() && cart.isVisible());
        assertTrue(app.no_net_fragment.isHidden());
    }

    @Test
    public void b1_loginWithPhoneAndPassword() throws Exception {
        String phone = phone();
        server.addUser(phone, "secret1");
        final Activity login = loginScreen();
        // Seven digits fail the screen's own 11-digit check, so the toast appears at once, with no
        // request.
        type(login, R.id.qlk_id_login_name, "1381234");
        type(login, R.id.qlk_id_login_secret, "secret1");
        refused(login, R.id.qlk_id_login_button, "请输入11位的手机号");
        type(login, R.id.qlk_id_login_name, phone);
        type(login, R.id.qlk_id_login_secret, "wrong1");
        clickFor(login, R.id.qlk_id_login_button, "账号或密码错误");
        // After the rejected request the button must be back on its idle label, so the form can be
        // submitted again.
        assertEquals("立即登录", ((Button) login.findViewById(R.id.qlk_id_login_button)).getText().toString());
        type(login, R.id.qlk_id_login_secret, "secret1");
        click(login, R.id.qlk_id_login_button);
        // isLogin in base_sp is the signal that login finished; the return to MainActivity follows
        // in backToMain.
        MarketRun.until(() -> MyApplication.base_sp.getBoolean("isLogin"));
        backToMain(login);
        assertTrue(main.get().getFragmentByTag("TabCardYesLoginFragment").isVisible());
        assertEquals(phone, text(main.get(), R.id.qlk_id_card_tel));
        // Any run of digits is accepted after the fixed prefix, since the server assigns the
        // number.
        assertTrue(text(main.get(), R.id.qlk_id_card_number).matches("No\\.6688\\d+"));
    }

    @Test
    public void b2b3_registerWithAnSmsCodeLogsIn() throws Exception {
        String phone = phone();
        Activity register = open(loginScreen(), R.id.qlk_id_login_register);
        // sendCode runs first as an argument, so the code is requested and read from the server
        // before it is typed.
        type(register, R.id.qlk_id_login_fr_code_edittext, sendCode(register, R.id.qlk_id_login_fr_phonenum_edittext,
                R.id.qlk_id_login_fr_send_message_textview, phone));
        type(register, R.id.qlk_id_login_fr_secret_edittext, "secret1");
        click(register, R.id.qlk_id_login_fr_confirm_button);
        // Finishing the register screen marks success. The post below confirms the password was
        // stored by logging in from outside the app.
        MarketRun.until(register::isFinishing);
        assertTrue(MyApplication.base_sp.getBoolean("isLogin"));
        assertEquals(phone, MyApplication.base_sp.getString("mobile_phone"));
        assertFalse(post("login", "user_name=" + phone + "&password=secret1").has("err_code"));
    }

    @Test
    public void registerRefusesAUsedPhoneAndAWrongOrExpiredCode() throws Exception {
        String used = phone();
        String phone = phone();
        server.addUser(used, "secret1");
        Activity register = open(loginScreen(), R.id.qlk_id_login_register);
        type(register, R.id.qlk_id_login_fr_secret_edittext, "secret1");
        type(register, R.id.qlk_id_login_fr_code_edittext, sendCode(register, R.id.qlk_id_login_fr_phonenum_edittext,
                R.id.qlk_id_login_fr_send_message_textview, used));
        // The used phone gets a valid code, so the refusal can only be about the number.
        clickFor(register, R.id.qlk_id_login_fr_confirm_button, "该手机号已注册");
        String code = sendCode(register, R.id.qlk_id_login_fr_phonenum_edittext, R.id.qlk_id_login_fr_send_message_textview, phone);
        // Prefixing "0" builds a code that cannot equal the one sent.
        type(register, R.id.qlk_id_login_fr_code_edittext, "0" + code);
        clickFor(register, R.id.qlk_id_login_fr_confirm_button, "验证码错误");
        // Expiring the code on the server makes the same correct code fail for its age rather than
        // its value.
        server.expireSmsCode(phone);
        type(register, R.id.qlk_id_login_fr_code_edittext, code);
        clickFor(register, R.id.qlk_id_login_fr_confirm_button, "验证码已过期,请重新获取");
        assertFalse(register.isFinishing());
        assertFalse(MyApplication.base_sp.getBoolean("isLogin"));
    }

    @Test
    public void b4_resetAForgottenPasswordWithAnSmsCode() throws Exception {
        String phone = phone();
        server.addUser(phone, "secret1");
        Activity login = loginScreen();
        Activity reset = open(login, R.id.qlk_id_login_forget);
        type(reset, R.id.qlk_id_login_fr_code_edittext, sendCode(reset, R.id.qlk_id_login_fr_phonenum_edittext,
                R.id.qlk_id_login_fr_send_message_textview, phone));
        type(reset, R.id.qlk_id_login_fr_secret_edittext, "secret2");
        click(reset, R.id.qlk_id_login_fr_confirm_button);
        MarketRun.until(reset::isFinishing);
        // A reset does not log in. The login screen still held underneath is then used with the
        // new password.
        assertFalse(MyApplication.base_sp.getBoolean("isLogin"));
        type(login, R.id.qlk_id_login_name, phone);
        type(login, R.id.qlk_id_login_secret, "secret2");
        click(login, R.id.qlk_id_login_button);
        MarketRun.until(() -> MyApplication.base_sp.getBoolean("isLogin"));
    }

    @Test
    public void b7_healthCardIsRefreshedFromTheServer() throws Exception {
        String phone = phone();
        loggedIn(server.addUser(phone, "secret1"), phone, false);
        final MainActivity app = cardTab();
        // The middle four digits are masked: 13612345678 shows as 136****5678, built from
        // characters 0 to 2 and from 7 onward.
        assertEquals(phone.substring(0, 3) + "****" + phone.substring(7), text(app, R.id.qlk_id_card_name));
        server.setPoints(phone, 120);
        // Leaving the card tab and selecting it again triggers the user-info refresh that carries
        // the new points.
        otherTabAndBack(app);
        MarketRun.until(() -> "120".equals(text(app, R.id.qlk_id_card_score)));
    }

    @Test
    public void b14_cardTabWhileLoggedOutLeadsToLogin() throws Exception {
        MainActivity app = cardTab();
        assertTrue(app.getFragmentByTag("TabCardNoLoginFragment").isVisible());
        click(app, R.id.qlk_id_card_no_login_1);
        // The login prompt is a dialog tracked by base_dialogs_helper, so its views are found by
        // their text under its decor view.
        View dialog = MyApplication.base_dialogs_helper.getCurrentDialog().getWindow().getDecorView();
        assertTrue(find(dialog, "您尚未登录, 请先登录!") != null);
        find(dialog, "去登录").performClick();
        // Only the started intent is checked; the login screen itself is not built.
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void b8_bindAPhone() throws Exception {
        final String phone = phone();
        // An empty phone makes loggedIn write mobile_phone_bind as "0", so the card offers
        // binding.
        loggedIn(server.addUser("", "secret1"), "", false);
        final MainActivity app = cardTab();
        MarketRun.until(() -> "绑定手机号".equals(text(app, R.id.qlk_id_card_tel)));
        Activity bind = open(app, R.id.qlk_id_card_tel);
        type(bind, R.id.qlk_id_verification_code, sendCode(bind, R.id.qlk_id_bind_phone, R.id.send_verification_code, phone));
        click(bind, R.id.qlk_id_bind_phone_commit);
        MarketRun.until(bind::isFinishing);
        MarketRun.until(() -> phone.equals(text(app, R.id.qlk_id_card_tel))); // the card, refreshed from LOGIN_REFRESH_API
    }

    @Test
    public void b9_bindPhoneAndPasswordForAThirdPartyAccount() throws Exception {
        final String phone = phone();
        String taken = phone();
        server.addUser(taken, "secret1");
        // A WeChat login posted directly to the server creates a third-party user, and that user's
        // id is stored as logged in. The random phone in the code keeps each run's code different.
        loggedIn(post("login_wechat", "code=wx" + phone).getJSONObject("info").getString("user_id"), "", true);
        final MainActivity app = cardTab();
        MarketRun.until(() -> "绑定手机号".equals(text(app, R.id.qlk_id_card_tel)));
        Activity bind = open(app, R.id.qlk_id_card_tel);
        type(bind, R.id.qlk_id_person_passwd, "12345");
        type(bind, R.id.qlk_id_verification_code, sendCode(bind, R.id.qlk_id_bind_phone, R.id.send_verification_code, taken));
        // A five-character password is refused by the screen before any request, even with a valid
        // code typed.
        refused(bind, R.id.qlk_id_bind_phone_commit, "请输6位以上密码");
        type(bind, R.id.qlk_id_person_passwd, "secret2");
        click(bind, R.id.qlk_id_bind_phone_commit);
        MarketRun.until(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null); // 440009
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Binding the taken phone is expected to end in a popup window whose login row starts
        // LoginActivity.
        popup.getContentView().findViewById(R.id.qlk_id_pop_bind_login).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(bind).getNextStartedActivity().getComponent().getClassName());
        // The bind screen stays open behind the popup, so the free phone is tried there with a
        // fresh code.
        type(bind, R.id.qlk_id_verification_code, sendCode(bind, R.id.qlk_id_bind_phone, R.id.send_verification_code, phone));
        clickFor(bind, R.id.qlk_id_bind_phone_commit, "绑定成功");
        assertTrue(bind.isFinishing());
        MarketRun.until(() -> phone.equals(text(app, R.id.qlk_id_card_tel)));
        // The outside login proves that the password set while binding now belongs to the bound
        // phone.
        assertFalse(post("login", "user_name=" + phone + "&password=secret2").has("err_code"));
    }

    @Test
    public void b10_changeTheBoundPhone() throws Exception {
        String phone = phone();
        final String newPhone = phone();
        loggedIn(server.addUser(phone, "secret"), phone, false);
        Activity person = personScreen();
        Activity change = open(person, R.id.qlk_id_person_tel_ll);
        type(change, R.id.qlk_id_verification_code, sendCode(change, R.id.qlk_id_new_phone, R.id.send_verification_code, newPhone));
        // "secreT" differs from "secret" only in case, and the test expects the server to refuse
        // it.
        type(change, R.id.qlk_id_change_tel_passwd, "secreT");
        clickFor(change, R.id.qlk_id_bind_phone_commit, "密码错误");
        type(change, R.id.qlk_id_change_tel_passwd, "secret");
        server.stop();
        try { // A5 on a form: the no-net page, then the form again with what was typed
            click(change, R.id.qlk_id_bind_phone_commit);
            MarketRun.until(() -> ((BaseActivity) change).no_net_fragment != null && ((BaseActivity) change).no_net_fragment.isVisible());
        } finally {
            server.restart();
        }
        click(change, R.id.qlk_id_no_net_refresh_button);
        // One looper pass brings the form back, so the typed new phone can be checked after the
        // no-net page.
        idle();
        assertTrue(change.findViewById(R.id.qlk_id_change_tel_passwd).isShown());
        assertEquals(newPhone, text(change, R.id.qlk_id_new_phone));
        clickFor(change, R.id.qlk_id_bind_phone_commit, "更换成功");
        assertTrue(change.isFinishing());
        // The new phone is stored locally in base_sp as well as on the server, and the outside
        // login checks the server side.
        assertEquals(newPhone, MyApplication.base_sp.getString("mobile_phone"));
        assertFalse(post("login", "user_name=" + newPhone + "&password=secret").has("err_code"));
        // MainActivity was stopped when the profile opened. Restarting and resuming it before
        // switching tabs lets the card refresh show the new phone.
        main.restart().resume();
        otherTabAndBack(main.get());
        MarketRun.until(() -> newPhone.equals(text(main.get(), R.id.qlk_id_card_tel)));
    }

    @Test
    public void b11_changeThePasswordCheckingTheOldOne() throws Exception {
        String phone = phone();
        loggedIn(server.addUser(phone, "secret1"), phone, false);
        Activity change = open(personScreen(), R.id.qlk_id_person_change_passwd_ll);
        // All three fields are filled, so only the old password can fail. The second attempt
        // reuses the new and repeated values.
        type(change, R.id.qlk_id_person_old_passwd, "wrong12");
        type(change, R.id.qlk_id_person_new_passwd, "secret2");
        type(change, R.id.qlk_id_person_re_passwd, "secret2");
        clickFor(change, R.id.qlk_id_change_pwd_button, "原密码错误");
        type(change, R.id.qlk_id_person_old_passwd, "secret1");
        clickFor(change, R.id.qlk_id_change_pwd_button, "修改成功");
        assertTrue(change.isFinishing());
        assertFalse(post("login", "user_name=" + phone + "&password=secret2").has("err_code"));
    }

    @Test
    public void b13_profileAndLogout() throws Exception {
        String phone = phone();
        String userId = server.addUser(phone, "secret1");
        // The cart is filled from outside before login, so a badge of "2" can only come from the
        // app loading the cart from the server.
        post("shopcart_add", "user_id=" + userId + "&goods_id=2&goods_number=2");
        loggedIn(userId, phone, false);
        Activity person = personScreen();
        MarketRun.until(() -> "2".equals(text(main.get(), R.id.qlk_id_good_cart_num_textview)));
        assertEquals(phone, text(person, R.id.qlk_id_person_tel));
        click(person, R.id.qlk_id_my_logined_quit);
        // Logout waits for confirmation in a dialog, and "确定" confirms it.
        find(MyApplication.base_dialogs_helper.getCurrentDialog().getWindow().getDecorView(), "确定").performClick();
        backToMain(person);
        assertFalse(MyApplication.base_sp.getBoolean("isLogin"));
        assertTrue(main.get().getFragmentByTag("TabCardNoLoginFragment").isVisible());
        assertEquals(View.GONE, main.get().findViewById(R.id.qlk_id_good_cart_num_textview).getVisibility());
    }

    // --- helpers ---

    private static String phone() {
        // %08d pads to eight digits, so each number is 136 plus eight digits, 11 in all; for
        // example, 42 gives 13600000042.
        return String.format("136%08d", RANDOM.nextInt(100000000));
    }

    /** the app from its start: the remote config loaded, the home tab shown */
    private MainActivity start() throws Exception {
        // main is replaced on each start, so the helpers that pause or restart MainActivity act on
        // the latest instance.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // the home page is answered (its banners shown) before a test stops the server
        MarketRun.until(() -> main.get().getFragmentByTag("TabSearchFragment") != null && main.get()
                .getFragmentByTag("TabSearchFragment").getChildFragmentManager().findFragmentByTag("ViewPagerFragment") != null);
        return main.get();
    }

    /** the app started, on its card tab */
    private MainActivity cardTab() throws Exception {
        final MainActivity app = start();
        synchronized (server) { // the stand-in answers updateInfo only once the new card has its CARD_CHANGED receiver
            click(app, R.id.main_tab_health_card);
            idle();
        }
        if (MyApplication.base_sp.getBoolean("isLogin")) { // the card's refresh is in
            MarketRun.until(() -> text(app, R.id.qlk_id_card_number).matches("No\\.6688\\d+")); // the login left "No."
        }
        return app;
    }

    /** to the home tab and back to the card: selectItem refreshes the user's info */
    private static void otherTabAndBack(MainActivity app) {
        // Both clicks run synchronously with no looper pass here, so callers wait for the
        // refreshed value themselves.
        click(app, R.id.main_tab_search);
        click(app, R.id.main_tab_health_card);
    }

    /** logged in as LoginFragment leaves sp, for a user of the stand-in */
    private static void loggedIn(String userId, String phone, boolean third) {
        // Writes the keys directly, with no login request; mobile_phone_bind is "1" only when a
        // phone is given.
        MyApplication.base_sp.putString("user_id", userId);
        MyApplication.base_sp.putString("mobile_phone", phone);
        MyApplication.base_sp.putString("mobile_phone_bind", phone.isEmpty() ? "0" : "1");
        MyApplication.base_sp.putBoolean("isLogin", true);
        MyApplication.base_sp.putBoolean("isThirdLogin", third);
    }

    /** the card tab's header, logged out: the login screen */
    private Activity loginScreen() throws Exception {
        // Which header the card shows, and so which screen opens, depends on isLogin when the card
        // tab opens.
        return open(cardTab(), R.id.qlk_id_card_no_layout);
    }

    /** the card tab's header, logged in: the profile */
    private Activity personScreen() throws Exception {
        return open(cardTab(), R.id.qlk_id_card_yes_layout);
    }

    /** clicks a view that starts a screen, and runs that screen (MainActivity stops under it) */
    private Activity open(Activity from, int id) throws Exception {
        click(from, id);
        // The click only records the intent; Robolectric never starts it, so the activity is built
        // below from that intent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Only MainActivity is paused and stopped; a screen opened from another screen keeps
        // running under the new one.
        if (from == main.get()) {
            main.pause().stop();
        }
        // The intent's component name is turned into an activity class, and setup takes that
        // activity through create, start and resume.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }

    /** the screen goes back to MainActivity (MyApplication.toMainActivity, after its delay), which starts again */
    private void backToMain(final Activity from) throws Exception {
        // Moving the looper clock 100 ms ahead runs delayed posts, such as the delayed return to
        // the main activity, so the screen can finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        MarketRun.until(from::isFinishing);
        // open stopped MainActivity, so it is restarted and resumed here by hand.
        main.restart().resume();
        idle();
    }

    /** B2: asks for an SMS code on the screen shown; returns the code the stand-in sent */
    private String sendCode(Activity screen, int phoneId, int sendId, String phone) throws Exception {
        type(screen, phoneId, phone);
        // Waiting for the success toast means the server has issued the code before it is read
        // back.
        clickFor(screen, sendId, "发送成功,请查收短信");
        return server.smsCode(phone);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /** clicks and waits for the toast the app shows */
    private static void clickFor(Activity screen, int id, final String toast) throws Exception {
        // Passing null resets the toast state, clicks, and asserts that no toast appeared before
        // the request.
        refused(screen, id, null);
        try {
            MarketRun.until(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        } catch (AssertionError e) {
            // On timeout this assertion reports the toast actually shown instead of a bare
            // timeout.
            assertEquals(toast, ShadowToast.getTextOfLatestToast());
        }
    }

    /** clicks; the screen itself shows the toast at once, before any request (null: no toast yet) */
    private static void refused(Activity screen, int id, String toast) {
        // After the reset, any toast found can only have come from this click.
        ShadowToast.reset();
        MyApplication.base_logs.last_time = 0; // Logs drops a toast shown within 1 s of the last one
        click(screen, id);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** the view showing this text, under root */
    private static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        // Depth-first, returning the first match in child order; the ViewGroup test in the loop
        // condition stops the search at leaves.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** a request to the stand-in from another client (a WeChat login, a cart add on another device) */
    private JSONObject post(String key, String form) throws Exception {
        // The key is appended to the server's v2.0 path, the same path shape as the app's own API
        // URLs such as v2.0/login.
        HttpURLConnection http = (HttpURLConnection) new URL(server.url() + "v2.0/" + key).openConnection();
        // With output enabled, writing the body sends the request as a POST.
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        try (Scanner in = new Scanner(http.getInputStream(), "UTF-8")) {
            // The \A delimiter makes next() return the whole response body as one token.
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }
}

/*
 * Drives the chat screens end to end under Robolectric, against the local ChatServer and the
 * market server from MarketRun. Each test registers a user, logs in, starts MainActivity and the
 * MessageReceived receiver, and then opens Chat with the extras MainActivity passes. Messages
 * typed into Chat are checked as the ChatServer recorded them under uid(). Replies queued at the
 * server arrive when poll() advances the main looper, and results are read from the chat list, the
 * group list and the "com.lorrolor.broadcast" totals. The chat code keeps its state in statics, so
 * newProcess resets them before each test, and the class-wide proxy properties send HTTP to the
 * ChatServer port.
 */
package com.talralin.market.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.entity.ChatMsgEntity;
import com.lorrolor.MessageReceived;
import com.lorrolor.db.ContrastedDbHelper;
import com.lorrolor.dbservice.DatabaseManager;
import com.lorrolor.dbservice.LorrolorDbhelper;
import com.lorrolor.floatwindow.MyWindowManager;
import com.lorrolor.menu.Chat;
import com.lorrolor.menu.Listservice;
import com.lorrolor.menu.MyDialogImage;
import com.lorrolor.menu.Showcamera;
import com.lorrolor.menu.Showphoto;
import com.lorrolor.utils.LorrolorUtils;
import com.talralin.market.MarketRun;
import com.talralin.market.R;
import com.talralin.market.activity.CommonGoodActivity;
import com.talralin.market.activity.LoginActivity;
import com.talralin.market.activity.MyChatActivity;
import com.talralin.market.application.MainActivity;
import com.talralin.market.application.MyApplication;
import com.talralin.market.application.MyConfig;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import stubs.chat.ChatServer;

/** The service chat (M1, M2) through the screens, against the chat stand-in (and the market stand-in). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ChatJobsTest {

    /**
     * Every chatIntent carries this setting id, so replies queued for it belong to the consult
     * group named 咨询, and sent messages report it as their settingid.
     */
    private static final String GROUP = "YOUR_LORROLOR_SETTING_ID"; // the settingid both market entries pass
    /**
     * Started once per class in vendorHost and shared by all tests. Its record of sent messages is
     * keyed by uid(), so each test reads only its own traffic because it always works with a newly
     * registered user.
     */
    private static ChatServer chat;
    /**
     * Static counter behind the registered phone numbers, so numbers stay unique across the whole
     * run: the first logIn or login makes 13900002001, the second 13900002002.
     */
    private static int phones = 0;
    /**
     * Market user id registered in this test. It is null until logIn or login runs, and consult()
     * uses that null to decide whether the app still has to be started.
     */
    private String userId;

    @BeforeClass
    public static void vendorHost() throws Exception {
        // Started before the proxy properties are set, because the proxy port is the port this
        // server listens on.
        chat = ChatServer.start();
        // the device's HTTP proxy: the vendor's server-list host (fixed in ListService) reaches the stand-in
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(chat.port()));
    }

    @AfterClass
    public static void noProxy() {
        // Cleared after the class so later test classes connect directly again instead of through
        // the ChatServer port.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** the chat code keeps its state in statics: each test starts them as a new app process would */
    @Before
    public void newProcess() throws Exception {
        MarketRun.server();
        set(DatabaseManager.class, "instance", null);
        set(MessageReceived.class, "running", false);
        set(MessageReceived.class, "lorrolorDbHelper", null);
        set(Chat.class, "sendRetries", 1);
        set(MyWindowManager.class, "smallWindow", null);
        // These are public statics assigned directly, unlike the private fields above, which are
        // reset through reflection.
        Chat.settingid = null;
        // Nulling the server addresses means app() has to see the server list fetched or read
        // again, because it waits for mAgentserver to be non-null.
        LorrolorUtils.mAgentserver = LorrolorUtils.mFileserver = LorrolorUtils.mManageserver = LorrolorUtils.trailserver = null;
        // receiving true and mTimer 0 put the receive loop back at its start. app() relies on this
        // when it waits for mTimer to reach 10 after one poll, and the idle test counts mTimer up
        // to 180 from here.
        LorrolorUtils.receiving = true;
        LorrolorUtils.mTimer = 0;
        LorrolorUtils.mface = true;
    }

    @After
    public void settle() throws Exception {
        MarketRun.settled();
    }

    @Test
    public void m1_consultFromMainTabLogsInFirst() throws Exception {
        // Started logged out, so the first tap on the consult tab must start LoginActivity, which
        // logIn takes from the activities started by home.
        ActivityController<MainActivity> home = app(false);
        home.get().findViewById(R.id.main_tab_consult).performClick();
        logIn(home.get());
        home.pause().resume(); // back from login: the previous tab is checked again
        home.get().findViewById(R.id.main_tab_consult).performClick();
        // The second tap, made while logged in, starts MyChatActivity, which is built here from
        // the intent the tab sent.
        Activity c = Robolectric.buildActivity(MyChatActivity.class, started(home.get(), MyChatActivity.class)).setup().get();
        // The consult tab opens the chat titled 咨询, the same group name chatIntent passes.
        assertEquals("咨询", ((TextView) c.findViewById(R.id.chat_username)).getText().toString());
        send(c, "你好");
        MarketRun.until(() -> chat.sent(uid()).size() == 1);
        // The server records the username the message was sent with, and it must equal the
        // user_name the login screen stored.
        assertEquals(MyApplication.base_sp.getString("user_name"), chat.sent(uid()).get(0).get("username"));
        repliedIn(c);
    }

    @Test
    public void m1_consultFromRxGoodsPageLogsInFirst() throws Exception {
        // Logged out, so the Rx consult button leads to the login screen before any chat.
        app(false);
        Intent goods = new Intent(RuntimeEnvironment.getApplication(), CommonGoodActivity.class)
                .putExtra(CommonGoodActivity.GOODS_URL, MyConfig.DETAIL_GOODS)
                .putExtra(CommonGoodActivity.REQUEST_KEY, new String[]{"goods_id"})
                .putExtra(CommonGoodActivity.REQUEST_VALUE, new String[]{"20"}); // Rx, not sold online
        final Activity good = Robolectric.buildActivity(CommonGoodActivity.class, goods).setup().get();
        // Waits until the page shows the goods name, so the goods data has loaded before the
        // consult button is tapped.
        MarketRun.until(() -> ((TextView) good.findViewById(R.id.qlk_id_good_name_layout)).length() > 0);
        good.findViewById(R.id.qlk_id_gx_good_consult_rx).performClick();
        logIn(good);
        good.findViewById(R.id.qlk_id_gx_good_consult_rx).performClick();
        // From the goods page the chat is started as Chat itself, not MyChatActivity.
        Activity c = Robolectric.buildActivity(Chat.class, started(good, Chat.class)).setup().get();
        send(c, "这个药怎么吃");
        MarketRun.until(() -> chat.sent(uid()).size() == 1);
        // The goods page passes the same setting id as the main tab, so the message goes to GROUP.
        assertEquals(GROUP, chat.sent(uid()).get(0).get("settingid"));
        repliedIn(c);
    }

    @Test
    public void m2_serverListIsFetchedAndKept() throws Exception {
        // Counted before the start, because earlier tests in this class may already have fetched
        // the list.
        int lists = chat.lists();
        app(true);
        // The first start with no kept list fetches it exactly once and stores each address in the
        // servicelist preferences.
        assertEquals(lists + 1, chat.lists());
        assertEquals(chat.url() + "agent", RuntimeEnvironment.getApplication()
                .getSharedPreferences("servicelist", 0).getString("agentserver", null));
        // Resets the statics as a new process would but keeps the preferences, so the second start
        // must take the addresses from them.
        newProcess(); // the next start reads the kept list
        app(true);
        // The fetch count is unchanged and mFileserver still holds the file address, so the second
        // start read the kept list without asking the server again.
        assertEquals(lists + 1, chat.lists());
        assertEquals(chat.url() + "file", LorrolorUtils.mFileserver);
    }

    @Test
    public void m2_sentTextIsShownSentAndInTheHistory() throws Exception {
        ActivityController<Chat> c = consult();
        send(c.get(), "你好");
        // The row shows as soon as send is tapped, before the server is known to have the message.
        assertEquals(Arrays.asList("你好"), rows(c.get()));
        MarketRun.until(() -> chat.sent(uid()).size() == 1);
        Map<String, String> sent = chat.sent(uid()).get(0);
        assertEquals("text", sent.get("msgtype"));
        assertEquals("你好", sent.get("content"));
        // Destroying this chat and opening a new one shows the message again, so it was stored
        // locally and not only held by the destroyed list.
        c.destroy();
        final Chat again = consult().get();
        MarketRun.until(() -> rows(again).equals(Arrays.asList("你好")));
    }

    @Test
    public void m2_sendFailureIsResentAndStoredOnce() throws Exception {
        Chat c = consult().get();
        // The next send fails once. The server records only sends that get through, so the single
        // recorded message awaited below is the resend.
        chat.failSends(1);
        send(c, "在吗");
        MarketRun.until(() -> chat.sent(uid()).size() == 1); // the resend
        MarketRun.until(() -> get(Chat.class, "sendRetries").equals(1)); // and its answer is in
        // Three failures in a row are more than the resend covers, so the user sees the
        // network-error toast and the server still holds only the first message.
        chat.failSends(3);
        send(c, "还在吗");
        MarketRun.until(() -> c.getString(R.string.toast_netexception).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, chat.sent(uid()).size());
        // Both messages are in the history, each once, even though the second never reached the
        // server.
        final Chat again = consult().get();
        MarketRun.until(() -> rows(again).equals(Arrays.asList("在吗", "还在吗")));
    }

    @Test
    public void m2_repliesArriveByPolling() throws Exception {
        final Chat c = consult().get();
        // Queued at the server for this user and group. Nothing reaches the screen until poll()
        // lets the receive loop run one turn.
        chat.reply(uid(), GROUP, "您好，有什么可以帮您？");
        poll();
        MarketRun.until(() -> rows(c).equals(Arrays.asList("您好，有什么可以帮您？")));
    }

    @Test
    public void m2_aMessageSeenTwiceIsStoredOnce() throws Exception {
        // Opened and closed, so the replies below arrive while no chat is showing and are counted
        // in the broadcast unread total.
        consult().destroy();
        MarketRun.settled(); // the closed chat's count broadcast is out before the polls are counted
        // Both replies carry the same message id, m-twice, so the second must be recognised as
        // already stored.
        chat.reply(uid(), GROUP, "m-twice", "请稍等");
        poll();
        MarketRun.until(() -> "1".equals(total()));
        // Broadcasts counted so far, so the wait below can tell when the second poll's total has
        // gone out.
        final int broadcasts = totals().size();
        chat.reply(uid(), GROUP, "m-twice", "请稍等");
        poll();
        MarketRun.until(() -> totals().size() > broadcasts);
        MarketRun.settled(); // its store is done before the chat opens
        assertEquals("1", total()); // unread: counted once
        final Chat c = consult().get();
        MarketRun.until(() -> rows(c).equals(Arrays.asList("请稍等")));
    }

    /** only today's messages show just the time: one of the same weekday a week ago keeps its date */
    @Test
    public void m2_aMessageOfLastWeekShowsItsDate() throws Exception {
        app(true);
        // A received-style text dated exactly seven days back, written straight into the local
        // database, so the chat loads it from history rather than from a poll.
        ChatMsgEntity old = new ChatMsgEntity();
        old.setUserid(uid());
        old.setSettingid(GROUP);
        old.setMsgid("m-old");
        old.setMsgtype("text");
        old.setIsComMeg("0");
        old.setText("上周的");
        old.setDate(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(7));
        new LorrolorDbhelper(new ContrastedDbHelper(RuntimeEnvironment.getApplication())).add(old);
        final Chat c = consult().get();
        MarketRun.until(() -> rows(c).equals(Arrays.asList("上周的")));
        ListView list = c.findViewById(R.id.chatListView);
        // The row view is built through the adapter, skipping the list's header views as rows()
        // does, to read its time field.
        TextView time = list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.tv_sendtime);
        // The expected text is the full yyyy-MM-dd HH:mm:ss form of the stored time, not the time
        // alone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(old.getDate())), time.getText().toString());
    }

    @Test
    public void m2_unreadCountsPerGroupTotalBadgeAndGroupList() throws Exception {
        // Overlay drawing is allowed so MyWindowManager can create its small window, whose text is
        // checked below.
        ShadowSettings.setCanDrawOverlays(true);
        consult().destroy();
        // A second group, g2 named 售后, is opened and closed once like the consult group, so both
        // groups are known before replies arrive.
        Intent other = chatIntent().putExtra("settingid", "g2").putExtra("group", "售后");
        Robolectric.buildActivity(Chat.class, other).setup().destroy();
        MarketRun.settled();
        // Three replies go to g2 and then two to GROUP, so the broadcast total rises to 3 and then
        // to 5, the sum over the groups.
        for (String text : new String[]{"一", "二", "三"}) {
            chat.reply(uid(), "g2", text);
        }
        poll();
        MarketRun.until(() -> "3".equals(total()));
        chat.reply(uid(), GROUP, "四");
        chat.reply(uid(), GROUP, "五");
        poll();
        MarketRun.until(() -> "5".equals(total()));
        // The floating small window shows the same total. It is read through its private static
        // field.
        assertEquals("5", ((TextView) get(MyWindowManager.class, "smallWindow")).getText().toString());
        // g3 is opened but gets no messages, so its row in the group list must show no count.
        Chat third = Robolectric.buildActivity(Chat.class, chatIntent().putExtra("settingid", "g3").putExtra("group", "其他")).setup().get();
        // The back button of this chat starts Listservice, the group list.
        third.findViewById(R.id.sdt_chat_back).performClick();
        final Listservice list = Robolectric.buildActivity(Listservice.class, started(third, Listservice.class)).setup().get();
        // GROUP's two unread show as 咨询 2 and g2's three as 售后 3, while g3, with nothing unread,
        // shows its name alone.
        assertEquals(Arrays.asList("咨询 2", "售后 3", "其他"), groups(list));
        chat.reply(uid(), "g2", "六");
        poll();
        // The open group list updates itself when a new reply for g2 arrives, rising to 4.
        MarketRun.until(() -> groups(list).contains("售后 4"));
        ListView rows = list.findViewById(R.id.sdk_service_list);
        // Tapping a row starts Chat for that group and carries the stored user name along.
        rows.performItemClick(null, 2, 0);
        Intent opened = started(list, Chat.class);
        assertEquals("g2", opened.getStringExtra("settingid"));
        assertEquals(MyApplication.base_sp.getString("user_name"), opened.getStringExtra("username"));
    }

    /** Chat.onDestroy closes the database on its own thread; a poll's query on the main thread keeps its connection */
    @Test
    public void m2_leavingTheChatKeepsTheDatabaseOpenForAQueryUnderWay() throws Exception {
        ActivityController<Chat> c = consult();
        // A connection from the shared DatabaseManager is taken before the chat is destroyed, as a
        // poll's query would hold it.
        SQLiteDatabase db = DatabaseManager.getInstance().readDatabase();
        c.destroy();
        MarketRun.settled();
        // After the destroy and its background work have settled, the connection taken earlier is
        // still open.
        assertTrue(db.isOpen());
    }

    @Test
    public void m2_photoFromCameraIsUploadedAndSent() throws Exception {
        // External storage is reported as mounted for the photo flow.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Chat c = consult().get();
        // The plus button shows the extra buttons, and camera starts Showcamera, which in turn
        // asks for ACTION_IMAGE_CAPTURE.
        c.findViewById(R.id.btn_plus).performClick();
        c.findViewById(R.id.btn_camera).performClick();
        Showcamera camera = Robolectric.buildActivity(Showcamera.class, started(c, Showcamera.class)).setup().get();
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The capture result is a 64x48 bitmap in the data extra, the form ACTION_IMAGE_CAPTURE
        // returns when no output file is given.
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
        MarketRun.until(() -> chat.sent(uid()).size() == 1);
        assertEquals("image", chat.sent(uid()).get(0).get("msgtype"));
        // The sent content is a reference the server can resolve to an uploaded file.
        assertNotNull(chat.file(chat.sent(uid()).get(0).get("content")));
        assertTrue(camera.isFinishing());
        // An image row hides its text view, so rows() reports it as [image].
        assertEquals(Arrays.asList("[image]"), rows(c));
    }

    @Test
    public void m2_photoFromAlbumIsUploadedSentAndOpens() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // An 80x60 JPEG written to app storage; it is the file the gallery query points to.
        final File picked = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // Any query to the media authority returns one row whose DATA column is this file's path.
        // That is how the app turns the picked content URI into a path.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() { // the device's gallery
            public Cursor query(Uri u, String[] columns, String where, String[] args, String order) {
                MatrixCursor row = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
                row.addRow(new Object[]{picked.getPath()});
                return row;
            }
            public boolean onCreate() { return true; }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String where, String[] args) { return 0; }
            public int update(Uri u, ContentValues v, String where, String[] args) { return 0; }
        });
        Chat c = consult().get();
        c.findViewById(R.id.btn_plus).performClick();
        c.findViewById(R.id.btn_photo).performClick();
        ActivityController<Showphoto> p = Robolectric.buildActivity(Showphoto.class, started(c, Showphoto.class)).setup();
        Showphoto photo = p.get();
        Intent pick = shadowOf(photo).getNextStartedActivityForResult().intent;
        p.pause().stop().restart(); // back from the gallery: the pick's result comes after onRestart
        assertFalse(photo.isFinishing());
        // The result carries only the content URI. The path comes from the provider registered
        // above.
        shadowOf(photo).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        p.resume();
        MarketRun.until(() -> chat.sent(uid()).size() == 1);
        assertTrue(photo.isFinishing());
        ListView list = c.findViewById(R.id.chatListView);
        // Tapping the image of the sent row starts MyDialogImage.
        list.getAdapter().getView(1, null, list).findViewById(R.id.iv_chatimage).performClick();
        Intent open = started(c, MyDialogImage.class);
        // A sent image opens from its local path, the file that was picked.
        assertEquals(picked.getPath(), open.getStringExtra("locationurl"));
        Activity image = Robolectric.buildActivity(MyDialogImage.class, open).setup().get();
        assertNotNull(((ImageView) image.findViewById(R.id.show_image_item)).getDrawable());
        // Tapping the shown image finishes the image activity.
        image.findViewById(R.id.show_image_item).performClick();
        assertTrue(image.isFinishing());
    }

    @Test
    public void m2_agentsPictureOpensAtItsSize() throws Exception {
        // A 150x100 JPEG that the agent sends. Its size is checked again on the opened image.
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(150, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        final Chat c = consult().get();
        String url = chat.replyImage(uid(), GROUP, jpeg.toByteArray());
        poll();
        MarketRun.until(() -> rows(c).equals(Arrays.asList("[image]")));
        ListView list = c.findViewById(R.id.chatListView);
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.iv_chatimage).performClick();
        Intent open = started(c, MyDialogImage.class);
        assertEquals("22", open.getStringExtra("locationurl"));
        assertEquals(url, open.getStringExtra("url"));
        ImageView image = Robolectric.buildActivity(MyDialogImage.class, open).setup().get().findViewById(R.id.show_image_item);
        MarketRun.settled(); // the image loader's load and display
        // The displayed drawable has the sent picture's intrinsic size of 150 by 100.
        assertEquals(150, image.getDrawable().getIntrinsicWidth());
        assertEquals(100, image.getDrawable().getIntrinsicHeight());
    }

    @Test
    public void m2_pollingStopsWhenIdleAndRestartsOnSend() throws Exception {
        Chat c = consult().get();
        // Each pass advances the main looper by 5 s and waits until mTimer has moved, so the loop
        // is followed turn by turn until receiving turns false.
        while (LorrolorUtils.receiving) {
            final int idle = LorrolorUtils.mTimer;
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            MarketRun.until(() -> LorrolorUtils.mTimer != idle);
        }
        // Polling stops with mTimer at 180.
        assertEquals(180, LorrolorUtils.mTimer);
        int polls = chat.polls();
        // A further minute of looper time passes without a single poll while polling is stopped.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        MarketRun.until(() -> true);
        assertEquals(polls, chat.polls());
        send(c, "还有问题");
        // Sending turns receiving back on at once.
        assertTrue(LorrolorUtils.receiving);
        // The receiver activity Chat starts on send is set up, after which polls resume and mTimer
        // counts again from a fresh start.
        Robolectric.buildActivity(MessageReceived.class, started(c, MessageReceived.class)).setup();
        MarketRun.until(() -> chat.polls() > polls && LorrolorUtils.mTimer > 0); // and its answer is in
    }

    // ---- helpers ----

    /** the app started (MainActivity, then the receiver it starts), logged in or not; the server list known */
    private ActivityController<MainActivity> app(boolean loggedIn) throws Exception {
        // The login keys are written before MainActivity starts, so it starts logged in.
        if (loggedIn) {
            login();
        }
        final ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // The search tab fragment existing shows that MainActivity has finished its start.
        MarketRun.until(() -> home.get().getSupportFragmentManager().findFragmentByTag("TabSearchFragment") != null);
        // Robolectric only records started activities, so the MessageReceived intent MainActivity
        // sent is built and set up here.
        Robolectric.buildActivity(MessageReceived.class, started(home.get(), MessageReceived.class)).setup();
        MarketRun.until(() -> LorrolorUtils.mAgentserver != null && LorrolorUtils.mTimer == 10); // the list, one poll
        return home;
    }

    /** logged in from the main tab: the consult chat */
    private ActivityController<Chat> consult() throws Exception {
        // The app is started once per test, and later consult() calls reuse the logged-in user.
        if (userId == null) {
            app(true);
        }
        ActivityController<Chat> c = Robolectric.buildActivity(Chat.class, chatIntent()).setup();
        MarketRun.until(() -> true);
        return c;
    }

    /** the extras MainActivity.toConsult passes */
    private Intent chatIntent() {
        // Addressed to MyChatActivity as MainActivity addresses it, although tests also build Chat
        // from it. The username is u plus the user id, matching what login() stores.
        return new Intent(RuntimeEnvironment.getApplication(), MyChatActivity.class).putExtra("username", "u" + userId)
                .putExtra("userid", userId).putExtra("settingid", GROUP).putExtra("sellerid", "")
                .putExtra("group", "咨询").putExtra("itemparam", "").putExtra("useridup", "0");
    }

    /** the login screen that from started: a new user of the market stand-in logs in; the receiver is told the id */
    private void logIn(Activity from) throws Exception {
        // Built from the shared counter, so the third user is 13900002003.
        String phone = "1390000" + String.format("%04d", 2000 + ++phones);
        // The user is registered at the market server before the login form is filled in.
        userId = MarketRun.server().addUser(phone, "123456");
        Activity login = Robolectric.buildActivity(LoginActivity.class, started(from, LoginActivity.class)).setup().get();
        ((TextView) login.findViewById(R.id.qlk_id_login_name)).setText(phone);
        ((TextView) login.findViewById(R.id.qlk_id_login_secret)).setText("123456");
        login.findViewById(R.id.qlk_id_login_button).performClick();
        // Waits for the isLogin flag that a successful login writes.
        MarketRun.until(() -> MyApplication.base_sp.getBoolean("isLogin"));
        Robolectric.buildActivity(MessageReceived.class, started(login, MessageReceived.class)).setup();
    }

    /** the agent's answer reaches the open chat with the next poll */
    private void repliedIn(final Activity c) throws Exception {
        chat.reply(uid(), GROUP, "您好，有什么可以帮您？");
        poll();
        MarketRun.until(() -> rows(c).contains("您好，有什么可以帮您？"));
    }

    /** the sp keys LoginFragment writes, for a new user of the market stand-in */
    private void login() throws Exception {
        // Same number scheme and server registration as logIn, but the preferences are written
        // directly, with no login screen.
        userId = MarketRun.server().addUser("1390000" + String.format("%04d", 2000 + ++phones), "123456");
        MyApplication.base_sp.putString("user_id", userId);
        MyApplication.base_sp.putString("user_name", "u" + userId);
        MyApplication.base_sp.putBoolean("isLogin", true);
    }

    /** the chat user id: siteid (assets/sdk) + "_ISME9754_" + user id */
    private String uid() {
        return "YOUR_LORROLOR_SITE_ID_ISME9754_" + userId;
    }

    /**
     * Fills the input field and taps send, as a user would.
     */
    private static void send(Activity chat, String text) {
        ((TextView) chat.findViewById(R.id.et_sendmessage)).setText(text);
        chat.findViewById(R.id.btn_send).performClick();
    }

    /** one turn of the receive loop: the next poll reaches the stand-in */
    private static void poll() throws Exception {
        // The poll count is taken before advancing, so the wait ends only on a new poll; 5 s of
        // main-looper time is one turn of the loop.
        final int polls = chat.polls();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        MarketRun.until(() -> chat.polls() > polls);
    }

    /** the chat list's rows as shown: the text, or [image] */
    private static List<String> rows(Activity a) {
        ListView list = a.findViewById(R.id.chatListView);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<String>();
        // Starting at the header count makes index 0 the first message.
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount(); i++) {
            TextView text = adapter.getView(i, null, list).findViewById(R.id.tv_chatcontent);
            // Image messages hide the text view, so any row where it is not visible is reported as
            // [image].
            rows.add(text.getVisibility() == View.VISIBLE ? text.getText().toString() : "[image]");
        }
        return rows;
    }

    /** the group list's rows: name, and the unread count where one is shown */
    private static List<String> groups(Activity a) {
        ListView list = a.findViewById(R.id.sdk_service_list);
        List<String> rows = new ArrayList<String>();
        // A row is its name, plus a space and the count when the count view is visible, as in 售后
        // 3. A hidden count leaves the name alone.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView total = row.findViewById(R.id.sdk_service_total);
            rows.add(((TextView) row.findViewById(R.id.sdk_service_name)).getText()
                    + (total.getVisibility() == View.VISIBLE ? " " + total.getText() : ""));
        }
        return rows;
    }

    /** the "com.lorrolor.broadcast" totals so far, and the last */
    private static List<String> totals() {
        List<String> totals = new ArrayList<String>();
        // Every broadcast the application sent with this action is collected in order, so the last
        // element is the newest total.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.lorrolor.broadcast".equals(i.getAction())) {
                totals.add(i.getStringExtra("total"));
            }
        }
        return totals;
    }

    private static String total() {
        List<String> totals = totals();
        // null when no total has been broadcast yet, so the tests' string comparisons stay false
        // until one arrives.
        return totals.isEmpty() ? null : totals.get(totals.size() - 1);
    }

    /** the next started activity of this class (others started before it are passed over) */
    private static Intent started(Activity from, Class<?> type) {
        // Started intents are consumed in order. Those for other classes are dropped, so a later
        // call cannot see them again.
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                return i;
            }
        }
        // Running out of intents becomes an assertion error naming the class, not a null intent.
        throw new AssertionError(type.getSimpleName() + " not started");
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        // Static fields only: null is passed as the target, and setAccessible lets private fields
        // be written.
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    private static Object get(Class<?> type, String name) throws Exception {
        // Reads a static field the same way, for the checks on sendRetries and smallWindow.
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }
}

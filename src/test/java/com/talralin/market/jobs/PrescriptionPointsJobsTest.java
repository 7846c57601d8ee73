/*
 * Drives the app's prescription, points-mall, coupon and medicine-chest screens under Robolectric
 * against a local market server, checking both what each screen shows and what the server holds
 * afterwards. Each test first calls start, which registers a fresh user, marks it logged in
 * through shared preferences and opens the health-card tab of MainActivity. Screens are reached by
 * clicking in one activity and then building the next from the intent that click queued (card,
 * build, next, started), so every build depends on the click just before it. Camera and album
 * results are simulated with real JPEG files, and api reads server state over HTTP with the test
 * user's id. Asynchronous results are awaited through MarketRun.until, and after each test
 * MarketRun.settled runs and the static loading dialog is cleared, so work started in one test
 * does not leak into the next.
 */
package com.talralin.market.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.talralin.market.MarketRun;
import com.talralin.market.R;
import com.talralin.market.activity.CartActivity;
import com.talralin.market.activity.CommonGoodActivity;
import com.talralin.market.activity.OrderConfirmActivity;
import com.talralin.market.activity.PrescriptioDetailActivity;
import com.talralin.market.activity.PrescriptioPayActivity;
import com.talralin.market.activity.PrescriptionsActivity;
import com.talralin.market.activity.ScoreActivity;
import com.talralin.market.activity.ScoresActivity;
import com.talralin.market.activity.WB_CouponActivitiy;
import com.talralin.market.activity.WB_HowPhotographActivity;
import com.talralin.market.activity.WB_MyPrescriptionActivity;
import com.talralin.market.activity.WB_RedEnvelopesActivity;
import com.talralin.market.application.MainActivity;
import com.talralin.market.application.MyApplication;
import com.talralin.market.application.MyConfig;
import com.talralin.market.http.MyHttpAsyn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import stubs.market.MarketServer;

/** Issue 10: prescriptions (H1-H7), the points mall (I1-I3), coupons (J1, J2) and the medicine chest (K1, K2). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PrescriptionPointsJobsTest {

    /**
     * Static, so it counts across every test in the class; start increments it to build a phone
     * number no earlier test used, e.g. the third call gives 13610100003.
     */
    private static int users;
    /**
     * Assigned in start; api, cartLine and openEPrescription read it, so they may only run after
     * start.
     */
    private MarketServer server;
    /**
     * The id addUser returned; it goes into shared preferences as user_id and into every api
     * query, so app and test see the same account.
     */
    private String userId;
    /**
     * The MainActivity built by start; card clicks inside it and pay and scoreGoods use it as the
     * intents' context.
     */
    private MainActivity main;

    /** the card's refresh, started by its tab, lands in this test */
    @After
    public void settle() throws Exception {
        // JUnit 4 does not fix the order of several @After methods in one class, so this may run
        // before or after forgetLoadingDialog.
        MarketRun.settled();
    }

    // ---- H. prescriptions ----

    @Test
    public void h1MyPrescriptionsListAndChestTab() throws Exception {
        // Zero points, since no test in this group redeems anything.
        start(0);
        WB_MyPrescriptionActivity my = card(R.id.qlk_id_card_yes_prescription, WB_MyPrescriptionActivity.class);
        ListView list = prescriptionList(my);
        // Position 1 is the add row that the other tests click; with no prescriptions yet,
        // position 2 holds the empty placeholder instead of a prescription.
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.no_prescription_ll).getVisibility());
        addPrescription(my, "胃药处方");
        MarketRun.until(() -> title(list).equals("胃药处方"));
        assertEquals("未审核", text(row(list, 2), R.id.prescription_status));
        // Marks the newest prescription as not passing review directly on the server; the list
        // only shows the new status after the pull-down below makes it reload page 1.
        server.reviewPrescription(api("prescriptions_list", "page=1").getJSONArray("prescriptions").getJSONObject(0).getString("rx_id"), false);
        pull(my.findViewById(R.id.my_prescription_listview), false);
        MarketRun.until(() -> text(row(list, 2), R.id.prescription_status).equals("审核未通过"));
        // the medicine chest tab, empty
        my.findViewById(R.id.my_prescription_home).performClick();
        View empty = chest(my).getView().findViewById(R.id.qlk_id_list_backgrond);
        MarketRun.until(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("暂无收藏药品到家庭药箱", ((TextView) empty).getText().toString());
    }

    @Test
    public void h1ChestTabLoadsOnTheScreenRestoredAfterARotation() throws Exception {
        start(0);
        // One chest item is added server-side before the screen opens, so the restored chest has
        // something to load.
        api("family_addmedicine", "goods_id=1");
        main.findViewById(R.id.qlk_id_card_yes_prescription).performClick();
        // build takes the intent the card click queued; recreate then rebuilds the activity as
        // after a rotation, so fragments must be looked up again on screen.get().
        ActivityController<WB_MyPrescriptionActivity> screen = build(main, WB_MyPrescriptionActivity.class);
        MarketRun.settled();
        screen.recreate();
        int loaded = 0;
        // Walks the recreated fragment manager's fragments by class name, because the recreated
        // instances are new objects and none is held by the test.
        for (Fragment my : screen.get().getSupportFragmentManager().getFragments()) {
            if (my.getClass().getSimpleName().equals("WB_MyPrescriptionFragment")) {
                my.getView().findViewById(R.id.my_prescription_home).performClick();
                for (Fragment chest : my.getChildFragmentManager().getFragments()) {
                    if (chest.getClass().getSimpleName().equals("WB_MedicineChestFragment")) {
                        ListView list = (ListView) chest.getView().findViewById(android.R.id.list);
                        // Three rows means the one item plus the pull-to-refresh header and
                        // footer, the same count k1 relies on with two items giving four.
                        MarketRun.until(() -> list.getAdapter().getCount() == 3);
                        loaded++;
                    }
                }
            }
        }
        // Without this, a restored screen with no chest fragment would let both loops end without
        // asserting anything.
        assertTrue(loaded > 0);
        // Lets the chest's remaining loads finish inside this test rather than in the next one's
        // setup.
        MarketRun.settled();
    }

    @Test
    public void h2AddPrescriptionWithCameraAndAlbumPhotosAndTitle() throws Exception {
        start(0);
        WB_MyPrescriptionActivity my = card(R.id.qlk_id_card_yes_prescription, WB_MyPrescriptionActivity.class);
        ListView list = prescriptionList(my);
        // Position 1 is the add row, which starts the detail screen for a new prescription.
        list.performItemClick(null, 1, 0);
        ActivityController<PrescriptioDetailActivity> add = build(my, PrescriptioDetailActivity.class);
        // Because the popup is already showing, camera can be called here without tapping the plus
        // cell first.
        add.windowFocusChanged(true); // the photo popup opens by itself
        Fragment detail = fragment(add.get(), "PrescriptionDetailFragment");
        camera(add.get(), detail);
        // After the first photo the popup is closed, so the plus cell has to be tapped to reopen
        // it before the album pick.
        plusCell(add.get());
        album(add.get(), detail);
        // One camera photo plus one album photo gives the count 2 of the limit 5.
        assertEquals("已上传2张 , 最多上传5张", text(add.get(), R.id.qlk_id_prescription_count));
        ((EditText) add.get().findViewById(R.id.qlk_id_prescription_detail_title)).setText("感冒处方");
        add.get().findViewById(R.id.qlk_id_prescription_detail_save).performClick();
        MarketRun.until(() -> add.get().isFinishing());
        // the list hears of it and shows the prescription; the server keeps both photos
        MarketRun.until(() -> title(list).equals("感冒处方"));
        JSONObject rx = api("prescriptions_list", "page=1&page_size=10").getJSONArray("prescriptions").getJSONObject(0);
        JSONArray shots = rx.getJSONArray("snapshoots");
        assertEquals(2, shots.length());
        // Downloads the first big picture and checks it is a real JPEG: longer than 100 bytes and
        // starting with the JPEG start-of-image marker 0xFF 0xD8.
        try (InputStream in = new URL(shots.getJSONObject(0).getString("pic_big_url")).openStream()) {
            byte[] jpeg = in.readAllBytes();
            assertTrue(jpeg.length > 100 && (jpeg[0] & 0xff) == 0xff && (jpeg[1] & 0xff) == 0xd8);
        }
    }

    @Test
    public void h2UploadNeedsAPhotoTakesFiveAtMostAndTitlesAnUntitledOne() throws Exception {
        start(0);
        WB_MyPrescriptionActivity my = card(R.id.qlk_id_card_yes_prescription, WB_MyPrescriptionActivity.class);
        ListView list = prescriptionList(my);
        list.performItemClick(null, 1, 0);
        ActivityController<PrescriptioDetailActivity> add = build(my, PrescriptioDetailActivity.class);
        Fragment detail = fragment(add.get(), "PrescriptionDetailFragment");
        // No photo has been added yet, so saving must be refused with a toast.
        assertEquals("请提交处方单", toast(add.get().findViewById(R.id.qlk_id_prescription_detail_save)));
        // No window focus was given here, so the popup isn't open and each round starts with the
        // plus cell, then an album pick; five rounds give five photos.
        for (int i = 0; i < 5; i++) {
            plusCell(add.get());
            album(add.get(), detail);
        }
        // five at most: the plus cell is gone
        frame();
        GridView photos = (GridView) add.get().findViewById(R.id.qlk_id_prescription_photos);
        // The grid still has a sixth child at index 5, but its plus image is gone, so no sixth
        // photo can be added.
        assertEquals(View.GONE, photos.getChildAt(5).findViewById(R.id.prescription_photo_iv).getVisibility());
        add.get().findViewById(R.id.qlk_id_prescription_detail_save).performClick();
        // No title was typed, so the list shows the title the app gives an untitled prescription.
        MarketRun.until(() -> title(list).equals("未知处方单"));
        assertEquals(5, api("prescriptions_list", "page=1").getJSONArray("prescriptions").getJSONObject(0).getJSONArray("snapshoots").length());
    }

    @Test
    public void h2AndH5DeletingInACellTheGridReusedRemovesThatCellsPhoto() throws Exception {
        start(0);
        WB_MyPrescriptionActivity my = card(R.id.qlk_id_card_yes_prescription, WB_MyPrescriptionActivity.class);
        // Position 1 is the add row, opening an empty detail screen.
        prescriptionList(my).performItemClick(null, 1, 0);
        PrescriptioDetailActivity add = build(my, PrescriptioDetailActivity.class).get();
        // The same reused-cell delete is checked on two screens that share the photo grid: the
        // detail screen here and the pay screen for goods 13 below.
        deleteInAReusedCell(add, fragment(add, "PrescriptionDetailFragment"));
        PrescriptioPayActivity pay = pay(cartLine(13));
        deleteInAReusedCell(pay, fragment(pay, "PrescriptionUpLoadFragment"));
    }

    @Test
    public void h3EditAPrescriptionAndOpenOneOfItsDrugs() throws Exception {
        start(0);
        WB_MyPrescriptionActivity my = card(R.id.qlk_id_card_yes_prescription, WB_MyPrescriptionActivity.class);
        ListView list = prescriptionList(my);
        addPrescription(my, "旧标题");
        MarketRun.until(() -> title(list).equals("旧标题"));
        // The first snapshot's pic_id is kept so the later check can tell that the saved photo is
        // a new upload and not the old one.
        int oldPic = api("prescriptions_list", "page=1").getJSONArray("prescriptions").getJSONObject(0)
                .getJSONArray("snapshoots").getJSONObject(0).getInt("pic_id");
        // Position 2 is the prescription just added, which opens the detail screen in edit mode.
        list.performItemClick(null, 2, 0);
        ActivityController<PrescriptioDetailActivity> edit = build(my, PrescriptioDetailActivity.class);
        Fragment detail = fragment(edit.get(), "PrescriptionDetailFragment");
        View save = edit.get().findViewById(R.id.qlk_id_prescription_detail_save);
        // Saving with nothing changed must be refused.
        assertEquals("您未做任何修改", toast(save));
        // swap the photo for a new one and retitle it
        GridView photos = (GridView) edit.get().findViewById(R.id.qlk_id_prescription_photos);
        // Grid cells exist only once laid out, so the frame has to run before getChildAt.
        frame();
        // Tapping the check icon on cell 0 removes the only photo, leaving just the plus cell for
        // the next pick.
        photos.getChildAt(0).findViewById(R.id.prescription_photo_check_iv).performClick();
        plusCell(edit.get());
        album(edit.get(), detail);
        ((EditText) edit.get().findViewById(R.id.qlk_id_prescription_detail_title)).setText("新标题");
        save.performClick();
        MarketRun.until(() -> edit.get().isFinishing());
        MarketRun.until(() -> title(list).equals("新标题"));
        JSONObject rx = api("prescriptions_list", "page=1").getJSONArray("prescriptions").getJSONObject(0);
        assertEquals(1, rx.getJSONArray("snapshoots").length());
        // Assumes the server hands out rising pic_ids, so a larger id shows the photo was replaced
        // rather than kept.
        assertTrue(rx.getJSONArray("snapshoots").getJSONObject(0).getInt("pic_id") > oldPic);

        // an e-prescription (passed review) is read-only and lists its drugs
        openEPrescription("李四");
        pull(my.findViewById(R.id.my_prescription_listview), false);
        MarketRun.until(() -> title(list).equals("李四的处方单"));
        list.performItemClick(null, 2, 0);
        PrescriptioDetailActivity view = build(my, PrescriptioDetailActivity.class).get();
        // A reviewed prescription is read-only: save is disabled and the delete label in the title
        // bar is not shown.
        assertFalse(view.findViewById(R.id.qlk_id_prescription_detail_save).isEnabled());
        assertTrue(view.findViewById(R.id.qlk_id_titlebar_right2_textview).getVisibility() != View.VISIBLE);
        ListView drugs = (ListView) view.findViewById(R.id.qlk_id_prescription_listview);
        // The drug row is built straight from the adapter, so its click listener is the one the
        // adapter binds.
        View name = drugs.getAdapter().getView(0, null, drugs).findViewById(R.id.prescription_goods_name);
        assertEquals("阿莫西林胶囊", ((TextView) name).getText().toString());
        name.performClick();
        Intent goods = next(view, CommonGoodActivity.class);
        assertEquals(MyConfig.DETAIL_GOODS, goods.getStringExtra(CommonGoodActivity.GOODS_URL));
        // The goods id passed on is 21, the goods openEPrescription put in the cart.
        assertEquals("[21]", Arrays.toString(goods.getStringArrayExtra(CommonGoodActivity.REQUEST_VALUE)));
    }

    @Test
    public void h4DeleteAPrescription() throws Exception {
        start(0);
        WB_MyPrescriptionActivity my = card(R.id.qlk_id_card_yes_prescription, WB_MyPrescriptionActivity.class);
        ListView list = prescriptionList(my);
        addPrescription(my, "要删的");
        MarketRun.until(() -> title(list).equals("要删的"));
        list.performItemClick(null, 2, 0);
        PrescriptioDetailActivity detail = build(my, PrescriptioDetailActivity.class).get();
        TextView delete = (TextView) detail.findViewById(R.id.qlk_id_titlebar_right2_textview);
        assertEquals("删除", delete.getText().toString());
        delete.performClick();
        // Zeroed before the confirm tap in the same way toast zeroes it before each tap.
        MyApplication.base_logs.last_time = 0;
        dialogButton("确定").performClick();
        MarketRun.until(detail::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        MarketRun.until(() -> row(list, 2).findViewById(R.id.no_prescription_ll).getVisibility() == View.VISIBLE);
        // The server's total confirms the delete reached it and did not only change the list.
        assertEquals(0, api("prescriptions_list", "page=1").getInt("total"));
    }

    @Test
    public void h5BuyByUploadingAPrescriptionPickingAnExistingOne() throws Exception {
        start(0);
        WB_MyPrescriptionActivity my = card(R.id.qlk_id_card_yes_prescription, WB_MyPrescriptionActivity.class);
        addPrescription(my, "旧处方");
        MarketRun.until(() -> title(prescriptionList(my)).equals("旧处方"));
        // Goods 13 goes into the cart; its cart_id is what the pay screen and the order
        // confirmation carry.
        String cartId = cartLine(13);
        PrescriptioPayActivity pay = pay(cartId);
        Fragment upload = fragment(pay, "PrescriptionUpLoadFragment");
        // With no photo and no prescription chosen, buying is refused.
        assertEquals("请提交处方单", toast(pay.findViewById(R.id.qlk_id_prescription_buy)));
        // "网络处方": pick the prescription uploaded before
        plusCell(pay);
        // The popup's net-prescription option starts the prescriptions picker for a result.
        popup(upload).getContentView().findViewById(R.id.qlk_id_pop_photo_net_prescription).performClick();
        Intent pick = shadowOf(pay).getNextStartedActivityForResult().intent;
        // No photo has been added at this point, and the picker's intent is expected to carry
        // photo_num "0".
        assertEquals("0", pick.getStringExtra("photo_num"));
        // The picker is built from the exact intent pay started, so it gets the same extras.
        PrescriptionsActivity select = Robolectric.buildActivity(PrescriptionsActivity.class, pick).setup().get();
        ListView rows = (ListView) fragment(select, "PrescriptionsFragment").getView().findViewById(android.R.id.list);
        // One prescription plus header and footer.
        MarketRun.until(() -> rows.getAdapter().getCount() == 3);
        assertEquals("请选择处方单", toast(select.findViewById(R.id.qlk_id_prescriptions_select)));
        // Selects the only prescription at row 1 and confirms; the picker must finish, and its
        // result intent is handed back to pay as the result of the original request.
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.qlk_id_item_prescription_select).performClick();
        select.findViewById(R.id.qlk_id_prescriptions_select).performClick();
        assertTrue(select.isFinishing());
        shadowOf(pay).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        // and one more from the album
        plusCell(pay);
        album(pay, upload);
        // The chosen prescription and the album photo together count as two.
        assertEquals("已上传2张 , 最多上传5张", text(pay, R.id.qlk_id_prescription_count));
        pay.findViewById(R.id.qlk_id_prescription_buy).performClick();
        MarketRun.until(pay::isFinishing);
        Intent confirm = next(pay, OrderConfirmActivity.class);
        JSONObject rx = api("prescriptions_list", "page=1").getJSONArray("prescriptions").getJSONObject(0);
        // The order confirmation must carry the prescription the server now lists first, and the
        // same cart id the pay screen was opened with.
        assertEquals(rx.getString("rx_id"), confirm.getStringExtra("rx_id"));
        assertEquals(cartId, confirm.getStringExtra("to_pay_cart_id_all"));
        assertEquals(2, rx.getJSONArray("snapshoots").length());
    }

    @Test
    public void h6BuyByOpeningAnEPrescriptionAndH7ReadTheHelp() throws Exception {
        start(0);
        // Goods 21 is the one openEPrescription also uses; here it comes in through the real tab.
        String cartId = cartLine(21);
        PrescriptioPayActivity pay = pay(cartId);
        // H7
        pay.findViewById(R.id.qlk_id_titlebar_right2_textview).performClick();
        assertEquals("如何拍照", text(build(pay, WB_HowPhotographActivity.class).get(), R.id.qlk_id_titlebar_center_textview));
        // H6: tab "开通电子处方单"
        ViewGroup tabs = (ViewGroup) pay.findViewById(R.id.qlk_id_move_block_layout);
        // Tab index 1 is the open-an-e-prescription form; the frame lays it out before its views
        // are used.
        tabs.getChildAt(1).performClick();
        frame();
        Button submit = (Button) pay.findViewById(R.id.qlk_id_prescription_open_submit);
        // Each missing field is refused in turn: name, then sex, then age, so each toast appears
        // only once the earlier fields are filled.
        assertEquals("请输入姓名", toast(submit));
        ((EditText) pay.findViewById(R.id.qlk_id_prescription_open_name)).setText("张三");
        assertEquals("请输入性别", toast(submit));
        pay.findViewById(R.id.radioButton).performClick();
        assertEquals("请输入年龄", toast(submit));
        ((EditText) pay.findViewById(R.id.qlk_id_prescription_open_age)).setText("35");
        EditText identity = (EditText) pay.findViewById(R.id.qlk_id_prescription_open_num);
        // Seventeen digits are typed, then a shifted X key event with the cursor at the end,
        // checking the field accepts X as the final character.
        identity.setText("11010519491231002");
        identity.setSelection(identity.length());
        identity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_X, 0, KeyEvent.META_SHIFT_ON));
        assertEquals("11010519491231002X", identity.getText().toString()); // an ID that ends in X can be typed
        submit.performClick();
        // After the server opens the prescription, the submit button's label changes to continue
        // buying and the result area names the buyer.
        MarketRun.until(() -> "继续购买".equals(submit.getText().toString()));
        assertEquals("张三的处方单", text(pay, R.id.qlk_id_rescription_open_result_whose));
        // The second tap on the same button goes on to the order confirmation.
        submit.performClick();
        Intent confirm = next(pay, OrderConfirmActivity.class);
        JSONObject rx = api("prescriptions_list", "page=1").getJSONArray("prescriptions").getJSONObject(0);
        assertEquals(rx.getString("rx_id"), confirm.getStringExtra("rx_id"));
        assertEquals("阿莫西林胶囊", rx.getJSONArray("drugs").getJSONObject(0).getString("goods_name"));
        assertTrue(pay.isFinishing());
    }

    // ---- I. points mall ----

    @Test
    public void i1PointsMallSortsAndPages() throws Exception {
        start(0);
        ScoresActivity mall = card(R.id.qlk_id_card_yes_score_store, ScoresActivity.class);
        Fragment scores = fragment(mall, "ScoresFragment");
        GridView grid = ((PullToRefreshGridView) scores.getView().findViewById(R.id.qlk_id_score_gridview)).getRefreshableView();
        // The first page holds ten goods.
        MarketRun.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 10);
        assertEquals("电子体温计", goodsName(grid, 0));
        ViewGroup tabs = (ViewGroup) mall.findViewById(R.id.qlk_id_move_block_layout);
        // Tapping the points tab twice flips the sort direction, which the first-item name checks
        // after each tap.
        tabs.getChildAt(1).performClick(); // 积分, high to low
        MarketRun.until(() -> goodsName(grid, 0).equals("血压计"));
        tabs.getChildAt(1).performClick(); // again: low to high
        MarketRun.until(() -> goodsName(grid, 0).equals("棉签200支"));
        tabs.getChildAt(2).performClick(); // 热门
        MarketRun.until(() -> goodsName(grid, 0).equals("棉签200支") && goodsName(grid, 1).equals("创可贴50片"));
        // A pull-up asks for the next page; twelve goods means two more were appended to the ten.
        pull(scores.getView().findViewById(R.id.qlk_id_score_gridview), true);
        MarketRun.until(() -> grid.getAdapter().getCount() == 12);
        grid.performItemClick(null, 0, 0);
        Intent detail = next(mall, ScoreActivity.class);
        // The goods opened is the first under the popular sort, and its id travels as a string
        // extra.
        assertEquals("112", detail.getStringExtra("goods_id"));
    }

    @Test
    public void i2PointsGoodsDetailWithItsSpecAndTheLimitOfPlus() throws Exception {
        start(0);
        ScoreActivity score = scoreGoods("101");
        // The detail shows the cost in points and the remaining stock of 20.
        assertEquals("300", text(score, R.id.qlk_id_score_need_score));
        assertEquals("剩余 : 20件", text(score, R.id.qlk_id_score_remain_num));
        ViewGroup specs = (ViewGroup) score.findViewById(R.id.qlk_id_score_sku_layout);
        assertEquals("颜色", ((TextView) specs.getChildAt(0)).getText().toString());
        GridView colours = (GridView) specs.getChildAt(1);
        assertEquals(2, colours.getAdapter().getCount());
        View plus = score.findViewById(R.id.qlk_id_score_add);
        // The want number starts at 1, so nineteen taps reach the stock of 20; the twentieth tap
        // below is refused and leaves the number unchanged.
        for (int i = 1; i < 20; i++) {
            plus.performClick();
        }
        assertEquals("20", text(score, R.id.qlk_id_score_want_num));
        assertEquals("您购买的数量超过了限制", toast(plus));
        assertEquals("20", text(score, R.id.qlk_id_score_want_num));
        // sold out: no redeeming
        ScoreActivity soldOut = scoreGoods("106");
        assertFalse(soldOut.findViewById(R.id.qlk_id_score_addtocart_button).isEnabled());
        assertEquals("商品已兑完,暂不能兑换", text(soldOut, R.id.qlk_id_score_addtocart_button));
    }

    @Test
    public void i3RedeemChecksPointsAndSpecThenAddsToCartOrRedeemsNow() throws Exception {
        // 500 points is enough for one item at 300 but not for two.
        start(500);
        ScoreActivity score = scoreGoods("101");
        View add = score.findViewById(R.id.qlk_id_score_addtocart_button);
        score.findViewById(R.id.qlk_id_score_add).performClick();
        assertEquals("积分不足", toast(add)); // 2 x 300 > 500
        View minus = score.findViewById(R.id.qlk_id_score_sub);
        // At 1, minus is refused, and the count stays at 1 for the checks below.
        minus.performClick();
        assertEquals("最少兑换一件", toast(minus));
        // With enough points the next refusal is the unpicked spec.
        assertEquals("请选择商品属性", toast(add));
        GridView colours = (GridView) ((ViewGroup) score.findViewById(R.id.qlk_id_score_sku_layout)).getChildAt(1);
        frame();
        // The frame lays out the colour grid so its child at index 1 exists to be passed to the
        // click.
        colours.performItemClick(colours.getChildAt(1), 1, 0);
        assertEquals("添加购物车成功，快去看看吧", toast(add));
        MarketRun.until(() -> text(score, R.id.qlk_id_score_cart_num_textview).equals("1"));
        JSONObject line = api("shopcart_list", "").getJSONArray("goods").getJSONObject(0);
        assertEquals(1, line.getInt("is_score_goods"));
        // The server may write the attribute with a full-width colon, so both forms are compared
        // as the ASCII one.
        assertEquals("颜色:蓝色", line.getString("sku_attr").replace("：", ":"));
        score.findViewById(R.id.qlk_id_score_buy_rightnow_button).performClick();
        MarketRun.until(() -> started(score, CartActivity.class) != null);
        // Redeem-now adds the same line again, so the cart's first line holds 2 and the cart
        // screen is started.
        assertEquals(2, api("shopcart_list", "").getJSONArray("goods").getJSONObject(0).getInt("goods_number"));
    }

    // ---- J. coupons ----

    @Test
    public void j1GiftCouponsAndJ2CashCoupons() throws Exception {
        start(0);
        WB_CouponActivitiy gifts = card(R.id.qlk_id_card_yes_gift, WB_CouponActivitiy.class);
        // The count line appears once the gift coupons have loaded; the single row then shows the
        // coupon's title and the gift label in place of an amount.
        MarketRun.until(() -> text(gifts, R.id.red_envelopes_count).equals("待使用礼品券1张"));
        ListView list = (ListView) gifts.findViewById(R.id.red_envelopes_listView);
        assertEquals("满100元送体温计一支", text(row(list, 0), R.id.red_envelopes_title));
        assertEquals("礼品券", text(row(list, 0), R.id.red_envelopes_num));
        WB_RedEnvelopesActivity cash = card(R.id.qlk_id_card_yes_bonus, WB_RedEnvelopesActivity.class);
        // The cash screen's row shows the amount, 10, where the gift screen showed its label.
        MarketRun.until(() -> text(cash, R.id.red_envelopes_count).equals("待使用现金券：1个"));
        ListView bonus = (ListView) cash.findViewById(R.id.red_envelopes_listView);
        assertEquals("新人现金券 满50元可用", text(row(bonus, 0), R.id.red_envelopes_title));
        assertEquals("10", text(row(bonus, 0), R.id.red_envelopes_num));
    }

    // ---- K. medicine chest ----

    @Test
    public void k1MedicineChestOpensAnItemAndK2RemovesOne() throws Exception {
        start(0);
        // Two chest items are added before the screen opens.
        api("family_addmedicine", "goods_id=1");
        api("family_addmedicine", "goods_id=2");
        WB_MyPrescriptionActivity my = card(R.id.qlk_id_card_yes_prescription, WB_MyPrescriptionActivity.class);
        my.findViewById(R.id.my_prescription_home).performClick();
        Fragment chest = chest(my);
        ListView list = (ListView) chest.getView().findViewById(android.R.id.list);
        // Two items plus the pull-to-refresh header and footer.
        MarketRun.until(() -> list.getAdapter().getCount() == 4); // the pull-to-refresh header and footer
        MarketRun.settled(); // the chest loads on its start and on the tab's first click
        // Row 1 is the first item below the header and opens goods 2, the item added last.
        assertEquals("感冒清热颗粒", text(row(list, 1), R.id.medicine_chest_title_tv));
        list.performItemClick(null, 1, 0);
        Intent goods = next(my, CommonGoodActivity.class);
        assertEquals(MyConfig.DETAIL_GOODS, goods.getStringExtra(CommonGoodActivity.GOODS_URL));
        assertEquals("[2]", Arrays.toString(goods.getStringArrayExtra(CommonGoodActivity.REQUEST_VALUE)));
        // K2
        row(list, 1).findViewById(R.id.medicine_delete_iv).performClick();
        assertEquals("您确定要删除吗？", MyApplication.base_dialogs_helper.getContent_textview().getText().toString());
        dialogButton("确定").performClick();
        // After the delete one item remains, plus header and footer, and the server's total drops
        // to 1.
        MarketRun.until(() -> list.getAdapter().getCount() == 3);
        assertEquals("感冒灵颗粒", text(row(list, 1), R.id.medicine_chest_title_tv));
        assertEquals(1, api("family_medicine", "page=1").getInt("total"));
    }

    // ---- helpers ----

    /** a new user logged in (the sp keys LoginFragment writes), the app started (remote config) and on the card tab */
    private void start(int points) throws Exception {
        // A new phone number, user and points balance each time; the points are written both on
        // the server and into the app's preferences.
        server = MarketRun.server();
        String phone = "1361010" + String.format("%04d", ++users);
        userId = server.addUser(phone, "pwd123");
        server.setPoints(phone, points);
        // The preference keys the app reads to treat the user as logged in.
        MyApplication.base_sp.putString("user_id", userId);
        MyApplication.base_sp.putString("points", "" + points);
        MyApplication.base_sp.putBoolean("isLogin", true);
        // External storage is reported mounted so the camera intent can be given a file to write
        // to.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers MediaScanner under the media store authority, so calls the app makes to that
        // provider reach it.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        // Cleared before MainActivity starts, so no dialog left by another test is dismissed in
        // this one.
        forgetLoadingDialog();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the search tab fragment as the sign the main screen has finished starting.
        MarketRun.until(() -> main.getSupportFragmentManager().findFragmentByTag("TabSearchFragment") != null);
        main.findViewById(R.id.main_tab_health_card).performClick();
        // The card views exist only once the health-card tab has loaded.
        MarketRun.until(() -> main.findViewById(R.id.qlk_id_card_yes_prescription) != null);
    }

    /** the loading dialog is static: one left showing by another test's screens must not be dismissed in this one */
    @After
    public void forgetLoadingDialog() throws Exception {
        // Reads the static loading_dialog field of MyHttpAsyn through reflection and sets it to
        // null; the null receiver works because the field is static.
        Field dialog = MyHttpAsyn.class.getDeclaredField("loading_dialog");
        dialog.setAccessible(true);
        dialog.set(null, null);
    }

    /**
     * Clicks a card on the main screen and builds the activity that click started.
     */
    private <T extends Activity> T card(int id, Class<T> screen) throws Exception {
        main.findViewById(id).performClick();
        return build(main, screen).get();
    }

    /**
     * Builds and runs the screen through setup from the intent the from activity started, failing
     * if none was queued.
     */
    private static <T extends Activity> ActivityController<T> build(Activity from, Class<T> screen) {
        return Robolectric.buildActivity(screen, next(from, screen)).setup();
    }

    /**
     * Fails with the screen's simple name when no matching intent was queued.
     */
    private static Intent next(Activity from, Class<?> screen) {
        Intent intent = started(from, screen);
        assertTrue(screen.getSimpleName() + " not started", intent != null);
        return intent;
    }

    /** the last start of this screen (others, e.g. the chat service's, are passed over), or null */
    private static Intent started(Activity from, Class<?> screen) {
        // Pops started intents until one names this screen's class; any popped before it are
        // dropped, so later calls no longer see them. Returns null once the queue is empty.
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
                return i;
            }
        }
        return null;
    }

    /**
     * Looks for the tag among the activity's fragments, then in each of their child managers; the
     * first child match is kept, later ones are ignored.
     */
    private static Fragment fragment(FragmentActivity activity, String tag) {
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
        if (f == null) {
            for (Fragment parent : activity.getSupportFragmentManager().getFragments()) {
                f = f != null ? f : parent.getChildFragmentManager().findFragmentByTag(tag);
            }
        }
        return f;
    }

    private static ListView prescriptionList(WB_MyPrescriptionActivity my) {
        // The list with android.R.id.list sits inside the pull-to-refresh view; its positions
        // include the header row.
        return (ListView) my.findViewById(R.id.my_prescription_listview).findViewById(android.R.id.list);
    }

    private static Fragment chest(WB_MyPrescriptionActivity my) {
        // Throws when the prescription fragment has no chest child, e.g. before the chest tab was
        // shown.
        for (Fragment f : fragment(my, "WB_MyPrescriptionFragment").getChildFragmentManager().getFragments()) {
            if (f.getClass().getSimpleName().equals("WB_MedicineChestFragment")) {
                return f;
            }
        }
        throw new AssertionError("no chest");
    }

    /** H2 through the list's add row: one photo from the album and the title */
    private void addPrescription(WB_MyPrescriptionActivity my, String title) throws Exception {
        // Same path as h2 but with one album photo: the window-focus call opens the popup so the
        // album pick needs no plus cell.
        prescriptionList(my).performItemClick(null, 1, 0);
        ActivityController<PrescriptioDetailActivity> add = build(my, PrescriptioDetailActivity.class);
        add.windowFocusChanged(true);
        album(add.get(), fragment(add.get(), "PrescriptionDetailFragment"));
        ((EditText) add.get().findViewById(R.id.qlk_id_prescription_detail_title)).setText(title);
        add.get().findViewById(R.id.qlk_id_prescription_detail_save).performClick();
        MarketRun.until(() -> add.get().isFinishing());
    }

    /** an e-prescription (passed) for an Rx goods in the cart, opened as H6 does */
    private void openEPrescription(String name) throws Exception {
        // The name is URL-encoded because it goes into the query string; cartLine(21) runs first
        // and supplies the cart id.
        api("prescriptions_open", "buyer_name=" + URLEncoder.encode(name, "UTF-8") + "&age=30&sex=1&cart_ids=" + cartLine(21));
    }

    private PrescriptioPayActivity pay(String cartId) {
        // The pay screen is started directly with both cart-id extras set to the same line, and
        // the frame lays out its photo grid.
        Intent intent = new Intent(main, PrescriptioPayActivity.class);
        intent.putExtra("to_pay_cart_id_description", cartId);
        intent.putExtra("to_pay_cart_id_all", cartId);
        PrescriptioPayActivity pay = Robolectric.buildActivity(PrescriptioPayActivity.class, intent).setup().get();
        frame();
        return pay;
    }

    private ScoreActivity scoreGoods(String goodsId) throws Exception {
        Intent intent = new Intent(main, ScoreActivity.class).putExtra("goods_id", goodsId);
        ScoreActivity score = Robolectric.buildActivity(ScoreActivity.class, intent).setup().get();
        // The bottom layout becomes visible once the goods detail has loaded.
        MarketRun.until(() -> score.findViewById(R.id.qlk_id_score_bottom_layout).getVisibility() == View.VISIBLE);
        return score;
    }

    private static String goodsName(GridView grid, int position) {
        // Builds the cell afresh from the adapter at that position, so it reflects the current
        // sort even before the grid redraws.
        return text(grid.getAdapter().getView(position, null, grid), R.id.qlk_id_item_goods_desc_textview);
    }

    /** the end of a pull gesture on a pull-to-refresh list: down reloads page 1, up asks for the next page */
    @SuppressWarnings("unchecked")
    private static void pull(View refresh, boolean up) throws Exception {
        // Reads the refresh listener from the pull-to-refresh view by reflection and calls it
        // directly, skipping the drag gesture; both calls pass null as the refreshed view.
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        PullToRefreshBase.OnRefreshListener2<AbsListView> listener = (PullToRefreshBase.OnRefreshListener2<AbsListView>) f.get(refresh);
        if (up) {
            listener.onPullUpToRefresh(null);
        } else {
            listener.onPullDownToRefresh(null);
        }
    }

    /** the device's media scanner, which a camera intent's file uri passes through (targetSdk 22): it keeps the uri */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    private static PopupWindow popup(Fragment f) throws Exception {
        // Reads the fragment's pop field and fails unless the popup is showing, so each pick must
        // follow a tap that opens it.
        Field field = f.getClass().getDeclaredField("pop");
        field.setAccessible(true);
        PopupWindow pop = (PopupWindow) field.get(f);
        assertTrue(pop.isShowing());
        return pop;
    }

    /** taps the grid's last cell, the plus, which opens the photo popup */
    private static void plusCell(Activity activity) {
        // Lays out first so the cells exist; the plus is always the grid's last child.
        frame();
        GridView grid = (GridView) activity.findViewById(R.id.qlk_id_prescription_photos);
        grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.prescription_photo_iv).performClick();
    }

    /** two photos, then the grid binds its first cell to the second photo and that cell's delete is tapped */
    private static void deleteInAReusedCell(Activity activity, Fragment f) throws Exception {
        for (int i = 0; i < 2; i++) {
            plusCell(activity);
            album(activity, f);
        }
        frame();
        GridView photos = (GridView) activity.findViewById(R.id.qlk_id_prescription_photos);
        Object first = photos.getAdapter().getItem(0);
        photos.getAdapter().getView(1, photos.getChildAt(0), photos).findViewById(R.id.prescription_photo_check_iv).performClick();
        assertEquals(first, photos.getAdapter().getItem(0));
        assertEquals("已上传1张 , 最多上传5张", text(activity, R.id.qlk_id_prescription_count));
    }

    /** "拍照上传": the camera writes its picture to the file it was given */
    private static void camera(Activity activity, Fragment f) throws Exception {
        // Picks the camera option, writes a JPEG to the file named in EXTRA_OUTPUT and returns
        // RESULT_OK with no data, since the picture is only in that file.
        popup(f).getContentView().findViewById(R.id.qlk_id_pop_photo_upload).performClick();
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        photo(new File(out.getPath()));
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
    }

    /** "本地相册": the album hands back a picture's uri */
    private static void album(Activity activity, Fragment f) throws Exception {
        // Picks the album option, writes a JPEG to a temp file and returns its file uri as the
        // result's data.
        popup(f).getContentView().findViewById(R.id.qlk_id_pop_photo_album).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File file = File.createTempFile("album", ".jpg");
        photo(file);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    private static void photo(File file) throws Exception {
        // A 480 by 640 single-colour picture saved as JPEG at quality 90, so uploads are real
        // images.
        Bitmap bitmap = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(40, 90, 160));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private static View dialogButton(String text) {
        ArrayList<View> found = new ArrayList<View>();
        // Several views may carry the word, e.g. the message text and the button; the last found
        // is taken as the button.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(found.size() - 1); // the button comes after the text that may hold its word
    }

    /** the toast a tap gives, at once or once the server has answered */
    private static String toast(View view) throws Exception {
        // Zeroed and the toast history reset before the tap, so the toast returned is the one this
        // tap produced, whether it comes at once or after a server reply.
        MyApplication.base_logs.last_time = 0;
        ShadowToast.reset();
        view.performClick();
        MarketRun.until(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** lays the screens out (list and grid cells exist once drawn) */
    private static void frame() {
        // Runs the main looper 50 ms ahead, which lets pending layout and posted work run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static String title(ListView prescriptions) {
        // Row 2 is the first prescription below the add row.
        return text(row(prescriptions, 2), R.id.prescription_title_tv);
    }

    private static View row(ListView list, int position) {
        // A null convertView makes the adapter build a fresh view, so it reflects the current data
        // even before the list redraws.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** what the server holds for this user (read straight from the stand-in) */
    private JSONObject api(String key, String query) throws Exception {
        // The query follows user_id after an ampersand, so an empty query leaves a trailing
        // ampersand in the URL.
        URL url = new URL(server.url() + "v2.0/" + key + "?user_id=" + userId + "&" + query);
        try (InputStream in = url.openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** an Rx goods in the user's cart (the cart is issue 8's); returns its cart_id */
    private String cartLine(int goodsId) throws Exception {
        // Adds one of the goods, then takes the cart's last line as the new one.
        api("shopcart_add", "goods_id=" + goodsId + "&goods_number=1");
        JSONArray goods = api("shopcart_list", "").getJSONArray("goods");
        return goods.getJSONObject(goods.length() - 1).getString("cart_id");
    }
}

/*
 * Drives goods pages and the cart end to end under Robolectric, against the MarketServer from
 * MarketRun. Goods pages are opened either from a loaded goods list or directly by goods id, and
 * each is waited on until its goods name shows. Carts are opened as CartActivity and waited on
 * until they hold the expected number of items. Cart contents are set up by calling the server's
 * shopcart_add URL directly, and login() writes the preference keys a login leaves, so no login
 * screen is needed. Taps go through click and tap, which clear the toast throttle and then run the
 * main looper for 100 ms so the screen is redrawn before it is read.
 */
package com.talralin.market.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.lorrolor.MessageReceived;
import com.talralin.market.MarketRun;
import com.talralin.market.R;
import com.talralin.market.activity.CartActivity;
import com.talralin.market.activity.CommonGoodActivity;
import com.talralin.market.activity.LoginActivity;
import com.talralin.market.activity.OrderConfirmActivity;
import com.talralin.market.activity.PrescriptioPayActivity;
import com.talralin.market.activity.GalleryFileActivity;
import com.talralin.market.activity.SearchActivity;
import com.talralin.market.activity.WB_CommonGoodsActivity;
import com.talralin.market.application.MainActivity;
import com.talralin.market.application.MyApplication;
import com.talralin.market.application.MyConfig;
import com.talralin.market.bean.JsonBean;
import com.talralin.market.fragment.content.CommonGoodFragment;
import com.talralin.market.fragment.content.LoginFragment;
import com.talralin.market.fragment.content.WB_CommonGoodsFragment;
import com.talralin.market.fragment.tab.TabCartFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.time.Duration;
import java.net.URL;

import stubs.market.MarketServer;

/** Goods detail (D1-D10) and the cart (E1-E7), through the screens, against the market stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GoodsCartJobsTest {

    /**
     * Static so phone numbers stay unique across the run's tests: 13900008001, 13900008002 and so
     * on.
     */
    private static int phones = 0;
    /**
     * The market server for this test, taken from MarketRun in start and used for registering
     * users and building the cart URLs.
     */
    private MarketServer server;

    @Before
    public void start() throws Exception {
        server = MarketRun.server();
        // Checks whether the detail URL already points at this server. If not, MainActivity is
        // started once and waited on until its search tab exists.
        if (!MyConfig.DETAIL_GOODS.startsWith(server.url())) { // the app's start loads the remote config
            final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            MarketRun.until(() -> main.getSupportFragmentManager().findFragmentByTag("TabSearchFragment") != null);
        }
    }

    /** answers still on their way are taken in by the test that asked */
    @After
    public void settle() throws Exception {
        MarketRun.settled();
    }

    @Test
    public void d1_detailFromEachList_withGalleryAndDescription() throws Exception {
        // Five lists, each opened the way its caller opens it: the SPECIAL, DEPT, BODY and BRAND
        // lists by one request key each, and the search list by keyword.
        Activity[] lists = {list(MyConfig.SPECIAL_LIST_API, "special_id", "1", null), list(MyConfig.DEPT_LIST_API, "did", "5", null),
                list(MyConfig.BODY_LIST_API, "did", "9", null), list(MyConfig.BRAND_LIST_API, "manage_id", "4", null),
                list(MyConfig.SEARCH_LIST_RESULT_API, null, null, "感冒灵")};
        CommonGoodActivity good = null;
        for (Activity list : lists) {
            // The first grid item's data is read before the tap, so the detail page can be
            // compared with it.
            JsonBean row = (JsonBean) grid(list).getItemAtPosition(0);
            good = tapFirst(list);
            assertEquals(row.getString("goods_name"), text(good, R.id.qlk_id_good_name_layout));
            assertEquals(" ￥" + row.getString("buy_price"), text(good, R.id.qlk_id_good_sell_price)); // the special's price in a special
        }
        // good is the page from the last list, the search for 感冒灵.
        WebView web = good.findViewById(R.id.qlk_id_good_webview);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("page/goods/1.html")); // 感冒灵颗粒, found first
        ViewGroup pager = good.findViewById(R.id.qlk_id_viewpager);
        // Tapping the first gallery picture starts GalleryFileActivity with three picture URLs.
        pager.getChildAt(0).performClick();
        Intent gallery = shadowOf(good).getNextStartedActivity();
        assertEquals(3, gallery.getStringArrayExtra(MyConfig.GALLERY_URLS).length);
        GalleryFileActivity g = open(GalleryFileActivity.class, gallery);
        assertEquals(3, ((ViewPager) g.findViewById(R.id.qlk_id_gallery_viewpager)).getAdapter().getCount());
    }

    @Test
    public void d2_skuPriceAndStock_evenAfterReload() throws Exception {
        CommonGoodActivity good = good("6");
        assertEquals(" ￥29.80", text(good, R.id.qlk_id_good_sell_price));
        // the no-net page's refresh reloads the page: the attribute ids must not pile up
        final ViewGroup skus = good.findViewById(R.id.qlk_id_good_sku_layout);
        // Child 1 is group 0's grid (sku() reads group g at 2g+1), kept to tell when the reload
        // has replaced it.
        final View before = skus.getChildAt(1);
        ((CommonGoodFragment) good.getFragmentByTag("CommonGoodFragment")).noNetRefresh();
        // Four children again, two per attribute group, and a new view at index 1 mean the reload
        // finished without adding groups.
        MarketRun.until(() -> skus.getChildCount() == 4 && skus.getChildAt(1) != before);
        sku(good, 0, 1);
        sku(good, 1, 1); // 36粒 + 礼盒: stock 10
        MarketRun.until(() -> text(good, R.id.qlk_id_good_remain_num).equals("剩余：10 件"));
        // The chosen combination sets both prices, 46.80 to sell and 52.00 as the original.
        assertEquals(" ￥46.80", text(good, R.id.qlk_id_good_sell_price));
        assertEquals(" ￥52.00", text(good, R.id.qlk_id_good_origin_price));
    }

    @Test
    public void d3_quantityWithinLimitAndStock() throws Exception {
        CommonGoodActivity good = good("3"); // limit 5
        // One is the floor, so sub at 1 only shows a toast.
        click(good, R.id.qlk_id_good_sub);
        assertEquals("最少购买一件", ShadowToast.getTextOfLatestToast());
        // Starting from 1, four adds reach 5, and the fifth is refused with the limit toast.
        for (int i = 0; i < 5; i++) {
            click(good, R.id.qlk_id_good_add);
        }
        assertEquals("5", text(good, R.id.qlk_id_good_want_num));
        assertEquals("您购买的数量超过了限制", ShadowToast.getTextOfLatestToast());
        CommonGoodActivity sku = good("1"); // no limit; 20袋装 has 30 in stock
        sku(sku, 0, 1);
        MarketRun.until(() -> text(sku, R.id.qlk_id_good_remain_num).equals("剩余：30 件"));
        // Starting from 1, twenty-nine adds reach 30 and the thirtieth is refused, so without a
        // limit the chosen size's stock caps the count.
        for (int i = 0; i < 30; i++) {
            click(sku, R.id.qlk_id_good_add);
        }
        assertEquals("30", text(sku, R.id.qlk_id_good_want_num));
    }

    @Test
    public void d3_outOfStock() throws Exception {
        CommonGoodActivity good = good("5");
        Button add = good.findViewById(R.id.qlk_id_good_addtocart_button);
        assertEquals("商品已售完,暂不能购买", add.getText().toString());
        // Sold out: the add-to-cart button is disabled and shows the sold-out text, and buy-now is
        // hidden.
        assertFalse(add.isEnabled());
        assertEquals(View.GONE, good.findViewById(R.id.qlk_id_good_buy_rightnow_button).getVisibility());
        // The count stays at 1 even when add is tapped.
        click(good, R.id.qlk_id_good_add);
        assertEquals("1", text(good, R.id.qlk_id_good_want_num));
    }

    @Test
    public void d4_addToCart_badgeAndCart() throws Exception {
        login();
        // The cart is opened first and empty, so the later wait shows it reloading on its own.
        CartActivity cart = cart(0);
        CommonGoodActivity good = good("1");
        // Adding without a chosen attribute is refused with a toast.
        click(good, R.id.qlk_id_good_addtocart_button);
        assertEquals("请选择商品属性", ShadowToast.getTextOfLatestToast());
        sku(good, 0, 1);
        MarketRun.until(() -> text(good, R.id.qlk_id_good_sell_price).equals(" ￥34.80"));
        // The quantity is raised to 2 before adding, so the badge and cart_num read 2.
        click(good, R.id.qlk_id_good_add);
        click(good, R.id.qlk_id_good_addtocart_button);
        MarketRun.until(() -> text(good, R.id.qlk_id_good_cart_num_textview).equals("2"));
        assertEquals("添加购物车成功，快去看看吧", ShadowToast.getTextOfLatestToast());
        assertEquals("2", MyApplication.base_sp.getString("cart_num"));
        MarketRun.until(() -> count(cart) == 1); // the open cart reloads
        assertEquals("规格:20袋装", text(row(cart, 0), R.id.qlk_id_item_cart_sku_info));
    }

    @Test
    public void d5_buyNow_addsThenCart() throws Exception {
        login();
        CommonGoodActivity good = good("4");
        click(good, R.id.qlk_id_good_buy_rightnow_button);
        // Buy now adds the goods and, once the server has answered, starts the cart.
        MarketRun.until(() -> shadowOf(good).peekNextStartedActivity() != null);
        CartActivity cart = open(CartActivity.class, shadowOf(good).getNextStartedActivity());
        MarketRun.until(() -> count(cart) == 1);
        assertEquals("复方感冒灵片", text(row(cart, 0), R.id.qlk_id_item_cart_des_textview));
    }

    @Test
    public void d10_openCart() throws Exception {
        login();
        CommonGoodActivity good = good("2");
        click(good, R.id.qlk_id_good_cart_layout);
        assertEquals(CartActivity.class.getName(), shadowOf(good).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void d6_collectAndUncollect() throws Exception {
        login();
        CommonGoodActivity good = good("2");
        // The icon is identified by the resource id recorded on its drawable's shadow.
        assertEquals(R.drawable.qlk_d_collect_n, icon(good));
        click(good, R.id.qlk_id_good_collect_layout);
        MarketRun.until(() -> "已加入家庭药箱".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.qlk_d_collect_s, icon(good));
        assertEquals(R.drawable.qlk_d_collect_s, icon(good("2"))); // the same icon when loaded collected
        click(good, R.id.qlk_id_good_collect_layout);
        MarketRun.until(() -> "已从家庭药箱移除".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.qlk_d_collect_n, icon(good));
    }

    @Test
    public void d7_rxCallBack() throws Exception {
        login();
        CommonGoodActivity good = good("20"); // prescription only, not sold online
        // Prescription goods swap the normal bottom bar for the call-back bar.
        assertEquals(View.GONE, good.findViewById(R.id.qlk_id_good_bottom_layout).getVisibility());
        assertEquals(View.VISIBLE, good.findViewById(R.id.qlk_id_good_bottom_layout_rx).getVisibility());
        EditText phone = good.findViewById(R.id.qlk_id_gx_good_dail_edittext_rx);
        // Seven digits are refused on the phone with a toast.
        phone.setText("1380000");
        click(good, R.id.qlk_id_gx_good_dail_button_rx);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        phone.setText("13800000000");
        click(good, R.id.qlk_id_gx_good_dail_button_rx);
        // The success dialog's 知道了 button finishes the goods page.
        MarketRun.until(() -> dialogText().contains("您的号码已成功提交"));
        press("知道了");
        assertTrue(good.isFinishing());
    }

    @Test
    public void d7_rxCallBack_refusedEndsTheLoading() throws Exception {
        CommonGoodActivity good = good("20");
        ((EditText) good.findViewById(R.id.qlk_id_gx_good_dail_edittext_rx)).setText("23800000000"); // 11 digits, no mobile number
        click(good, R.id.qlk_id_gx_good_dail_button_rx);
        MarketRun.until(() -> "请输入正确的手机号".equals(ShadowToast.getTextOfLatestToast())); // the server's answer
        // Settled before the check, so any late hide of the loading dialog has already run.
        MarketRun.settled();
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the loading dialog
    }

    @Test
    public void d9_hotline() throws Exception {
        CommonGoodActivity good = good("2");
        // The hotline starts ACTION_CALL to MyConfig.PHONE_NUM.
        click(good, R.id.qlk_id_good_detail_phone);
        Intent call = shadowOf(good).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + MyConfig.PHONE_NUM, call.getDataString());
    }

    @Test
    public void loggedOut_loginThenBackToGoods() throws Exception {
        // Registered but not logged in, so every protected action leads to the login screen.
        String phone = phone();
        server.addUser(phone, "123456");
        CommonGoodActivity good = good("2");
        Intent toLogin = null;
        // Each of the four buttons starts LoginActivity, and the last of these intents is the one
        // opened.
        for (int id : new int[]{R.id.qlk_id_good_collect_layout, R.id.qlk_id_good_cart_layout, R.id.qlk_id_good_buy_rightnow_button,
                R.id.qlk_id_good_addtocart_button}) {
            click(good, id);
            toLogin = shadowOf(good).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        }
        LoginActivity login = open(LoginActivity.class, toLogin);
        ((EditText) login.findViewById(R.id.qlk_id_login_name)).setText(phone);
        ((EditText) login.findViewById(R.id.qlk_id_login_secret)).setText("123456");
        click(login, R.id.qlk_id_login_button);
        // Logging in finishes the login screen, which starts only MessageReceived, so the user is
        // back on the goods page.
        MarketRun.until(login::isFinishing);
        assertEquals(MessageReceived.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(login).getNextStartedActivity()); // back to the goods, not the main page
        assertFalse(MyApplication.base_sp.getBoolean(LoginFragment.IS_BACK_TO_CURRENT, false));
        // Adding now works without another login, and the badge reads 1.
        click(good, R.id.qlk_id_good_addtocart_button);
        MarketRun.until(() -> text(good, R.id.qlk_id_good_cart_num_textview).equals("1"));
    }

    @Test
    public void e1_viewCart() throws Exception {
        String user = login();
        // Arguments are user, goods id, sku items, count and the points flag: two of goods 1 with
        // sku item 102, then points goods 102, then goods 13.
        add(user, "1", "102", "2", "0");
        add(user, "102", "", "1", "1");
        add(user, "13", "", "1", "0");
        CartActivity cart = cart(3);
        assertEquals("医用口罩10只", text(row(cart, 2), R.id.qlk_id_item_cart_des_textview)); // points goods last
        assertEquals("100积分", text(row(cart, 2), R.id.qlk_id_item_cart_price_textview));
        assertEquals(View.VISIBLE, row(cart, 0).findViewById(R.id.qlk_id_item_cart_otc_imageview).getVisibility()); // Rx goods first
        assertEquals("规格:20袋装", text(row(cart, 1), R.id.qlk_id_item_cart_sku_info));
        assertEquals("101.60", text(cart, R.id.qlk_id_cart_pay_money)); // 32 + 2 x 34.80
        assertEquals("消费积分", text(cart, R.id.qlk_id_cart_score_hint));
        // The points total of the points goods is shown as 100.0, under the 消费积分 hint.
        assertEquals("100.0", text(cart, R.id.qlk_id_cart_pay_score));
    }

    @Test
    public void e2_selectDeselectAll() throws Exception {
        String user = login();
        add(user, "2", "", "1", "0");
        add(user, "4", "", "2", "0");
        CartActivity cart = cart(2);
        // With both selected the total is 38.30. With 复方感冒灵片 x2 off, 18.50 remains, so those two
        // cost 19.80 together.
        assertEquals("38.30", text(cart, R.id.qlk_id_cart_pay_money));
        tap(row(cart, 0).findViewById(R.id.qlk_id_item_cart_select)); // 复方感冒灵片 x2 off
        assertEquals("18.50", text(cart, R.id.qlk_id_cart_pay_money));
        assertEquals("18", text(cart, R.id.qlk_id_cart_pay_score));
        // The first select-all selects everything again, and a second tap clears it, leaving 0.0.
        click(cart, R.id.qlk_id_cart_select_all);
        assertEquals("38.30", text(cart, R.id.qlk_id_cart_pay_money));
        click(cart, R.id.qlk_id_cart_select_all);
        assertEquals("0.0", text(cart, R.id.qlk_id_cart_pay_money));
    }

    @Test
    public void e3_changeQuantity_withinBounds() throws Exception {
        String user = login();
        add(user, "3", "", "4", "0"); // limit 5
        CartActivity cart = cart(1);
        tap(row(cart, 0).findViewById(R.id.qlk_id_cart_add));
        // Going from 4 to 5 makes the total 75.00, which is 15.00 each.
        MarketRun.until(() -> text(row(cart, 0), R.id.qlk_id_cart_want_num).equals("5"));
        assertEquals("75.00", text(cart, R.id.qlk_id_cart_pay_money));
        MarketRun.until(() -> "5".equals(MyApplication.base_sp.getString("cart_num"))); // the badge
        tap(row(cart, 0).findViewById(R.id.qlk_id_cart_add));
        // A sixth is refused by the limit, and the count stays at 5.
        MarketRun.until(() -> "每人限购5件".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("5", text(row(cart, 0), R.id.qlk_id_cart_want_num));
        // Sub four times from 5, waiting for 4, 3, 2 and 1 in turn; a fifth sub at 1 is refused
        // with a toast.
        for (int i = 4; i > 0; i--) {
            tap(row(cart, 0).findViewById(R.id.qlk_id_cart_sub));
            final String n = "" + i;
            MarketRun.until(() -> text(row(cart, 0), R.id.qlk_id_cart_want_num).equals(n));
        }
        tap(row(cart, 0).findViewById(R.id.qlk_id_cart_sub));
        assertEquals("最少购买1件", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void e4_deleteItems_toEmpty() throws Exception {
        String user = login();
        add(user, "2", "", "1", "0");
        add(user, "4", "", "1", "0");
        CartActivity cart = cart(2);
        // Deletes the first row twice, confirming each dialog, until the cart is empty.
        for (int left = 1; left >= 0; left--) {
            tap(row(cart, 0).findViewById(R.id.qlk_id_item_cart_delete_layout));
            assertEquals("您确定删除此商品?", dialogText());
            press("确定");
            final int n = left;
            MarketRun.until(() -> count(cart) == n);
        }
        assertEquals(View.VISIBLE, cart.findViewById(R.id.qlk_id_cart_empty_layout).getVisibility());
        assertEquals(View.GONE, cart.findViewById(R.id.qlk_id_cart_full_layout).getVisibility());
        // The empty cart shows its empty layout, and the stored cart_num falls to 0.
        MarketRun.until(() -> "0".equals(MyApplication.base_sp.getString("cart_num")));
    }

    @Test
    public void e5_checkOut_toOrderConfirmation() throws Exception {
        String user = login();
        add(user, "2", "", "1", "0");
        add(user, "4", "", "1", "0");
        CartActivity cart = cart(2);
        // Both goods start selected, so paying goes straight to OrderConfirmActivity.
        click(cart, R.id.qlk_id_cart_topay_button);
        Intent next = shadowOf(cart).getNextStartedActivity();
        assertEquals(OrderConfirmActivity.class.getName(), next.getComponent().getClassName());
        OrderConfirmActivity confirm = open(OrderConfirmActivity.class, next);
        // 28.40 is the sum of goods 2 and 4 at one of each.
        MarketRun.until(() -> text(confirm, R.id.qlk_id_cart_confirm_goodsprice).equals("￥28.40"));
    }

    @Test
    public void e5_checkOut_noneSelected_points_prescription() throws Exception {
        String user = login();
        add(user, "2", "", "1", "0");
        add(user, "102", "", "1", "1"); // 100 points, the user has 0
        CartActivity cart = cart(2);
        // Select-all on a fully selected cart clears everything, so paying shows the none-selected
        // dialog.
        click(cart, R.id.qlk_id_cart_select_all);
        click(cart, R.id.qlk_id_cart_topay_button);
        assertEquals("您的未选中任何商品!", dialogText());
        press("确定");
        // Selecting all again includes the 100-points goods, which a user with 0 points cannot pay
        // for.
        click(cart, R.id.qlk_id_cart_select_all);
        click(cart, R.id.qlk_id_cart_topay_button);
        assertEquals("您的积分不足!", dialogText());
        press("确定");
        add(user, "21", "", "1", "0"); // Rx goods sold online
        // Three rows now. Row 2 is the points goods, since points goods come last.
        CartActivity rx = cart(3);
        tap(row(rx, 2).findViewById(R.id.qlk_id_item_cart_select)); // the points goods off
        click(rx, R.id.qlk_id_cart_topay_button);
        // The Rx warning offers 继续购买, which starts PrescriptioPayActivity with the two selected
        // cart ids joined by commas.
        assertTrue(dialogText().contains("处方药"));
        press("继续购买");
        Intent next = shadowOf(rx).getNextStartedActivity();
        assertEquals(PrescriptioPayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getStringExtra(TabCartFragment.TAG_TO_PAY_CART_ID_ALL).split(",").length);
    }

    @Test
    public void e6_openItemFromCart() throws Exception {
        String user = login();
        add(user, "7", "", "1", "0");
        CartActivity cart = cart(1);
        // The click position counts header views, so the first item is at getHeaderViewsCount().
        rows(cart).performItemClick(row(cart, 0), rows(cart).getHeaderViewsCount(), 0);
        CommonGoodActivity good = detail(shadowOf(cart).getNextStartedActivity());
        assertEquals("板蓝根颗粒", text(good, R.id.qlk_id_good_name_layout));
    }

    @Test
    public void e7_goShoppingFromEmptyCart() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MarketRun.until(() -> main.getSupportFragmentManager().findFragmentByTag("TabSearchFragment") != null);
        click(main, R.id.main_tab_cart);
        // The cart tab's views are built later, so the wait ends when its go-shopping button
        // exists.
        MarketRun.until(() -> main.findViewById(R.id.qlk_id_cart_tohomepage_button) != null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.qlk_id_cart_empty_layout).getVisibility());
        click(main, R.id.qlk_id_cart_tohomepage_button);
        // That button switches back to the search tab.
        assertTrue(((RadioButton) main.findViewById(R.id.main_tab_search)).isChecked());
    }

    // ---- helpers ----

    private static String phone() {
        // The 8000 base keeps these numbers apart from ChatJobsTest's, which start at 2001.
        return "1390000" + String.format("%04d", 8000 + ++phones);
    }

    /** a new user, logged in as LoginFragment leaves it; returns the user_id */
    private String login() throws Exception {
        // points and cart_num start at "0", which the points refusal in e5 and the badge counts in
        // d4 and e4 rely on.
        String id = server.addUser(phone(), "123456");
        MyApplication.base_sp.putString("user_id", id);
        MyApplication.base_sp.putString("points", "0");
        MyApplication.base_sp.putString("cart_num", "0");
        MyApplication.base_sp.putBoolean("isLogin", true);
        return id;
    }

    /** puts goods in the user's cart at the stand-in (setup for the cart jobs) */
    private void add(String user, String goods, String skuItems, String n, String score) throws Exception {
        // Query parameters for shopcart_add. sku_items is empty for goods added without an
        // attribute choice.
        String q = "user_id=" + user + "&goods_id=" + goods + "&sku_items=" + skuItems + "&goods_number=" + n + "&is_score_goods=" + score;
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "v2.0/shopcart_add?" + q).openConnection();
        assertTrue(new String(c.getInputStream().readAllBytes(), "UTF-8").contains("msg"));
    }

    /** the goods page as a goods list opens it (a search result) */
    private static CommonGoodActivity good(String id) throws Exception {
        return detail(new Intent(RuntimeEnvironment.getApplication(), CommonGoodActivity.class)
                .putExtra(CommonGoodActivity.GOODS_URL, MyConfig.DETAIL_GOODS)
                .putExtra(CommonGoodActivity.REQUEST_KEY, new String[]{"goods_id"}).putExtra(CommonGoodActivity.REQUEST_VALUE, new String[]{id}));
    }

    private static CartActivity cart(int rows) throws Exception {
        // The cart loads from the server, so the wait ends only when the list holds exactly the
        // expected number of items.
        final CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
        MarketRun.until(() -> count(cart) == rows);
        return cart;
    }

    private static ListView rows(Activity a) {
        // The cart list sits inside a pull-to-refresh view, and the inner ListView holds the rows.
        return ((PullToRefreshAdapterViewBase<ListView>) a.findViewById(R.id.qlk_id_cart_listview)).getRefreshableView();
    }

    private static int count(Activity a) {
        // Items only: header and footer views are subtracted, so an empty cart counts 0.
        return rows(a).getCount() - rows(a).getHeaderViewsCount() - rows(a).getFooterViewsCount();
    }

    /** the shown row of item i */
    private static View row(Activity a, int i) {
        // The looper runs first so the list has laid out its children, because getChildAt only
        // returns views already laid out.
        idle();
        return rows(a).getChildAt(i + rows(a).getHeaderViewsCount());
    }

    /** taps item i of the detail page's attribute group g */
    private static void sku(Activity good, int g, int i) {
        // Group g's grid is child 2g+1 of the attribute layout; group 1, for example, is child 3.
        AbsListView grid = (AbsListView) ((ViewGroup) good.findViewById(R.id.qlk_id_good_sku_layout)).getChildAt(2 * g + 1);
        idle();
        // Position and id are both i.
        grid.performItemClick(grid.getChildAt(i), i, i);
    }

    private static int icon(Activity good) {
        return shadowOf(((ImageView) good.findViewById(R.id.qlk_id_good_collect_imageview)).getDrawable()).getCreatedFromResId();
    }

    /** a user's tap: a while after the last one (Logs lets one toast a second through), then the screen redrawn */
    private static void click(Activity a, int id) {
        MyApplication.base_logs.last_time = 0;
        a.findViewById(id).performClick();
        idle();
    }

    private static void tap(View v) {
        MyApplication.base_logs.last_time = 0;
        v.performClick();
        idle();
    }

    private static void idle() {
        // Advances the main looper clock by 100 ms, running whatever falls due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Empty string when no dialog is showing, so contains() checks fail instead of throwing.
        return d != null && d.isShowing() ? MyApplication.base_dialogs_helper.getContent_textview().getText().toString() : "";
    }

    /** the button with this text on the showing dialog */
    private static void press(String label) {
        // The buttons are found from the helper's content text view: the third child of its parent
        // holds the button row.
        ViewGroup buttons = (ViewGroup) MyApplication.base_dialogs_helper.getContent_textview().getParent();
        ViewGroup row = (ViewGroup) buttons.getChildAt(2);
        for (int i = 0; i < row.getChildCount(); i++) {
            if (((Button) row.getChildAt(i)).getText().toString().equals(label)) {
                tap(row.getChildAt(i));
                return;
            }
        }
        // No button with that label is a test failure, not a silent no-op.
        throw new AssertionError("no button " + label);
    }

    /** a goods list as its callers open it (WB_CommonGoodsActivity), loaded */
    private static Activity list(String url, String key, String value, String keyword) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WB_CommonGoodsActivity.class)
                .putExtra(WB_CommonGoodsFragment.GOODS_URL, url).putExtra(WB_CommonGoodsActivity.GOODS_TITLE, "list");
        // The category lists take a request key and value, and the search list takes the keyword
        // instead.
        if (key != null) {
            intent.putExtra(WB_CommonGoodsFragment.REQUEST_KEY, new String[]{key}).putExtra(WB_CommonGoodsFragment.REQUEST_VALUE, new String[]{value});
        } else {
            intent.putExtra(SearchActivity.KEY_WORD, keyword);
        }
        final Activity list = Robolectric.buildActivity(WB_CommonGoodsActivity.class, intent).setup().get();
        // Waits until the grid holds at least one goods item.
        MarketRun.until(() -> grid(list).getCount() > 0);
        return list;
    }

    private static AbsListView grid(Activity a) {
        return ((PullToRefreshAdapterViewBase<?>) a.findViewById(R.id.qlk_id_goods_gridview)).getRefreshableView();
    }

    private static CommonGoodActivity tapFirst(Activity list) throws Exception {
        AbsListView grid = grid(list);
        // The first laid-out item is clicked at position 0, and the CommonGoodActivity it starts
        // is taken from the list's started intents.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        return detail(shadowOf(list).getNextStartedActivity());
    }

    private static CommonGoodActivity detail(Intent intent) throws Exception {
        final CommonGoodActivity good = Robolectric.buildActivity(CommonGoodActivity.class, intent).setup().get();
        // The page counts as loaded once the goods name is non-empty.
        MarketRun.until(() -> text(good, R.id.qlk_id_good_name_layout).length() > 0);
        return good;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}

/*
 * Drives the order and address screens under Robolectric against a MarketServer that the test also
 * reaches over plain HTTP. setUp loads the remote config, registers a fresh user and writes the
 * login values into shared preferences. Each test then seeds addresses, cart lines or orders
 * directly over HTTP with address, cart and order. It builds the screens it needs and polls with
 * MarketRun.until for their asynchronous replies. Screens one activity starts are taken from its
 * shadow's started-intent queue and built by hand, and picker results are handed back with
 * receiveResult.
 */
package com.talralin.market.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talralin.market.MarketRun;
import com.talralin.market.R;
import com.talralin.market.activity.AddressAddCityActivity;
import com.talralin.market.activity.AddressAddModfyActivity;
import com.talralin.market.activity.AddressSelectActivity;
import com.talralin.market.activity.AddressShowActivity;
import com.talralin.market.activity.LogisticsActivity;
import com.talralin.market.activity.OrderActivity;
import com.talralin.market.activity.OrderConfirmActivity;
import com.talralin.market.activity.OrderSuccessActivity;
import com.talralin.market.activity.OrdersActivity;
import com.talralin.market.application.MainActivity;
import com.talralin.market.application.MyApplication;
import com.talralin.market.application.MyConfig;
import com.talralin.market.fragment.content.OrdersFragment;
import com.talralin.market.fragment.tab.TabCartFragment;
import com.talralin.market.utils.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import stubs.market.MarketServer;

/** Issue 9: order (F1-F10) and address (G1-G6) jobs against the market server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OrderAddressJobsTest {

    /**
     * Server obtained from MarketRun in setUp; every direct request in this class is sent to its
     * url().
     */
    private MarketServer server;
    /**
     * Id of the user registered in setUp; every direct request carries it, and the app reads it
     * from shared preferences.
     */
    private String userId;

    @After
    public void idle() throws Exception {
        MarketRun.settled(); // no request (and its loading dialog) is left running into the next test
    }

    @Before
    public void setUp() throws Exception {
        // The config reply is fetched with a plain GET (form null), and its parsed data goes to
        // reviewApiUrl before any screen is built.
        server = MarketRun.server();
        // what MainActivity does on start: the remote config gives every URL
        MyConfig.reviewApiUrl(JsonUtil.getJsonParseData(http(MyConfig.API_URL, null)));
        // The phone is 137 plus eight zero-padded digits of the clock in microseconds modulo 10^8.
        // A count ending in 12345 gives 13700012345, which is 11 digits and differs between runs
        // unless two land on the same value.
        userId = server.addUser(String.format("137%08d", System.nanoTime() / 1000 % 100000000L), "123456");
        // These are the values a login would leave, so screens that read user_id and isLogin act
        // for this user without the login screen.
        MyApplication.base_sp.putString("user_id", userId);
        MyApplication.base_sp.putBoolean("isLogin", true);
        MyApplication.base_sp.putString("points", "0");
    }

    // ---- F: orders ----

    @Test
    public void f1ConfirmShowsTheBillTheStandInComputes() throws Exception {
        // Goods come to 2 x 18.50 = 37.00, which is under 99, so 10.00 shipping is added: 37.00 +
        // 10.00 = 47.00 to pay. The points line shows the goods price in whole units, 37. Region
        // ids 1/1/1 give the region prefix checked on the address.
        address("张三", "1", "1", "1");
        cart("2", 2); // 2 x 18.50, under the 99 free-shipping limit
        Activity confirm = checkoutFromCart(main());
        assertEquals("￥37.00", text(confirm, R.id.qlk_id_cart_confirm_goodsprice));
        assertEquals("￥10.00", text(confirm, R.id.qlk_id_cart_confirm_shippingprice));
        assertEquals("￥47.00", text(confirm, R.id.qlk_id_cart_confirm_actual_pay));
        assertEquals("37", text(confirm, R.id.qlk_id_cart_confirm_abtain_score));
        assertTrue(text(confirm, R.id.qlk_id_cart_confirm_address).startsWith("北京市北京市东城区"));
        assertTrue(texts(row(confirm, R.id.qlk_id_cart_confirm_detail, 0)).contains("感冒清热颗粒"));
    }

    /**
     * 6 x 18.50 = 111.00 clears 99, so no shipping is added. Clicking the first coupon row takes
     * 10.00 off: 111.00 - 10.00 = 101.00. The gift row only marks the gift. A second confirmation
     * of the same cart after submit must hide both sections, since the server spent them.
     */
    @Test
    public void f2CouponAndGiftAreChosenAndTheOrderTakesThem() throws Exception {
        address("张三", "1", "1", "1");
        cart("2", 6); // 111.00: the welcome cash coupon (min 50) and gift (min 100) apply
        Activity confirm = confirm();
        row(confirm, R.id.qlk_id_order_coupons_listview, 0).performClick();
        assertEquals("￥101.00", text(confirm, R.id.qlk_id_cart_confirm_actual_pay));
        assertEquals("￥10.00", text(confirm, R.id.qlk_id_cart_confirm_coupon));
        row(confirm, R.id.qlk_id_order_gift_listview, 0).performClick();
        Activity success = submit(confirm);
        assertEquals("￥101.00", text(success, R.id.qlk_id_order_success_amount));
        // both are used up: a new order of the same goods is offered neither
        cart("2", 6);
        Activity again = confirm();
        assertEquals(View.GONE, again.findViewById(R.id.qlk_id_order_coupons_layout).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.qlk_id_order_gift_layout).getVisibility());
    }

    /**
     * row builds each row anew through getView with no recycled view, so the marker comes from the
     * adapter's state alone. The clicked row must still carry the selected drawable, checked
     * through the resource id Robolectric records for it.
     */
    @Test
    public void f2ChosenCouponAndGiftStayMarkedWhenTheirRowsAreBoundAgain() throws Exception {
        address("张三", "1", "1", "1");
        cart("2", 6);
        Activity confirm = confirm();
        for (int id : new int[] {R.id.qlk_id_order_coupons_listview, R.id.qlk_id_order_gift_listview}) {
            row(confirm, id, 0).performClick();
            View again = row(confirm, id, 0); // as the list binds the row again, e.g. after a scroll
            ImageView marker = again.findViewById(R.id.qlk_id_preorder_selected_quan);
            assertEquals(R.drawable.qlk_d_cart_selected, shadowOf(marker.getDrawable()).getCreatedFromResId());
        }
    }

    /**
     * The first address added is shown until another is picked. The picker is started for a
     * result, built here from that same intent, and tapped at position 1 once both addresses are
     * listed. Its result code and intent go back to the confirmation, which must then show and
     * submit the second address.
     */
    @Test
    public void f3AddressIsPickedAtConfirmation() throws Exception {
        address("张三", "1", "1", "1");
        address("李四", "2", "2", "5");
        cart("2", 1);
        Activity confirm = confirm();
        assertEquals("张三", text(confirm, R.id.qlk_id_cart_confirm_name));
        confirm.findViewById(R.id.qlk_id_cart_confirm_address_layout).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(confirm).getNextStartedActivityForResult();
        final Activity select = Robolectric.buildActivity(AddressSelectActivity.class, pick.intent).setup().get();
        final ListView list = select.findViewById(R.id.qlk_id_show_address_listview);
        MarketRun.until(() -> list.getAdapter().getCount() == 2);
        list.performItemClick(null, 1, 1);
        // receiveResult replays the result against the request intent of the pick, as the system
        // would when the picker finishes.
        shadowOf(confirm).receiveResult(pick.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals("李四", text(confirm, R.id.qlk_id_cart_confirm_name));
        assertTrue(text(confirm, R.id.qlk_id_cart_confirm_address).startsWith("广东省广州市越秀区"));
        assertTrue(text(submit(confirm), R.id.qlk_id_order_success_address).startsWith("广东省广州市越秀区"));
    }

    /**
     * With no address the hint shows and submit only toasts; a null next started activity shows no
     * success screen was opened.
     */
    @Test
    public void noAddressYetRefusesTheOrderUntilOneIsPicked() throws Exception {
        cart("2", 1);
        Activity confirm = confirm();
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.qlk_id_order_confirm_no_address_hint).getVisibility());
        click(confirm, R.id.qlk_id_cart_confirm_submit);
        assertEquals("请补充地址信息", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(confirm).getNextStartedActivity() == null);
    }

    /**
     * The badge must first show 2 for the two pieces in the cart. After submit the same
     * MainActivity must hide it and show the empty cart layout, so the app itself sees the cart
     * emptied. The order number must be exactly 14 digits after its label.
     */
    @Test
    public void f4SubmitEmptiesTheCartDropsTheBadgeAndShowsTheOrder() throws Exception {
        address("张三", "1", "1", "1");
        cart("2", 2);
        final MainActivity main = main();
        final TextView badge = main.findViewById(R.id.qlk_id_good_cart_num_textview);
        Activity confirm = checkoutFromCart(main);
        MarketRun.until(() -> "2".equals(badge.getText().toString()) && badge.getVisibility() == View.VISIBLE);
        Activity success = submit(confirm);
        assertTrue(text(success, R.id.qlk_id_order_success_sn).matches("订单号:\\d{14}"));
        assertEquals("￥47.00", text(success, R.id.qlk_id_order_success_amount));
        assertTrue(text(success, R.id.qlk_id_order_success_address).startsWith("北京市北京市东城区"));
        MarketRun.until(() -> badge.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.qlk_id_cart_empty_layout).getVisibility());
    }

    /**
     * Choosing cash on delivery is sent in the background. Polling myorders with status=1 until an
     * order id appears waits for the server to hold the change before the detail screen, opened
     * from the success screen, loads it.
     */
    @Test
    public void f5PayChoiceIsChangedOnTheSuccessScreen() throws Exception {
        address("张三", "1", "1", "1");
        cart("2", 1);
        Activity success = submit(confirm());
        success.findViewById(R.id.qlk_id_order_success_cod_radio).performClick();
        MarketRun.until(() -> http(server.url() + "v2.0/order_myorders", "user_id=" + userId + "&status=1").contains("order_id"));
        success.findViewById(R.id.qlk_id_order_success_detail).performClick();
        Activity detail = detail(shadowOf(success).getNextStartedActivity());
        assertEquals("货到付款", text(detail, R.id.qlk_id_order_pay_name));
        assertEquals("待收货", text(detail, R.id.qlk_id_order_status));
    }

    /**
     * One order is left unpaid and one is paid on delivery: the unfiltered list holds 2, and each
     * status filter holds 1 with the matching id.
     */
    @Test
    public void f6MyOrdersAreFilteredByStatus() throws Exception {
        String unpaid = order("appalipay");
        String shipped = order("cod");
        final OrdersActivity orders = Robolectric.buildActivity(OrdersActivity.class).setup().get();
        MarketRun.until(() -> orders.orders_fragment.base_all_beans.size() == 2);
        filter(orders, R.id.qlk_id_pop_orders_nopay);
        MarketRun.until(() -> orders.orders_fragment.base_all_beans.size() == 1);
        assertEquals(unpaid, orders.orders_fragment.base_all_beans.get(0).getString("order_id"));
        filter(orders, R.id.qlk_id_pop_orders_receiving);
        // Size and id are awaited together because the one-element list left by the previous
        // filter would already pass a size-only check.
        MarketRun.until(() -> orders.orders_fragment.base_all_beans.size() == 1
                && shipped.equals(orders.orders_fragment.base_all_beans.get(0).getString("order_id")));
        filter(orders, R.id.qlk_id_pop_orders_all);
        MarketRun.until(() -> orders.orders_fragment.base_all_beans.size() == 2);
    }

    /**
     * Clicking position getHeaderViewsCount() skips any header rows, so the first order opens. Its
     * total is 18.50 goods plus 10.00 shipping under the 99 limit, which is 28.50.
     */
    @Test
    public void f7OrderDetailIsOpenedFromMyOrders() throws Exception {
        String id = order("cod");
        final OrdersActivity orders = Robolectric.buildActivity(OrdersActivity.class).setup().get();
        MarketRun.until(() -> orders.orders_fragment.base_all_beans.size() == 1);
        ListView list = (ListView) orders.orders_fragment.base_abs_listview;
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Intent open = shadowOf(orders).getNextStartedActivity();
        assertEquals(id, open.getStringExtra(OrdersFragment.ORDER_ID));
        Activity detail = detail(open);
        assertEquals("张三", text(detail, R.id.qlk_id_order_consignee_name));
        assertEquals("￥18.50", text(detail, R.id.qlk_id_order_goods_amount));
        assertEquals("￥28.50", text(detail, R.id.qlk_id_order_amount));
        assertEquals("顺丰速运", text(detail, R.id.qlk_id_order_wl_company));
        assertTrue(texts(row(detail, R.id.qlk_id_order_goods_listview, 0)).contains("感冒清热颗粒"));
    }

    /**
     * An unpaid order offers cancel but not receipt; after the cancel reply the status text
     * changes and the cancel button hides.
     */
    @Test
    public void f8AnUnpaidOrderIsCancelled() throws Exception {
        final Activity detail = detail(orderIntent(order("appalipay")));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.qlk_id_order_cancel).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.qlk_id_order_receipt).getVisibility());
        click(detail, R.id.qlk_id_order_cancel);
        MarketRun.until(() -> "已取消".equals(text(detail, R.id.qlk_id_order_status)));
        assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, detail.findViewById(R.id.qlk_id_order_cancel).getVisibility());
    }

    /**
     * An order paid on delivery can be received at once; the reply changes the status and hides
     * the receipt button.
     */
    @Test
    public void f9ReceiptIsConfirmed() throws Exception {
        final Activity detail = detail(orderIntent(order("cod")));
        click(detail, R.id.qlk_id_order_receipt);
        MarketRun.until(() -> "已完成".equals(text(detail, R.id.qlk_id_order_status)));
        assertEquals("已确认收货", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, detail.findViewById(R.id.qlk_id_order_receipt).getVisibility());
    }

    /**
     * The pay method is changed on the server after the detail screen has loaded, so the screen
     * still offers cancel. The server's refusal arrives as a toast, and a freshly built detail
     * screen must then offer receipt instead of cancel.
     */
    @Test
    public void anOrderOnItsWayCanNoLongerBeCancelled() throws Exception {
        String id = order("appalipay");
        final Activity detail = detail(orderIntent(id));
        // shipped meanwhile (paid on delivery): the server refuses the cancel the screen still offers
        http(server.url() + "v2.0/order_payment_method", "user_id=" + userId + "&order_id=" + id + "&paycode=cod");
        click(detail, R.id.qlk_id_order_cancel);
        MarketRun.until(() -> "该订单待收货,不能取消".equals(ShadowToast.getTextOfLatestToast()));
        Activity again = detail(orderIntent(id));
        assertEquals(View.GONE, again.findViewById(R.id.qlk_id_order_cancel).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.qlk_id_order_receipt).getVisibility());
    }

    /**
     * The logistics screen is built from the intent the detail screen started. It must show the
     * carrier, a number starting with SF and exactly two tracking steps, the first of them
     * containing the checked text.
     */
    @Test
    public void f10LogisticsAreTracked() throws Exception {
        Activity detail = detail(orderIntent(order("cod")));
        detail.findViewById(R.id.qlk_id_order_logistics).performClick();
        final Activity logistics = Robolectric.buildActivity(LogisticsActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        MarketRun.until(() -> "顺丰速运".equals(text(logistics, R.id.qlk_id_logistics_company)));
        assertTrue(text(logistics, R.id.qlk_id_logistics_num).startsWith("SF"));
        ListView steps = logistics.findViewById(R.id.qlk_id_logistics_detail);
        assertEquals(2, steps.getAdapter().getCount());
        assertTrue(texts(row(logistics, R.id.qlk_id_logistics_detail, 0)).contains("已出库"));
    }

    // ---- G: addresses ----

    @Test
    public void g1AddressListShowsTheDefaultFirst() throws Exception {
        // The first address added is the default and must head the list, with the default label
        // before its region and street. The second row has no label.
        address("张三", "1", "1", "1");
        address("李四", "2", "2", "5");
        Activity show = addresses(2);
        View first = row(show, R.id.qlk_id_show_address_listview, 0);
        assertTrue(texts(first).contains("张三"));
        assertTrue(texts(first).contains("[默认] 北京市北京市东城区,长安街1号"));
        assertFalse(texts(row(show, R.id.qlk_id_show_address_listview, 1)).contains("[默认]"));
    }

    @Test
    public void noAddressYetShowsTheEmptyListThatLeadsToAdding() throws Exception {
        // addresses(0) waits for the list view to be hidden; the empty layout is then the tap
        // target and must start the add form.
        Activity show = addresses(0);
        View empty = show.findViewById(R.id.qlk_id_address_empty_layout);
        assertEquals(View.VISIBLE, empty.getVisibility());
        empty.performClick();
        assertEquals(AddressAddModfyActivity.class.getName(), shadowOf(show).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void g2AndG6AnAddressIsAddedWithItsRegionPicked() throws Exception {
        // The list screen is built before the form, so its row count rising to 1 shows it reloaded
        // after the form finished, without being rebuilt.
        final Activity show = addresses(0);
        Activity form = Robolectric.buildActivity(AddressAddModfyActivity.class).setup().get();
        fill(form, "王五", "13800000003", "文三路100号");
        pickRegion(form, 2, 0, 1); // 浙江省 杭州市 西湖区
        assertEquals("浙江省 杭州市 西湖区", text(form, R.id.qlk_id_qlk_id_add_address_ssq_textview));
        click(form, R.id.qlk_id_add_address_submit);
        MarketRun.until(() -> form.isFinishing());
        assertEquals("添加地址成功", ShadowToast.getTextOfLatestToast());
        MarketRun.until(() -> listCount(show) == 1);
        assertTrue(texts(row(show, R.id.qlk_id_show_address_listview, 0)).contains("浙江省杭州市西湖区,文三路100号"));
    }

    @Test
    public void aRegionWithoutDistrictsEndsThePickAtTheCity() throws Exception {
        // Only two taps are made: the picker must finish after the city when that city has no
        // districts, which pickRegion checks through isFinishing.
        Activity form = Robolectric.buildActivity(AddressAddModfyActivity.class).setup().get();
        fill(form, "王五", "13800000003", "东城大道8号");
        pickRegion(form, 1, 2); // 广东省 东莞市, which has no districts
        assertEquals("广东省 东莞市", text(form, R.id.qlk_id_qlk_id_add_address_ssq_textview));
        click(form, R.id.qlk_id_add_address_submit);
        MarketRun.until(() -> form.isFinishing());
        assertEquals("添加地址成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAddressFormWithAnEmptyOrShortFieldIsNotSent() throws Exception {
        Activity form = Robolectric.buildActivity(AddressAddModfyActivity.class).setup().get();
        fill(form, "王五", "13800000003", "文三路100号");
        click(form, R.id.qlk_id_add_address_submit);
        assertEquals("省市区不能为空", ShadowToast.getTextOfLatestToast());
        fill(form, "", "13800000003", "文三路100号");
        pickRegion(form, 2, 0, 1);
        click(form, R.id.qlk_id_add_address_submit);
        assertEquals("收货人不能为空", ShadowToast.getTextOfLatestToast());
        fill(form, "王五", "1380000", "文三路100号");
        click(form, R.id.qlk_id_add_address_submit);
        assertEquals("请输入11位的手机号", ShadowToast.getTextOfLatestToast());
        fill(form, "王五", "13800000003", "");
        click(form, R.id.qlk_id_add_address_submit);
        assertEquals("详细地址不能为空", ShadowToast.getTextOfLatestToast());
        fill(form, "王五", "13800000003", "文三路1");
        click(form, R.id.qlk_id_add_address_submit);
        assertEquals("地址长度至少5个字符,且不超过120个字符", ShadowToast.getTextOfLatestToast());
        // After the wait the form must still be open and the server must list no address for the
        // user, so no rejected submit reached it.
        MarketRun.until(() -> true);
        assertFalse(form.isFinishing());
        assertEquals(0, new JSONObject(http(server.url() + "v2.0/addr_mylist", "user_id=" + userId)).getJSONArray("list").length());
    }

    @Test
    public void g3AnAddressIsEdited() throws Exception {
        address("张三", "1", "1", "1");
        final Activity show = addresses(1);
        final Activity form = edit(show, 0);
        assertEquals("张三", text(form, R.id.qlk_id_qlk_id_add_address_consignee_edit));
        fill(form, "张三丰", "13800000009", "长安街2号");
        click(form, R.id.qlk_id_add_address_submit);
        MarketRun.until(() -> form.isFinishing());
        assertEquals("修改地址成功", ShadowToast.getTextOfLatestToast());
        MarketRun.until(() -> texts(row(show, R.id.qlk_id_show_address_listview, 0)).contains("张三丰"));
        assertTrue(texts(row(show, R.id.qlk_id_show_address_listview, 0)).contains("北京市北京市东城区,长安街2号"));
    }

    @Test
    public void g4AnAddressIsDeleted() throws Exception {
        address("张三", "1", "1", "1");
        final Activity show = addresses(1);
        final Activity form = edit(show, 0);
        click(form, R.id.qlk_id_add_address_delete);
        MarketRun.until(() -> form.isFinishing());
        assertEquals("地址删除成功", ShadowToast.getTextOfLatestToast());
        MarketRun.until(() -> show.findViewById(R.id.qlk_id_address_empty_layout).getVisibility() == View.VISIBLE);
    }

    @Test
    public void g5AnotherAddressBecomesTheDefault() throws Exception {
        address("张三", "1", "1", "1");
        address("李四", "2", "2", "5");
        final Activity show = addresses(2);
        final Activity form = edit(show, 1);
        click(form, R.id.qlk_id_add_address_default);
        MarketRun.until(() -> form.isFinishing());
        assertEquals("设置默认地址成功", ShadowToast.getTextOfLatestToast());
        MarketRun.until(() -> texts(row(show, R.id.qlk_id_show_address_listview, 0)).contains("[默认] 广东省广州市越秀区"));
    }

    // ---- helpers ----

    /** a click whose toast must show: Logs drops a toast within a second of the last one */
    private static void click(Activity activity, int id) {
        // Zeroing the time of the last toast makes the next one count as more than a second later,
        // so it is not dropped.
        MyApplication.base_logs.last_time = 0;
        activity.findViewById(id).performClick();
    }

    /** the next activity started from this one of that class (the app starts others, e.g. the chat service) */
    private static Intent started(Activity from, Class<?> cls) {
        // Intents of other classes are taken off the queue and dropped, so a later call cannot
        // find them; null means the queue ran empty.
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (i.getComponent().getClassName().equals(cls.getName())) {
                return i;
            }
        }
        return null;
    }

    private MainActivity main() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The wait ends once the fragment tagged TabSearchFragment is attached, before any test
        // touches the tabs.
        MarketRun.until(() -> main.getSupportFragmentManager().findFragmentByTag("TabSearchFragment") != null);
        return main;
    }

    /** E5 as the user does it: the cart tab (all lines selected), check out; returns the loaded confirmation */
    private Activity checkoutFromCart(final MainActivity main) throws Exception {
        // The cart list view may not exist yet, hence the null checks. More rows than headers plus
        // footers means at least one cart line has loaded before checkout is tapped.
        main.findViewById(R.id.main_tab_cart).performClick();
        MarketRun.until(() -> {
            ListView rows = main.findViewById(R.id.qlk_id_cart_listview) == null ? null
                    : ((PullToRefreshListView) main.findViewById(R.id.qlk_id_cart_listview)).getRefreshableView();
            return rows != null && rows.getAdapter() != null && rows.getCount() > rows.getHeaderViewsCount() + rows.getFooterViewsCount();
        });
        main.findViewById(R.id.qlk_id_cart_topay_button).performClick();
        // The confirmation is built from the intent the cart started, skipping other started
        // activities, and is returned once its prices have loaded.
        return loaded(Robolectric.buildActivity(OrderConfirmActivity.class, started(main, OrderConfirmActivity.class)).setup().get());
    }

    /** the confirmation for every line of the cart, as the cart starts it */
    private Activity confirm() throws Exception {
        JSONArray goods = new JSONObject(http(server.url() + "v2.0/shopcart_list", "user_id=" + userId)).getJSONArray("goods");
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < goods.length(); i++) {
            ids.append(i == 0 ? "" : ",").append(goods.getJSONObject(i).getInt("cart_id"));
        }
        Intent intent = new Intent().putExtra(TabCartFragment.TAG_TO_PAY_CART_ID_ALL, ids.toString());
        return loaded(Robolectric.buildActivity(OrderConfirmActivity.class, intent).setup().get());
    }

    private static Activity loaded(final Activity confirm) throws Exception {
        // A non-empty goods price shows that the confirmation's load reply has been applied.
        MarketRun.until(() -> text(confirm, R.id.qlk_id_cart_confirm_goodsprice).length() > 0);
        return confirm;
    }

    /** submits the confirmation; returns the success screen it opens */
    private static Activity submit(final Activity confirm) throws Exception {
        click(confirm, R.id.qlk_id_cart_confirm_submit);
        // The one-element array lets the lambda keep the matched intent for use after the wait.
        final Intent[] next = new Intent[1];
        MarketRun.until(() -> (next[0] = started(confirm, OrderSuccessActivity.class)) != null);
        return Robolectric.buildActivity(OrderSuccessActivity.class, next[0]).setup().get();
    }

    private Intent orderIntent(String orderId) {
        // This is the extra key f7 sees OrdersFragment put when it opens an order.
        return new Intent().putExtra(OrdersFragment.ORDER_ID, orderId);
    }

    private static Activity detail(Intent intent) throws Exception {
        final Activity detail = Robolectric.buildActivity(OrderActivity.class, intent).setup().get();
        // The status text stays empty until the order detail reply is shown.
        MarketRun.until(() -> text(detail, R.id.qlk_id_order_status).length() > 0);
        return detail;
    }

    private static void filter(OrdersActivity orders, int item) {
        // Clicking the title's center text must open the status popup; clicking an item inside it
        // applies that filter.
        orders.findViewById(R.id.qlk_id_titlebar_center_textview).performClick();
        assertTrue(orders.pop.isShowing());
        orders.pop.getContentView().findViewById(item).performClick();
    }

    private Activity addresses(final int count) throws Exception {
        final Activity show = Robolectric.buildActivity(AddressShowActivity.class).setup().get();
        // With no addresses the list view is hidden rather than left with zero rows, so a count of
        // 0 waits on visibility.
        MarketRun.until(() -> count == 0 ? show.findViewById(R.id.qlk_id_show_address_listview).getVisibility() == View.GONE
                : listCount(show) == count);
        return show;
    }

    private static int listCount(Activity show) {
        return ((ListView) show.findViewById(R.id.qlk_id_show_address_listview)).getAdapter().getCount();
    }

    private static Activity edit(Activity show, int position) {
        ListView list = show.findViewById(R.id.qlk_id_show_address_listview);
        // Position and id are both the row index, since the address list is clicked with no header
        // offset. The edit form is built from the intent the click started.
        list.performItemClick(null, position, position);
        return Robolectric.buildActivity(AddressAddModfyActivity.class, shadowOf(show).getNextStartedActivity()).setup().get();
    }

    private static void fill(Activity form, String name, String phone, String street) {
        ((TextView) form.findViewById(R.id.qlk_id_qlk_id_add_address_consignee_edit)).setText(name);
        ((TextView) form.findViewById(R.id.qlk_id_qlk_id_add_address_phone_edit)).setText(phone);
        ((TextView) form.findViewById(R.id.qlk_id_qlk_id_add_address_detail_edit)).setText(street);
    }

    /** G6: the region row opens the picker; each tap goes a level down until it returns */
    private static void pickRegion(Activity form, int... rows) {
        // Each int in rows is the position tapped on one level, province first. The picker must
        // have finished by the last tap, and its result goes back to the form as the system would
        // deliver it.
        form.findViewById(R.id.qlk_id_qlk_id_add_address_ssq_textview).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        Activity city = Robolectric.buildActivity(AddressAddCityActivity.class, pick.intent).setup().get();
        ListView list = city.findViewById(R.id.qlk_id_add_city_listview);
        for (int r : rows) {
            list.performItemClick(null, r, r);
        }
        assertTrue(city.isFinishing());
        shadowOf(form).receiveResult(pick.intent, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
    }

    private static View row(Activity activity, int listId, int position) {
        ListView list = activity.findViewById(listId);
        // getView with a null convertView inflates and binds a fresh row for that position,
        // whatever the ListView currently has laid out.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** the texts of a view and its children */
    private static String texts(View view) {
        // TextView is tested first so buttons and other TextView subclasses give their own text.
        // Each text ends with |, so a row with texts a and b gives a|b|; views that are neither
        // give an empty string.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    // ---- state set up on the stand-in, as other jobs leave it ----

    private String address(String name, String p, String c, String d) throws Exception {
        // Mobile and delivery time are fixed. The street depends on the province id: 1 gives one
        // street and any other id the second, matching the row texts the address tests expect.
        http(server.url() + "v2.0/addr_add", "user_id=" + userId + "&consignee=" + enc(name) + "&mobile=13800000001&best_time="
                + enc("收货时间不限") + "&province=" + p + "&city=" + c + "&district=" + d + "&address_small=" + enc(p.equals("1") ? "长安街1号" : "中山路5号"));
        JSONArray list = new JSONObject(http(server.url() + "v2.0/addr_mylist", "user_id=" + userId)).getJSONArray("list");
        // The last entry of the user's list is taken as the one just added.
        return String.valueOf(list.getJSONObject(list.length() - 1).getInt("address_id"));
    }

    private void cart(String goodsId, int number) throws Exception {
        // Adds number pieces of the goods id to the user's cart; the reply is only checked for an
        // error code.
        http(server.url() + "v2.0/shopcart_add", "user_id=" + userId + "&goods_id=" + goodsId + "&goods_number=" + number);
    }

    /** an order of one 感冒清热颗粒 to 张三; cod ships it at once */
    private String order(String paycode) throws Exception {
        // Each call adds another address and cart line. The order is created for the cart line at
        // position 0 of the list.
        String addressId = address("张三", "1", "1", "1");
        cart("2", 1);
        JSONArray goods = new JSONObject(http(server.url() + "v2.0/shopcart_list", "user_id=" + userId)).getJSONArray("goods");
        return String.valueOf(new JSONObject(http(server.url() + "v2.0/order_create", "user_id=" + userId + "&address_id=" + addressId
                + "&paycode=" + paycode + "&cart_ids=" + goods.getJSONObject(0).getInt("cart_id"))).getInt("order_id"));
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    /** a GET (form null) or a form POST to the stand-in; a reply with an error code fails the test */
    private static String http(String url, String form) throws Exception {
        // Passing a form sets doOutput, which makes HttpURLConnection send a POST with the UTF-8
        // body; otherwise the request is a GET.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(form.getBytes("UTF-8"));
        }
        String reply = new String(c.getInputStream().readAllBytes(), "UTF-8");
        // The whole reply is the assertion message, so a failure shows what the server answered.
        assertFalse(reply, reply.contains("\"err_code\""));
        return reply;
    }
}

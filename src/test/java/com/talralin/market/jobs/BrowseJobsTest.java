/*
 * Robolectric tests that walk each browsing path from the home tab through the goods, store,
 * category, body-picture and map screens. Each test clicks a view on a built activity, reads the
 * Intent the click recorded, and builds the target activity itself from that Intent, because a
 * recorded Intent is not run on its own. Network-backed views are checked only after
 * MarketRun.until has been handed a condition on the loaded data. Shared helpers find views,
 * unwrap the pull-to-refresh grids, synthesize touches and layouts, and skip recorded intents that
 * belong to the chat receiver.
 */
package com.talralin.market.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.talralin.market.R;
import com.talralin.market.MarketRun;
import com.talralin.market.activity.CommonGoodActivity;
import com.talralin.market.activity.ScoresActivity;
import com.talralin.market.activity.SearchActivity;
import com.talralin.market.activity.SearchWebActivity;
import com.talralin.market.activity.SpecialActivity;
import com.talralin.market.activity.WB_BodySwitch;
import com.talralin.market.activity.WB_BrandStreetActivity;
import com.talralin.market.activity.WB_CommonGoodsActivity;
import com.talralin.market.activity.WB_FemaleStoreActivity;
import com.talralin.market.activity.WB_MaleStoreActivity;
import com.talralin.market.activity.WB_MedicineCategorySearchActivity;
import com.talralin.market.activity.WB_SearchByBodyActivity;
import com.talralin.market.activity.WB_WebMapActivity;
import com.talralin.market.application.MainActivity;
import com.talralin.market.application.MyConfig;
import com.talralin.market.bean.JsonBean;
import com.talralin.market.fragment.content.WB_CommonGoodsFragment;
import com.talralin.market.model.ChildCategoryModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/** Issue 7: the browsing jobs C1-C9, from the home tab against the market server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrowseJobsTest {

    /**
     * The home activity built fresh before every test; nextScreen reads started intents from its
     * shadow, so any screen opened through main is seen there.
     */
    private MainActivity main;

    /**
     * Starts the server through MarketRun, then builds and resumes MainActivity, and only
     * continues once the fragment tagged "TabSearchFragment" is present, because the home entry
     * views the tests click are looked up from main.
     */
    @Before
    public void startApp() throws Exception {
        MarketRun.server();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MarketRun.until(() -> main.getSupportFragmentManager().findFragmentByTag("TabSearchFragment") != null);
    }

    /**
     * System properties are process-wide, so the location values the C9 tests set must be removed
     * here or a later map test would get a fix it never set.
     */
    @After
    public void noLocation() {
        System.clearProperty("baidu.location.lat");
        System.clearProperty("baidu.location.lng");
        System.clearProperty("baidu.location.addr");
    }

    // ---- C1 ----

    @Test
    public void homeLoadsBannersAndOpensEachScreen() throws Exception {
        // Three banner pages are expected; the pager is looked up again on each check because it
        // may not exist until the banner layout is filled.
        MarketRun.until(() -> pager() != null && pager().getAdapter().getCount() == 3);
        // ViewPager creates its page views when measured, so without this layout getChildAt(0)
        // below could be null.
        layout(main);
        pager().getChildAt(0).performClick();
        Intent web = next(SearchWebActivity.class);
        // The banner click opens the web screen with a URL under the server's page/activity/ path.
        assertTrue(web.getStringExtra("search_url").startsWith(MarketRun.server().url() + "page/activity/"));

        // The two arrays are parallel: entries[i] must open screens[i], and next asserts each one
        // in order, so adding an entry means adding its screen at the same index.
        int[] entries = {R.id.qlk_id_home_search, R.id.qlk_id_home_category, R.id.qlk_id_home_body, R.id.qlk_id_home_female,
                R.id.qlk_id_home_male, R.id.qlk_id_home_brand_street, R.id.qlk_id_home_special, R.id.qlk_id_home_scores};
        Class<?>[] screens = {SearchActivity.class, WB_MedicineCategorySearchActivity.class, WB_BodySwitch.class,
                WB_FemaleStoreActivity.class, WB_MaleStoreActivity.class, WB_BrandStreetActivity.class, SpecialActivity.class,
                ScoresActivity.class};
        for (int i = 0; i < entries.length; i++) {
            main.findViewById(entries[i]).performClick();
            next(screens[i]);
        }
    }

    // ---- C2 ----

    @Test
    public void searchSavesTheKeywordAndHistorySearchesAgain() throws Exception {
        // History is cleared first so the counts below start from zero whatever an earlier run
        // left stored.
        ActivityController<SearchActivity> search = home(R.id.qlk_id_home_search, SearchActivity.class);
        TextView box = search.get().findViewById(R.id.qlk_id_search_edittext_dyn);
        ListView history = search.get().findViewById(R.id.qlk_id_search_record_listview);
        Button clear = search.get().findViewById(R.id.qlk_id_search_record_clear_button);
        clear.performClick();
        assertEquals("暂无历史记录", clear.getText().toString());

        // A keyword of only spaces must be refused with a toast and must start nothing.
        box.setText("   ");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("关键字不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(nextScreen());

        box.setText("感冒");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The search's recorded intent is asserted to target the goods list and is then built, so
        // its grid loads the first page of 10 results.
        GridView grid = goods(open(next(WB_CommonGoodsActivity.class), WB_CommonGoodsActivity.class).get());
        MarketRun.until(() -> grid.getCount() == 10);
        assertEquals("感冒灵颗粒", item(grid, 0).getString("goods_name"));

        // Cycling the search screen through stop and restart is what makes it reread the stored
        // history; the counts are read only after resume.
        search.pause().stop().restart().start().resume();
        assertEquals(1, history.getAdapter().getCount());
        assertEquals("清空所有历史记录", clear.getText().toString());
        history.performItemClick(null, 0, 0);
        Intent again = next(WB_CommonGoodsActivity.class);
        // Tapping the history row repeats the search with the same keyword and the same result
        // API.
        assertEquals("感冒", again.getStringExtra(SearchActivity.KEY_WORD));
        assertEquals(MyConfig.SEARCH_LIST_RESULT_API, again.getStringExtra(WB_CommonGoodsFragment.GOODS_URL));
        // A second restart still shows one row, so searching "感冒" again did not store a duplicate
        // entry.
        search.pause().stop().restart().start().resume();
        assertEquals(1, history.getAdapter().getCount());

        // With rows present the button reads 清空所有历史记录; clicking it empties the list and switches
        // the label back.
        clear.performClick();
        assertEquals(0, history.getAdapter().getCount());
        assertEquals("暂无历史记录", clear.getText().toString());
    }

    @Test
    public void aSearchWithoutGoodsShowsTheEmptyBackground() throws Exception {
        // A keyword with no matching goods: the list screen hides the grid and shows the
        // background text instead.
        ActivityController<SearchActivity> search = home(R.id.qlk_id_home_search, SearchActivity.class);
        TextView box = search.get().findViewById(R.id.qlk_id_search_edittext_dyn);
        box.setText("没有这种药");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Activity list = open(next(WB_CommonGoodsActivity.class), WB_CommonGoodsActivity.class).get();
        TextView empty = list.findViewById(R.id.qlk_id_list_backgrond);
        // Visibility is the signal that the empty response arrived; the text and the grid's GONE
        // state are checked only after it.
        MarketRun.until(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("抱歉，没有符合条件的商品", empty.getText().toString());
        assertEquals(View.GONE, goods(list).getVisibility());
    }

    // ---- C3 (from C4's category screen) ----

    @Test
    public void goodsListSortsPagesOpensAnItemAndShares() throws Exception {
        // Room 0, disease 0 of the category screen; with 11 goods the first page shows 10 and the
        // second page one.
        Activity list = categoryList(0, 0);  // 内科 -> 感冒: 11 goods
        GridView grid = goods(list);
        MarketRun.until(() -> grid.getCount() == 10);
        assertEquals("感冒止咳糖浆", item(grid, 0).getString("goods_name")); // first load: fewest sales first

        // In the category list the sort bar's first child is 价格; each click on it flips the
        // direction, so two clicks go down and then up.
        LinearLayout sort = list.findViewById(R.id.qlk_id_move_block_layout);
        sort.getChildAt(0).performClick(); // 价格: down
        MarketRun.until(() -> "29.80".equals(item(grid, 0).getString("buy_price")));
        sort.getChildAt(0).performClick(); // 价格: up
        MarketRun.until(() -> "6.50".equals(item(grid, 0).getString("buy_price")));

        // After the up sort the 10 cheapest are shown; pulling up loads the eleventh, which is the
        // dearest at 29.80.
        pullUp(list);
        MarketRun.until(() -> grid.getCount() == 11);
        assertEquals("29.80", item(grid, 10).getString("buy_price"));
        // A third page does not exist, so the pull only shows the last-page toast and the count
        // stays at 11.
        pullUp(list); // the last page
        MarketRun.until(() -> "已经是最后一页了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(11, grid.getCount());

        grid.performItemClick(null, 0, 0);
        Intent detail = next(CommonGoodActivity.class);
        // The detail intent carries the department detail URL and parallel key and value arrays:
        // disease_id 1 and goods_id 11.
        assertEquals(MyConfig.DETAIL_DEPT, detail.getStringExtra(CommonGoodActivity.GOODS_URL));
        assertEquals(Arrays.asList("disease_id", "goods_id"), Arrays.asList(detail.getStringArrayExtra(CommonGoodActivity.REQUEST_KEY)));
        assertEquals(Arrays.asList("1", "11"), Arrays.asList(detail.getStringArrayExtra(CommonGoodActivity.REQUEST_VALUE)));
        // The detail screen is built from the intent to check that it loads the named good.
        Activity good = open(detail, CommonGoodActivity.class).get();
        TextView name = good.findViewById(R.id.qlk_id_good_name_layout);
        MarketRun.until(() -> "对乙酰氨基酚片".equals(name.getText().toString()));

        // each shares what its screen loaded
        Intent share = share(list);
        // share returns the inner send intent, so its action is ACTION_SEND rather than that of
        // the wrapping intent.
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The list shares its title, then a line with the title and the total of 11 goods.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("感冒\n感冒：共11件商品\n"));
        // The detail shares the good's name, then a line with its description and price.
        assertTrue(share(good).getStringExtra(Intent.EXTRA_TEXT).startsWith("对乙酰氨基酚片\n普通感冒引起的发热 仅售￥6.50\n"));
    }

    @Test
    public void keywordSortBestWithTheArrowDownStillReloads() throws Exception {
        // Same keyword search as C2, whose default first item is 感冒灵颗粒.
        ActivityController<SearchActivity> search = home(R.id.qlk_id_home_search, SearchActivity.class);
        TextView box = search.get().findViewById(R.id.qlk_id_search_edittext_dyn);
        box.setText("感冒");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Activity list = open(next(WB_CommonGoodsActivity.class), WB_CommonGoodsActivity.class).get();
        GridView grid = goods(list);
        MarketRun.until(() -> grid.getCount() == 10);
        LinearLayout sort = list.findViewById(R.id.qlk_id_move_block_layout);
        // In the keyword list the bar starts with 默认, so 价格 is child 1 here, unlike the category
        // list.
        sort.getChildAt(1).performClick(); // 价格, down
        MarketRun.until(() -> !"感冒灵颗粒".equals(item(grid, 0).getString("goods_name")));
        // Clicking 默认 while its arrow is already marked down must still reload, which the return
        // of 感冒灵颗粒 to the top shows.
        sort.getChildAt(0).performClick(); // 默认, which the bar marks down
        MarketRun.until(() -> "感冒灵颗粒".equals(item(grid, 0).getString("goods_name")));
    }

    // ---- C4 ----

    @Test
    public void categoryDepartmentThenDiseaseListsItsGoods() throws Exception {
        // Room 1, disease 0; the list's title bar shows the chosen disease name.
        Activity list = categoryList(1, 0); // 皮肤科 -> 皮炎
        assertEquals("皮炎", ((TextView) list.findViewById(R.id.qlk_id_titlebar_center_textview)).getText().toString());
        GridView grid = goods(list);
        MarketRun.until(() -> grid.getCount() == 1);
        assertEquals("皮炎平软膏", item(grid, 0).getString("goods_name"));
    }

    // ---- C5 ----

    @Test
    public void bodyPictureOpensThePartAndItsDiseaseGoods() throws Exception {
        // The body picture screen is touched through its hit-test map coordinates; see touch.
        WB_BodySwitch body = home(R.id.qlk_id_home_body, WB_BodySwitch.class).get();
        touch(body, 45, 15); // the woman's head
        ActivityController<WB_SearchByBodyActivity> parts = open(next(WB_SearchByBodyActivity.class), WB_SearchByBodyActivity.class);
        // The head maps to body code "0", passed as a string extra.
        assertEquals("0", parts.getIntent().getStringExtra("bodyCode"));
        GridView diseases = parts.get().findViewById(R.id.right_list);
        // Three diseases are listed for the head, the first being 头痛.
        MarketRun.until(() -> diseases.getCount() == 3);
        assertEquals("头痛", ((ChildCategoryModel) diseases.getItemAtPosition(0)).getName());
        diseases.performItemClick(null, 0, 0);
        Intent listIntent = next(WB_CommonGoodsActivity.class);
        // Choosing a disease opens the goods list with the body list API.
        assertEquals(MyConfig.BODY_LIST_API, listIntent.getStringExtra(WB_CommonGoodsFragment.GOODS_URL));
        GridView grid = goods(open(listIntent, WB_CommonGoodsActivity.class).get());
        MarketRun.until(() -> grid.getCount() == 4);
        grid.performItemClick(null, 0, 0);
        // The detail request values are the fixed "10" followed by the first good's own goods_id.
        assertEquals(Arrays.asList("10", item(grid, 0).getString("goods_id")),
                Arrays.asList(next(CommonGoodActivity.class).getStringArrayExtra(CommonGoodActivity.REQUEST_VALUE)));
    }

    @Test
    public void bodyPictureFollowsSexAndSideAndTheBottomEdge() throws Exception {
        WB_BodySwitch body = home(R.id.qlk_id_home_body, WB_BodySwitch.class).get();
        // Switching sex and then side before the touch; the intent's extras must reflect both
        // switches.
        body.findViewById(R.id.switch_sex_img).performClick();
        body.findViewById(R.id.switch_back_font_img).performClick();
        touch(body, 45, 70); // the man's waist, from the back
        ActivityController<WB_SearchByBodyActivity> parts = open(next(WB_SearchByBodyActivity.class), WB_SearchByBodyActivity.class);
        assertEquals("1", parts.getIntent().getStringExtra("bodyCode"));
        // getBooleanExtra defaults to true here, so asserting false proves each extra was present
        // and set to false.
        assertFalse(parts.getIntent().getBooleanExtra("faceCode", true));
        assertFalse(parts.getIntent().getBooleanExtra("sexCode", true));
        GridView diseases = parts.get().findViewById(R.id.right_list);
        // The man's waist from the back lists two diseases, the second 前列腺炎.
        MarketRun.until(() -> diseases.getCount() == 2);
        assertEquals("前列腺炎", ((ChildCategoryModel) diseases.getItemAtPosition(1)).getName());

        // Row 163 lies past the map's 160 rows, so the point falls outside the picture and no
        // screen may start.
        touch(body, 10, 163); // blank, below the picture's last row
        assertNull(nextScreen());
    }

    // ---- C6 ----

    @Test
    public void genderStoresOpenTheirSpecialsAndGoods() throws Exception {
        // The female store's first guide label fills from the server; it is clicked only once its
        // text is 经期关爱.
        Activity female = home(R.id.qlk_id_home_female, WB_FemaleStoreActivity.class).get();
        TextView guide = female.findViewById(R.id.femaleStore_shoppingGuide_item1_tv);
        MarketRun.until(() -> guide.getText().toString().equals("经期关爱"));
        guide.performClick();
        Intent special = next(WB_CommonGoodsActivity.class);
        // The guide opens a special goods list whose first request value is the special id "3".
        assertEquals("3", special.getStringArrayExtra(WB_CommonGoodsFragment.REQUEST_VALUE)[0]);
        GridView grid = goods(open(special, WB_CommonGoodsActivity.class).get());
        MarketRun.until(() -> grid.getCount() == 2);
        grid.performItemClick(null, 0, 0);
        Intent detail = next(CommonGoodActivity.class);
        // Items in a special list open details against the special detail URL, still carrying "3".
        assertEquals(MyConfig.DETAIL_SPECIAL, detail.getStringExtra(CommonGoodActivity.GOODS_URL));
        assertEquals("3", detail.getStringArrayExtra(CommonGoodActivity.REQUEST_VALUE)[0]);

        ListView rows = female.findViewById(R.id.femaleStore_category_lv);
        // The adapter builds row 1 unattached to the list, and its first goods block is clicked
        // directly; it too opens special "3".
        View row = rows.getAdapter().getView(1, null, rows);
        row.findViewById(R.id.specialStoreListItem_goods1_rl).performClick();
        assertEquals("3", next(CommonGoodActivity.class).getStringArrayExtra(CommonGoodActivity.REQUEST_VALUE)[0]);

        Activity male = home(R.id.qlk_id_home_male, WB_MaleStoreActivity.class).get();
        ListView maleRows = male.findViewById(R.id.maleStore_category_lv);
        // Three category rows must be loaded before a row click means anything.
        MarketRun.until(() -> maleRows.getAdapter().getCount() == 3);
        // Guide slot 8 has no entry in the loaded data, so its click must start nothing.
        male.findViewById(R.id.maleStore_shoppingGuide_item8_tv).performClick(); // no entry in this slot
        assertNull(nextScreen());
        maleRows.performItemClick(null, 2, 0);
        // Row 2's click opens a goods list titled with that category's name.
        assertEquals("关节养护", next(WB_CommonGoodsActivity.class).getStringExtra(WB_CommonGoodsActivity.GOODS_TITLE));
    }

    // ---- C7 ----

    @Test
    public void brandStreetOpensABrandsGoods() throws Exception {
        Activity street = home(R.id.qlk_id_home_brand_street, WB_BrandStreetActivity.class).get();
        // Two brand groups are expected, and the first is already expanded on load.
        ExpandableListView groups = street.findViewById(R.id.expandableListView);
        ExpandableListAdapter adapter = groups.getExpandableListAdapter();
        MarketRun.until(() -> adapter.getGroupCount() == 2);
        assertTrue(groups.isGroupExpanded(0));
        // The group header view is built from the adapter; its name layout holds one TextView per
        // part of the group name, three here.
        LinearLayout name = adapter.getGroupView(0, true, null, groups).findViewById(R.id.street_name_ll);
        assertEquals(3, name.getChildCount()); // 国 药 老字号
        assertEquals("老字号", ((TextView) name.getChildAt(2)).getText().toString());

        // Child 0 of group 0 holds a grid of brands; its first brand's image view is built and
        // clicked.
        GridView brands = adapter.getChildView(0, 0, true, null, groups).findViewById(R.id.brand_street_childview_gv);
        brands.getAdapter().getView(0, null, brands).findViewById(R.id.brand_street_childview_iv).performClick();
        Intent brand = next(WB_CommonGoodsActivity.class);
        assertEquals("白云山", brand.getStringExtra(WB_CommonGoodsActivity.GOODS_TITLE));
        // A brand opens the goods list with the brand list API and the brand name as title.
        assertEquals(MyConfig.BRAND_LIST_API, brand.getStringExtra(WB_CommonGoodsFragment.GOODS_URL));
        GridView grid = goods(open(brand, WB_CommonGoodsActivity.class).get());
        MarketRun.until(() -> grid.getCount() == 6);
        grid.performItemClick(null, 0, 0);
        Intent detail = next(CommonGoodActivity.class);
        // Brand goods details are requested by manage_id and goods_id, the manage id being "1".
        assertEquals(Arrays.asList("manage_id", "goods_id"), Arrays.asList(detail.getStringArrayExtra(CommonGoodActivity.REQUEST_KEY)));
        assertEquals("1", detail.getStringArrayExtra(CommonGoodActivity.REQUEST_VALUE)[0]);
    }

    // ---- C8 ----

    @Test
    public void specialsFilterBySubTabAndOpenOne() throws Exception {
        Activity specials = home(R.id.qlk_id_home_special, SpecialActivity.class).get();
        // The refresh view wraps the real ListView, whose count includes two header rows and one
        // footer.
        ListView list = ((PullToRefreshAdapterViewBase<ListView>) specials.findViewById(R.id.qlk_id_special_refresh)).getRefreshableView();
        MarketRun.until(() -> list.getCount() == 2 + 7 + 1); // the list's two headers and footer
        LinearLayout tabs = specials.findViewById(R.id.qlk_id_move_block_layout);
        // The page tab bar has a single tab, selected.
        assertTrue(tabs.getChildAt(0).findViewById(R.id.qlk_id_move_block_label).isSelected()); // the one page there is

        LinearLayout subs = specials.findViewById(R.id.qlk_id_special_headitem_select_layout);
        // Child 0 is 全部 and child 1 a divider line, so child 2 is the first real sub-tab.
        subs.getChildAt(2).performClick(); // 感冒发烧 (after 全部 and a line)
        // Filtering leaves one special between the headers and footer.
        MarketRun.until(() -> list.getCount() == 2 + 1 + 1);
        // Position 2 is the first special, right after the two headers.
        list.performItemClick(null, 2, 0);
        Intent special = next(WB_CommonGoodsActivity.class);
        assertEquals("感冒季特惠", special.getStringExtra(WB_CommonGoodsActivity.GOODS_TITLE));
        GridView grid = goods(open(special, WB_CommonGoodsActivity.class).get());
        // The chosen special's list holds five goods.
        MarketRun.until(() -> grid.getCount() == 5);
    }

    // ---- C9 ----

    @Test
    public void nearbyHospitalMapGetsTheLocation() throws Exception {
        // The location is set before the map opens, so the first fix already has it.
        System.setProperty("baidu.location.lat", "39.9");
        System.setProperty("baidu.location.lng", "116.4");
        System.setProperty("baidu.location.addr", "北京市东城区");
        main.findViewById(R.id.main_tab_discover).performClick();
        // Idling the main looper runs the tab switch's posted work, so the discover entries exist
        // before the click.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.qlk_id_discover_hospital).performClick();
        WB_WebMapActivity map = open(next(WB_WebMapActivity.class), WB_WebMapActivity.class).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("北京市东城区", ((TextView) map.findViewById(R.id.qlk_id_map_mylocation_textview)).getText().toString());
        // Once located the map loads its URL with type=1 for hospitals and the fixed coordinates.
        assertEquals(WB_WebMapActivity.MAP_URL + "?type=1&lat=39.9&lng=116.4",
                shadowOf((WebView) map.findViewById(R.id.hospital_webview)).getLastLoadedUrl());
    }

    @Test
    public void nearbyPharmacyWithoutAFixSaysSoAfterTwoTries() throws Exception {
        // No location properties are set here, so no fix can be had.
        main.findViewById(R.id.main_tab_discover).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.qlk_id_discover_medicine_store).performClick();
        WB_WebMapActivity map = open(next(WB_WebMapActivity.class), WB_WebMapActivity.class).get();
        // One second of simulated main-looper time lets the screen give up on locating.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The failure text ends with a space, and the assertion must match it exactly.
        assertEquals("未获取到定位,请检查网络 ", ((TextView) map.findViewById(R.id.qlk_id_map_mylocation_textview)).getText().toString());
        // With no fix the web view never loads a URL.
        assertNull(shadowOf((WebView) map.findViewById(R.id.hospital_webview)).getLastLoadedUrl());
    }

    @Test
    public void nearbyHospitalMapLeftWhileLocatingLocatesOnReturn() throws Exception {
        main.findViewById(R.id.main_tab_discover).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.qlk_id_discover_hospital).performClick();
        ActivityController<WB_WebMapActivity> map = open(next(WB_WebMapActivity.class), WB_WebMapActivity.class);
        // The screen is stopped before idling, so no fix is taken while it is in front.
        map.pause().stop(); // left before the first fix
        System.setProperty("baidu.location.lat", "39.9");
        System.setProperty("baidu.location.lng", "116.4");
        System.setProperty("baidu.location.addr", "北京市东城区");
        // The location becomes available only while stopped; restarting must locate again and show
        // the address.
        map.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("北京市东城区", ((TextView) map.get().findViewById(R.id.qlk_id_map_mylocation_textview)).getText().toString());
    }

    // ---- helpers ----

    /** the share that the title bar's more -> share starts */
    private Intent share(Activity screen) {
        // Opens the title bar's more popup; the looper is idled so the popup is shown before it is
        // fetched.
        screen.findViewById(R.id.qlk_id_titlebar_right2_imageview).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The latest popup window of the application is taken to be the more menu.
        PopupWindow more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        more.getContentView().findViewById(R.id.qlk_id_more_share).performClick();
        // The recorded intent wraps the send intent under EXTRA_INTENT, as a chooser does, so that
        // inner intent is returned.
        return nextScreen().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * The banner pager sits somewhere inside the banner layout, so it is searched for by type;
     * null if not yet added.
     */
    private ViewPager pager() {
        View layout = main.findViewById(R.id.qlk_id_home_banner_layout);
        return find(layout, ViewPager.class);
    }

    /**
     * Depth-first, parent before children, so the first match in child order wins; a view that is
     * not a group and does not match gives null.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Measures the whole decor view at exactly the display's width and height and lays it out from
     * the origin, giving every view a real size and position; pullUp reads sizes from it and the
     * banner pager creates its pages during it.
     */
    private static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        DisplayMetrics display = activity.getResources().getDisplayMetrics();
        root.measure(View.MeasureSpec.makeMeasureSpec(display.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(display.heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, display.widthPixels, display.heightPixels);
    }

    /** the next screen started, past the chat's MessageReceived */
    private Intent nextScreen() {
        // Returns null when nothing else was started, and callers use that to assert no
        // navigation.
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Intents whose target class starts with "com.lorrolor" are dropped one by one, so a test
        // only sees the screens its clicks opened.
        while (intent != null && intent.getComponent() != null && intent.getComponent().getClassName().startsWith("com.lorrolor")) {
            intent = shadowOf(main).getNextStartedActivity();
        }
        return intent;
    }

    /**
     * Asserts the next started screen is the given class; if nothing was started the getComponent
     * call throws a NullPointerException and fails the test.
     */
    private Intent next(Class<?> screen) {
        Intent intent = nextScreen();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * setup drives the new activity through create, start and resume with the given intent.
     */
    private static <T extends Activity> ActivityController<T> open(Intent intent, Class<T> screen) {
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /**
     * Clicks a home entry of main, asserts it opened the given screen, and builds that screen.
     */
    private <T extends Activity> ActivityController<T> home(int entry, Class<T> screen) {
        main.findViewById(entry).performClick();
        return open(next(screen), screen);
    }

    /** home -> 分类找药 -> room -> disease: the goods list */
    private Activity categoryList(int room, int disease) throws Exception {
        // The category screen must show its six rooms and have a disease adapter before the
        // clicks.
        Activity category = home(R.id.qlk_id_home_category, WB_MedicineCategorySearchActivity.class).get();
        ListView rooms = category.findViewById(R.id.medicineCategorySearch_category_lv);
        GridView diseases = category.findViewById(R.id.medicineCategorySearch_childCategory_gv);
        MarketRun.until(() -> rooms.getCount() == 6 && diseases.getAdapter() != null);
        // The room click fills the disease grid for that room; the disease index is then taken
        // within it.
        rooms.performItemClick(null, room, 0);
        diseases.performItemClick(null, disease, 0);
        Intent list = next(WB_CommonGoodsActivity.class);
        // Category goods lists use the department list API.
        assertEquals(MyConfig.DEPT_LIST_API, list.getStringExtra(WB_CommonGoodsFragment.GOODS_URL));
        return open(list, WB_CommonGoodsActivity.class).get();
    }

    /**
     * The grid id names the pull-to-refresh wrapper, so the inner GridView is taken from it.
     */
    private static GridView goods(Activity list) {
        return ((PullToRefreshAdapterViewBase<GridView>) list.findViewById(R.id.qlk_id_goods_gridview)).getRefreshableView();
    }

    /**
     * Items are cast to JsonBean; a non-bean item throws a ClassCastException.
     */
    private static JsonBean item(AdapterView<?> view, int position) {
        return (JsonBean) view.getItemAtPosition(position);
    }

    /** a user's drag upward at the end of the goods grid */
    private static void pullUp(Activity list) {
        // The grid must be at its last row for a pull up to count; it is laid out, scrolled there
        // with setSelection, and laid out again so the scroll takes effect.
        PullToRefreshAdapterViewBase<GridView> ptr = list.findViewById(R.id.qlk_id_goods_gridview);
        layout(list);
        GridView grid = ptr.getRefreshableView();
        grid.setSelection(grid.getCount() - 1);
        layout(list);
        // The gesture starts 10 pixels above the wrapper's bottom, at its horizontal middle.
        float x = ptr.getWidth() / 2f, y = ptr.getHeight() - 10f;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_UP};
        // Down at y, moves to y-20, y-40 and y-600, then up at y-600: a 600-pixel drag upward,
        // timed 0, 10, 20, 30 and 40 ms.
        float[] ys = {y, y - 20, y - 40, y - 600, y - 600};
        for (int i = 0; i < actions.length; i++) {
            // Each event is recycled after dispatch because obtain takes it from a shared pool.
            MotionEvent event = MotionEvent.obtain(0, i * 10, actions[i], x, ys[i], 0);
            ptr.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** a tap on the body picture where the hit-test map (90x160) has pixel (mx, my) */
    private static void touch(WB_BodySwitch body, int mx, int my) {
        // Scales the map pixel's centre to the display: on a 360-pixel-wide, 640-pixel-high
        // display, (45, 15) gives x = 45.5 × 360 / 90 = 182 and y = 15.5 × 640 / 160 − 20 = 42.
        DisplayMetrics display = body.getResources().getDisplayMetrics();
        float x = (mx + 0.5f) * display.widthPixels / 90f;
        // The 20 is subtracted after scaling, so the point is moved up by 20 screen pixels.
        float y = (my + 0.5f) * display.heightPixels / 160f - 20;
        MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0);
        // Only a down event is sent, straight to the frame, and it is enough to open the part
        // screen.
        body.findViewById(R.id.myframe).dispatchTouchEvent(event);
        event.recycle();
    }
}

/*
 * Each test starts from a freshly built MainActivity showing its home fragment, with the app's API
 * URL pointed at the local market server by MarketRun. Behaviour is checked through the activity's
 * views, its fragment manager, shared preferences and Robolectric's shadows. A fragment counts as
 * shown only when it is both found by its tag and visible.
 */
package com.talralin.market.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.talralin.market.MarketRun;
import com.talralin.market.R;
import com.talralin.market.activity.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity main;

    @Before
    public void start() throws Exception {
        // The server's URL must be in MyConfig before the activity is built, so that startup reads
        // its config from that server.
        MarketRun.server();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MarketRun.until(() -> shown("TabSearchFragment"));
    }

    private boolean shown(String tag) {
        Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
        // findFragmentByTag also returns fragments that are added but hidden, so visibility is
        // what tells the selected tab apart.
        return f != null && f.isVisible();
    }

    @Test
    public void startsOnTheHomeTabWithFiveTabs() {
        for (int id : new int[] { R.id.main_tab_search, R.id.main_tab_consult, R.id.main_tab_health_card,
                R.id.main_tab_discover, R.id.main_tab_cart }) {
            assertNotNull(main.findViewById(id));
        }
        // Proves the home page URL came from the config served locally, not from a bundled
        // default.
        assertTrue(MyConfig.HOME_PAGE_API.startsWith("http://127.0.0.1:"));
    }

    @Test
    public void eachTabShowsItsFragmentAndConsultAsksForLogin() throws Exception {
        // Ids are stored as strings so ids and tags share one array. The search tab comes last, so
        // the loop ends where it began. Consult is clicked separately because it opens
        // LoginActivity rather than a tab fragment.
        String[][] tabs = { { "" + R.id.main_tab_health_card, "TabCardNoLoginFragment" },
                { "" + R.id.main_tab_discover, "TabDiscoverFragment" }, { "" + R.id.main_tab_cart, "TabCartFragment" },
                { "" + R.id.main_tab_search, "TabSearchFragment" } };
        for (final String[] tab : tabs) {
            main.findViewById(Integer.parseInt(tab[0])).performClick();
            MarketRun.until(() -> shown(tab[1]));
        }
        main.findViewById(R.id.main_tab_consult).performClick();
        // getNextStartedActivity returns the intent the click tried to start; Robolectric does not
        // open that screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cartBadgeHidesZeroAndCapsAt99() {
        TextView badge = (TextView) main.findViewById(R.id.qlk_id_good_cart_num_textview);
        // The cases run in sequence, so "7" after "0" also checks that a hidden badge shows again.
        String[][] cases = { { "0", null }, { "7", "7" }, { "150", "99" } };
        for (String[] c : cases) {
            MyApplication.base_sp.putString("cart_num", c[0]);
            main.showUpdateCartNum();
            if (c[1] == null) {
                assertEquals(View.GONE, badge.getVisibility());
            } else {
                assertEquals(View.VISIBLE, badge.getVisibility());
                assertEquals(c[1], badge.getText().toString());
            }
        }
    }

    @Test
    public void deviceIdIsOwnWithoutThePhonesIdOrItsWifiAddress() {
        MyApplication app = (MyApplication) main.getApplication();
        assertNotEquals("020000000000", app.getDeviceId_2()); // the Wi-Fi address every app is given now
        ShadowTelephonyManager phone = shadowOf(app.getSystemService(TelephonyManager.class));
        phone.setReadPhoneStatePermission(false); // as for ordinary apps now
        // The permission is restored in finally, so the change cannot outlast this assertion even
        // when it fails.
        try {
            assertNotNull(app.getDeviceId(app));
        } finally {
            phone.setReadPhoneStatePermission(true);
        }
    }

    @Test
    public void backTwiceWithinASecondExits() {
        main.onBackPressed();
        // The first press only shows the toast. The immediate second press falls within the window
        // that press opened and finishes the activity.
        assertEquals("快速再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}

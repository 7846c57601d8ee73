/*
 * Checks that DaoFactory builds a DAO from its implementation's simple class name, hands back the
 * same instance for a repeated name, and returns null rather than throwing for an unknown name.
 */
package com.talralin.market.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.talralin.market.bean.CartBean;
import com.talralin.market.db.impl.CartDaoImpl;
import com.talralin.market.db.impl.SearchRecordDaoImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DaoFactoryTest {

    @Test
    public void qlkDbNamesEachDaoClassMadeOnce() {
        Context context = RuntimeEnvironment.getApplication();
        IDao<CartBean> cart = DaoFactory.getDaoInstance(context, "CartDaoImpl");
        assertEquals(CartDaoImpl.class, cart.getClass());
        // assertSame, not assertEquals, so a cached instance is required rather than an equal new
        // one.
        assertSame(cart, DaoFactory.getDaoInstance(context, "CartDaoImpl"));
        assertEquals(SearchRecordDaoImpl.class, DaoFactory.getDaoInstance(context, "SearchRecordDaoImpl").getClass());
        assertNull(DaoFactory.getDaoInstance(context, "NoSuchDaoImpl"));
    }
}

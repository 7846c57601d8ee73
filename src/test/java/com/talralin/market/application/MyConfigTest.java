/*
 * Checks two parts of config handling without a server. First, an empty URL passed to
 * refreshNotNullURL reloads every mutable *_API field from the bundled appconf. Second, JsonUtil
 * turns nested objects, lists, nulls and string codes into JsonBean.
 */
package com.talralin.market.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talralin.market.R;
import com.talralin.market.bean.JsonBean;
import com.talralin.market.utils.IOUtil;
import com.talralin.market.utils.JsonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyConfigTest {

    @Test
    public void emptyUrlReloadsEveryApiFromAppconf() throws Exception {
        // Clearing one field and passing an empty URL forces the reload. The loop then proves that
        // every public static non-final field ending in _API was filled, not just the cleared one.
        MyConfig.LOGIN_API = "";
        MyConfig.refreshNotNullURL(RuntimeEnvironment.getApplication(), "");
        int apis = 0;
        for (Field f : MyConfig.class.getFields()) {
            if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && f.getName().endsWith("_API")) {
                assertTrue(f.getName(), ((String) f.get(null)).startsWith("http://api.market.example/"));
                apis++;
            }
        }
        // The count stops the loop from passing without checking anything if the reflection
        // matches no fields.
        assertTrue(apis > 40);
        assertEquals("http://api.market.example/v2.0/login", MyConfig.LOGIN_API);
        // GOOD_SKU_INFO lacks the _API suffix, so the loop skips it and it is checked here by
        // name.
        assertEquals("http://api.market.example/v2.0/goods_sku_info", MyConfig.GOOD_SKU_INFO);
    }

    @Test
    public void jsonReadsNestedModelsAndLists() throws Exception {
        String json = new String(IOUtil.toBytesByInputStream(RuntimeEnvironment.getApplication()
                .getResources().openRawResource(R.raw.citydata)), "utf-8");
        List<JsonBean> provinces = JsonUtil.getJsonParseData(json).getList("data");
        // Index 1 is the second province in the citydata resource; its first city and first
        // district come from that file.
        JsonBean city = provinces.get(1).getList("city").get(0);
        assertEquals("广州市", city.getString("name"));
        assertEquals("越秀区", city.getList("district").get(0).getString("name"));
        JsonBean bean = JsonUtil.getJsonParseData("{\"a\":{\"n\":5,\"x\":null},\"err_code\":\"440009\"}");
        assertEquals(5, bean.getModel("a").getInt("n"));
        assertEquals(null, bean.getModel("a").getString("x"));
        assertEquals(null, bean.getModel("missing"));
        assertEquals("440009", bean.getString(JsonBean.ERR_CODE));
    }
}

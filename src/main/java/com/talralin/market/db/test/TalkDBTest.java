/*
 * Exercises TalkDaoImpl on the test context's database. Each test builds its own DAO from
 * getContext(), calls one operation and logs the outcome through MyApplication.base_logs rather
 * than asserting it. No fields are shared, but the database is, so what the delete, query and
 * paging tests see depends on rows left by earlier calls such as testInsert.
 */
package com.talralin.market.db.test;

import android.test.AndroidTestCase;

import com.talralin.market.application.MyApplication;
import com.talralin.market.bean.notuse.TalkBean;
import com.talralin.market.db.impl.TalkDaoImpl;

import java.util.List;

public class TalkDBTest extends AndroidTestCase {


    public void testInsert() {
        //AndroidTestCase getContext()方法可以拿到contenxt
        TalkDaoImpl daoImpl = new TalkDaoImpl(getContext());

        // The bound is inclusive, so 301 rows are written for i = 0 to 300. The last argument runs
        // from "2014" to "2314", and only the first row gets "2014".
        for (int i = 0; i <= 300; i++) {
            TalkBean testInsert = new TalkBean("安卓", 0, "你好"+i, ""+(i + 2014));
            daoImpl.insert(testInsert);
        }
    }

    public void testDelete() {
        TalkDaoImpl daoImpl = new TalkDaoImpl(getContext());
        // Uses the same string as the last argument of the first row testInsert writes.
        daoImpl.delete("2014");
    }

    public void testUpdate() {
        TalkDaoImpl daoImpl = new TalkDaoImpl(getContext());
        TalkBean testUpdate = new TalkBean("苹果", 2, "hehe", "2016");
        daoImpl.update(testUpdate, "123");
    }

    public void testQuery() {
        TalkDaoImpl daoImpl = new TalkDaoImpl(getContext());
        // The query result is only logged as a string; nothing checks it.
        MyApplication.base_logs.i("System.out" ,""+ daoImpl.query("2016"));
    }

    public void testQueryAll() {
        TalkDaoImpl daoImpl = new TalkDaoImpl(getContext());
        List<TalkBean> result = daoImpl.queryAll();

        for (TalkBean bean : result) {
            MyApplication.base_logs.i("System.out" ,"testdb-->"+ bean);
        }

    }

    public void testQueryCount() {
        TalkDaoImpl daoImpl = new TalkDaoImpl(getContext());
        MyApplication.base_logs.i("System.out" ,"" +daoImpl.queryCount());

    }

    //分页查询
    public void testQueryPage() {
        TalkDaoImpl daoImpl = new TalkDaoImpl(getContext());
        // Arguments 1 and 2 go straight to queryPage; each returned bean is logged through its
        // toString.
        List<TalkBean> result = daoImpl.queryPage(1, 2);

        for (TalkBean b : result){
            MyApplication.base_logs.i("System.out",b.toString());
        }
    }

}

/*
 * Lets the user drill down province, then city, then district from a JSON file bundled as a raw
 * resource, reusing one adapter for every level. initWidget loads the top level through getData,
 * and listener attaches the item click handler. Each tap on a province or city swaps the list for
 * that item's children, appends the item's name to the header text and appends its id to ssq_ids,
 * separated by spaces. Tapping a district, or an item with no children, hands the header text and
 * the id string back to the calling activity with result code 200 and closes.
 */
package com.talralin.market.fragment.content;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.talralin.market.R;
import com.talralin.market.adapter.AddressCityAdapter;
import com.talralin.market.application.BaseFragment;
import com.talralin.market.application.MyApplication;
import com.talralin.market.bean.JsonBean;
import com.talralin.market.utils.IOUtil;
import com.talralin.market.utils.JsonUtil;

import java.util.List;

public class AddressAddCityFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    /**
     * These keys name the two result extras, which AddressAddModifyFragment.onActivityResult reads
     * back.
     */
    public static String ADDRESS_SELECTED = "address";
    public static String SSQ_IDS_SELECTED = "ssq_ids";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return init(inflater, R.layout.qlk_l_fragment_address_add_city);
    }


    TextView qlk_id_add_city_textview;
    ListView qlk_id_add_city_listview;
    View qlk_id_add_city_line;
    AddressCityAdapter adapter;

    private String ssq_ids;
    @Override
    public void initWidget() {
        qlk_id_add_city_textview = getViewById(R.id.qlk_id_add_city_textview);
        qlk_id_add_city_listview = getViewById(R.id.qlk_id_add_city_listview);
        qlk_id_add_city_line = getViewById(R.id.qlk_id_add_city_line);

        // The adapter starts empty and is filled by getData below.
        adapter = new AddressCityAdapter(getActivity(), null, null, null);
        setListViewStyle(qlk_id_add_city_listview, 1, false);
        qlk_id_add_city_listview.setAdapter(adapter);

        getData();

    }


    @Override
    public void onClick(View view) {
    }

    @Override
    public void noNetRefresh() {
    }



    //只允许加载到3级,${省}-${市}-${区}
    private int level = 1;
    String json_data ;
    public void getData() {
        //从raw资源读取省市区数据
        try {
            // Reads the whole resource into memory as UTF-8. Any I/O or parse failure is caught
            // and printed, leaving the list empty.
            json_data = new String(IOUtil.toBytesByInputStream(MyApplication.base_resource.openRawResource(R.raw.citydata)), "utf-8");

            // The top-level "data" array holds the provinces.
            List<JsonBean> city_list = JsonUtil.getJsonParseData(json_data).getList("data");

            adapter.update(city_list);
            adapter.notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void listener() {
        qlk_id_add_city_listview.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from the adapter's current list, so it belongs to whichever level is
        // showing.
        JsonBean bean = (JsonBean) parent.getItemAtPosition(position);

        //设置点击项的数值
        List<JsonBean> dataList = null;
        // level is 1 while provinces are shown and 2 while cities are shown.
        if (level == 1) {
            qlk_id_add_city_textview.setVisibility(View.VISIBLE);
            qlk_id_add_city_line.setVisibility(View.VISIBLE);
            dataList = bean.getList("city");//获取到city json数组
            //切换城市
            adapter.update(dataList);
            adapter.notifyDataSetChanged();

            level++;

            // Each id ends with a space, so province "11" followed by city "1101" gives "11 1101
            // ".
            ssq_ids = bean.getString("p_id") + " ";  //省份id

            qlk_id_add_city_textview.setText(bean.getString("name") + " ");  //点击后上一级显示的内容
        } else if (level == 2) {
            dataList = bean.getList("district");
            //切换区县
            adapter.update(dataList);
            adapter.notifyDataSetChanged();
            level++;

            ssq_ids = ssq_ids + bean.getString("c_id") + " ";  //城市id
            qlk_id_add_city_textview.setText( qlk_id_add_city_textview.getText() + bean.getString("name") + " ");  //点击后上一级显示的内容
        }

        // At level 3 neither branch above runs, so dataList stays null and a district tap lands
        // here. A province or city whose child list is empty or null also lands here, right after
        // its own name and id were appended.
        if (level > 3 || dataList ==null || dataList.size() == 0) {  //三级之后就关闭Activity
            // A province or city without children already has its name and id added above.
            if (bean.getString("d_id") != null) {
                qlk_id_add_city_textview.setText( qlk_id_add_city_textview.getText() + bean.getString("name"));  //点击后上一级显示的内容
                ssq_ids = ssq_ids + bean.getString("d_id"); //区
            }
            //回传城市名称,保存收货地址时用
            Intent data = new Intent();
            // The trim drops the trailing space left when the last tap was a province or city, for
            // example "Province City ".
            data.putExtra(ADDRESS_SELECTED, qlk_id_add_city_textview.getText().toString().trim());  //地址
            data.putExtra(SSQ_IDS_SELECTED, ssq_ids);  //id存储
            // The caller looks only at whether data is non-null, not at this code.
            getActivity().setResult(200, data);
            finish();

        }

    }


}

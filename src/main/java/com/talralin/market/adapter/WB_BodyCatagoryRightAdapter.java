/*
 * Converts disease JsonBeans into ChildCategoryModel items, passing "did" as the first and "name"
 * as the second constructor argument, and feeds them to the inherited adapter both at construction
 * and on update.
 */
package com.talralin.market.adapter;

import android.content.Context;

import com.talralin.market.bean.JsonBean;
import com.talralin.market.model.ChildCategoryModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 对症找药右侧的疾病表格：WB_ChildCategoryAdapter 的行，数据来自疾病 JsonBean（"did"、"name"）
 */
public class WB_BodyCatagoryRightAdapter extends WB_ChildCategoryAdapter {

	public WB_BodyCatagoryRightAdapter(Context ctx, List<JsonBean> beans) {
		super(ctx, toModels(beans));
	}

	public void update(List<JsonBean> beans) {
		update(toModels(beans));
	}

	private static ArrayList<ChildCategoryModel> toModels(List<JsonBean> beans) {
		ArrayList<ChildCategoryModel> models = new ArrayList<ChildCategoryModel>();
		// A null bean list yields an empty model list, so the parent adapter never receives null
		// from here.
		if (beans != null) {
			for (JsonBean bean : beans) {
				models.add(new ChildCategoryModel(bean.getString("did"), bean.getString("name")));
			}
		}
		return models;
	}
}

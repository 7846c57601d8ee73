/*
 * Holds one category with its id, name, selection flag and list of child categories.
 */
package com.talralin.market.model;

import java.util.ArrayList;

/**
 * 分类（科室），含其子分类
 */
public class CategoryModel {
	private String id;
	private String name;
	private boolean isSelected;
	/**
	 * Starts as an empty list, so the getter is non-null until the setter passes null; the getter
	 * hands out the list itself, so callers' changes show here.
	 */
	private ArrayList<ChildCategoryModel> childCategoryList = new ArrayList<ChildCategoryModel>();

	public CategoryModel(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public ArrayList<ChildCategoryModel> getChildCategoryList() {
		return childCategoryList;
	}

	public void setChildCategoryList(ArrayList<ChildCategoryModel> childCategoryList) {
		this.childCategoryList = childCategoryList;
	}
}

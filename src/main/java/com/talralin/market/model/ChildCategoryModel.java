/*
 * Id and name of one child category, set only in the constructor.
 */
package com.talralin.market.model;

/**
 * 子分类（疾病）
 */
public class ChildCategoryModel {
	private String id;
	private String name;

	public ChildCategoryModel(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}

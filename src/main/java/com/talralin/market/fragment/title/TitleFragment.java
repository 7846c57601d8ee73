/*
 * Base for title-bar fragments that gives empty network and no-network refresh callbacks, so
 * subclasses need not write them.
 */
package com.talralin.market.fragment.title;

import com.talralin.market.application.BaseFragment;

/**
 * 标题基础Fragment
 * 需要统一标题栏不同状态的时候继承此类
 * */
public abstract class TitleFragment extends BaseFragment {
	@Override
	public void netSuccess() {
	}

	@Override
	public void netFail() {
	}

	@Override
	public void noNetRefresh() {	
	}

}

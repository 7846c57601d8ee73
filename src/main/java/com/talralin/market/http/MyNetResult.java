package com.talralin.market.http;

/**
 * 网络请求结果回调: 成功, 失败, 无网络页面上的刷新
 */
public interface MyNetResult {

	void netSuccess();

	void netFail();

	void noNetRefresh();
}

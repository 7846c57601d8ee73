package com.talralin.market.activity;

import com.lorrolor.menu.Chat;

/**
 * 咨询页：MainActivity.toConsult 用与 Chat 相同的 extras 启动，就是客服聊天页。
 */
public class MyChatActivity extends Chat {
}

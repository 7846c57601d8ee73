/*
 * Static SDK entry points: mRMsg opens the MessageReceived screen for a user, mCloseMsg clears the
 * LorrolorUtils.receiving flag, and showChatNum broadcasts the stored chat count.
 */
package com.lorrolor.cache;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lorrolor.MessageReceived;
import com.lorrolor.db.ContrastedDbHelper;
import com.lorrolor.dbservice.LorrolorDbhelper;
import com.lorrolor.utils.LorrolorUtils;

/**
 * 
 * SDK方法
 */
public class MyMethod {
	 static ContrastedDbHelper contrastDbHelper;
	 static LorrolorDbhelper lorrolorDbHelper;
		/**
		 * 接受消息,返回客服与之交谈的消息列表
		 * @param userID  用户ID
		 * @param context 上下文
		 * */
	   public static void    mRMsg(Context context ,String userID){
	    	// Both branches start the same screen; an empty or null userID is passed on as an
	    	// empty string.
	    	if(!TextUtils.isEmpty(userID)){
	    		Intent in = new Intent(context, MessageReceived.class);
	    		// Needed because the context may not be an Activity, and starting an activity from
	    		// such a context requires a new task.
	    		in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    		in.putExtra("userid", userID);
	    		context.startActivity(in);
	    	}else{
	    		Intent in = new Intent(context, MessageReceived.class);
	    		in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    		in.putExtra("userid","");
	    		context.startActivity(in);
	    	}
	    }
	   public static void mCloseMsg() {
		   LorrolorUtils.receiving = false;
	   }
	   
	   /**
	    * 获取新消息
	    * @param context
	    */
	   public static void showChatNum(Context context) {
		   // Each call opens fresh helpers and replaces the ones held in the static fields.
		   contrastDbHelper = new ContrastedDbHelper(context);
		   lorrolorDbHelper = new LorrolorDbhelper(contrastDbHelper);
		   Intent realintent = new Intent();
		   // Same action and "total" extra as the broadcast Receivechat sends after each poll.
		   realintent.setAction("com.lorrolor.broadcast");
		   realintent.putExtra("total", lorrolorDbHelper.selectChat()+"");
		   context.sendBroadcast(realintent);
	   }
}

/*
 * Polls the agent server for chat messages and keeps the local store and unread counts current.
 * getmReceivechat queues a request carrying site id, user id and device id; its Handler parses the
 * JSON reply, writes unseen messages to the database on background threads and refreshes an open
 * Chat with the same setting id. For other sessions it recomputes the group's unread total and
 * broadcasts the overall count. LorrolorUtils.mTimer counts idle polls and stops receiving at 180.
 */
package com.lorrolor.cache;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.example.entity.ChatGrouplist;
import com.example.entity.ChatMsgEntity;
import com.lorrolor.MessageReceived;
import com.lorrolor.R;
import com.lorrolor.dbservice.LorrolorDbhelper;
import com.lorrolor.floatwindow.MyWindowManager;
import com.lorrolor.menu.Chat;
import com.lorrolor.menu.Listservice;
import com.lorrolor.thread.MyRunnable;
import com.lorrolor.thread.mHttpclient;
import com.lorrolor.utils.LorrolorUtils;
import com.lorrolor.utils.SharedPreferencesHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Receivechat {
	private static Receivechat mReceivechat = null;
	/**
	 * Counts re-runs after a what 20 reply; startRetries bounds attempts made while no agent
	 * server is known and is reset after the third.
	 */
	int requestRetries =0;
	int startRetries=0;
	private static int siteidState = -1;
	ArrayList<String> chatList;
	/**
	 * Latest overall count from selectChat, written inside the synchronized block and read by the
	 * posted broadcast.
	 */
	int chatTotal = 0;
	
	/**
	 * Receivechat实例
	 */
	public static Receivechat getInstance() {
		if (mReceivechat == null) {
			mReceivechat = new Receivechat();
		}
		return mReceivechat;
	}
		
	  public void  getmReceivechat(final Context context,final String userid, final LorrolorDbhelper lorrolorDbHelper){
		  final SharedPreferencesHelper prefsHelper = SharedPreferencesHelper.instance(context, "servicelist");
		  Handler myHandler = new Handler(){
				@Override    
	            public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
					case 10:
						Log.e("我的二十秒请求返回值",msg.obj+"");
						JSONObject jo;						
						try {
							jo = new JSONObject(msg.obj.toString());
							// Only result 1 carries sessions; any other result is handled as an
							// idle poll in the else branch.
							int result = jo.getInt("result");
							if(1==result){
								JSONArray jsonArray = jo.getJSONArray("chatSessions");
								chatList = new ArrayList<String>();
								JSONObject jsonObject;
								// Any session resets the idle timer and an empty list adds 5, so
								// from 0 it takes 36 empty polls in a row to reach 180 and call
								// mCloseMsg; the test fires only on exactly 180.
								if(jsonArray.length()>0){
									LorrolorUtils.mTimer = 0;
								}else {
									LorrolorUtils.mTimer = LorrolorUtils.mTimer +5;
								}
								if(LorrolorUtils.mTimer==180){
									MyMethod.mCloseMsg();
								}
								Log.e("Receivechat", "\u93b4\u6220\u6b91\u7481\u2103\u6902\u9363\ue7d2\u7d30"+LorrolorUtils.mTimer);
								for (int j = 0; j < jsonArray.length(); j++) {
									jsonObject = jsonArray.getJSONObject(j);
									final String sellerid = jsonObject.getString("sellerid");
									final String settingid = jsonObject.getString("settingid");
									final JSONArray msgs = jsonObject.getJSONArray("msgs");
									List<ChatMsgEntity> lc = new ArrayList<ChatMsgEntity>();
									int news = 0;
									for (int m = 0; m < msgs.length(); m++) {
										JSONObject js = msgs.getJSONObject(m);
										// Missing fields fall back to defaults: empty strings,
										// time 0 and send status "0".
										String content = js.optString("content", "");
										String fromuserid = js.optString("fromuserid", "");
										String fromusername = js.optString("fromusername", "");
										String msgid = js.optString("msgid", "");
										Long time = js.optLong("time",0);
										String sendstatus = js.optString("sendstatus","0");
										String type = js.optString("type", "");
										final ChatMsgEntity entity = new ChatMsgEntity();
										entity.setMsgid(msgid);
										entity.setSettingid(settingid);
										entity.setUserid(userid);
										entity.setSendstatus(sendstatus);
										entity.setUsername(fromusername);
										try {
											// The stored date is the local time from gettime, not
											// the time field read above; if gettime fails the date
											// stays unset.
											entity.setDate(Long.parseLong(LorrolorUtils.gettime()));
										} catch (NumberFormatException e) {
											Log.e("..........", "................");
										} catch (ParseException e) {
											Log.e("..........", "................");
										}
										entity.setMsgtype(type);
										entity.setSellerid(sellerid);
										// Images get flag "2", their url field (default "0") as
										// text and the content as source url; text messages get
										// flag "0" and the content as text; other types leave both
										// unset.
										if("image".equals(type)){
											entity.setIsComMeg("2");
											entity.setText(js.optString("url", "0"));
											entity.setSourceurl(content);
										}else if("text".equals(type)){
											entity.setIsComMeg("0");
											entity.setText(content);
										}
										// Checked here so the unread count is known before the
										// worker runs; the worker checks again before inserting.
										if (lorrolorDbHelper.checkednewlist(settingid, msgid)) news++;
										Handler handler = new Handler();
										// store the message off the UI thread, then refresh the open chat on it
								        new Thread(){
								            public void run() {
								                if(lorrolorDbHelper.checkednewlist(settingid, msgid)){
								                lorrolorDbHelper.add(entity);
								                }
								                handler.post(new Runnable() {
							                        @Override
							                        public void run() { 
							                        	lc.add(entity);
														// Refreshes only when the open chat shows this
														// message's setting id.
														if(Chat.settingid != null){
															if(Chat.settingid.equals(settingid)){
																Chat.Addchatinfo();
															}
														}
							                        }
							                    });
								            }
								        }.start();
									}
									final int fresh = news; // messages not stored before, the unread ones
									// Unread totals change only for sessions other than the one
									// open in Chat; a null Chat.settingid counts as not open.
									if(!settingid.equals(Chat.settingid)){
									    Handler handler = new Handler();
										new Thread(){
								            public void run() {								        	
								                  // one session at a time: its group's count, the total and its broadcast in order
								                  synchronized (Receivechat.this) {
								                    // Adds the new count to the stored total of each
								                    // matching group, e.g. fresh 2 and a stored total of
								                    // 3 give 5.
								                    int groupTotal = fresh;
								                    for (ChatGrouplist g : lorrolorDbHelper.selectChatGroup(userid)) {
								                        if (settingid.equals(g.getSettingid())) groupTotal = groupTotal + g.getTotal();
								                    }
								                    lorrolorDbHelper.updatet(userid, settingid, groupTotal);
								                    chatTotal = lorrolorDbHelper.selectChat();						
							        handler.post(new Runnable() {
							                        @Override
							                        public void run() {			
							                            MyWindowManager.updateUsedPercent(context, chatTotal+"");
							                            Intent realintent = new Intent();
							                            realintent.setAction("com.lorrolor.broadcast");
							                            realintent.putExtra("total", chatTotal+"");
							                            context.sendBroadcast(realintent);
							                           // The service list screen reloads only while
							                           // Listservice.mlistservice is 0.
							                           if( Listservice.mlistservice == 0){
							                              Listservice.refresh();	
							                            }
							                        }
							                });	
								                  }
								            }
								        }.start();		
									  }
									}
								 }else{
									 // A non-1 result advances the same idle timer; at 180 it
									 // stops the MessageReceived service and clears receiving.
									 LorrolorUtils.mTimer = LorrolorUtils.mTimer +5;
									 if(LorrolorUtils.mTimer ==180){
										 Intent in = new Intent(context, MessageReceived.class);
										 context.stopService(in);
										 LorrolorUtils.receiving = false;
									 }
									 Log.e("计时器", "jishiqi"+LorrolorUtils.mTimer);
								 }									
									
							} catch (JSONException e) {
								Log.e(".........", "json");
							}
						break;
					case 20:
						// Any what 20 reply re-queues the poll, at most 3 times over the life of
						// the instance.
						if(requestRetries<3){
							getmReceivechat(context ,userid, lorrolorDbHelper);
							requestRetries++;
						} else {
							Log.e(".........", "json");
						}
						break;
					default:
						break;
					}
			   }
			};
			// The query appends siteid, userid, pcid and action=getmsg to the agent server
			// address, e.g. s1, u1 and d1 give ?siteid=s1&userid=u1&pcid=d1&action=getmsg.
			if(LorrolorUtils.mAgentserver != null){
				Log.e("二十秒请求",LorrolorUtils.mAgentserver+"?siteid="+Getsiteid(context)+"&userid="+userid+"&pcid="+getDeviceId(context)+"&action="+"getmsg");
				mHttpclient.getInstance().addTask2(new MyRunnable(myHandler), LorrolorUtils.mAgentserver+"?siteid="+Getsiteid(context)+"&userid="+userid+"&pcid="+getDeviceId(context)+"&action="+"getmsg", myHandler);	 
			}else{
				// Reloads the addresses ListService saved, starts MessageReceived and calls itself
				// again; after 3 attempts it shows a toast and resets the count, so a later call
				// gets 3 more.
				LorrolorUtils.mAgentserver = prefsHelper.getValue("agentserver");
		    	LorrolorUtils.mFileserver = prefsHelper.getValue("fileserver");
		    	LorrolorUtils.mManageserver = prefsHelper.getValue("manageserver");
		    	LorrolorUtils.trailserver = prefsHelper.getValue("trailserver");
		    	if(startRetries<3){
		    		Intent inservice = new Intent(context,MessageReceived.class);
		    		context.startActivity(inservice);
		    		startRetries++;
		    		getmReceivechat(context,userid, lorrolorDbHelper);
		    	} else {
					Toast.makeText(context, R.string.toast_netexception, Toast.LENGTH_LONG ).show();	
					startRetries = 0;
				}				
			}
	   }	
	  
	/**
	 * Returns the id stored in the "siteid" preferences, or on first use cuts the text between
	 * "siteid[" and the first "]" out of the sdk asset and stores it; an IOException leaves the
	 * result null.
	 */
	public static String Getsiteid(Context context){
		final SharedPreferencesHelper prefsHelper = SharedPreferencesHelper.instance(context, "siteid");
		String	siteid = prefsHelper.getValue("siteid");
		siteidState = (siteid == null) ? -1 : 0;
		String siteidre = null;
		switch (siteidState) {
		case -1:
			InputStreamReader inputReader;
			try {
				inputReader = new InputStreamReader(context
						.getResources().getAssets().open("sdk"));
			
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line = "";
			String text = "";
			try {
				// Lines are joined with no separator, so the marker is found even if the asset
				// splits it across lines.
				while ((line = bufReader.readLine()) != null)
					text += line;
			} finally {
				bufReader.close();
			}
			siteidre = text.substring(text.indexOf("siteid["), text.indexOf("]")).substring("siteid[".length());
			prefsHelper.putValue("siteid", siteidre);
			} catch (IOException e) {
				Log.e("io","获取siteid");
			}
			break;
		case 0:
			siteidre = siteid;
			break;
		default:
			break;
		}
		Log.e("siteid", siteidre);
		return siteidre;
	}
	
	   /**
	    * Falls back to the current time from gettime when the telephony lookup throws, such as
	    * without the phone-state permission; if that also fails the result is null.
	    */
	   public static String getDeviceId(Context context) {
		    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String IMEI = null;
			try{
				IMEI = telephonyManager.getDeviceId();
			} catch (Exception e){
				try {
					IMEI = LorrolorUtils.gettime();
				} catch (ParseException e1) {
					Log.e("获取时间戳失败", "失败");
				}
			}
			return IMEI;
		}
}

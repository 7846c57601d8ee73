/*
 * Resolves the agent, file, manage and trail server addresses, then starts message polling.
 * getService reads them from the "servicelist" preferences when an agent server is stored;
 * otherwise it parses the site id from the sdk asset and requests a server list. Its Handler cuts
 * the reply apart, saves the values to preferences and copies them into the LorrolorUtils static
 * fields before calling Receivechat.getmReceivechat. Failures re-run getService, bounded by the
 * instance counters.
 */
package com.lorrolor.cache;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.lorrolor.R;
import com.lorrolor.dbservice.LorrolorDbhelper;
import com.lorrolor.thread.MyRunnable;
import com.lorrolor.thread.mHttpclient;
import com.lorrolor.utils.LorrolorUtils;
import com.lorrolor.utils.SharedPreferencesHelper;

public class ListService {
	private static ListService mListService = null;
	/**
	 * Counts re-runs after a what 20 reply or a setup exception, while httpRetries counts re-runs
	 * after a reply that fails to parse; each stops at 3, and because the instance is shared the
	 * counts carry across calls.
	 */
	int times = 0;
	int httpRetries =0;
	
	public static ListService getInstance() {
		if (mListService == null) {
			mListService = new ListService();
		}
		return mListService;
	}
	
	public void getService(final Context context, final String userid, final LorrolorDbhelper lorrolorDbHelper) {
		final SharedPreferencesHelper prefsHelper = SharedPreferencesHelper.instance(context, "servicelist");
		try{
			String siteidsub = LorrolorUtils.readSdkAsset(context);
			// Takes the text between "siteid[" and the first "]", e.g. "x siteid[s1] y" gives
			// "s1"; a missing marker or a "]" before it makes substring throw, and the outer catch
			// turns that into a retry.
			String siteid = siteidsub.substring(siteidsub.indexOf("siteid["), siteidsub.indexOf("]")).substring("siteid[".length());
			Log.e("网站的id", "+++++++++++++++"+siteid);
			Handler serverListHandler = new Handler(){
				public void handleMessage(android.os.Message msg) {
					Log.e("11111111111111111", "11111111111111111");
					super.handleMessage(msg);
					switch (msg.what) {
					case 10:
						if(!"".equals(msg.obj.toString())){
						try {
							Log.e("服务器列表",msg.obj.toString() );
							String servicelist = msg.obj.toString();
							// The file server value is kept from its first "http" to the end of
							// the element's contents.
							String fileserver = servicelist.substring(servicelist.indexOf("<fileserver>"),servicelist.indexOf("</fileserver>"));
							String mFileserver = fileserver
									.substring(fileserver.indexOf("http"),fileserver.length());
							
							String manageserver = servicelist.substring(servicelist.indexOf("<manageserver>"),servicelist.indexOf("</manageserver>"));
							// Keeps from "http" up to the first "]", which drops the CDATA closing
							// brackets around the address.
							String mManageserver = manageserver.substring(manageserver.indexOf("http"),manageserver.indexOf("]"));
							
							// A missing tag makes indexOf return -1 and substring throw, which
							// lands in the catch below and counts against httpRetries.
							String trailserver = servicelist.substring(servicelist.indexOf("<trailserver>"), servicelist.indexOf("</trailserver>"))
											.replace("<trailserver><![CDATA[", "")
											.replace("]]>", "");
							String agentserver = servicelist.substring(servicelist.indexOf("<agentserver>"), servicelist.indexOf("</agentserver>"))
											.replace("<agentserver><![CDATA[", "")
											.replace("]]>", "");
							// Saving these makes the next getService take the cached branch, and
							// the static fields are what Receivechat and GoodsRouted read to build
							// their requests.
							prefsHelper.putValue("agentserver", agentserver);
							prefsHelper.putValue("fileserver", mFileserver);
							prefsHelper.putValue("manageserver", mManageserver);
							prefsHelper.putValue("trailserver", trailserver);
							
							LorrolorUtils.mAgentserver = agentserver;
							LorrolorUtils.mFileserver = mFileserver;
							LorrolorUtils.mManageserver = mManageserver;
							LorrolorUtils.trailserver = trailserver;
							
							Receivechat.getInstance().getmReceivechat(context,userid, lorrolorDbHelper);
						} catch (Exception e) {
							if(httpRetries<3){
								getService(context, userid, lorrolorDbHelper);
								httpRetries++;
							}else {
								Toast.makeText(context, R.string.toast_netexception, Toast.LENGTH_LONG).show();								
							}
						}
						}else {
							// An empty reply shows a dialog whose neutral button runs the whole
							// lookup again, outside the retry counters.
							new AlertDialog.Builder(context)
							.setTitle("Chat Net Exception")
							.setNeutralButton("connection",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											getService(context, userid, lorrolorDbHelper);
									}
							})
							.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							}).show();							
						}
						break;
					case 20:
						if(times<3){							
							getService(context, userid, lorrolorDbHelper);	
							times++;
						}else {
							Log.e("获取服务器列表错误", "检查经检查吧");
						}
						break;
					default:
						break;
					}
					}
					
				};
			// Only agentserver decides the branch; the other three values are read back as stored.
			if(prefsHelper.getValue("agentserver") == null){
				mHttpclient.getInstance().addTask(new MyRunnable(serverListHandler), "http://downt.vendor.example/t2d/func/getflashserver.php?siteid="+siteid,serverListHandler);
			}else {
				LorrolorUtils.mAgentserver = prefsHelper.getValue("agentserver");
		    	LorrolorUtils.mFileserver = prefsHelper.getValue("fileserver");
		    	LorrolorUtils.mManageserver = prefsHelper.getValue("manageserver");
		    	LorrolorUtils.trailserver = prefsHelper.getValue("trailserver");
				Receivechat.getInstance().getmReceivechat(context, userid, lorrolorDbHelper);
			}
		}catch (Exception e) {
			if(times<3){							
				getService(context, userid, lorrolorDbHelper);
				times++;
		
			}else {
				Log.e("获取服务器列表错误", "检查经检查吧");
			}
		}
	}		
}

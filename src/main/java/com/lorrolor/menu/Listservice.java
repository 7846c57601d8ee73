/*
 * Shows the chat groups stored for one user and opens a Chat screen when one is tapped. onCreate
 * works out the user key from the intent, builds the database helper and fills mlist from
 * selectChatGroup; InitView then binds SdkListadapter, which draws each group name with a badge
 * for its total. The helper, list, adapter and user key are static so that refresh can reload and
 * redraw from outside the activity. ListS and mlistservice are public flags set when the screen is
 * created and destroyed.
 */
package com.lorrolor.menu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.entity.ChatGrouplist;
import com.lorrolor.R;
import com.lorrolor.cache.Receivechat;
import com.lorrolor.db.ContrastedDbHelper;
import com.lorrolor.dbservice.LorrolorDbhelper;
import com.lorrolor.view.MyListView;

import java.util.ArrayList;
import java.util.List;

public class Listservice extends Activity {

	static ContrastedDbHelper contrastDbHelper;
	static LorrolorDbhelper lorrolorDbHelper;
	static SdkListadapter sdkListadapter;
	/**
	 * Starts at 1 and is set to 0 each time this screen is created.
	 */
	public static int ListS = 1;
	static List<ChatGrouplist> mlist;
	MyListView myListView;
	ImageView sdt_list_back;
	/**
	 * Key passed to selectChatGroup, shared by onCreate and refresh; being static, it keeps the
	 * value set by the most recently created instance.
	 */
	static String userid=null;
	String useridchat;
	Boolean mface=true;
	String userids=null;
	/**
	 * 0 while a list screen is open, 1 after it is destroyed.
	 */
	public static int mlistservice=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.left);
		ListS = 0;
		mlistservice = 0;
		contrastDbHelper = new ContrastedDbHelper(Listservice.this);
		lorrolorDbHelper = new LorrolorDbhelper(contrastDbHelper);
		Intent intent=getIntent();
		useridchat=intent.getStringExtra("useridchat");
		// When useridchat is "0", the key is the site id, the fixed "_ISME9754_" infix, and then
		// either the passed userid or "guest" plus Receivechat.getDeviceId. For example, site "s1"
		// with no userid gives "s1_ISME9754_guest" followed by that value.
		if("0".equals(useridchat)){
			// A missing, empty or failing userid extra all fall back to the same guest id, so
			// userids is never null or empty when the key is built.
			try {
			 userids=intent.getStringExtra("userid");
			if(userids==null){
				userids="guest"+Receivechat.getDeviceId(Listservice.this);
			}else if("".equals(userids)){
				userids="guest"+Receivechat.getDeviceId(Listservice.this);
			}
			} catch (Exception e) {
				userids="guest"+Receivechat.getDeviceId(Listservice.this);
			}
			userid=Receivechat.Getsiteid(Listservice.this)+"_ISME9754_"+userids;
		}else{
			// Any other useridchat value uses the userid extra as given, without the guest
			// fallback.
			userid=intent.getStringExtra("userid");
		}
		
		mlist=new ArrayList<ChatGrouplist>();
		mlist.addAll(lorrolorDbHelper.selectChatGroup(userid));
		InitView();
		
	}

	/**
	 * Reloads the static list in place and notifies the adapter; the same list object is kept
	 * because the adapter reads mlist directly. The null checks make calls before InitView has run
	 * do nothing. Like any adapter change, this belongs on the main thread.
	 */
	public static void refresh(){
		if (mlist != null && sdkListadapter != null) {
			mlist.clear();
			mlist.addAll(lorrolorDbHelper.selectChatGroup(userid));
			sdkListadapter.notifyDataSetChanged();
		}
	}
	private void InitView() {
		sdt_list_back = (ImageView) findViewById(R.id.sdt_list_back);
		myListView = (MyListView) findViewById(R.id.sdk_service_list);
		sdt_list_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		sdkListadapter = new SdkListadapter();
		myListView.setAdapter(sdkListadapter);
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				Intent inte = new Intent(Listservice.this, Chat.class);
				
				// Indexes mlist at position - 1, so the clicked position is one above the list
				// index. The group's fields go to Chat as extras with useridup set to "1", and
				// finish removes this screen, so going back from Chat does not return here.
				ChatGrouplist chatGrouplist = mlist.get(position - 1);
					inte.putExtra("sellerid", chatGrouplist.getSellerid());
					inte.putExtra("userid", chatGrouplist.getUserid());
					inte.putExtra("useridup", "1");
					inte.putExtra("settingid", chatGrouplist.getSettingid());
					inte.putExtra("group", chatGrouplist.getMgroup());
					inte.putExtra("id", chatGrouplist.getId());
					inte.putExtra("imageurl", chatGrouplist.getImageurl());
					inte.putExtra("currency", chatGrouplist.getCurrency());
					inte.putExtra("price", chatGrouplist.getPrice());
					inte.putExtra("stock", chatGrouplist.getStock());
					inte.putExtra("category", chatGrouplist.getCategory());
					inte.putExtra("name", chatGrouplist.getName());
					inte.putExtra("username", chatGrouplist
							.getUsername());
					startActivity(inte);
					finish();
			
			}
		});
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mlistservice=1;
	}

	class SdkListadapter extends BaseAdapter {

		/**
		 * The row count is mlist's size; getItem and getItemId return null and 0, so rows are
		 * looked up in mlist directly.
		 */
		@Override
		public int getCount() {
			return mlist.isEmpty() ? 0 : mlist.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// Inflates the row once and keeps its two TextViews in a ViewHolder tag, so recycled
			// views skip the findViewById lookups.
			if (convertView == null) {
				convertView = LayoutInflater.from(Listservice.this).inflate(
						R.layout.setrvice_item, null);
				vh = new ViewHolder();
				vh.sdk_service_name = (TextView) convertView
						.findViewById(R.id.sdk_service_name);
				vh.sdk_service_total = (TextView) convertView
						.findViewById(R.id.sdk_service_total);

				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			
			Log.e("我的list", ""+(mlist.size()+mlist.get(position).getMgroup().toString()));
			vh.sdk_service_name.setText(mlist.get(position).getMgroup());
			int total = mlist.get(position).getTotal();
			// The badge is hidden first on every bind because convertView may come from a row that
			// showed a count; it is shown only for totals above 0, so 3 shows "3" and 0 leaves it
			// hidden.
			vh.sdk_service_total.setVisibility(View.INVISIBLE);
			if (total > 0) {
				vh.sdk_service_total.setText(total+"");
				vh.sdk_service_total.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		class ViewHolder {
			private TextView sdk_service_name;
			private TextView sdk_service_total;
			private RelativeLayout re;
		}
	}
	
}

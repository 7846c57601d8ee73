/*
 * Binds a list of ChatMsgEntity, held by reference, to chat rows. Changes to that list appear once
 * notifyDataSetChanged is called. There are two view types, so a recycled row always keeps the
 * side it was inflated for. getView inflates a row or reuses one and caches its children in a
 * ViewHolder. It then sets the time, the name, and either the text or an image that opens
 * MyDialogImage when tapped.
 */
package com.lorrolor.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.entity.ChatMsgEntity;
import com.lorrolor.R;
import com.lorrolor.menu.MyDialogImage;
import com.lorrolor.utils.LorrolorUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 聊天消息列表。isComMeg "0"/"2" 是客服发来的（左边），"1"/"3" 是自己发的（右边）；
 * "2"/"3" 是图片：text 为缩略图地址，sourceurl 为原图，localimage 为本地路径。
 */
public class ChatMsgAdapter extends BaseAdapter {

	private final Context context;
	private final List<ChatMsgEntity> data;
	/**
	 * In this pattern the date "yyyy-MM-dd" takes indices 0 to 9 and index 10 is the space, so
	 * substring(11) leaves "HH:mm:ss".
	 */
	private final SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public ChatMsgAdapter(Context context, List<ChatMsgEntity> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the id, so ids shift when items are inserted.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// This must cover every value getItemViewType returns, which are 0 and 1; otherwise
		// ListView recycling breaks.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		String c = data.get(position).getIsComMeg();
		// For example, "2" gives 0 (left), "3" gives 1 (right), and null gives 1.
		return ("0".equals(c) || "2".equals(c)) ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ChatMsgEntity entity = data.get(position);
		ViewHolder vh;
		// A non-null convertView comes from the same view type, so its tag is a ViewHolder built
		// for the same layout.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					getItemViewType(position) == 0 ? R.layout.chatting_item_msg_left
							: R.layout.chatting_item_msg_right, parent, false);
			vh = new ViewHolder();
			vh.tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
			vh.tvUserName = (TextView) convertView.findViewById(R.id.tv_username);
			vh.tvContent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
			vh.ivImage = (ImageView) convertView.findViewById(R.id.iv_chatimage);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		String time = sf.format(new Date(entity.getDate()));
		// 今天的消息只显示时分秒
		vh.tvSendTime.setText(LorrolorUtils.getMtime(time) ? time.substring(11) : time);
		// A null name is shown as an empty string, which also clears a name left over from a
		// recycled row.
		vh.tvUserName.setText(entity.getUsername() == null ? "" : entity.getUsername());
		boolean image = "2".equals(entity.getIsComMeg()) || "3".equals(entity.getIsComMeg());
		// Both branches set the visibility of both views, because a recycled row may last have
		// been used in the other mode.
		if (image) {
			vh.tvContent.setVisibility(View.GONE);
			vh.ivImage.setVisibility(View.VISIBLE);
			MyDialogImage.mImageloader(entity.getText(), vh.ivImage, context);
			// A new listener is attached on every bind so it captures this row's entity rather
			// than a previous one's.
			vh.ivImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent in = new Intent(context, MyDialogImage.class);
					// With no local file, the original image URL is opened, or the thumbnail
					// address when that is empty, and the literal "22" is passed as locationurl.
					if (TextUtils.isEmpty(entity.getLocalimage())) {
						in.putExtra("url", TextUtils.isEmpty(entity.getSourceurl())
								? entity.getText() : entity.getSourceurl());
						in.putExtra("locationurl", "22");
					} else {
						// With a local file, the thumbnail address and the local path are both
						// passed on.
						in.putExtra("url", entity.getText());
						in.putExtra("locationurl", entity.getLocalimage());
					}
					context.startActivity(in);
				}
			});
		} else {
			vh.ivImage.setVisibility(View.GONE);
			vh.tvContent.setVisibility(View.VISIBLE);
			vh.tvContent.setText(entity.getText());
		}
		return convertView;
	}

	static class ViewHolder {
		TextView tvSendTime;
		TextView tvUserName;
		TextView tvContent;
		ImageView ivImage;
	}
}

/*
 * A popup with four rows: take a photo, network prescription, local album and cancel. Each row
 * closes the popup and then tells the listener, if one is set, which row was chosen. The caller
 * can hide the network prescription row.
 */
package com.talralin.market.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.talralin.market.R;

/**
 * 添加处方照片：拍照上传 / 网络处方单 / 本地相册 / 取消
 */
public class PhotoPopupWindowPlus extends PopupWindow implements View.OnClickListener {

	private onPhotoPopupItemClickListener listener;

	public PhotoPopupWindowPlus(Context context, int width, int height) {
		// The true argument makes the popup focusable, so back and other keys reach it while it is
		// open.
		super(LayoutInflater.from(context).inflate(R.layout.qlk_l_popup_photo, null), width, height, true);
		setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.framework_popup_bg)));
		setOutsideTouchable(true);
		getContentView().findViewById(R.id.qlk_id_pop_photo_upload).setOnClickListener(this);
		getContentView().findViewById(R.id.qlk_id_pop_photo_net_prescription).setOnClickListener(this);
		getContentView().findViewById(R.id.qlk_id_pop_photo_album).setOnClickListener(this);
		getContentView().findViewById(R.id.qlk_id_pop_photo_cancel).setOnClickListener(this);
	}

	/** 是否显示“网络处方单” */
	public void setTvPopNetPrescriptionVisiable(boolean show) {
		// GONE rather than INVISIBLE, so the hidden row takes no space and the remaining rows
		// close up.
		getContentView().findViewById(R.id.qlk_id_pop_photo_net_prescription).setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void setOnPhotoPopupItemClickListener(onPhotoPopupItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// Cancel is also reported through the listener, so a caller can react to it, but only
		// after the popup is already closed.
		dismiss();
		if (listener == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.qlk_id_pop_photo_upload:
			listener.onPhotoUpload();
			break;
		case R.id.qlk_id_pop_photo_net_prescription:
			listener.onNetPrescription();
			break;
		case R.id.qlk_id_pop_photo_album:
			listener.onLocalAlbum();
			break;
		case R.id.qlk_id_pop_photo_cancel:
			listener.onCancel();
			break;
		default:
			break;
		}
	}

	public interface onPhotoPopupItemClickListener {
		void onPhotoUpload();

		void onNetPrescription();

		void onLocalAlbum();

		void onCancel();
	}
}

/*
 * Sets up the chat input bar once the layout has been inflated: a text field, send and plus
 * buttons, an emoji panel with its grid, and a plus panel with camera and photo buttons.
 * onFinishInflate looks up the child views and registers this layout as their listener, so every
 * field stays null until it has run. onClick routes each tap by view id. toggle and hideFaceView
 * leave at most one of the two panels open, and hideFaceView reports whether it closed anything.
 */
package com.capricorn;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.lorrolor.R;
import com.lorrolor.menu.Showcamera;
import com.lorrolor.menu.Showphoto;
import com.lorrolor.utils.FaceConversionUtil;

/**
 * 聊天输入栏：输入框、发送/加号按钮、表情面板和加号面板（拍照、相册）。
 * 有文字时显示发送按钮，没有时显示加号。
 */
public class FaceRelativeLayout extends RelativeLayout implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Looked up in onFinishInflate and null before it runs.
	 */
	private EditText et_sendmessage;
	private View btn_send, btn_plus, ll_facechoose, ll_plus;
	private GridView gv_face;

	public FaceRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);
		btn_send = findViewById(R.id.btn_send);
		btn_plus = findViewById(R.id.btn_plus);
		ll_facechoose = findViewById(R.id.ll_facechoose);
		ll_plus = findViewById(R.id.ll_plus);
		gv_face = (GridView) findViewById(R.id.gv_face);
		// The face, camera and photo buttons are not kept as fields, because only their click
		// listeners are needed.
		findViewById(R.id.btn_face).setOnClickListener(this);
		findViewById(R.id.btn_camera).setOnClickListener(this);
		findViewById(R.id.btn_photo).setOnClickListener(this);
		btn_plus.setOnClickListener(this);
		// Tapping the text field closes any open panel, as handled in onClick.
		et_sendmessage.setOnClickListener(this);
		gv_face.setOnItemClickListener(this);
		et_sendmessage.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The buttons are recomputed after every edit: an empty field shows plus and hides
				// send, and one typed character reverses that. INVISIBLE keeps each button's
				// layout space, so the swap does not move the other views.
				boolean empty = s.length() == 0;
				btn_send.setVisibility(empty ? View.INVISIBLE : View.VISIBLE);
				btn_plus.setVisibility(empty ? View.VISIBLE : View.INVISIBLE);
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_face) {
			toggle(ll_facechoose);
		} else if (id == R.id.btn_plus) {
			toggle(ll_plus);
		} else if (id == R.id.et_sendmessage) {
			hideFaceView();
		} else if (id == R.id.btn_camera) {
			hideFaceView();
			getContext().startActivity(new Intent(getContext(), Showcamera.class));
		} else if (id == R.id.btn_photo) {
			hideFaceView();
			getContext().startActivity(new Intent(getContext(), Showphoto.class));
		}
	}

	/** 选中的表情插到光标处 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// getSelectionStart returns -1 when the field has no cursor, and Editable.insert would
		// throw on that. Clamping it to 0 makes the emoji go at the start of the text instead.
		int start = Math.max(et_sendmessage.getSelectionStart(), 0);
		// The cast holds because toggle fills the grid with an ArrayAdapter<String>.
		et_sendmessage.getText().insert(start, (String) parent.getItemAtPosition(position));
	}

	private void toggle(View panel) {
		// The state is read before hideFaceView sets both panels to GONE. Tapping the button of an
		// open panel therefore only closes it. Tapping the button of a closed panel closes the
		// other panel and opens this one.
		boolean open = panel.getVisibility() == View.VISIBLE;
		hideFaceView();
		if (!open) {
			if (panel == ll_facechoose) {
				// The adapter is rebuilt each time the emoji panel opens, from a fresh copy of the
				// face list, so faces loaded after the first opening also appear.
				gv_face.setAdapter(new ArrayAdapter<String>(getContext(),
						R.layout.chat_face_item, FaceConversionUtil.getInstace().getFaces()));
			}
			((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(et_sendmessage.getWindowToken(), 0);
			panel.setVisibility(View.VISIBLE);
		}
	}

	/** 关闭打开着的面板；有面板被关闭时返回 true */
	public boolean hideFaceView() {
		// Returns true only when at least one panel was visible, so the caller can tell whether
		// this call closed anything.
		if (ll_facechoose.getVisibility() == View.VISIBLE
				|| ll_plus.getVisibility() == View.VISIBLE) {
			ll_facechoose.setVisibility(View.GONE);
			ll_plus.setVisibility(View.GONE);
			return true;
		}
		return false;
	}
}

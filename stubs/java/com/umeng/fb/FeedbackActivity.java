// Stand-in for the Umeng feedback SDK's feedback screen (not served by any registry): a text box and
// a send button. With no feedback service behind it, a sent text is kept in the SharedPreferences
// "umeng_fb" (key "feedback", one text a line) and the screen closes.
package com.umeng.fb;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

public class FeedbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final EditText text = new EditText(this);
		text.setHint("请输入您的意见");
		Button send = new Button(this);
		send.setText("发送");
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String feedback = text.getText().toString().trim();
				if (feedback.isEmpty()) {
					return;
				}
				SharedPreferences sp = getSharedPreferences("umeng_fb", MODE_PRIVATE);
				sp.edit().putString("feedback", sp.getString("feedback", "") + feedback + "\n").apply();
				Toast.makeText(FeedbackActivity.this, "感谢您的反馈", Toast.LENGTH_SHORT).show();
				finish();
			}
		});
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(text);
		layout.addView(send);
		setContentView(layout);
	}
}

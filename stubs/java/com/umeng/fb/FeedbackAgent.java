// Stand-in for the Umeng feedback SDK (not served by any registry). There is no feedback service
// behind it: startFeedbackActivity opens the stand-in's own plain feedback screen (FeedbackActivity),
// which keeps each text sent on the device.
package com.umeng.fb;

import android.content.Context;
import android.content.Intent;

public class FeedbackAgent {

	private final Context context;

	public FeedbackAgent(Context context) {
		this.context = context;
	}

	public void startFeedbackActivity() {
		context.startActivity(new Intent(context, FeedbackActivity.class));
	}
}

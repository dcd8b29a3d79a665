// Stand-in for Umeng feedback's FeedbackAgent, written for this project (feedback is not rebuilt): does nothing.
package com.umeng.fb;

import android.content.Context;

public class FeedbackAgent {

	public FeedbackAgent(Context context) {
	}

	public void sync() {
	}

	public void openAudioFeedback() {
	}

	public void openFeedbackPush() {
	}

	public void updateUserInfo() {
	}

	public void startFeedbackActivity() {
	}
}

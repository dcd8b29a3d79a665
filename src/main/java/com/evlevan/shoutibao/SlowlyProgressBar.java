package com.evlevan.shoutibao;

import android.view.View;
import android.widget.ProgressBar;

/**
 * The page loading bar: shown at 0 when loading starts, hidden when it reaches 100.
 */
public class SlowlyProgressBar {
	private ProgressBar progressBar;

	public SlowlyProgressBar(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	public void onProgressStart() {
		progressBar.setProgress(0);
		progressBar.setVisibility(View.VISIBLE);
	}

	public void onProgressChange(int newProgress) {
		progressBar.setProgress(newProgress);
		if (newProgress >= 100) {
			progressBar.setVisibility(View.GONE);
		}
	}

	public void destroy() {
		progressBar = null;
	}
}

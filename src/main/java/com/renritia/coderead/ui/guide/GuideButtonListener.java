/*
 * Sends a click to a static activity handler chosen by the type code, casting the stored activity
 * to the class that handler expects.
 */
package com.renritia.coderead.ui.guide;

import android.app.Activity;
import android.view.View;

import com.renritia.coderead.ui.order.OrderHistoryActivity;

/** 引导页按钮点击处理器 */
public final class GuideButtonListener implements View.OnClickListener {
	private final Activity activity;
	private final int type;

	public GuideButtonListener(Activity activity, int type) {
		this.activity = activity;
		this.type = type;
	}

	@Override
	public void onClick(View v) {
		// Codes 0 to 2 need a GuideActivity and any other code needs an OrderHistoryActivity;
		// otherwise the cast throws ClassCastException when the button is clicked.
		switch (type) {
			case 0: // 跳过按钮
				GuideActivity.handleSkipClick((GuideActivity) activity, v);
				break;
			case 1: // 下一页按钮
				GuideActivity.handleNextClick((GuideActivity) activity, v);
				break;
			case 2: // 开始使用按钮
				GuideActivity.handleStartClick((GuideActivity) activity, v);
				break;
			default:
				OrderHistoryActivity.onBackClick((OrderHistoryActivity) activity, v);
				break;
		}
	}
}

/*
 * Cycles an ImageView's background through drawable resources, one per fixed delay, looping from
 * the last back to the first until stop resets it to the first frame.
 */
package com.caldabex.util;

import android.widget.ImageView;

public class SceneAnimation {
	private long mBreakDelay;
	private int mDuration;
	private int[] mFrameRess;
	private ImageView mImageView;
	private boolean stoped = false;

	private int mLastFrameNo;

	public SceneAnimation(ImageView img, int[] res, int pDuration) {
		this.mImageView = img;
		this.mFrameRess = res;
		this.mDuration = pDuration;
		stoped = false;
		this.mLastFrameNo = (this.mFrameRess.length - 1);
		this.mImageView.setBackgroundResource(this.mFrameRess[0]);
		// Frame 0 is set again after the first delay, so it shows for two delays on start.
		playConstant(0);
	}

	private void playConstant(final int pFrameNo) {
		if (!stoped) {
			this.mImageView.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!stoped) {
						mImageView.setBackgroundResource(mFrameRess[pFrameNo]);
						if (pFrameNo == mLastFrameNo) {
							playConstant(0);
						} else {
							playConstant(pFrameNo + 1);
						}
					}
				}
			}, mDuration);
		}
	}

	public void stop() {
		stoped = true;
		mImageView.setBackgroundResource(mFrameRess[0]);
	}

}

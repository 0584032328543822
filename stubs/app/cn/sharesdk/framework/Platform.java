package cn.sharesdk.framework;

import android.graphics.Bitmap;

/**
 * Stand-in for the share SDK's platform, which lets the project's code run without the share
 * service: nothing is signed in to or sent to a server. A share is recorded in memory instead,
 * and the last one can be read back with getLastSharePlatform and getLastShare.
 */
public class Platform {
	private static Platform lastSharePlatform;
	private static ShareParams lastShare;

	private final String name;
	private boolean ssoDisabled;

	public Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** True asks for sign-in through a web page rather than the platform's own client app. */
	public void setSSODisabled(boolean disabled) {
		ssoDisabled = disabled;
	}

	public boolean isSSODisabled() {
		return ssoDisabled;
	}

	/** Records params as this platform's share; it becomes the last share. */
	public void share(ShareParams params) {
		lastSharePlatform = this;
		lastShare = params;
	}

	/** The platform of the last share, or null when nothing has been shared yet. */
	public static Platform getLastSharePlatform() {
		return lastSharePlatform;
	}

	/** The params of the last share, or null when nothing has been shared yet. */
	public static ShareParams getLastShare() {
		return lastShare;
	}

	/** The content of one share. */
	public static class ShareParams {
		private String title;
		private String titleUrl;
		private String text;
		private String imagePath;
		private Bitmap imageData;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		/** The link that the title opens. */
		public String getTitleUrl() {
			return titleUrl;
		}

		public void setTitleUrl(String titleUrl) {
			this.titleUrl = titleUrl;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		/** A local image file to share. */
		public String getImagePath() {
			return imagePath;
		}

		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}

		/** An image in memory to share. */
		public Bitmap getImageData() {
			return imageData;
		}

		public void setImageData(Bitmap imageData) {
			this.imageData = imageData;
		}
	}
}

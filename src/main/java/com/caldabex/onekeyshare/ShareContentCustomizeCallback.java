/*
 * Callback that receives a share platform together with its share parameters.
 */
package com.caldabex.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {

	public void onShare(Platform platform, Platform.ShareParams paramsToShare);
	
}

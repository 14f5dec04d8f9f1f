// Stand-in for the ShareSDK share service (cn.sharesdk.framework.ShareSDK), which no registry
// serves. Only the members the app calls; there is nothing to initialise.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}

}

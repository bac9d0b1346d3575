package com.tormevex.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 应用安装完成的广播，交给 PackageAddedHandler 上报安装并打开应用
 */
public class PackageAddedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		PackageAddedHandler.handlePackageAdded(context, intent);
	}
}

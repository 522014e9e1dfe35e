package com.ralvavex.launcher2;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Companion service that MainActivity starts on create. The code says nothing more of its work,
 * so it only runs as a started service.
 */
public class SydService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}

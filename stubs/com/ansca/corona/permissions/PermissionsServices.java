// Stand-in for the Corona runtime's PermissionsServices: the state of a permission, and the system's
// prompt for it.
package com.ansca.corona.permissions;

import android.content.Context;
import android.content.pm.PackageManager;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;

import java.util.Arrays;

public class PermissionsServices {
	private final Context context;

	public PermissionsServices(Context context) {
		this.context = context;
	}

	/** MISSING when the app's manifest does not request the permission. */
	public PermissionState getPermissionStateFor(String name) {
		try {
			String[] requested = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
			if (requested == null || !Arrays.asList(requested).contains(name)) {
				return PermissionState.MISSING;
			}
		} catch (PackageManager.NameNotFoundException e) {
			return PermissionState.MISSING;
		}
		return context.checkSelfPermission(name) == PackageManager.PERMISSION_GRANTED ? PermissionState.GRANTED : PermissionState.DENIED;
	}

	/** Asks the system for the permission; the answer goes to handler. */
	public void requestPermissions(PermissionsSettings settings, CoronaActivity.OnRequestPermissionsResultHandler handler) {
		CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
		int requestCode = activity.registerRequestPermissionsResultHandler(handler, settings);
		activity.requestPermissions(new String[] { settings.permission }, requestCode);
	}
}

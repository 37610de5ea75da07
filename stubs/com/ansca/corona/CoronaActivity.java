// Stand-in for the Corona runtime's CoronaActivity: hosts the runtime and hands permission answers to
// the handlers registered for them.
package com.ansca.corona;

import android.app.Activity;
import android.os.Bundle;

import com.ansca.corona.permissions.PermissionsSettings;

import java.util.HashMap;
import java.util.Map;

public class CoronaActivity extends Activity {
	public interface OnRequestPermissionsResultHandler {
		void onHandleRequestPermissionsResult(CoronaActivity activity, int requestCode, String[] permissions, int[] grantResults);
	}

	private CoronaRuntime runtime;
	private final Map<Integer, OnRequestPermissionsResultHandler> handlers = new HashMap<>();
	private final Map<OnRequestPermissionsResultHandler, PermissionsSettings> settings = new HashMap<>();
	private int lastRequestCode = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CoronaEnvironment.activity = this;
		runtime = new CoronaRuntime();
	}

	@Override
	protected void onPause() {
		super.onPause();
		runtime.tell(CoronaRuntimeListener::onSuspended);
	}

	@Override
	protected void onResume() {
		super.onResume();
		runtime.tell(CoronaRuntimeListener::onResumed);
	}

	@Override
	protected void onDestroy() {
		runtime.exit();
		super.onDestroy();
	}

	public CoronaRuntime getRuntime() {
		return runtime;
	}

	/** @return the request code that the handler answers. */
	public int registerRequestPermissionsResultHandler(OnRequestPermissionsResultHandler handler, PermissionsSettings permissionsSettings) {
		handlers.put(++lastRequestCode, handler);
		settings.put(handler, permissionsSettings);
		return lastRequestCode;
	}

	public PermissionsSettings unregisterRequestPermissionsResultHandler(OnRequestPermissionsResultHandler handler) {
		handlers.values().remove(handler);
		return settings.remove(handler);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		OnRequestPermissionsResultHandler handler = handlers.get(requestCode);
		if (handler != null) {
			handler.onHandleRequestPermissionsResult(this, requestCode, permissions, grantResults);
		}
	}
}

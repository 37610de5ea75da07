// Stand-in for the Corona runtime's CoronaRuntimeTaskDispatcher: runs tasks later on the runtime's
// thread, here Android's main Looper.
package com.ansca.corona;

import android.os.Handler;
import android.os.Looper;

import com.naef.jnlua.LuaState;

public class CoronaRuntimeTaskDispatcher {
	private final CoronaRuntime runtime;

	public CoronaRuntimeTaskDispatcher(LuaState L) {
		// L is ignored here, unlike Corona's dispatcher, which serves the runtime that owns L.
		runtime = CoronaEnvironment.getCoronaActivity().getRuntime();
	}

	public void send(final CoronaRuntimeTask task) {
		new Handler(Looper.getMainLooper()).post(() -> task.executeUsing(runtime));
	}
}

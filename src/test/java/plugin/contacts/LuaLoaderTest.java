package plugin.contacts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.luaj.vm2.LuaValue;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LuaLoaderTest {
	private final ActivityController<CoronaActivity> controller = Robolectric.buildActivity(CoronaActivity.class).setup();
	private final CoronaRuntime runtime = controller.get().getRuntime();

	/** Runs script as the app's main.lua, then the runtime's pending tasks; returns the global result. */
	private LuaValue run(String script) {
		runtime.run("contacts = require 'plugin.contacts'\n" + script);
		shadowOf(Looper.getMainLooper()).idle();
		return runtime.getLuaState().getGlobals().get("result");
	}

	@Test
	public void requireGivesTheLibrary() {
		assertEquals("function function function", run("result = type(contacts.get) .. ' ' .. type(contacts.requestAccess) .. ' ' .. type(contacts.canAccess)").tojstring());
	}

	@Test
	public void exitTellsEveryListener() {
		run("");
		final List<CoronaRuntime> exited = new ArrayList<>();
		CoronaEnvironment.addRuntimeListener(new CoronaRuntimeListener() {
			public void onLoaded(CoronaRuntime runtime) {}
			public void onStarted(CoronaRuntime runtime) {}
			public void onSuspended(CoronaRuntime runtime) {}
			public void onResumed(CoronaRuntime runtime) {}
			public void onExiting(CoronaRuntime runtime) { exited.add(runtime); }
		});
		controller.destroy();
		assertEquals(List.of(runtime), exited);
	}
}

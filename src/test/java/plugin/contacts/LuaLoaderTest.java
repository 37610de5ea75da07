package plugin.contacts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class LuaLoaderTest {
	private final ActivityController<CoronaActivity> controller = Robolectric.buildActivity(CoronaActivity.class).setup();
	private final CoronaActivity activity = controller.get();
	private final CoronaRuntime runtime = activity.getRuntime();
	private final ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
	private static final String LISTENER = "function listener(event) result = event.name .. ' ' .. event.type .. ' ' .. event.status end\n";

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

	/** Calls requestAccess, then answers the system's permission prompt as the user would. */
	private String prompt(boolean allow) {
		assertEquals(LuaValue.NIL, run(LISTENER + "contacts.requestAccess(listener)"));
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(List.of(Manifest.permission.READ_CONTACTS), List.of(request.requestedPermissions));
		if (allow) {
			application.grantPermissions(request.requestedPermissions);
		}
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] { allow ? 0 : -1 });
		return run("").tojstring();
	}

	private void leaveOutOfManifest() {
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).requestedPermissions = new String[0];
	}

	@Test
	public void canAccessTellsThePermissionState() {
		assertEquals("denied", run("result = contacts.canAccess()").tojstring());
		application.grantPermissions(Manifest.permission.READ_CONTACTS);
		assertEquals("access granted", run("result = contacts.canAccess()").tojstring());
		leaveOutOfManifest();
		assertEquals("missing from build.settings", run("result = contacts.canAccess()").tojstring());
	}

	@Test
	public void requestAccessReportsAnAllowedPrompt() {
		assertEquals("contacts requestAccess access granted", prompt(true));
	}

	@Test
	public void requestAccessReportsARefusedPrompt() {
		assertEquals("contacts requestAccess denied", prompt(false));
	}

	@Test
	public void requestAccessWithoutPrompt() {
		application.grantPermissions(Manifest.permission.READ_CONTACTS);
		assertEquals("contacts requestAccess access granted already",
				run(LISTENER + "contacts.requestAccess({ contacts = function(self, event) listener(event) end }) assert(result == nil)").tojstring());
		leaveOutOfManifest();
		assertEquals("contacts requestAccess missing from build.settings", run("contacts.requestAccess(listener)").tojstring());
		assertEquals(null, shadowOf(activity).getLastRequestedPermission());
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

/*
 * Tests the library that require 'plugin.contacts' gives, in a Robolectric CoronaActivity whose
 * resolver reaches ContactsProvider's SQLite tables. Each test seeds contacts through the resolver
 * and sets the READ_CONTACTS state by granting it, answering a prompt or dropping it from the
 * package's requested permissions. run then requires the plugin, runs a script, idles the main
 * Looper so posted listener calls happen, and returns the global result. Events from get are
 * flattened by the dump function in GET, so each assertion compares one string.
 */
package plugin.contacts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentUris;
import android.content.ContentValues;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;

import com.android.providers.contacts.ContactsProvider;
import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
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
	/**
	 * Field initializers run for each test's new instance, so every test gets its own activity and
	 * runtime, and setup() has already set CoronaEnvironment.activity.
	 */
	private final ActivityController<CoronaActivity> controller = Robolectric.buildActivity(CoronaActivity.class).setup();
	private final CoronaActivity activity = controller.get();
	private final CoronaRuntime runtime = activity.getRuntime();
	private final ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
	/**
	 * Concatenation fails on a nil field, so the event must carry name, type and status; an
	 * allowed prompt gives "contacts requestAccess access granted".
	 */
	private static final String LISTENER = "function listener(event) result = event.name .. ' ' .. event.type .. ' ' .. event.status end\n";

	/** Calls get with a listener that prints the event, its tables' keys in order, to result. */
	private static final String GET = "function dump(v)\n"
			+ " if type(v) ~= 'table' then return tostring(v) end\n"
			+ " local keys, parts = {}, {}\n"
			+ " for k in pairs(v) do keys[#keys + 1] = k end\n"
			+ " table.sort(keys, function(a, b) return tostring(a) < tostring(b) end)\n"
			+ " for _, k in ipairs(keys) do parts[#parts + 1] = k .. '=' .. dump(v[k]) end\n"
			+ " return '{' .. table.concat(parts, ' ') .. '}'\n"
			+ "end\n"
			+ "contacts.get(function(event) result = dump(event) end)";

	@Before
	public void registerContactsProvider() {
		// Each test registers a new provider with fresh tables, so no rows carry over between
		// tests.
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
	}

	private long contact(String name) {
		ContentValues values = new ContentValues();
		values.put(ContactsContract.Contacts.DISPLAY_NAME, name);
		// The returned URI ends in the new contact's _id, which data needs as contact_id; a null
		// name stores a null display_name.
		return ContentUris.parseId(activity.getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, values));
	}

	/** Inserts a data row of the contact: its MIME type, then column, value pairs. */
	private void data(long contact, String mimetype, Object... columns) {
		ContentValues values = new ContentValues();
		values.put(ContactsContract.Data.CONTACT_ID, contact);
		values.put(ContactsContract.Data.MIMETYPE, mimetype);
		// columns alternate name and value, so an odd count throws at columns[i + 1]; toString
		// stores an int constant such as Phone.TYPE_MOBILE as its decimal string.
		for (int i = 0; i < columns.length; i += 2) {
			values.put((String) columns[i], columns[i + 1].toString());
		}
		activity.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
	}

	/** The event that get gives, read with access granted. */
	private String get() {
		application.grantPermissions(Manifest.permission.READ_CONTACTS);
		return run(GET).tojstring();
	}

	/** Runs script as the app's main.lua, then the runtime's pending tasks; returns the global result. */
	private LuaValue run(String script) {
		// After the first run, Lua's require returns what it cached in package.loaded rather than
		// loading the plugin again.
		runtime.run("contacts = require 'plugin.contacts'\n" + script);
		// Listener calls posted to the main Looper run here; until then result stays as the script
		// left it.
		shadowOf(Looper.getMainLooper()).idle();
		return runtime.getLuaState().getGlobals().get("result");
	}

	@Test
	public void requireGivesTheLibrary() {
		assertEquals("function function function", run("result = type(contacts.get) .. ' ' .. type(contacts.requestAccess) .. ' ' .. type(contacts.canAccess)").tojstring());
	}

	/** Calls requestAccess, then answers the system's permission prompt as the user would. */
	private String prompt(boolean allow) {
		// nil shows that requestAccess does not call the listener before the prompt is answered.
		assertEquals(LuaValue.NIL, run(LISTENER + "contacts.requestAccess(listener)"));
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(List.of(Manifest.permission.READ_CONTACTS), List.of(request.requestedPermissions));
		if (allow) {
			// Granted before the answer, as the system does, so a state check in the handler reads
			// granted.
			application.grantPermissions(request.requestedPermissions);
		}
		// 0 and -1 are PackageManager.PERMISSION_GRANTED and PERMISSION_DENIED.
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] { allow ? 0 : -1 });
		// An empty script just idles the Looper, where the answer's listener call runs, and reads
		// the result it set.
		return run("").tojstring();
	}

	private void leaveOutOfManifest() {
		// With no requested permissions, PermissionsServices.getPermissionStateFor gives MISSING
		// whatever has been granted.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).requestedPermissions = new String[0];
	}

	@Test
	public void canAccessTellsThePermissionState() {
		// The answer is denied rather than missing from build.settings, which shows the test
		// manifest requests READ_CONTACTS without granting it.
		assertEquals("denied", run("result = contacts.canAccess()").tojstring());
		application.grantPermissions(Manifest.permission.READ_CONTACTS);
		assertEquals("access granted", run("result = contacts.canAccess()").tojstring());
		leaveOutOfManifest();
		// The earlier grant still stands, but the manifest check comes first, so MISSING wins.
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
		// A table listener's contacts method is called with (table, event). The assert inside the
		// script shows that even an already granted answer waits for the Looper.
		assertEquals("contacts requestAccess access granted already",
				run(LISTENER + "contacts.requestAccess({ contacts = function(self, event) listener(event) end }) assert(result == nil)").tojstring());
		leaveOutOfManifest();
		assertEquals("contacts requestAccess missing from build.settings", run("contacts.requestAccess(listener)").tojstring());
		assertEquals(null, shadowOf(activity).getLastRequestedPermission());
	}

	@Test
	public void getGivesTheContacts() {
		long ann = contact("Ann");
		data(ann, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, "555-1", Phone.TYPE, Phone.TYPE_MOBILE);
		data(ann, Email.CONTENT_ITEM_TYPE, Email.DATA, "ann@example.com", Email.TYPE, Email.TYPE_WORK);
		data(ann, StructuredPostal.CONTENT_ITEM_TYPE, StructuredPostal.TYPE, StructuredPostal.TYPE_HOME, StructuredPostal.STREET, "1 Main St",
				StructuredPostal.POBOX, "12", StructuredPostal.CITY, "Springfield", StructuredPostal.REGION, "IL", StructuredPostal.POSTCODE, "62701",
				StructuredPostal.COUNTRY, "US");
		long bob = contact("Bob");
		data(bob, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, "555-2", Phone.TYPE, Phone.TYPE_HOME);
		data(bob, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, "555-3", Phone.TYPE, Phone.TYPE_WORK);
		// dump sorts keys as strings, so fields read addresses, emailAddresses, name,
		// phoneNumbers. Bob gets empty tables for the kinds he has none of, not nil.
		assertEquals("{contacts={1={addresses={1={city=Springfield country=US poBox=12 postalCode=62701 state=IL street=1 Main St type=home}} "
				+ "emailAddresses={1={email=ann@example.com type=work}} name=Ann phoneNumbers={1={number=555-1 type=mobile}}} "
				+ "2={addresses={} emailAddresses={} name=Bob phoneNumbers={1={number=555-2 type=home} 2={number=555-3 type=work}}}} "
				+ "name=contacts status=success type=getContacts}", get());
	}

	@Test
	public void getKeepsNamedContactsOnly() {
		// A nameless contact and one named by an email address are both left out.
		contact(null);
		contact("Bo");
		contact("ann@example.com");
		contact("Cy");
		assertEquals("{contacts={1={addresses={} emailAddresses={} name=Bo phoneNumbers={}} 2={addresses={} emailAddresses={} name=Cy phoneNumbers={}}} "
				+ "name=contacts status=success type=getContacts}", get());
	}

	@Test
	public void getGivesNilWhenNoContactIsKept() {
		contact("ann@example.com");
		// With no contact kept, the event has no contacts field at all, not an empty table.
		assertEquals("{name=contacts status=success type=getContacts}", get());
	}

	@Test
	public void getReadsUnmappedTypes() {
		long ann = contact("Ann");
		// Unmapped phone and email types read as other. The address with TYPE_CUSTOM is left out,
		// and only the work address remains.
		data(ann, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, "555-1", Phone.TYPE, Phone.TYPE_FAX_WORK);
		data(ann, Email.CONTENT_ITEM_TYPE, Email.DATA, "ann@example.com", Email.TYPE, Email.TYPE_CUSTOM);
		data(ann, StructuredPostal.CONTENT_ITEM_TYPE, StructuredPostal.TYPE, StructuredPostal.TYPE_CUSTOM, StructuredPostal.CITY, "Elsewhere");
		data(ann, StructuredPostal.CONTENT_ITEM_TYPE, StructuredPostal.TYPE, StructuredPostal.TYPE_WORK, StructuredPostal.CITY, "Springfield");
		assertEquals("{contacts={1={addresses={1={city=Springfield type=work}} emailAddresses={1={email=ann@example.com type=other}} "
				+ "name=Ann phoneNumbers={1={number=555-1 type=other}}}} name=contacts status=success type=getContacts}", get());
	}

	@Test
	public void getReportsDenied() {
		contact("Ann");
		// Without a grant, and again when the manifest lacks the permission, get reports denied
		// with no contacts.
		assertEquals("{name=contacts status=denied type=getContacts}", run(GET).tojstring());
		leaveOutOfManifest();
		assertEquals("{name=contacts status=denied type=getContacts}", run(GET).tojstring());
	}

	@Test
	public void exitTellsEveryListener() {
		// Requires the plugin before the test's listener is added, so exit must also reach
		// listeners added after loading.
		run("");
		final List<CoronaRuntime> exited = new ArrayList<>();
		CoronaEnvironment.addRuntimeListener(new CoronaRuntimeListener() {
			public void onLoaded(CoronaRuntime runtime) {}
			public void onStarted(CoronaRuntime runtime) {}
			public void onSuspended(CoronaRuntime runtime) {}
			public void onResumed(CoronaRuntime runtime) {}
			public void onExiting(CoronaRuntime runtime) { exited.add(runtime); }
		});
		// Destroy calls runtime.exit, which tells every listener onExiting and then clears the
		// static list, so no listener reaches a later test's runtime.
		controller.destroy();
		assertEquals(List.of(runtime), exited);
	}
}

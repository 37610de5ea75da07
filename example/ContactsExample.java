// The host's part of the example: puts the contacts of example/contacts.json on the device, runs
// example/main.lua in a CoronaActivity as the runtime runs an app's main.lua, answers the permission
// prompt and runs the runtime's pending tasks. Not a test: started by name,
//   mvn -q test -Dtest=ContactsExample [-Danswer=deny] [-Dscript=FILE] [-Dcontacts=FILE]
package plugin.contacts;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.ContactsContract;

import com.android.providers.contacts.ContactsProvider;
import com.ansca.corona.CoronaActivity;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ContactsExample {
	@Test
	public void run() throws Exception {
		// Registered before the resolver is used, so the inserts below and the plugin's queries
		// reach the same SQLite tables.
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		// setup() runs onCreate, which makes the runtime and sets CoronaEnvironment.activity; both
		// must exist before the script runs.
		ActivityController<CoronaActivity> controller = Robolectric.buildActivity(CoronaActivity.class).setup();
		CoronaActivity activity = controller.get();
		ContentResolver resolver = activity.getContentResolver();
		// The file is a JSON array of contacts. Each has an optional name and an optional data
		// array of rows keyed by Data column names.
		JSONArray contacts = new JSONArray(Files.readString(Path.of(System.getProperty("contacts", "example/contacts.json"))));
		for (int i = 0; i < contacts.length(); i++) {
			JSONObject contact = contacts.getJSONObject(i);
			ContentValues values = new ContentValues();
			values.put(ContactsContract.Contacts.DISPLAY_NAME, contact.optString("name", null));
			// The new _id, parsed from the returned URI, links each data row to its contact
			// through contact_id.
			long id = ContentUris.parseId(resolver.insert(ContactsContract.Contacts.CONTENT_URI, values));
			JSONArray rows = contact.optJSONArray("data");
			for (int j = 0; rows != null && j < rows.length(); j++) {
				JSONObject row = rows.getJSONObject(j);
				values = new ContentValues();
				values.put(ContactsContract.Data.CONTACT_ID, id);
				for (Iterator<String> columns = row.keys(); columns.hasNext();) {
					String column = columns.next();
					// Values go in through getString, so a JSON number 2 is stored as the string
					// "2".
					values.put(column, row.getString(column));
				}
				resolver.insert(ContactsContract.Data.CONTENT_URI, values);
			}
		}

		// Runs after all inserts, so a get call in the script sees every contact.
		activity.getRuntime().run(Files.readString(Path.of(System.getProperty("script", "example/main.lua"))));

		// Only the last request is answered; it is null when the script asked for no permission.
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		if (request != null) {
			// Any answer but deny, including none, allows.
			boolean allow = !"deny".equals(System.getProperty("answer"));
			if (allow) {
				// Granted before the result call so that a permission check in the handler reads
				// granted.
				shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
			}
			int[] results = new int[request.requestedPermissions.length];
			Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
			activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
		}
		// Runs the tasks posted to the main Looper, as CoronaRuntimeTaskDispatcher.send posts
		// them; the script's listeners would not run otherwise.
		shadowOf(Looper.getMainLooper()).idle();
		// Calls runtime.exit, which tells each listener onExiting and then clears the list.
		controller.destroy();
	}
}

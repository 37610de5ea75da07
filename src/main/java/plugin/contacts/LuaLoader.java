package plugin.contacts;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.ansca.corona.permissions.PermissionState;
import com.ansca.corona.permissions.PermissionsServices;
import com.ansca.corona.permissions.PermissionsSettings;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

/**
 * Implements the Lua interface of the contacts plugin.
 */
public class LuaLoader implements JavaFunction, CoronaRuntimeListener
{
	/**
	 * Used both as the event name and as the method name isListener looks for on a table listener.
	 */
	private static final String EVENT_NAME = "contacts";
	private CoronaRuntimeTaskDispatcher dispatcher = null;
	private CoronaRuntimeTaskDispatcher contactsDispatcher = null;
	/**
	 * Released and reset in onExiting.
	 */
	private int fListener = CoronaLua.REFNIL;
	private int contactsListener = CoronaLua.REFNIL;
	private int accessListener = CoronaLua.REFNIL;

	/**
	 * Creates a new Lua interface to this plugin.
	 */
	@SuppressWarnings("unused")
	public LuaLoader()
	{
		// Set up this plugin to listen for Corona runtime events to be received by methods
		// onLoaded(), onStarted(), onSuspended(), onResumed(), and onExiting().
		CoronaEnvironment.addRuntimeListener(this);
	}

	/**
	 * Called when this plugin is being loaded via the Lua require() function.
	 * @param L Reference to the Lua state that the require() function was called from.
	 * @return Returns the number of values that the require() function will return.
	 *         <p>
	 *         Expected to return 1, the library that the require() function is loading.
	 */
	@Override
	public int invoke( LuaState L )
	{
		// Register this plugin into Lua with the following functions.
		NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
			new get(),
			new requestAccess(),
			new canAccess()

		};

		// Argument 1 of require() is the module name. register leaves the library table on the
		// stack, which the return 1 hands back.
		String libName = L.toString( 1 );
		L.register( libName, luaFunctions );

		// Returning 1 indicates that the Lua require() function will return the above Lua library.
		return 1;
	}
	



	/** 
	* Reads the device contacts and dispatches them to the listener.
	* 
	* get(listener)
	* 
	* @param listener Listener for the callback event.
	* 
	* 
	* @return nil
	* 
	* 
	* 
	* 
	* The following events are returned:<ul>
	* <li>event.type:<ul><li>getContacts</li></ul></li>
	* <li>event.status:<ul><li>success</li><li>denied</li></ul></li>
	* 
	* 
	* <ul><li>event.contacts: an array of contacts, or nil if there are none</li>
	* 
	* <ul><li>each contact has the keys:<ul>
	* 
	* <li>name</li>
	* <li>phoneNumbers - {{type=..., number=...}}</li>
	* <li>emailAddresses - {{type=..., email=...}}</li>
	* <li>addresses</li>
	* 
	* </ul></ul></ul>
	* 
	* 
	* 
	* 
	* 
	*/
	private class get implements NamedJavaFunction {

		/**
		 * Gets the name of the Lua function as it would appear in the Lua script.
		 * @return Returns the name of the custom Lua function.
		 */
		@Override
		public String getName() {
			return "get";
		}

		/**
		 * This method is called when the Lua function is called.
		 */
		@Override
		public int invoke(final LuaState L) {
			
			final CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();

			CoronaLua.deleteRef(L, contactsListener);
			if (CoronaLua.isListener( L, 1, EVENT_NAME)) {
				// The listener reference is held in a field for the dispatch below. It stays
				// REFNIL when argument 1 is not a function or a table listener for "contacts".
				contactsListener = CoronaLua.newRef(L, 1);
			}
			else {
				contactsListener = CoronaLua.REFNIL;
			}
			
			
			final Runnable activityRunnable = new Runnable() {
				@Override
				public void run() {
				}
			};
			
			coronaActivity.runOnUiThread(activityRunnable);
	
			contactsDispatcher = new CoronaRuntimeTaskDispatcher(L);


		        final PermissionsServices services = new PermissionsServices( CoronaEnvironment.getApplicationContext() );
		        final PermissionState status = services.getPermissionStateFor( android.Manifest.permission.READ_CONTACTS );

		        // Only GRANTED reaches the contacts query below; DENIED and MISSING get the
		        // denied event.
		        if (status != PermissionState.GRANTED) {
					
					if ( CoronaLua.REFNIL != contactsListener ) {
						CoronaLua.newEvent( L, EVENT_NAME );

						L.pushString("denied");
						L.setField(-2, "status");


						L.pushString("getContacts");
						L.setField(-2, "type");


							//Dispatch event to library's listener
							try {
								CoronaLua.dispatchEvent( L, contactsListener, 0 );
								
							} catch(Exception ex) {
								ex.printStackTrace();
							}
						
					}
		        	
		        } else {
		        	ContentResolver cr = CoronaEnvironment.getApplicationContext().getContentResolver();
		        	Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
					
					boolean isFirstTimeRunningContacts = true;
		        	int index = 1;
		        	
					// The event table goes on the stack first, so the layout inside the loop is
					// event, contacts array, contact, sub-table. Each setField(-2) and rawSet(-2)
					// stores into the table just below the top.
					CoronaLua.newEvent( L, EVENT_NAME );
		        	
		        	while (cur.moveToNext()) {
		        		
						String display_name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
						
						//skip contacts whose display name is an e-mail address
						if (display_name != null && display_name.contains("@")) continue; //if display name is not null and it has a @ in it skip it
						// Contacts whose name is null or contains "@" are skipped before index is
						// used, so the kept contacts stay numbered 1..n with no gaps.
						if (display_name == null) continue; //if display name is null skip it
						
						if (isFirstTimeRunningContacts == true) {
							L.newTable();
							isFirstTimeRunningContacts = false;
							
						}
		        		
						//start of contact table
						L.newTable();
						
						//add name
						L.pushString(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
						L.setField(-2, "name");

						// The contact id is passed as a bound selection argument to the phone,
						// email and address queries for this contact.
						String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
						//start of phoneNumbers
						L.newTable();
						

						// With no phone number the phoneNumbers field is still set, to an empty
						// table rather than nil.
						if (cur.getInt(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)) > 0) {


							Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
							int phoneNumberIndex = 1;

							//start phone number loop
							while (pCur.moveToNext()) {
								L.newTable();
								
								
								String myTypeString = "other";
								
								int columnIndex = pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
								int myType = pCur.getInt(columnIndex);
								// Types other than home, mobile and work, such as work fax, are
								// reported as "other".
								switch(myType) {
		                            case ContactsContract.CommonDataKinds.Phone.TYPE_HOME: 
		                            myTypeString = "home";
		                            break; 

		                            case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE: 
		                            myTypeString = "mobile";
		                            break; 
		                            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK: 
		                            myTypeString = "work";
		                            break; 
		                            case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER: 
		                            myTypeString = "other";
		                            break; 
									default: 
									myTypeString = "other";
									break;
								}
								
								String myPhoneString = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
									
								L.pushString(myTypeString);
								L.setField(-2, "type");
								
								L.pushString(myPhoneString);
								L.setField(-2, "number");
								
								// Pops the entry table into phoneNumbers at phoneNumberIndex,
								// leaving phoneNumbers on top for the next row.
								L.rawSet(-2, phoneNumberIndex);

								phoneNumberIndex++;
								
							}
							//end of phone numbers loop
							
							pCur.close();

						}
						
						//end of phoneNumbers
						L.setField(-2, "phoneNumbers");
						
						// Per-contact counters start at 1 so each Lua array begins at index 1.
						int emailIndex = 1;
						int addressIndex = 1;
						
						//start of emailAddresses
						L.newTable();
						

						//emails
		                 Cursor emailCursor = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{id}, null);
		                //start of emails loop
		                 while (emailCursor.moveToNext()) {
							 L.newTable();
							 
		                 	String myTypeString = "other";
							
							int emailColumnIndex = emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE);
							int myEmailType = emailCursor.getInt(emailColumnIndex);
							// Email types other than home, work and mobile are reported as
							// "other".
							switch(myEmailType) {
			                            case ContactsContract.CommonDataKinds.Email.TYPE_HOME: 
			                            myTypeString = "home";
			                            break; 
			
			                            case ContactsContract.CommonDataKinds.Email.TYPE_WORK: 
			                            myTypeString = "work";
			                            break; 
			                            case ContactsContract.CommonDataKinds.Email.TYPE_OTHER: 
			                            myTypeString = "other";
			                            break; 
										case ContactsContract.CommonDataKinds.Email.TYPE_MOBILE: 
			                            myTypeString = "mobile";
										break;
										default: 
										myTypeString = "other";
										break;
							}
							
							String myEmailString = emailCursor.getString(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
								
							L.pushString(myTypeString);
							L.setField(-2, "type");
							
							L.pushString(myEmailString);
							L.setField(-2, "email");
							
							L.rawSet(-2, emailIndex);

							emailIndex++;
							
		                 }
							//end of email loop
							
							emailCursor.close();
						
						//end of email addressses
						L.setField(-2, "emailAddresses");

						//addresses
						//start of address
						L.newTable();
						
												
					    // Data rows are filtered by both contact id and the postal MIME type, so
					    // only structured postal address rows come back, with just the columns
					    // read below.
					    Cursor cursor = cr.query(ContactsContract.Data.CONTENT_URI,
					            new String[]{ ContactsContract.CommonDataKinds.StructuredPostal.STREET,
					                    ContactsContract.CommonDataKinds.StructuredPostal.CITY,
					                    ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE,
					                    ContactsContract.CommonDataKinds.StructuredPostal.REGION,
					                    ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
					                    ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY,
					                    ContactsContract.CommonDataKinds.StructuredPostal.POBOX},

					            ContactsContract.Data.CONTACT_ID + "=?" + " AND "
					                    + ContactsContract.Data.MIMETYPE + "=?",
					            new String[]{id,
					                    ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE}, null);

						//start of address loop - only the home, work and other address types are recorded
						while (cursor.moveToNext()) {
							
							String pobox = cursor.getString( cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POBOX));
							String street = cursor.getString( cursor.getColumnIndex ( ContactsContract.CommonDataKinds.StructuredPostal.STREET ) );
							String city = cursor.getString( cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY ));
							String state = cursor.getString( cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION ));
							String zip = cursor.getString( cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE ));
							String country = cursor.getString( cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY ));
							
							// "error" marks any address type other than home, work or other, for
							// example a custom type. Rows carrying it never start an address
							// table.
							String myTypeString = "error";
							
							int addressTypeIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE);
							int addressType = cursor.getInt(addressTypeIndex);
							switch(addressType) {
			                            case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME: 
			                            myTypeString = "home";
			                            break; 
			
			                            case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK: 
			                            myTypeString = "work";
			                            break; 
			                            case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER: 
			                            myTypeString = "other";
			                            break; 
							}
							
							boolean containsAddress = false;
							
							// start an address table only if the type is known and at least one of
							// street, pobox, city, state, zip or country is present
							
							if ((street != "4" && zip != "4" && street != null && street instanceof String && myTypeString != "error")
									|| (pobox != null && pobox instanceof String && myTypeString != "error" )
									|| (city != null && city instanceof String && myTypeString != "error" )
									|| (state != null && state instanceof String && myTypeString != "error" )
									|| (zip != null && zip instanceof String && myTypeString != "error" )
									|| (country != null && country instanceof String && myTypeString != "error" ))
							{
								containsAddress = true;
								L.newTable();
							}
							
							if (myTypeString != null && myTypeString instanceof String && myTypeString != "error" && containsAddress == true) {
								L.pushString(myTypeString);
								L.setField(-2, "type");
							}
							if (street != null && street instanceof String && myTypeString != "error" ) {
								L.pushString(street);
								L.setField(-2, "street");
							}
							
							if (pobox != null && pobox instanceof String && myTypeString != "error" && containsAddress == true) {
								L.pushString(pobox);
								L.setField(-2, "poBox");
							}
							if (city != null && city instanceof String && myTypeString != "error" && containsAddress == true ) {
								L.pushString(city);
								L.setField(-2, "city");
							}
							
							if (state != null && state instanceof String && myTypeString != "error" && containsAddress == true) {
								L.pushString(state);
								L.setField(-2, "state");
							}
							if (zip != null && zip instanceof String && myTypeString != "error" && containsAddress == true) {
								L.pushString(zip);
								L.setField(-2, "postalCode");
							}

							if (country != null && country instanceof String && myTypeString != "error") {
								L.pushString(country);
								L.setField(-2, "country");
							}
							
							// An entry is stored only when a table was pushed, so addressIndex
							// counts recorded addresses only, for example 1 and 2 when the second
							// of three rows had an unknown type.
							if (containsAddress == true) {
								L.rawSet(-2, addressIndex);
								addressIndex++;
							}
							
						}
						//end of address loop
						cursor.close();
						
						//end of addresses
						L.setField(-2, "addresses");

						//end of contact table
						L.rawSet(-2, index);
						index++;
		        		
		        	}
		        	cur.close();
		        	
					// With no kept contacts there is no array on the stack, so nil is pushed to
					// give the setField below a value and leave the event table at -2.
					if (isFirstTimeRunningContacts == true) {
						L.pushNil();
					}

					L.setField(-2, "contacts");
					
					L.pushString("success");
					L.setField(-2, "status");
					
					
					L.pushString("getContacts");
					L.setField(-2, "type");


						//Dispatch event to library's listener
						try {
							// Dispatches the event table on top of the stack to the listener
							// stored by this call. An exception thrown here is printed and invoke
							// still returns normally.
							CoronaLua.dispatchEvent( L, contactsListener, 0 );
							
						} catch(Exception ex) {
							ex.printStackTrace();
						}
		        	
		        }
			// Results reach Lua only through the listener event, which is dispatched before this
			// call returns; the Lua call itself returns nothing.
			return 0;
		}
	}
	
	
	
	/** 
		* Method for checking the access level and requesting permission and then calling a listener with the result
		* 
		* 
		* 
		* 
		* requestAccess(listener)
		* 
		* 
		* @param listener Listener for the callback event.
		* 
		* 
		* @return nothing.
		* 
		* 
		* 
		* 
		* The following events are returned:<ul>
		* <li>event.type:<ul><li>requestAccess</li></ul></li>
		* <li>event.status:<ul><li>missing from build.settings</li><li>access granted</li>	<li>access granted already</li><li>denied</li></ul></li>
		* 
		* 
		* 
		*/
		private class requestAccess implements NamedJavaFunction {

			/**
			 * Gets the name of the Lua function as it would appear in the Lua script.
			 * @return Returns the name of the custom Lua function.
			 */
			@Override
			public String getName() {
				return "requestAccess";
			}

			/**
			 * This method is called when the Lua function is called.
			 */
			@Override
			public int invoke(final LuaState L) {
				
		        final PermissionsServices services = new PermissionsServices( CoronaEnvironment.getApplicationContext() );
		        final PermissionState status = services.getPermissionStateFor( android.Manifest.permission.READ_CONTACTS );
		        final PermissionsSettings settings = new PermissionsSettings( android.Manifest.permission.READ_CONTACTS );

				
				CoronaLua.deleteRef(L, accessListener);
				if ( CoronaLua.isListener( L, 1, EVENT_NAME)) {
					// Holds the listener reference that LuaCallBackListenerTask dispatches to,
					// both here and from the permission result handler.
					accessListener = CoronaLua.newRef(L, 1);
				}
				else {
					accessListener = CoronaLua.REFNIL;
				}
				
				
				final Runnable activityRunnable = new Runnable() {
					@Override
					public void run() {
					}
				};
				
				final CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
				coronaActivity.runOnUiThread(activityRunnable);
		
				// The dispatcher is assigned before requestPermissions is called, because the
				// result handler sends its event through this same field.
				dispatcher = new CoronaRuntimeTaskDispatcher(L);
				
				// An already granted permission is reported without prompting the user.
				if (status == PermissionState.GRANTED) {
					LuaCallBackListenerTask listenerTask = new LuaCallBackListenerTask("status", "access granted already", "type", "requestAccess");
					dispatcher.send(listenerTask);
					
				} else if (status == PermissionState.MISSING) {
					// MISSING means the permission is absent from build.settings, so no request is
					// made.
					LuaCallBackListenerTask listenerTask = new LuaCallBackListenerTask("status", "missing from build.settings", "type", "requestAccess");
					dispatcher.send(listenerTask);
					
				}
                else {
                   

                    // Any other state shows the system permission prompt. The answer arrives in
                    // MyRequestPermissionsResultHandler.
                    MyRequestPermissionsResultHandler myRequestPermissionsResultHandler = new MyRequestPermissionsResultHandler();

                    services.requestPermissions(settings, myRequestPermissionsResultHandler);
                }
	
				return 0;
			}
		}
		
		
		private class MyRequestPermissionsResultHandler implements CoronaActivity.OnRequestPermissionsResultHandler
		{
		    @Override
		    public void onHandleRequestPermissionsResult(
		            CoronaActivity coronaActivity, int requestCode, String[] permissions, /* IN */
		            int[] grantResults ) /* IN */
		    {
		        // Unregistering makes the handler run once per request. The settings it returns
		        // are marked as serviced.
		        PermissionsSettings settings = coronaActivity.unregisterRequestPermissionsResultHandler( this );
		        if ( settings != null )
		        {
		            settings.markAsServiced();
		        }
		        
		        
		        // The outcome comes from re-reading the permission state, not from grantResults.
		        final PermissionsServices services = new PermissionsServices(coronaActivity );
		        final PermissionState status = services.getPermissionStateFor( android.Manifest.permission.READ_CONTACTS );
		        
		        if (status == PermissionState.GRANTED) {
					LuaCallBackListenerTask listenerTask = new LuaCallBackListenerTask("status", "access granted", "type", "requestAccess");
					dispatcher.send(listenerTask);
		        } else {
					LuaCallBackListenerTask listenerTask = new LuaCallBackListenerTask("status", "denied", "type", "requestAccess");
					dispatcher.send(listenerTask);
		        }

		        
		        
		    }
		}
		
	/** 
		* Method for checking the access level 
		* 
		* 
		* @param nothing.
		* 
		* 
		* @return returns a string.
		* 
		* 
		* 
		* 
		* The following values are returned:<ul>
		* <li>status:<ul><li>missing from build.settings</li><li>access granted</li><li>denied</li></ul></li>
		* 
		* 
		* 
		*/
		private class canAccess implements NamedJavaFunction {

			/**
			 * Gets the name of the Lua function as it would appear in the Lua script.
			 * @return Returns the name of the custom Lua function.
			 */
			@Override
			public String getName() {
				return "canAccess";
			}

			/**
			 * This method is called when the Lua function is called.
			 */
			@Override
			public int invoke(final LuaState L) {
				
		        final PermissionsServices services = new PermissionsServices( CoronaEnvironment.getApplicationContext() );
		        final PermissionState status = services.getPermissionStateFor( android.Manifest.permission.READ_CONTACTS );

				
				
				// Answers synchronously with one string and no listener event.
				if (status == PermissionState.GRANTED) {
					L.pushString("access granted");
					
				} else if (status == PermissionState.MISSING) {
					L.pushString("missing from build.settings");
					
				}
				
				else if (status == PermissionState.DENIED) {
					L.pushString("denied");
				}

	
				return 1;
			}
		}
	
		
		
		private class LuaCallBackListenerTask implements CoronaRuntimeTask {
			private String fValue = null;
			private String fKey = null;
			private String fValue2 = null;
			private String fKey2 = null;
			
			/**
			 * Arguments are key, value, key, value. For example ("status", "denied", "type",
			 * "requestAccess") produces the event {name="contacts", status="denied",
			 * type="requestAccess"}.
			 */
			public LuaCallBackListenerTask( String key, String value, String key2, String value2 ) {
				fValue = value;
				fKey = key;
				fValue2 = value2;
				fKey2 = key2;
			}
			
			@Override
			public void executeUsing(CoronaRuntime runtime) {
				try {
					LuaState L = runtime.getLuaState();
					if ( CoronaLua.REFNIL != accessListener ) {
						CoronaLua.newEvent( L, EVENT_NAME );

						L.pushString(fValue);
						L.setField(-2, fKey);
						
						// The second pair is optional; a null second key adds only the first
						// field.
						if (fKey2 != null) {
							L.pushString(fValue2);
							L.setField(-2, fKey2);
							
						}


							//Dispatch event to library's listener
							CoronaLua.dispatchEvent( L, accessListener, 0 );
						
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	
	
	

	/**
	 * Called after the Corona runtime has been loaded.
	 * @param runtime Reference to the CoronaRuntime object that has just been loaded/initialized.
	 */
	@Override
	public void onLoaded(CoronaRuntime runtime) {
	}

	/**
	 * Called after the Corona runtime has been started.
	 * @param runtime Reference to the CoronaRuntime object that has just been started.
	 */
	@Override
	public void onStarted(CoronaRuntime runtime) {
	}

	/**
	 * Called after the Corona runtime has been suspended.
	 * @param runtime Reference to the CoronaRuntime object that has just been suspended.
	 */
	@Override
	public void onSuspended(CoronaRuntime runtime) {
	}

	/**
	 * Called after the Corona runtime has been resumed after a suspend.
	 * @param runtime Reference to the CoronaRuntime object that has just been resumed.
	 */
	@Override
	public void onResumed(CoronaRuntime runtime) {
	}

	/**
	 * Called when the Corona runtime is exiting.
	 * @param runtime Reference to the CoronaRuntime object that is being terminated.
	 */
	@Override
	public void onExiting(CoronaRuntime runtime) {
		// Remove the Lua listener reference.
		CoronaLua.deleteRef( runtime.getLuaState(), fListener );
		// After reset, a later exit sees REFNIL instead of the deleted reference.
		fListener = CoronaLua.REFNIL;
	}
}

// Stand-in for the Corona runtime's PermissionState.
package com.ansca.corona.permissions;

public enum PermissionState {
	GRANTED,
	DENIED,
	/** The app's manifest does not request the permission. */
	MISSING
}

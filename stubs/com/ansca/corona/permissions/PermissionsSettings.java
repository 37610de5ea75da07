// Stand-in for the Corona runtime's PermissionsSettings: a permission request.
package com.ansca.corona.permissions;

public class PermissionsSettings {
	final String permission;
	private boolean serviced = false;

	public PermissionsSettings(String permission) {
		this.permission = permission;
	}

	public void markAsServiced() {
		serviced = true;
	}
}

/*
 * Holds one constant permission string, grouped under a nested permission class.
 */
package com.galvavan.app;

public final class Manifest
{
	public static final class permission
	{
		public static final String C2D_MESSAGE="com.galvavan.app.permission.C2D_MESSAGE";
	}

}

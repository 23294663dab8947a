// Stand-in for Google Play services' Api token (not served): names a service that a GoogleApiClient asks for.
package com.google.android.gms.common.api;

public final class Api {
	public final String name;

	public Api(String name) {
		this.name = name;
	}
}

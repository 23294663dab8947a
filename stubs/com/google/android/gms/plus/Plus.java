// Stand-in for Google+'s entry point (not served).
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;

public final class Plus {
	public static final Api API = new Api("plus");
	public static final People PeopleApi = new People();
}

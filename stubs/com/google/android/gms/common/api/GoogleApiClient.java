// Stand-in for Google Play services' API client, not served here: it only holds whether the player is signed in.
package com.google.android.gms.common.api;

public class GoogleApiClient {

	private boolean connected = false;

	public boolean isConnected() {
		return connected;
	}

	public void connect() {
		// Connects at once here; the library's connect is asynchronous.
		connected = true;
	}

	public void disconnect() {
		connected = false;
	}
}

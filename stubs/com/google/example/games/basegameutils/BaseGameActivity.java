// Stand-in for the games sample's BaseGameActivity, not served here: no sign-in service is reached. A new screen
// starts signed out; onStart reports the current state, beginUserInitiatedSignIn signs in, signOut signs out.
package com.google.example.games.basegameutils;

import android.app.Activity;

import com.google.android.gms.common.api.GoogleApiClient;

public abstract class BaseGameActivity extends Activity {

	private final GoogleApiClient apiClient = new GoogleApiClient();

	public abstract void onSignInSucceeded();

	public abstract void onSignInFailed();

	public GoogleApiClient getApiClient() {
		return apiClient;
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (apiClient.isConnected()) {
			onSignInSucceeded();
		} else {
			onSignInFailed();
		}
	}

	public void beginUserInitiatedSignIn() {
		// Signs in at once with no sign-in screen, unlike the sample helper.
		apiClient.connect();
		onSignInSucceeded();
	}

	public void signOut() {
		apiClient.disconnect();
	}
}

// Stand-in for the Box Android SDK's sign-in screen (not served here): it signs in at once and
// hands back a new BoxAndroidOAuthData under BOX_CLIENT_OAUTH.
package com.box.boxandroidlibv2.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.box.boxandroidlibv2.dao.BoxAndroidOAuthData;
import com.box.boxjavalibv2.dao.BoxOAuthToken;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class OAuthActivity extends Activity {
	public static final String BOX_CLIENT_OAUTH = "boxAndroidClient_oauth";

	/**
	 * The client id and secret are ignored; the real screen needs them to sign in.
	 */
	public static Intent createOAuthActivityIntent(Context context, String clientId, String clientSecret) {
		return new Intent(context, OAuthActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Map<String, Object> token = new HashMap<String, Object>();
		token.put(BoxOAuthToken.FIELD_ACCESS_TOKEN, UUID.randomUUID().toString());
		token.put(BoxOAuthToken.FIELD_REFRESH_TOKEN, UUID.randomUUID().toString());
		token.put(BoxOAuthToken.FIELD_TOKEN_TYPE, "bearer");
		token.put(BoxOAuthToken.FIELD_EXPIRES_IN, 3600);
		setResult(RESULT_OK, new Intent().putExtra(BOX_CLIENT_OAUTH, new BoxAndroidOAuthData(token)));
		finish();
	}
}

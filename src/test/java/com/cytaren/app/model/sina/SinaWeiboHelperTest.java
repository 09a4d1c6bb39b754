/*
 * Stores an OAuth token with SinaWeiboHelper, reads it back with the same token and expiry time,
 * and then clears it. After clearing, reading gives an empty token rather than null.
 */
package com.cytaren.app.model.sina;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.weibo.sdk.android.Oauth2AccessToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SinaWeiboHelperTest {
	@Test
	public void keepsReadsAndClearsToken() {
		Context context = RuntimeEnvironment.getApplication();
		Oauth2AccessToken kept = new Oauth2AccessToken("2.00abc", "3600");
		// The third argument is stored along with the token; on reading, only the token and the
		// expiry time are checked.
		SinaWeiboHelper.keepAccessToken(context, kept, "1234567");

		Oauth2AccessToken read = SinaWeiboHelper.readAccessToken(context);
		assertEquals("2.00abc", read.getToken());
		assertEquals(kept.getExpiresTime(), read.getExpiresTime());

		SinaWeiboHelper.clear(context);
		assertEquals("", SinaWeiboHelper.readAccessToken(context).getToken());
	}
}

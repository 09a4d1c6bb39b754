/*
 * Checks that PushUtil.getMetaValue reads a named value from the test application's manifest
 * metadata under Robolectric, and that it gives null for a name the manifest does not define.
 */
package com.cytaren.app.model.bpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushUtilTest {
	@Test
	public void readsApiKeyFromManifest() {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals("cytaren-push-key", PushUtil.getMetaValue(context, "api_key"));
		assertNull(PushUtil.getMetaValue(context, "no_such_key"));
	}
}

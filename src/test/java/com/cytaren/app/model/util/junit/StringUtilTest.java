/*
 * Checks that StringUtils.isPhoneNumber rejects a ten-digit string starting with 1.
 */
package com.cytaren.app.model.util.junit;

import org.junit.Assert;

import com.cytaren.app.model.util.StringUtils;

import org.junit.Test;

public class StringUtilTest extends Assert {

	@Test
	public void isPhoneNumbersTest(){
		assertFalse(StringUtils.isPhoneNumber("1520228482"));
	}

}

package com.elralix.webpay.bluetooth;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;

/**
 * The hand-written R keeps the numbers that res/values/public.xml pins in the generated one: code
 * that mixes both (MainActivity, SettingPosFragment1, SaleFragment) finds the same resources.
 */
public class PinnedResourceIdsTest {

	@Test
	public void handWrittenIdsEqualTheGeneratedOnes() throws Exception {
		int checked = 0;
		for (Class<?> type : R.class.getDeclaredClasses()) {
			Class<?> generated = Class.forName("cn.com.fentatra.webpaypluginapi.R$" + type.getSimpleName());
			for (Field field : type.getDeclaredFields()) {
				assertEquals(type.getSimpleName() + "." + field.getName(), field.getInt(null),
						generated.getField(field.getName()).getInt(null));
				checked++;
			}
		}
		assertEquals(14, checked);
	}
}

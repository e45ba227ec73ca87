/*
 * Checks how an operation result turns a return code into success, an eight-digit hex code and a
 * message, and how it reads a code back from a hex string.
 */
package com.obrenor.raapi.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class OperationResultTest {
	@Test
	public void returnCodeGivesHexCodeMessageAndSuccess() {
		RevokeResult result = new RevokeResult();
		result.setReturnCode(0x1005);
		assertFalse(result.isSuccess());
		assertEquals("00001005", result.getHexCode());
		assertEquals("信息码=[0x00001005]，信息=[用户口令错误]", result.getMessage());
		result.setExtMessage("detail");
		// extMessage is appended in brackets after the base message.
		assertEquals("信息码=[0x00001005]，信息=[用户口令错误][detail]", result.getMessage());

		// The string is read as hex, so 0000ABCD gives 43981, a code with no known text.
		result.setReturnCode("0000ABCD");
		assertEquals(0xABCD, result.getReturnCode());
		assertEquals("未知错误", result.getBaseMessage());

		result.setReturnCode("00000000");
		assertTrue(result.isSuccess());
		assertEquals("操作成功", result.getBaseMessage());
	}
}

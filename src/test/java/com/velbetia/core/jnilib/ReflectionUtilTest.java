/*
 * Checks getReturnValueSignature, which takes a class in slash or dot form, a method name and the
 * opening of its parameter descriptor, and gives the return type descriptor or null when nothing
 * matches.
 */
package com.velbetia.core.jnilib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ReflectionUtilTest {
	@Test
	public void findsReturnSignatures() throws ClassNotFoundException {
		assertEquals("Ljava/lang/Object;", ReflectionUtil.getReturnValueSignature("java/util/List", "get", "(I)"));
		assertEquals("Ljava/lang/String;",
			ReflectionUtil.getReturnValueSignature("java.lang.String", "<init>", "([B)"));
		assertEquals("[Ljava/lang/Object;",
			ReflectionUtil.getReturnValueSignature("java.util.Vector", "toArray", "([Ljava/lang/Object;)"));
		assertNull(ReflectionUtil.getReturnValueSignature("java.lang.String", "valueOf", "()"));
	}
}

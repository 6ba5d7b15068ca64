/*
 * Equality test where two nulls are equal and a null never equals a non-null value.
 */
package com.mivorio.dev331365.app438468;

public final class Equality {
	public static boolean isEqual(Object left, Object right) {
		if (left == null) return right == null;
		return left.equals(right);
	}
	
	public static boolean isEqual(long left, long right) {
		return left == right;
	}
}

/*
 * Folds a value into a running hash as num*37 plus its hash, with null adding 0: combineHash(1,
 * "a") is 37 + 97 = 134.
 */
package com.mivorio.dev331365.app438468;

import java.lang.reflect.Array;

public final class HashCodes {
	// arrays are combined element by element
	public static int combineHash(int num, Object o) {
		if (o == null) {
			num = num * 37 + 0;
		} else if (!o.getClass().isArray()) {
			num = num * 37 + o.hashCode();
		} else {
			for (int len = Array.getLength(o), i = 0; i < len; i++) {
				num = combineHash(num, Array.get(o, i));
			}
		}
		return num;
	}
}

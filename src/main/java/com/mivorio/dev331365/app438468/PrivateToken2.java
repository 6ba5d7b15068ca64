/*
 * Outside this class, only the package-private byte constructor creates instances.
 */
package com.mivorio.dev331365.app438468;

public final class PrivateToken2
{
	private PrivateToken2() { }

	PrivateToken2(final byte unused)
	{
		this();
	}
}

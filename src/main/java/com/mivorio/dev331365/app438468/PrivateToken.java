/*
 * Outside this class, only the package-private byte constructor creates instances.
 */
package com.mivorio.dev331365.app438468;

public final class PrivateToken
{
	private PrivateToken() { }

	PrivateToken(final byte unused)
	{
		this();
	}
}

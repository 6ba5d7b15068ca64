/*
 * Holds one shared PrivateToken2, created when this class is initialized.
 */
package com.mivorio.dev331365.app438468;

final class TokenHolder2
{
	public static final PrivateToken2 TOKEN = new PrivateToken2((byte) 0);
}

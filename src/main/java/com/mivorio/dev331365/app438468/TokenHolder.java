/*
 * Holds one shared PrivateToken, created when this class is initialized.
 */
package com.mivorio.dev331365.app438468;

final class TokenHolder
{
	public static final PrivateToken TOKEN = new PrivateToken((byte) 0);
}

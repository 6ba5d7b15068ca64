package com.mivorio.dev331365.app438468;

/**
 * A binder that hands a bound service to its clients in the same process.
 */
public interface LocalBinder
{
	Object getReference();
}

package com.mivorio.dev331365.app438468;

/**
 * The playlist statuses that are errors.
 */
public enum ErrorType
{
	ERROR_SAVING, ERROR_LOADING, ERROR_EXPANDING
}

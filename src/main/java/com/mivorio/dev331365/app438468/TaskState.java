package com.mivorio.dev331365.app438468;

/**
 * The state of a playlist file task or expansion.
 */
public enum TaskState
{
	PENDING, RUNNING, FINISHED, FAILED, CANCELLED
}

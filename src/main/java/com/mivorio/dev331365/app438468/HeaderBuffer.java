package com.mivorio.dev331365.app438468;

/**
 * Keeps the last characters read of a response's header, up to its capacity.
 */
final class HeaderBuffer
{
	private final StringBuilder text = new StringBuilder();
	private final int capacity;

	HeaderBuffer(final int capacity)
	{
		this.capacity = capacity;
	}

	void append(final char c)
	{
		if(text.length() == capacity)
			text.deleteCharAt(0);
		text.append(c);
	}

	boolean endsWith(final String suffix)
	{
		return text.length() >= suffix.length() && text.substring(text.length() - suffix.length()).equals(suffix);
	}

	@Override
	public String toString()
	{
		return text.toString();
	}
}

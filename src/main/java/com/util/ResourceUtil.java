package com.util;

/**
 * Text helpers for resource strings.
 */
public class ResourceUtil
{
	/**
	 * The resource text as a plain String (styling dropped), "" for none.
	 */
	public static String format(CharSequence text)
	{
		return text == null ? "" : text.toString();
	}
}

package com.rennozo.saveandnavigate.lib.utils;

/**
 * String helpers shared by the commands, fragments and converters.
 */
public class StringUtils {

	/**
	 * True for null and for text of blanks only, so a name of spaces counts as no name.
	 */
	public static boolean isEmpty(String value) {
		return value == null || value.trim().length() == 0;
	}

	/**
	 * Escapes text for an XML element's content or attribute; null is passed on.
	 */
	public static String escapeXMLChars(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder buffer = new StringBuilder(value.length());
		for (char c : value.toCharArray()) {
			switch (c) {
				case '&':
					buffer.append("&amp;");
					break;
				case '<':
					buffer.append("&lt;");
					break;
				case '>':
					buffer.append("&gt;");
					break;
				case '"':
					buffer.append("&quot;");
					break;
				case '\'':
					buffer.append("&apos;");
					break;
				default:
					buffer.append(c);
			}
		}
		return buffer.toString();
	}
}

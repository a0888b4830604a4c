package app.icons;

/**
 * Visual state of a browser icon
 */
public enum IconMode {

	/**
	 * Enabled button look
	 */
	normal,
	
	/**
	 * Disabled button look
	 */
	disable;
}

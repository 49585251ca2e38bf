/*
 * Exposes two fixed integer identifiers as constants, set once when the class initializes.
 */
package app.resources.ids;

public final class ResourceIdsL {
	public static final int firstResourceId;
	public static final int secondResourceId;
	static {
		// Raw Android resource identifiers
		firstResourceId = 2131296827;
		secondResourceId = 2131296966;
	}


}

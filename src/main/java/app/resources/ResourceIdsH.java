package app.resources;

public final class ResourceIdsH {
	/**
	 * Set in a static block, so it is not a constant expression or usable as a switch label.
	 */
	public static final int resourceId;
	static {
		// Raw Android resource identifier
		resourceId = 2131886497;
	}


}

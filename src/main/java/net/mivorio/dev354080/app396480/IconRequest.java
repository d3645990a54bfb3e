package net.mivorio.dev354080.app396480;

/**
 * A simple structure to describe an icon request for {@link IconLoader}.
 */
final class IconRequest {

	/**
	 * The position of the desired icon in the icons array.
	 */
	public int iconIndex;

	/**
	 * The callback that must be invoked with the requested icon.
	 */
	public IconCallback callback;

	/**
	 * The loader that manages this request.
	 */
	final IconLoader owner;

	/**
	 * Creates an IconRequest for the given loader.
	 * 
	 * @param source the loader handling this request.
	 */
	IconRequest(IconLoader source) {
		// owner is fixed at creation. iconIndex and callback must be set before the worker takes
		// the request.
		super();
		owner = source;
	}
}

package net.mivorio.dev354080.app396480;

public final class CacheItemBuilder
{
	int position;
	CacheState state;
	boolean playable;
	/**
	 * The path defaults to an empty string, not null.
	 */
	String path = "";

	public CacheItemBuilder()
	{
	}

	/**
	 * Copy constructor that starts from all four of the source's values. The source must not be
	 * null.
	 */
	public CacheItemBuilder(final CacheItem source)
	{
		position = source.position;
		state = source.state;
		playable = source.playable;
		path = source.path;
	}

	public final CacheItem build()
	{
		return new CacheItem(this);
	}
}

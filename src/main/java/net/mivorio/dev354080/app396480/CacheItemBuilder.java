package net.mivorio.dev354080.app396480;

public final class CacheItemBuilder
{
	int position;
	CacheState category;
	boolean flag;
	/**
	 * The title defaults to an empty string, not null.
	 */
	String title = "";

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
		category = source.category;
		flag = source.flag;
		title = source.title;
	}

	public final CacheItem build()
	{
		return new CacheItem(this);
	}
}

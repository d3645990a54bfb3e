package net.mivorio.dev354080.app396480;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

/**
 * Pairs a ResolveInfo with a mutable weight so entries can be ordered by weight.
 */
public final class WeightedResolveInfo implements Comparable
{
	public final ResolveInfo resolveInfo;
	public float weight;
	final ResolveSorter owner;

	public WeightedResolveInfo(final ResolveSorter owner, final ResolveInfo resolveInfo)
	{
		this.owner = owner;
		this.resolveInfo = resolveInfo;
	}

	@Override
	public final int compareTo(final Object other)
	{
		// Subtracts the raw float bit patterns with this entry's weight second, so for
		// non-negative weights a larger weight sorts first: 2.0 comes before 1.0.
		return Float.floatToIntBits(((WeightedResolveInfo) other).weight)
				- Float.floatToIntBits(weight);
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(final Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (obj == null)
		{
			return false;
		}
		if (getClass() != obj.getClass())
		{
			return false;
		}
		final WeightedResolveInfo other = (WeightedResolveInfo) obj;
		// Equality looks only at the weight bits, so two entries with different ResolveInfo but
		// equal weights are equal. Because hashCode uses the same bits, the two stay consistent.
		if (Float.floatToIntBits(weight) != Float.floatToIntBits(other.weight))
		{
			return false;
		}
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode()
	{
		int result = 1;
		result = 31 * result + Float.floatToIntBits(weight);
		return result;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		final StringBuilder builder = new StringBuilder();
		builder.append("[");
		builder.append("resolveInfo:").append(resolveInfo.toString());
		// BigDecimal prints the float's exact binary value, so 0.1f appears as
		// 0.100000001490116119384765625.
		builder.append("; weight:").append(new BigDecimal(weight));
		builder.append("]");
		return builder.toString();
	}

}

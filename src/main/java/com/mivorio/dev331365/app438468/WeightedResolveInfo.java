/*
 * Pairs a ResolveInfo with a mutable float weight so entries can be sorted by weight. Equality and
 * hashing look only at the weight, so two entries for different activities with equal weights are
 * equal.
 */
package com.mivorio.dev331365.app438468;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

/**
 * {@link ResolveInfo} and its calculated weight.
 */
@SuppressWarnings("rawtypes")
public final class WeightedResolveInfo implements Comparable {
    final ActivityChooserModel owner;

    public final ResolveInfo resolveInfo;

    /**
     * Public and mutable; changing it after the entry is in a hashed collection changes its
     * hashCode.
     */
    public float weight;

    /**
     * Creates a new instance.
     *
     * @param resolveInfo         A {@link ResolveInfo} to wrap.
     */
    public WeightedResolveInfo(final ActivityChooserModel owner, final ResolveInfo resolveInfo) {
    	this.owner = owner;
        this.resolveInfo = resolveInfo;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Only the weight's bit pattern feeds the hash, matching equals.
        result = prime * result + Float.floatToIntBits(weight);
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(final Object other) {
        if (this == other) {
            return true;
      }
      if (other == null) {
            return false;
      } 
      if (getClass() != other.getClass()) {
            return false;
      }
        final WeightedResolveInfo otherResolveInfo = (WeightedResolveInfo) other;
        if (Float.floatToIntBits(weight) != Float.floatToIntBits(otherResolveInfo.weight)) {
            return false;
		}
        return true;
    }

    /**
     * {@inheritDoc}
     */
    public int compareTo(final Object other) {
        final WeightedResolveInfo otherResolveInfo = (WeightedResolveInfo) other;
        // Orders higher weights first for non-negative values, since their bit patterns rise with
        // value. For example, 2.0 (0x40000000) against 1.0 (0x3F800000) puts 2.0 ahead.
        return Float.floatToIntBits(otherResolveInfo.weight) - Float.floatToIntBits(weight);
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("[");
        builder.append("resolveInfo:").append(resolveInfo.toString());
        // BigDecimal prints the float's exact binary value, so 0.1f shows as
        // 0.100000001490116119384765625.
        builder.append("; weight:").append(new BigDecimal(weight));
        builder.append("]");
        return builder.toString();
    }
}

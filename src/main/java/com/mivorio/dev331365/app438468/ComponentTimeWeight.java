/*
 * Immutable value pairing an Android component name with a long time and a float weight, with
 * value-based equals, hashCode and toString. The String constructor parses a flattened component
 * name and then delegates. equals and hashCode both read the float through Float.floatToIntBits,
 * so objects that compare equal also hash alike.
 */
package com.mivorio.dev331365.app438468;

import android.content.ComponentName;

import java.math.BigDecimal;

public final class ComponentTimeWeight {
  public final ComponentName component;
  public final long time;
  public final float weight;

  public ComponentTimeWeight(ComponentName component, long time, float weight) {
    this.component = component;
    this.time = time;
    this.weight = weight;
  }

  public ComponentTimeWeight(String component, long time, float weight) {
    // ComponentName.unflattenFromString returns null for a string it cannot parse, so component
    // may be null; equals and hashCode both handle that.
    this(ComponentName.unflattenFromString(component), time, weight);
  }

  @Override
  public final boolean equals(Object o) {
    boolean out = this == o;

    if (!out && o != null && getClass() == o.getClass()) {
      ComponentTimeWeight rhs = (ComponentTimeWeight)o;
        if (component == null) {
          out = rhs.component == null;
        } else {
          out = component.equals(rhs.component);
        }

      // Comparing float bits makes NaN equal to NaN but 0.0f unequal to -0.0f, as Float.equals
      // does.
      if (out && time == rhs.time && Float.floatToIntBits(weight) == Float.floatToIntBits(rhs.weight)) {
        out = true;
      } else {
        out = false;
      }
    }

    return out;
  }

  @Override
  public final int hashCode() {
    int hash = component == null ? 0 : component.hashCode();

    hash += 31;
    hash = (hash * 31) + (int)(time ^ (time >>> 32));

    return (hash * 31) + Float.floatToIntBits(weight);
  }

  @Override
  public final String toString() {
    StringBuilder b = new StringBuilder();

    b.append("[");
    b.append("; activity:").append(component);
    b.append("; time:").append(time);
    b.append("; weight:").append(new BigDecimal(weight));
    b.append("]");

    return b.toString();
  }
}

/*
 * Wraps two values in a kotlin.Pair through one static factory.
 */
package app.util;

import kotlin.Pair;

public abstract class Pairs {
   public static final Pair pair(Object first, Object second) {
      return new Pair(first, second);
   }
}

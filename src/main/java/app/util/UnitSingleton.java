/*
 * Holds one shared instance whose toString returns the Kotlin Unit name.
 */
package app.util;

public final class UnitSingleton {
   public static final UnitSingleton INSTANCE = new UnitSingleton();

   private UnitSingleton() {}

   @Override
   public String toString() {
      return "kotlin.Unit";
   }
}

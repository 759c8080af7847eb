/*
 * Checks that Pairs.pair builds a Kotlin Pair holding both values in order, and that
 * UnitSingleton.INSTANCE prints the same text as Kotlin's Unit.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import kotlin.Pair;
import kotlin.Unit;

import org.junit.Test;

public class PairsTest {

   @Test
   public void pairHoldsBothValuesAndUnitPrintsAsKotlinUnit() {
      Pair pair = Pairs.pair("a", 1);

      assertEquals("a", pair.getFirst());
      assertEquals(1, pair.getSecond());
      assertEquals(Unit.INSTANCE.toString(), UnitSingleton.INSTANCE.toString());
   }
}

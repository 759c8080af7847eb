/*
 * Checks that LinkedEntryList keeps insertion order, keeps the first value when a key is put
 * again, and keeps its iterators usable when entries are removed during iteration.
 */
package linkedmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Iterator;
import java.util.Map.Entry;

import org.junit.Test;

public class LinkedEntryListTest {

	@Test
	public void keepsOrderAndFirstValueAndIteratorsSurviveRemoval() {
		LinkedEntryList list = new LinkedEntryList();
		list.put("a", 1);
		list.put("b", 2);
		list.put("c", 3);

		// Putting an existing key returns the stored value, 1, and the toString below shows that
		// value is unchanged.
		assertEquals(1, list.put("a", 9));
		assertEquals("[a=1, b=2, c=3]", list.toString());

		// the current entry of an entry iterator is removed
		Iterator<Entry<Object, Object>> entries = list.entryIterator();
		entries.next();
		assertEquals("b", entries.next().getKey());
		// b is the entry the iterator just returned; removing it must not break the iterator.
		list.remove("b");
		assertEquals("c", entries.next().getKey());
		assertFalse(entries.hasNext());

		// the next entry of a forward iterator is removed
		Iterator<Entry<Object, Object>> forward = list.iterator();
		assertEquals("a", forward.next().getKey());
		// c is the entry this iterator would return next; removing it ends the iteration instead
		// of returning a dead entry.
		list.remove("c");
		assertFalse(forward.hasNext());
	}
}

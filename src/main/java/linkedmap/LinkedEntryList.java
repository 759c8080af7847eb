/*
 * Keeps key-value entries in insertion order in a doubly linked list, finds keys by linear search
 * from the head, and never replaces an existing key's value. Every iterator it returns is
 * registered as a RemovalListener in a WeakHashMap, and remove tells each one about the node
 * before unlinking it, so iterators in mid-walk move past removed nodes. The weak keys let
 * iterators nobody holds drop out without unregistering. Forward and reverse iterators walk
 * between two end nodes fixed at creation, while EntryIterator follows live next links and so also
 * sees later appends.
 */
package linkedmap;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Linked list of key-value entries whose iterators stay valid when entries are removed.
 */
public class LinkedEntryList implements Iterable<Entry<Object, Object>> {

	// live iterators, notified whenever a node is removed
	private final WeakHashMap<RemovalListener, Boolean> iterators = new WeakHashMap<>();
	/**
	 * First node, or null when empty; package-private and read directly by EntryIterator.
	 */
	Node head;
	private Node tail;
	private int count = 0;

	public Iterator<Entry<Object, Object>> reverseIterator() {

		// Starts at the tail and ends at the head, so stepping forward follows prev links and
		// stepping back follows next.
		final ReverseIterator iterator = new ReverseIterator(this.tail, this.head);
		this.iterators.put(iterator, false);

		return iterator;
	}

	public Entry<Object, Object> getFirst() {

		return this.head;
	}

	protected Node findNode(Object key) {

		Node node = this.head;

		// Calls equals on stored keys, so a stored null key would throw here; a null argument
		// simply finds nothing.
		while (node != null && !node.key.equals(key)) {
			node = node.next;
		}

		return node;
	}

	public EntryIterator entryIterator() {

		final EntryIterator iterator = new EntryIterator();
		this.iterators.put(iterator, false);

		return iterator;
	}

	public Entry<Object, Object> getLast() {

		return this.tail;
	}

	@Override
	public boolean equals(Object object) {

		if (object == this) {
			return true;
		}

		if (!(object instanceof LinkedEntryList)) {
			return false;
		}

		final LinkedEntryList that = (LinkedEntryList) object;

		// Sizes are compared first, then nodes pairwise in order, so the same entries in a
		// different order are unequal.
		if (size() != that.size()) {
			return false;
		}

		final Iterator<Entry<Object, Object>> thisIterator = this.iterator();
		final Iterator<Entry<Object, Object>> thatIterator = that.iterator();

		while (thisIterator.hasNext() && thatIterator.hasNext()) {
			final Entry<Object, Object> thisNext = thisIterator.next();
			final Object thatNext = thatIterator.next();

			if (((thisNext == null && thatNext != null) ||
					(thisNext != null && !thisNext.equals(thatNext)))) {

				return false;
			}
		}

		return !(thisIterator.hasNext() || thatIterator.hasNext());
	}

	/**
	 * Adds without a duplicate check; put is the path that keeps keys unique.
	 */
	Node append(Object key, Object value) {

		final Node node = new Node(key, value);

		++this.count;

		if (this.tail == null) {
			this.tail = this.head = node;
		} else {
			this.tail.next = node;
			node.prev = this.tail;
			this.tail = node;
		}

		return node;
	}

	public Object put(Object key, Object value) {

		// An existing key keeps its old value: put("a",1) returns null, then put("a",2) returns 1
		// and the entry still holds 1.
		Node node = findNode(key);

		if (node != null) {
			return node.value;
		}

		append(key, value);

		return null;
	}

	public Object remove(Object key) {

		final Node nodeToRemove = findNode(key);

		if (nodeToRemove == null) {
			return null;
		}

		--this.count;

		// Listeners run before unlinking because their stepBack and advance read the removed
		// node's prev and next, which are cleared further down.
		if (!this.iterators.isEmpty()) {
			Set<RemovalListener> iterators = this.iterators.keySet();
			for (RemovalListener listener : iterators) {
				listener.onNodeRemoved(nodeToRemove);
			}
		}

		final Node prev = nodeToRemove.prev;

		if (prev != null) {
			prev.next = nodeToRemove.next;
		} else {
			this.head = nodeToRemove.next;
		}

		final Node next = nodeToRemove.next;

		if (next != null) {
			next.prev = prev;
		} else {
			this.tail = prev;
		}

		nodeToRemove.next = nodeToRemove.prev = null;

		return nodeToRemove.value;
	}

	@Override
	public int hashCode() {

		int result = 0;

		// A plain sum, so entry order does not change it; equal lists still hash alike because
		// equals also requires the same entries.
		for (final Entry<Object, Object> entry : this) {
			result += entry.hashCode();
		}

		return result;
	}

	@Override
	public Iterator<Entry<Object, Object>> iterator() {

		// The bounds are the current head and tail, so nodes appended afterwards are not visited.
		final Iterator<Entry<Object, Object>> iterator = new ForwardIterator(this.head, this.tail);
		this.iterators.put((RemovalListener) iterator, false);

		return iterator;
	}

	public int size() {

		return this.count;
	}

	@Override
	public String toString() {

		final StringBuilder b = new StringBuilder();

		b.append("[");

		final Iterator<Entry<Object, Object>> i = iterator();

		while (i.hasNext()) {
			b.append(i.next().toString());
			if (i.hasNext()) {
				b.append(", ");
			}
		}

		b.append("]");

		return b.toString();
	}

	static class Node implements Map.Entry<Object, Object> {

		final Object key;
		final Object value;
		Node next;
		Node prev;

		Node(Object key, Object value) {

			this.key = key;
			this.value = value;
		}

		@Override
		public boolean equals(Object object) {

			if (object == this) {
				return true;
			}

			if (!(object instanceof Node)) {
				return false;
			}

			final Node that = (Node) object;

			// Both equals and hashCode call methods on key and value, so they need non-null ones.
			return this.key.equals(that.key) && this.value.equals(that.value);
		}

		@Override
		public Object getKey() {

			return this.key;
		}

		@Override
		public Object getValue() {

			return this.value;
		}

		@Override
		public int hashCode() {

			return this.key.hashCode() ^ this.value.hashCode();
		}

		@Override
		public Object setValue(Object value) {

			// Entries are immutable; key and value are final.
			throw new UnsupportedOperationException("An entry modification is not supported");
		}

		@Override
		public String toString() {

			return this.key + "=" + this.value ;
		}
	}

	/**
	 * The abstract method is package-private, so only classes in this package can implement it.
	 */
	public abstract static class RemovalListener {

		abstract void onNodeRemoved(Node nodeToRemove);
	}

	static class ForwardIterator extends NodeIterator {

		ForwardIterator(Node nextEntry, Node last) {

			super(nextEntry, last);
		}

		@Override
		Node stepBack(Node node) {

			return node.prev;
		}

		@Override
		Node stepForward(Node node) {

			return node.next;
		}
	}

	private static class ReverseIterator extends NodeIterator {

		ReverseIterator(Node nextEntry, Node last) {

			super(nextEntry, last);
		}

		@Override
		Node stepBack(Node node) {

			return node.next;
		}

		@Override
		Node stepForward(Node node) {

			return node.prev;
		}
	}

	public class EntryIterator extends RemovalListener implements Iterator<Entry<Object, Object>> {

		private boolean atStart = true;
		private Node current;

		EntryIterator() {

		}

		@Override
		public boolean hasNext() {

			if (this.atStart) {
				return head != null;
			}

			// Reads current.next live, so nodes appended after this iterator was made are still
			// reached.
			return this.current != null && this.current.next != null;
		}

		@Override
		public Entry<Object, Object> next() {

			if (this.atStart) {
				this.atStart = false;
				this.current = head;
			} else {
				this.current = this.current != null ? this.current.next : null;
			}

			return this.current;
		}

		@Override
		void onNodeRemoved(Node nodeToRemove) {

			// Stepping back to the predecessor lets the next call continue from its next link,
			// which now skips the removed node; with no predecessor, the iterator restarts at the
			// new head. Example: over A, B after A was returned, removing A makes next return B.
			if (nodeToRemove == this.current) {
				this.current = this.current.prev;
				this.atStart = this.current == null;
			}
		}
	}

	private abstract static class NodeIterator extends RemovalListener implements
			Iterator<Entry<Object, Object>> {

		Node last;
		Node nextEntry;

		NodeIterator(Node nextEntry, Node last) {

			this.last = last;
			this.nextEntry = nextEntry;
		}

		private Node advance() {

			// Iteration ends once the bound node has been returned; a null bound means nothing is
			// left.
			if (this.nextEntry == this.last || this.last == null) {
				return null;
			}

			return stepForward(this.nextEntry);
		}

		@Override
		public boolean hasNext() {

			return this.nextEntry != null;
		}

		@Override
		public Node next() {

			final Node next = this.nextEntry;
			this.nextEntry = advance();

			return next;
		}

		@Override
		public void onNodeRemoved(Node nodeToRemove) {

			// Removing the node that is both next and last ends iteration; otherwise the bound
			// retreats before nextEntry advances, so advance compares against the new bound.
			// Example: forward over A, B, C at nextEntry B, removing C moves the bound to B, so
			// next returns B and iteration then stops.
			if (this.last == nodeToRemove && nodeToRemove == this.nextEntry) {
				this.last = this.nextEntry = null;
			}

			if (this.last == nodeToRemove) {
				this.last = stepBack(this.last);
			}

			if (this.nextEntry == nodeToRemove) {
				this.nextEntry = advance();
			}
		}

		abstract Node stepBack(Node node);

		abstract Node stepForward(Node node);
	}
}

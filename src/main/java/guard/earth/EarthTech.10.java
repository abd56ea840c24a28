package guard.earth;
import java.util.concurrent.atomic.AtomicLong;

public final class EarthTech {

	public static class BlockingList<E> {

		private class Node {

			private Node ACCESSA1;
			private E ACCESSA2;
			private Node ACCESSA3;

			private Node(E item) {
				ACCESSA2 = item;
			}
		}

		private Node ACCESS0;
		private Node ACCESS1;
		/**
		 * The size limit starts at Long.MAX_VALUE and changes only through setMaxSize.
		 */
		private long ACCESS2 = Long.MAX_VALUE;
		private final SpinLock ACCESS3;
		private final SpinLock ACCESS5;
		private final AtomicLong ACCESS6;

		public BlockingList() {
			// Both ACCESS0 and ACCESS1 start on one shared node with a null item, so neither is
			// null after construction.
			Node node = new Node(null);
			ACCESS0 = node;
			ACCESS1 = node;
			ACCESS3 = new SpinLock();
			ACCESS5 = new SpinLock();
			ACCESS6 = new AtomicLong();
		}

		/**
		 * Returns false for a limit of zero or less, or for one below the current size.
		 */
		public boolean setMaxSize(long maxSize) {
			if (maxSize > 0) {
				// ACCESS3 is taken before ACCESS5 and released in reverse, the same order as
				// get(long). Locking them in the other order elsewhere could deadlock.
				ACCESS3.lock();
				ACCESS5.lock();
				try {
					if (maxSize < ACCESS6.get()) {
						return false;
					} else {
						ACCESS2 = maxSize;
					}
				} finally {
					ACCESS5.unlock();
					ACCESS3.unlock();
				}
				return true;
			} else {
				return false;
			}
		}

		public long size() {
			return ACCESS6.get();
		}

		/**
		 * The limit is read under ACCESS3, but the count is atomic and may change right after, so
		 * the result is only a snapshot.
		 */
		public long remainingSize() {
			ACCESS3.lock();
			try {
				return ACCESS2 - ACCESS6.get();
			} finally {
				ACCESS3.unlock();
			}
		}

		public long maxSize() {
			ACCESS3.lock();
			try {
				return ACCESS2;
			} finally {
				ACCESS3.unlock();
			}
		}

		public boolean isEmpty() {

			// This fast path takes no lock: the count is zero and ACCESS3.ACCESS0 reads 0.
			if (0 == ACCESS6.get() && ACCESS3.ACCESS0 == 0) {
				return true;
			}

			// Otherwise it re-checks under ACCESS5 and keeps looping while the count is zero and
			// ACCESS3.ACCESS0 is 1.
			for (;;) {
				ACCESS5.lock();
				try {
					if (0 != ACCESS6.get()) {
						return false;
					} else if (1 != ACCESS3.ACCESS0) {
						return true;
					}
				} finally {
					ACCESS5.unlock();
				}
			}
		}

		public E element() {
			return peek();
		}

		public E get() {
			return peek();
		}

		public E getFirst() {
			return peek();
		}

		public E getLast() {
			return peekLast();
		}

		public E get(long index) {
			// A negative index yields null rather than an exception. An empty list also yields
			// null, by the same test as isEmpty.
			if (index < 0) {
				return null;
			}
			if (0 == ACCESS6.get() && ACCESS3.ACCESS0 == 0) {
				return null;
			}
			ACCESS3.lock();
			ACCESS5.lock();
			try {
				return get0(index);
			} finally {
				ACCESS5.unlock();
				ACCESS3.unlock();
			}
		}
	}
}

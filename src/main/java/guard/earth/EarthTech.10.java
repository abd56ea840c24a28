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

	public static class LinkedList<E> {

		private class Node {

			private Node ACCESS00;
			private E ACCESSA2;
			private Node ACCESSA1;
			private IndexNode1 ACCESS33;
			private long ACCESS55;
			private IndexNode2 ACCESS66;
			private long ACCESS99;

			private Node(E item) {
				ACCESSA2 = item;
			}
		}

		private class IndexNode1 {

			private Node node;

			private IndexNode1(Node n) {
				node = n;
			}
		}

		private class IndexNode2 {

			private Node node;

			private IndexNode2(Node n) {
				node = n;
			}
		}

		/**
		 * E and Node here are this class's own type parameters and hide the outer ones, so code
		 * inside must write the list's node type as LinkedList<E>.Node.
		 */
		private class ListNode<E, Node> {

			private class HeavyweightNode extends ListNode<E, Node>.LightweightNode {

				private LightweightNode[] ACCESSC0 = new LightweightNode[16];
				private long ACCESSC1;
				private int ACCESSC2 = 1 << 29;

				/**
				 * Removes only the first match. A true headOrTail scans from the head, false from
				 * the tail. Returns null if nothing matches.
				 */
				private LinkedList<E>.Node remove(E key, int hash, boolean headOrTail) {
					LinkedList<E>.Node removed = null;
					LightweightNode list = ACCESSC0[getIndex(hash, ACCESSC0.length)];
					if (list != null) {
						// A bucket is either a plain chain or a nested HeavyweightArray. The
						// nested array keeps its own count, so ACCESSC1 drops only when that array
						// returns a node.
						if (!(list instanceof ListNode<?, ?>.HeavyweightNode.HeavyweightArray)) {
							if (headOrTail) {
								for (NodeList ll = list.node; ll != null; ll = ll.ACCESSA3) {
									// The stored hash is compared first to skip most entries
									// cheaply. The key compared is the item of the list node.
									if (hash == ll.ACCESSA1 && equals(key, ll.ACCESSA2.ACCESSA2)) {
										removed = ll.ACCESSA2;
										list.remove(ll, true);
										ACCESSC1--;
										return removed;
									}
								}
							} else {
								for (NodeList ll = list.tail; ll != null; ll = ll.ACCESS00) {
									if (hash == ll.ACCESSA1 && equals(key, ll.ACCESSA2.ACCESSA2)) {
										removed = ll.ACCESSA2;
										list.remove(ll, true);
										ACCESSC1--;
										return removed;
									}
								}
							}
						} else {
							HeavyweightArray ha = (HeavyweightArray) list;
							removed = ha.remove(key, hash, headOrTail);
							if (removed != null) {
								ACCESSC1--;
								return removed;
							}
						}
					}
					return removed;
				}

				/**
				 * Like remove, but the entry must also hold this exact node, so one of several
				 * equal keys can be removed.
				 */
				private LinkedList<E>.Node removeIndex(E key, int hash, Node value) {
					LinkedList<E>.Node removed = null;
					LightweightNode list = ACCESSC0[getIndex(hash, ACCESSC0.length)];
					if (list != null) {
						if (!(list instanceof ListNode<?, ?>.HeavyweightNode.HeavyweightArray)) {
							for (NodeList ll = list.node; ll != null; ll = ll.ACCESSA3) {
								if (hash == ll.ACCESSA1 && equals(key, ll.ACCESSA2.ACCESSA2) && value == ll.ACCESSA2) {
									removed = ll.ACCESSA2;
									list.remove(ll, true);
									ACCESSC1--;
									return removed;
								}
							}
						} else {
							HeavyweightArray hn = (HeavyweightArray) list;
							removed = hn.removeIndex(key, hash, value);
							if (removed != null) {
								ACCESSC1--;
								return removed;
							}
						}
					}
					return removed;
				}

				/**
				 * Doubles the table and rehashes every entry.
				 */
				private void addCapacity() {
					int length = ACCESSC0.length;
					LightweightNode[] newTable;
					try {
						newTable = new LightweightNode[length * 2];
					} catch (Throwable error) {
						if (ACCESSC2 < length) {
							ACCESSC2 = length;
						}
						return;
					}
					int newLenth = newTable.length;
					for (int l = 0; l < length; l++) {
						LightweightNode list = ACCESSC0[l];
						if (list != null) {
							// Nested arrays are flattened into plain chains, so after a resize no
							// bucket is a HeavyweightArray.
							if (list instanceof ListNode<?, ?>.HeavyweightNode.HeavyweightArray) {
								HeavyweightArray ha = (HeavyweightArray) list;
								int arrayLenth = ha.ACCESSE0.length;
								for (int l2 = 0; l2 < arrayLenth; l2++) {
									LightweightNode list2 = ha.ACCESSE0[l2];
									if (list2 != null) {
										for (NodeList ll = list2.node; ll != null; ll = ll.ACCESSA3) {
											int i = getIndex(ll.ACCESSA1, newLenth);
											// Each entry is copied into a new NodeList with the
											// same hash and node. The entry count does not change.
											NodeList n = new NodeList();
											n.set(ll.ACCESSA2, ll.ACCESSA1);
											if (newTable[i] == null) {
												newTable[i] = new LightweightNode(null, null);
											}
											newTable[i].add(n, false, true);
										}
									}
								}
							} else {
								for (NodeList ll = list.node; ll != null; ll = ll.ACCESSA3) {
									int i = getIndex(ll.ACCESSA1, newLenth);
									NodeList n = new NodeList();
									n.set(ll.ACCESSA2, ll.ACCESSA1);
									if (newTable[i] == null) {
										newTable[i] = new LightweightNode(null, null);
									}
									newTable[i].add(n, false, true);
								}
							}
						}
					}
					ACCESSC0 = newTable;
				}

				// headOrTailOrAll：1 保留从头部起的第一个，2 保留从尾部起的第一个，其他值全部删除
				private long unique(E key, int headOrTailOrAll) {
					// A null key hashes to 0. Equal keys share a hash, so only this one bucket
					// needs scanning. The hash must match the one used when the key was stored.
					int hash = key != null ? ListNode.this.hash(key.hashCode()) : 0;
					LightweightNode list = ACCESSC0[getIndex(hash, ACCESSC0.length)];
					if (list != null) {
						long removeNumber = 0;
						if (!(list instanceof ListNode<?, ?>.HeavyweightNode.HeavyweightArray)) {
							boolean ondFind = false;
							if (headOrTailOrAll == 1) {
								for (NodeList ll = list.node; ll != null; ll = ll.ACCESSA3) {
									if (hash == ll.ACCESSA1 && equals(key, ll.ACCESSA2.ACCESSA2)) {
										if (!ondFind) {
											ondFind = true;
										} else {
											list.remove(ll, true);
											ACCESSC1--;
											removeNumber++;
										}
									}
								}
							} else if (headOrTailOrAll == 2) {
								for (NodeList ll = list.tail; ll != null; ll = ll.ACCESS00) {
									if (hash == ll.ACCESSA1 && equals(key, ll.ACCESSA2.ACCESSA2)) {
										if (!ondFind) {
											ondFind = true;
										} else {
											list.remove(ll, true);
											ACCESSC1--;
											removeNumber++;
										}
									}
								}
							} else {
								for (NodeList ll = list.tail; ll != null; ll = ll.ACCESS00) {
									if (hash == ll.ACCESSA1 && equals(key, ll.ACCESSA2.ACCESSA2)) {
										list.remove(ll, true);
										ACCESSC1--;
										removeNumber++;
									}
								}
							}
						} else {
							HeavyweightArray ha = (HeavyweightArray) list;
							removeNumber = ha.unique(key, headOrTailOrAll);
							if (removeNumber != 0) {
								ACCESSC1 -= removeNumber;
							}
						}
						return removeNumber;
					} else {
						return 0;
					}

				}

				/**
				 * Returns true on the first match, whether the bucket is a chain or nested.
				 */
				private boolean containsKey(final E key, final int hash) {
					LightweightNode list = ACCESSC0[getIndex(hash, ACCESSC0.length)];
					if (list != null) {
						if (list instanceof ListNode<?, ?>.HeavyweightNode.HeavyweightArray) {
							HeavyweightArray ha = (HeavyweightArray) list;
							return ha.containsKey(key, hash);
						} else {
							for (NodeList ll = list.node; ll != null; ll = ll.ACCESSA3) {
								if (hash == ll.ACCESSA1 && equals(key, ll.ACCESSA2.ACCESSA2)) {
									return true;
								}
							}
							return false;
						}
					} else {
						return false;
					}
				}

				/**
				 * Counts every match rather than stopping at the first.
				 */
				private long containsAllKey(final E key, final int hash) {
					LightweightNode list = ACCESSC0[getIndex(hash, ACCESSC0.length)];
					if (list != null) {
						if (list instanceof ListNode<?, ?>.HeavyweightNode.HeavyweightArray) {
							HeavyweightArray ha = (HeavyweightArray) list;
							return ha.containsAllKey(key, hash);
						} else {
							long findNumber = 0;
							for (NodeList ll = list.node; ll != null; ll = ll.ACCESSA3) {
								if (hash == ll.ACCESSA1 && equals(key, ll.ACCESSA2.ACCESSA2)) {
									findNumber++;
								}
							}
							return findNumber;
						}
					} else {
						return 0;
					}
				}

				/**
				 * The length must be a power of two. Tables start at 16 and only double, so this
				 * holds. Example: hash 37 with length 16 gives 37 & 15 = 5.
				 */
				private int getIndex(int h, int length) {
					return h & (length - 1);
				}

				/**
				 * This is null-safe. A null o1 matches only a null o2; otherwise the key's own
				 * equals decides.
				 */
				private boolean equals(Object o1, Object o2) {
					if (o1 != null) {
						return o1.equals(o2);
					}
					if (o1 == o2) {
						return true;
					} else {
						return false;
					}
				}

				private class HeavyweightArray extends ListNode<E, Node>.LightweightNode {

					private LightweightNode[] ACCESSE0 = new LightweightNode[16];
					private long ACCESSE1;
					/**
					 * This nested table grows only while its length is below ACCESSE2, which is 1
					 * << 28.
					 */
					private int ACCESSE2 = 1 << 28;

					private HeavyweightArray() {
						super();
					}

					private void put(E key, LinkedList<E>.Node value, int hash, boolean headOrTail) {
						NodeList newNode = new NodeList();
						newNode.set(value, hash);
						int length = ACCESSE0.length;
						int i = getIndex(hash, length);
						if (ACCESSE0[i] == null) {
							ACCESSE0[i] = new LightweightNode(null, null);
						}
						ACCESSE0[i].add(newNode, headOrTail, false);
						ACCESSE1++;
						// The table grows once entries outnumber buckets. With 16 buckets, the
						// 17th entry doubles it to 32.
						if (ACCESSE1 > length && length < ACCESSE2) {
							addCapacity();
						}
					}

					private void putIndex(E key, LinkedList<E>.Node value, int hash, Node prev) {
						NodeList newNode = new NodeList();
						newNode.set(value, hash);
						int length = ACCESSE0.length;
						int i = getIndex(hash, length);
						if (ACCESSE0[i] == null) {
							ACCESSE0[i] = new LightweightNode(null, null);
						}
						ACCESSE0[i].addIndex(newNode, prev, false);
						ACCESSE1++;
						if (ACCESSE1 > length && length < ACCESSE2) {
							addCapacity();
						}
					}

					private void putIndex(E key, LinkedList<E>.Node value, int hash, Node prev,
							boolean pravOrNext) {
						NodeList newNode = new NodeList();
						newNode.set(value, hash);
						int length = ACCESSE0.length;
						int i = getIndex(hash, length);
						// A new bucket has nothing to place beside, so prev is ignored and the
						// entry is simply added.
						if (ACCESSE0[i] == null) {
							ACCESSE0[i] = new LightweightNode(null, null);
							ACCESSE0[i].add(newNode, true, false);
						} else {
							LightweightNode list = ACCESSE0[i];
							if (pravOrNext) {
								list.addIndexNext(newNode, prev, false);
							} else {
								list.addIndex(newNode, prev, false);
							}
						}
						ACCESSE1++;
						if (ACCESSE1 > length && length < ACCESSE2) {
							addCapacity();
						}
					}

					private LinkedList<E>.Node remove(E key, int hash, boolean headOrTail) {
						LinkedList<E>.Node removed = null;
						LightweightNode list = ACCESSE0[getIndex(hash, ACCESSE0.length)];
						if (list != null) {
							if (headOrTail) {
								for (NodeList ll = list.node; ll != null; ll = ll.ACCESSA3) {
									if (hash == ll.ACCESSA1 && equals(key, ll.ACCESSA2.ACCESSA2)) {
										removed = ll.ACCESSA2;
										list.remove(ll, false);
										ACCESSE1--;
										return removed;
									}
								}
							} else {
								for (NodeList ll = list.tail; ll != null; ll = ll.ACCESS00) {
									if (hash == ll.ACCESSA1 && equals(key, ll.ACCESSA2.ACCESSA2)) {
										removed = ll.ACCESSA2;
										list.remove(ll, false);
										ACCESSE1--;
										return removed;
									}
								}
							}
						} else {
							return null;
						}
						return removed;
					}

					private LinkedList<E>.Node removeIndex(E key, int hash, Node value) {
						LinkedList<E>.Node removed = null;
						LightweightNode list = ACCESSE0[getIndex(hash, ACCESSE0.length)];
						if (list != null) {
							for (NodeList ll = list.node; ll != null; ll = ll.ACCESSA3) {
								if (hash == ll.ACCESSA1 && equals(key, ll.ACCESSA2.ACCESSA2) && value == ll.ACCESSA2) {
									removed = ll.ACCESSA2;
									list.remove(ll, false);
									ACCESSE1--;
									return removed;
								}
							}
						} else {
							return null;
						}
						return removed;
					}

					private void addCapacity() {
						int length = ACCESSE0.length;
						LightweightNode[] newTable;
						try {
							newTable = new LightweightNode[length * 2];
						} catch (Throwable error) {
							if (ACCESSE2 < length) {
								ACCESSE2 = length;
							}
							return;
						}
						int newLenth = newTable.length;
						for (int l = 0; l < length; l++) {
							if (ACCESSE0[l] != null) {
								for (NodeList ll = ACCESSE0[l].node; ll != null; ll = ll.ACCESSA3) {
									int i = getIndex(ll.ACCESSA1, newLenth);
									NodeList n = new NodeList();
									n.set(ll.ACCESSA2, ll.ACCESSA1);
									if (newTable[i] == null) {
										newTable[i] = new LightweightNode(null, null);
									}
									newTable[i].add(n, false, false);
								}
							}
						}
						ACCESSE0 = newTable;
					}

					private long unique(E key, int headOrTailOrAll) {
						int hash = key != null ? ListNode.this.hash(key.hashCode()) : 0;
						LightweightNode list = ACCESSE0[getIndex(hash, ACCESSE0.length)];
						if (list != null) {
							boolean ondFind = false;
							long removeNumber = 0;
							if (headOrTailOrAll == 1) {
								for (NodeList ll = list.node; ll != null; ll = ll.ACCESSA3) {
									if (hash == ll.ACCESSA1 && equals(key, ll.ACCESSA2.ACCESSA2)) {
										if (!ondFind) {
											ondFind = true;
										} else {
											list.remove(ll, false);
											ACCESSE1--;
											removeNumber++;
										}
									}
								}
							} else if (headOrTailOrAll == 2) {
								for (NodeList ll = list.tail; ll != null; ll = ll.ACCESS00) {
									if (hash == ll.ACCESSA1 && equals(key, ll.ACCESSA2.ACCESSA2)) {
										if (!ondFind) {
											ondFind = true;
										} else {
											list.remove(ll, false);
											ACCESSE1--;
											removeNumber++;
										}
									}
								}
							} else {
								for (NodeList ll = list.tail; ll != null; ll = ll.ACCESS00) {
									if (hash == ll.ACCESSA1 && equals(key, ll.ACCESSA2.ACCESSA2)) {
										list.remove(ll, false);
										ACCESSE1--;
										removeNumber++;
									}
								}
							}
							return removeNumber;
						} else {
							return 0;
						}
					}

					private boolean containsKey(final E key, final int hash) {
						int i = getIndex(hash, ACCESSE0.length);
						if (ACCESSE0[i] == null) {
							return false;
						}
						for (NodeList ll = ACCESSE0[i].node; ll != null; ll = ll.ACCESSA3) {
							if (hash == ll.ACCESSA1 && equals(key, ll.ACCESSA2.ACCESSA2)) {
								return true;
							}
						}
						return false;
					}

					private long containsAllKey(final E key, final int hash) {
						int i = getIndex(hash, ACCESSE0.length);
						long findNumber = 0;
						if (ACCESSE0[i] == null) {
							return findNumber;
						}
						for (NodeList ll = ACCESSE0[i].node; ll != null; ll = ll.ACCESSA3) {
							if (hash == ll.ACCESSA1 && equals(key, ll.ACCESSA2.ACCESSA2)) {
								findNumber++;
							}
						}
						return findNumber;
					}

					private int getIndex(int h, int length) {
						return h & (length - 1);
					}

					private boolean equals(Object o1, Object o2) {
						if (o1 != null) {
							return o1.equals(o2);
						}
						if (o1 == o2) {
							return true;
						} else {
							return false;
						}
					}

				}

			}

			/**
			 * A chain entry. ACCESSA3 is followed from the head and ACCESS00 from the tail.
			 * ACCESSA1 holds the hash and ACCESSA2 the list node.
			 */
			private class NodeList {

				private NodeList ACCESS00;
				private int ACCESSA1;
				private LinkedList<E>.Node ACCESSA2;
				private NodeList ACCESSA3;

				/**
				 * Sets only the hash and the node. The links are left for the chain to set.
				 */
				private void set(LinkedList<E>.Node v, int h) {
					ACCESSA1 = h;
					ACCESSA2 = v;
				}

			}

		}

	}

}

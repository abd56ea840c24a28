package guard.earth;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;
import java.util.concurrent.atomic.LongAdder;

public final class EarthTech {
	/**
	 * @param <K> key
	 * @param <V> value
	 */
	public static class HashMap<K, V> {

		/**
		 * Starts at 16 slots, and every later length is a power of two, as ACCESSA13 requires.
		 */
		private volatile AtomicReferenceArray<Node> ACCESS0 = new AtomicReferenceArray<>(16);
		/**
		 * Non-null only while ACCESSA5 copies into it.
		 */
		private volatile AtomicReferenceArray<Node> ACCESS1;

		private volatile int ACCESS3;
		private volatile long ACCESS5;

		private final TableLock ACCESS6 = new TableLock();
		private final LongAdder ACCESS8 = new LongAdder();
		private final AtomicInteger ACCESS9 = new AtomicInteger();
		private static volatile long ACCESS11;
		private static final AtomicReferenceFieldUpdater<HashMap.Node, HashMap.Node> ACCESS16 = AtomicReferenceFieldUpdater
				.newUpdater(Node.class, Node.class, "ACCESS333");

		private class Node {
			private int ACCESS000;
			private K ACCESS111;
			volatile V ACCESS222;
			volatile Node ACCESS333;
			private int ACCESS666;
			
			private Node() {
			}

			private Node(K key, V value, int hash) {
				this.ACCESS111 = key;
				this.ACCESS000 = hash;
				HashMap.ACCESS15.lazySet(this, value);
			}

			// creates an empty node, used as a bucket marker
			Node(Node first, Node second) {
				this();
			}
		}

		private void ACCESSA5(AtomicReferenceArray<Node> oldTab) {
			ACCESS6.ACCESSA22();
			try {
				// Nothing to do if the table was already replaced, or if ACCESS3 is 64 or less.
				// That includes the initial 0 and every resize to 256 slots or fewer.
				if (oldTab != this.ACCESS0 || ACCESS3 <= 64) {
					return;
				}
				int oldLength = ACCESS0.length();
				if (oldLength <= 64) {
					return;
				}

				long s = ACCESS8.sum();
				// Goes on only while the sum is below twice ACCESS3. For example, with ACCESS3 =
				// 256 a sum of 300 passes and gets 128 slots below.
				if (s >= (ACCESS3 << 1)) {
					return;
				}

				// The ladder picks a quarter of the smallest power of two not below the sum, at
				// least 64. For example, a sum of 1000 gives 256. This default is kept only for
				// sums above 2^30.
				int newLenth = oldLength / 4;
				if (s <= 256L) {
					newLenth = 64;
				} else if (s <= 512L) {
					newLenth = 128;
				} else if (s <= 1024L) {
					newLenth = 256;
				} else if (s <= 2048L) {
					newLenth = 512;
				} else if (s <= 4096L) {
					newLenth = 1024;
				} else if (s <= 8192L) {
					newLenth = 2048;
				} else if (s <= 16384L) {
					newLenth = 4096;
				} else if (s <= 32768L) {
					newLenth = 8192;
				} else if (s <= 65536L) {
					newLenth = 16384;
				} else if (s <= 131072L) {
					newLenth = 32768;
				} else if (s <= 262144L) {
					newLenth = 65536;
				} else if (s <= 524288L) {
					newLenth = 131072;
				} else if (s <= 1048576L) {
					newLenth = 262144;
				} else if (s <= 2097152L) {
					newLenth = 524288;
				} else if (s <= 4194304L) {
					newLenth = 1048576;
				} else if (s <= 8388608L) {
					newLenth = 2097152;
				} else if (s <= 16777216L) {
					newLenth = 4194304;
				} else if (s <= 33554432L) {
					newLenth = 8388608;
				} else if (s <= 67108864L) {
					newLenth = 16777216;
				} else if (s <= 134217728L) {
					newLenth = 33554432;
				} else if (s <= 268435456L) {
					newLenth = 67108864;
				} else if (s <= 536870912L) {
					newLenth = 134217728;
				} else if (s <= 1073741824L) {
					newLenth = 268435456;
				}

				AtomicReferenceArray<Node> newTable = null;
				try {
					newTable = new AtomicReferenceArray<>(newLenth);
				} catch (Throwable e1) {
					// The fallback, twice the old length, is also a power of two.
					newLenth = oldLength << 1;
					try {
						newTable = new AtomicReferenceArray<>(newLenth);
					} catch (Throwable e2) {
						// allocation failed, give up and remember when
						ACCESS11 = System.currentTimeMillis();
						return;
					}
				}

				// Set before any bucket is copied, so ACCESSA6, ACCESSA11 and ACCESSA12 can see
				// the target table and copy into it at the same time.
				ACCESS1 = newTable;
				
				newTable = ACCESSA8(newTable, oldLength);
				
				newLenth = newTable.length();
				ACCESS5 = newLenth;
				// Cleared before ACCESS0 is switched, so a helper pass that reads ACCESS1 from
				// here on returns at once.
				ACCESS1 = null;
				// For example, 1024 slots give 256, while 128 slots give 32, which is stored as 0.
				oldLength = newLenth / 4;
				if (oldLength >= 64) {
					ACCESS3 = oldLength;
				} else {
					ACCESS3 = 0x0;
				}
				ACCESS0 = newTable;
				
				if (0L != ACCESS11) {
					ACCESS11 = 0L;
				}
			} finally {
				// Runs on every exit, including the early returns, so ACCESSA10 can hand out both
				// tickets again.
				ACCESS9.lazySet(0);
				ACCESS6.ACCESSA33();
			}
		}

		private void ACCESSA6(long tempCapacity) {
			if (ACCESS6.ACCESSA11()) {
				try {
					AtomicReferenceArray<Node> oldTable = ACCESS0;
					int nopNumber = 2;
					while (true) {
						AtomicReferenceArray<Node> newTable = ACCESS1;
						if (newTable != null && oldTable == ACCESS0) {
							ACCESSA9(newTable, oldTable);
							return;
						}
						if (newTable == null || ACCESS6.ACCESSAA1.get() == 0 || oldTable != ACCESS0) {
							return;
						}
						Thread.yield();
						int spin = -1;
						while (++spin < nopNumber) {
							Thread.onSpinWait();
						}
						if (nopNumber < 6939) {
							nopNumber += 30;
						} else {
							nopNumber = 3199;
						}
					}
				} finally {
					ACCESS6.ACCESSA55();
				}
			}
		}

		/**
		 * Copies ACCESS0's buckets from index 0 upward into newTable. A head's ACCESS666 records
		 * its state: 2 means a helper pass already copied it, 3 means closed, and 1 makes the loop
		 * read the same index again. Returns as soon as it meets a bucket already at 3.
		 */
		private AtomicReferenceArray<Node> ACCESSA8(AtomicReferenceArray<Node> newTable, int oldLength) {
			int newLenth = newTable.length();
			// marker placed into empty buckets of the old table
			Node node = new Node(null, null);
			node.ACCESS666 = 3;
			Node n = null;
			int i = 0;

			for (int l = 0; l < oldLength; l++) {
				Node list = ACCESS0.get(l);
				if (list != null) {
					// Read without the lock; a bucket at 2 is also skipped under the lock below.
					if (2 == list.ACCESS666) {
						continue;
					}
					synchronized (list) {
						if (list.ACCESS666 > 0) {
							if (1 == list.ACCESS666) {
								// Cancels the loop's increment, so the same index is read again.
								l--;
							} else if (3 == list.ACCESS666) {
								return newTable;
							}
							continue;
						}
						// Closed before its entries are copied, while the head's monitor is held.
						list.ACCESS666 = 3;
						if (list instanceof HeavyweightNode) {
							HeavyweightNode hn = (HeavyweightNode) list;
							AtomicReferenceArray<Node> table2 = hn.ACCESSH2;
							int oldLength2 = table2.length();
							searching: for (int l2 = 0; l2 < oldLength2; l2++) {
								Node list2 = table2.get(l2);
								if (list2 == null) {
									continue;
								}

								if (list2 instanceof TreeNode) {
									MiniLinkedList<Node> miniList = ((TreeNode) list2).toLinkedList();
									while (true) {
										n = ((Node) miniList.poll());
										if (n == null) {
											miniList = null;
											continue searching;
										}
										i = ACCESSA13(n.ACCESS000, newLenth);
										// Tree nodes are moved, not copied. Clearing the next link
										// matters when the node becomes a bucket head through the
										// CAS below, since it would otherwise bring its old chain
										// along.
										if (n.ACCESS333 != null) {
											ACCESS16.lazySet(n, null);
										}
										if (newTable.get(i) == null && newTable.compareAndSet(i, null, n)) {
											continue;
										} else {
											synchronized (newTable.get(i)) {
												// Link the new node to the head's successor before
												// pointing the head at it, so a walk from the head
												// never reaches the new node without its tail. The
												// node in the slot itself never changes. The same
												// splice is used in every copy loop.
												ACCESS16.lazySet(n, newTable.get(i).ACCESS333);
												ACCESS16.lazySet(newTable.get(i), n);
											}
										}
									}
								}

								for (Node ll = list2; ll != null; ll = ll.ACCESS333) {
									i = ACCESSA13(ll.ACCESS000, newLenth);
									n = new Node(ll.ACCESS111, ll.ACCESS222, ll.ACCESS000);
									if (newTable.get(i) == null && newTable.compareAndSet(i, null, n)) {
										continue;
									} else {
										synchronized (newTable.get(i)) {
											ACCESS16.lazySet(n, newTable.get(i).ACCESS333);
											ACCESS16.lazySet(newTable.get(i), n);
										}
									}
								}
							}
						} else {
							for (Node ll = list; ll != null; ll = ll.ACCESS333) {
								i = ACCESSA13(ll.ACCESS000, newLenth);
								n = new Node(ll.ACCESS111, ll.ACCESS222, ll.ACCESS000);
								if (newTable.get(i) == null && newTable.compareAndSet(i, null, n)) {
									continue;
								} else {
									synchronized (newTable.get(i)) {
										ACCESS16.lazySet(n, newTable.get(i).ACCESS333);
										ACCESS16.lazySet(newTable.get(i), n);
									}
								}
							}
						}
					}
					continue;
				} else if (!ACCESS0.compareAndSet(l, null, node)) {
					l--;
				} else {
					continue;
				}
			}
			return newTable;
		}

		/**
		 * Copies oldTable into newTable from the top index down, stopping above index 0. Buckets a
		 * helper marked 2 are set to 3 without copying; any other bucket is set to 3 only after
		 * its entries are copied. Returns on a bucket at a positive state other than 1 or 2.
		 */
		private void ACCESSA9(AtomicReferenceArray<Node> newTable, AtomicReferenceArray<Node> oldTable) {
			int newLenth = newTable.length();
			// marker placed into empty buckets of the old table
			Node node = new Node(null, null);
			node.ACCESS666 = 3;

			for (int l = oldTable.length() - 1; l > 0; l--) {
				Node list = oldTable.get(l);
				if (list != null) {
					if (2 == list.ACCESS666) {
						list.ACCESS666 = 3;
						continue;
					}
					synchronized (list) {
						if (list.ACCESS666 > 0) {
							if (1 == list.ACCESS666) {
								l++;
							} else if (2 != list.ACCESS666) {
								return;
							} else {
								list.ACCESS666 = 3;
							}
							continue;
						}

						if (list instanceof HeavyweightNode) {
							HeavyweightNode hn = (HeavyweightNode) list;
							AtomicReferenceArray<Node> table2 = hn.ACCESSH2;
							int oldLength2 = table2.length();
							searching: for (int l3 = 0; l3 < oldLength2; l3++) {
								Node list2 = table2.get(l3);
								if (list2 == null) {
									continue;
								}

								if (list2 instanceof TreeNode) {
									MiniLinkedList<Node> miniList = ((TreeNode) list2).toLinkedList();
									while (true) {
										Node n = ((Node) miniList.poll());
										if (n == null) {
											miniList = null;
											continue searching;
										}
										int i = ACCESSA13(n.ACCESS000, newLenth);
										if (n.ACCESS333 != null) {
											ACCESS16.lazySet(n, null);
										}
										if (newTable.get(i) == null && newTable.compareAndSet(i, null, n)) {
											continue;
										} else {
											synchronized (newTable.get(i)) {
												ACCESS16.lazySet(n, newTable.get(i).ACCESS333);
												ACCESS16.lazySet(newTable.get(i), n);
											}
										}
									}
								}

								for (Node ll = list2; ll != null; ll = ll.ACCESS333) {
									int i = ACCESSA13(ll.ACCESS000, newLenth);
									Node n = new Node(ll.ACCESS111, ll.ACCESS222, ll.ACCESS000);
									if (newTable.get(i) == null && newTable.compareAndSet(i, null, n)) {
										continue;
									} else {
										synchronized (newTable.get(i)) {
											ACCESS16.lazySet(n, newTable.get(i).ACCESS333);
											ACCESS16.lazySet(newTable.get(i), n);
										}
									}
								}
							}
						} else {
							for (Node ll = list; ll != null; ll = ll.ACCESS333) {
								int i = ACCESSA13(ll.ACCESS000, newLenth);
								Node n = new Node(ll.ACCESS111, ll.ACCESS222, ll.ACCESS000);
								if (newTable.get(i) == null && newTable.compareAndSet(i, null, n)) {
									continue;
								} else {
									synchronized (newTable.get(i)) {
										ACCESS16.lazySet(n, newTable.get(i).ACCESS333);
										ACCESS16.lazySet(newTable.get(i), n);
									}
								}
							}
						}
						list.ACCESS666 = 3;
					}
					continue;
				} else if (!oldTable.compareAndSet(l, null, node)) {
					l++;
				} else {
					continue;
				}
			}
		}

		/**
		 * Lets a caller help a running resize. Returns true when this thread ran one of the two
		 * helper passes.
		 */
		private boolean ACCESSA10() {
			if (ACCESS6.ACCESSAA2.get() == 0) {
				ACCESSA6(ACCESS5);
			}

			// ACCESS9 is a ticket for the running resize. The first caller (0 to 1) copies the
			// upper half, the second (1 to 2) the lower half, and any later caller gets false.
			// ACCESSA5 resets it to 0 when it finishes.
			if (0 == ACCESS9.get() && ACCESS9.compareAndSet(0, 1)) {
				ACCESSA12();
				return true;
			}

			if (1 == ACCESS9.get() && ACCESS9.compareAndSet(1, 2)) {
				ACCESSA11();
				return true;
			}
			return false;
		}

		/**
		 * Helper pass over the lower half, from length/2 down to index 1; copied and empty buckets
		 * are marked 2. Stops at the first bucket at a positive state other than 1.
		 */
		private void ACCESSA11() {
			AtomicReferenceArray<Node> oldTable = null, newTable = null;
			Node list = null, node = null, n = null;
			int newLenth, l = 0, l2 = 0, i = 0;
			oldTable = ACCESS0;
			int otemp = 0;
			int nopNumber = 2;
			
			while (true) {
				if ((newTable = ACCESS1) == null || ACCESS6.ACCESSAA1.get() == 0 || oldTable != ACCESS0) {
					return;
				}
				if (newTable != null && oldTable == ACCESS0) {
					newLenth = newTable.length();
					node = new Node(null, null);
					node.ACCESS666 = 2;
					n = null;
					otemp = oldTable.length();
					int temp = otemp / 2;
					for (l = temp; l > 0; l--) {
						list = oldTable.get(l);
						if (list != null) {
							synchronized (list) {
								if (list.ACCESS666 <= 0) {
									if (list instanceof HeavyweightNode) {
										HeavyweightNode hn = (HeavyweightNode) list;
										AtomicReferenceArray<Node> table2 = hn.ACCESSH2;
										int oldLength2 = table2.length();
										searching: for (l2 = 0; l2 < oldLength2; l2++) {
											Node list2 = table2.get(l2);
											if (list2 == null) {
												continue;
											}

											if (list2 instanceof TreeNode) {
												MiniLinkedList<Node> miniList = ((TreeNode) list2).toLinkedList();
												while (true) {
													n = ((Node) miniList.poll());
													if (n == null) {
														miniList = null;
														continue searching;
													}
													i = ACCESSA13(n.ACCESS000, newLenth);
													if (n.ACCESS333 != null) {
														ACCESS16.lazySet(n, null);
													}
													if (newTable.get(i) == null && newTable.compareAndSet(i, null, n)) {
														continue;
													} else {
														synchronized (newTable.get(i)) {
															ACCESS16.lazySet(n, newTable.get(i).ACCESS333);
															ACCESS16.lazySet(newTable.get(i), n);
														}
													}
												}
											}

											for (Node ll = list2; ll != null; ll = ll.ACCESS333) {
												i = ACCESSA13(ll.ACCESS000, newLenth);
												n = new Node(ll.ACCESS111, ll.ACCESS222, ll.ACCESS000);
												if (newTable.get(i) == null && newTable.compareAndSet(i, null, n)) {
													continue;
												} else {
													synchronized (newTable.get(i)) {
														ACCESS16.lazySet(n, newTable.get(i).ACCESS333);
														ACCESS16.lazySet(newTable.get(i), n);
													}
												}
											}
										}
									} else {
										for (Node ll = list; ll != null; ll = ll.ACCESS333) {
											i = ACCESSA13(ll.ACCESS000, newLenth);
											n = new Node(ll.ACCESS111, ll.ACCESS222, ll.ACCESS000);
											if (newTable.get(i) == null && newTable.compareAndSet(i, null, n)) {
												continue;
											} else {
												synchronized (newTable.get(i)) {
													ACCESS16.lazySet(n, newTable.get(i).ACCESS333);
													ACCESS16.lazySet(newTable.get(i), n);
												}
											}
										}
									}
									list.ACCESS666 = 2;
									continue;
								}
								if (1 == list.ACCESS666) {
									l++;
									continue;
								}
							}
							return;
						}
						if (!oldTable.compareAndSet(l, null, node)) {
							l++;
						}
					}
					return;
				} else {
					Thread.yield();
					int spin = -1;
					while (++spin < nopNumber) {
						Thread.onSpinWait();
					}
					if (nopNumber < 6939) {
						nopNumber += 30;
					} else {
						nopNumber = 3199;
					}
				}
			}
		}

		/**
		 * Helper pass over the upper half, from length/2 upward, with the same marks and stop rule
		 * as ACCESSA11. Both passes start at length/2; whichever locks that bucket second sees
		 * state 2 and returns.
		 */
		private void ACCESSA12() {
			AtomicReferenceArray<Node> oldTable = null, newTable = null;
			Node list = null, node = null, n = null;
			int newLenth, l = 0, l2 = 0, i = 0;
			oldTable = ACCESS0;
			int otemp = 0;
			int nopNumber = 2;

			while (true) {
				if ((newTable = ACCESS1) == null || ACCESS6.ACCESSAA1.get() == 0 || oldTable != ACCESS0) {
					return;
				}
				if (newTable != null && oldTable == ACCESS0) {
					newLenth = newTable.length();
					node = new Node(null, null);
					node.ACCESS666 = 2;
					n = null;
					otemp = oldTable.length();
					int temp = otemp / 2;
					for (l = temp; l < otemp; l++) {
						list = oldTable.get(l);
						if (list != null) {
							synchronized (list) {
								if (list.ACCESS666 <= 0) {
									if (list instanceof HeavyweightNode) {
										HeavyweightNode hn = (HeavyweightNode) list;
										AtomicReferenceArray<Node> table2 = hn.ACCESSH2;
										int oldLength2 = table2.length();
										searching: for (l2 = 0; l2 < oldLength2; l2++) {
											Node list2 = table2.get(l2);
											if (list2 == null) {
												continue;
											}

											if (list2 instanceof TreeNode) {
												MiniLinkedList<Node> miniList = ((TreeNode) list2).toLinkedList();
												while (true) {
													n = ((Node) miniList.poll());
													if (n == null) {
														miniList = null;
														continue searching;
													}
													i = ACCESSA13(n.ACCESS000, newLenth);
													if (n.ACCESS333 != null) {
														ACCESS16.lazySet(n, null);
													}
													if (newTable.get(i) == null && newTable.compareAndSet(i, null, n)) {
														continue;
													} else {
														synchronized (newTable.get(i)) {
															ACCESS16.lazySet(n, newTable.get(i).ACCESS333);
															ACCESS16.lazySet(newTable.get(i), n);
														}
													}
												}
											}

											for (Node ll = list2; ll != null; ll = ll.ACCESS333) {
												i = ACCESSA13(ll.ACCESS000, newLenth);
												n = new Node(ll.ACCESS111, ll.ACCESS222, ll.ACCESS000);
												if (newTable.get(i) == null && newTable.compareAndSet(i, null, n)) {
													continue;
												} else {
													synchronized (newTable.get(i)) {
														ACCESS16.lazySet(n, newTable.get(i).ACCESS333);
														ACCESS16.lazySet(newTable.get(i), n);
													}
												}
											}
										}
									} else {
										for (Node ll = list; ll != null; ll = ll.ACCESS333) {
											i = ACCESSA13(ll.ACCESS000, newLenth);
											n = new Node(ll.ACCESS111, ll.ACCESS222, ll.ACCESS000);
											if (newTable.get(i) == null && newTable.compareAndSet(i, null, n)) {
												continue;
											} else {
												synchronized (newTable.get(i)) {
													ACCESS16.lazySet(n, newTable.get(i).ACCESS333);
													ACCESS16.lazySet(newTable.get(i), n);
												}
											}
										}
									}
									list.ACCESS666 = 2;
									continue;
								}
								if (1 == list.ACCESS666) {
									l--;
									continue;
								}
							}
							return;
						}
						if (!oldTable.compareAndSet(l, null, node)) {
							l--;
						}
					}
					return;
				} else {
					Thread.yield();
					int spin = -1;
					while (++spin < nopNumber) {
						Thread.onSpinWait();
					}
					if (nopNumber < 6939) {
						nopNumber += 30;
					} else {
						nopNumber = 3199;
					}
				}
			}

		}

		/**
		 * Bucket index; length must be a power of two. For example, hash 37 with length 16 gives
		 * 15 & 37 = 5. Negative hashes still land in 0 to length-1.
		 */
		private int ACCESSA13(int h, int length) {
			return (length - 1) & h;
		}

	}
}

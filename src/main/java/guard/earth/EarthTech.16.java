package guard.earth;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class EarthTech {

	public static class HashMap<K, V> {
		private volatile AtomicReferenceArray<Node> ACCESS1;

		/**
		 * newUpdater requires ACCESS222 to be a volatile reference field.
		 */
		private static final AtomicReferenceFieldUpdater<HashMap.Node, Object> ACCESS15 = AtomicReferenceFieldUpdater
				.newUpdater(HashMap.Node.class, Object.class, "ACCESS222");

		private class Node {
			private int ACCESS000;
			private K ACCESS111;
			volatile V ACCESS222;
			volatile Node ACCESS333;
			private int ACCESS666;

			private Node() {
			}

			private Node(K k, V v, int h) {
				ACCESS111 = k;
				ACCESS000 = h;
				// the value is published through the field updater
				ACCESS15.lazySet(this, v);
			}

		}

		private int ACCESSA15(int h) {
			// Folds the high 16 bits into the low ones, e.g. 0x00010000 becomes 0x00010001, so
			// hashes that differ only in high bits also differ in the low bits.
			return (h ^ (h >>> 16));
		}

		/**
		 * An unbalanced binary search tree ordered by compareTo on ACCESS111, so keys must be
		 * mutually Comparable. Smaller keys go under xiao and larger under da, and no two
		 * LeafNodes hold equal keys.
		 */
		private class TreeNode extends Node {

			private volatile LeafNode root;

			private class LeafNode {
				private volatile Node value;
				private volatile LeafNode xiao;
				private volatile LeafNode da;

				private LeafNode(Node v) {
					value = v;
				}
			}

			private TreeNode() {
				root = null;
			}

			private TreeNode(Node node) {
				root = new LeafNode(node);
			}

			/**
			 * An equal key has its Node replaced and its old value returned. A new key becomes a
			 * leaf and null is returned, as it also is when the old value was null.
			 */
			private V put(Node value) {
				if (root == null) {
					root = new LeafNode(value);
				} else {
					@SuppressWarnings("unchecked")
					Comparable<? super K> cpb = (Comparable<? super K>) value.ACCESS111;
					LeafNode prev = null;
					LeafNode node = root;
					do {
						int compare = cpb.compareTo(node.value.ACCESS111);
						if (compare < 0) {
							prev = node;
							node = node.xiao;
						} else if (compare > 0) {
							prev = node;
							node = node.da;
						} else {
							V oldv = node.value.ACCESS222;
							node.value = value;
							return oldv;
						}
					} while (node != null);

					// The loop ends on a null child, so the last comparison is repeated to pick
					// which side of prev takes the new leaf.
					if (cpb.compareTo(prev.value.ACCESS111) < 0) {
						prev.xiao = new LeafNode(value);
					} else {
						prev.da = new LeafNode(value);
					}
				}
				return null;
			}

			/**
			 * Like put, but an existing key is left unchanged and false is returned.
			 */
			private boolean notContainsPut(Node value) {
				if (root == null) {
					root = new LeafNode(value);
				} else {
					@SuppressWarnings("unchecked")
					Comparable<? super K> cpb = (Comparable<? super K>) value.ACCESS111;
					LeafNode prev = null;
					LeafNode node = root;
					do {
						int compare = cpb.compareTo(node.value.ACCESS111);
						if (compare < 0) {
							prev = node;
							node = node.xiao;
						} else if (compare > 0) {
							prev = node;
							node = node.da;
						} else {
							return false;
						}
					} while (node != null);

					if (cpb.compareTo(prev.value.ACCESS111) < 0) {
						prev.xiao = new LeafNode(value);
					} else {
						prev.da = new LeafNode(value);
					}
				}
				return true;

			}

			private Node remove(K key) {
				if (root == null) {
					return null;
				} else {
					@SuppressWarnings("unchecked")
					Comparable<? super K> cpb = (Comparable<? super K>) key;
					LeafNode prev = null;
					LeafNode node = root;
					do {
						int compare = cpb.compareTo(node.value.ACCESS111);
						if (compare < 0) {
							prev = node;
							node = node.xiao;
						} else if (compare > 0) {
							prev = node;
							node = node.da;
						} else {
							Node v = node.value;
							node.value = null;
							// With two children, the in-order predecessor, the rightmost node of
							// the left subtree, moves into this place. It has no da child, so the
							// unlinking below removes it.
							if (node.xiao != null && node.da != null) {
								LeafNode oldNode = node;
								prev = node;
								node = node.xiao;
								while (node.da != null) {
									prev = node;
									node = node.da;
								}
								oldNode.value = node.value;
							}

							// At most one child remains here. It takes node's place under prev, or
							// becomes root when the match was the root.
							LeafNode removeNode_xiao = node.xiao;
							if (removeNode_xiao == null) {
								removeNode_xiao = node.da;
							}
							if (prev == null) {
								root = removeNode_xiao;
							} else if (prev.xiao == node) {
								prev.xiao = removeNode_xiao;
							} else {
								prev.da = removeNode_xiao;
							}
							return v;
						}
					} while (node != null);
					return null;
				}
			}

			/**
			 * value must not be null, since equals is called on it. A different stored value
			 * leaves the tree unchanged.
			 */
			private boolean remove(K key, V value) {
				if (root == null) {
					return false;
				} else {
					@SuppressWarnings("unchecked")
					Comparable<? super K> cpb = (Comparable<? super K>) key;
					LeafNode prev = null;
					LeafNode node = root;
					do {
						int compare = cpb.compareTo(node.value.ACCESS111);
						if (compare < 0) {
							prev = node;
							node = node.xiao;
						} else if (compare > 0) {
							prev = node;
							node = node.da;
						} else {
							if (value.equals(node.value.ACCESS222)) {

							} else {
								return false;
							}
							if (node.xiao != null && node.da != null) {
								LeafNode oldNode = node;
								prev = node;
								node = node.xiao;
								while (node.da != null) {
									prev = node;
									node = node.da;
								}
								oldNode.value = node.value;
							}

							LeafNode removeNode_xiao = node.xiao;
							if (removeNode_xiao == null) {
								removeNode_xiao = node.da;
							}
							if (prev == null) {
								root = removeNode_xiao;
							} else if (prev.xiao == node) {
								prev.xiao = removeNode_xiao;
							} else {
								prev.da = removeNode_xiao;
							}
							return true;
						}
					} while (node != null);
					return false;
				}
			}

			/**
			 * Returns how many entries held a value equal to value. Stored values must not be
			 * null.
			 */
			private long removeAll(V value) {
				long removeNumber = 0L;
				MiniLinkedList<LeafNode> list = new MiniLinkedList<>();
				// after each removal the tree has changed, so the walk starts again from the root
				restart: while (true) {
					LeafNode node_j = root;
					list.clear();
					while (node_j != null || list.size > 0L) {
						while (node_j != null) {
							list.add(node_j);
							node_j = node_j.xiao;
						}
						node_j = (LeafNode) list.pollLast();
						if (node_j.value.ACCESS222.equals(value)) {
							remove(node_j.value.ACCESS111);
							removeNumber++;
							continue restart;
						} else {
							node_j = node_j.da;
						}
					}
					return removeNumber;
				}
			}

			/**
			 * Returns false when the key is absent or the stored value differs from expect. expect
			 * must not be null.
			 */
			private boolean compareAndSwap(K key, V expect, V update) {
				@SuppressWarnings("unchecked")
				Comparable<? super K> cpb = (Comparable<? super K>) key;
				LeafNode node = root;
				do {
					if (node == null) {
						return false;
					}

					int compare = cpb.compareTo(node.value.ACCESS111);
					if (compare < 0) {
						node = node.xiao;
					} else if (compare > 0) {
						node = node.da;
					} else {
						break;
					}
				} while (true);
				if (expect.equals(node.value.ACCESS222)) {
					node.value.ACCESS222 = update;
					return true;
				} else {
					return false;
				}
			}

			/**
			 * null means either that the key is absent or that its stored value is null.
			 */
			private V get(K key) {
				@SuppressWarnings("unchecked")
				Comparable<? super K> cpb = (Comparable<? super K>) key;
				LeafNode node = root;
				while (node != null) {
					int compare = cpb.compareTo(node.value.ACCESS111);
					if (compare < 0) {
						node = node.xiao;
					} else if (compare > 0) {
						node = node.da;
					} else {
						V v = node.value.ACCESS222;
						return v;
					}
				}
				return null;
			}

			private boolean containsValue(V value) {
				MiniLinkedList<LeafNode> list = new MiniLinkedList<>();
				LeafNode node_j = root;
				while (node_j != null || list.size > 0L) {
					while (node_j != null) {
						list.add(node_j);
						node_j = node_j.xiao;
					}
					node_j = (LeafNode) list.pollLast();
					if (node_j.value.ACCESS222.equals(value)) {
						return true;
					} else {
						node_j = node_j.da;
					}
				}
				return false;
			}

			/**
			 * The walk is in-order, so map receives the entries in ascending key order.
			 */
			private void addMap(Map<K, V> map) {
				MiniLinkedList<LeafNode> list = new MiniLinkedList<>();
				LeafNode node_j = root;
				while (node_j != null || list.size > 0L) {
					while (node_j != null) {
						list.add(node_j);
						node_j = node_j.xiao;
					}
					node_j = (LeafNode) list.pollLast();
					map.put(node_j.value.ACCESS111, node_j.value.ACCESS222);
					node_j = node_j.da;
				}
			}

			private MiniLinkedList<Node> toLinkedList() {
				MiniLinkedList<Node> list = new MiniLinkedList<>();
				MiniLinkedList<LeafNode> list2 = new MiniLinkedList<>();
				LeafNode node_j = root;
				while (node_j != null || list2.size > 0L) {
					while (node_j != null) {
						list2.add(node_j);
						node_j = node_j.xiao;
					}
					node_j = (LeafNode) list2.poll();
					list.add(node_j.value);
					node_j = node_j.da;
				}
				return list;
			}
		}

		private class TableLock {
			private final AtomicInteger ACCESSAA1 = new AtomicInteger();
			private final AtomicInteger ACCESSAA2 = new AtomicInteger();

			private boolean ACCESS00() {
				// The plain read first avoids a compareAndSet when the lock is held. This returns
				// at once instead of waiting.
				if (ACCESSAA1.get() == 0 && ACCESSAA1.compareAndSet(0, 1)) {
					return true;
				}
				return false;
			}

			private boolean ACCESSA11() {
				if (ACCESSAA2.get() == 0 && ACCESSAA2.compareAndSet(0, 1)) {
					return true;
				}
				return false;
			}

			// spins with a growing backoff until the lock is taken, keeping the interrupt status
			private void ACCESSA22() {
				Thread t = Thread.currentThread();
				boolean isInterrupted = false;
				for (int nopNumber = 2;;) {
					if (ACCESSAA1.get() == 0 && ACCESSAA1.compareAndSet(0, 1)) {
						break;
					} else {
						// The interrupt is cleared while spinning and set again at the end, so an
						// interrupt never cuts the wait short but the caller still sees it.
						if (t.isInterrupted()) {
							isInterrupted = true;
							Thread.interrupted();
						}
						// Waiting threads take this monitor one at a time, so their spin rounds do
						// not overlap.
						synchronized (ACCESSAA2) {
							for (int i = 0; i < nopNumber; i++) {
								Thread.onSpinWait();
							}
						}
						// The backoff doubles from 2 up to 32768, then cycles through 6939, 13878
						// and 27756, so one round never spins more than 32768 times.
						if (nopNumber < 16399) {
							nopNumber = nopNumber << 1;
						} else {
							nopNumber = 6939;
						}
					}
				}
				if (isInterrupted) {
					t.interrupt();
				}
			}

			/**
			 * No owner is recorded, so only the thread holding the lock should release it.
			 */
			private void ACCESSA33() {
				ACCESSAA1.set(0);
			}

			private void ACCESSA55() {
				ACCESSAA2.set(0);
			}

			// spins until the lock is free and the table is gone, keeping the interrupt status
			private void ACCESSA66(Thread t) {
				boolean isInterrupted = false;
				for (int nopNumber = 2;;) {
					if (ACCESSAA1.get() == 0 && ACCESS1 == null) {
						break;
					} else {
						if (t.isInterrupted()) {
							isInterrupted = true;
							Thread.interrupted();
						}
						synchronized (ACCESSAA2) {
							for (int i = 0; i < nopNumber; i++) {
								Thread.onSpinWait();
							}
						}
						// Here the backoff runs from 2 up to 32768, then cycles through 3199,
						// 6398, 12796 and 25592.
						if (nopNumber < 16939) {
							nopNumber = nopNumber << 1;
						} else {
							nopNumber = 3199;
						}
					}
				}
				if (isInterrupted) {
					t.interrupt();
				}
			}

		}

	}

}

package guard.earth;

import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class EarthTech{

    /**
     * Buckets live in an AtomicReferenceArray and hold either a Node chain or a TreeNode. Readers
     * retry instead of locking.
     */
    public static class HashMap<K, V> {

    	/**
    	 * oom的时间,扩容成功后归零
    	 */
    	private volatile static long ACCESS11;

    	/**
    	 * Sets ACCESS333 (the next link) with lazySet while a new table is being filled.
    	 */
    	private static final AtomicReferenceFieldUpdater<HashMap.Node, HashMap.Node> ACCESS16 = AtomicReferenceFieldUpdater
    			.newUpdater(Node.class, Node.class, "ACCESS333");

    	private class Node{

    		private int ACCESS000;
    		private K ACCESS111;
    		volatile V ACCESS222;

    		volatile Node ACCESS333;

    		//大于0时读线程认为该桶正在被修改
    		private int ACCESS666;

    		private Node() {}

    		private Node(K k, V v, int h) {
    			ACCESS111 = k;
    			ACCESS000 = h;
    			HashMap.ACCESS15.lazySet(this, v);
    		}

    	}

    	private class HeavyweightNode extends Node{

    		private long ACCESSH0 = 0L;//元素个数
    		private long ACCESSH1 = 0L;//缩容阈值
    		private volatile AtomicReferenceArray<Node> ACCESSH2 = new AtomicReferenceArray<>(16);
    		private static final int ACCESSH3 = 536870912;
    		private static final int ACCESSH6 = 32;

    		private HeavyweightNode() {
    			super();
    		}

    		private V get(K key, int hash) {
    			while (true) {
    				try {
    					while (true) {
    						AtomicReferenceArray<Node> oldTable = ACCESSH2;
    						int i = HashMap.this.ACCESSA13(hash, oldTable.length());
    						Node list = oldTable.get(i);
    						if (list != null) {
    							if (!(list instanceof TreeNode)) {
    								for (Node ll = list; ll != null; ll = ll.ACCESS333) {
    									if (hash == ll.ACCESS000 && key.equals(ll.ACCESS111)) {
    										return ll.ACCESS222;
    									}
    								}
    							} else {
    								V v = (V) ((TreeNode) list).get(key);
    								if (v != null) {
    									return v;
    								}
    							}
    						}
    						//表在读取期间被修改则重读
    						if (isUpdate(list, i, oldTable)) {
    							continue;
    						}
    						// A tree bucket that missed is searched again only after the table and
    						// slot are confirmed unchanged.
    						if (list != null && list instanceof TreeNode) {
    							V v = (V) ((TreeNode) list).get(key);
    							if (v != null) {
    								return v;
    							}
    						}
    						// Null is returned only when a second check still finds no change.
    						// Otherwise the outer loop reads again.
    						if (!isUpdate(list, i, oldTable)) {
    							return null;
    						}
    					}
    				} catch (ArrayIndexOutOfBoundsException | NullPointerException e) {
    					//并发扩容时可能越界或读到空节点,重试
    				}
    			}
    		}

    		private V getSync(K key, int hash) {
    			Node list = ACCESSH2.get(HashMap.this.ACCESSA13(hash, ACCESSH2.length()));
    			if (list != null) {
    				if (list instanceof TreeNode) {
    					return (V) ((TreeNode) list).get(key);
    				}
    				for (Node ll = list; ll != null; ll = ll.ACCESS333) {
    					if (hash == ll.ACCESS000 && key.equals(ll.ACCESS111)) {
    						return ll.ACCESS222;
    					}
    				}
    				return null;
    			}
    			return null;
    		}

    		//不查重,直接插在桶头节点之后
    		private V ACCESSH22(Node value, int hash) {
    			int oldLength = ACCESSH2.length();
    			int i = HashMap.this.ACCESSA13(hash, oldLength);
    			Node list = ACCESSH2.get(i);
    			if (list == null) {
    				ACCESSH2.lazySet(i, value);
    			} else {
    				// Inserts after the head without checking for duplicates. This path counts the
    				// entry but never triggers growth.
    				if (list.ACCESS333 != null) {
    					value.ACCESS333 = list.ACCESS333;
    				}
    				list.ACCESS333 = value;
    			}
    			ACCESSH0 += 1L;
    			return null;
    		}

    		private V ACCESSH33(Node value, int hash) {
    			int oldLength = ACCESSH2.length();
    			int i = HashMap.this.ACCESSA13(hash, oldLength);
    			Node list = ACCESSH2.get(i);
    			if (list == null) {
    				ACCESSH2.set(i, value);
    			} else if (!(list instanceof TreeNode)) {
    				int findNumber = 0;
    				K key = (K) value.ACCESS111;
    				Node ll = list;
    				while (true) {
    					if (hash == ll.ACCESS000 && key.equals(ll.ACCESS111)) {
    						V oldValue = ll.ACCESS222;
    						// When the key already exists, the value is replaced in place and the
    						// count and table stay unchanged.
    						ll.ACCESS222 = value.ACCESS222;
    						return oldValue;
    					}
    					if (ll.ACCESS333 == null) {
    						break;
    					}
    					ll = ll.ACCESS333;
    					findNumber++;
    				}
    				ll.ACCESS333 = value;
    				//链表过长转为树
    				if (findNumber > 7) {
    					// The tree is built from fresh copies, so the existing chain stays intact
    					// for readers until the slot is swapped.
    					TreeNode tn = new TreeNode();
    					for (ll = list; ll != null; ll = ll.ACCESS333) {
    						tn.put(new Node(ll.ACCESS111, ll.ACCESS222, ll.ACCESS000));
    					}
    					ACCESSH2.set(i, tn);
    				}
    			} else {
    				TreeNode tn = (TreeNode) list;
    				V v = (V) tn.put(value);
    				// A non-null result from the tree means the key was replaced, so the count is
    				// not increased.
    				if (v != null) {
    					return v;
    				}
    			}
    			// Growth happens only when the count passes the table length, ACCESSA2() agrees,
    			// and the length is below 536870912 (2^29), so the doubling cannot overflow an
    			// int. For example, with 16 slots the 17th insert doubles the table to 32.
    			if ((ACCESSH0 += 1L) > oldLength && HashMap.this.ACCESSA2() && oldLength < 536870912) {
    				addCapacity(oldLength);
    			}
    			return null;
    		}

    		public boolean notContainsPut(Node value, int hash) {
    			boolean contains = false;
    			int oldLength = ACCESSH2.length();
    			int i = HashMap.this.ACCESSA13(hash, oldLength);
    			Node list = ACCESSH2.get(i);
    			if (list == null) {
    				ACCESSH2.set(i, value);
    			} else if (!(list instanceof TreeNode)) {
    				int findNumber = 0;
    				K key = (K) value.ACCESS111;
    				Node ll = list;
    				while (true) {
    					if (hash == ll.ACCESS000 && key.equals(ll.ACCESS111)) {
    						return false;
    					}
    					if (ll.ACCESS333 == null) {
    						break;
    					}
    					ll = ll.ACCESS333;
    					findNumber++;
    				}
    				ll.ACCESS333 = value;
    				contains = true;
    				if (findNumber > 7) {
    					TreeNode tn = new TreeNode();
    					for (ll = list; ll != null; ll = ll.ACCESS333) {
    						tn.put(new Node(ll.ACCESS111, ll.ACCESS222, ll.ACCESS000));
    					}
    					ACCESSH2.set(i, tn);
    				}
    			} else {
    				TreeNode tn = (TreeNode) list;
    				contains = tn.notContainsPut(value);
    				// False means the key is already present. Nothing is added or counted.
    				if (!contains) {
    					return false;
    				}
    			}
    			if ((ACCESSH0 += 1L) > oldLength && HashMap.this.ACCESSA2() && oldLength < 536870912) {
    				addCapacity(oldLength);
    			}
    			return true;
    		}

    		private Node remove(K key, int hash, Thread thread) {
    			Node v = null;
    			int oldLength = ACCESSH2.length();
    			int i = HashMap.this.ACCESSA13(hash, oldLength);
    			Node list = ACCESSH2.get(i);
    			if (list != null) {
    				if (!(list instanceof TreeNode)) {
    					Node p = null;
    					for (; list != null; list = list.ACCESS333) {
    						if (hash == list.ACCESS000 && key.equals(list.ACCESS111)) {
    							// Removing the head rewrites the slot. Any later match is unlinked
    							// through its predecessor p.
    							if (ACCESSH2.get(i) == list) {
    								ACCESSH2.set(i, list.ACCESS333);
    							} else {
    								p.ACCESS333 = list.ACCESS333;
    							}
    							v = list;
    							break;
    						}
    						p = list;
    					}
    				} else {
    					TreeNode tn = (TreeNode) list;
    					v = tn.remove(key);
    				}
    			}
    			if (v != null) {
    				// Shrinks when the count drops below ACCESSH1. A threshold of 0 never triggers
    				// a shrink.
    				if ((ACCESSH0 -= 1L) < ACCESSH1 && HashMap.this.ACCESSA2()) {
    					removeCapacity(oldLength);
    				}
    				return v;
    			}
    			return null;
    		}

    		private boolean remove(K key, V value, int hash, Thread thread) {
    			boolean success = false;
    			Node p = null;
    			int oldLength = ACCESSH2.length();
    			int i = HashMap.this.ACCESSA13(hash, oldLength);
    			Node list = ACCESSH2.get(i);
    			if (list != null) {
    				if (!(list instanceof TreeNode)) {
    					for (; list != null; list = list.ACCESS333) {
    						if (hash == list.ACCESS000 && key.equals(list.ACCESS111) && value.equals(list.ACCESS222)) {
    							if (ACCESSH2.get(i) == list) {
    								ACCESSH2.set(i, list.ACCESS333);
    							} else {
    								p.ACCESS333 = list.ACCESS333;
    							}
    							success = true;
    							break;
    						}
    						p = list;
    					}
    				} else {
    					TreeNode tn = (TreeNode) list;
    					success = tn.remove(key, value);
    				}
    			}
    			if (success) {
    				if ((ACCESSH0 -= 1L) < ACCESSH1 && HashMap.this.ACCESSA2()) {
    					removeCapacity(oldLength);
    				}
    				return true;
    			}
    			return false;
    		}

    		private long removeAll(V value) {
    			Node p = null;
    			Node first = null;
    			Node node = null;
    			int oldLength = ACCESSH2.length();
    			long removeNumber = 0L;
    			long removeNumber2 = 0L;
    			boolean isFind = false;
    			boolean isRemvoe = false;
    			for (int i = 0; i < oldLength; i++) {
    				Node list = ACCESSH2.get(i);
    				l1: {
    					if (list != null) {
    						if (!(list instanceof TreeNode)) {
    							Node ll = list;
    							while (true) {
    								if (ll == null) {
    									//头节点被删除时换成第一个保留的节点
    									if (isRemvoe) {
    										ACCESSH2.set(i, first);
    									}
    									break l1;
    								}
    								if (value.equals(ll.ACCESS222)) {
    									ACCESSH0 -= 1L;
    									removeNumber += 1L;
    									if (list == ll) {
    										// If the head matches, skips past every matching node
    										// that follows, so the first kept node becomes the new
    										// head.
    										for (node = ll.ACCESS333; node != null && value.equals(node.ACCESS222); node = node.ACCESS333) {}
    										first = node;
    										isRemvoe = true;
    									}
    									if (p != null) {
    										p.ACCESS333 = ll.ACCESS333;
    										isFind = true;
    									}
    								}
    								// isFind keeps p on the last kept node, so p never moves onto
    								// an unlinked node.
    								if (isFind) {
    									isFind = false;
    								} else {
    									p = ll;
    								}
    								ll = ll.ACCESS333;
    							}
    						}
    						// Only tree buckets reach here, because a linked bucket always leaves
    						// through break l1.
    						TreeNode tn = (TreeNode) list;
    						removeNumber2 = tn.removeAll(value);
    						ACCESSH0 -= removeNumber2;
    						removeNumber += removeNumber2;
    					}
    				}
    				// Predecessor and head state are reset for each bucket.
    				p = null;
    				first = null;
    				isRemvoe = false;
    			}
    			// The shrink check runs once, after the whole pass, and halves the table at most
    			// once.
    			if (ACCESSH0 < ACCESSH1 && HashMap.this.ACCESSA2()) {
    				removeCapacity(oldLength);
    			}
    			return removeNumber;
    		}

    		private boolean containsValue(V value) {
    			while (true) {
    				try {
    					AtomicReferenceArray<Node> oldTable;
    					do {
    						oldTable = ACCESSH2;
    						int length = oldTable.length();
    						for (int l = 0; l < length; l++) {
    							Node list = oldTable.get(l);
    							if (list != null) {
    								if (!(list instanceof TreeNode)) {
    									for (Node ll = list; ll != null; ll = ll.ACCESS333) {
    										if (value.equals(ll.ACCESS222)) {
    											return true;
    										}
    									}
    									continue;
    								}
    								TreeNode tn = (TreeNode) list;
    								if (tn.containsValue(value)) {
    									return true;
    								}
    								if (tn.containsValue(value)) {
    									return true;
    								}
    							}
    						}
    					} while (isUpdate(oldTable.get(0), 0, oldTable));
    					return false;
    				} catch (ArrayIndexOutOfBoundsException | NullPointerException e) {
    					//并发扩容时重试
    				}
    			}
    		}

    		private boolean compareAndSwap(K key, V expect, V update, int hash) {
    			Node list = ACCESSH2.get(HashMap.this.ACCESSA13(hash, ACCESSH2.length()));
    			if (list != null) {
    				if (list instanceof TreeNode) {
    					TreeNode tn = (TreeNode) list;
    					return tn.compareAndSwap(key, expect, update);
    				}
    				for (Node ll = list; ll != null; ll = ll.ACCESS333) {
    					if (hash == ll.ACCESS000 && key.equals(ll.ACCESS111) && expect.equals(ll.ACCESS222)) {
    						ll.ACCESS222 = update;
    						return true;
    					}
    				}
    				return false;
    			}
    			return false;
    		}

    		private void addMap(Map<K, V> map) {
    			int length = ACCESSH2.length();
    			for (int l = 0; l < length; l++) {
    				Node list = ACCESSH2.get(l);
    				if (list != null) {
    					if (!(list instanceof TreeNode)) {
    						for (Node ll = list; ll != null; ll = ll.ACCESS333) {
    							map.put(ll.ACCESS111, ll.ACCESS222);
    						}
    						continue;
    					}
    					TreeNode hn = (TreeNode) list;
    					hn.addMap(map);
    				}
    			}
    		}

    		private void addCapacity(int oldLength) {
    			// Callers keep oldLength below 2^29, so this product stays positive.
    			int newLenth = oldLength * 2;
    			AtomicReferenceArray<Node> newTable;
    			try {
    				newTable = new AtomicReferenceArray<>(newLenth);
    			} catch (Throwable e1) {
    				//记录oom的时间,放弃扩容
    				HashMap.ACCESS11 = System.currentTimeMillis();
    				return;
    			}
    			updateTable2(newTable, oldLength);
    			if (newLenth >= 32) {
    				// The shrink threshold becomes a quarter of the new length: 32 to 64 sets it
    				// to 16. Below 32 slots it is 0, which stops any shrink.
    				ACCESSH1 = oldLength / 2;
    			} else {
    				ACCESSH1 = 0L;
    			}
    			// ACCESS11 is reset only after a resize has completed.
    			if (0L != HashMap.ACCESS11) {
    				HashMap.ACCESS11 = 0L;
    			}
    		}

    		private void removeCapacity(int oldLength) {
    			int newLenth = oldLength / 2;
    			AtomicReferenceArray<Node> newTable;
    			try {
    				newTable = new AtomicReferenceArray<>(newLenth);
    			} catch (Throwable e1) {
    				// As in growth, the failure time is recorded and the current table stays as it
    				// is.
    				HashMap.ACCESS11 = System.currentTimeMillis();
    				return;
    			}
    			updateTable2(newTable, oldLength);
    			if (newLenth >= 32) {
    				// For example, 64 to 32 sets the threshold to 8. Below 32 slots it is 0, so
    				// the table never shrinks further.
    				ACCESSH1 = newLenth / 4;
    			} else {
    				ACCESSH1 = 0L;
    			}
    			if (0L != HashMap.ACCESS11) {
    				HashMap.ACCESS11 = 0L;
    			}
    		}

    		//把旧表的节点搬到新表,树拆回链表
    		private void updateTable2(AtomicReferenceArray<Node> newTable, int oldLength) {
    			int newLenth = newTable.length();
    			Node n = null;
    			l1: for (int l = 0; l < oldLength; l++) {
    				Node list = ACCESSH2.get(l);
    				if (list != null) {
    					if (list instanceof TreeNode) {
    						MiniLinkedList<Node> miniList = ((TreeNode) list).toLinkedList();
    						while (true) {
    							n = miniList.poll();
    							if (n == null) {
    								miniList = null;
    								continue l1;
    							}
    							int i = HashMap.this.ACCESSA13(n.ACCESS000, newLenth);
    							if (n.ACCESS333 != null) {
    								// Clears a node's next link left over from the tree before the
    								// node joins a bucket in the new table.
    								HashMap.ACCESS16.lazySet(n, null);
    							}
    							if (newTable.get(i) == null) {
    								newTable.lazySet(i, n);
    								continue;
    							}
    							// Adds the node right after the bucket head, so the slot's head
    							// reference never changes during the move.
    							HashMap.ACCESS16.lazySet(n, newTable.get(i).ACCESS333);
    							HashMap.ACCESS16.lazySet(newTable.get(i), n);
    						}
    					}
    					for (Node ll = list; ll != null; ll = ll.ACCESS333) {
    						int i = HashMap.this.ACCESSA13(ll.ACCESS000, newLenth);
    						// Chain nodes are copied, not relinked, so readers still walking the
    						// old table keep seeing the old links.
    						n = new Node(ll.ACCESS111, ll.ACCESS222, ll.ACCESS000);
    						if (newTable.get(i) == null) {
    							newTable.lazySet(i, n);
    						} else {
    							HashMap.ACCESS16.lazySet(n, newTable.get(i).ACCESS333);
    							HashMap.ACCESS16.lazySet(newTable.get(i), n);
    						}
    					}
    				}
    			}
    			// The new table is published only after it is completely filled. A reader still
    			// holding the old array sees a different reference in isUpdate and retries.
    			ACCESSH2 = newTable;
    		}

    		//读取期间表或桶是否被修改
    		private boolean isUpdate(Node list, int i, AtomicReferenceArray<Node> oldTable) {
    			AtomicReferenceArray<Node> oldTable2 = ACCESSH2;
    			int length = oldTable2.length();
    			if (oldTable != oldTable2) {
    				return true;
    			}
    			if (list != null) {
    				if (list.ACCESS666 > 0) {
    					return true;
    				}
    				// An index at or past the current length means the table shrank under the
    				// reader.
    				if (length <= i || list != oldTable2.get(i)) {
    					return true;
    				}
    			} else if (length <= i || oldTable2.get(i) != null) {
    				return true;
    			}
    			// Reads ACCESSH2 again to catch a table swap that happened during the checks
    			// above.
    			if (oldTable != ACCESSH2) {
    				return true;
    			}
    			return false;
    		}
    	}

    }
}

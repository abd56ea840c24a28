package guard.earth;

public final class EarthTech {

	public static class LinkedList<E> {
		private class Node {
			private Node prev; //前一个元素
			private E item; //元素值
			private Node next; //后一个元素
			private IndexNode1 index1; //所属的第一类索引
			@SuppressWarnings("unused")
			private long count1; //第一类索引统计值，-255为标记值
			@SuppressWarnings("unused")
			private IndexNode2 index2; //所属的第二类索引
			@SuppressWarnings("unused")
			private long count2; //第二类索引统计值，-255为标记值
			private Node(E e) {
				this.item = e;
			}
		}
		private class IndexNode1 { //第一类索引
			private Node node; //记录每个索引起始元素的地址
			private IndexNode1(Node n) {
				this.node = n;
			}
		}
		private class IndexNode2 { //第二类索引
			private Node node; //记录每个索引起始元素的地址
			private IndexNode2(Node n) {
				this.node = n;
			}
		}
		private int level1Countdown = 61; //倒计数，降到0时创建新的第一类索引
		private int level2Countdown = 15; //倒计数，降到0时创建新的第二类索引
		private int level1Interval = 61; //第一类索引的间隔
		private int level2Interval = 15; //第二类索引的间隔
		private long maxSize = Long.MAX_VALUE; //最大容量
		private long size; //元素个数
		private Node head; //头节点
		private Node tail; //尾节点
		private Node lastIndexed;
		private Node lastIndexNode; //addIndex已处理到的最后一个节点
		private IndexNode1 indexHead1; //当前第一类索引的起始指针
		private IndexNode2 indexHead2; //当前第二类索引的起始指针
		private final ListNode<E, Node> nodeIndex; //元素指向Node对象的索引体

		private class ListNode<E, Node> { //采用类似HashMap的散列算法建立索引
			private LightweightNode[] buckets = new LightweightNode[8]; //默认桶数为8
			private long count; //散列记录个数，当count > threshold时，扩容
			private int threshold = 8; //扩容界线
			private long shrinkThreshold = 0;
			private int maxBuckets = 1 << 30;
			private class NodeList {
				private NodeList prev;
				private int hash;
				private guard.earth.EarthTech.LinkedList<E>.Node node;
				private NodeList next;
				@SuppressWarnings("unused")
				private void set(guard.earth.EarthTech.LinkedList<E>.Node value, int h) {
					this.hash = h;
					this.node = value;
				}
			}
			private void putAll(guard.earth.EarthTech.LinkedList<E>.Node n) {
				// When size fits in the current buckets, elements are added one by one through
				// put, which may trigger addCapacity.
				if(size <= buckets.length) {
					while(n != null) {
						put(n.item, n, false);
						n = n.next;
					}
				} else {
					if(size >= maxBuckets) return;
					// The rebuild always walks from head.next, the first element, not from the
					// argument.
					n = (guard.earth.EarthTech.LinkedList<E>.Node) head.next;
					int newLenth = buckets.length;
					// Quadruples the bucket count until it covers size, capped at maxBuckets.
					// Example: 8 buckets, size 100 gives 8, 32, 128.
					while(size > newLenth) {
						newLenth = newLenth << 2;
						if(newLenth > maxBuckets) {
							newLenth = maxBuckets;
							break;
						}
					}
					LightweightNode[] newTable;
					try {
						newTable = new LightweightNode[newLenth];
					} catch(Throwable e1) {
						// If allocation fails, half the length is tried; if that also fails, the
						// table is left unchanged.
						try {
							newTable = new LightweightNode[newLenth /= 2];
						} catch(Throwable e2) {
							if(maxBuckets < newLenth) maxBuckets = newLenth;
							return;
						}
					}
					newLenth = newTable.length;
					count = 0;
					while(n != null) {
						int hash = n.item != null ? hash(n.item.hashCode()) : 0;
						int i = getIndex(hash, newLenth);
						if(newTable[i] == null) newTable[i] = new LightweightNode(null, null);
						if(newTable[i] instanceof HeavyweightNode) {
							HeavyweightNode hn = (HeavyweightNode) newTable[i];
							hn.put(n.item, n, hash, false);
						} else {
							NodeList newNode = new NodeList();
							newNode.set(n, hash);
							newTable[i].add(newNode, false, true);
							// During rebuild a list bucket becomes a HeavyweightNode once it holds
							// more than 8 entries; the stored hashes are reused.
							if(newTable[i].size4 > 8) {
								HeavyweightNode hn = new HeavyweightNode();
								NodeList ll = newTable[i].node;
								while(ll != null) {
									hn.put(ll.node.item, ll.node, ll.hash, false);
									ll = ll.next;
								}
								newTable[i] = hn;
							}
						}
						n = n.next;
					}
					// The new length is the grow threshold and an eighth of it the shrink
					// threshold. Example: 128 gives threshold 128, shrink 16.
					threshold = newLenth;
					shrinkThreshold = newLenth >> 3;
					if(shrinkThreshold < 0) shrinkThreshold = 0;
					buckets = newTable;
					count = size;
				}
			}
			private void put(E key, guard.earth.EarthTech.LinkedList<E>.Node value, boolean headOrTail) {
				// A null key always hashes to 0.
				int hash = key != null ? hash(key.hashCode()) : 0;
				NodeList newNode = new NodeList();
				newNode.set(value, hash);
				int i = getIndex(hash, buckets.length);
				LightweightNode list = buckets[i];
				if(list == null) {
					buckets[i] = new LightweightNode(null, null);
					buckets[i].add(newNode, headOrTail, true);
				} else {
					if(list instanceof HeavyweightNode) {
						HeavyweightNode hn = (HeavyweightNode) list;
						hn.put(key, value, hash, headOrTail);
					} else {
						list.add(newNode, headOrTail, true);
						// A list bucket turns into a HeavyweightNode once it holds more than 7
						// entries, copied in list order.
						if(list.size4 > 7) {
							HeavyweightNode hn = new HeavyweightNode();
							NodeList ll = list.node;
							while(ll != null) {
								hn.put(ll.node.item, ll.node, ll.hash, false);
								ll = ll.next;
							}
							buckets[i] = hn;
						}
					}
				}
				count++;
				if(count > threshold) addCapacity(threshold);
			}
			/**
			 * The entry is placed next to prev, the existing node with the same item, so equal
			 * items keep list order.
			 */
			private void putIndex(E key, guard.earth.EarthTech.LinkedList<E>.Node value, Node prev) {
				int hash = key != null ? hash(key.hashCode()) : 0;
				NodeList newNode = new NodeList();
				newNode.set(value, hash);
				int i = getIndex(hash, buckets.length);
				LightweightNode list = buckets[i];
				if(list == null) {
					buckets[i] = new LightweightNode(null, null);
					buckets[i].add(newNode, true, true);
				} else {
					if(list instanceof HeavyweightNode) {
						HeavyweightNode hn = (HeavyweightNode) list;
						hn.putIndex(key, value, hash, prev);
					} else {
						list.addIndex(newNode, prev, true);
						if(list.size4 > 7) {
							HeavyweightNode hn = new HeavyweightNode();
							NodeList ll = list.node;
							while(ll != null) {
								hn.put(ll.node.item, ll.node, ll.hash, false);
								ll = ll.next;
							}
							buckets[i] = hn;
						}
					}
				}
				count++;
				if(count > threshold) addCapacity(threshold);
			}
			private void putIndex(E key, guard.earth.EarthTech.LinkedList<E>.Node value, Node prev, boolean pravOrNext) {
				int hash = key != null ? hash(key.hashCode()) : 0;
				NodeList newNode = new NodeList();
				newNode.set(value, hash);
				int i = getIndex(hash, buckets.length);
				LightweightNode list = buckets[i];
				if(list == null) {
					buckets[i] = new LightweightNode(null, null);
					buckets[i].add(newNode, true, true);
				} else {
					if(list instanceof HeavyweightNode) {
						HeavyweightNode hn = (HeavyweightNode) list;
						hn.putIndex(key, value, hash, prev, pravOrNext);
					} else {
						if(pravOrNext) list.addIndexNext(newNode, prev, true);
						else list.addIndex(newNode, prev, true);
						if(list.size4 > 7) {
							HeavyweightNode hn = new HeavyweightNode();
							NodeList ll = list.node;
							while(ll != null) {
								hn.put(ll.node.item, ll.node, ll.hash, false);
								ll = ll.next;
							}
							buckets[i] = hn;
						}
					}
				}
				count++;
				if(count > threshold) addCapacity(threshold);
			}
		}
		/**
		 * Countdowns run down per node; a first-class index opens only once the countdown reaches
		 * 0 and the current index already counts more than 61 nodes.
		 */
		private void addIndex() { //为lastIndexNode之后的节点建立两级索引
			Node n;
			if(lastIndexNode == null) { //尚未建立索引
				// The head carries -255 in both counters as the marker value.
				if(head.count1 != -255) head.count1 = head.count2 = -255;
				n = head.next;
				indexHead1 = new IndexNode1(n);
				indexHead2 = new IndexNode2(n);
				level1Interval = 61;
				level1Countdown = level1Interval;
				level2Countdown = 15;
				// A start node's index points to the next start node; null means it is the last
				// one so far.
				n.index1 = new IndexNode1(null);
				n.index2 = new IndexNode2(null);
				if(n.next == null) {
					lastIndexNode = head.next;
					return;
				} else n = n.next;
			} else {
				if(lastIndexNode == tail) return;
				n = lastIndexNode.next;
				// Resuming after lastIndexNode adds 2 to both countdowns before the loop
				// decrements them again.
				level1Countdown += 2;
				level2Countdown += 2;
			}
			while(true) {
				if(--level1Countdown <= 0 && indexHead1.node.count1 > 61) { //创建新的第一类索引
					// Opening a first-class index also opens a second-class index at the same node
					// and resets its interval to 15.
					level2Interval = 15;
					level2Countdown = 15;
					indexHead1.node.count1++;
					indexHead1.node.index1.node = n;
					n.index1 = new IndexNode1(null);
					n.index2 = new IndexNode2(null);
					indexHead1 = new IndexNode1(n);
					indexHead2 = new IndexNode2(n);
					if(level1Interval >= 61) {
						if(level1Interval + 300 < 500000) level1Interval += 300;
					} else level1Interval = 61;
					level1Countdown = level1Interval;
				} else {
					n.index1 = indexHead1;
					indexHead1.node.count1++;
					if(--level2Countdown <= 0 && indexHead2.node.count2 > 15) { //创建新的第二类索引
						indexHead2.node.index2.node = n;
						indexHead2.node.count2++;
						n.index2 = new IndexNode2(null);
						if(level2Interval >= 15) {
							// Second-class intervals grow by 5 and stay below 300: 15, 20, 25, ...
							if(level2Interval + 5 < 300) level2Interval += 5;
						} else level2Interval = 15;
						level2Countdown = level2Interval;
						indexHead2 = new IndexNode2(n);
					} else {
						n.index2 = indexHead2;
						indexHead2.node.count2++;
					}
				}
				if(n.next == null) {
					lastIndexNode = n;
					return;
				} else n = n.next;
			}
		}
		private boolean add0(long index, E e) {
			// Reaching maxSize throws an Error rather than returning false; an index past size
			// returns false.
			if(size >= this.maxSize) throw new Error("size exceeds maximum");
			else if(index > size) return false;
			Node n = new Node(e);
			if(index == 0) {
				addFirst0(n);
				return true;
			} else if(index == size && 0 < size) {
				addLast0(n);
				return true;
			}
			Node ht = getIndexNode(index);
			if(ht != null) {
				if(lastIndexed != null) addListNode();
				n.prev = ht.prev;
				ht.prev = n;
				n.next = ht;
				n.prev.next = n;
				addFirstSkip(n); //加入索引
				//加入nodeIndex
				if(index > 2 && index >= size/2) {
					Node n2 = n.next;
					while(n2 != null) { //向尾部方向查找相同元素
						if(equals(n2.item, e)) {
							// nodeIndex is updated only once it already holds entries; lastIndexed
							// then moves to tail.
							if(0 < nodeIndex.count) {
								nodeIndex.putIndex(n.item, n, n2, true);
								lastIndexed = tail;
							}
							return true;
						}
						n2 = n2.next;
					}
					if(0 < nodeIndex.count) {
						nodeIndex.put(n.item, n, false);
						lastIndexed = tail;
					}
					return true;
				}
				Node n2 = n.prev;
				while(n2 != null) { //向头部方向查找相同元素
					if(equals(n2.item, e) && n2 != head) {
						if(0 < nodeIndex.count) {
							nodeIndex.putIndex(n.item, n, n2);
							lastIndexed = tail;
						}
						return true;
					}
					n2 = n2.prev;
				}
				if(0 < nodeIndex.count) {
					nodeIndex.put(n.item, n, true);
					lastIndexed = tail;
				}
				return true;
			}
			return false;
		}
		private boolean removeFirst0() {
			if(0 == size) return false;
			Node next = head.next;
			removeSkip(next, false);
			if(0 < nodeIndex.count) {
				nodeIndex.remove(next.item, true);
				if(lastIndexed == next) lastIndexed = null;
			}
			// The removed first node becomes the new head; the old head is unlinked and its item
			// cleared.
			head.next.prev = null;
			head.next.item = null;
			head.next = null;
			head = next;
			return true;
		}
		private boolean removeLast0() {
			if(0 == size) return false;
			removeSkip(tail, true);
			Node prev = tail.prev;
			// nodeIndex is touched only when the tail is lastIndexed, which then moves back one
			// node, or to null when the list empties.
			if(tail == lastIndexed) {
				nodeIndex.remove(tail.item, false);
				if(1 == size) lastIndexed = null;
				else lastIndexed = lastIndexed.prev;
			}
			tail.item = null;
			prev.next = null;
			tail = prev;
			return true;
		}
		private boolean remove0(E e) {
			if(0 == size) return false;
			addListNode();
			guard.earth.EarthTech.LinkedList<E>.Node ee = nodeIndex.remove(e, true);
			if(ee != null) {
				if(lastIndexed == ee) {
					if(1 == size) lastIndexed = null;
					else if(ee == head.next) lastIndexed = null;
					else lastIndexed = lastIndexed.prev;
				}
				removeSkip(ee, false);
				connect(ee);
				return true;
			}
			return false;
		}
		private boolean removeLast0(E e) {
			if(0 == size) return false;
			addListNode();
			guard.earth.EarthTech.LinkedList<E>.Node ee = nodeIndex.remove(e, false);
			if(ee != null) {
				if(lastIndexed == ee) {
					if(ee.prev != head) lastIndexed = ee.prev;
					else lastIndexed = null;
				}
				removeSkip(ee, false);
				connect(ee);
				return true;
			}
			return false;
		}
		private long removeAll0(E e) {
			if(0 == size) return 0;
			long removeNumber = 0;
			addListNode();
			guard.earth.EarthTech.LinkedList<E>.Node node;
			// Removes matches one at a time until none is left, and decrements size here for each.
			while((node = nodeIndex.remove(e, true)) != null) {
				if(lastIndexed == node) {
					if(node.prev != head) lastIndexed = node.prev;
					else lastIndexed = null;
				}
				removeSkip(node, false);
				connect(node);
				size--;
				removeNumber++;
			}
			return removeNumber;
		}
		private boolean remove0(long index) {
			if(0 == size || index >= size) return false;
			if(index == 0) return removeFirst0();
			else if(index == size - 1) return removeLast0();
			Node ht = getIndexNode(index);
			if(ht != null) {
				if(0 < nodeIndex.count) {
					addListNode();
					// removeIndex is given the exact node, so only that node leaves the index, not
					// another equal item.
					nodeIndex.removeIndex(ht.item, ht); //从nodeIndex移除
					if(lastIndexed == ht) {
						if(1 == size) lastIndexed = null;
						else lastIndexed = lastIndexed.prev;
					}
				}
				removeSkip(ht, true);
				connect(ht);
				return true;
			}
			return false;
		}
		private boolean remove0(long index, E e) {
			if(0 == size || index >= size) return false;
			Node ht = getIndexNode(index);
			// Removes only when the element at index equals e; otherwise nothing changes.
			if(ht != null && equals(e, ht.item)) {
				if(0 < nodeIndex.count) {
					addListNode();
					nodeIndex.removeIndex(ht.item, ht); //从nodeIndex移除
					if(lastIndexed == ht) {
						if(ht.prev != head) lastIndexed = ht.prev;
						else lastIndexed = null;
					}
				}
				removeSkip(ht, true);
				connect(ht);
				return true;
			}
			return false;
		}
		/**
		 * There is no empty check: the caller must ensure size > 0, since head.next is
		 * dereferenced.
		 */
		private E pollFirst0() {
			Node next = head.next;
			E e = next.item;
			removeSkip(next, false);
			if(0 < nodeIndex.count) {
				nodeIndex.remove(e, true);
				if(lastIndexed == next) lastIndexed = null;
			}
			head.next.prev = null;
			head.next.item = null;
			head.next = null;
			head = next;
			return e;
		}
		/**
		 * There is no empty check: the caller must ensure size > 0.
		 */
		private E pollLast0() {
			Node prev = tail.prev;
			E e = tail.item;
			removeSkip(tail, false);
			if(tail == lastIndexed) {
				nodeIndex.remove(e, false);
				if(1 == size) lastIndexed = null;
				else lastIndexed = lastIndexed.prev;
			}
			tail.item = null;
			prev.next = null;
			tail = prev;
			return e;
		}
		private boolean contains0(E e) {
			if(0 == size) return false;
			addListNode();
			return nodeIndex.containsKey(e);
		}
		private long allIndexOf0(E e) {
			if(0 == size) return 0;
			addListNode();
			return nodeIndex.containsAllKey(e);
		}
	}

}

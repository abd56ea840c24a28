package guard.earth;

import java.util.Arrays;
import java.util.concurrent.locks.LockSupport;

/**
 * 地球科技，一般的数据结构<br>
 * --------------------<br>
 * ArrayList 线程安全的动态数组，任意存取元素，自动扩容，自动缩小<br>
 * --------------------<br>
 */
public final class EarthTech {

	/**
	 * 迭代器，ArrayList的实现为快照迭代器
	 *
	 * @param <E>
	 */
	public static interface Iterator<E> {
		/**
		 * 是否有下一个元素
		 *
		 * @return true表示有，false表示没有
		 */
		boolean hasNext();

		/**
		 * 迭代获取下一个元素
		 *
		 * @return 下一个元素，请先用hasNext()检查是否有下一个元素
		 */
		E next();

		/**
		 * 移除上一次next()返回的元素
		 */
		void remove();
	}

	/**
	 * 线程安全的动态数组<br>
	 * 添加元素时：容量不足则扩容，每次扩容为 原有大小 * 2（至少16），不超过最大容量（默认Integer.MAX_VALUE）<br>
	 * 删除元素时：元素个数不大于阀值（容量 / 4）且大于8时，容量缩小为 原有容量 / 2<br>
	 * 扩容缩小做法采用Arrays.copyOf(original, newLength)复制拷贝并扩充或缩减到指定大小的新数组<br>
	 * 原有数组不再被引用，交给GC管理
	 */
	public static class ArrayList<E> {
		/**
		 * Stays 0 until the first grow, so nothing shrinks before then.
		 */
		private int shrinkThreshold;
		private volatile int size;
		private volatile Object[] elementData;
		private volatile int capacity = Integer.MAX_VALUE;
		/**
		 * Threads blocked in put while the list is full. Each is woken by setting signaled and
		 * then unparking it.
		 */
		private final LinkedList<ArrayList<E>.WaitNode> waiters = new LinkedList<ArrayList<E>.WaitNode>();
		private final SpinLock lock = new SpinLock();

		private class WaitNode {
			private Thread thread;
			/**
			 * Set to 1 by the waker before unpark; reset to 0 each time the node is queued again.
			 */
			private volatile int signaled;

			private WaitNode(Thread thread) {
				this.thread = thread;
			}
		}

		/**
		 * 查看末尾一个元素，不移除
		 *
		 * @return 如果为空返回null
		 */
		public E peekLast() {
			// Lock-free fast path. It reads size and the array once each. A hit counts only when
			// the element is non-null and the array reference is unchanged; any other outcome
			// falls through to the locked read.
			try {
				final int index = size - 1;
				final Object[] oldElementData = elementData;
				// With size 0 the index is -1, and the array read throws
				// ArrayIndexOutOfBoundsException, which is caught and sent to the locked path.
				if (oldElementData.length > index) {
					E e = castElement(oldElementData, index);
					if (null == e || oldElementData != elementData) {
						;
					} else {
						return e;
					}
				} else if (index >= size && oldElementData == elementData) {
					return null;
				}
			} catch (ArrayIndexOutOfBoundsException e) {
			}
			lock.lock();
			try {
				return size > 0 ? elementAt(size - 1) : null;
			} finally {
				lock.unlock();
			}
		}

		/**
		 * 尾添加一个元素
		 *
		 * @param e
		 * @return false表示队列已满
		 */
		public boolean offer(E e) {
			lock.lock();
			try {
				if (size >= capacity) {
					return false;
				} else {
					addLast0(e);
				}
			} finally {
				lock.unlock();
			}
			return true;
		}

		public boolean offerFirst(E e) {
			lock.lock();
			try {
				if (size >= capacity) {
					return false;
				} else {
					addFirst0(e);
				}
			} finally {
				lock.unlock();
			}
			return true;
		}

		public boolean offerLast(E e) {
			return offer(e);
		}

		/**
		 * 尾添加一个元素
		 *
		 * @param e
		 */
		public void add(E e) {
			lock.lock();
			try {
				addLast0(e);
			} finally {
				lock.unlock();
			}
		}

		public void addFirst(E e) {
			lock.lock();
			try {
				addFirst0(e);
			} finally {
				lock.unlock();
			}
		}

		public void addLast(E e) {
			add(e);
		}

		/**
		 * 添加到指定位置
		 *
		 * @param index 位置>=0
		 * @param e
		 * @return 位置超过当前大小则返回false表示未添加，位置<=当前大小添加成功返回true
		 */
		public boolean add(int index, E e) {
			if (index < 0) return false;
			lock.lock();
			try {
				return add0(index, e);
			} finally {
				lock.unlock();
			}
		}

		/**
		 * 首添加一个元素
		 *
		 * @param e
		 */
		public void push(E e) {
			addFirst(e);
		}

		/**
		 * 尾添加一个，如果滿則等待
		 *
		 * @param e
		 */
		public void put(E e) {
			final Thread current = Thread.currentThread();
			boolean interrupt = false;
			ArrayList<E>.WaitNode node = null;
			lock.lock();
			try {
				while (size >= capacity) {
					if (null == node) {
						node = new WaitNode(current);
					}
					// The node is queued before the lock is released, so a remover that frees a
					// slot can find it and set signaled.
					waiters.add(node);
					if (node.signaled != 0) {
						node.signaled = 0;
					}
					lock.unlock();
					// The signaled flag, not the return from park, decides when to leave. A wakeup
					// with the flag still 0 parks again.
					while (node.signaled == 0) {
						if (current.isInterrupted()) {
							interrupt = true;
							current.interrupt();
						}
						LockSupport.park();
					}
					lock.lock();
				}
				addLast0(e);
			} finally {
				lock.unlock();
			}
			// An interrupt seen while parked is kept and restored only after the element is added.
			// put never gives up because of it.
			if (interrupt) {
				current.interrupt();
			}
		}

		/**
		 * 弹出首一个元素
		 *
		 * @return 如果为空返回null
		 */
		public E pop() {
			return poll();
		}

		/**
		 * 移除首个元素
		 */
		public boolean remove() {
			lock.lock();
			try {
				return removeFirst0();
			} finally {
				lock.unlock();
			}
		}

		public boolean removeFirst() {
			return remove();
		}

		public boolean removeLast() {
			lock.lock();
			try {
				return removeLast0();
			} finally {
				lock.unlock();
			}
		}

		public boolean remove(E e) {
			// Unlocked shortcut. Empty with no thread waiting on the lock returns at once;
			// otherwise the check is repeated under the lock.
			if (size == 0 && lock.waitCount == 0) return false;
			lock.lock();
			try {
				return remove0(e);
			} finally {
				lock.unlock();
			}
		}

		public boolean removeFirst(E e) {
			return remove(e);
		}

		public boolean removeLast(E e) {
			if (size == 0 && lock.waitCount == 0) return false;
			lock.lock();
			try {
				return removeLast0(e);
			} finally {
				lock.unlock();
			}
		}

		public int removeAll(E e) {
			if (size == 0 && lock.waitCount == 0) return 0;
			lock.lock();
			try {
				return removeAll0(e);
			} finally {
				lock.unlock();
			}
		}

		/**
		 * 移除指定位置元素
		 *
		 * @param index 位置>=0
		 * @return 如果未找到或失败则返回false
		 */
		public boolean remove(int index) {
			if (index < 0) return false;
			if (size == 0 && lock.waitCount == 0) return false;
			lock.lock();
			try {
				return remove0(index);
			} finally {
				lock.unlock();
			}
		}

		/**
		 * 删除指定位置的一个match，如果e不一致则失败
		 *
		 * @param index
		 * @param e
		 * @return
		 */
		public boolean remove(int index, E e) {
			if (index < 0) return false;
			if (size == 0 && lock.waitCount == 0) return false;
			lock.lock();
			try {
				return remove0(index, e);
			} finally {
				lock.unlock();
			}
		}

		/**
		 * 移除一个范围，符合x<=y，且都是有效范围[0,+∞)
		 *
		 * @param x 起始位置
		 * @param y 结束位置
		 * @return 不符合条件或x > size或 x>y <b> or </b > 没有移除任何，则返回false，否则true
		 */
		public boolean removeRange(int x, int y) {
			if (x < 0) x = 0;
			if (size == 0 && lock.waitCount == 0) return false;
			lock.lock();
			try {
				if (x >= size && y >= size) return false;
				// y is clamped to the last index. Every removal is at x because the tail shifts
				// left. For example, size 10 with x=2 and y=20 removes 8 elements at index 2.
				if (y >= size) y = size - 1;
				long result = y - x;
				if (result < 0 || size == 0) return false;
				result++;
				long i = 0;
				while (i < result) {
					remove0(x);
					i++;
				}
			} finally {
				lock.unlock();
			}
			return true;
		}

		public boolean removeHead(E e) {
			if (size == 0 && lock.waitCount == 0) return false;
			lock.lock();
			try {
				if (size == 0) return false;
				E head = elementAt(0);
				if (!this.equals(e, head)) return false;
				return removeFirst0();
			} finally {
				lock.unlock();
			}
		}

		public boolean removeTail(E e) {
			if (size == 0 && lock.waitCount == 0) return false;
			lock.lock();
			try {
				if (size == 0) return false;
				E tail = elementAt(size - 1);
				if (!this.equals(e, tail)) return false;
				return removeLast0();
			} finally {
				lock.unlock();
			}
		}

		/**
		 * 同clear()
		 */
		public void removeAll() {
			clear();
		}

		/**
		 * 清空所有元素
		 */
		public void clear() {
			if (size == 0 && lock.waitCount == 0) return;
			lock.lock();
			try {
				int s = size;
				size = 0;
				for (int i = 0; i < size; i++) {
					elementData[i] = null;
				}
				elementData = new Object[0];
				// Wakes up to as many put waiters as there were elements. It stops early once the
				// queue is empty, and the finally still unlocks.
				while (s > 0) {
					ArrayList<E>.WaitNode node = waiters.poll();
					if (null == node) return;
					node.signaled = 1;
					LockSupport.unpark(node.thread);
					s--;
				}
			} finally {
				lock.unlock();
			}
		}

		/**
		 * 弹出第一个元素
		 *
		 * @return 如果为空返回null
		 */
		public E poll() {
			if (size == 0 && lock.waitCount == 0) return null;
			lock.lock();
			try {
				return pollFirst0();
			} finally {
				lock.unlock();
			}
		}

		public E pollFirst() {
			return poll();
		}

		public E pollLast() {
			if (size == 0 && lock.waitCount == 0) return null;
			lock.lock();
			try {
				if (size == 0) return null;
				return pollLast0();
			} finally {
				lock.unlock();
			}
		}

		/**
		 * 弹出第几个位置元素
		 *
		 * @param index 0则是头
		 * @return 如果为空返回null
		 */
		public E poll(int index) {
			if (index < 0) return null;
			if (size == 0 && lock.waitCount == 0) return null;
			lock.lock();
			try {
				return poll0(index);
			} finally {
				lock.unlock();
			}
		}

		/**
		 * 在队列头上等待
		 *
		 * @return 如果被没有队列有元素，则阻塞直到有一个元素为止并返回该元素
		 */
		public E take() {
			lock.lock();
			try {
				while (size == 0) {
					lock.await();
				}
				return pollFirst0();
			} finally {
				lock.unlock();
			}
		}

		/**
		 * 在队列头上等待
		 *
		 * @param time 超时时间，毫秒
		 * @return 如果有一个元素则返回该元素，如果超时未收到，返回null
		 */
		public E take(long time) {
			// 等待失败时锁已不再持有，不可再释放
			boolean locked = true;
			// time is in milliseconds and is turned into a nanosecond deadline.
			long endTime = System.nanoTime() + time * 1000L * 1000L;
			if (lock.tryLock(time)) {
				try {
					while (true) {
						if (size != 0) {
							return pollFirst0();
						} else if ((time = endTime - System.nanoTime()) <= 0) {
							return null;
						}
						if (!lock.awaitNanos(time)) {
							locked = false;
							return null;
						}
						time = endTime - System.nanoTime();
						if (time <= 0) {
							return null;
						}
					}
				} finally {
					if (locked) {
						lock.unlock();
					}
				}
			} else {
				return null;
			}
		}

		public E takeInterruptibly() {
			boolean signal = false;
			if (lock.lockInterruptibly()) {
				try {
					while (true) {
						if (size != 0) {
							signal = true;
							return pollFirst0();
						}
						if (!lock.awaitSignal()) {
							return null;
						}
					}
				} finally {
					// The lock is released here only on the path that returned an element. When
					// awaitSignal reports false, the finally leaves the lock alone.
					if (signal) {
						lock.unlock();
					}
				}
			} else {
				return null;
			}
		}

		/**
		 * 如果该队列包含指定元素，则返回true
		 *
		 * @param e 需要查找的元素
		 * @return 包含则返回true否则为false
		 */
		public boolean contains(E e) {
			if (size == 0 && lock.waitCount == 0) return false;
			lock.lock();
			try {
				return contains0(e);
			} finally {
				lock.unlock();
			}
		}

		/**
		 * 如果不存在该元素则尾部追加，存在不包含任何变化
		 *
		 * @param e
		 * @return 存在该元素返回false表示没有插入，成功添加返回true
		 */
		public boolean notContainsAdd(E e) {
			lock.lock();
			try {
				if (contains0(e)) {
					return false;
				} else {
					addLast0(e);
				}
			} finally {
				lock.unlock();
			}
			return true;
		}

		/**
		 * 对比，并更新指定位置新值
		 *
		 * @param index  需要更新的位置
		 * @param expect 需要对比的相同项
		 * @param update 需要更新的位置对应的值
		 * @return true成功更新
		 */
		public boolean compareAndSwap(int index, E expect, E update) {
			if (index < 0) return false;
			if (size == 0 && lock.waitCount == 0) return false;
			lock.lock();
			try {
				if (size == 0) return false;
				if (index >= size) return false;
				if (!this.equals(expect, elementAt(index))) return false;
				elementData[index] = update;
			} finally {
				lock.unlock();
			}
			return true;
		}

		/**
		 * 重置指定位置对应新的值
		 *
		 * @param index 需要重置的位置
		 * @param e     需要重置为的值
		 * @return true成功设置完毕
		 */
		public boolean set(int index, E e) {
			if (index < 0) return false;
			if (size == 0 && lock.waitCount == 0) return false;
			lock.lock();
			try {
				if (size == 0) return false;
				if (index >= size) return false;
				elementData[index] = e;
			} finally {
				lock.unlock();
			}
			return true;
		}

		/**
		 * 取得最前面的位置
		 *
		 * @param e
		 * @return -1表示无匹配
		 */
		public int indexOf(E e) {
			if (size == 0 && lock.waitCount == 0) return -1;
			lock.lock();
			try {
				if (e != null) {
					for (int i = 0; i < size; i++)
						if (e.equals(elementData[i])) {
							return i;
						}
					return -1;
				}
				for (int i = 0; i < size; i++)
					if (elementData[i] == null) {
						return i;
					}
			} finally {
				lock.unlock();
			}
			return -1;
		}

		/**
		 * 取得第几个的位置
		 *
		 * @param e
		 * @param appearNumber 第几个，从1开始
		 * @return 位置从0开始，如果没有找到，则为-1
		 */
		public int indexOf(E e, int appearNumber) {
			if (size == 0 && lock.waitCount == 0) return -1;
			lock.lock();
			try {
				return indexOf0(e, appearNumber);
			} finally {
				lock.unlock();
			}
		}

		/**
		 * 通过查找第几个的位置移除指定项
		 *
		 * @param e
		 * @param appearNumber 第几个，从1开始
		 * @return true表示已移除
		 */
		public boolean removeIndexOf(E e, int appearNumber) {
			if (size == 0 && lock.waitCount == 0) return false;
			lock.lock();
			try {
				return removeIndexOf0(e, appearNumber);
			} finally {
				lock.unlock();
			}
		}

		/**
		 * 获得最后面的位置
		 *
		 * @param e
		 * @return -1表示无匹配
		 */
		public int lastIndexOf(E e) {
			if (size == 0 && lock.waitCount == 0) return -1;
			lock.lock();
			try {
				if (e != null) {
					for (int i = size - 1; i != -1; i--)
						if (e.equals(elementData[i])) {
							return i;
						}
					return -1;
				}
				for (int i = size - 1; i != -1; i--)
					if (elementData[i] == null) {
						return i;
					}
			} finally {
				lock.unlock();
			}
			return -1;
		}

		/**
		 * 所有匹配的e
		 *
		 * @param e
		 * @return 匹配的个数，0表示没有
		 */
		public int allIndexOf(E e) {
			if (size == 0 && lock.waitCount == 0) return 0;
			lock.lock();
			try {
				return allIndexOf0(e);
			} finally {
				lock.unlock();
			}
		}

		/**
		 * 移除重复的非null元素，保留最前面的一个
		 *
		 * @return 移除个数
		 */
		public int uniqueHead() {
			int removeNumber = 0;
			boolean contains = false;
			if (size == 0 && lock.waitCount == 0) return 0;
			lock.lock();
			try {
				for (int index = 0; index < size; index++) {
					// null elements are skipped both as keys and as candidates, so nulls are never
					// removed here.
					if (elementData[index] == null) {
						continue;
					}
					E e = elementAt(index);
					for (int i = index + 1; i < size; i++) {
						if (elementData[i] == null) {
							continue;
						}
						if (this.equals(e, elementAt(i))) {
							if (!contains) {
								contains = true;
							}
							if (remove0(i)) {
								removeNumber++;
							}
						}
					}
					// 有移除时再检查同一位置
					if (contains) {
						contains = false;
						index--;
					}
				}
			} finally {
				lock.unlock();
			}
			return removeNumber;
		}

		/**
		 * 移除重复的元素，保留最后面的一个
		 *
		 * @return 移除个数
		 */
		public int uniqueTail() {
			int removeNumber = 0;
			if (size == 0 && lock.waitCount == 0) return 0;
			lock.lock();
			try {
				int i = 0;
				// allIndexOf0 counts the matches of the element at i. All but the last are removed
				// from the front, then i is left as is because a new element now sits there. For
				// example, [a,b,a,a] becomes [b,a].
				while (i < size) {
					E e = elementAt(i);
					int allIndexOf = allIndexOf0(e);
					if (allIndexOf > 1) {
						for (int i2 = 1; i2 < allIndexOf; i2++) {
							remove0(indexOf0(e, 1));
							removeNumber++;
						}
						continue;
					}
					i++;
				}
			} finally {
				lock.unlock();
			}
			return removeNumber;
		}

		/**
		 * 移除全部重复的元素
		 *
		 * @return 移除个数
		 */
		public int uniqueAll() {
			int removeNumber = 0;
			int tempRemoveNumber = 0;
			boolean contains = false;
			if (size == 0 && lock.waitCount == 0) return 0;
			lock.lock();
			try {
				int index = 0;
				while (index < size) {
					if (elementData[index] != null) {
						tempRemoveNumber = uniqueAll0(elementAt(index), index);
						if (tempRemoveNumber != 0) {
							if (!contains) {
								contains = true;
							}
							removeNumber += tempRemoveNumber;
						}
					}
					// 有移除时再检查同一位置
					if (contains) {
						contains = false;
						continue;
					}
					index++;
				}
			} finally {
				lock.unlock();
			}
			return removeNumber;
		}

		/**
		 * 反转元素顺序
		 */
		public void reverse() {
			if (size == 0 && lock.waitCount == 0) return;
			lock.lock();
			try {
				// Each step moves the last element to position i, and size stays the same. For
				// [a,b,c], i=0 gives [c,a,b], i=1 gives [c,b,a], and i=2 leaves it unchanged.
				for (int i = 0; i < size; i++) {
					E e = pollLast0();
					add0(i, e);
				}
			} finally {
				lock.unlock();
			}
		}

		public Iterator<E> iterator() {
			return new Itr();
		}

		private class Itr implements Iterator<E> {
			private final MiniLinkedList<E> mlist = new MiniLinkedList<E>();
			private E e = null;
			private long cursor = 0L;

			/**
			 * The snapshot is copied under the lock, so later changes to the list do not affect
			 * the iteration.
			 */
			private Itr() {
				lock.lock();
				try {
					for (int i = 0; i < size; i++) {
						mlist.add(elementAt(i));
					}
				} finally {
					lock.unlock();
				}
			}

			@Override
			public boolean hasNext() {
				return cursor < mlist.size;
			}

			@Override
			public E next() {
				e = (E) mlist.get(cursor++);
				return e;
			}

			@Override
			public void remove() {
				lock.lock();
				try {
					// Removes the first element equal to the last one returned, which need not be
					// at the same position.
					ArrayList.this.remove0(e);
				} finally {
					lock.unlock();
				}
			}
		}

		private void increaseSize() {
			// s is the size before the increment. When room is still left after this add, one put
			// waiter is woken to try. When the list was empty, a thread in take is signaled.
			final int s = size++;
			if (s + 1 < capacity) {
				ArrayList<E>.WaitNode node = waiters.poll();
				if (null != node) {
					node.signaled = 1;
					LockSupport.unpark(node.thread);
				}
			}
			if (s == 0) {
				lock.signal();
			}
		}

		private void decreaseSize() {
			// s is the size before the decrement. When s > 1, at least one element remains, so
			// another taker is signaled. When s equals capacity, the list was full, so one put
			// waiter is woken.
			final int s = size--;
			if (s > 1) {
				lock.signal();
			}
			if (s == capacity) {
				ArrayList<E>.WaitNode node = waiters.poll();
				if (null != node) {
					node.signaled = 1;
					LockSupport.unpark(node.thread);
				}
			}
			shrink();
		}

		/**
		 * Grows only when the array is full. Up to 7 elements it jumps to 16; from 8 it doubles,
		 * capped at capacity. For example, size 8 gives 16 and size 20 gives 40.
		 */
		private void grow() {
			final int length = elementData.length;
			if (size >= length) {
				if (size < capacity) {
					final int newSize;
					if (size > 7) {
						newSize = 2 * size;
					} else {
						newSize = 16;
					}
					final int none = 0;
					final int firstRetry = 1;
					int error = none;
					int tempNewSize = newSize < capacity ? newSize : capacity;
					// 内存不足时依次退回到 +10000、+1 的扩容
					while (true) {
						try {
							elementData = Arrays.copyOf(elementData, tempNewSize);
						} catch (Throwable e) {
							if (error == none) {
								tempNewSize = elementData.length + 10000;
								error++;
								continue;
							} else if (error == firstRetry) {
								tempNewSize = elementData.length + 1;
								error++;
								continue;
							} else {
								throw new Error("java.lang.OutOfMemoryError: Java heap space");
							}
						}
						break;
					}
					// The threshold is a quarter of the new length, so 16 gives 4 and 40 gives 10.
					shrinkThreshold = elementData.length / 4;
				}
			}
		}

		/**
		 * Halves the array only when size has dropped to the threshold and more than 8 elements
		 * remain. For example, length 64 has threshold 16; at size 16 it becomes 32 with threshold
		 * 8.
		 */
		private void shrink() {
			if (size <= shrinkThreshold) {
				if (size > 8) {
					final int newLength = elementData.length / 2;
					elementData = Arrays.copyOf(elementData, newLength);
					if (8 <= elementData.length) {
						shrinkThreshold = elementData.length / 4;
					}
				}
			}
		}

		/**
		 * null-safe comparison: null matches only null; otherwise e1.equals decides.
		 */
		private boolean equals(E e1, E e2) {
			if (null != e1) {
				return e1.equals(e2);
			} else if (e1 == e2) {
				return true;
			}
			return false;
		}

		/**
		 * appearNumber counts from 1. A value of 0 or below never reaches zero after decrementing,
		 * so it yields -1.
		 */
		private int indexOf0(E e, int appearNumber) {
			if (e != null) {
				for (int i = 0; i < size; i++)
					if (e.equals(elementData[i])) {
						if (--appearNumber == 0) {
							return i;
						}
					}
				return -1;
			}
			for (int i = 0; i < size; i++)
				if (elementData[i] == null) {
					if (--appearNumber == 0) {
						return i;
					}
				}
			return -1;
		}

		private boolean removeIndexOf0(E e, int appearNumber) {
			if (e != null) {
				for (int i = 0; i < size; i++)
					if (e.equals(elementData[i])) {
						if (--appearNumber == 0) {
							remove0(i);
							return true;
						}
					}
			} else {
				for (int i = 0; i < size; i++)
					if (elementData[i] == null) {
						if (--appearNumber == 0) {
							remove0(i);
							return true;
						}
					}
			}
			return false;
		}

		/**
		 * Reads past size give null rather than a stale slot.
		 */
		private E elementAt(int index) {
			if (index >= size) return null;
			return (E) elementData[index];
		}

		private E castElement(Object[] elementData, int index) {
			return (E) elementData[index];
		}

		private void addFirst0(E e) {
			add0(0, e);
		}

		private void addLast0(E e) {
			// At capacity this throws, while offer checks first and returns false instead.
			if (size >= capacity) {
				throw new Error("size exceeds maximum");
			}
			grow();
			elementData[size] = e;
			// volatile 写，发布数组内容的修改
			elementData = elementData;
			increaseSize();
		}

		private boolean add0(int index, E e) {
			if (size >= capacity) {
				throw new Error("size exceeds maximum");
			}
			// index equal to size appends at the end; beyond size nothing changes.
			if (index > size) return false;
			grow();
			// grow runs first so the array has a free slot for the tail to shift right by one.
			System.arraycopy(elementData, index, elementData, index + 1, size - index);
			elementData[index] = e;
			// volatile 写，发布数组内容的修改
			elementData = elementData;
			increaseSize();
			return true;
		}

		private boolean removeFirst0() {
			return remove0(0);
		}

		private boolean removeLast0() {
			return remove0(size - 1);
		}
	}

}

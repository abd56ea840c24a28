package guard.earth;
import java.util.concurrent.locks.LockSupport;

public final class EarthTech {

    //Map 依赖的类
    public static class Bean<K, V> {

        public K key;
        public V value;

        public Bean() {
        }

        public Bean(K key, V value) {
            this.key = key;
            this.value = value;
        }

        public K getKey() {
            return key;
        }

        public void setKey(K key) {
            this.key = key;
        }

        public V getValue() {
            return value;
        }

        public void setValue(V value) {
            this.value = value;
        }

    }

    /**
     * Insertion-ordered list behind a sentinel head node that never holds an element. getNode and
     * getNumber remember the node and index of the last get, so neighbouring indexes are reached
     * in one step. A getNumber of -1 marks that memory as stale.
     */
    private static class MiniLinkedList<E> {

        private class Node {
            private Node prev;
            private E e;
            private Node next;

            private Node(E e) {
                this.e = e;
            }
        }

        private Node head;//头指针
        private Node tail;//尾指针
        private Node getNode;
        private long size = 0;//大小
        private long getNumber = 0;

        /**
         * Starting with getNumber 0 and getNode null is harmless. get returns early while size is
         * 0, and the first add marks the memory stale.
         */
        private MiniLinkedList() {
            this.head = new Node(null);
            this.tail = head;
        }

        /**
         * Called by every add and poll, because either one changes what sits at each index.
         */
        private void setGetNumber() {
            if (-1 != getNumber) {
                getNumber = -1;
            }
        }

        private void add(E e) {
            setGetNumber();

            Node node = new Node(e);

            tail.next = node;
            node.prev = tail;
            tail = node;

            size++;
        }

        /**
         * The first element's node becomes the new sentinel once its value is cleared, and the old
         * sentinel is dropped.
         */
        private E poll() {
            if (0 == size) {
                return null;
            }
            setGetNumber();

            //拿到第一项
            Node next = head.next;
            //备份数据
            E e = next.e;

            //断开链接
            head.next.prev = null;
            head.next.e = null;
            head.next = null;

            //添加下一个链表项
            head = next;

            size--;
            return e;
        }

        private E getFirst() {
            return 0 < size ? head.next.e : null;
        }

        /**
         * Returns null for an empty list or an index outside 0..size-1, so a stored null element
         * looks the same.
         */
        private E get(long index) {
            if (0 == size || index < 0 || index >= size) {
                return null;
            }

            // For the same, next or previous index, the remembered node is moved at most one step
            // instead of walking the list. Reading 0, 1, 2, … in order therefore costs one step
            // each.
            if (-1 != getNumber) {
                if (index == getNumber + 1) {
                    getNode = getNode.next;
                    getNumber = index;
                    return getNode.e;
                } else if (index == getNumber) {
                    return getNode.e;
                } else if (index == getNumber - 1) {
                    getNode = getNode.prev;
                    getNumber = index;
                    return getNode.e;
                }
            }

            Node ht = null;
            // Walks from the nearer end; indexes 0 to 2 always start at the head. For size 10 and
            // index 7, the walk starts at the tail (index 9) and steps back twice.
            if (2 < index && index >= size / 2) {
                //从尾巴开始找
                ht = tail;
                //查找
                for (long i = (size - 1); i > index; i--) {
                    if (null == ht) {
                        return null;
                    }
                    ht = ht.prev;
                }
            } else {
                //从头开始找
                ht = head.next;
                //循环查找
                for (long i = 0; i < index; i++) {
                    if (null == ht) {
                        return null;
                    }
                    ht = ht.next;
                }
            }

            if (null != ht) {
                getNode = ht;
                getNumber = index;
                return ht.e;
            }

            return null;
        }

        private E pollLast() {

            Node prev = tail.prev;

            E e = tail.e;

            tail.e = null;
            prev.next = null;

            tail = prev;

            size--;

            return e;
        }

        /**
         * Resetting getNumber to 0 is safe for the same reason as in the constructor.
         */
        private void clear() {
            this.head = new Node(null);
            this.tail = head;
            getNode = null;
            size = 0;
            getNumber = 0;
        }

    }

    //多线程依赖的类
    public static class Future<V> {

        // 任务状态 ACCESS00: 0 未开始, 1 执行中, 2 完成, 3 取消
        private final ThreadPool.Node node;
        private final ThreadPool.ACCESS11A th;

        /**
         * Handle to one pool task whose state ACCESS00 follows the comment above. Between state
         * checks the waiting thread parks, so it re-reads the state only after an unpark, an
         * interrupt or a spurious wake-up.
         */
        public Future(ThreadPool.Node node, ThreadPool.ACCESS11A th) {
            this.node = node;
            this.th = th;
        }

        /**
         * Result is whatever removeRunnable reports for this task's node.
         */
        public boolean cancel() {
            return th.ACCESS66.removeRunnable(node.ACCESS22);
        }

        /**
         * Blocks until the task is done (true) or cancelled (false). A pending interrupt is
         * cleared each round, because LockSupport.park returns at once while the flag is set and
         * the loop would spin. The flag is set again before returning.
         */
        public boolean await() {

            Thread curThread = Thread.currentThread();
            for (boolean isInterrupted = false; ; ) {

                if (curThread.isInterrupted()) {
                    if (!isInterrupted) {
                        isInterrupted = true;
                    }
                    Thread.interrupted();
                }

                // A waiter that finds the task still at 0 tries to move it to 1, then loops again
                // without parking this round.
                if (0 == node.ACCESS00) {
                    ThreadPool.ACCESS6.compareAndSet(node, 0, 1);
                } else if (1 == node.ACCESS00) {
                    LockSupport.park();
                }

                if (2 == node.ACCESS00) {
                    interrupted(isInterrupted, curThread);
                    return true;
                } else if (3 == node.ACCESS00) {
                    interrupted(isInterrupted, curThread);
                    return false;
                }
            }
        }

        /**
         * time is in milliseconds; 5 gives a deadline 5,000,000 ns ahead. Returns 0 when done, 1
         * when the deadline passes and 2 when cancelled. With time <= 0 it does not wait and
         * reports 1 for anything not done, a cancelled task included.
         */
        public int await(long time) {
            if (time <= 0) {
                return (2 == node.ACCESS00) ? 0 : 1;
            } else {
                Thread curThread = Thread.currentThread();
                long end = System.nanoTime() + time * 1000000;
                for (boolean isInterrupted = false; ; ) {

                    if (curThread.isInterrupted()) {
                        if (!isInterrupted) {
                            isInterrupted = true;
                        }
                        Thread.interrupted();
                    }

                    if (0 == node.ACCESS00) {

                        ThreadPool.ACCESS6.compareAndSet(node, 0, 1);

                    } else if (1 == node.ACCESS00) {
                        time = end - System.nanoTime();
                        if (time <= 0) {
                            interrupted(isInterrupted, curThread);
                            return 1;
                        }
                        LockSupport.park();
                    }

                    if (2 == node.ACCESS00) {
                        interrupted(isInterrupted, curThread);
                        return 0;
                    } else if (3 == node.ACCESS00) {
                        interrupted(isInterrupted, curThread);
                        return 2;
                    }

                    time = end - System.nanoTime();
                    if (time <= 0) {
                        interrupted(isInterrupted, curThread);
                        return 1;
                    }
                }
            }
        }

        /**
         * Unlike await, this stops on interrupt with 1 and leaves the interrupt flag set. It
         * returns 0 when done and 2 when cancelled.
         */
        public int awaitInterruptibly() {

            Thread curThread = Thread.currentThread();
            for (; ; ) {

                // Checked before parking, since park would return at once while the flag is set.
                if (curThread.isInterrupted()) {
                    //中断异常
                    return 1;
                }

                if (0 == node.ACCESS00) {
                    ThreadPool.ACCESS6.compareAndSet(node, 0, 1);
                } else if (1 == node.ACCESS00) {
                    LockSupport.park();
                }

                if (2 == node.ACCESS00) {
                    //成功不中断
                    return 0;
                } else if (3 == node.ACCESS00) {
                    //失败不中断
                    return 2;
                }
            }
        }

        /**
         * Waits like await and returns the stored result. null means either cancelled or a null
         * result; isCancelled tells them apart.
         */
        public V get() {

            Thread curThread = Thread.currentThread();
            for (boolean isInterrupted = false; ; ) {

                if (curThread.isInterrupted()) {
                    if (!isInterrupted) {
                        isInterrupted = true;
                    }
                    Thread.interrupted();
                }

                if (0 == node.ACCESS00) {

                    //开始执行
                    ThreadPool.ACCESS6.compareAndSet(node, 0, 1);

                } else if (1 == node.ACCESS00) {
                    LockSupport.park();
                }

                //完成中断
                if (2 == node.ACCESS00) {
                    interrupted(isInterrupted, curThread);
                    return (V) node.ACCESS22;
                } else if (3 == node.ACCESS00) {
                    //失败中断
                    interrupted(isInterrupted, curThread);
                    return null;
                }
            }
        }

        /**
         * Takes a millisecond timeout as in await(long). null covers timeout, cancellation and a
         * null result alike. With time <= 0 it returns the result only if the task is already
         * done.
         */
        public V get(long time) {
            if (time <= 0) {
                return (2 == node.ACCESS00) ? (V) node.ACCESS22 : null;
            } else {
                Thread curThread = Thread.currentThread();
                long end = System.nanoTime() + time * 1000000;
                for (boolean isInterrupted = false; ; ) {

                    if (curThread.isInterrupted()) {
                        if (!isInterrupted) {
                            isInterrupted = true;
                        }
                        Thread.interrupted();
                    }

                    if (0 == node.ACCESS00) {

                        ThreadPool.ACCESS6.compareAndSet(node, 0, 1);//开始执行

                    } else if (1 == node.ACCESS00) {
                        time = end - System.nanoTime();
                        if (time <= 0) {
                            interrupted(isInterrupted, curThread);
                            return null;
                        }
                        LockSupport.park();
                    }

                    if (2 == node.ACCESS00) {
                        interrupted(isInterrupted, curThread);
                        return (V) node.ACCESS22;
                    } else if (3 == node.ACCESS00) {
                        interrupted(isInterrupted, curThread);
                        return null;
                    }

                    time = end - System.nanoTime();
                    if (time <= 0) {
                        interrupted(isInterrupted, curThread);
                        return null;
                    }
                }
            }

        }

        /**
         * Returns null at once on interrupt and leaves the flag set.
         */
        public V getInterruptibly() {


            Thread curThread = Thread.currentThread();
            for (; ; ) {

                if (curThread.isInterrupted()) {
                    //中断异常
                    return null;
                }


                if (0 == node.ACCESS00) {
                    //执行任务
                    ThreadPool.ACCESS6.compareAndSet(node, 0, 1);
                } else if (1 == node.ACCESS00) {
                    //执行中
                    LockSupport.park();
                }

                if (2 == node.ACCESS00) {
                    return (V) node.ACCESS22;
                } else if (3 == node.ACCESS00) {
                    return null;
                }
            }
        }

        public boolean isDone() {
            return 2 == node.ACCESS00;
        }

        public boolean isCancelled() {
            return 3 == node.ACCESS00;
        }

        private void interrupted(boolean isInterrupted, Thread curThread) {
            if (isInterrupted) {
                curThread.interrupt();
            }
        }

    }

    /**
     * An insertion-ordered list of key/value pairs. Keys are never looked up or deduplicated;
     * entries are read by position or taken from the front. It uses the same sentinel head and
     * remembered position as MiniLinkedList.
     */
    public static class Map<K, V> {

        private class Node {
            private Node prev;

            private K key;
            private V value;

            private Node next;

            private Node(K key, V value) {
                this.key = key;
                this.value = value;
            }

        }

        private Node head;//头指针
        private Node tail;//尾指针
        private Node getNode = null;
        private long size = 0;//大小
        private long getNumber = 0;
        private static final long maxSize = Long.MAX_VALUE;//long 的最大值

        public Map() {
            this.head = new Node(null, null);
            this.tail = head;
        }

        private void setGetNumber() {
            if (-1 != getNumber) {
                getNumber = -1;
            }
        }

        public long size() {
            return size;
        }

        /**
         * Appends even when the key is already present. At Long.MAX_VALUE entries it throws Error
         * instead of letting size wrap negative.
         */
        public void put(K key, V value) {

            if (size == maxSize) {
                throw new Error("size exceeds maximum");
            }

            setGetNumber();

            Node node = new Node(key, value);

            tail.next = node;
            node.prev = tail;
            tail = node;

            size++;
        }

        /**
         * Returns a new Bean holding the pair, then clears the node's fields as it becomes the
         * sentinel.
         */
        public Bean<K, V> poll() {
            if (0 == size) {
                return null;
            }
            setGetNumber();

            //拿到第一项
            Node next = head.next;
            //备份数据
            Bean<K, V> tmp = new Bean<K, V>(next.key, next.value);

            //断开链接
            head.next.prev = null;
            head.next.key = null;
            head.next.value = null;
            head.next = null;

            //添加下一个链表项
            head = next;

            size--;

            return tmp;
        }

        /**
         * Beans returned here and by get are fresh copies of the pair, so setting their fields
         * does not change the map.
         */
        public Bean<K, V> getFirst() {
            return (0 < size) ? new Bean<K, V>(head.next.key, head.next.value) : null;
        }

        public Bean<K, V> get(long index) {
            if (0 == size || index < 0 || index >= size) {
                return null;
            }

            if (-1 != getNumber) {
                if (index == getNumber + 1) {
                    getNode = getNode.next;
                    getNumber = index;
                    return new Bean<>(getNode.key, getNode.value);
                } else if (index == getNumber) {
                    return new Bean<>(getNode.key, getNode.value);
                } else if (index == getNumber - 1) {
                    getNode = getNode.prev;
                    getNumber = index;
                    return new Bean<>(getNode.key, getNode.value);
                }
            }

            Node ht = null;
            // For size 8 and index 4, the walk starts at the tail (index 7) and steps back three
            // times.
            if (2 < index && index >= size / 2) {
                //从尾巴开始找
                ht = tail;
                //查找
                for (long i = (size - 1); i > index; i--) {
                    if (null == ht) {
                        return null;
                    }
                    ht = ht.prev;
                }
            } else {
                //从头开始找
                ht = head.next;
                //循环查找
                for (long i = 0; i < index; i++) {
                    if (null == ht) {
                        return null;
                    }
                    ht = ht.next;
                }
            }

            if (null != ht) {
                getNode = ht;
                getNumber = index;
                return new Bean<>(ht.key, ht.value);
            }

            return null;
        }

    }

}

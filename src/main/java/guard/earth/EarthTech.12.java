package guard.earth;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;
import java.util.concurrent.atomic.LongAdder;

public final class EarthTech {

  /**
   * Minimal iterator
   *
   * @param <E> E
   */
  public interface Iterator<E> {

    boolean hasNext();

    E next();

    void remove();
  }

  /* ----------------- two-lock list  -------------------- */

  /**
   * A doubly linked list guarded by a put lock and a take lock
   *
   * @param <E>
   *     E
   */
  public static class BlockingList<E> {
    /*
     * -------------------------------------------------------------------------------------------------
     *            lists state  variables
     * -------------------------------------------------------------------------------------------------
     */
    /* head sentinel */
    private BlockingList<E>.Node ACCESS0;

    /* last node */
    private BlockingList<E>.Node ACCESS1;

    /* capacity */
    private long ACCESS2 = Long.MAX_VALUE;


    /* Lock held by put, offer, etc */
    private final SpinLock ACCESS3;

    /* Lock held by take, poll, etc */
    private final SpinLock ACCESS5;

    /**
     * Current number of elements
     **/
    private final AtomicLong ACCESS6;
    /*
     * -------------------------------------------------------------------------------------------------
     *            extra   methods
     * -------------------------------------------------------------------------------------------------
     */


    /**
     * 每个元素都只能是唯一的，无论有多少重复的，只保留最靠近尾部的一个
     *
     * @return 移除元素的个数
     */
    public long uniqueTail() {
      // Walks from the tail backward and, for each node, unlinks every earlier equal node, so the
      // copy nearest the tail survives. [1,2,1,3,2] becomes [1,3,2] and 2 is returned. Both locks
      // are taken put then take and released in reverse, as in every locking method here.
      long removeNumber = 0;
      this.ACCESS3.lock();
      this.ACCESS5.lock();
      try {
        BlockingList<E>.Node prev;
        for (BlockingList<E>.Node p = ACCESS1; p != null; ) {
          E ee = p.ACCESSA2;
          prev = p.ACCESSA1;
          while (prev != null) {
            if (equals(ee, prev.ACCESSA2)) {
              BlockingList<E>.Node oldNext = prev.ACCESSA1;
              connect(prev);
              removeNumber += 1;
              // The predecessor is saved before connect clears the removed node's links.
              prev = oldNext;
              sizeDec();
            } else {
              prev = prev.ACCESSA1;
            }
          }
          p = p.ACCESSA1;
        }
        return removeNumber;
      } finally {
        this.ACCESS5.unlock();
        this.ACCESS3.unlock();
      }
    }

    /**
     * 移除所有有重复的元素（包括其本身）
     *
     * @return 移除元素的个数
     */
    public long uniqueAll() {
      // Each node unlinks all later equal nodes and, if any were found, itself too. [1,2,1,3]
      // becomes [2,3] and 3 is returned. contains is cleared after every outer node.
      boolean contains = false;
      long removeNumber = 0;
      this.ACCESS3.lock();
      this.ACCESS5.lock();
      try {
        BlockingList<E>.Node next;
        BlockingList<E>.Node n = ACCESS0.ACCESSA3;
        while (n != null) {
          E ee = n.ACCESSA2;
          next = n.ACCESSA3;
          while (next != null) {
            if (equals(ee, next.ACCESSA2)) {
              if (!contains) {
                contains = true;
              }
              BlockingList<E>.Node oldNext = next.ACCESSA3;
              connect(next);
              removeNumber += 1;
              next = oldNext;
              sizeDec();
            } else {
              next = next.ACCESSA3;
            }
          }
          if (contains) {
            BlockingList<E>.Node oldNext = n.ACCESSA3;
            connect(n);
            removeNumber += 1;
            n = oldNext;
            sizeDec();
          } else {
            n = n.ACCESSA3;
          }
          contains = false;
        }
        return removeNumber;
      } finally {
        this.ACCESS5.unlock();
        this.ACCESS3.unlock();
      }
    }

    /**
     * reverse current list
     */
    public void reverse() {
      if ((0 == ACCESS6.get()) && (ACCESS3.ACCESS0 == 0)) {
        return;
      }
      this.ACCESS3.lock();
      this.ACCESS5.lock();
      try {
        for (long i = 0; i < ACCESS6.get(); i++) {
          // add0 checks its index against the count, so the count is lowered to match the nodes
          // still linked and restored once the element is back. For [a,b,c], i=0 gives [c,a,b],
          // i=1 gives [c,b,a], and i=2 puts a back where it was.
          E e = pollLast0();
          // fake data
          ACCESS6.decrementAndGet();
          add0(i, e);

          // recover data
          ACCESS6.incrementAndGet();
        }
      } finally {
        this.ACCESS5.unlock();
        this.ACCESS3.unlock();
      }
    }

    /**
     * Returns an iterator over a copy of the current elements.
     *
     * @return 迭代器
     */
    public Iterator<E> iterator() {
      return new Itr();
    }

    /**
     * 构造此类的时候在锁内把当前元素复制到 mlist 中
     */
    private class Itr implements Iterator<E> {

      private final MiniLinkedList<E> mlist = new MiniLinkedList<E>();

      private E e = null;

      /**
       * position in mlist
       */
      private long cursor = 0;

      /**
       * 构造此类的时候在锁内把当前元素复制到 mlist 中
       */
      private Itr() {
        // Copies the items under both locks. Iteration then reads only the copy, so later list
        // changes are not seen and next needs no lock.
        BlockingList<E>.Node h = null;
        BlockingList.this.ACCESS3.lock();
        BlockingList.this.ACCESS5.lock();
        try {
          for (h = BlockingList.this.ACCESS0; h.ACCESSA3 != null; h = h.ACCESSA3) {
            mlist.add(h.ACCESSA3.ACCESSA2);
          }
          e = mlist.getFirst();
        } finally {
          BlockingList.this.ACCESS5.unlock();
          BlockingList.this.ACCESS3.unlock();
        }
      }

      @Override
      public boolean hasNext() {
        return cursor < mlist.size;
      }

      /**
       * return iterator's next element
       */
      @Override
      public E next() {
        e = mlist.get(cursor++);
        return e;
      }

      /**
       * Removes the current element from the backing list.
       */
      @Override
      public void remove() {
        // Unlinks the first node equal to the last returned item, matched by equals rather than
        // position, so an earlier equal item may be the one removed. Before any next call, e holds
        // the first copied item. A waiting put is woken when the list was full before.
        BlockingList.this.ACCESS3.lock();
        BlockingList.this.ACCESS5.lock();
        try {
          if (BlockingList.this.remove0(e)) {
            if (sizeDec()) {
              BlockingList.this.ACCESS3.signal();
            }
          }
        } finally {
          BlockingList.this.ACCESS5.unlock();
          BlockingList.this.ACCESS3.unlock();
        }
      }
    }

    /*
     * -------------------------------------------------------------------------------------------------
     *            core  methods
     * -------------------------------------------------------------------------------------------------
     */
    /**
     * Tests for equality, coping with nulls.
     */
    private boolean equals(E e1, E e2) {
      // null equals only null; a non-null e1 decides through its own equals.
      if (e1 != null) {
        return e1.equals(e2);
      }
      if (e1 == e2) {
        return true;
      }
      return false;
    }

    /**
     * head[1,2,3,4,5]tail
     */
    private class Node {

      /* prev */
      private BlockingList<E>.Node ACCESSA1;

      /**
       * The item
       */
      private E ACCESSA2;

      /* next */
      private BlockingList<E>.Node ACCESSA3;

      private Node(E ee) {
        this.ACCESSA2 = ee;
      }
    }

    /**
     * 删除一个节点
     *
     * @param n 要删除的节点
     * @return 被删除节点的data数据
     */
    private E connect(BlockingList<E>.Node n) {
      // Unlinks n and moves the head or tail field when n sits at an end. The count is not
      // changed; each caller decrements it itself.
      final BlockingList<E>.Node prev = n.ACCESSA1;
      final BlockingList<E>.Node next = n.ACCESSA3;

      if (prev == null) { // n is first node ,
        // n.next  will be Head
        ACCESS0 = next;
      } else {
        prev.ACCESSA3 = next;
      }

      if (next == null) { // n is last node
        // n.prev will be Tail
        ACCESS1 = prev;
      } else {
        next.ACCESSA1 = prev;
      }
      E e = n.ACCESSA2;
      // Clearing the links and item keeps the detached node from holding list nodes or the
      // element.
      n.ACCESSA1 = null;
      n.ACCESSA2 = null;
      n.ACCESSA3 = null;
      return e;
    }

    /**
     * True when the list was empty before, so the caller can wake a take. A put is woken while
     * room remains: capacity 3 and old count 1 give 2 < 3.
     */
    private boolean sizeInc() {
      //这里返回原来的值
      long s = ACCESS6.getAndIncrement();
      //(s+1) 才是真正的值
      if ((s + 1) < ACCESS2) {
        ACCESS3.signal();
      }
      //原值为0时返回true
      if (s == 0) {
        return true;
      }
      return false;
    }

    /**
     * s is the count before the decrement. s > 1 leaves an element, so a waiting take is woken.
     * True means the list was full, so the caller should wake a put: capacity 3 and s == 3 leave 2
     * and return true.
     */
    private boolean sizeDec() {
      long s = ACCESS6.getAndDecrement();
      if (s > 1) {
        ACCESS5.signal();
      }
      if (s == ACCESS2) {
        return true;
      }
      return false;
    }

    /**
     * Signals a waiting put.
     */
    private void putSignal() {
      ACCESS3.lock();
      try {
        ACCESS3.signal();
      } finally {
        ACCESS3.unlock();
      }
    }

    /**
     * Signals a waiting take.
     */
    private void takeSignal() {
      ACCESS5.lock();
      try {
        ACCESS5.signal();
      } finally {
        ACCESS5.unlock();
      }
    }

    /**
     * must retain lock
     *
     * @param index index
     * @return data
     */
    private E get0(long index) {
      // index is zero-based. The walk starts at the tail when index > 2 and in the upper half:
      // size 10, index 7 steps back twice. null also covers an index out of range.
      if ((0 == ACCESS6.get()) || (index >= ACCESS6.get())) {
        return null;
      }
      BlockingList<E>.Node ht = null;
      if ((index > 2) && (index >= ACCESS6.get() / 2)) {
        ht = ACCESS1;
        for (long i = ACCESS6.get() - 1; i > index; i--) {
          if (ht == null) {
            return null;
          }
          ht = ht.ACCESSA1;
        }
      } else {
        ht = ACCESS0.ACCESSA3;
        for (long i = 0; i < index; i++) {
          if (ht == null) {
            return null;
          }
          ht = ht.ACCESSA3;
        }
      }
      return ht == null ? null : ht.ACCESSA2;
    }

    /**
     * add data to list's prepend
     *
     * @param node node
     * @return boolean
     */
    private boolean addFirst0(BlockingList<E>.Node node) {
      // Throws Error rather than returning false at capacity. The count is not changed here, in
      // addLast0 or in add0.
      if (ACCESS6.get() >= ACCESS2) {
        throw new Error("size exceeds maximum");
      }
      if (ACCESS0.ACCESSA3 == null) {
        ACCESS1.ACCESSA3 = node;
        node.ACCESSA1 = ACCESS1;
        ACCESS1 = node;
      } else {
        node.ACCESSA3 = ACCESS0.ACCESSA3;
        node.ACCESSA1 = ACCESS0;
        ACCESS0.ACCESSA3.ACCESSA1 = node;
        ACCESS0.ACCESSA3 = node;
      }
      return true;
    }

    /**
     * add data to list's append
     *
     * @param node node
     * @return boolean
     */
    private boolean addLast0(BlockingList<E>.Node node) {
      if (ACCESS6.get() >= ACCESS2) {
        throw new Error("size exceeds maximum");
      }
      ACCESS1.ACCESSA3 = node;
      node.ACCESSA1 = ACCESS1;
      ACCESS1 = node;
      return true;
    }

    /**
     * add data
     *
     * @param index index
     * @param e     data
     * @return boolean
     */
    private boolean add0(long index, E e) {
      // index may equal the count, which appends. Otherwise the node now at index is found and the
      // new node is linked before it: size 5, index 3 steps back once from the tail.
      if (ACCESS6.get() >= ACCESS2) {
        throw new Error("size exceeds maximum");
      }
      if (index > ACCESS6.get()) {
        return false;
      }
      BlockingList<E>.Node node = new Node(e);
      if (index == 0) {
        addFirst0(node);
        return true;
      } else if ((index == ACCESS6.get()) && (0 < ACCESS6.get())) {
        addLast0(node);
        return true;
      }
      BlockingList<E>.Node ht = null;
      if ((index > 2) && (index >= ACCESS6.get() / 2)) {
        ht = ACCESS1;
        for (long i = ACCESS6.get() - 1; i > index; i--) {
          if (ht == null) {
            return false;
          }
          ht = ht.ACCESSA1;
        }
      } else {
        ht = ACCESS0.ACCESSA3;
        for (long i = 0; i < index; i++) {
          if (ht == null) {
            return false;
          }
          ht = ht.ACCESSA3;
        }
      }
      if (ht == null) {
        return false;
      }

      node.ACCESSA1 = ht.ACCESSA1;
      ht.ACCESSA1 = node;
      node.ACCESSA3 = ht;
      node.ACCESSA1.ACCESSA3 = node;
      return true;
    }

    /**
     * The first real node becomes the new head sentinel with its item and prev cleared. The count
     * is unchanged.
     */
    private boolean removeFirst0() {
      if (0 == ACCESS6.get()) {
        return false;
      }
      BlockingList<E>.Node next = ACCESS0.ACCESSA3;
      ACCESS0.ACCESSA3.ACCESSA1 = null;
      ACCESS0.ACCESSA3.ACCESSA2 = null;
      ACCESS0.ACCESSA3 = null;
      ACCESS0 = next;
      return true;
    }

    private boolean removeLast0() {
      if (0 == ACCESS6.get()) {
        return false;
      }
      BlockingList<E>.Node prev = ACCESS1.ACCESSA1;
      ACCESS1.ACCESSA2 = null;
      prev.ACCESSA3 = null;
      ACCESS1 = prev;
      return true;

    }

    /**
     * Only the first match from the head is unlinked; the count is unchanged.
     */
    private boolean remove0(E e) {
      BlockingList<E>.Node n = ACCESS0.ACCESSA3;
      while (n != null) {
        if (equals(e, n.ACCESSA2)) {
          connect(n);
          return true;
        }
        n = n.ACCESSA3;
      }
      return false;
    }

    /**
     * @param e e
     * @return boolean
     */
    private boolean removeLast0(E e) {
      // Searches from the tail, so the last equal item is unlinked.
      BlockingList<E>.Node t = ACCESS1;
      while (t != null) {
        if (equals(e, t.ACCESSA2)) {
          connect(t);
          return true;
        }
        t = t.ACCESSA1;
      }
      return false;
    }

    /**
     * Unlike the other remove methods, decrements the count for each unlinked node.
     */
    private long removeAll0(E e) {
      long removeNumber = 0;
      BlockingList<E>.Node h = ACCESS0;
      BlockingList<E>.Node n = h.ACCESSA3;
      BlockingList<E>.Node next = null;
      while (n != null) {
        E ee = n.ACCESSA2;
        if (equals(ee, e)) {
          next = n.ACCESSA3;
          connect(n);
          n = next;
          sizeDec();
          removeNumber += 1;
          continue;
        }
        n = n.ACCESSA3;
      }
      return removeNumber;
    }

    private boolean remove0(long index) {
      if ((0 == ACCESS6.get()) || (index >= ACCESS6.get())) {
        return false;
      }
      BlockingList<E>.Node ht = null;
      if ((index > 2) && (index >= ACCESS6.get() / 2)) {
        ht = ACCESS1;
        for (long i = ACCESS6.get() - 1; i > index; i--) {
          if (ht == null) {
            return false;
          }
          ht = ht.ACCESSA1;
        }
      } else {
        ht = ACCESS0.ACCESSA3;
        for (long i = 0; i < index; i++) {
          if (ht == null) {
            return false;
          }
          ht = ht.ACCESSA3;
        }
      }
      if (ht != null) {
        connect(ht);
        return true;
      }
      return false;
    }

    /**
     * Unlinks only when the item at index equals e.
     */
    private boolean remove0(long index, E e) {
      if ((0 == ACCESS6.get()) || (index >= ACCESS6.get())) {
        return false;
      }
      BlockingList<E>.Node ht = null;
      if ((index > 2) && (index >= ACCESS6.get() / 2)) {
        ht = ACCESS1;
        for (long i = ACCESS6.get() - 1; i > index; i--) {
          if (ht == null) {
            return false;
          }
          ht = ht.ACCESSA1;
        }
      } else {
        ht = ACCESS0.ACCESSA3;
        for (long i = 0; i < index; i++) {
          if (ht == null) {
            return false;
          }
          ht = ht.ACCESSA3;
        }
      }
      if ((ht != null)) {
        if (equals(e, ht.ACCESSA2)) {
          connect(ht);
          return true;
        }
      }
      return false;
    }

    /**
     * must retain lock
     *
     * @return Object
     */
    private E pollFirst0() {
      // Unlinks like removeFirst0 but returns the item. There is no empty check; callers must
      // ensure an element exists.
      BlockingList<E>.Node next = ACCESS0.ACCESSA3;
      E e = next.ACCESSA2;
      ACCESS0.ACCESSA3.ACCESSA1 = null;
      ACCESS0.ACCESSA3.ACCESSA2 = null;
      ACCESS0.ACCESSA3 = null;
      ACCESS0 = next;
      return e;
    }

    /**
     * must retain lock
     *
     * @return Object
     */
    private E pollLast0() {
      // The tail's predecessor becomes the tail. Requires a non-empty list; the count is
      // unchanged.
      BlockingList<E>.Node prev = ACCESS1.ACCESSA1;
      E e = ACCESS1.ACCESSA2;
      prev.ACCESSA3 = null;
      ACCESS1.ACCESSA2 = null;
      ACCESS1 = prev;
      return e;

    }



    /**
     * <p>
     * If this list contains one or more e1 such that <tt>(e==null ?
     * e1==null : e.equals(e1))</tt>.
     *
     * @return <tt>true</tt> if this list contains the specified element
     */
    private boolean contains0(E e) {
      // Starts at the sentinel and tests its successor, so the sentinel's item is never compared.
      BlockingList<E>.Node h = ACCESS0;
      while (h.ACCESSA3 != null) {
        if (equals(e, h.ACCESSA3.ACCESSA2)) {
          return true;
        }
        h = h.ACCESSA3;
      }
      return false;
    }

    /**
     * Counts the elements equal to e
     *
     * @param e e
     * @return number of matching elements, 0 if this list does not contain the element.
     */
    private long allIndexOf0(E e) {
      long findNumber = 0;
      BlockingList<E>.Node h = ACCESS0;
      while (h.ACCESSA3 != null) {
        if (equals(e, h.ACCESSA3.ACCESSA2)) {
          findNumber += 1;
        }
        h = h.ACCESSA3;
      }
      return findNumber;
    }
  }

  public static class HashMap<K, V> {

    /**
     * ACCESS666 is only set on a chain head, while that head's monitor is held.
     */
    private class Node {
      /* hash */
      private int ACCESS000;
      /* key */
      private K ACCESS111;
      /* value */
      volatile V ACCESS222;
      /* next */
      volatile HashMap<K, V>.Node ACCESS333;
      /* set once the bin has been replaced by a HeavyweightNode */
      private int ACCESS666;

      private Node() {
      }

      private Node(K k, V v, int h) {
        this.ACCESS111 = k;
        this.ACCESS000 = h;
        // lazySet stores the value without a full volatile write. Field ordering still holds for
        // later publication.
        HashMap.ACCESS15.lazySet(this, v);
      }
    }

    private volatile AtomicReferenceArray<HashMap<K, V>.Node> ACCESS0 = new AtomicReferenceArray<>(16);
    private volatile AtomicReferenceArray<HashMap<K, V>.Node> ACCESS1;
    private volatile int ACCESS3;
    private volatile long ACCESS5;//当前容量
    private final HashMap<K, V>.TableLock ACCESS6 = new TableLock();//table lock
    private final LongAdder ACCESS8 = new LongAdder();
    private final AtomicInteger ACCESS9 = new AtomicInteger();
    private final AtomicReference<Thread> ACCESS10 = new AtomicReference<>();
    private static volatile long ACCESS11;
    private static volatile long ACCESS12;//最大容量
    private static final int ACCESS13 = 64;
    private static final AtomicReferenceFieldUpdater<HashMap.Node, Object> ACCESS15 =
        AtomicReferenceFieldUpdater
            .newUpdater(Node.class, Object.class, "ACCESS222");
    private static final AtomicReferenceFieldUpdater<HashMap.Node, HashMap.Node> ACCESS16 =
        AtomicReferenceFieldUpdater
            .newUpdater(Node.class, Node.class, "ACCESS333");

    public HashMap() {
      // ACCESS12 is static, so every construction rewrites the limit shared by all instances.
      HashMap.ACCESS12 = (1 << 30);//1073741824;
      this.ACCESS5 = 16;
    }

    public long size() {
      // LongAdder.sum is not an atomic snapshot. Concurrent puts may or may not be counted.
      return ACCESS8.sum();
    }

    public boolean isEmpty() {
      if (0 == ACCESS8.sum()) {
        return true;
      }
      return false;
    }

    public V get(final K key) {
      if (key == null) {
        throw new NullPointerException("key is null");
      }
      final int hash = ACCESSA15(key.hashCode());
      V v = null;
      Thread thread = null;
      for (; ; ) {
        try {
          AtomicReferenceArray<HashMap<K, V>.Node> oldTable = ACCESS0;
          int i = ACCESSA13(hash, oldTable.length());
          HashMap<K, V>.Node list = oldTable.get(i);
          if (list != null) {
            // The bin must come from the table still installed, or the lookup starts over.
            if (oldTable != ACCESS0) {
              // table was replaced, retry
              continue;
            }
            if (!(list instanceof HeavyweightNode)) {
              for (HashMap<K, V>.Node ll = list; ll != null; ll = ll.ACCESS333) {
                if ((hash == ll.ACCESS000) && key.equals(ll.ACCESS111)) {
                  return ll.ACCESS222;
                }
              }
            } else {
              HashMap<K, V>.HeavyweightNode hn = (HeavyweightNode) list;
              v = (V) hn.get(key, hash);
              if (v != null) {
                return v;
              }
            }
          }
          /* -----------------retryGet-------------- */
          if (ACCESSA1(list, i, oldTable)) {
            // a resize is in progress: help it or park
            if ((1 == ACCESS6.ACCESSAA1.get()) && !ACCESSA10()) {
              if (thread == null) {
                thread = Thread.currentThread();
              }
              ACCESS6.ACCESSA66(thread);
            }
          } else {
            break;
          }
        } catch (ArrayIndexOutOfBoundsException ignored) {
          // table changed during resize, retry
        } catch (NullPointerException ignored) {
          // table changed during resize, retry
        }
      }//for
      return null;
    }

    public V getSync(final K key) {
      if (key == null) {
        throw new NullPointerException("key is null");
      }
      final int hash = ACCESSA15(key.hashCode());
      V v = null;
      Thread thread = null;
      for (; ; ) {
        try {
          if (1 == ACCESS6.ACCESSAA1.get()) {
            if (!ACCESSA10()) {
              if (thread == null) {
                thread = Thread.currentThread();
              }
              ACCESS6.ACCESSA66(thread);
            }
            continue;
          }
          AtomicReferenceArray<HashMap<K, V>.Node> oldTable = ACCESS0;
          int i = ACCESSA13(hash, oldTable.length());
          HashMap<K, V>.Node list = oldTable.get(i);
          if (list != null) {
            synchronized (list) {
              // A set flag means this head was replaced by a HeavyweightNode while waiting for the
              // monitor. continue releases it and rereads the table.
              if (list.ACCESS666 > 0) {
                continue;
              }
              if (oldTable != ACCESS0) {
                // table was replaced, retry
                continue;
              }
              // Marks that the locked bin was searched and the key is absent, so no retry follows.
              // A null bin keeps the real index and goes on to ACCESSA1.
              i = -255;
              if (!(list instanceof HeavyweightNode)) {
                for (HashMap<K, V>.Node ll = list; ll != null; ll = ll.ACCESS333) {
                  if ((hash == ll.ACCESS000) && key.equals(ll.ACCESS111)) {
                    return ll.ACCESS222;
                  }
                }
              } else {
                HashMap<K, V>.HeavyweightNode hn = (HeavyweightNode) list;
                v = (V) hn.getSync(key, hash);
                if (v != null) {
                  return v;
                }
              }
            }
          }
          /* -----------------retryGet-------------- */
          if (i == -255) {// bin was searched, key not found
            return null;
          }
          if (ACCESSA1(list, i, oldTable)) {
            // look up again
          } else {
            break;
          }
        } catch (ArrayIndexOutOfBoundsException ignored) {
          // table changed during resize, retry
        } catch (NullPointerException ignored) {
          // table changed during resize, retry
        }
      }//for
      return null;
    }

    public V put(final K key, final V value) {
      // Since values are never null, a null from get or getSync always means no mapping was found.
      if ((key == null) || (value == null)) {
        throw new NullPointerException("key or value is null");
      }
      final int hash = ACCESSA15(key.hashCode());
      Thread thread = null;
      AtomicReferenceArray<HashMap<K, V>.Node> oldTable = null;
      int i = 0;
      int findNumber = 0;
      // Built once and reused on every retry. It becomes either the CAS-installed head or the
      // appended tail.
      HashMap<K, V>.Node newNode = new Node(key, value, hash);
      HashMap<K, V>.HeavyweightNode hn = null;
      for (; ; ) {
        if (1 == ACCESS6.ACCESSAA1.get()) {
          if (!ACCESSA10()) {
            if (thread == null) {
              thread = Thread.currentThread();
            }
            ACCESS6.ACCESSA66(thread);
          }
          continue;
        }
        oldTable = ACCESS0;
        i = ACCESSA13(hash, oldTable.length());
        // An empty bin takes newNode by CAS without locking. A lost race falls through and locks
        // whichever head won.
        if (oldTable.get(i) == null) {
          if (oldTable.compareAndSet(i, null, newNode)) {
            break;
          }
        }
        HashMap<K, V>.Node list = oldTable.get(i);
        if (list != null) {
          synchronized (list) {
            /*
             * bin was converted or table replaced: retry
             */
            if ((list.ACCESS666 > 0) || (oldTable != ACCESS0)) {
              continue;
            }
            if (!(list instanceof HeavyweightNode)) {
              HashMap<K, V>.Node ll = list;
              for (; ; ) {
                if ((hash == ll.ACCESS000) && key.equals(ll.ACCESS111)) {
                  V oldValue = ll.ACCESS222;
                  // Replacing a value returns before the count increment. Only paths that break
                  // out of the loop are counted.
                  ll.ACCESS222 = value;
                  return oldValue;
                }
                if (ll.ACCESS333 == null) {
                  ll.ACCESS333 = newNode;
                  break;
                }
                ll = ll.ACCESS333;
                findNumber++;
              }
              // findNumber counts hops to the last node. A chain of 8 takes 7 hops, so the put
              // that appends the ninth node converts the bin.
              if (findNumber > 6) {
                // chain too long: replace the bin with a HeavyweightNode
                hn = new HeavyweightNode();
                ll = list;
                do {
                  // Fresh copies are stored, so the old chain is left unchanged for get calls that
                  // read the bin without locking. newNode is already appended and is copied too.
                  hn.ACCESSH22(new Node(ll.ACCESS111, ll.ACCESS222, ll.ACCESS000), ll.ACCESS000);
                  ll = ll.ACCESS333;
                } while (ll != null);
                // The flag is set on the old head before the new bin is published. A thread
                // waiting on this head's monitor then sees it and retries against the
                // HeavyweightNode instead of appending to the dropped chain.
                list.ACCESS666 = 1;
                oldTable.set(i, hn);
                i = -1;
              }
            } else {
              // A non-null result is passed back as the previous value and the count is not
              // increased.
              V v = (V) ((HeavyweightNode) list).ACCESSH33(newNode, hash);
              if (v != null) {
                return v;
              }
            }//if else
            break;
          }
        }
      }//for
      ACCESS8.increment();
      // i is -1 only after a conversion. A CAS insert leaves it at the bin index.
      if ((i == -1) && ACCESSA2()) {
        // bin became heavyweight: grow the table if allowed
        if (ACCESS5 < ACCESS12) {
          ACCESSA3(oldTable);
        }
      }
      return null;
    }

  }//class
}//clz

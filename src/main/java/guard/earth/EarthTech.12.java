package guard.earth;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;
import java.util.concurrent.atomic.LongAdder;

public final class EarthTech {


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

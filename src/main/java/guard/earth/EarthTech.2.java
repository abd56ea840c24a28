package guard.earth;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.LockSupport;

public final class EarthTech {

    public static class RWLock {
        private final Lock ACCESS0;
        private final AtomicInteger ACCESS1;
        private final LinkedList<RNode> ACCESS2;
        private static final AtomicIntegerFieldUpdater<RNode> ACCESS6 = AtomicIntegerFieldUpdater.newUpdater(RNode.class,
                "ACCESS111");

        public RWLock(boolean isFair) {
            if (!isFair)
                ACCESS0 = new Lock(false);
            else
                ACCESS0 = new Lock(true);
            ACCESS1 = new AtomicInteger();
            ACCESS2 = new LinkedList<>();
        }

        /**
         * Returns ACCESS1 as read when ACCESS0.ACCESS2.ACCESS2 is 0, and the caller hands it back
         * to readUnlock. The write-lock holder gets the value at once without waiting.
         */
        public int readLock() {
            if (ACCESS0.isWinner())
                return ACCESS1.get();
            
            Thread waiter = null;
            RNode node = null;
            int check;
            
            boolean interrupted = false;
            for (;;) {
                check = ACCESS1.get();
                if (0L == ACCESS0.ACCESS2.ACCESS2.get()) {
                    // The node is removed and a cleared interrupt re-asserted only on this exit
                    // path, so the interrupt never stops the loop from parking.
                    if (node != null) {
                        ACCESS2.remove(node);
                        if (interrupted)
                            waiter.interrupt();
                        node = null;
                    }
                    return check;
                }

                // ACCESS111 at 1 means the node was woken. It is reset to 0 before waiting again
                // so a later wake-up still counts, and a failed CAS just retries the loop.
                if (node != null && 1 == node.ACCESS111 && !ACCESS6.compareAndSet(node, 1, 0))
                    continue;

                if (node == null) {
                    waiter = Thread.currentThread();
                    node = new RNode(waiter);
                    ACCESS2.add(node);
                }

                if (waiter.isInterrupted()) {
                    Thread.interrupted(); // clear interrupted status;
                    if (!interrupted)
                        interrupted = true;

                }

                // Parks only while ACCESS0.ACCESS2.ACCESS2 is 1 and no wake-up is pending;
                // otherwise the loop re-reads.
                if (1L == ACCESS0.ACCESS2.ACCESS2.get() && node.ACCESS111 == 0)
                    LockSupport.park();
            }
        }

        /**
         * Returns true only when ACCESS1 still equals check, so addCheck has not run since
         * readLock. False tells the caller its read overlapped a write.
         */
        public boolean readUnlock(int check) {
            if (ACCESS0.isWinner())
                return true;
            // If size of write queue is 0 and 'check' equals global count value, unpark reader.
            if (unparkReadNode() && check == ACCESS1.get()) {
                // Forced update global count value and check the write queue size again.
                // The current value may have changed.
                if (ACCESS1.compareAndSet(check, check) && 0L == ACCESS0.ACCESS2.ACCESS2.get())
                    return true;
            }
            return false;
        }

        /**
         * Wakes only the first queued reader. That reader removes its own node when leaving
         * readLock, and the next readUnlock or writeUnlock wakes the one after it. Setting
         * ACCESS111 to 1 before unpark keeps the reader from parking again.
         */
        private boolean unparkReadNode() {
            if (0L == ACCESS0.ACCESS2.ACCESS2.get()) {
                RNode head = ACCESS2.peek();
                if (head != null && head.ACCESS111 == 0) {
                    if (1L == ACCESS0.ACCESS2.ACCESS2.get())
                        return false;

                    ACCESS6.compareAndSet(head, 0, 1);
                    LockSupport.unpark(head.ACCESS000);
                }

                // 因为不针对写锁，所以只要写锁队列为空即可
                if (0L == ACCESS0.ACCESS2.ACCESS2.get())
                    return true;
            }
            return false;
        }

        public boolean isWinner() {
            if (Thread.currentThread() == ACCESS0.ACCESS0)
                return true;
            return false;
        }

        public boolean isLocked() {
            return ACCESS0.isLocked();
        }

        /**
         * Bumped on every write-lock acquisition and after await returns, so readers holding an
         * older value fail readUnlock. The value wraps: 99999999 → 100000000 → 0.
         */
        private void addCheck() {
            if (ACCESS1.get() < 100000000)
                ACCESS1.incrementAndGet();
            else
                ACCESS1.getAndSet(0);
        }


        public boolean tryWriteLock() {
            if (ACCESS0.tryLock()) {
                addCheck();
                return true;
            }
            return false;
        }

        public boolean tryWriteLock(long time) {
            if (ACCESS0.tryLock(time)) {
                addCheck();
                return true;
            }
            return false;
        }

        public void writeLock() {
            ACCESS0.lock();
            addCheck();
        }

        public boolean writeLockInterruptibly() {
            if (ACCESS0.lockInterruptibly()) {
                addCheck();
                return true;
            }
            return false;
        }

        /**
         * Result 0 is success and bumps ACCESS1; any other code is passed through unchanged.
         */
        public int writeLockInterruptibly(long time) {
            int result = ACCESS0.lockInterruptibly(time);
            if (result == 0) {
                addCheck();
                return result;
            }
            return result;
        }

        /**
         * Calls from a thread other than ACCESS0.ACCESS0 are ignored. While ACCESS0.ACCESS1 is
         * above 0 only that count drops and the owner keeps the lock. At 0 the owner is cleared
         * before ACCESS116 and the reader wake-up.
         */
        public void writeUnlock() {
            if (Thread.currentThread() == ACCESS0.ACCESS0) {
                if (0L == ACCESS0.ACCESS1) {
                    ACCESS0.ACCESS0 = null;
                    // After unLock(write), try unpark readers;
                    ACCESS0.ACCESS2.ACCESS116();
                    unparkReadNode();
                } else
                    --ACCESS0.ACCESS1;
            }
        }

        public void await() {
            ACCESS0.await();
            addCheck();
        }

        public boolean awaitInterruptibly() {
            if (ACCESS0.awaitInterruptibly()) {
                addCheck();
                return true;
            }
            return false;
        }

        public int awaitInterruptibly(long time) {
            int result = ACCESS0.awaitInterruptibly(time);
            if (result == 0) {
                addCheck();
                return result;
            }
            return result;
        }

        public void signal() {
            ACCESS0.signal();
        }

        public void signalAll() {
            ACCESS0.signalAll();
        }



        private class RNode {
            private Thread ACCESS000;
            volatile int ACCESS111;

            private RNode(Thread t) {
                this.ACCESS000 = t;
            }
        }
    }

    public static class Semaphore {
        private final long ACCESS0;
        private final AtomicLong ACCESS1;
        private final AtomicReference<Node> ACCESS2;
        private final AtomicReference<Node> ACCESS3;
        private static final AtomicIntegerFieldUpdater<Node> ACCESS6 = AtomicIntegerFieldUpdater.newUpdater(Node.class,
                "ACCESS666");

        public Semaphore(long permitNumber) {
            ACCESS2 = new AtomicReference<>();
            ACCESS3 = new AtomicReference<>();
            Node node = new Node();
            ACCESS2.set(node);
            ACCESS3.set(node);
            // Capacity is at least 1, so 0 or a negative count becomes 1. ACCESS2 and ACCESS3
            // start on one shared empty node, and the first waiter is linked after it.
            if (permitNumber <= 1L) {
                this.ACCESS0 = 1L;
                ACCESS1 = new AtomicLong(1);
            } else {
                this.ACCESS0 = permitNumber;
                ACCESS1 = new AtomicLong(permitNumber);
            }
        }

        public long getPermitSize() {
            return ACCESS1.get();
        }

        public boolean tryAcquire() {
            long p;
            do {
                p = ACCESS1.get();
                if (p <= 0L)
                    return false;
            } while (!ACCESS1.compareAndSet(p, p - 1));
            return true;
        }

        public boolean tryAcquire(long permitNumber) {
            if (permitNumber <= 0L || permitNumber > ACCESS0)
                return false;

            long p;
            do {
                p = ACCESS1.get();
                if (p < permitNumber)
                    return false;
            } while (!ACCESS1.compareAndSet(p, p - permitNumber));
            return true;
        }

        public void acquire() {
            long current = ACCESS1.get();
            if (current > 0L && ACCESS1.compareAndSet(current, current - 1))
                return;

            Thread thread = Thread.currentThread();
            // An interrupt seen while waiting is remembered and re-asserted on return. acquire
            // never returns early because of it.
            boolean interrupted = false;
            int spins = 2;
            // Spins 23 rounds before queueing, with the spin count growing by 30 each round: 2,
            // 32, ... 662. Spinning holds ACCESS1's monitor, so concurrent spinners take turns.
            for (int i = 0; i < 23;i++) {
                current = ACCESS1.get();
                if (current > 0L && ACCESS1.compareAndSet(current, current - 1)) {
                    if (interrupted)
                        thread.interrupt();
                    return;
                }

                if (thread.isInterrupted()) {
                    interrupted = true;
                    Thread.interrupted(); // clear interrupted status so that later parking is not skipped;
                }

                synchronized (ACCESS1) {
                    for (int k = 0;k < spins;++k)
                        Thread.onSpinWait();
                }

                if (spins < 6939)
                    spins += 30;
                else
                    spins =3199;
            }
            
            ACCESS000(thread);
        }

        /**
         * Out-of-range counts throw Error here, while tryAcquire(long) and
         * acquireInterruptibly(long) return false for the same values.
         */
        public void acquire(long permitNumber) {
            if (permitNumber <= 0L)
                throw new Error("permitNumber less than 1");

            if (permitNumber > ACCESS0)
                throw new Error("permitNumber size exceeds maximum");

            for (;;) {
                long current = ACCESS1.get();
                if (current < permitNumber)
                    break;
                if (ACCESS1.compareAndSet(current, current - permitNumber))
                    return;
            }
            ACCESS111(permitNumber);
        }

        /**
         * Returns false, not an exception, when the thread is interrupted on entry, after a spin
         * round or while queued. The interrupt status is left set, and a queued node is unlinked
         * first.
         */
        public boolean acquireInterruptibly() {
            Thread thread = Thread.currentThread();
            if (thread.isInterrupted())
                return false;

            int spins = 2;
            for (int i = 0; i < 23;i++) {
                long current = ACCESS1.get();
                if (current > 0L && ACCESS1.compareAndSet(current, current - 1))
                    return true;

                synchronized (ACCESS1) {
                    for (int k = 0;k < spins;++k)
                        Thread.onSpinWait();
                }

                if (thread.isInterrupted())
                    return false;

                if (spins < 6939)
                    spins += 30;
                else
                    spins =3199;
            }

            return ACCESS333(thread);
        }

        public boolean acquireInterruptibly(long permitNumber) {
            if (permitNumber <= 0L || permitNumber > ACCESS0)
                return false;

            Thread thread = Thread.currentThread();
            if (thread.isInterrupted())
                return false;

            long current;
            do {
                current = ACCESS1.get();
                if (current < permitNumber)
                    return ACCESS666(permitNumber, thread);
            } while (!ACCESS1.compareAndSet(current, current - permitNumber));
            return true;
        }

        /**
         * Permits are capped at ACCESS0. When the count is already ACCESS0 the loop exits without
         * a change, so with ACCESS0 = 3 a release at 3 leaves 3. The first queued waiter is still
         * checked for a wake-up.
         */
        public void release() {
            long current, next;
            do {
                current = ACCESS1.get();
                next = current + 1L;
                // Prevent abnormal increase in permit due to duplicate release;
            } while (next <= ACCESS0 && !ACCESS1.compareAndSet(current, next));
            
            Node successor = ACCESS2.get().ACCESS222;
            if (successor != null && 1 == successor.ACCESS666)
                ACCESS121212(successor);
        }

        /**
         * Adds all permits in one step when they fit under ACCESS0, otherwise one at a time until
         * ACCESS0 is reached or the count is spent. With ACCESS0 = 5, 3 held and 4 released: 7
         * does not fit, so 3 becomes 4, then 5, and the rest is dropped.
         */
        public void release(long permitNumber) {
            if (permitNumber <= 0L)
                return;
            if (permitNumber > ACCESS0)
                throw new Error("permitNumber size exceeds maximum");
            do {
                long current = ACCESS1.get();
                // First just try add permits;
                long next = current + permitNumber;
                if (next <= ACCESS0) {
                    if (!ACCESS1.compareAndSet(current, next))
                        continue;
                } else {
                    // If the permits cannot be added directly, try releasing one by one;
                    next = current + 1L;
                    // Prevent abnormal increase in permits due to duplicate release;
                    if (next <= ACCESS0 && (!ACCESS1.compareAndSet(current, next) ||
                            (--permitNumber != 0L && next != ACCESS0)))
                        continue;
                }
                break;
            } while (true);
            
            Node successor = ACCESS2.get().ACCESS222;
            if (successor != null && 1 == successor.ACCESS666)
                ACCESS121212(successor);
        }



        private void ACCESS000(Thread thread) {
            Node node = ACCESS888(thread);
            long current;
            boolean interrupted = false;
            do {
                // Only the node directly after ACCESS2 may take a permit, so waiters are served in
                // queue order. On success the old head's link is cleared and this node becomes
                // ACCESS2.
                if (node == ACCESS2.get().ACCESS222 && 0L < (current = ACCESS1.get()) &&
                        ACCESS1.compareAndSet(current, current - 1)) {
                    // Make the node the new head and unlink the old one.
                    ACCESS2.get().ACCESS222 = null;
                    ACCESS2.set(node);
                    if (interrupted)
                        thread.interrupt();
                    return;
                }

                // A node parks only once its ACCESS666 is 1. The first pass only sets it to 1 and
                // loops to retry the permit, so a release that ran before the flag was set is not
                // missed, because release reads the flag only after adding its permit.
                if (1 == node.ACCESS666) {
                    if (thread.isInterrupted()) {
                        Thread.interrupted(); // clear interrupted status so that parking is not skipped;
                        if (!interrupted)
                            interrupted = true;
                    }
                    LockSupport.park();
                } else
                    ACCESS6.compareAndSet(node, 0, 1);
            } while (true);
        }

        /**
         * When fewer than n permits are available they are taken one by one, and those already
         * taken count toward n. For example, n = 3 with 1 available leaves n = 2 to wait for. They
         * stay taken while the thread parks.
         */
        private void ACCESS111(long n) {
            Thread thread = Thread.currentThread();
            Node node = ACCESS888(thread);
            long current;
            boolean interrupted = false;
            do {
                if (node == ACCESS2.get().ACCESS222 && 0L < (current = ACCESS1.get())) {
                    boolean done;
                    if (n <= current) {
                        // The 'current' permit is at least the required n, request directly.
                        if (!ACCESS1.compareAndSet(current, current - n))
                            continue;
                        done = true;
                    } else
                        // Otherwise take the permits one at a time.
                        done = ACCESS1.compareAndSet(current, current - 1) && --n == 0L;

                    if (done) {
                        // Make the node the new head and unlink the old one.
                        ACCESS2.get().ACCESS222 = null;
                        ACCESS2.set(node);
                        node.ACCESS111 = null;
                        if (interrupted)
                            thread.interrupt();
                        return;
                    }
                }

                if (1 == node.ACCESS666) {
                    if (thread.isInterrupted()) {
                        Thread.interrupted(); // clear interrupted status so that parking is not skipped;
                        if (!interrupted)
                            interrupted = true;
                    }
                    LockSupport.park();
                } else
                    ACCESS6.compareAndSet(node, 0, 1);
            } while (true);
        }


        private boolean ACCESS333(Thread thread) {
            Node node = ACCESS999(thread);
            long current;
            do {
                if (node == ACCESS2.get().ACCESS222 && 0L < (current = ACCESS1.get()) &&
                        ACCESS1.compareAndSet(current, current - 1)) {
                    // Make the node the new head and unlink the old one.
                    ACCESS2.get().ACCESS222 = null;
                    ACCESS2.set(node);
                    node.ACCESS000 = null;
                    node.ACCESS111 = null;
                    return true;
                }

                if (1 == node.ACCESS666) {
                    LockSupport.park();
                    if (thread.isInterrupted()) {
                        ACCESS111111(node);
                        return false;
                    }
                } else
                    ACCESS6.compareAndSet(node, 0, 1);
            } while (true);
        }

        /**
         * Works like ACCESS111 but can be cancelled. released counts permits taken one by one. On
         * interrupt the node is unlinked and those permits go back through release, so an
         * interrupted call holds none.
         */
        private boolean ACCESS666(long n, Thread thread) {
            Node node = ACCESS999(thread);
            long current, released = 0L;
            do {
                if (node == ACCESS2.get().ACCESS222 && 0L < (current = ACCESS1.get())) {
                    boolean done;
                    if (n <= current) {
                        if (!ACCESS1.compareAndSet(current, current - n))
                            continue;
                        done = true;
                    } else if (!ACCESS1.compareAndSet(current, current - 1))
                        done = false;
                    else if (--n != 0L) {
                        // Remember the permits taken so far, they are given back on interruption.
                        ++released;
                        done = false;
                    } else
                        done = true;

                    if (done) {
                        // Make the node the new head and unlink the old one.
                        ACCESS2.get().ACCESS222 = null;
                        ACCESS2.set(node);
                        node.ACCESS000 = null;
                        node.ACCESS111 = null;
                        return true;
                    }
                }
                if (1 == node.ACCESS666) {
                    LockSupport.park();
                    if (thread.isInterrupted()) {
                        ACCESS111111(node);
                        release(released);
                        return false;
                    }
                } else
                    ACCESS6.compareAndSet(node, 0, 1);
            } while (true);
        }

        /**
         * The old tail is linked to the node only after the CAS on ACCESS3. For a moment the node
         * is reachable from ACCESS3 but not from its predecessor.
         */
        private Node ACCESS888(Thread thread) {
            Node pred, node = new Node(thread);
            do {
                pred = ACCESS3.get();
            } while (!ACCESS3.compareAndSet(pred, node));
            pred.ACCESS222 = node;
            return node;
        }

        /**
         * Unlike ACCESS888 this stores the predecessor in node.ACCESS000 before the node is
         * published. ACCESS111111 needs it to relink the queue on cancellation.
         */
        private Node ACCESS999(Thread thread) {
            Node pred, node = new Node(thread);
            do {
                pred = ACCESS3.get();
                node.ACCESS000 = pred;
            } while (!ACCESS3.compareAndSet(pred, node));
            pred.ACCESS222 = node;
            return node;
        }

        /**
         * ACCESS333 is set first so ACCESS121212 never unparks a cancelled node. Relinking runs
         * under this object's monitor so two cancellations cannot splice the same neighbours at
         * once.
         */
        private void ACCESS111111(Node node) {
            node.ACCESS333 = true;
            Node pred, successor = null;
            boolean isHead = false;
            synchronized (this) {
                // If ACCESS3 moved because a node was appended behind this one, the loop runs
                // again and that new successor is spliced to pred.
                do {
                    if (!isHead && node == ACCESS2.get().ACCESS222)
                        isHead = true;

                    pred = node.ACCESS000;
                    successor = node.ACCESS222;
                    if (successor != null) {
                        // The node is not the tail: link its predecessor and successor directly.
                        if (pred != null)
                            pred.ACCESS222 = successor;
                        if (successor != null)
                            successor.ACCESS000 = pred;
                        break;
                    }
                    // If successor is null, meaning node is tail, try to remove it from the queue;
                    pred.ACCESS222 = null;
                } while (!ACCESS3.compareAndSet(node, pred));
            }

            // If the cancelled node was first in line, or its successor now is, the successor is
            // woken so available permits are not left waiting.
            if (isHead || (successor != null && successor == ACCESS2.get().ACCESS222))
                ACCESS121212(successor);

            node.ACCESS000 = null;
            node.ACCESS222 = null;
            node.ACCESS111 = null;
        }


        /**
         * Wakes a waiter only if it is not cancelled, has ACCESS666 at 1 and is first after
         * ACCESS2. The flag goes back to 0 before unpark so the waiter retries once more before
         * parking. The second head check skips the unpark if the head moved in between.
         */
        private void ACCESS121212(Node node) {
            if (node != null && !node.ACCESS333 && 1 == node.ACCESS666) {
                if (node != ACCESS2.get().ACCESS222)
                    return;

                ACCESS6.compareAndSet(node, 1, 0);

                if (node != ACCESS2.get().ACCESS222)
                    return;

                LockSupport.unpark(node.ACCESS111);
            }
        }

        private class Node {
            private Node ACCESS000;
            private Thread ACCESS111;
            private volatile Node ACCESS222;
            private volatile boolean ACCESS333;
            volatile int ACCESS666;

            private Node() { }

            private Node(Thread t) {
                this.ACCESS111 = t;
            }
        }
    }

    
    public static class ArrayList<E> {

        private class ACCESSAA1 {
            private Thread ACCESS00;
            private volatile int ACCESS11;

            private ACCESSAA1(Thread t) {
                this.ACCESS00 = t;
            }
        }
        private int ACCESS11100;
        private volatile int ACCESS11111;
        /**
         * No limit until setMaxSize is called.
         */
        private volatile int ACCESS0 = Integer.MAX_VALUE;
        private volatile Object[] ACCESS2;
        private final LinkedList<ArrayList<E>.ACCESSAA1> ACCESS3 = new LinkedList<>();
        private final SpinLock ACCESS6 = new SpinLock();

        public ArrayList() {
            this.ACCESS2 = new Object[8];
        }

        public ArrayList(int length) {
            this.ACCESS2 = new Object[length];
        }

        /**
         * Accepts only a positive limit not below the current size. The check and the write both
         * happen under ACCESS6.
         */
        public boolean setMaxSize(int maxSize) {
            if (maxSize > 0) {
                ACCESS6.lock();
                try {
                    if (maxSize >= ACCESS11111) {
                        this.ACCESS0 = maxSize;
                        return true;
                    }
                } finally {
                    ACCESS6.unlock();
                }
            }
            return false;
        }

        public int size() {
            return ACCESS11111;
        }

        public int remainingSize() {
            ACCESS6.lock();
            try {
                return ACCESS0 - ACCESS11111;
            } finally {
                ACCESS6.unlock();
            }
        }

        public int maxSize() {
            return ACCESS0;
        }

        public int length() {
            return ACCESS2.length;
        }

        public boolean isEmpty() {
            if (ACCESS11111 == 0)
                return true;
            return false;
        }

        public E element() {
            return get(0);
        }

        public E get() {
            return get(0);
        }

        public E getFirst() {
            return get(0);
        }

        public E getLast() {
            return peekLast();
        }
        

        /**
         * A negative index gives null. The lock-free result is kept only if it is non-null and
         * ACCESS2 was not replaced meanwhile. Otherwise, or when the index falls outside the
         * array, the read is repeated under ACCESS6.
         */
        public E get(int index) {
            if (index < 0)
                return null;
            // Lock-free read first, falls back to the locked path when the array changed.
            try {
                Object[] oldElementData = ACCESS2;
                if (oldElementData.length > index) {
                    E e = ACCESS111(oldElementData, index);
                    if ( e != null && oldElementData == ACCESS2)
                        return e;
                } else if (index >= ACCESS11111 && oldElementData == ACCESS2)
                    return null;
            } catch (ArrayIndexOutOfBoundsException e) {}
            ACCESS6.lock();
            try {
                return ACCESS000(index);
            } finally {
                ACCESS6.unlock();
            }
        }

        public E peek() {
            return get(0);
        }

        public E peekFirst() {
            return get(0);
        }
    }


}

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

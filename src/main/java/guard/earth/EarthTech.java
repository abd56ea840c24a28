package guard.earth;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;
import java.util.concurrent.locks.LockSupport;

public final class EarthTech {
    private EarthTech() {
        // Throwing stops instantiation even through reflection.
        throw new RuntimeException();
    }


    /**
     * state is 0 when free and 1 when held. Condition waiters queue head to tail as Nodes guarded
     * by the `this` monitor.
     */
    public static class SpinLock {
        private final Object monitor = new Object();
        private volatile Node head;
        private Node tail;
        private static final AtomicIntegerFieldUpdater<SpinLock> STATE_UPDATER = AtomicIntegerFieldUpdater.newUpdater(SpinLock.class,
                "state");
        volatile int state;

        public boolean tryLock() {
            // Reading state first skips the CAS while the lock is held.
            return this.state == 0 && STATE_UPDATER.compareAndSet(this, 0, 1);
        }

        public boolean tryLock(long time) {
            if (time <= 0L) {
                return false;
            } else {
                // time is in milliseconds, so 5 becomes 5,000,000 ns. A non-positive time fails
                // without trying the CAS, even if the lock is free.
                return this.state == 0 && STATE_UPDATER.compareAndSet(this, 0, 1) ? true : this.tryLockNanosSlow(Thread.currentThread(), time * 1000000L);
            }
        }

        public void lock() {
            if (this.state != 0 || !STATE_UPDATER.compareAndSet(this, 0, 1)) {
                this.acquireSlow(Thread.currentThread());
            }

        }

        private void lock(Thread thread) {
            if (this.state != 0 || !STATE_UPDATER.compareAndSet(this, 0, 1)) {
                this.acquireSlow(thread);
            }

        }

        public boolean lockInterruptibly() {
            Thread thread = Thread.currentThread();
            if (thread.isInterrupted()) {
                return false;
            } else {
                return this.state == 0 && STATE_UPDATER.compareAndSet(this, 0, 1) ? true : this.lockInterruptiblySlow(thread);
            }
        }

        // Returns 0 when acquired, 1 when interrupted, 2 when timed out.
        public int lockInterruptibly(long time) {
            // A non-positive time reports a timeout (2) before the interrupt is checked.
            if (time <= 0L) {
                return 2;
            } else {
                Thread thread = Thread.currentThread();
                if (thread.isInterrupted()) {
                    return 1;
                } else {
                    return this.state == 0 && STATE_UPDATER.compareAndSet(this, 0, 1) ? 0 : this.lockInterruptiblyNanosSlow(thread, time * 1000000L);
                }
            }
        }

        private void selfInterrupt(boolean isInterrupted, Thread thread) {
            if (isInterrupted) {
                thread.interrupt();
            }

        }

        private void acquireSlow(Thread thread) {
            boolean interrupted = false;
            int spins = 2;

            while (this.state != 0 || !STATE_UPDATER.compareAndSet(this, 0, 1)) {
                // lock() cannot be interrupted. The flag is cleared while spinning and set again
                // by selfInterrupt once the lock is held.
                if (thread.isInterrupted()) {
                    interrupted = true;
                    Thread.interrupted();
                }

                // Spinners take turns on a monitor separate from the queue's `this` monitor. At
                // most one thread spins at a time, and spinning never holds up enqueue or signal.
                synchronized (this.monitor) {
                    for (int i = 0; i < spins; ++i) {
                        Thread.onSpinWait();
                    }
                }

                // Backoff runs 2, 32, 62, … 6932, 6962, then drops to 3199 and cycles 3199 … 6949
                // → 3199. No round spins more than 6962 times.
                if (spins < 6939) {
                    spins += 30;
                } else {
                    spins = 3199;
                }
            }

            this.selfInterrupt(interrupted, thread);
        }

        private boolean lockInterruptiblySlow(Thread thread) {
            int spins = 2;

            do {
                if (this.state == 0 && STATE_UPDATER.compareAndSet(this, 0, 1)) {
                    return true;
                }

                synchronized (this.monitor) {
                    for (int i = 0; i < spins; ++i) {
                        Thread.onSpinWait();
                    }
                }

                // The interrupt flag is left set on giving up, so the caller can still see it.
                if (thread.isInterrupted()) {
                    return false;
                }

                if (spins < 6939) {
                    spins += 30;
                } else {
                    spins = 3199;
                }
            } while (true);
        }

        private boolean tryLockNanosSlow(Thread thread, long time) {
            int spins = 2;
            boolean interrupted = false;
            long end = System.nanoTime() + time;

            while (this.state != 0 || !STATE_UPDATER.compareAndSet(this, 0, 1)) {
                if (thread.isInterrupted()) {
                    interrupted = true;
                    Thread.interrupted();
                }

                synchronized (this.monitor) {
                    for (int i = 0; i < spins; ++i) {
                        Thread.onSpinWait();
                    }
                }

                // The deadline is fixed once at entry and each round recomputes what is left. A
                // timeout returns false without holding the lock.
                time = end - System.nanoTime();
                if (time <= 0L) {
                    return false;
                }

                if (spins < 6939) {
                    spins += 30;
                } else {
                    spins = 3199;
                }
            }

            this.selfInterrupt(interrupted, thread);
            return true;
        }

        private int lockInterruptiblyNanosSlow(Thread thread, long time) {
            int spins = 2;
            long end = System.nanoTime() + time;

            do {
                if (this.state == 0 && STATE_UPDATER.compareAndSet(this, 0, 1)) {
                    return 0;
                }

                synchronized (this.monitor) {
                    for (int i = 0; i < spins; ++i) {
                        Thread.onSpinWait();
                    }
                }

                if (thread.isInterrupted()) {
                    return 1;
                }

                time = end - System.nanoTime();
                if (time <= 0L) {
                    return 2;
                }

                if (spins < 6939) {
                    spins += 30;
                } else {
                    spins = 3199;
                }
            } while (true);
        }

        public void unlock() {
            // Release is a lazySet, an ordered store that makes the writes done while holding the
            // lock visible to the next thread whose CAS sees 0. It does not check which thread
            // holds the lock.
            STATE_UPDATER.lazySet(this, 0);
        }

        public void await() {
            Thread thread = Thread.currentThread();
            EarthTech.SpinLock.Waiter waiter = new EarthTech.SpinLock.Waiter(thread);
            // The waiter is queued before the lock is released, so a signal from the next holder
            // always finds it. An unpark that lands before park makes that park return at once.
            this.enqueue(waiter);
            this.unlock();
            boolean interrupted = false;

            // This loops on the flag rather than on park's return, because park can return without
            // an unpark. The interrupt flag is cleared because park returns at once while it is
            // set, which would turn this loop into a busy spin.
            while (waiter.signaled.get() == 0) {
                LockSupport.park();
                if (thread.isInterrupted()) {
                    Thread.interrupted();
                    if (!interrupted) {
                        interrupted = true;
                    }
                }
            }

            this.acquireSlow(thread);
            // An interrupt seen while parked is restored only after the lock is held again, so
            // this wait never ends early on interrupt.
            if (interrupted && !thread.isInterrupted()) {
                thread.interrupt();
            }

        }

        private boolean awaitNanos(long time) {
            // A non-positive time still releases the lock, so the caller never holds it after a
            // false return.
            if (time <= 0L) {
                this.unlock();
                return false;
            } else {
                Thread thread = Thread.currentThread();
                long end = System.nanoTime() + time;
                EarthTech.SpinLock.Waiter waiter = new EarthTech.SpinLock.Waiter(thread);
                this.enqueue(waiter);
                this.unlock();
                boolean interrupted = false;

                while (waiter.signaled.get() == 0) {
                    time = end - System.nanoTime();
                    if (time <= 0L) {
                        // Cancelling means winning the 0-to-1 CAS on our own flag. If a signal
                        // already won it, that signal was spent on this waiter and is passed on
                        // instead of being lost.
                        if (!waiter.signaled.compareAndSet(0, 1)) {
                            this.unparkNextWaiter();
                        }

                        return false;
                    }

                    LockSupport.park();
                    time = end - System.nanoTime();
                    if (time <= 0L) {
                        if (!waiter.signaled.compareAndSet(0, 1)) {
                            this.unparkNextWaiter();
                        }

                        return false;
                    }

                    if (thread.isInterrupted()) {
                        Thread.interrupted();
                        if (!interrupted) {
                            interrupted = true;
                        }
                    }
                }

                // True means the lock is held again. False means the deadline passed before or
                // while reacquiring, and the lock is not held.
                return this.tryLockNanosSlow(thread, time);
            }
        }

        private boolean awaitInterruptiblySlow() {
            Thread thread = Thread.currentThread();
            // An interrupted caller still gives up the lock before returning false.
            if (thread.isInterrupted()) {
                this.unlock();
                return false;
            } else {
                EarthTech.SpinLock.Waiter waiter = new EarthTech.SpinLock.Waiter(thread);
                this.enqueue(waiter);
                this.unlock();

                do {
                    if (waiter.signaled.get() != 0) {
                        return this.lockInterruptiblySlow(thread);
                    }

                    LockSupport.park();
                } while (!thread.isInterrupted());

                // Same cancel rule as the timed wait: losing the CAS means a signal was consumed
                // here and must be passed on.
                if (!waiter.signaled.compareAndSet(0, 1)) {
                    this.unparkNextWaiter();
                }

                return false;
            }
        }

        // Passes a signal that arrived during a cancelled wait on to the next waiter.
        private synchronized void unparkNextWaiter() {
            // Cancelled waiters are never unlinked. They stay queued with a flag of 1 and are
            // skipped here and by signal. The walk stops at the first waiter it wakes.
            for (EarthTech.SpinLock.Node node = this.head; node != null; node = node.next) {
                EarthTech.SpinLock.Waiter w = node.waiter;
                // A null waiter marks a node already taken off by dequeue.
                if (w == null) {
                    break;
                }

                if (w.signaled.get() == 0 && w.signaled.compareAndSet(0, 1)) {
                    LockSupport.unpark(w.thread);
                    break;
                }
            }

        }

        public void signal() {
            if (this.head != null) {
                // The unlocked head check is only a fast path. head is volatile for that read and
                // is checked again under the queue monitor.
                synchronized (this) {
                    EarthTech.SpinLock.Waiter w;
                    do {
                        if (this.head == null) {
                            return;
                        }

                        // A waiter whose flag is already 1 was cancelled by a timeout or an
                        // interrupt. It is dropped and the next one is tried, so one signal wakes
                        // at most one live waiter.
                        w = this.dequeue();
                    } while (w.signaled.get() != 0 || !w.signaled.compareAndSet(0, 1));

                    LockSupport.unpark(w.thread);
                }

            }
        }

        public void signalAll() {
            if (this.head != null) {
                synchronized (this) {
                    do {
                        if (this.head == null) {
                            return;
                        }

                        EarthTech.SpinLock.Waiter w = this.dequeue();
                        if (w.signaled.get() == 0 && w.signaled.compareAndSet(0, 1)) {
                            LockSupport.unpark(w.thread);
                        }
                    } while (true);
                }
            }
        }

        private void enqueue(EarthTech.SpinLock.Waiter waiter) {
            EarthTech.SpinLock.Node node = new EarthTech.SpinLock.Node(waiter);
            synchronized (this) {
                if (this.tail != null) {
                    this.tail.next = node;
                    this.tail = node;
                } else {
                    this.head = node;
                    this.tail = node;
                }

            }
        }

        /**
         * The caller must hold the `this` monitor, and head must be non-null. The old head's links
         * are cleared so it keeps no reference to the waiter or the rest of the queue.
         */
        private EarthTech.SpinLock.Waiter dequeue() {
            EarthTech.SpinLock.Waiter waiter = this.head.waiter;
            EarthTech.SpinLock.Node node = this.head.next;
            this.head.waiter = null;
            this.head.next = null;
            if (node == null) {
                this.head = null;
                this.tail = null;
            } else {
                this.head = node;
            }

            return waiter;
        }

        private class Waiter {
            /**
             * 0 while waiting. It becomes 1 once claimed, either by a signal or by the waiter
             * cancelling, and only the thread whose CAS wins acts on the claim.
             */
            private final AtomicInteger signaled;
            private final Thread thread;

            private Waiter(Thread t) {

                this.signaled = new AtomicInteger();
                this.thread = t;
            }
        }

        private class Node {
            private EarthTech.SpinLock.Waiter waiter;
            private EarthTech.SpinLock.Node next;

            private Node(EarthTech.SpinLock.Waiter w) {

                this.waiter = w;
            }
        }
    }


    /**
     * holdCount counts re-entries beyond the first, so 0 means held once. Example: lock, lock
     * gives 1; the first unlock makes it 0 and the second releases the SpinLock.
     */
    public static class ReentrantSpinLock {
        private Thread owner;
        private long holdCount = 0L;
        private final SpinLock spinLock = new SpinLock();
        private static final long MAX_COUNT = 9223372036854775807L;

        public boolean isWinner() {
            return Thread.currentThread() == this.owner;
        }

        public boolean tryLock() {
            Thread thread = Thread.currentThread();
            if (thread == this.owner) {
                // MAX_COUNT equals Long.MAX_VALUE. Re-entry past it throws Error rather than
                // wrapping to negative.
                if (this.holdCount == 9223372036854775807L) {
                    throw new Error("Max lock count exceeded");
                } else {
                    ++this.holdCount;
                    return true;
                }
            } else if (this.spinLock.tryLock()) {
                this.owner = thread;
                return true;
            } else {
                return false;
            }
        }

        public boolean tryLock(long time) {
            Thread thread = Thread.currentThread();
            if (thread == this.owner) {
                if (this.holdCount == 9223372036854775807L) {
                    throw new Error("Max lock count exceeded");
                } else {
                    ++this.holdCount;
                    return true;
                }
            } else if (this.spinLock.tryLock(time)) {
                this.owner = thread;
                return true;
            } else {
                return false;
            }
        }

        public void lock() {
            Thread thread = Thread.currentThread();
            if (thread == this.owner) {
                if (this.holdCount == 9223372036854775807L) {
                    throw new Error("Max lock count exceeded");
                } else {
                    ++this.holdCount;
                }
            } else {
                this.spinLock.lock();
                this.owner = thread;
            }
        }

        public boolean lockInterruptibly() {
            Thread thread = Thread.currentThread();
            if (thread == this.owner) {
                if (this.holdCount == 9223372036854775807L) {
                    throw new Error("Max lock count exceeded");
                } else {
                    ++this.holdCount;
                    return false;
                }
            } else if (this.spinLock.lockInterruptibly()) {
                this.owner = thread;
                return true;
            } else {
                return false;
            }
        }

        public int lockInterruptibly(long time) {
            Thread thread = Thread.currentThread();
            if (thread == this.owner) {
                if (this.holdCount == 9223372036854775807L) {
                    throw new Error("Max lock count exceeded");
                } else {
                    ++this.holdCount;
                    return 0;
                }
            } else {
                int state = this.spinLock.lockInterruptibly(time);
                if (state == 0) {
                    this.owner = thread;
                    return 0;
                } else {
                    return state;
                }
            }
        }

        public void unlock() {
            // An unlock from a thread that is not the owner does nothing.
            if (Thread.currentThread() == this.owner) {
                if (0L == this.holdCount) {
                    // owner is cleared before the release so it cannot overwrite the owner set by
                    // the next thread to acquire.
                    this.owner = null;
                    this.spinLock.unlock();
                } else {
                    --this.holdCount;
                }
            }

        }

        public void await() {
            Thread thread = Thread.currentThread();
            if (thread != this.owner) {
                throw new Error("No lock was obtained");
            } else {
                // The full hold count is saved and owner cleared because the wait releases the
                // underlying lock completely. Both are restored only once it is held again.
                long temp = this.holdCount;
                this.owner = null;
                if (this.holdCount != 0L) {
                    this.holdCount = 0L;
                }

                this.spinLock.await();
                this.owner = thread;
                this.holdCount = temp;
            }
        }

        public boolean await(long time) {
            Thread thread = Thread.currentThread();
            if (thread != this.owner) {
                throw new Error("No lock was obtained");
            } else {
                long temp = this.holdCount;
                this.owner = null;
                if (this.holdCount != 0L) {
                    this.holdCount = 0L;
                }

                // On false, owner stays null and holdCount stays 0: the lock is no longer held,
                // whatever the earlier count was.
                if (this.spinLock.awaitNanos(time * 1000000L)) {
                    this.owner = thread;
                    this.holdCount = temp;
                    return true;
                } else {
                    return false;
                }
            }
        }

        public boolean awaitInterruptibly() {
            Thread thread = Thread.currentThread();
            if (thread != this.owner) {
                throw new Error("No lock was obtained");
            } else {
                long temp = this.holdCount;
                this.owner = null;
                if (this.holdCount != 0L) {
                    this.holdCount = 0L;
                }

                if (this.spinLock.awaitInterruptiblySlow()) {
                    this.owner = thread;
                    this.holdCount = temp;
                    return true;
                } else {
                    return false;
                }
            }
        }

        public void signal() {
            if (Thread.currentThread() != this.owner) {
                throw new Error("No lock was obtained");
            } else {
                this.spinLock.signal();
            }
        }

        public void signalAll() {
            if (Thread.currentThread() != this.owner) {
                throw new Error("No lock was obtained");
            } else {
                this.spinLock.signalAll();
            }
        }
    }


    /**
     * Same re-entry counting as ReentrantSpinLock, with a Mutex underneath.
     */
    public static class Lock {
        private Thread owner;
        private long holdCount;
        private final EarthTech.Mutex mutex;
        private static final long MAX_COUNT = 9223372036854775807L;

        public Lock(boolean isFair) {
            this.holdCount = 0L;
            if (!isFair) {
                this.mutex = new EarthTech.Mutex(false);
            } else {
                this.mutex = new EarthTech.Mutex(true);
            }

        }

        public boolean isWinner() {
            return Thread.currentThread() == this.owner;
        }

        public boolean isLocked() {
            return this.mutex.isLocked();
        }

        public boolean isExistQueue() {
            return this.mutex.isExistQueue();
        }

        public boolean isExistQueue(Thread thread) {
            return this.mutex.isExistQueue(thread);
        }

        public boolean tryLock() {
            Thread thread = Thread.currentThread();
            if (thread == this.owner) {
                if (this.holdCount == 9223372036854775807L) {
                    throw new Error("Max lock count exceeded");
                } else {
                    ++this.holdCount;
                    return true;
                }
            } else if (this.mutex.ACCESS6.tryLock()) {
                this.owner = thread;
                return true;
            } else {
                return false;
            }
        }

        public boolean tryLock(long time) {
            Thread thread = Thread.currentThread();
            if (thread == this.owner) {
                if (this.holdCount == 9223372036854775807L) {
                    throw new Error("Max lock count exceeded");
                } else {
                    ++this.holdCount;
                    return true;
                }
            } else if (this.mutex.ACCESS6.tryLock(thread, time)) {
                this.owner = thread;
                return true;
            } else {
                return false;
            }
        }

        public void lock() {
            Thread thread = Thread.currentThread();
            if (thread == this.owner) {
                if (this.holdCount == 9223372036854775807L) {
                    throw new Error("Max lock count exceeded");
                } else {
                    ++this.holdCount;
                }
            } else {
                this.mutex.ACCESS6.lock(thread);
                this.owner = thread;
            }
        }

        public boolean lockInterruptibly() {
            Thread thread = Thread.currentThread();
            // The interrupt check comes before the owner check, so an interrupted owner gets false
            // and the count is unchanged.
            if (thread.isInterrupted()) {
                return false;
            } else if (thread == this.owner) {
                if (this.holdCount == 9223372036854775807L) {
                    throw new Error("Max lock count exceeded");
                } else {
                    ++this.holdCount;
                    return false;
                }
            } else if (this.mutex.ACCESS6.lockInterruptibly(thread)) {
                this.owner = thread;
                return true;
            } else {
                return false;
            }
        }

        public int lockInterruptibly(long time) {
            Thread thread = Thread.currentThread();
            if (thread.isInterrupted()) {
                return 1;
            } else if (thread == this.owner) {
                if (this.holdCount == 9223372036854775807L) {
                    throw new Error("Max lock count exceeded");
                } else {
                    ++this.holdCount;
                    return 0;
                }
            } else {
                int temp = this.mutex.ACCESS6.lockInterruptibly(thread, time);
                if (temp == 0) {
                    this.owner = thread;
                    return 0;
                } else {
                    return temp;
                }
            }
        }

        public void unlock() {
            if (Thread.currentThread() == this.owner) {
                if (0L == this.holdCount) {
                    this.owner = null;
                    this.mutex.ACCESS116();
                } else {
                    --this.holdCount;
                }
            }

        }

        public void await() {
            Thread thread = Thread.currentThread();
            if (thread != this.owner) {
                throw new Error("No lock was obtained");
            } else {
                long temp = this.holdCount;
                this.owner = null;
                if (this.holdCount != 0L) {
                    this.holdCount = 0L;
                }

                this.mutex.ACCESSB18(thread);
                this.owner = thread;
                this.holdCount = temp;
            }
        }

        public boolean await(long time) {
            Thread thread = Thread.currentThread();
            if (thread != this.owner) {
                throw new Error("No lock was obtained");
            } else {
                long temp = this.holdCount;
                this.owner = null;
                if (this.holdCount != 0L) {
                    this.holdCount = 0L;
                }

                // time is scaled by 1,000,000 before the call, as in SpinLock's timed methods.
                if (this.mutex.ACCESSB19(thread, time * 1000000L)) {
                    this.owner = thread;
                    this.holdCount = temp;
                    return true;
                } else {
                    return false;
                }
            }
        }

        public boolean awaitInterruptibly() {
            Thread thread = Thread.currentThread();
            if (thread != this.owner) {
                throw new Error("No lock was obtained");
            } else {
                long temp = this.holdCount;
                this.owner = null;
                if (this.holdCount != 0L) {
                    this.holdCount = 0L;
                }

                if (this.mutex.ACCESSB20(thread)) {
                    this.owner = thread;
                    this.holdCount = temp;
                    return true;
                } else {
                    return false;
                }
            }
        }

        public int awaitInterruptibly(long time) {
            Thread thread = Thread.currentThread();
            if (thread != this.owner) {
                throw new Error("No lock was obtained");
            } else {
                long temp = this.holdCount;
                this.owner = null;
                if (this.holdCount != 0L) {
                    this.holdCount = 0L;
                }

                int i = this.mutex.ACCESSB21(thread, time * 1000000L);
                if (i == 0) {
                    this.owner = thread;
                    this.holdCount = temp;
                    return 0;
                } else {
                    return i;
                }
            }
        }

        public void signal() {
            if (Thread.currentThread() != this.owner) {
                throw new Error("No lock was obtained");
            } else {
                this.mutex.ACCESS222();
            }
        }

        public void signalAll() {
            if (Thread.currentThread() != this.owner) {
                throw new Error("No lock was obtained");
            } else {
                this.mutex.ACCESS333();
            }
        }
    }

}

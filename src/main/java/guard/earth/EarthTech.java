package guard.earth;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;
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

                    LockSupport.parkNanos(time);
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


    private static class Mutex {
        // lock state: 0 = unlocked, 1 = locked
        private final AtomicInteger ACCESS2 = new AtomicInteger();

        // head and tail of the acquire queue
        private final AtomicReference<Node> ACCESS3 = new AtomicReference<>();
        private final AtomicReference<Node> ACCESS5 = new AtomicReference<>();

        private final IsFair ACCESS6;

        // head and tail of the condition wait queue
        private volatile ACCESSBBB ACCESS0;
        private ACCESSBBB ACCESS1;

        /**
         * The name string must match the volatile int field ACCESS66 in Node exactly. newUpdater
         * throws when Mutex is initialised if the field is missing or is not a volatile int.
         */
        private static final AtomicIntegerFieldUpdater<Node> ACCESS9 =
                AtomicIntegerFieldUpdater.newUpdater(Node.class, "ACCESS66");

        private interface IsFair {
            boolean tryLock();
            boolean tryLock(Thread thread, long timeout);
            void lock();
            void lock(Thread thread);
            boolean lockInterruptibly(Thread thread);
            int lockInterruptibly(Thread thread, long timeout);
        }

        /**
         * One dummy node serves as both head and tail. An empty queue is exactly head == tail with
         * no forward link.
         */
        private Mutex(boolean fair) {
            final Node node = new Node();
            ACCESS3.set(node);
            ACCESS5.set(node);
            if(!fair){
                ACCESS6 = new Nonfair();
            }else{
                ACCESS6 = new Fair();
            }
        }

        private class Fair implements IsFair{
            @Override
            public boolean tryLock(){
                //only when nobody is queued
                if(!isNeedInQueue() && ACCESS2.get()==0 && ACCESS2.compareAndSet(0, 1)){
                    //true
                } else {
                    return false;
                }
                return true;
            }
            @Override
            public boolean tryLock(Thread thread, long time){
                if(tryLock()) {
                    return true;
                }
                //try wait/approach
                return ACCESS11A1(thread, time*1000000L);
            }
            @Override
            public void lock(){
                if(tryLock()){
                    //try lock, success
                    return;
                }
                //try wait
                ACCESSB11(Thread.currentThread());
            }
            @Override
            public void lock(Thread thread){
                if(tryLock()){
                    //try lock, success
                    return;
                }
                //try wait
                ACCESSB11(thread);
            }
            @Override
            public boolean lockInterruptibly(Thread thread){
                if (thread.isInterrupted()) {
                    return false;
                }
                if(tryLock()){
                    //true;
                }else {
                    // wait/approach
                    return ACCESSB12(thread);
                }
                return true;
            }
            @Override
            public int lockInterruptibly(Thread thread, long time){
                // A non-positive timeout returns 2 before the interrupt is checked, so it takes
                // precedence over a pending interrupt.
                if (time <= 0){
                    return 2;
                }
                if (thread.isInterrupted()) {
                    return 1;
                }
                if(tryLock()){
                    return 0;
                }else {
                    // wait/approach
                    return ACCESSB13(thread, time*1000000L);
                }
            }
        }

        private class Nonfair implements IsFair{
            @Override
            public boolean tryLock(){
                // A free lock is taken even when threads are queued.
                return ACCESS2.get()==0 && ACCESS2.compareAndSet(0, 1);
            }
            @Override
            public boolean tryLock(Thread thread, long time){
                if(ACCESS2.get()==0 && ACCESS2.compareAndSet(0, 1)) {
                    return true;
                }
                //try wait/approach
                final long end = System.nanoTime() + time*1000000L;
                boolean isExit = false;
                int spinCount = 2;
                int i;
                // Round k spins 2 + 30k times, from 2 up to 662 in round 22. The 23 rounds
                // therefore make at most 7636 onSpinWait calls before the thread joins the queue.
                for (i = 0; i < 23; i++) {
                    if(ACCESS2.get()==0 && ACCESS2.compareAndSet(0, 1)) {
                        if (isExit) {
                            thread.interrupt();
                        }
                        return true;
                    }
                    if (thread.isInterrupted()) {
                        // The interrupt is cleared while spinning and raised again once the lock
                        // is taken, so a non-interruptible acquire keeps the caller's status.
                        isExit = true;
                        Thread.interrupted();
                    }
                    // Spinning holds the monitor of the strategy object. Only one thread spins at
                    // a time and the others block here.
                    synchronized (ACCESS6) {
                        for(int j = 0; j < spinCount; ++j){
                            Thread.onSpinWait();
                        }
                    }
                    time = end - System.nanoTime();
                    if (time <= 0 ) {
                        return false;
                    }
                    // spin longer on each round, up to a cap
                    if (spinCount < 6939){
                        spinCount += 30;
                    }else{
                        spinCount = 3199;
                    }
                }
                // last resort: join the wait queue
                return ACCESS11A1(thread, time);
            }
            @Override
            public void lock(){
                //try lock
                if(ACCESS2.get()==0 && ACCESS2.compareAndSet(0, 1)) {
                    //success
                    return;
                }
                //wait/approach
                boolean isExit = false;
                int spinCount = 2;
                int i;
                final Thread thread = Thread.currentThread();
                for (i = 0; i < 23; i++) {
                    if(ACCESS2.get()==0 && ACCESS2.compareAndSet(0, 1)) {
                        //success
                        if (isExit) {
                            thread.interrupt();
                        }
                        return;
                    }
                    if (thread.isInterrupted()) {
                        isExit = true;
                        Thread.interrupted();
                    }
                    synchronized (ACCESS6) {
                        for(int j = 0; j < spinCount; ++j){
                            Thread.onSpinWait();
                        }
                    }
                    // spin longer on each round, up to a cap
                    if (spinCount < 6939){
                        spinCount += 30;
                    }else{
                        spinCount = 3199;
                    }
                }
                // last resort: join the wait queue
                ACCESSB11(thread);
            }
            @Override
            public void lock(Thread thread){
                //try lock
                if(ACCESS2.get()==0 && ACCESS2.compareAndSet(0, 1)) {
                    //success
                    return;
                }
                //wait/approach
                boolean isExit = false;
                int spinCount = 2;
                int i;
                for (i = 0; i < 23; i++) {
                    if(ACCESS2.get()==0 && ACCESS2.compareAndSet(0, 1)) {
                        //success
                        if (isExit) {
                            thread.interrupt();
                        }
                        return;
                    }
                    if (thread.isInterrupted()) {
                        isExit = true;
                        Thread.interrupted();
                    }
                    synchronized (ACCESS6) {
                        for(int j = 0; j < spinCount; ++j){
                            Thread.onSpinWait();
                        }
                    }
                    // spin longer on each round, up to a cap
                    if (spinCount < 6939){
                        spinCount += 30;
                    }else{
                        spinCount = 3199;
                    }
                }
                // last resort: join the wait queue
                ACCESSB11(thread);
            }
            @Override
            public boolean lockInterruptibly(Thread thread){
                if (thread.isInterrupted()) {
                    return false;
                }
                //try lock
                if(ACCESS2.get()==0 && ACCESS2.compareAndSet(0, 1)) {
                    //success
                    return true;
                }
                //wait/approach
                int spinCount = 2;
                int i;
                for (i = 0; i < 23; i++) {
                    if(ACCESS2.get()==0 && ACCESS2.compareAndSet(0, 1)) {
                        //success
                        return true;
                    }
                    if (thread.isInterrupted()) {
                        return false;
                    }
                    synchronized (ACCESS6) {
                        for(int j = 0; j < spinCount; ++j){
                            Thread.onSpinWait();
                        }
                    }
                    // spin longer on each round, up to a cap
                    if (spinCount < 6939){
                        spinCount += 30;
                    }else{
                        spinCount = 3199;
                    }
                }
                // last resort: join the wait queue
                return ACCESSB12(thread);
            }
            @Override
            public int lockInterruptibly(Thread thread, long time){
                if (time <= 0 ) {
                    return 2;
                }
                if (thread.isInterrupted()) {
                    return 1;
                }
                //1st try lock
                if(ACCESS2.get()==0 && ACCESS2.compareAndSet(0, 1)) {
                    return 0;
                }
                //2nd try lock
                if(ACCESS2.get()==0 && ACCESS2.compareAndSet(0, 1)) {
                    return 0;
                }
                // wait/approach
                return ACCESSB13(thread, time*1000000L);
            }
        }

        private boolean isLocked(){
            if(1 == ACCESS2.get()){
                return true;
            }else{
                return false;
            }
        }

        private boolean isExistQueue() {
            if(ACCESS3.get().ACCESS22 == null && ACCESS3.get() == ACCESS5.get()){
                return false;
            }else{
                return true;
            }
        }

        /**
         * Only forward links are followed, so a node appended but not yet linked is not found.
         */
        private boolean isExistQueue(Thread thread) {
            Node f = ACCESS3.get().ACCESS22;
            while(f != null) {
                if(thread == f.ACCESS11){
                    return true;
                }
                f = f.ACCESS22;
            }
            return false;
        }

        private boolean isNeedInQueue() {
            if(ACCESS2.get()!=0 || ACCESS3.get().ACCESS22 != null || ACCESS3.get() != ACCESS5.get() || ACCESS2.get()!=0){
                return true;
            }
            return false;
        }

        /**
         * Only the forward link is set. Nodes built here have no predecessor and must not reach
         * ACCESS888, which reads it. ACCESSB11, the only caller, never cancels.
         */
        private Node ACCESS1212(Thread thread){
            final Node node = new Node(thread);
            Node t;
            for(;;){
                t = ACCESS5.get();
                if(ACCESS5.compareAndSet(t, node)) {
                    // link forward
                    t.ACCESS22 = node;
                    return node;
                }
            }
        }

        private Node ACCESS1313(Thread thread){
            final Node node = new Node(thread);
            Node t;
            for(;;){
                t = ACCESS5.get();
                // The predecessor is set before the CAS, so it is already in place once the node
                // becomes the tail. ACCESS888 relies on it to unlink the node.
                node.ACCESS00 = t;
                if(ACCESS5.compareAndSet(t, node)) {
                    // link forward
                    t.ACCESS22 = node;
                    return node;
                }
            }
        }

        // timed acquire through the wait queue
        private boolean ACCESS11A1(Thread thread, long time) {
            final long end = System.nanoTime() + time;
            final Node node = ACCESS1313(thread);
            boolean isExit = false;
            for (;;) {
                if (node == ACCESS3.get().ACCESS22 && ACCESS2.get()==0 && ACCESS2.compareAndSet(0, 1)) {
                    // this node becomes the new head
                    ACCESS3.get().ACCESS22 = null;
                    ACCESS3.set(node);
                    node.ACCESS00 = null;
                    // clean
                    node.ACCESS11 = null;
                    if (isExit) {
                        thread.interrupt();
                    }
                    return true;
                }
                // mark the node as parked before parking
                if(0 == node.ACCESS66){
                    ACCESS9.compareAndSet(node, 0, 1);
                    // Re-checking the lock after setting the flag stops a release that saw the
                    // flag at 0 from leaving this thread parked with the lock free.
                    continue;
                }
                time = end - System.nanoTime();
                if (time <= 0) {
                    ACCESS888(node);
                    return false;
                }
                // parkNanos may return early or without cause. The deadline is checked again and
                // the loop retries the lock.
                LockSupport.parkNanos(time);
                time = end - System.nanoTime();
                if (time <= 0) {
                    ACCESS888(node);
                    return false;
                }
                // remember the interrupt and restore it once the lock is taken
                if (1 == node.ACCESS66 && thread.isInterrupted()) {
                    //reset interrupt
                    Thread.interrupted();
                    if (!isExit) {
                        isExit = true;
                    }
                }
            }
        }

        private void ACCESSB19(){
            ACCESS6.lock();
        }

        private void ACCESSB11(Thread thread){
            final Node node = ACCESS1212(thread);
            boolean isExit = false;
            for (;;) {
                // Only the node right behind the head may take the lock, so queued threads acquire
                // in arrival order. A non-queued thread can still take a lock freed in between.
                if (node == ACCESS3.get().ACCESS22 && ACCESS2.get()==0 && ACCESS2.compareAndSet(0, 1)) {
                    // this node becomes the new head
                    ACCESS3.get().ACCESS22 = null;
                    ACCESS3.set(node);
                    if (isExit) {
                        thread.interrupt();
                    }
                    return;
                }
                // mark the node as parked before parking
                if(0 == node.ACCESS66){
                    ACCESS9.compareAndSet(node, 0, 1);
                    // The continue makes the lock be checked again after the flag becomes 1. A
                    // release that ran while the flag was still 0 did not unpark this thread, so
                    // parking at once could sleep while the lock is free.
                    continue;
                }
                // remember the interrupt and restore it once the lock is taken
                if (thread.isInterrupted()) {
                    //reset interrupt
                    Thread.interrupted();
                    if (!isExit) {
                        isExit = true;
                    }
                }
                // The interrupt status was cleared above because park returns at once while it is
                // set. Left set, this loop would spin without sleeping.
                LockSupport.park();
            }
        }

        private boolean ACCESSB12(Thread thread) {
            final Node node = ACCESS1313(thread);
            for (;;) {
                if (node == ACCESS3.get().ACCESS22 && ACCESS2.get()==0 && ACCESS2.compareAndSet(0, 1)) {
                    // this node becomes the new head
                    ACCESS3.get().ACCESS22 = null;
                    ACCESS3.set(node);
                    node.ACCESS00 = null;
                    // clean
                    node.ACCESS11 = null;
                    return true;
                }
                // mark the node as parked before parking
                if(0 == node.ACCESS66){
                    ACCESS9.compareAndSet(node, 0, 1);
                    continue;
                }
                LockSupport.park();
                // The interrupt status is left set on return, so the caller can still see it.
                if (thread.isInterrupted()) {
                    ACCESS888(node);
                    return false;
                }
            }
        }

        // returns 0 when locked, 1 when interrupted, 2 on timeout
        private int ACCESSB13(Thread thread, long time) {
            final long end = System.nanoTime() + time;
            final Node node = ACCESS1313(thread);
            int isExit = 0;
            for (;;) {
                if (node == ACCESS3.get().ACCESS22 && ACCESS2.get()==0 && ACCESS2.compareAndSet(0, 1)) {
                    // this node becomes the new head
                    ACCESS3.get().ACCESS22 = null;
                    ACCESS3.set(node);
                    node.ACCESS00 = null;
                    // clean
                    node.ACCESS11 = null;
                    return isExit;
                }
                // mark the node as parked before parking
                if(0 == node.ACCESS66){
                    ACCESS9.compareAndSet(node, 0, 1);
                    continue;
                }
                time = end - System.nanoTime();
                if (time <= 0) {
                    isExit = 2;
                } else {
                    LockSupport.parkNanos(time);
                    time = end - System.nanoTime();
                    if (time <= 0) {
                        isExit = 2;
                    } else if (thread.isInterrupted()) {
                        isExit = 1;
                    }
                }
                if (isExit != 0) {
                    ACCESS888(node);
                    return isExit;
                }
            }
        }

        private void ACCESS116(){
            // The state is cleared before the queue is read, so any waiter that checks after this
            // point finds the lock free.
            ACCESS2.set(0);
            final Node n = ACCESS3.get().ACCESS22;
            if (n != null && !n.ACCESS33) {
                // Only a node whose flag is 1 is woken. A node still at 0 has not parked yet and
                // will see the free lock on its re-check.
                if (1 == n.ACCESS66) {
                    ACCESS112(n);
                }
            }
        }

        private void ACCESS112(Node n){
            if(n != null && !n.ACCESS33){
                if(1 == n.ACCESS66){
                    // only the first node in the queue is woken
                    if(n != ACCESS3.get().ACCESS22) {
                        return;
                    }
                    // Resetting the flag to 0 makes the woken thread set it again and retry the
                    // lock before it can park a second time.
                    ACCESS9.compareAndSet(n, 1, 0);
                    // The node is checked again because it may have taken the lock and become head
                    // after the first check.
                    if(n != ACCESS3.get().ACCESS22) {
                        return;
                    }
                    LockSupport.unpark(n.ACCESS11);
                }
            }
        }

        /**
         * The caller must hold the lock, because ACCESS116 releases it unconditionally.
         */
        private void ACCESSB18(Thread thread) {
            final ACCESSAAA waiter =new ACCESSAAA(thread);
            // The waiter is queued before the lock is released, so a signal sent just after the
            // release still finds it.
            ACCESS555(waiter);
            ACCESS116();
            boolean isExit = false;
            while (waiter.ACCESS11.get() == 0) {
                LockSupport.park();
                if (thread.isInterrupted()) {
                    Thread.interrupted();
                    if (!isExit) {
                        isExit = true;
                    }
                }
            }
            //signalled, take the lock again
            ACCESSB11(thread);
            if (isExit && !thread.isInterrupted())
                thread.interrupt();
        }

        private boolean ACCESSB19(Thread thread, long time) {
            if (time <= 0) {
                ACCESS116();
                return false;
            }
            final long end = System.nanoTime() + time;
            final ACCESSAAA waiter =new ACCESSAAA(thread);
            ACCESS555(waiter);
            ACCESS116();
            boolean isExit = false;
            while (waiter.ACCESS11.get() == 0) {
                time = end - System.nanoTime();
                if (time <= 0) {
                    // The CAS on the waiter's own flag decides between timeout and signal. If it
                    // fails, a signal already chose this waiter, so it is handed to another waiter
                    // instead of being lost.
                    if (!waiter.ACCESS11.compareAndSet(0, 1))
                        ACCESS111();
                    return false;
                } else {
                    LockSupport.parkNanos(time);
                    time = end - System.nanoTime();
                    if (time <= 0) {
                        if (!waiter.ACCESS11.compareAndSet(0, 1))
                            ACCESS111();
                        return false;
                    } else if (thread.isInterrupted()) {
                        Thread.interrupted();
                        if (!isExit) {
                            isExit = true;
                        }
                    }
                }
            }
            // The finally restores the interrupt whether the lock is taken again or not.
            try {
                //signalled, take the lock again
                return ACCESS11A1(thread, time);
            } finally {
                if (isExit && !thread.isInterrupted())
                    thread.interrupt();
            }
        }

        private boolean ACCESSB20(Thread thread) {
            if (thread.isInterrupted()) {
                ACCESS116();
                return false;
            }
            final ACCESSAAA waiter =new ACCESSAAA(thread);
            ACCESS555(waiter);
            ACCESS116();
            for(;;) {
                if (waiter.ACCESS11.get() != 0 ) {
                    //signalled, take the lock again
                    return ACCESSB12(thread);
                } else {
                    LockSupport.park();
                    if(thread.isInterrupted()){
                        // pass an already taken signal on to the next waiter
                        if(!waiter.ACCESS11.compareAndSet(0, 1))
                            ACCESS111();
                        return false;
                    }
                }
            }
        }

        // returns 0 when locked, 1 when interrupted, 2 on timeout
        private int ACCESSB21(Thread thread, long time) {
            if (time <= 0) {
                ACCESS116();
                return 2;
            }
            if (thread.isInterrupted()) {
                ACCESS116();
                return 1;
            }
            final long end = System.nanoTime() + time;
            final ACCESSAAA waiter =new ACCESSAAA(thread);
            ACCESS555(waiter);
            ACCESS116();
            int isExit = 0;
            for(;;) {
                if (waiter.ACCESS11.get() != 0 ) {
                    break;
                } else {
                    time = end - System.nanoTime();
                    if (time <= 0) {
                        isExit = 2;
                    } else {
                        LockSupport.parkNanos(time);
                        time = end - System.nanoTime();
                        if (time <= 0) {
                            isExit = 2;
                        } else if (thread.isInterrupted()) {
                            isExit = 1;
                        }
                    }
                    if (isExit != 0) {
                        // pass an already taken signal on to the next waiter
                        if(!waiter.ACCESS11.compareAndSet(0, 1))
                            ACCESS111();
                        return isExit;
                    }
                }
            }
            // Reacquiring shares the deadline of the wait, so the whole call never waits longer
            // than the time given.
            return ACCESSB13(thread, time);
        }

        /**
         * Entries are walked without being removed. The first waiter whose flag is still 0 is
         * woken, and waiters already taken are passed over.
         */
        private synchronized void ACCESS111() {
            ACCESSBBB h = ACCESS0;
            if (h == null)
                return;
            while (h != null) {
                ACCESSAAA waiter = h.ACCESS00;
                if (waiter == null)
                    break;
                if (waiter.ACCESS11.get() == 0 && waiter.ACCESS11.compareAndSet(0, 1)) {
                    LockSupport.unpark(waiter.ACCESS00);
                    break;
                }
                h = h.ACCESS11;
            }
        }

        private void ACCESS222() {
            // ACCESS0 is volatile, so this check outside the monitor sees the latest head. It is
            // repeated under the monitor before any entry is removed.
            if (ACCESS0 != null) {
                synchronized (this) {
                    do {
                        ACCESSAAA waiter;
                        if (ACCESS0 != null) {
                            waiter = ACCESS666();
                        } else
                            break;
                        // A waiter whose flag is already 1 timed out, was interrupted or was
                        // signalled. It is dropped and the next one is tried, so one signal wakes
                        // at most one waiting thread.
                        if (0 == waiter.ACCESS11.get() && waiter.ACCESS11.compareAndSet(0, 1)) {
                            LockSupport.unpark(waiter.ACCESS00);
                            break;
                        }
                    }while (true);
                }
            }
        }

        /**
         * Every entry is removed, and each waiter still at 0 is flagged and woken.
         */
        private void ACCESS333() {
            if (ACCESS0 != null) {
                synchronized (this) {
                    while (ACCESS0 != null) {
                        ACCESSAAA waiter = ACCESS666();
                        if (waiter.ACCESS11.get() == 0 && waiter.ACCESS11.compareAndSet(0, 1))
                            LockSupport.unpark(waiter.ACCESS00);
                    }
                }
            }
        }

        /**
         * Appending happens under the monitor. Into an empty queue, the entry becomes both head
         * and tail.
         */
        private void ACCESS555(ACCESSAAA waiter) {
            final ACCESSBBB move = new ACCESSBBB(waiter);
            synchronized (this) {
                if (ACCESS1 != null) {
                    ACCESS1.ACCESS11 = move;
                    ACCESS1 = move;
                } else {
                    ACCESS0 = ACCESS1 = move;
                }
            }
        }

        /**
         * The caller must hold the monitor, and ACCESS0 must be non-null. Removing the last entry
         * clears the tail too.
         */
        private ACCESSAAA ACCESS666() {
            ACCESSAAA x = ACCESS0.ACCESS00;
            ACCESSBBB h = ACCESS0.ACCESS11;
            ACCESS0.ACCESS00 = null;
            ACCESS0.ACCESS11 = null;
            if (h == null)
                ACCESS0 = ACCESS1 = null;
            else
                ACCESS0 = h;
            return x;
        }

        // unlinks a cancelled node and wakes its successor when needed
        private void ACCESS888(Node node){
            // The cancelled flag is set first, so a release running now skips this node. The
            // successor is woken below instead.
            node.ACCESS33 = true;
            boolean isExit = false;
            Node next = null;
            // Splicing runs under the monitor so two neighbours cancelling at once cannot rewrite
            // the same links.
            synchronized (this) {
                for (;;) {
                    if (!isExit && node == ACCESS3.get().ACCESS22) {
                        isExit = true;
                    }
                    final Node p = node.ACCESS00;
                    next = node.ACCESS22;
                    if(next != null){
                        if(p != null){
                            //backward direction
                            p.ACCESS22 = next;
                        }
                        //forward direction
                        if (next != null) {
                            next.ACCESS00 = p;
                        }
                        break;
                    }else{
                        // node is the tail: move the tail back to its predecessor
                        p.ACCESS22 = null;
                        // p must be non-null here, which holds only for nodes built by ACCESS1313.
                        // If the CAS fails, a node was appended behind this one. The loop repeats
                        // and splices it to p once its forward link is set.
                        if(ACCESS5.compareAndSet(node, p)){
                            break;
                        }else{
                            continue;
                        }
                    }
                }
            }
            // If the cancelled node was first, a release may already have skipped it. Waking the
            // next node keeps that wake-up from being lost.
            if(isExit || (next != null && next == ACCESS3.get().ACCESS22) )
            {
                ACCESS112(next);
            }
            // unlink
            node.ACCESS00 = null;
            node.ACCESS22 = null;
            node.ACCESS11 = null;
        }

        /**
         * A waiter counts as signalled once its flag moves from 0 to 1. Whoever wins that CAS
         * decides the outcome.
         */
        private class ACCESSAAA {
            private final Thread ACCESS00;
            private final AtomicInteger ACCESS11 = new AtomicInteger();

            private ACCESSAAA(Thread t) {
                this.ACCESS00 = t;
            }
        }

        private class ACCESSBBB {
            private ACCESSAAA ACCESS00;
            private ACCESSBBB ACCESS11;

            private ACCESSBBB(ACCESSAAA an) {
                this.ACCESS00 = an;
            }
        }

        private class Node{
            private Node ACCESS00;
            private Thread ACCESS11;
            private volatile Node ACCESS22;

            private volatile boolean ACCESS33;
            volatile int ACCESS66;
            private Node() {}
            private Node(Thread t) {
                this.ACCESS11 = t;
            }
        }
    }
    public interface Iterator<E> {
        boolean hasNext();
        E next();
        void remove();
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

	/**任务线程池，一个线程多个队列(进一步细化)
	 * 1、 更高的任务抢占率，无任务线程会尝试至多10次(线程数量小于10则尝试线程总数-1次)从其它队列窃取任务。
	 * 2、 队列最大化，空闲无任务可做，会在队列中等待，随时处理任务。
	 * 3、 队列在有任务而没有线程时创建线程，线程空闲超过keepAlive时间后回收，因此不需要头疼动态增删线程。
	 * 4、 任务队列除了执行Runnable任务，还可以执行Callable任务，就是有返回值的任务，但是需要一个Future对象来接收返回值。
	 */
	public static class ThreadPool{
		/**成员队列*/
		private final ACCESS11A[] ACCESS5;
		/**queues掩码转数组下标*/
		private final int ACCESS2;
		/**锁*/
		private final Mutex ACCESS3;
		/**是否守护线程*/
		private volatile boolean ACCESS0;
		/**Node状态原子更新*/
		private static final AtomicIntegerFieldUpdater<Node> ACCESS6 = AtomicIntegerFieldUpdater.newUpdater(Node.class,
				"ACCESS00");
		/**等待线程原子更新*/
		private static final AtomicReferenceFieldUpdater<ACCESS11A,Thread> ACCESS8 = AtomicReferenceFieldUpdater.newUpdater(ACCESS11A.class,
				Thread.class,"ACCESS00");
		/**移除指定任务原子更新目标*/
		private static final AtomicReferenceFieldUpdater<ThreadPool,Object> ACCESS9 = AtomicReferenceFieldUpdater.newUpdater(ThreadPool.class,
				Object.class,"ACCESS1");
		/**移除指定任务目标，可能为Runnable，可能为Callable，也可能是Future，总之是自定义的对象*/
		private volatile Object ACCESS1;
		/**线程keepAlive纳秒*/
		private static final long ACCESS10 = 300_000_000_000L;

		public ThreadPool(int threadMaxSize){
			if(threadMaxSize < 1){
	            // A size below 1 defaults to three threads per processor.
	            int n = Runtime.getRuntime().availableProcessors() * 3;
	            if (n <= Integer.MAX_VALUE && n > 0) {
	    			threadMaxSize = n;
	            }else{
	    			threadMaxSize = Runtime.getRuntime().availableProcessors();
	            }
			}
			ACCESS2 = threadMaxSize - 1;
			ACCESS5 = new ACCESS11A[threadMaxSize];
			ThreadPool tp = this;
			for (int i = 0; i < threadMaxSize; ++i) {
				ACCESS5[i] = new ACCESS11A(i , tp);
			}
			//注意上面的设置有顺序的。
			for(int i=0;i<threadMaxSize;i++){
				ACCESS5[i].ACCESS888();
			}
			ACCESS3 = new Mutex(false);
			ACCESS0 = false;
		}
		
		/**把Runnable任务放入当前线程对应的队列中执行*/
		public void execute(Runnable r) {
			if(r==null){
				return;
			}
			Thread current = Thread.currentThread();
			ACCESS5[ACCESS1A(current)].ACCESS12(current, r);
		}

		/**创建并返回一个Future代表一个执行的任务(一般都可以在execute中解决问题)*/
		public <T> Future<T> submit(Runnable r) {
			if(r==null){
				return null;
			}
			Thread current = Thread.currentThread();
			return ACCESS5[ACCESS1A(current)].ACCESS13(current, r);
		}

		/**创建并返回一个Future代表一个执行的任务*/
		public <T> Future<T> submit(Callable<T> c) {
			if(c == null) {
				return null;
			}
			Thread current = Thread.currentThread();
			return ACCESS5[ACCESS1A(current)].ACCESS15(current, c);
		}
		
		/**设置是否守护线程*/
		public void setDaemon(boolean daemon){
			Thread thread = Thread.currentThread();
			ACCESS11A[] queueArray = ACCESS5;
			int count = queueArray.length;
			ACCESS3.ACCESSB19();
			try {
				if(daemon == ACCESS0){
					return;
				}else{
					ACCESS0 = daemon;
				}
				// The daemon flag only affects cores created by ACCESS888. Stopping every current
				// core lets the replacements pick up the new flag.
				for(int i=0; i< count; i++){
					queueArray[i].ACCESS666(thread,true);
				}
			}finally {
				ACCESS3.ACCESS116();
			}
		}
		
		/**当前线程数量*/
		public long getThreadCount(){
			int count = 0;
			ACCESS11A[] queueArray = ACCESS5;
			int n = queueArray.length;
			for(int i=0; i<n; i++){
				if(queueArray[i].ACCESS33 != null){
					count ++;
				}
			}
			return count;
		}
		
		/**准备运行任务数量*/
		public long getRunnableCount(){
			long sum = 0;
			ACCESS11A[] queueArray = ACCESS5;
			int count = queueArray.length;
			for(int i=0; i<count; i++){
				sum += queueArray[i].ACCESS11;
			}
			// A negative sum means the long overflowed, so it is clamped.
			if(sum<0){
				sum = Long.MAX_VALUE;
			}
			return sum;
		}

		/**在队列中移除任务，可能为Runnable，可能为Callable，也可能是Future，总之是自定义的对象，移除后自动toNull*/
		public boolean removeRunnable(Object o) {
			if(o == null){
				return false;
			}
			int own = ACCESS1A(Thread.currentThread());
			ACCESS11A[] queueArray = ACCESS5;
			int count = queueArray.length;
			boolean removed = false;
			ACCESS3.ACCESSB19();
			try {
				// The target is published before scanning. Whoever clears it first with
				// compare-and-set owns the removal: a queue that unlinks the node, or a worker
				// that skips it.
				ACCESS1 = o;
				if(queueArray[own].ACCESS55(o)) {
					removed = true;
				}else {
					for(int i=0; i<count; i++){
						if(own != i && queueArray[i].ACCESS55(o)) {
							removed = true;
							break;
						}
					}
				}
				//找到时target已被清空；仍未清空则在这里清空，清空失败说明任务已被工作线程跳过。
				if(ACCESS1 != null) {
					if(ACCESS9.compareAndSet(this, o, null)) {
						removed = false;
					}else {
						removed = true;
						ACCESS1 = null;
					}
				}else {
					removed = true;
				}
			}finally  {
				ACCESS3.ACCESS116();
			}
			return removed;
		}

		/**等待全部任务运行完毕*/
		public void awaitAllRunnable() {
			int spins = 30;
			ACCESS11A[] queueArray = ACCESS5;
			int count = queueArray.length;
			synchronized(ACCESS3) {
				while(true) {
					boolean existRun = false;
					LOOP_A: for(int j=0; j<2; j++) {
						for(int i=0; i<count; i++) {
							// A queue counts as busy when its core exists but is not registered as
							// waiter, or when it has tasks or its spin lock is held. Every queue
							// is checked twice to narrow the race with stealing.
							if(queueArray[i].isExistRunnable()){
								existRun = true;
								break LOOP_A;
							}
						}
					}
					if(!existRun) {
						return;
					}
					for (int i = 0; i < spins; i++) {
							Thread.onSpinWait();
					}
					// The spin grows by 30 per round and drops back to 3196 once it passes 36936.
					if (spins < 36936) {
						spins = spins + 30;
					}else {
						spins = 3196;
					}
				}
			}
		}

		/**清空线程池*/
		public void clear() {
			Thread current = Thread.currentThread();
			ACCESS11A[] queueArray = ACCESS5;
			int count = queueArray.length;
			ACCESS3.ACCESSB19();
			try{
				for(int i=0; i< count; i++){
					queueArray[i].ACCESS666(current,true);
				}
			}finally {
				ACCESS3.ACCESS116();
			}
		}

		/**清空target，成功返回true*/
		private boolean ACCESSC1(Object o) {
			return ACCESS9.compareAndSet(this, o, null);
		}
		
		/**根据线程hashCode运算出ThreadPool.queues的数组下标*/
		private int ACCESS1A(Thread thread){
			int h = thread.hashCode();
			// The high bits are folded into the low bits, and the mask keeps the index within
			// 0..ACCESS2. For example, with 8 queues h = 0x12345 gives 0x12344 & 7 = 4.
			return ACCESS2 & (h ^ (h >>> 16));
		}

		/**线程队列*/
		private class ACCESS11A{
			/**存放线程任务的单向链表*/
			private Node ACCESS22;
			/**任务线程*/
			private volatile ThreadCore ACCESS33;
			/**任务数量*/
			volatile long ACCESS11;
			/**自己在ThreadPool.queues中的下标*/
			private final int ACCESS55;
			/**简单的自旋锁*/
			private final SpinLock ACCESS99;
			/**线程池对象*/
			private final ThreadPool ACCESS66;
			/**等待者*/
			volatile Thread ACCESS00;
			
			private ACCESS11A(int index , ThreadPool pool){
				this.ACCESS55 = index;
				this.ACCESS99 = new SpinLock();
				this.ACCESS66 = pool;
			}

			private void ACCESS12(Thread thread,Runnable r) {
				ACCESS000(thread,new Node(r));
			}
			
			private <T> Future<T> ACCESS13(Thread thread,Runnable r) {
				Future<T> f = new Future<T>(new Node(r, thread), this);
				ACCESS000(thread,f.node);
				return f;
			}
			
			private <T> Future<T> ACCESS15(Thread thread,Callable<T> c) {
				Future<T> f = new Future<T>(new Node(c, thread), this);
				ACCESS000(thread,f.node);
				return f;
			}
			
			private boolean ACCESS000(Thread thread,Node node) {
				boolean isSignal = false;
				ACCESS99.lock(thread);
				try{
					if(ACCESS33 == null){
						if(ACCESS00 !=null) {
							LockSupport.unpark(ACCESS00);
							ACCESS00 = null;
						}
						ACCESS888();
					}
					// New nodes go right after the head, so the head never moves while another
					// thread holds the list.
					if(ACCESS22 == null){
						ACCESS22 = node;
					}else{
						//插入到头节点之后
						node.ACCESS33 = ACCESS22.ACCESS33;
						ACCESS22.ACCESS33 = node;
					}
					// Only the 0-to-1 transition marks a signal. Either way, the compare-and-set
					// on the waiter ensures it is unparked at most once per registration.
					if(0 == ACCESS11++){
						isSignal  = true;
					}
				}finally {
					ACCESS99.unlock();
				}
				if(isSignal) {
					thread = ACCESS00;
					if(thread != null && ACCESS8.compareAndSet(this, thread, null)) {
						LockSupport.unpark(thread);
					}
				}else if((thread = ACCESS00) != null && ACCESS8.compareAndSet(this, thread, null)) {
					LockSupport.unpark(thread);
				}
				return true;
			}
			
			/**分批取出任务，空闲会等待*/
			private Node ACCESS111(Thread thread) {
				// Stealing is tried only when this queue looks empty and its spin lock reads 0.
				if(0 == ACCESS11 && ACCESS99.state==0) {
					Node re = ACCESS333(thread);
					if(re != null) {
						return re;
					}
				}
				ACCESS99.lock(thread);
				try {
					if(0 == ACCESS11){
						return null;
					}
					//一次取走整条链表
					ACCESS11 = 0;
					Node re = ACCESS22;
					ACCESS22 = null;
					return re;
				}finally {
					ACCESS99.unlock();
				}
			}
			
			/**窃取任务，够6个则取走6个，否则取走1个。*/
			private Node ACCESS222(Thread thread) {
				ACCESS99.lock(thread);
				try{
					if(0 == ACCESS11){
						return null;
					}
					Node re = ACCESS22;
					// The list is walked five links to reach the sixth node, and the chain is cut
					// after it. This relies on the counter matching the list length, so six or
					// more counted tasks means six real nodes.
					if(6 <= ACCESS11){
						ACCESS11 -= 6;
						Node temp = re;
						temp = temp.ACCESS33;
						temp = temp.ACCESS33;
						temp = temp.ACCESS33;
						temp = temp.ACCESS33;
						temp = temp.ACCESS33;
						ACCESS22 = temp.ACCESS33;
						temp.ACCESS33 = null;
						return re;
					}else{
						ACCESS11 -= 1;
						ACCESS22 = ACCESS22.ACCESS33;
						re.ACCESS33 = null;
						return re;
					}
				}finally {
					ACCESS99.unlock();
				}
			}
			
			private Node ACCESS333(Thread thread){
		        ACCESS11A[] th = ACCESS66.ACCESS5;
		        int index = this.ACCESS55;
		        int length = ACCESS66.ACCESS2;
		        // At most min(10, ACCESS2) other queues are tried. With 4 queues (ACCESS2 = 3)
		        // starting from index 2, the order is 3, 0, 1, and the wrap means a queue never
		        // steals from itself.
		        int forNumber = 10 < length ? 10 : ACCESS66.ACCESS2;
		        //依次尝试从其它队列窃取任务
		        for(int i=0; i<forNumber; i++){
		        	if(index < length){
		        		index++;
		        	}else{
		        		index = 0;
		        	}
		            if (0 != th[index].ACCESS11) {
		            	Node work = th[index].ACCESS222(thread);
		            	if(work != null){
		            		return work;
		            	}
		            }
		        }
		        if(0 == ACCESS11 && ACCESS99.state==0) {
		            long time = ACCESS10;
		            long endTime = System.nanoTime() + time;
		            while(0 == ACCESS11 && ACCESS99.state==0) {
		                // The thread registers itself as waiter first, then rechecks the condition
		                // before parking. A producer that enqueues in between therefore sees a
		                // waiter to unpark.
		                if(ACCESS00 == null) {
		                    ACCESS00 = thread;
		                    continue;
		                }
		            	LockSupport.parkNanos(time);
		                time = endTime - System.nanoTime();
		            	// After the 300 s keepAlive with still no work, the core stops itself. A
		            	// later enqueue finds no core and starts a new one.
		            	if(time <= 0 && 0 == ACCESS11 && ACCESS99.state==0) {
		            		ACCESS666(thread, false);
		            		return null;
		            	}
		            	ThreadCore tce = ACCESS33;
		        		if(tce != null && tce.ACCESSA1) {
		        			return null;
		        		}
		            }
	            }
	            return null;
			}
			
			/**在队列中移除任务，可能为Runnable，可能为Callable，也可能是Future，总之是自定义的对象，移除后自动toNull*/
			private boolean ACCESS55(Object o) {
				if(o == null) {
					return false;
				}
				Node prev = null;
				ACCESS99.lock();
				try {
					if(0 == ACCESS11){
						return false;
					}
					for(Node h = ACCESS22; h != null; h = h.ACCESS33) {
						if(ACCESS66.ACCESS1 == null) {
							return false;
						}
						// Both equals on the task and identity with the published target must
						// hold. The compare-and-set in ACCESSC1 then decides the winner against a
						// worker that may reach the same node.
						if(o.equals(h.ACCESS22) && o == ACCESS66.ACCESS1) {
							if(ACCESSC1(o)) {
								h.ACCESS22 = null;
								if(h != ACCESS22) {
									prev.ACCESS33 = h.ACCESS33;
								}else {
									ACCESS22 = ACCESS22.ACCESS33;
								}
								// State 3 marks the task as removed. Only nodes with a submitter
								// thread, which come from submit, have anyone to wake.
								if(h.ACCESS11 != null){
									if(h.ACCESS00 == 0) {
										if(!ACCESS6.compareAndSet(h, 0, 3)) {
											h.ACCESS00 = 3;
											LockSupport.unpark(h.ACCESS11);
										}
									}else {
										h.ACCESS00 = 3;
										LockSupport.unpark(h.ACCESS11);
									}
								}
								ACCESS11--;
								return true;
							}else {
								return false;
							}
						}
						prev = h;
					}
				}finally {
					ACCESS99.unlock();
				}
				return false;
			}
			
			/**停止队列的工作线程。
			 *  @param thread 当前线程
			 *  @param isAdmin 为true时只要有线程就停止，否则只在队列没有任务时停止*/
			private void ACCESS666(Thread thread,boolean isAdmin) {
				ACCESS99.lock(thread);
				try {
					ThreadCore tce = ACCESS33;
					if(isAdmin){
						if(tce == null){
							return;
						}
					}else if(0 == ACCESS11 && tce != null){
						//停止后再添加新任务，队列发现core不在会新建core。
					}else{
						return;
					}
					tce.ACCESSA1 = true;
					LockSupport.unpark(tce);
					tce.realInterrupt();
				}finally {
					ACCESS99.unlock();
				}
			}
			
			private void ACCESS888() {
				ACCESS33 = new ThreadCore();
				if(ThreadPool.this.ACCESS0){
					ACCESS33.setDaemon(ThreadPool.this.ACCESS0);
				}
				ACCESS33.start();
			}
			
			private boolean isExistRunnable(){
				if(ACCESS00==null && ACCESS33 != null) {
					return true;
				}
				if(0 == ACCESS11 && ACCESS99.state==0) {
					return false;
				}
				return true;
			}
			
			/**队列的工作线程，取出任务链表依次执行。*/
			private class ThreadCore extends Thread{
				private volatile boolean ACCESSA1 = false;

				@Override
				public void run(){
					Thread t = Thread.currentThread();
					Node node = null;
					while(!ACCESSA1){
						node = ACCESS11A.this.ACCESS111(t);
						if(node == null) {
							continue;
						}
						for(;;){
							// A node whose task is the published removal target is skipped rather
							// than run. Winning the compare-and-set on the target tells
							// removeRunnable the task was dropped, and any Future submitter is
							// still completed so it does not wait forever.
							if(ACCESS66.ACCESS1 != null && node.ACCESS22 == ACCESS66.ACCESS1) {
								if(ACCESSC1(node.ACCESS22)) {
									if(node.ACCESS11 != null) {
										ACCESSE1(node);
									}
									if(node.ACCESS33 != null) {
										node = node.ACCESS33;
										continue;
									}else {
										node = null;
										break;
									}
								}
							}
							try{
								if(node.ACCESS22 instanceof Runnable) {
									((Runnable) node.ACCESS22).run();
								}else {
									node.ACCESS22 = ((Callable<?>) node.ACCESS22).call();
								}
							}catch(Exception e){
								e.printStackTrace();
							}
							if(node.ACCESS11 != null) {
								ACCESSE1(node);
							}
							if(node.ACCESS33 != null) {
								node = node.ACCESS33;
							}else {
								node = null;
								break;
							}
						}
					}
					// Tasks may arrive between the loop ending and this lock. In that case a fresh
					// core is started so they are not stranded; otherwise the slot is cleared for
					// the next enqueue.
					ACCESS99.lock();
					try {
						ACCESS00 = null;
						if(0 == ACCESS11){
							ACCESS33 = null;
						}else{
							ACCESS888();
						}
					} finally {
						ACCESS99.unlock();
					}
				}

				private void ACCESSE1(Node tn) {
					// If the state is still 0, the compare-and-set to 2 alone records completion.
					// If the state is anything else, or it changes under the compare-and-set, it
					// is overwritten with 2 and the submitter is unparked.
					if(tn.ACCESS00 == 0) {
						if(!ACCESS6.compareAndSet(tn, 0, 2)) {
							tn.ACCESS00 = 2;
							LockSupport.unpark(tn.ACCESS11);
						}
					}else {
						tn.ACCESS00 = 2;
						LockSupport.unpark(tn.ACCESS11);
					}
				}
				
				/**屏蔽外部打断，需要真正打断时调用realInterrupt*/
				@Override
				public void interrupt() {
				}

				private final void realInterrupt(){
					super.interrupt();
				}
			}
		}
		
		/**任务线程节点*/
		private class Node{
			/**任务，Runnable或Callable，Callable运行后存放其返回值，被移除后置null*/
			private Object ACCESS22;
			/**链表下一节点*/
			private Node ACCESS33;
			/**提交Future任务的线程，任务完成或被移除时唤醒它，execute提交的任务为null*/
			private Thread ACCESS11;
			/**状态为0，task运行完了是2，任务被移除了就是3*/
			volatile int ACCESS00;
			
			private Node(Object task) {
				this.ACCESS22 = task;
			}
			
			private Node(Object task,Thread thread) {
				this.ACCESS11 = thread;
				this.ACCESS22 = task;
			}
		}

	}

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
                        LockSupport.parkNanos(time);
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
                        LockSupport.parkNanos(time);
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

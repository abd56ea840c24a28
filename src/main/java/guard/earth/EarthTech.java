package guard.earth;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;
import java.util.concurrent.atomic.LongAdder;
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
                    this.selfInterrupt(interrupted, thread);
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

                        this.selfInterrupt(interrupted, thread);
                        return false;
                    }

                    LockSupport.parkNanos(time);
                    time = end - System.nanoTime();
                    if (time <= 0L) {
                        if (!waiter.signaled.compareAndSet(0, 1)) {
                            this.unparkNextWaiter();
                        }

                        this.selfInterrupt(interrupted, thread);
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
                // while reacquiring, and the lock is not held. The interrupt is restored either way.
                try {
                    return this.tryLockNanosSlow(thread, time);
                } finally {
                    this.selfInterrupt(interrupted && !thread.isInterrupted(), thread);
                }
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
                if (this.holdCount == MAX_COUNT) {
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
                if (this.holdCount == MAX_COUNT) {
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
                if (this.holdCount == MAX_COUNT) {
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
                if (this.holdCount == MAX_COUNT) {
                    throw new Error("Max lock count exceeded");
                } else {
                    ++this.holdCount;
                    return true;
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
                if (this.holdCount == MAX_COUNT) {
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
                if (this.holdCount == MAX_COUNT) {
                    throw new Error("Max lock count exceeded");
                } else {
                    ++this.holdCount;
                    return true;
                }
            } else if (this.mutex.strategy.tryLock()) {
                this.owner = thread;
                return true;
            } else {
                return false;
            }
        }

        public boolean tryLock(long time) {
            Thread thread = Thread.currentThread();
            if (thread == this.owner) {
                if (this.holdCount == MAX_COUNT) {
                    throw new Error("Max lock count exceeded");
                } else {
                    ++this.holdCount;
                    return true;
                }
            } else if (this.mutex.strategy.tryLock(thread, time)) {
                this.owner = thread;
                return true;
            } else {
                return false;
            }
        }

        public void lock() {
            Thread thread = Thread.currentThread();
            if (thread == this.owner) {
                if (this.holdCount == MAX_COUNT) {
                    throw new Error("Max lock count exceeded");
                } else {
                    ++this.holdCount;
                }
            } else {
                this.mutex.strategy.lock(thread);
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
                if (this.holdCount == MAX_COUNT) {
                    throw new Error("Max lock count exceeded");
                } else {
                    ++this.holdCount;
                    return true;
                }
            } else if (this.mutex.strategy.lockInterruptibly(thread)) {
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
                if (this.holdCount == MAX_COUNT) {
                    throw new Error("Max lock count exceeded");
                } else {
                    ++this.holdCount;
                    return 0;
                }
            } else {
                int temp = this.mutex.strategy.lockInterruptibly(thread, time);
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
                    this.mutex.release();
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

                this.mutex.await(thread);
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
                if (this.mutex.await(thread, time * 1000000L)) {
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

                if (this.mutex.awaitInterruptibly(thread)) {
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

                int i = this.mutex.awaitInterruptibly(thread, time * 1000000L);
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
                this.mutex.signal();
            }
        }

        public void signalAll() {
            if (Thread.currentThread() != this.owner) {
                throw new Error("No lock was obtained");
            } else {
                this.mutex.signalAll();
            }
        }
    }


    private static class Mutex {
        // lock state: 0 = unlocked, 1 = locked
        private final AtomicInteger state = new AtomicInteger();

        // head and tail of the acquire queue
        private final AtomicReference<Node> head = new AtomicReference<>();
        private final AtomicReference<Node> tail = new AtomicReference<>();

        private final IsFair strategy;

        // head and tail of the condition wait queue
        private volatile WaiterNode waitHead;
        private WaiterNode waitTail;

        /**
         * The name string must match the volatile int field parked in Node exactly. newUpdater
         * throws when Mutex is initialised if the field is missing or is not a volatile int.
         */
        private static final AtomicIntegerFieldUpdater<Node> PARKED_UPDATER =
                AtomicIntegerFieldUpdater.newUpdater(Node.class, "parked");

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
            head.set(node);
            tail.set(node);
            if(!fair){
                strategy = new Nonfair();
            }else{
                strategy = new Fair();
            }
        }

        private class Fair implements IsFair{
            @Override
            public boolean tryLock(){
                //only when nobody is queued
                if(!isNeedInQueue() && state.get()==0 && state.compareAndSet(0, 1)){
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
                return tryAcquireQueued(thread, time*1000000L);
            }
            @Override
            public void lock(){
                if(tryLock()){
                    //try lock, success
                    return;
                }
                //try wait
                acquireQueued(Thread.currentThread());
            }
            @Override
            public void lock(Thread thread){
                if(tryLock()){
                    //try lock, success
                    return;
                }
                //try wait
                acquireQueued(thread);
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
                    return acquireQueuedInterruptibly(thread);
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
                    return acquireQueuedInterruptibly(thread, time*1000000L);
                }
            }
        }

        private class Nonfair implements IsFair{
            @Override
            public boolean tryLock(){
                // A free lock is taken even when threads are queued.
                return state.get()==0 && state.compareAndSet(0, 1);
            }
            @Override
            public boolean tryLock(Thread thread, long time){
                if(state.get()==0 && state.compareAndSet(0, 1)) {
                    return true;
                }
                //try wait/approach
                final long end = System.nanoTime() + time*1000000L;
                boolean interrupted = false;
                int spinCount = 2;
                int i;
                // Round k spins 2 + 30k times, from 2 up to 662 in round 22. The 23 rounds
                // therefore make at most 7636 onSpinWait calls before the thread joins the queue.
                for (i = 0; i < 23; i++) {
                    if(state.get()==0 && state.compareAndSet(0, 1)) {
                        if (interrupted) {
                            thread.interrupt();
                        }
                        return true;
                    }
                    if (thread.isInterrupted()) {
                        // The interrupt is cleared while spinning and raised again on return,
                        // so a non-interruptible acquire keeps the caller's status.
                        interrupted = true;
                        Thread.interrupted();
                    }
                    // Spinning holds the monitor of the strategy object. Only one thread spins at
                    // a time and the others block here.
                    synchronized (strategy) {
                        for(int j = 0; j < spinCount; ++j){
                            Thread.onSpinWait();
                        }
                    }
                    time = end - System.nanoTime();
                    if (time <= 0 ) {
                        if (interrupted) {
                            thread.interrupt();
                        }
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
                boolean locked = tryAcquireQueued(thread, time);
                if (interrupted) {
                    thread.interrupt();
                }
                return locked;
            }
            @Override
            public void lock(){
                //try lock
                if(state.get()==0 && state.compareAndSet(0, 1)) {
                    //success
                    return;
                }
                //wait/approach
                boolean interrupted = false;
                int spinCount = 2;
                int i;
                final Thread thread = Thread.currentThread();
                for (i = 0; i < 23; i++) {
                    if(state.get()==0 && state.compareAndSet(0, 1)) {
                        //success
                        if (interrupted) {
                            thread.interrupt();
                        }
                        return;
                    }
                    if (thread.isInterrupted()) {
                        interrupted = true;
                        Thread.interrupted();
                    }
                    synchronized (strategy) {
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
                acquireQueued(thread);
                if (interrupted) {
                    thread.interrupt();
                }
            }
            @Override
            public void lock(Thread thread){
                //try lock
                if(state.get()==0 && state.compareAndSet(0, 1)) {
                    //success
                    return;
                }
                //wait/approach
                boolean interrupted = false;
                int spinCount = 2;
                int i;
                for (i = 0; i < 23; i++) {
                    if(state.get()==0 && state.compareAndSet(0, 1)) {
                        //success
                        if (interrupted) {
                            thread.interrupt();
                        }
                        return;
                    }
                    if (thread.isInterrupted()) {
                        interrupted = true;
                        Thread.interrupted();
                    }
                    synchronized (strategy) {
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
                acquireQueued(thread);
                if (interrupted) {
                    thread.interrupt();
                }
            }
            @Override
            public boolean lockInterruptibly(Thread thread){
                if (thread.isInterrupted()) {
                    return false;
                }
                //try lock
                if(state.get()==0 && state.compareAndSet(0, 1)) {
                    //success
                    return true;
                }
                //wait/approach
                int spinCount = 2;
                int i;
                for (i = 0; i < 23; i++) {
                    if(state.get()==0 && state.compareAndSet(0, 1)) {
                        //success
                        return true;
                    }
                    if (thread.isInterrupted()) {
                        return false;
                    }
                    synchronized (strategy) {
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
                return acquireQueuedInterruptibly(thread);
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
                if(state.get()==0 && state.compareAndSet(0, 1)) {
                    return 0;
                }
                //2nd try lock
                if(state.get()==0 && state.compareAndSet(0, 1)) {
                    return 0;
                }
                // wait/approach
                return acquireQueuedInterruptibly(thread, time*1000000L);
            }
        }

        private boolean isLocked(){
            if(1 == state.get()){
                return true;
            }else{
                return false;
            }
        }

        private boolean isExistQueue() {
            if(head.get().next == null && head.get() == tail.get()){
                return false;
            }else{
                return true;
            }
        }

        /**
         * Only forward links are followed, so a node appended but not yet linked is not found.
         */
        private boolean isExistQueue(Thread thread) {
            Node f = head.get().next;
            while(f != null) {
                if(thread == f.thread){
                    return true;
                }
                f = f.next;
            }
            return false;
        }

        private boolean isNeedInQueue() {
            if(state.get()!=0 || head.get().next != null || head.get() != tail.get() || state.get()!=0){
                return true;
            }
            return false;
        }

        /**
         * Only the forward link is set. Nodes built here have no predecessor and must not reach
         * cancel, which reads it. acquireQueued, the only caller, never cancels.
         */
        private Node enqueue(Thread thread){
            final Node node = new Node(thread);
            Node t;
            for(;;){
                t = tail.get();
                if(tail.compareAndSet(t, node)) {
                    // link forward
                    t.next = node;
                    return node;
                }
            }
        }

        private Node enqueueCancellable(Thread thread){
            final Node node = new Node(thread);
            Node t;
            for(;;){
                t = tail.get();
                // The predecessor is set before the CAS, so it is already in place once the node
                // becomes the tail. cancel relies on it to unlink the node.
                node.prev = t;
                if(tail.compareAndSet(t, node)) {
                    // link forward
                    t.next = node;
                    return node;
                }
            }
        }

        // timed acquire through the wait queue
        private boolean tryAcquireQueued(Thread thread, long time) {
            final long end = System.nanoTime() + time;
            final Node node = enqueueCancellable(thread);
            boolean interrupted = false;
            for (;;) {
                if (node == head.get().next && state.get()==0 && state.compareAndSet(0, 1)) {
                    // this node becomes the new head
                    head.get().next = null;
                    head.set(node);
                    node.prev = null;
                    // clean
                    node.thread = null;
                    if (interrupted) {
                        thread.interrupt();
                    }
                    return true;
                }
                // mark the node as parked before parking
                if(0 == node.parked){
                    PARKED_UPDATER.compareAndSet(node, 0, 1);
                    // Re-checking the lock after setting the flag stops a release that saw the
                    // flag at 0 from leaving this thread parked with the lock free.
                    continue;
                }
                time = end - System.nanoTime();
                if (time <= 0) {
                    cancel(node);
                    if (interrupted) {
                        thread.interrupt();
                    }
                    return false;
                }
                // parkNanos may return early or without cause. The deadline is checked again and
                // the loop retries the lock.
                LockSupport.parkNanos(time);
                time = end - System.nanoTime();
                if (time <= 0) {
                    cancel(node);
                    if (interrupted) {
                        thread.interrupt();
                    }
                    return false;
                }
                // remember the interrupt and restore it on return
                if (1 == node.parked && thread.isInterrupted()) {
                    //reset interrupt
                    Thread.interrupted();
                    if (!interrupted) {
                        interrupted = true;
                    }
                }
            }
        }

        private void lock(){
            strategy.lock();
        }

        private void acquireQueued(Thread thread){
            final Node node = enqueue(thread);
            boolean interrupted = false;
            for (;;) {
                // Only the node right behind the head may take the lock, so queued threads acquire
                // in arrival order. A non-queued thread can still take a lock freed in between.
                if (node == head.get().next && state.get()==0 && state.compareAndSet(0, 1)) {
                    // this node becomes the new head
                    head.get().next = null;
                    head.set(node);
                    if (interrupted) {
                        thread.interrupt();
                    }
                    return;
                }
                // mark the node as parked before parking
                if(0 == node.parked){
                    PARKED_UPDATER.compareAndSet(node, 0, 1);
                    // The continue makes the lock be checked again after the flag becomes 1. A
                    // release that ran while the flag was still 0 did not unpark this thread, so
                    // parking at once could sleep while the lock is free.
                    continue;
                }
                // remember the interrupt and restore it once the lock is taken
                if (thread.isInterrupted()) {
                    //reset interrupt
                    Thread.interrupted();
                    if (!interrupted) {
                        interrupted = true;
                    }
                }
                // The interrupt status was cleared above because park returns at once while it is
                // set. Left set, this loop would spin without sleeping.
                LockSupport.park();
            }
        }

        private boolean acquireQueuedInterruptibly(Thread thread) {
            final Node node = enqueueCancellable(thread);
            for (;;) {
                if (node == head.get().next && state.get()==0 && state.compareAndSet(0, 1)) {
                    // this node becomes the new head
                    head.get().next = null;
                    head.set(node);
                    node.prev = null;
                    // clean
                    node.thread = null;
                    return true;
                }
                // mark the node as parked before parking
                if(0 == node.parked){
                    PARKED_UPDATER.compareAndSet(node, 0, 1);
                    continue;
                }
                LockSupport.park();
                // The interrupt status is left set on return, so the caller can still see it.
                if (thread.isInterrupted()) {
                    cancel(node);
                    return false;
                }
            }
        }

        // returns 0 when locked, 1 when interrupted, 2 on timeout
        private int acquireQueuedInterruptibly(Thread thread, long time) {
            final long end = System.nanoTime() + time;
            final Node node = enqueueCancellable(thread);
            int result = 0;
            for (;;) {
                if (node == head.get().next && state.get()==0 && state.compareAndSet(0, 1)) {
                    // this node becomes the new head
                    head.get().next = null;
                    head.set(node);
                    node.prev = null;
                    // clean
                    node.thread = null;
                    return result;
                }
                // mark the node as parked before parking
                if(0 == node.parked){
                    PARKED_UPDATER.compareAndSet(node, 0, 1);
                    continue;
                }
                time = end - System.nanoTime();
                if (time <= 0) {
                    result = 2;
                } else {
                    LockSupport.parkNanos(time);
                    time = end - System.nanoTime();
                    if (time <= 0) {
                        result = 2;
                    } else if (thread.isInterrupted()) {
                        result = 1;
                    }
                }
                if (result != 0) {
                    cancel(node);
                    return result;
                }
            }
        }

        private void release(){
            // The state is cleared before the queue is read, so any waiter that checks after this
            // point finds the lock free.
            state.set(0);
            final Node n = head.get().next;
            if (n != null && !n.cancelled) {
                // Only a node whose flag is 1 is woken. A node still at 0 has not parked yet and
                // will see the free lock on its re-check.
                if (1 == n.parked) {
                    wakeIfFirst(n);
                }
            }
        }

        private void wakeIfFirst(Node n){
            if(n != null && !n.cancelled){
                if(1 == n.parked){
                    // only the first node in the queue is woken
                    if(n != head.get().next) {
                        return;
                    }
                    // Resetting the flag to 0 makes the woken thread set it again and retry the
                    // lock before it can park a second time.
                    PARKED_UPDATER.compareAndSet(n, 1, 0);
                    // The node is checked again because it may have taken the lock and become head
                    // after the first check.
                    if(n != head.get().next) {
                        return;
                    }
                    LockSupport.unpark(n.thread);
                }
            }
        }

        /**
         * The caller must hold the lock, because release releases it unconditionally.
         */
        private void await(Thread thread) {
            final Waiter waiter =new Waiter(thread);
            // The waiter is queued before the lock is released, so a signal sent just after the
            // release still finds it.
            addWaiter(waiter);
            release();
            boolean interrupted = false;
            while (waiter.signaled.get() == 0) {
                LockSupport.park();
                if (thread.isInterrupted()) {
                    Thread.interrupted();
                    if (!interrupted) {
                        interrupted = true;
                    }
                }
            }
            //signalled, take the lock again
            acquireQueued(thread);
            if (interrupted && !thread.isInterrupted())
                thread.interrupt();
        }

        private boolean await(Thread thread, long time) {
            if (time <= 0) {
                release();
                return false;
            }
            final long end = System.nanoTime() + time;
            final Waiter waiter =new Waiter(thread);
            addWaiter(waiter);
            release();
            boolean interrupted = false;
            while (waiter.signaled.get() == 0) {
                time = end - System.nanoTime();
                if (time <= 0) {
                    // The CAS on the waiter's own flag decides between timeout and signal. If it
                    // fails, a signal already chose this waiter, so it is handed to another waiter
                    // instead of being lost.
                    if (!waiter.signaled.compareAndSet(0, 1))
                        passSignal();
                    if (interrupted)
                        thread.interrupt();
                    return false;
                } else {
                    LockSupport.parkNanos(time);
                    time = end - System.nanoTime();
                    if (time <= 0) {
                        if (!waiter.signaled.compareAndSet(0, 1))
                            passSignal();
                        if (interrupted)
                            thread.interrupt();
                        return false;
                    } else if (thread.isInterrupted()) {
                        Thread.interrupted();
                        if (!interrupted) {
                            interrupted = true;
                        }
                    }
                }
            }
            // The finally restores the interrupt whether the lock is taken again or not.
            try {
                //signalled, take the lock again
                return tryAcquireQueued(thread, time);
            } finally {
                if (interrupted && !thread.isInterrupted())
                    thread.interrupt();
            }
        }

        private boolean awaitInterruptibly(Thread thread) {
            if (thread.isInterrupted()) {
                release();
                return false;
            }
            final Waiter waiter =new Waiter(thread);
            addWaiter(waiter);
            release();
            for(;;) {
                if (waiter.signaled.get() != 0 ) {
                    //signalled, take the lock again
                    return acquireQueuedInterruptibly(thread);
                } else {
                    LockSupport.park();
                    if(thread.isInterrupted()){
                        // pass an already taken signal on to the next waiter
                        if(!waiter.signaled.compareAndSet(0, 1))
                            passSignal();
                        return false;
                    }
                }
            }
        }

        // returns 0 when locked, 1 when interrupted, 2 on timeout
        private int awaitInterruptibly(Thread thread, long time) {
            if (time <= 0) {
                release();
                return 2;
            }
            if (thread.isInterrupted()) {
                release();
                return 1;
            }
            final long end = System.nanoTime() + time;
            final Waiter waiter =new Waiter(thread);
            addWaiter(waiter);
            release();
            int result = 0;
            for(;;) {
                if (waiter.signaled.get() != 0 ) {
                    break;
                } else {
                    time = end - System.nanoTime();
                    if (time <= 0) {
                        result = 2;
                    } else {
                        LockSupport.parkNanos(time);
                        time = end - System.nanoTime();
                        if (time <= 0) {
                            result = 2;
                        } else if (thread.isInterrupted()) {
                            result = 1;
                        }
                    }
                    if (result != 0) {
                        // pass an already taken signal on to the next waiter
                        if(!waiter.signaled.compareAndSet(0, 1))
                            passSignal();
                        return result;
                    }
                }
            }
            // Reacquiring shares the deadline of the wait, so the whole call never waits longer
            // than the time given.
            return acquireQueuedInterruptibly(thread, time);
        }

        /**
         * Entries are walked without being removed. The first waiter whose flag is still 0 is
         * woken, and waiters already taken are passed over.
         */
        private synchronized void passSignal() {
            WaiterNode h = waitHead;
            if (h == null)
                return;
            while (h != null) {
                Waiter waiter = h.waiter;
                if (waiter == null)
                    break;
                if (waiter.signaled.get() == 0 && waiter.signaled.compareAndSet(0, 1)) {
                    LockSupport.unpark(waiter.thread);
                    break;
                }
                h = h.next;
            }
        }

        private void signal() {
            // waitHead is volatile, so this check outside the monitor sees the latest head. It is
            // repeated under the monitor before any entry is removed.
            if (waitHead != null) {
                synchronized (this) {
                    do {
                        Waiter waiter;
                        if (waitHead != null) {
                            waiter = pollWaiter();
                        } else
                            break;
                        // A waiter whose flag is already 1 timed out, was interrupted or was
                        // signalled. It is dropped and the next one is tried, so one signal wakes
                        // at most one waiting thread.
                        if (0 == waiter.signaled.get() && waiter.signaled.compareAndSet(0, 1)) {
                            LockSupport.unpark(waiter.thread);
                            break;
                        }
                    }while (true);
                }
            }
        }

        /**
         * Every entry is removed, and each waiter still at 0 is flagged and woken.
         */
        private void signalAll() {
            if (waitHead != null) {
                synchronized (this) {
                    while (waitHead != null) {
                        Waiter waiter = pollWaiter();
                        if (waiter.signaled.get() == 0 && waiter.signaled.compareAndSet(0, 1))
                            LockSupport.unpark(waiter.thread);
                    }
                }
            }
        }

        /**
         * Appending happens under the monitor. Into an empty queue, the entry becomes both head
         * and tail.
         */
        private void addWaiter(Waiter waiter) {
            final WaiterNode move = new WaiterNode(waiter);
            synchronized (this) {
                if (waitTail != null) {
                    waitTail.next = move;
                    waitTail = move;
                } else {
                    waitHead = waitTail = move;
                }
            }
        }

        /**
         * The caller must hold the monitor, and waitHead must be non-null. Removing the last entry
         * clears the tail too.
         */
        private Waiter pollWaiter() {
            Waiter x = waitHead.waiter;
            WaiterNode h = waitHead.next;
            waitHead.waiter = null;
            waitHead.next = null;
            if (h == null)
                waitHead = waitTail = null;
            else
                waitHead = h;
            return x;
        }

        // unlinks a cancelled node and wakes its successor when needed
        private void cancel(Node node){
            // The cancelled flag is set first, so a release running now skips this node. The
            // successor is woken below instead.
            node.cancelled = true;
            boolean wasFirst = false;
            Node next = null;
            // Splicing runs under the monitor so two neighbours cancelling at once cannot rewrite
            // the same links.
            synchronized (this) {
                for (;;) {
                    if (!wasFirst && node == head.get().next) {
                        wasFirst = true;
                    }
                    final Node p = node.prev;
                    next = node.next;
                    if(next != null){
                        if(p != null){
                            //backward direction
                            p.next = next;
                        }
                        //forward direction
                        if (next != null) {
                            next.prev = p;
                        }
                        break;
                    }else{
                        // node is the tail: move the tail back to its predecessor
                        p.next = null;
                        // p must be non-null here, which holds only for nodes built by enqueueCancellable.
                        // If the CAS fails, a node was appended behind this one. The loop repeats
                        // and splices it to p once its forward link is set.
                        if(tail.compareAndSet(node, p)){
                            break;
                        }else{
                            continue;
                        }
                    }
                }
            }
            // If the cancelled node was first, a release may already have skipped it. Waking the
            // next node keeps that wake-up from being lost.
            if(wasFirst || (next != null && next == head.get().next) )
            {
                wakeIfFirst(next);
            }
            // unlink
            node.prev = null;
            node.next = null;
            node.thread = null;
        }

        /**
         * A waiter counts as signalled once its flag moves from 0 to 1. Whoever wins that CAS
         * decides the outcome.
         */
        private class Waiter {
            private final Thread thread;
            private final AtomicInteger signaled = new AtomicInteger();

            private Waiter(Thread t) {
                this.thread = t;
            }
        }

        private class WaiterNode {
            private Waiter waiter;
            private WaiterNode next;

            private WaiterNode(Waiter an) {
                this.waiter = an;
            }
        }

        private class Node{
            private Node prev;
            private Thread thread;
            private volatile Node next;

            private volatile boolean cancelled;
            volatile int parked;
            private Node() {}
            private Node(Thread t) {
                this.thread = t;
            }
        }
    }
    public interface Iterator<E> {
        boolean hasNext();
        E next();
        void remove();
    }

    public static class Semaphore {
        private final long capacity;
        private final AtomicLong permits;
        private final AtomicReference<Node> head;
        private final AtomicReference<Node> tail;
        private static final AtomicIntegerFieldUpdater<Node> PARKED_UPDATER = AtomicIntegerFieldUpdater.newUpdater(Node.class,
                "parked");

        public Semaphore(long permitNumber) {
            head = new AtomicReference<>();
            tail = new AtomicReference<>();
            Node node = new Node();
            head.set(node);
            tail.set(node);
            // Capacity is at least 1, so 0 or a negative count becomes 1. head and tail
            // start on one shared empty node, and the first waiter is linked after it.
            if (permitNumber <= 1L) {
                this.capacity = 1L;
                permits = new AtomicLong(1);
            } else {
                this.capacity = permitNumber;
                permits = new AtomicLong(permitNumber);
            }
        }

        public long getPermitSize() {
            return permits.get();
        }

        public boolean tryAcquire() {
            long p;
            do {
                p = permits.get();
                if (p <= 0L)
                    return false;
            } while (!permits.compareAndSet(p, p - 1));
            return true;
        }

        public boolean tryAcquire(long permitNumber) {
            if (permitNumber <= 0L || permitNumber > capacity)
                return false;

            long p;
            do {
                p = permits.get();
                if (p < permitNumber)
                    return false;
            } while (!permits.compareAndSet(p, p - permitNumber));
            return true;
        }

        public void acquire() {
            long current = permits.get();
            if (current > 0L && permits.compareAndSet(current, current - 1))
                return;

            Thread thread = Thread.currentThread();
            // An interrupt seen while waiting is remembered and re-asserted on return. acquire
            // never returns early because of it.
            boolean interrupted = false;
            int spins = 2;
            // Spins 23 rounds before queueing, with the spin count growing by 30 each round: 2,
            // 32, ... 662. Spinning holds the monitor of permits, so concurrent spinners take turns.
            for (int i = 0; i < 23;i++) {
                current = permits.get();
                if (current > 0L && permits.compareAndSet(current, current - 1)) {
                    if (interrupted)
                        thread.interrupt();
                    return;
                }

                if (thread.isInterrupted()) {
                    interrupted = true;
                    Thread.interrupted(); // clear interrupted status so that later parking is not skipped;
                }

                synchronized (permits) {
                    for (int k = 0;k < spins;++k)
                        Thread.onSpinWait();
                }

                if (spins < 6939)
                    spins += 30;
                else
                    spins =3199;
            }
            
            acquireQueued(thread);
            if (interrupted)
                thread.interrupt();
        }

        /**
         * Out-of-range counts throw Error here, while tryAcquire(long) and
         * acquireInterruptibly(long) return false for the same values.
         */
        public void acquire(long permitNumber) {
            if (permitNumber <= 0L)
                throw new Error("permitNumber less than 1");

            if (permitNumber > capacity)
                throw new Error("permitNumber size exceeds maximum");

            for (;;) {
                long current = permits.get();
                if (current < permitNumber)
                    break;
                if (permits.compareAndSet(current, current - permitNumber))
                    return;
            }
            acquireQueued(permitNumber);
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
                long current = permits.get();
                if (current > 0L && permits.compareAndSet(current, current - 1))
                    return true;

                synchronized (permits) {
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

            return acquireQueuedInterruptibly(thread);
        }

        public boolean acquireInterruptibly(long permitNumber) {
            if (permitNumber <= 0L || permitNumber > capacity)
                return false;

            Thread thread = Thread.currentThread();
            if (thread.isInterrupted())
                return false;

            long current;
            do {
                current = permits.get();
                if (current < permitNumber)
                    return acquireQueuedInterruptibly(permitNumber, thread);
            } while (!permits.compareAndSet(current, current - permitNumber));
            return true;
        }

        /**
         * Permits are capped at capacity. When the count is already capacity the loop exits without
         * a change, so with capacity = 3 a release at 3 leaves 3. The first queued waiter is still
         * checked for a wake-up.
         */
        public void release() {
            long current, next;
            do {
                current = permits.get();
                next = current + 1L;
                // Prevent abnormal increase in permit due to duplicate release;
            } while (next <= capacity && !permits.compareAndSet(current, next));
            
            Node successor = head.get().next;
            if (successor != null && 1 == successor.parked)
                wakeIfFirst(successor);
        }

        /**
         * Adds all permits in one step when they fit under capacity, otherwise one at a time until
         * capacity is reached or the count is spent. With capacity = 5, 3 held and 4 released: 7
         * does not fit, so 3 becomes 4, then 5, and the rest is dropped.
         */
        public void release(long permitNumber) {
            if (permitNumber <= 0L)
                return;
            if (permitNumber > capacity)
                throw new Error("permitNumber size exceeds maximum");
            do {
                long current = permits.get();
                // First just try add permits;
                long next = current + permitNumber;
                if (next <= capacity) {
                    if (!permits.compareAndSet(current, next))
                        continue;
                } else {
                    // If the permits cannot be added directly, try releasing one by one;
                    next = current + 1L;
                    // Prevent abnormal increase in permits due to duplicate release;
                    if (next <= capacity && (!permits.compareAndSet(current, next) ||
                            (--permitNumber != 0L && next != capacity)))
                        continue;
                }
                break;
            } while (true);
            
            Node successor = head.get().next;
            if (successor != null && 1 == successor.parked)
                wakeIfFirst(successor);
        }



        private void acquireQueued(Thread thread) {
            Node node = enqueue(thread);
            long current;
            boolean interrupted = false;
            do {
                // Only the node directly after head may take a permit, so waiters are served in
                // queue order. On success the old head's link is cleared and this node becomes
                // head.
                if (node == head.get().next && 0L < (current = permits.get()) &&
                        permits.compareAndSet(current, current - 1)) {
                    // Make the node the new head and unlink the old one.
                    head.get().next = null;
                    head.set(node);
                    if (0L < permits.get())
                        wakeIfFirst(node.next);
                    if (interrupted)
                        thread.interrupt();
                    return;
                }

                // A node parks only once its parked flag is 1. The first pass only sets it to 1 and
                // loops to retry the permit, so a release that ran before the flag was set is not
                // missed, because release reads the flag only after adding its permit.
                if (1 == node.parked) {
                    if (thread.isInterrupted()) {
                        Thread.interrupted(); // clear interrupted status so that parking is not skipped;
                        if (!interrupted)
                            interrupted = true;
                    }
                    LockSupport.park();
                } else
                    PARKED_UPDATER.compareAndSet(node, 0, 1);
            } while (true);
        }

        /**
         * When fewer than n permits are available they are taken one by one, and those already
         * taken count toward n. For example, n = 3 with 1 available leaves n = 2 to wait for. They
         * stay taken while the thread parks.
         */
        private void acquireQueued(long n) {
            Thread thread = Thread.currentThread();
            Node node = enqueue(thread);
            long current;
            boolean interrupted = false;
            do {
                if (node == head.get().next && 0L < (current = permits.get())) {
                    boolean done;
                    if (n <= current) {
                        // The 'current' permit is at least the required n, request directly.
                        if (!permits.compareAndSet(current, current - n))
                            continue;
                        done = true;
                    } else
                        // Otherwise take the permits one at a time.
                        done = permits.compareAndSet(current, current - 1) && --n == 0L;

                    if (done) {
                        // Make the node the new head and unlink the old one.
                        head.get().next = null;
                        head.set(node);
                        if (0L < permits.get())
                            wakeIfFirst(node.next);
                        node.thread = null;
                        if (interrupted)
                            thread.interrupt();
                        return;
                    }
                }

                if (1 == node.parked) {
                    if (thread.isInterrupted()) {
                        Thread.interrupted(); // clear interrupted status so that parking is not skipped;
                        if (!interrupted)
                            interrupted = true;
                    }
                    LockSupport.park();
                } else
                    PARKED_UPDATER.compareAndSet(node, 0, 1);
            } while (true);
        }


        private boolean acquireQueuedInterruptibly(Thread thread) {
            Node node = enqueueCancellable(thread);
            long current;
            do {
                if (node == head.get().next && 0L < (current = permits.get()) &&
                        permits.compareAndSet(current, current - 1)) {
                    // Make the node the new head and unlink the old one.
                    head.get().next = null;
                    head.set(node);
                    if (0L < permits.get())
                        wakeIfFirst(node.next);
                    node.prev = null;
                    node.thread = null;
                    return true;
                }

                if (1 == node.parked) {
                    LockSupport.park();
                    if (thread.isInterrupted()) {
                        cancel(node);
                        return false;
                    }
                } else
                    PARKED_UPDATER.compareAndSet(node, 0, 1);
            } while (true);
        }

        /**
         * Works like acquireQueued(long) but can be cancelled. released counts permits taken one by one. On
         * interrupt the node is unlinked and those permits go back through release, so an
         * interrupted call holds none.
         */
        private boolean acquireQueuedInterruptibly(long n, Thread thread) {
            Node node = enqueueCancellable(thread);
            long current, released = 0L;
            do {
                if (node == head.get().next && 0L < (current = permits.get())) {
                    boolean done;
                    if (n <= current) {
                        if (!permits.compareAndSet(current, current - n))
                            continue;
                        done = true;
                    } else if (!permits.compareAndSet(current, current - 1))
                        done = false;
                    else if (--n != 0L) {
                        // Remember the permits taken so far, they are given back on interruption.
                        ++released;
                        done = false;
                    } else
                        done = true;

                    if (done) {
                        // Make the node the new head and unlink the old one.
                        head.get().next = null;
                        head.set(node);
                        if (0L < permits.get())
                            wakeIfFirst(node.next);
                        node.prev = null;
                        node.thread = null;
                        return true;
                    }
                }
                if (1 == node.parked) {
                    LockSupport.park();
                    if (thread.isInterrupted()) {
                        cancel(node);
                        release(released);
                        return false;
                    }
                } else
                    PARKED_UPDATER.compareAndSet(node, 0, 1);
            } while (true);
        }

        /**
         * The old tail is linked to the node only after the CAS on tail. For a moment the node
         * is reachable from tail but not from its predecessor.
         */
        private Node enqueue(Thread thread) {
            Node pred, node = new Node(thread);
            do {
                pred = tail.get();
            } while (!tail.compareAndSet(pred, node));
            pred.next = node;
            return node;
        }

        /**
         * Unlike enqueue this stores the predecessor in node.prev before the node is
         * published. cancel needs it to relink the queue on cancellation.
         */
        private Node enqueueCancellable(Thread thread) {
            Node pred, node = new Node(thread);
            do {
                pred = tail.get();
                node.prev = pred;
            } while (!tail.compareAndSet(pred, node));
            pred.next = node;
            return node;
        }

        /**
         * cancelled is set first so wakeIfFirst never unparks a cancelled node. Relinking runs
         * under this object's monitor so two cancellations cannot splice the same neighbours at
         * once.
         */
        private void cancel(Node node) {
            node.cancelled = true;
            Node pred, successor = null;
            boolean isHead = false;
            synchronized (this) {
                // If tail moved because a node was appended behind this one, the loop runs
                // again and that new successor is spliced to pred.
                do {
                    if (!isHead && node == head.get().next)
                        isHead = true;

                    pred = node.prev;
                    successor = node.next;
                    if (successor != null) {
                        // The node is not the tail: link its predecessor and successor directly.
                        if (pred != null)
                            pred.next = successor;
                        if (successor != null)
                            successor.prev = pred;
                        break;
                    }
                    // If successor is null, meaning node is tail, try to remove it from the queue;
                    pred.next = null;
                } while (!tail.compareAndSet(node, pred));
            }

            // If the cancelled node was first in line, or its successor now is, the successor is
            // woken so available permits are not left waiting.
            if (isHead || (successor != null && successor == head.get().next))
                wakeIfFirst(successor);

            node.prev = null;
            node.next = null;
            node.thread = null;
        }


        /**
         * Wakes a waiter only if it is not cancelled, has parked at 1 and is first after
         * head. The flag goes back to 0 before unpark so the waiter retries once more before
         * parking. The second head check skips the unpark if the head moved in between.
         */
        private void wakeIfFirst(Node node) {
            if (node != null && !node.cancelled && 1 == node.parked) {
                if (node != head.get().next)
                    return;

                PARKED_UPDATER.compareAndSet(node, 1, 0);

                if (node != head.get().next)
                    return;

                LockSupport.unpark(node.thread);
            }
        }

        private class Node {
            private Node prev;
            private Thread thread;
            private volatile Node next;
            private volatile boolean cancelled;
            volatile int parked;

            private Node() { }

            private Node(Thread t) {
                this.thread = t;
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
		private final TaskQueue[] queues;
		/**queues掩码转数组下标*/
		private final int mask;
		/**锁*/
		private final Mutex mutex;
		/**是否守护线程*/
		private volatile boolean daemon;
		/**Node状态原子更新*/
		private static final AtomicIntegerFieldUpdater<Node> STATE_UPDATER = AtomicIntegerFieldUpdater.newUpdater(Node.class,
				"state");
		/**等待线程原子更新*/
		private static final AtomicReferenceFieldUpdater<TaskQueue,Thread> WAITER_UPDATER = AtomicReferenceFieldUpdater.newUpdater(TaskQueue.class,
				Thread.class,"waiter");
		/**移除指定任务原子更新目标*/
		private static final AtomicReferenceFieldUpdater<ThreadPool,Object> TARGET_UPDATER = AtomicReferenceFieldUpdater.newUpdater(ThreadPool.class,
				Object.class,"target");
		/**移除指定任务目标，可能为Runnable，可能为Callable，也可能是Future，总之是自定义的对象*/
		private volatile Object target;
		/**线程keepAlive纳秒*/
		private static final long KEEP_ALIVE_NANOS = 300_000_000_000L;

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
			mask = threadMaxSize - 1;
			queues = new TaskQueue[threadMaxSize];
			for (int i = 0; i < threadMaxSize; ++i) {
				queues[i] = new TaskQueue(i , this);
			}
			//注意上面的设置有顺序的。
			for(int i=0;i<threadMaxSize;i++){
				queues[i].startCore();
			}
			mutex = new Mutex(false);
			daemon = false;
		}
		
		/**把Runnable任务放入当前线程对应的队列中执行*/
		public void execute(Runnable r) {
			if(r==null){
				return;
			}
			Thread current = Thread.currentThread();
			queues[queueIndex(current)].execute(current, r);
		}

		/**创建并返回一个Future代表一个执行的任务(一般都可以在execute中解决问题)*/
		public <T> Future<T> submit(Runnable r) {
			if(r==null){
				return null;
			}
			Thread current = Thread.currentThread();
			return queues[queueIndex(current)].submit(current, r);
		}

		/**创建并返回一个Future代表一个执行的任务*/
		public <T> Future<T> submit(Callable<T> c) {
			if(c == null) {
				return null;
			}
			Thread current = Thread.currentThread();
			return queues[queueIndex(current)].submit(current, c);
		}
		
		/**设置是否守护线程*/
		public void setDaemon(boolean daemon){
			Thread thread = Thread.currentThread();
			TaskQueue[] queueArray = queues;
			int count = queueArray.length;
			mutex.lock();
			try {
				if(daemon == this.daemon){
					return;
				}else{
					this.daemon = daemon;
				}
				// The daemon flag only affects cores created by startCore. Stopping every current
				// core lets the replacements pick up the new flag.
				for(int i=0; i< count; i++){
					queueArray[i].stopCore(thread,true);
				}
			}finally {
				mutex.release();
			}
		}
		
		/**当前线程数量*/
		public long getThreadCount(){
			int count = 0;
			TaskQueue[] queueArray = queues;
			int n = queueArray.length;
			for(int i=0; i<n; i++){
				if(queueArray[i].core != null){
					count ++;
				}
			}
			return count;
		}
		
		/**准备运行任务数量*/
		public long getRunnableCount(){
			long sum = 0;
			TaskQueue[] queueArray = queues;
			int count = queueArray.length;
			for(int i=0; i<count; i++){
				sum += queueArray[i].count;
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
			int own = queueIndex(Thread.currentThread());
			TaskQueue[] queueArray = queues;
			int count = queueArray.length;
			boolean removed = false;
			mutex.lock();
			try {
				// The target is published before scanning. Whoever clears it first with
				// compare-and-set owns the removal: a queue that unlinks the node, or a worker
				// that skips it.
				target = o;
				if(queueArray[own].remove(o)) {
					removed = true;
				}else {
					for(int i=0; i<count; i++){
						if(own != i && queueArray[i].remove(o)) {
							removed = true;
							break;
						}
					}
				}
				//找到时target已被清空；仍未清空则在这里清空，清空失败说明任务已被工作线程跳过。
				if(target != null) {
					if(TARGET_UPDATER.compareAndSet(this, o, null)) {
						removed = false;
					}else {
						removed = true;
						target = null;
					}
				}else {
					removed = true;
				}
			}finally  {
				mutex.release();
			}
			return removed;
		}

		/**等待全部任务运行完毕*/
		public void awaitAllRunnable() {
			int spins = 30;
			TaskQueue[] queueArray = queues;
			int count = queueArray.length;
			synchronized(mutex) {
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
			TaskQueue[] queueArray = queues;
			int count = queueArray.length;
			mutex.lock();
			try{
				for(int i=0; i< count; i++){
					queueArray[i].stopCore(current,true);
				}
			}finally {
				mutex.release();
			}
		}

		/**清空target，成功返回true*/
		private boolean clearTarget(Object o) {
			return TARGET_UPDATER.compareAndSet(this, o, null);
		}
		
		/**根据线程hashCode运算出ThreadPool.queues的数组下标*/
		private int queueIndex(Thread thread){
			int h = thread.hashCode();
			// The high bits are folded into the low bits, and the mask keeps the index within
			// 0..mask. For example, with 8 queues h = 0x12345 gives 0x12344 & 7 = 4.
			return mask & (h ^ (h >>> 16));
		}

		/**线程队列*/
		private class TaskQueue{
			/**存放线程任务的单向链表*/
			private Node head;
			/**任务线程*/
			private volatile ThreadCore core;
			/**任务数量*/
			volatile long count;
			/**自己在ThreadPool.queues中的下标*/
			private final int index;
			/**简单的自旋锁*/
			private final SpinLock spinLock;
			/**线程池对象*/
			private final ThreadPool pool;
			/**等待者*/
			volatile Thread waiter;
			
			private TaskQueue(int index , ThreadPool pool){
				this.index = index;
				this.spinLock = new SpinLock();
				this.pool = pool;
			}

			private void execute(Thread thread,Runnable r) {
				enqueue(thread,new Node(r));
			}
			
			private <T> Future<T> submit(Thread thread,Runnable r) {
				Future<T> f = new Future<T>(new Node(r, thread), this);
				enqueue(thread,f.node);
				return f;
			}
			
			private <T> Future<T> submit(Thread thread,Callable<T> c) {
				Future<T> f = new Future<T>(new Node(c, thread), this);
				enqueue(thread,f.node);
				return f;
			}
			
			private boolean enqueue(Thread thread,Node node) {
				boolean isSignal = false;
				spinLock.lock(thread);
				try{
					if(core == null){
						if(waiter !=null) {
							LockSupport.unpark(waiter);
							waiter = null;
						}
						startCore();
					}
					// New nodes go right after the head, so the head never moves while another
					// thread holds the list.
					if(head == null){
						head = node;
					}else{
						//插入到头节点之后
						node.next = head.next;
						head.next = node;
					}
					// Only the 0-to-1 transition marks a signal. Either way, the compare-and-set
					// on the waiter ensures it is unparked at most once per registration.
					if(0 == count++){
						isSignal  = true;
					}
				}finally {
					spinLock.unlock();
				}
				if(isSignal) {
					thread = waiter;
					if(thread != null && WAITER_UPDATER.compareAndSet(this, thread, null)) {
						LockSupport.unpark(thread);
					}
				}else if((thread = waiter) != null && WAITER_UPDATER.compareAndSet(this, thread, null)) {
					LockSupport.unpark(thread);
				}
				return true;
			}
			
			/**分批取出任务，空闲会等待*/
			private Node take(Thread thread) {
				// Stealing is tried only when this queue looks empty and its spin lock reads 0.
				if(0 == count && spinLock.state==0) {
					Node re = stealOrAwait(thread);
					if(re != null) {
						return re;
					}
				}
				spinLock.lock(thread);
				try {
					if(0 == count){
						return null;
					}
					//一次取走整条链表
					count = 0;
					Node re = head;
					head = null;
					return re;
				}finally {
					spinLock.unlock();
				}
			}
			
			/**窃取任务，够6个则取走6个，否则取走1个。*/
			private Node steal(Thread thread) {
				spinLock.lock(thread);
				try{
					if(0 == count){
						return null;
					}
					Node re = head;
					// The list is walked five links to reach the sixth node, and the chain is cut
					// after it. This relies on the counter matching the list length, so six or
					// more counted tasks means six real nodes.
					if(6 <= count){
						count -= 6;
						Node temp = re;
						temp = temp.next;
						temp = temp.next;
						temp = temp.next;
						temp = temp.next;
						temp = temp.next;
						head = temp.next;
						temp.next = null;
						return re;
					}else{
						count -= 1;
						head = head.next;
						re.next = null;
						return re;
					}
				}finally {
					spinLock.unlock();
				}
			}
			
			private Node stealOrAwait(Thread thread){
		        TaskQueue[] th = pool.queues;
		        int index = this.index;
		        int length = pool.mask;
		        // At most min(10, mask) other queues are tried. With 4 queues (mask = 3)
		        // starting from index 2, the order is 3, 0, 1, and the wrap means a queue never
		        // steals from itself.
		        int forNumber = 10 < length ? 10 : pool.mask;
		        //依次尝试从其它队列窃取任务
		        for(int i=0; i<forNumber; i++){
		        	if(index < length){
		        		index++;
		        	}else{
		        		index = 0;
		        	}
		            if (0 != th[index].count) {
		            	Node work = th[index].steal(thread);
		            	if(work != null){
		            		return work;
		            	}
		            }
		        }
		        if(0 == count && spinLock.state==0) {
		            long time = KEEP_ALIVE_NANOS;
		            long endTime = System.nanoTime() + time;
		            while(0 == count && spinLock.state==0) {
		                // The thread registers itself as waiter first, then rechecks the condition
		                // before parking. A producer that enqueues in between therefore sees a
		                // waiter to unpark.
		                if(waiter == null) {
		                    waiter = thread;
		                    continue;
		                }
		            	LockSupport.parkNanos(time);
		                time = endTime - System.nanoTime();
		            	// After the 300 s keepAlive with still no work, the core stops itself. A
		            	// later enqueue finds no core and starts a new one.
		            	if(time <= 0 && 0 == count && spinLock.state==0) {
		            		stopCore(thread, false);
		            		return null;
		            	}
		            	ThreadCore tce = core;
		        		if(tce != null && tce.stopped) {
		        			return null;
		        		}
		            }
	            }
	            return null;
			}
			
			/**在队列中移除任务，可能为Runnable，可能为Callable，也可能是Future，总之是自定义的对象，移除后自动toNull*/
			private boolean remove(Object o) {
				if(o == null) {
					return false;
				}
				Node prev = null;
				spinLock.lock();
				try {
					if(0 == count){
						return false;
					}
					for(Node h = head; h != null; h = h.next) {
						if(pool.target == null) {
							return false;
						}
						// Both equals on the task and identity with the published target must
						// hold. The compare-and-set in clearTarget then decides the winner against a
						// worker that may reach the same node.
						if(o.equals(h.task) && o == pool.target) {
							if(clearTarget(o)) {
								h.task = null;
								if(h != head) {
									prev.next = h.next;
								}else {
									head = head.next;
								}
								// State 3 marks the task as removed. Only nodes with a submitter
								// thread, which come from submit, have anyone to wake.
								if(h.submitter != null){
									if(h.state == 0) {
										if(!STATE_UPDATER.compareAndSet(h, 0, 3)) {
											h.state = 3;
											LockSupport.unpark(h.submitter);
										}
									}else {
										h.state = 3;
										LockSupport.unpark(h.submitter);
									}
								}
								count--;
								return true;
							}else {
								return false;
							}
						}
						prev = h;
					}
				}finally {
					spinLock.unlock();
				}
				return false;
			}
			
			/**停止队列的工作线程。
			 *  @param thread 当前线程
			 *  @param isAdmin 为true时只要有线程就停止，否则只在队列没有任务时停止*/
			private void stopCore(Thread thread,boolean isAdmin) {
				spinLock.lock(thread);
				try {
					ThreadCore tce = core;
					if(isAdmin){
						if(tce == null){
							return;
						}
					}else if(0 == count && tce != null){
						//停止后再添加新任务，队列发现core不在会新建core。
					}else{
						return;
					}
					tce.stopped = true;
					LockSupport.unpark(tce);
					tce.realInterrupt();
				}finally {
					spinLock.unlock();
				}
			}
			
			private void startCore() {
				core = new ThreadCore();
				core.setDaemon(ThreadPool.this.daemon);
				core.start();
			}
			
			private boolean isExistRunnable(){
				if(waiter==null && core != null) {
					return true;
				}
				if(0 == count && spinLock.state==0) {
					return false;
				}
				return true;
			}
			
			/**队列的工作线程，取出任务链表依次执行。*/
			private class ThreadCore extends Thread{
				private volatile boolean stopped = false;

				@Override
				public void run(){
					Thread t = Thread.currentThread();
					Node node = null;
					while(!stopped){
						node = TaskQueue.this.take(t);
						if(node == null) {
							continue;
						}
						for(;;){
							// A node whose task is the published removal target is skipped rather
							// than run. Winning the compare-and-set on the target tells
							// removeRunnable the task was dropped, and any Future submitter is
							// still marked removed (3) so it does not wait forever.
							if(pool.target != null && node.task == pool.target) {
								if(clearTarget(node.task)) {
									if(node.submitter != null) {
										finish(node, 3);
									}
									if(node.next != null) {
										node = node.next;
										continue;
									}else {
										node = null;
										break;
									}
								}
							}
							int state = 2;
							try{
								if(node.task instanceof Runnable) {
									((Runnable) node.task).run();
								}else {
									node.task = ((Callable<?>) node.task).call();
								}
							}catch(Throwable e){
								e.printStackTrace();
								state = 3;
							}
							if(node.submitter != null) {
								finish(node, state);
							}
							if(node.next != null) {
								node = node.next;
							}else {
								node = null;
								break;
							}
						}
					}
					// Tasks may arrive between the loop ending and this lock. In that case a fresh
					// core is started so they are not stranded; otherwise the slot is cleared for
					// the next enqueue.
					spinLock.lock();
					try {
						waiter = null;
						if(0 == count){
							core = null;
						}else{
							startCore();
						}
					} finally {
						spinLock.unlock();
					}
				}

				private void finish(Node tn, int state) {
					// If the state is still 0, the compare-and-set to state alone records the end.
					// If the state is anything else, or it changes under the compare-and-set, it
					// is overwritten with state and the submitter is unparked.
					if(tn.state == 0) {
						if(!STATE_UPDATER.compareAndSet(tn, 0, state)) {
							tn.state = state;
							LockSupport.unpark(tn.submitter);
						}
					}else {
						tn.state = state;
						LockSupport.unpark(tn.submitter);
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
			private Object task;
			/**链表下一节点*/
			private Node next;
			/**提交Future任务的线程，任务完成或被移除时唤醒它，execute提交的任务为null*/
			private Thread submitter;
			/**状态为0，task运行完了是2，任务被移除或抛出异常就是3*/
			volatile int state;
			
			private Node(Object task) {
				this.task = task;
			}
			
			private Node(Object task,Thread thread) {
				this.submitter = thread;
				this.task = task;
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

        // 任务状态 state: 0 未开始, 1 执行中, 2 完成, 3 取消或失败
        private final ThreadPool.Node node;
        private final ThreadPool.TaskQueue queue;

        /**
         * Handle to one pool task whose state follows the comment above. Between state
         * checks the waiting thread parks, so it re-reads the state only after an unpark, an
         * interrupt or a spurious wake-up.
         */
        public Future(ThreadPool.Node node, ThreadPool.TaskQueue queue) {
            this.node = node;
            this.queue = queue;
        }

        /**
         * Result is whatever removeRunnable reports for this task's node.
         */
        public boolean cancel() {
            return queue.pool.removeRunnable(node.task);
        }

        /**
         * Blocks until the task is done (true) or cancelled or failed (false). A pending
         * interrupt is cleared each round, because LockSupport.park returns at once while the
         * flag is set and the loop would spin. The flag is set again before returning.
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
                if (0 == node.state) {
                    ThreadPool.STATE_UPDATER.compareAndSet(node, 0, 1);
                } else if (1 == node.state) {
                    LockSupport.park();
                }

                if (2 == node.state) {
                    interrupted(isInterrupted, curThread);
                    return true;
                } else if (3 == node.state) {
                    interrupted(isInterrupted, curThread);
                    return false;
                }
            }
        }

        /**
         * time is in milliseconds; 5 gives a deadline 5,000,000 ns ahead. Returns 0 when done, 1
         * when the deadline passes and 2 when cancelled or failed. With time <= 0 it does not
         * wait and reports 1 for anything not done, a cancelled task included.
         */
        public int await(long time) {
            if (time <= 0) {
                return (2 == node.state) ? 0 : 1;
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

                    if (0 == node.state) {

                        ThreadPool.STATE_UPDATER.compareAndSet(node, 0, 1);

                    } else if (1 == node.state) {
                        time = end - System.nanoTime();
                        if (time <= 0) {
                            interrupted(isInterrupted, curThread);
                            return 1;
                        }
                        LockSupport.parkNanos(time);
                    }

                    if (2 == node.state) {
                        interrupted(isInterrupted, curThread);
                        return 0;
                    } else if (3 == node.state) {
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
         * returns 0 when done and 2 when cancelled or failed.
         */
        public int awaitInterruptibly() {

            Thread curThread = Thread.currentThread();
            for (; ; ) {

                // Checked before parking, since park would return at once while the flag is set.
                if (curThread.isInterrupted()) {
                    //中断异常
                    return 1;
                }

                if (0 == node.state) {
                    ThreadPool.STATE_UPDATER.compareAndSet(node, 0, 1);
                } else if (1 == node.state) {
                    LockSupport.park();
                }

                if (2 == node.state) {
                    //成功不中断
                    return 0;
                } else if (3 == node.state) {
                    //失败不中断
                    return 2;
                }
            }
        }

        /**
         * Waits like await and returns the stored result. null means cancelled, failed or a null
         * result; isCancelled tells a null result apart.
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

                if (0 == node.state) {

                    //开始执行
                    ThreadPool.STATE_UPDATER.compareAndSet(node, 0, 1);

                } else if (1 == node.state) {
                    LockSupport.park();
                }

                //完成中断
                if (2 == node.state) {
                    interrupted(isInterrupted, curThread);
                    return (V) node.task;
                } else if (3 == node.state) {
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
                return (2 == node.state) ? (V) node.task : null;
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

                    if (0 == node.state) {

                        ThreadPool.STATE_UPDATER.compareAndSet(node, 0, 1);//开始执行

                    } else if (1 == node.state) {
                        time = end - System.nanoTime();
                        if (time <= 0) {
                            interrupted(isInterrupted, curThread);
                            return null;
                        }
                        LockSupport.parkNanos(time);
                    }

                    if (2 == node.state) {
                        interrupted(isInterrupted, curThread);
                        return (V) node.task;
                    } else if (3 == node.state) {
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


                if (0 == node.state) {
                    //执行任务
                    ThreadPool.STATE_UPDATER.compareAndSet(node, 0, 1);
                } else if (1 == node.state) {
                    //执行中
                    LockSupport.park();
                }

                if (2 == node.state) {
                    return (V) node.task;
                } else if (3 == node.state) {
                    return null;
                }
            }
        }

        public boolean isDone() {
            return 2 == node.state;
        }

        public boolean isCancelled() {
            return 3 == node.state;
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

    /***********************************************************************************************
     *                                 6.LinkedList
     ***********************************************************************************************/
    /**
     * Doubly linked list guarded by lock. head is a head node whose value is never an
     * element, so element 0 is head.next. tail is the last node and size the element
     * count. While lastIndexed is non-null, changes are mirrored into nodeIndex.
     */
    public static class LinkedList<E> {
        // The maximum number of elements in the list
        private long maxSize = Long.MAX_VALUE;
        // The number of elements in the list
        private long size;
        // The first node of the list
        private LinkedList<E>.Node head;
        // The last node of the list,  last.next = null
        private LinkedList<E>.Node tail;
        // Iterating method resumes anchors
        private LinkedList<E>.Node lastIndexed;
        // Cursor,point to current operation position
        private LinkedList<E>.Node lastIndexNode;

        // Index nodes used to locate elements by index
        private LinkedList<E>.IndexNode1 indexHead1;
        private LinkedList<E>.IndexNode2 indexHead2;

        // Lock guarding the list state
        private final SpinLock lock;

        // Stores an instances of the link node with the iterative resume anchor node,
        // so that when the linked list is deleted or added,
        // the node can be updated synchronously
        private final LinkedList<E>.ListNode<E, LinkedList<E>.Node> nodeIndex;

        // Index level bounds
        private int level1Countdown = LEVEL1_INTERVAL;
        private int level2Countdown = LEVEL2_INTERVAL;
        private int level1Interval = LEVEL1_INTERVAL;
        private int level2Interval = LEVEL2_INTERVAL;

        private static final int LEVEL1_INTERVAL = 61;
        private static final int LEVEL2_INTERVAL = 15;

        private static final int LEVEL1_INTERVAL_STEP = 300;

        private static final int LEVEL2_INTERVAL_STEP = 5;

        private static final long SPLIT_COUNT = 15L;
        private static final long SPLIT_THRESHOLD = 30L;

        public LinkedList() {
            // The head is a sentinel holding null. The first element is always head.next,
            // and while the list is empty tail is the sentinel itself.
            Node node = new Node(null);
            node.count1 = -255L;
            node.count2 = -255L;
            head = node;
            tail = head;
            size = 0;
            lock = new SpinLock();
            nodeIndex = new ListNode<>();
        }

        /**
         * The maximum number of elements in the list
         */
        public boolean setMaxSize(long maxSize) {
            // Non-positive bounds are rejected before the lock is taken.
            if (maxSize <= 0) {
                return false;
            }
            lock.lock();
            try {
                // Keeps size no greater than the bound at the moment the bound is set.
                if (maxSize < size) {
                    // You can't set maxSize smaller than size
                    return false;
                }
                this.maxSize = maxSize;
                return true;
            } finally {
                lock.unlock();
            }
        }

        /**
         * Read under the lock, so the long count is seen whole and reflects the last locked
         * update.
         */
        public long size() {
            lock.lock();
            try {
                return size;
            } finally {
                lock.unlock();
            }
        }

        public long remainingSize() {
            lock.lock();
            try {
                return maxSize - size;
            } finally {
                lock.unlock();
            }
        }

        public long maxSize() {
            lock.lock();
            try {
                return maxSize;
            } finally {
                lock.unlock();
            }
        }


        public boolean isEmpty() {
            lock.lock();
            try {
                if (0 != size) {
                    return false;
                }
            } finally {
                lock.unlock();
            }
            return true;
        }

        public E element() {
            return peek();
        }

        public E get() {
            lock.lock();
            try {
                if (0 == size) {
                    return null;
                } else {
                    return head.next.item;
                }
            } finally {
                lock.unlock();
            }
        }

        public E getFirst() {
            lock.lock();
            try {
                if (0 == size) {
                    return null;
                } else {
                    return head.next.item;
                }
            } finally {
                lock.unlock();
            }
        }

        public E getLast() {
            lock.lock();
            try {
                if (0 >= size) {
                    return null;
                } else {
                    return tail.item;
                }
            } finally {
                lock.unlock();
            }
        }

        /**
         * Negative indexes return null without taking the lock.
         */
        public E get(long index) {
            if (index < 0) {
                return null;
            }
            lock.lock();
            try {
                return get0(index);
            } finally {
                lock.unlock();
            }
        }

        public E peek() {
            lock.lock();
            try {
                if (0 == size) return null;
                else return head.next.item;
            } finally {
                lock.unlock();
            }
        }

        public E peekFirst() {
            lock.lock();
            try {
                if (0 == size) return null;
                else return head.next.item;
            } finally {
                lock.unlock();
            }
        }

        public E peekLast() {
            lock.lock();
            try {
                if (0 >= size) return null;
                else return tail.item;
            } finally {
                lock.unlock();
            }
        }

        public boolean offer(E e) {
            // The node is built before the lock is taken, so the allocation stays outside the
            // locked section.
            LinkedList<E>.Node node = new Node(e);
            lock.lock();
            try {
                // The element is added only while size is below maxSize. At the bound the call
                // returns false and the prebuilt node is dropped.
                if (size < maxSize) {
                    addLast0(node);
                    ++size;
                } else {
                    return false;
                }
            } finally {
                lock.unlock();
            }
            return true;
        }

        public boolean offerFirst(E e) {
            LinkedList<E>.Node node = new Node(e);
            lock.lock();
            try {
                if (size < maxSize) {
                    addFirst0(node);
                    ++size;
                } else {
                    return false;
                }
            } finally {
                lock.unlock();
            }
            return true;
        }

        public boolean offerLast(E e) {
            return offer(e);
        }

        public void add(E e) {
            LinkedList<E>.Node node = new Node(e);
            lock.lock();
            try {
                // Unlike offer, this does not check against maxSize.
                addLast0(node);
                ++size;
            } finally {
                lock.unlock();
            }
        }

        public void addFirst(E e) {
            LinkedList<E>.Node node = new Node(e);
            lock.lock();
            try {
                // As in add, maxSize is not checked here.
                addFirst0(node);
                ++size;
            } finally {
                lock.unlock();
            }
        }

        public void addLast(E e) {
            add(e);
        }

        /**
         * Returns false for a negative index or when add0 rejects the position. The count rises
         * only on success.
         */
        public boolean add(long index, E e) {
            if (index < 0) {
                return false;
            }
            lock.lock();
            try {
                if (!add0(index, e)) {
                    return false;
                }
                ++size;
            } finally {
                lock.unlock();
            }
            return true;
        }

        public void push(E e) {
            addFirst(e);
        }

        public E pop() {
            return poll();
        }

        public boolean remove() {
            lock.lock();
            try {
                if (!removeFirst0()) {
                    return false;
                }
                --size;
            } finally {
                lock.unlock();
            }
            return true;
        }

        public boolean removeFirst() {
            return remove();
        }

        public boolean removeLast() {
            lock.lock();
            try {
                if (!removeLast0()) {
                    return false;
                }
                --size;
            } finally {
                lock.unlock();
            }
            return true;
        }

        public boolean remove(E e) {
            lock.lock();
            try {
                if (!remove0(e)) {
                    return false;
                }
                --size;
            } finally {
                lock.unlock();
            }
            return true;
        }

        public boolean removeFirst(E e) {
            return remove(e);
        }

        public boolean removeLast(E e) {
            lock.lock();
            try {
                if (!removeLast0(e)) {
                    return false;
                }
                --size;
            } finally {
                lock.unlock();
            }
            return true;
        }

        public long removeAll(E e) {
            lock.lock();
            try {
                return removeAll0(e);
            } finally {
                lock.unlock();
            }
        }

        public boolean remove(long index) {
            if (index < 0) {
                return false;
            }
            lock.lock();
            try {
                if (!remove0(index)) {
                    return false;
                }
                --size;
            } finally {
                lock.unlock();
            }
            return true;
        }

        public boolean remove(long index, E e) {
            if (index < 0) {
                return false;
            }
            lock.lock();
            try {
                if (!remove0(index, e)) {
                    return false;
                }
                --size;
            } finally {
                lock.unlock();
            }
            return true;
        }

        /**
         * Removes positions x through y inclusive. A negative x is taken as 0, and a y past the
         * end is cut to the last index. Example: size 10, x = 3, y = 20 gives y = 9 and removes 7
         * nodes. Returns false when both ends lie past the end, when y < x, or when the list is
         * empty.
         */
        public boolean removeRange(long x, long y) {
            if (x < 0) {
                x = 0;
            }
            lock.lock();
            try {
                if (x >= size && y >= size) {
                    return false;
                } else if (y >= size) {
                    y = size - 1;
                }
                long result = y - x;
                if (result < 0 || size == 0) {
                    return false;
                }
                result += 1;
                LinkedList<E>.Node h = getIndexNode(x);
                LinkedList<E>.Node next = null;
                // When nodeIndex holds entries, each node is also dropped from it before being
                // unlinked. Afterwards the resume anchor lastIndexed moves to the tail, or is cleared
                // if the list became empty.
                if (nodeIndex.count > 0) {
                    addListNode();
                    for (long i = 0; i < result; i++) {
                        // The successor is saved first because connect unlinks h.
                        next = h.next;
                        nodeIndex.removeIndex(h.item, h);
                        removeSkip(h, false);
                        connect(h);
                        h = next;
                        --size;
                    }
                    if (size > 0) {
                        lastIndexed = tail;
                    } else {
                        lastIndexed = null;
                    }
                } else {
                    for (long i = 0; i < result; i++) {
                        next = h.next;
                        removeSkip(h, false);
                        connect(h);
                        h = next;
                        --size;
                    }
                }
                return true;
            } finally {
                lock.unlock();
            }
        }

        /**
         * Removes the first element only when it equals e. An empty list or a different head value
         * returns false.
         */
        public boolean removeHead(E e) {
            lock.lock();
            try {
                if (0 == size) {
                    return false;
                }
                if (!equals(e, head.next.item)) {
                    return false;
                }
                removeFirst0();
                --size;
            } finally {
                lock.unlock();
            }
            return true;
        }

        /**
         * Removes the last element only when it equals e. An empty list or a different tail value
         * returns false.
         */
        public boolean removeTail(E e) {
            lock.lock();
            try {
                if (0 == size) {
                    return false;
                }
                if (!equals(e, tail.item)) {
                    return false;
                }
                removeLast0();
                --size;
            } finally {
                lock.unlock();
            }
            return true;
        }

        public void removeAll() {
            clear();
        }

        public void clear() {
            long i = 0;
            lock.lock();
            try {
                LinkedList<E>.Node h = head;
                // h stays the sentinel, so h.next = null only detaches the chain. The walk
                // still moves through each node's own next, which is left intact, and i counts
                // the nodes.
                for (LinkedList<E>.Node next = h.next; next != null; next = next.next) {
                    next.prev = null;
                    next.item = null;
                    h.next = null;
                    ++i;
                }
                // A fresh sentinel replaces the old one exactly as in the constructor, so tail
                // == head again marks the empty list.
                Node node = new Node(null);
                node.count1 = -255L;
                node.count2 = -255L;
                head = node;
                tail = head;
                size = 0;
                nodeIndex.clear();
                // The index level bounds go back to their defaults, matching the field
                // initializers.
                level1Countdown = LEVEL1_INTERVAL;
                level2Countdown = LEVEL2_INTERVAL;
                level1Interval = LEVEL1_INTERVAL;
                level2Interval = LEVEL2_INTERVAL;
                indexHead1 = null;
                indexHead2 = null;
                lastIndexed = null;
                lastIndexNode = null;
                // One signal per removed element
                while (i > 0) {
                    lock.signal();
                    --i;
                }
            } finally {
                lock.unlock();
            }
        }

        public E poll() {
            E e = null;
            lock.lock();
            try {
                if (0 == size) {
                    return null;
                }
                e = pollFirst0();
                --size;
            } finally {
                lock.unlock();
            }
            return e;
        }

        public E pollFirst() {
            return poll();
        }

        public E pollLast() {
            E e;
            lock.lock();
            try {
                if (0 == size) {
                    return null;
                }
                e = pollLast0();
                --size;
            } finally {
                lock.unlock();
            }
            return e;
        }

        public E poll(long index) {
            if (index < 0) {
                return null;
            }
            lock.lock();
            try {
                // Indices 0 and size - 1 take the head and tail paths. Only interior nodes are
                // located through getIndexNode.
                if (0 == size || index >= size) {
                    return null;
                } else if (index == 0) {
                    E e = pollFirst0();
                    --size;
                    return e;
                } else if (index == size - 1) {
                    E e = pollLast0();
                    --size;
                    return e;
                }
                LinkedList<E>.Node ht = getIndexNode(index);
                if (ht == null) {
                    return null;
                }
                E e = ht.item;
                if (lastIndexed != null) {
                    addListNode();
                    // If the resume anchor is the node being removed, it steps back to the
                    // predecessor. It is cleared when that predecessor is the sentinel head.
                    if (lastIndexed == ht) {
                        if (ht.prev != head) {
                            lastIndexed = ht.prev;
                        } else {
                            lastIndexed = null;
                        }
                    }
                    nodeIndex.removeIndex(ht.item, ht);
                }
                removeSkip(ht, true);
                connect(ht);
                --size;
                return e;
            } finally {
                lock.unlock();
            }
        }

        public boolean contains(E e) {
            lock.lock();
            try {
                return contains0(e);
            } finally {
                lock.unlock();
            }
        }

        /**
         * The contains check and the append happen under one lock hold, so another caller using
         * the same lock cannot add e in between.
         */
        public boolean notContainsAdd(E e) {
            LinkedList<E>.Node node = null;
            node = new Node(e);
            lock.lock();
            try {
                if (contains0(e)) {
                    return false;
                } else {
                    addLast0(node);
                    ++size;
                }

            } finally {
                lock.unlock();
            }
            return true;
        }

        /**
         * Replaces the value at index only when it currently equals expect. Returns false for an
         * out-of-range index or a mismatch.
         */
        public boolean compareAndSwap(long index, E expect, E update) {
            if (index < 0) {
                return false;
            }
            lock.lock();
            try {
                if (0 == size || index >= size) {
                    return false;
                }
                LinkedList<E>.Node ht = getIndexNode(index), n;
                if (ht == null || !equals(expect, ht.item)) {
                    return false;
                }
                // While lastIndexed is set, the node's entry under its old value is removed from
                // nodeIndex before the value changes. An entry under the new value is added
                // afterwards.
                if (lastIndexed != null) {
                    addListNode();
                    nodeIndex.removeIndex(ht.item, ht);
                }
                ht.item = update;
                // Scans backward toward the head when index is at most 2 or lies in the first
                // half, otherwise forward toward the tail. Example: with size 10, index 4 scans
                // backward and index 5 forward. With size 4, index 2 scans backward by the first
                // test.
                if (index <= 2 || index < size / 2) {
                    n = ht.prev;
                    while (n != null) {
                        // The sentinel head is never counted as a match.
                        if (equals(n.item, ht.item) && n != head) {
                            if (lastIndexed != null) {
                                // At the first equal node found, putIndex records ht together with
                                // that node. If none is found, put records ht alone, with true
                                // passed in the backward branch and false in the forward branch.
                                nodeIndex.putIndex(ht.item, ht, n);
                            }
                            return true;
                        }
                        n = n.prev;
                    }
                    if (lastIndexed != null) {
                        nodeIndex.put(ht.item, ht, true);
                    }
                } else {
                    n = ht.next;
                    while (n != null) {
                        if (equals(n.item, ht.item)) {
                            if (lastIndexed != null) {
                                nodeIndex.putIndex(ht.item, ht, n, true);
                            }
                            return true;
                        }
                        n = n.next;
                    }
                    if (lastIndexed != null) {
                        nodeIndex.put(ht.item, ht, false);
                    }
                }
            } finally {
                lock.unlock();
            }
            return true;
        }

        private class Node {
            /**
             * prev links to the previous node, next to the next, and item holds the
             * stored value.
             */
            private LinkedList<E>.Node prev;
            private E item;
            private LinkedList<E>.Node next;
            // Mark position
            private long count1;
            private LinkedList<E>.IndexNode1 index1;

            private long count2;
            private LinkedList<E>.IndexNode2 index2;

            private Node(E ee) {
                this.item = ee;
            }
        }

        private class IndexNode1 {
            private LinkedList<E>.Node node;

            private IndexNode1(LinkedList<E>.Node n) {
                this.node = n;
            }
        }

        private class IndexNode2 {
            private LinkedList<E>.Node node;

            private IndexNode2(LinkedList<E>.Node n) {
                this.node = n;
            }
        }

        /**
         * Returns false for a negative index, an empty list, an index at or past the count, or
         * when getIndexNode finds no node.
         */
        public boolean set(long index, E e) {

            if (index < 0) {
                return false;
            }

            lock.lock();
            try {
                Node ht;

                if (0 == size || !(index < size)) {
                    return false;
                }

                if (null != (ht = getIndexNode(index))) {
                    if (null != lastIndexed) {
                        // The old value leaves nodeIndex before it is overwritten.
                        addListNode();
                        nodeIndex.removeIndex(ht.item, ht);
                    }
                    ht.item = e;
                    // Past index 2 in the upper half, the search for another node with the new
                    // value runs forward; otherwise it runs backward. A match is registered as a
                    // pair, and with no match the node is registered alone.
                    if (2 < index && index >= (size / 2L)) {
                        for (Node n = ht.next; n != null; n = n.next) {
                            if (equals(n.item, ht.item)) {
                                if (null != lastIndexed) {
                                    nodeIndex.putIndex(ht.item, ht, n, true);
                                }
                                return true;
                            }
                        }
                        if (null != lastIndexed) {
                            nodeIndex.put(ht.item, ht, false);
                        }
                    } else {
                        for (Node n = ht.prev; n != null; n = n.prev) {
                            if (equals(n.item, e) && n != head) {
                                if (null != lastIndexed) {
                                    nodeIndex.putIndex(ht.item, ht, n);
                                }
                                return true;
                            }
                        }
                        if (null != lastIndexed) {
                            nodeIndex.put(ht.item, ht, true);
                        }
                    }
                    return true;
                }
            } finally {
                lock.unlock();
            }
            return false;
        }

        public long indexOf(E e) {
            long index = 0;

            lock.lock();
            try {

                if (0 == size) {
                    return -1;
                }

                for (Node h = head; h.next != null; h = h.next) {
                    if (equals(e, h.next.item)) {
                        return index;
                    }
                    index += 1;
                }

                return -1;
            } finally {
                lock.unlock();
            }

        }

        public long lastIndexOf(E e) {

            lock.lock();
            try {

                if (0 == size) {
                    return -1;
                }

                Node t = tail;
                long index = size - 1;
                while (null != t) {
                    if (equals(e, t.item)) {
                        return index;
                    }
                    t = t.prev;
                    index -= 1;
                }

                return -1;
            } finally {
                lock.unlock();
            }
        }

        public long allIndexOf(E e) {

            lock.lock();
            try {
                return allIndexOf0(e);
            } finally {
                lock.unlock();
            }
        }

        /**
         * Keeps the first occurrence of each value and removes later equal ones, returning the
         * count removed. For example, [a,b,a,a] becomes [a,b] and returns 2. The cost is quadratic
         * in the element count.
         */
        public long uniqueHead() {
            long removeNumber = 0;

            lock.lock();
            try {

                if (0 == size) {
                    return 0;
                }

                if (null != lastIndexed) {
                    addListNode();
                }

                Node n = head.next;

                boolean find = false;
                while (null != n) {
                    E ee = n.item;
                    Node next = n.next;
                    while (next != null) {
                        if (equals(ee, next.item)) {

                            // If lastIndexed is the node being removed, it moves to the previous
                            // node, or to null when that node is the head.
                            if (lastIndexed == next) {
                                if (next.prev != head) {
                                    lastIndexed = next.prev;
                                } else {
                                    lastIndexed = null;
                                }

                            }
                            // removeSkip runs before connect because connect clears the node's
                            // links, and the next node is saved for the same reason.
                            removeSkip(next, false);

                            Node oldNext = next.next;
                            // nodeIndex is told once per value that had duplicates, not once per
                            // removed node.
                            if (!find) {

                                find = true;
                                if (null != lastIndexed) {
                                    nodeIndex.unique(ee, 1);
                                }
                            }

                            connect(next);
                            next = oldNext;
                            size -= 1;
                            removeNumber += 1;
                        } else {
                            next = next.next;
                        }
                    }

                    n = n.next;
                    find = false;
                }

                return removeNumber;
            } finally {
                lock.unlock();
            }
        }

        /**
         * Keeps the last occurrence instead, so [a,b,a,a] becomes [b,a]. oldNext here holds the
         * previous node.
         */
        public long uniqueTail() {
            long removeNumber = 0;

            lock.lock();
            try {

                if (0 == size) {
                    return 0;
                }

                if (null != lastIndexed) {
                    addListNode();
                }

                Node p = tail;

                boolean find = false;
                while (null != p) {
                    E ee = p.item;

                    Node prev = p.prev;
                    while (prev != null) {
                        // The head node is excluded because its value is not an element.
                        if (equals(ee, prev.item) && prev != head) {

                            if (lastIndexed == prev) {
                                if (prev.prev != head) {
                                    lastIndexed = prev.prev;
                                } else {
                                    lastIndexed = null;
                                }
                            }

                            removeSkip(prev, false);
                            Node oldNext = prev.prev;

                            if (!find) {
                                find = true;
                                if (null != lastIndexed) {
                                    nodeIndex.unique(ee, 2);
                                }
                            }

                            connect(prev);
                            prev = oldNext;
                            size -= 1;
                            removeNumber += 1;
                        } else {
                            prev = prev.prev;
                        }
                    }

                    p = p.prev;
                    find = false;
                }

                return removeNumber;
            } finally {
                lock.unlock();
            }
        }

        /**
         * Removes every value that occurs more than once, first occurrence included. For example,
         * [a,b,a,c] becomes [b,c] and returns 2.
         */
        public long uniqueAll() {
            boolean contains = false;
            long removeNumber = 0;

            lock.lock();
            try {

                if (0 == size) {
                    return 0;
                }

                if (null != lastIndexed) {
                    addListNode();
                }

                Node n = head.next;
                while (null != n) {
                    E ee = n.item;
                    for (Node next = n.next; ; ) {
                        // At the end of a scan, n itself is removed only if a later equal node was
                        // found, and contains is reset for the next value.
                        if (null == next) {
                            if (contains) {
                                if (lastIndexed == n) {
                                    if (n.prev != head) {
                                        lastIndexed = n.prev;
                                    } else {
                                        lastIndexed = null;
                                    }
                                }
                                removeSkip(n, false);
                                Node oldNext = n.next;
                                connect(n);
                                n = oldNext;

                                size -= 1;
                                removeNumber += 1;
                            } else {
                                n = n.next;
                            }

                            contains = false;
                            break;
                        }

                        if (equals(ee, next.item)) {
                            if (lastIndexed == next) {
                                if (next.prev != head) {
                                    lastIndexed = next.prev;
                                } else {
                                    lastIndexed = null;
                                }
                            }
                            if (!contains) {
                                contains = true;
                            }

                            removeSkip(next, false);
                            Node oldNext = next.next;
                            // Unlike the other unique methods, nodeIndex.unique is called for every
                            // removed duplicate.
                            if (null != lastIndexed) {
                                nodeIndex.unique(ee, 3);
                            }
                            connect(next);
                            next = oldNext;

                            size -= 1;
                            removeNumber += 1;
                        } else {
                            next = next.next;
                        }
                    }
                }

                return removeNumber;
            } finally {
                lock.unlock();
            }
        }


        /**
         * Moves the last element into position i for each i. For [a,b,c], i=0 gives [c,a,b], i=1
         * gives [c,b,a], and i=2 leaves it unchanged. Fewer than 2 elements are left alone.
         */
        public void reverse() {
            long i = 0;

            lock.lock();
            try {
                if (null != nodeIndex) {
                    nodeIndex.clear();
                }

                if (1 < size) {
                    for (; i < size; ++i) {
                        E e = pollLast0();
                        // The count drops while the element is out of the list and is restored
                        // once it is back.
                        size -= 1;
                        add0(i, e);
                        size += 1;
                    }
                }
            } finally {
                lock.unlock();
            }
        }


        public Iterator<E> iterator() {
            return new Itr();
        }


        /**
         * Iterates over a copy of the values taken under the lock. hasNext and next do not lock
         * and do not see later changes.
         */
        private class Itr implements Iterator<E> {

            private final MiniLinkedList<E> mlist = new MiniLinkedList<>();
            private E e = null;
            private long cursor = 0;
            private long removed = 0;

            private Itr() {

                Node h = null;

                lock.lock();
                try {
                    for (h = head; h.next != null; ) {
                        mlist.add(h.next.item);

                        h = h.next;
                    }
                    // Before the first next call, remove acts on the first copied value.
                    e = mlist.getFirst();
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
                // No bound check is made here; hasNext gives the bound.
                e = mlist.get(cursor++);
                return e;
            }

            @Override
            public void remove() {
                lock.lock();
                try {
                    // The value is removed at its place in the copy, less the removals made
                    // here, or at its first match when that place holds another value. The count
                    // drops only when one is removed.
                    long index = cursor - 1 - removed;
                    if (index >= 0 && remove0(index, e) || remove0(e)) {
                        size -= 1;
                        removed++;
                    }
                } finally {
                    lock.unlock();
                }
            }
        }

        /**
         * Null equals only null; otherwise e1.equals decides.
         */
        private boolean equals(E e1, E e2) {

            if (null != e1) {
                return e1.equals(e2);
            }

            if (e1 == e2) {
                return true;
            }

            return false;
        }

        /**
         * Unlinks n, moving head or tail when n is at an end, then clears all three fields
         * and returns the old value. Callers must read n's links before calling this.
         */
        private E connect(Node n) {

            Node prev = n.prev;
            Node next = n.next;

            if (null != prev) {
                prev.next = next;
            } else {
                head = next;
            }

            if (null != next) {
                next.prev = prev;
            } else {
                tail = prev;
            }

            E e = n.item;
            n.prev = null;
            n.item = null;
            n.next = null;

            return e;
        }


        /**
         * Places a newly linked node n into both index levels and does nothing while lastIndexNode is
         * null. n must have both a previous and a next node, since both are dereferenced.
         */
        private void addFirstSkip(Node n) {

            if (null == lastIndexNode) {
                return;
            }

            //indexRoot no null
            addIndex();

            // n shares its successor's first-level holder when the successor carries no count and
            // that holder points at a node. Otherwise n takes its predecessor's holder.
            if (n.next.count1 <= 0 && null != n.next.index1.node) {
                n.index1 = n.next.index1;
            } else {
                n.index1 = n.prev.index1;
            }

            //indexRoot no null
            IndexNode1 prevIndex1 = n.index1;

            if (n.next.count2 <= 0 && null != n.next.index2.node) {
                //1.n.next no next index
                n.index2 = n.next.index2;
            } else {
                //2.n.next has next index
                if (null == n.prev.index2.node) {
                    //1.not have prev index
                    if (null != prevIndex1.node.index1.node) {
                        //2.have index1 next index gen default
                        n.index2 = new IndexNode2(n.prev);
                    } else {
                        //1.no index1 gen shared
                        n.index2 = indexHead2;
                    }
                } else {
                    //2.have prev index-> prev.indexNode2 no null
                    n.index2 = n.prev.index2;
                }
            }

            // Both anchors gain one member for n.
            prevIndex1.node.count1 += 1;
            n.index2.node.count2 += 1;


            // A second-level group is split once it passes 30 members. temp becomes the new anchor
            // and takes 15, so a group of 31 leaves 16 with the old anchor.
            if (n.index2.node.count2 > SPLIT_THRESHOLD) {
                Node oldIndexNode = n.index2.node;

                Node temp;
                if (null != n.index2.node.index2.node) {
                    //2.2 next index
                    temp = getSplitNode(n.index2.node.index2.node);
                } else if (null != n.index1.node.index1.node) {
                    //2.1 next index
                    temp = getSplitNode(n.index1.node.index1.node);
                } else {
                    temp = getSplitNode(tail);
                    tail.index2 = tail.prev.index2;
                }

                long splitNumber = SPLIT_COUNT;

                // The split never makes n the new anchor: it moves one node on and n stays in the
                // previous group, so only 14 move (31 members become 14 and 17).
                if (temp == n) {
                    temp = temp.next;
                    n.index2 = n.prev.index2;
                    splitNumber -= 1;
                }

                if (null != oldIndexNode.index2.node) {
                    //1.old index has next index
                    temp.count2 = splitNumber;
                    temp.index2 = new IndexNode2(oldIndexNode.index2.node);
                    // Nodes after temp share one holder, so retargeting it re-anchors all of them
                    // to temp at once.
                    temp.next.index2.node = temp;
                    oldIndexNode.index2.node = temp;
                    oldIndexNode.count2 -= splitNumber;

                } else {
                    temp.count2 = splitNumber;
                    temp.index2 = new IndexNode2(oldIndexNode.index2.node);
                    oldIndexNode.index2.node = temp;
                    oldIndexNode.count2 -= splitNumber;

                    //end next == head
                    temp.next.index2.node = temp;

                    // When no first-level group follows n, the shared indexHead2 holder is replaced
                    // and level2Countdown is reset to level2Interval.
                    if (null == n.index1.node.index1.node) {
                        indexHead2 = temp.next.index2;
                        level2Countdown = level2Interval;
                    }
                }
            }
        }

        /** Updates both index layers for a node that is being removed from the list. */
        
        private void removeSkip(LinkedList<E>.Node n,boolean indexUpdate){
            // With lastIndexNode null the method returns before touching n, so n keeps its wrappers and
            // counts.
            if (lastIndexNode==null)
               return;
            
            // When size is 1, the item of head is cleared and all list-level index state
            // returns to its starting values. n is reset like any finished node.
            if (size==1){
                head.item = null;
                n.count1 = (n.count2 = -255);
                n.index1 = null;
                n.index2 = null;
                indexHead1 = null;
                indexHead2 = null;
                lastIndexNode = null;
                // These must match the initializers of the four fields, so this reset and the one
                // for head.next below leave the same state.
                level1Interval = LEVEL1_INTERVAL; level2Interval = LEVEL2_INTERVAL; level1Countdown = LEVEL1_INTERVAL; level2Countdown = LEVEL2_INTERVAL;
                return;
            }
            // addIndex runs before any of n's wrappers or counts are read, so the branches below
            // see the index state it leaves.
            if (lastIndexNode!=tail)
               addIndex();
            
            // lastIndexNode never stays on n. It moves to n.prev, or to null when that is null or
            // is head.
            if (n==lastIndexNode){
                if (n.prev!=null && n.prev!=head)
                   lastIndexNode = n.prev;
                else
                   lastIndexNode = null;
            }
            // n.index1 is dereferenced on every path from here without a null check, so it must
            // be non-null on entry. A node already reset by this method has it null.
            if (n.count1<=0 && n.index1.node!=null){
                if (n.index1.node.index1.node!=null){
                    if (n.index2.node==null){
                        if (n.count2>0){
                           n.prev.index2.node.index2.node = n.next;
                           n.next.index2 = n.index2;
                           n.next.count2 = n.count2 - 1;
                           if (n.count2>1)
                              n.next.next.index2.node = n.next;
                        }
                        else {
                           n.prev.index2.node.index2.node = null;
                           --n.prev.index2.node.count2;
                        }
                    }
                    else
                    if (n.count2>0){
                        if (n.count2>2){
                            n.next.index2 = n.index2;
                            n.next.count2 = n.count2 - 1;
                            n.next.next.index2.node = n.next;
                            n.prev.index2.node.index2.node = n.next;
                        }
                        else {
                            n.prev.index2.node.index2 = n.index2;
                            ++n.prev.index2.node.count2;
                            n.next.index2 = n.prev.index2;
                        }
                    }
                    else
                    if (n.index2.node.count2>2)
                       --n.index2.node.count2;
                    else
                    if (n.index2.node.index2.node!=null){
                        Node temp = n.index2.node.index2.node;
                        // n.index2.node takes over temp's count less one, so counts of 2 and 3
                        // give 4.
                        n.index2.node.count2 = n.index2.node.count2 + temp.count2 - 1;
                        n.index2.node.index2 = temp.index2;
                        if (temp.count2>0){
                            temp.index2 = temp.next.index2;
                            temp.index2.node = n.index2.node;
                            temp.count2 = 0;
                        }
                        else 
                           temp.index2 = new IndexNode2(n.index2.node);
                    }
                    else
                    if (n.index1.node.count1>2)
                       --n.index2.node.count2;
                    
                    // The decrement always takes effect before the test. A count of 2 becomes 1
                    // and runs the merge below. A count of 3 becomes 2, skips the merge and keeps
                    // the lowered value through the final reset of n.
                    if (1>=--n.index1.node.count1){
                        // This compares against the same -255 that the resets of n write into
                        // count1, so the two values must stay equal.
                        if ((n.index1.node.prev.count1)!=(-255)){
                            if (n.index2.node.prev.index2.node!=null){
                                n.index2.node.index2 = n.index2.node.prev.index2;
                                ++n.index2.node.prev.index2.node.count2;
                            }
                            else {
                                n.index2.node.index2 = new IndexNode2(n.index2.node.prev);
                                ++n.index2.node.prev.count2;
                            }
                            n.index2.node.count2 = 0;
                            n.index1.node.prev.index1.node.index1 = n.index1.node.index1;
                            ++n.index1.node.prev.index1.node.count1;
                            n.index1.node.index1 = n.index1.node.prev.index1;
                            n.index1.node.count1 = 0;
                        }
                        else {
                            if (n.index1.node.index1.node.index1.node!=null){
                                Node temp2 = n.index1.node.index1.node;
                                n.index2.node.index2 = temp2.index2;
                                // The counts are added, so 2 here and 3 in temp2 give 5. temp2's
                                // own count is zeroed just after.
                                n.index2.node.count2 += temp2.count2;
                                temp2.index2 = temp2.next.index2;
                                temp2.index2.node = n.index2.node;
                                temp2.count2 = 0;
                                temp2 = n.index1.node.index1.node;
                                // temp2's count1 plus one moves to n.index1.node, so 3 gives
                                // 4, and temp2 is then set to 0.
                                n.index1.node.count1 = temp2.count1 + 1;
                                temp2.count1 = 0;
                                n.index1.node.index1 = temp2.index1;
                                temp2.index1 = temp2.next.index1;
                                temp2.index1.node = n.index1.node;
                            }
                            else {
                                Node temp2 = n.index1.node.index1.node;
                                n.index2.node.index2 = temp2.index2;
                                n.index2.node.count2 += temp2.count2;
                                if (temp2.index2.node!=null){
                                   temp2.index2 = temp2.next.index2;
                                   temp2.index2.node = n.index2.node;
                                }
                                else {
                                    // indexHead2 is shared, so setting its node redirects every node
                                    // holding it. temp2 then shares it only when temp2's count is
                                    // 0.
                                    indexHead2.node = n.index2.node;
                                    if (temp2.count2>0)
                                       temp2.index2 = temp2.next.index2;
                                    else
                                       temp2.index2 = indexHead2;
                                }
                                temp2.count2 = 0;
                                // indexHead1 is shared the same way, and temp2 joins it only when
                                // its count1 is 0.
                                indexHead1.node = n.index1.node;
                                temp2 = n.index1.node.index1.node;
                                n.index1.node.index1 = temp2.index1;
                                // As in the branch above, temp2's count plus one moves up, for
                                // example 2 gives 3.
                                n.index1.node.count1 = temp2.count1 + 1;
                                if (temp2.count1>0)
                                   temp2.index1 = temp2.next.index1;
                                else
                                   temp2.index1 = indexHead1;
                                temp2.count1 = 0;
                            }
                        }
                        // This early return skips the reset at the end, so it repeats it here.
                        n.count2 = (n.count1 = -255);
                        n.index1 = null;
                        n.index2 = null;
                        return;
                    }
                }
                else {
                    if (n.index2.node==null){
                        if (n.count2>0){
                            n.next.index2.node = n.next;
                            n.next.index2 = n.index2;
                            n.next.count2 = n.count2 - 1;
                            if (0==n.count1)
                               n.prev.index2.node.index2.node = n.next;
                            indexHead2.node = n.next;
                        }
                        else {
                            // indexHead2 now refers to the wrapper held by n.prev, and the one
                            // it held before is dropped.
                            indexHead2 = n.prev.index2;
                            n.prev.index2.node.index2 = n.index2;
                            --n.prev.index2.node.count2;
                        }
                    }
                    else 
                    if (n.count2>0){
                        if (n.count2>2){
                            n.prev.index2.node.index2.node = n.next;
                            n.next.index2.node = n.next;
                            n.next.index2 = n.index2;
                            n.next.count2 = n.count2 - 1;
                        }
                        else {
                            n.prev.index2.node.index2 = n.index2;
                            ++n.prev.index2.node.count2;
                            n.next.index2 = n.prev.index2;
                        }
                    }
                    else
                    if (n.index2.node.count2>2)  
                       --n.index2.node.count2;
                    else
                    if (n.index2.node.index2.node!=null){
                        Node temp2 = n.index2.node.index2.node;
                        // The new count is temp2's count plus one, so 2 gives 3.
                        n.index2.node.count2 = temp2.count2 + 1;
                        n.index2.node.index2 = temp2.index2;
                        if (temp2.index2.node!=null){
                            temp2.index2 = temp2.next.index2;
                            temp2.index2.node = n.index2.node;
                        }
                        else 
                        if (temp2.count2>0){
                            temp2.index2 = temp2.next.index2;
                            temp2.index2.node = n.index2.node;
                            indexHead2.node = n.index2.node;
                        }
                        else {
                            temp2.index2 = new IndexNode2(n.index2.node);
                            indexHead2 = temp2.index2;
                        }
                        temp2.count2 = 0;
                    }
                    else 
                       --n.index2.node.count2;
                    --n.index1.node.count1;
                }
            }
            else 
            if (n.index1.node!=null){
                if (n.index2.node!=null){
                    if (n.count2>2){
                        n.next.index2.node = n.next;
                        n.next.index2 = n.index2;
                        n.next.count2 = n.count2 - 1;
                    }
                    else {
                        n.next.index2 = n.index2.node.index2;
                        // With a non-null wrapper after n.index2.node, the count is that node's
                        // count2 plus one. Otherwise n.count2 and n.index2.node.count2 are
                        // summed less one, so 2 and 1 give 2.
                        if (n.index2.node.index2.node!=null)
                           n.next.count2 = n.index2.node.count2 + 1;
                        else
                           n.next.count2 = n.count2 + n.index2.node.count2 - 1;
                        if (n.index2.node.count2>0){
                            n.index2.node.next.index2.node = n.next;
                            n.index2.node.index2 = n.index2.node.next.index2;
                        }
                        else
                           n.index2.node.index2 = new IndexNode2(n.next);
                        n.index2.node.count2 = 0;
                    }
                }
                else
                if (n.count1>2){
                    n.next.index2.node = n.next;
                    n.next.index2 = n.index2;
                    n.next.count2 = n.count2 - 1;
                }
                // This test runs after the count1 > 2 relink. A node with count1 above 2 does
                // only that relink and continues past this block.
                if (n.count1<=2){
                    // The two sides differ by whether n is head.next. Only the first
                    // dereferences n.prev.
                    if (head.next!=n){
                        if (n.prev.index2.node!=null){
                            n.next.index2 = n.prev.index2;
                            ++n.prev.index2.node.count2;
                        }
                        else {
                            n.next.index2 = new IndexNode2(n.prev);
                            ++n.prev.count2;
                        }
                        n.prev.index1.node.index1 = n.index1;
                        ++n.prev.index1.node.count1;
                        n.next.index1 = n.prev.index1;
                    }
                    else
                    if (n.index1.node.index1.node!=null){
                        n.next.index2 = n.index1.node.index2;
                        n.next.count2 = n.index1.node.count2 + 1;
                        n.index1.node.index2 = n.index1.node.next.index2;
                        n.index1.node.count2 = 0;
                        n.index1.node.next.index2.node = n.next;
                        n.next.index1 = n.index1.node.index1;
                        n.next.count1 = n.index1.node.count1 + 1;
                        n.index1.node.index1 = n.index1.node.next.index1;
                        n.index1.node.count1 = 0;
                        n.index1.node.next.index1.node = n.next;
                    }
                    else {
                        n.next.index2 = n.index1.node.index2;
                        n.next.count2 = n.index1.node.count2 + 1;
                        if (n.index1.node.index2.node!=null){
                            n.index1.node.index2 = n.index1.node.next.index2;
                            n.index1.node.next.index2.node = n.next;
                        }
                        else
                        if (n.index1.node.count2>0){
                            if (n.index1.node.count2>0)
                               indexHead2 = n.index1.node.next.index2;
                            else
                               indexHead2 = new IndexNode2(n.next);
                            n.index1.node.index2 = indexHead2;
                            indexHead2.node = n.next;
                        }
                        else {
                            indexHead2 = new IndexNode2(n.next);
                            n.index1.node.index2 = indexHead2;
                        }
                        n.index1.node.count2 = 0;
                        n.next.index1 = n.index1.node.index1;
                        n.next.count1 = n.index1.node.count1 + 1;
                        if (n.index1.node.count1>0){
                            n.index1.node.index1 = indexHead1;
                            indexHead1.node = n.next;
                        }
                        else {
                            indexHead1 = new IndexNode1(n.next);
                            n.index1.node.index1 = indexHead1;
                        }
                        n.index1.node.count1 = 0;
                    }
                    // This early return also skips the final reset, so it repeats it.
                    n.count2 = (n.count1 = -255);
                    n.index1 = null;
                    n.index2 = null;
                    return;
                }
                // When n is head.next this step is skipped, so n.prev is not
                // dereferenced in that case.
                if (head.next!=n)
                   n.prev.index1.node.index1.node = n.next;
                n.next.index1.node = n.next;
                n.next.index1 = n.index1;
                n.next.count1 = n.count1 - 1;
            }
            else
            if (n.count1>0){
                if (n.index2.node!=null){
                    if (n.count2>2){
                        n.next.index2 = n.index2;
                        n.next.next.index2.node = n.next;
                        n.next.count2 = n.count2 - 1;
                    }
                    else
                    if (n.index2.node.index2.node!=null){
                        n.next.index2 = n.index2.node.index2;
                        n.next.count2 = n.index2.node.count2 + 1;
                        n.index2.node.next.index2.node = n.next;
                        n.index2.node.index2 = n.index2.node.next.index2;
                        n.index2.node.count2 = 0;
                    }
                    else {
                        n.next.index2 = n.index2.node.index2;
                        n.next.count2 = n.index2.node.count2 + 1;
                        if (n.index2.node.count2>0){
                            n.index2.node.next.index2.node = n.next;
                            n.index2.node.index2 = n.index2.node.next.index2;
                            n.index2.node.count2 = 0;
                        }
                        else 
                           n.index2.node.index2 = new IndexNode2(n.next);
                        indexHead2 = n.index2.node.index2;
                    }
                }
                else {
                    if (n.count2>0){
                        n.next.index2 = n.index2;
                        if (n.count2>1)
                           tail.index2.node = n.next;
                        n.next.count2 = n.count2 - 1;
                        indexHead2.node = n.next;
                    }
                }
                n.next.index1 = n.index1;
                n.next.count1 = n.count1 - 1;
                indexHead1.node = n.next;
                // As above, n.prev is only dereferenced when n is not head.next.
                if (n!=head.next)
                   n.prev.index1.node.index1.node = n.next;
            }
            else {
                if (n!=head.next){
                    // This decrement happens before the > 1 test, so a count of 3 becomes 2 and
                    // takes the first branch.
                    --n.prev.index1.node.count1;
                    if (n.prev.index1.node.count1>1){
                        if (n.prev.index2.node!=null){
                            --n.prev.index2.node.count2;
                            // n.prev gets new wrappers with a null node instead of the shared
                            // ones. The shared wrappers stay with the nodes still holding them.
                            n.prev.index2 = new IndexNode2(null);
                            indexHead2 = new IndexNode2(n.prev);
                        }
                        else {
                            n.prev.prev.index2.node.index2.node = null;
                            --n.prev.prev.index2.node.count2;
                            indexHead2 = new IndexNode2(n.prev);
                        }
                        n.prev.index1.node.index1.node = n.prev;
                        // Same as for the IndexNode2 wrapper: n.prev stops sharing, and
                        // indexHead1 is given its own wrapper on n.prev.
                        n.prev.index1 = new IndexNode1(null);
                        indexHead1 = new IndexNode1(n.prev);
                    }
                    else {
                        indexHead2 = n.prev.index2;
                        n.prev.index1.node.index1 = n.index1;
                        indexHead1 = n.prev.index1;
                    }
                }
                else {
                    // This resets the same list-level fields as the size == 1 path, but leaves
                    // head.item untouched.
                    level1Interval = LEVEL1_INTERVAL; level2Interval = LEVEL2_INTERVAL; level1Countdown = LEVEL1_INTERVAL; level2Countdown = LEVEL2_INTERVAL;
                    n.index1 = null;
                    n.index2 = null;
                    indexHead1 = null;
                    indexHead2 = null;
                    lastIndexNode = null;
                }
            }
            // Every path that did not return earlier ends here. n leaves this method holding no
            // wrapper and with both counts at -255.
            n.count2 = (n.count1 = -255);
            n.index1 = null;
            n.index2 = null;
        }
        //end of removeSkip method

        // Steps 20 nodes back.
        private Node getPrev20(Node current) {
            current = current.prev;
            current = current.prev;
            current = current.prev;
            current = current.prev;
            current = current.prev;
            current = current.prev;
            current = current.prev;
            current = current.prev;
            current = current.prev;
            current = current.prev;
            current = current.prev;
            current = current.prev;
            current = current.prev;
            current = current.prev;
            current = current.prev;
            current = current.prev;
            current = current.prev;
            current = current.prev;
            current = current.prev;
            return current.prev;
        }

        // Steps 6 nodes back.
        private Node getPrev6(Node current) {
            current = current.prev;
            current = current.prev;
            current = current.prev;
            current = current.prev;
            current = current.prev;
            return current.prev;
        }

        // Steps 20 nodes forward.
        private Node getNext20(Node current) {
            current = current.next;
            current = current.next;
            current = current.next;
            current = current.next;
            current = current.next;
            current = current.next;
            current = current.next;
            current = current.next;
            current = current.next;
            current = current.next;
            current = current.next;
            current = current.next;
            current = current.next;
            current = current.next;
            current = current.next;
            current = current.next;
            current = current.next;
            current = current.next;
            current = current.next;
            return current.next;
        }

        // Steps 6 nodes forward.
        private Node getNext6(Node current) {
            current = current.next;
            current = current.next;
            current = current.next;
            current = current.next;
            current = current.next;
            return current.next;
        }

        /**
         * Walks count nodes forward in strides of 20, then 6, then 1. For example, 47 is covered
         * as 20 + 20 + 6 + 1. count must be non-negative, and that many successors must exist or a
         * null link is dereferenced.
         */
        private Node walkForward(long count, Node temp) {
            while(true) {
                if (count == 0L) {
                    return temp;
                } else if (count < 20) {
                    while(true) {
                        if (count == 0L) {
                            return temp;
                        } else if (count < 6) {
                            while(true) {
                                if (count == 0L) {
                                    return temp;
                                }
                                --count;
                                temp = temp.next;
                            }
                        } else {
                            temp = getNext6(temp);
                            count -= 6;
                        }
                    }
                } else {
                    temp = getNext20(temp);
                    count -= 20L;
                }
            }
        }

        /**
         * Same as walkForward but follows prev, so count predecessors must exist.
         */
        private Node walkBackward(long count, Node temp) {
            while(true) {
                if (count == 0L) {
                    return temp;
                } else if (count < 20) {
                    while(true) {
                        if (count == 0L) {
                            return temp;
                        } else if (count < 6) {
                            while(true) {
                                if (count == 0L) {
                                    return temp;
                                }
                                --count;
                                temp = temp.prev;
                            }
                        } else {
                            temp = getPrev6(temp);
                            count -= 6;
                        }
                    }
                } else {
                    temp = getPrev20(temp);
                    count -= 20L;
                }
            }
        }

        /**
         * Consumes whole second-level runs (count2 nodes per jump to index2.node) until the
         * remainder fits inside the current run.
         */
        private Node getIndexBackward(long count, Node temp) {
            while(true) {
                if (count == 0L) {
                    return temp;
                } else if (temp.count2 > count || temp.index2.node == null) {
                    // Picks the nearer end of the run. With count2 = 16, a remainder of 8 walks
                    // forward from here, while 12 starts from the run's far end and covers only 4.
                    if (count <= temp.count2 / 2 || temp.index2.node == null) {
                        return walkForward(count, temp);
                    }

                    return this.getIndexForward2(count, temp);
                }

                // count stays non-negative because this line runs only when count2 <= count.
                count -= temp.count2;
                temp = temp.index2.node;
            }
        }

        /**
         * Navigates using the second-level entry of temp's predecessor rather than temp's own.
         * That requires temp.prev to exist and to carry an index2 entry.
         */
        private Node getIndexForward1(long count, Node temp) {
            if (count == 0L) {
                return temp;
            } else if (temp.prev.index2.node == null) {
                --count;
                temp = temp.prev;
            } else if (temp.prev.index2.node.index2.node == null) {
                if (count > temp.prev.index2.node.count2 + 1) {
                    count = count - temp.prev.index2.node.count2 - 1;
                    temp = temp.prev.index2.node;
                } else if (count >= temp.prev.index2.node.count2 / 2) {
                    // Turns the offset into a distance from the far end of that run. For example,
                    // count2 = 20 and count = 15 gives 6.
                    count = temp.prev.index2.node.count2 + 1 - count;
                    return walkForward(count, temp.prev.index2.node);
                }
            } else {
                --count;
            }

            while(true) {
                if (count == 0L) {
                    return temp;
                }

                if (count >= temp.prev.index2.node.count2) {
                    count -= temp.prev.index2.node.count2;
                    temp = temp.prev.index2.node;
                    if (count != 0L) {
                        continue;
                    }

                    return temp;
                }
                if (count == 0L) {
                    return temp;
                }

                if (count <= temp.prev.index2.node.count2 / 2) {
                    return walkBackward(count, temp);
                }

                temp = temp.prev.index2.node;
                count = temp.count2 - count;
                return walkForward(count, temp);
            }
        }

        /**
         * offset is an absolute index. The search starts at the tail tail and works from the
         * distance to the end.
         */
        private Node getIndexTailForward(long offset) {
            // The last index is answered directly. With size = 10, offset 9 returns tail.
            if (offset == this.size - 1) {
                return this.tail;
            } else {
                Node temp = this.tail;
                if (temp.index2.node == null) {
                    // Distance back from the tail. With size = 10 and offset 4, this gives 5
                    // steps.
                    offset = this.size - offset;
                    --offset;
                } else if (temp.index2.node.index2.node == null) {
                    offset = this.size - offset;
                    if (offset > temp.index2.node.count2) {
                        --offset;
                        offset -= temp.index2.node.count2;
                        temp = temp.index2.node;
                    } else {
                        if (offset <= temp.index2.node.count2 / 2) {
                            --offset;
                            return walkBackward(offset, temp);
                        }

                        temp = temp.index2.node;
                        offset = temp.count2 - offset + 1;
                        return walkForward(offset, temp);
                    }
                }

                while(true) {
                    if (offset == 0L) {
                        return temp;
                    }

                    if (offset >= temp.prev.index2.node.count2) {
                        offset -= temp.prev.index2.node.count2;
                        temp = temp.prev.index2.node;
                        continue;
                    }

                    if (offset <= temp.prev.index2.node.count2 / 2) {
                        return walkBackward(offset, temp);
                    }

                    temp = temp.prev.index2.node;
                    offset = temp.count2 - offset;
                    return walkForward(offset, temp);
                }
            }
        }

        private Node getIndexForward2(long count, Node temp) {
            // Converts an offset from temp into a distance back from the end of temp's run. With
            // count2 = 16 and count = 12, this gives 4.
            count = temp.count2 - count;
            temp = temp.index2.node;

            while(true) {
                if (count == 0L) {
                    return temp;
                }

                if (count < temp.prev.index2.node.count2) {
                    break;
                }

                if (temp.prev.index2.node.index2.node != null) {
                    count -= temp.prev.index2.node.count1;
                } else {
                    count = count - temp.prev.index2.node.count1 - 2L;
                }

                temp = temp.prev.index2.node;
            }

            if (count >= temp.prev.index2.node.count2 / 2) {
                return walkBackward(count, temp);
            }

            temp = temp.prev.index2.node;
            count = temp.count2 - count;
            return walkForward(count, temp);
        }

        /**
         * Lookup by position. The first half starts from the first node using first-level jumps,
         * and the second half starts from the tail side.
         */
        private Node getIndexNode(long index) {
            // addIndex() runs first whenever lastIndexNode is not the tail, before any
            // index1/index2 entry is read below.
            if (this.lastIndexNode != this.tail) {
                addIndex();
            }

            // The original index is kept because index is consumed by the jumps, while
            // getIndexTailForward needs the absolute position.
            long temp2 = index;
            if (index < this.size / 2L) {
                Node temp;
                // Each first-level jump skips count1 positions. The loop stops at a node whose
                // first-level entry has no target.
                for(temp = this.head.next; temp.index1.node != null; ) {
                    if (index == 0L) {
                        return temp;
                    }

                    // The target lies inside this run, so the nearer end is chosen. With count1
                    // = 40 and index 30, the search starts from the run's end with 10 remaining.
                    if (temp.count1 > index) {
                        if (index < temp.count1 / 2L) {
                            return getIndexBackward(index, temp);
                        }

                        index = temp.count1 - index;
                        temp = temp.index1.node;
                        return getIndexForward1(index, temp);
                    }

                    index -= temp.count1;
                    temp = temp.index1.node;
                    if (index == 0L) {
                        return temp;
                    }
                }

                if (index <= temp.count1 / 2L) {
                    return getIndexBackward(index, temp);
                } else {
                    return getIndexTailForward(temp2);
                }
            } else {
                // Converts to a distance back from the last node. With size = 100, index 97
                // becomes 2.
                index = index + 1L;
                index = this.size - index;
                if (this.indexHead1.node.count1 < index) {
                    Node temp = this.indexHead1.node;

                    index -= this.indexHead1.node.count1;
                    while (index != temp.prev.index1.node.count1) {
                        if (temp.prev.index1.node.count1 >= index) {
                            if (index > temp.prev.index1.node.count1 / 2L) {
                                return this.getIndexBackward(temp.prev.index1.node.count1 - index, temp.prev.index1.node);
                            }

                            return this.getIndexForward1(index, temp);
                        }

                        temp = temp.prev.index1.node;
                        index -= temp.count1;
                    }

                    return temp.prev.index1.node;
                } else if (this.tail.index1.node == null) {
                    return this.tail;
                } else if (index < this.tail.index1.node.count1 / 2L) {
                    return this.getIndexTailForward(temp2);
                } else {
                    index = this.tail.index1.node.count1 - index;
                    return this.getIndexBackward(index, this.tail.index1.node);
                }
            }
        }

        /**
         * Returns null for an empty list and for index >= size, so a null result cannot be told
         * apart from a stored null item.
         */
        private E get0(long index) {
            if (0L != this.size && index < this.size) {
                Node ht = getIndexNode(index);
                return ht != null ? ht.item : null;
            } else {
                return null;
            }
        }

        // Marks the 15 (or 16) nodes before the given one with a shared second-level index entry.
        private Node getSplitNode(Node temp) {
            // in starts out pointing at the given node so the check below can read it. It is
            // repointed afterwards.
            IndexNode2 in = new IndexNode2(temp);
            temp = temp.prev;
            temp.index2 = in;
            temp = temp.prev;
            temp.index2 = in;
            temp = temp.prev;
            temp.index2 = in;
            temp = temp.prev;
            temp.index2 = in;
            temp = temp.prev;
            temp.index2 = in;
            temp = temp.prev;
            temp.index2 = in;
            temp = temp.prev;
            temp.index2 = in;
            temp = temp.prev;
            temp.index2 = in;
            temp = temp.prev;
            temp.index2 = in;
            temp = temp.prev;
            temp.index2 = in;
            temp = temp.prev;
            temp.index2 = in;
            temp = temp.prev;
            temp.index2 = in;
            temp = temp.prev;
            temp.index2 = in;
            temp = temp.prev;
            temp.index2 = in;
            temp = temp.prev;
            temp.index2 = in;
            // Still tests the given node, because in.node is only reassigned after this block. A
            // nonzero count1 or an index1 entry without a target adds a 16th node.
            if (in.node.count1 > 0L || in.node.index1.node == null) {
                temp = temp.prev;
                temp.index2 = in;
            }

            // The entry ends up pointing at the farthest node marked, which is also returned.
            // Callers then give that node a fresh entry and an count2 of 15.
            in.node = temp;
            return temp;
        }

        /**
         * lastIndexed remembers the last node already handed to nodeIndex, so only nodes after it are
         * passed on.
         */
        private void addListNode() {
            if (this.tail != this.lastIndexed) {
                Node temp;
                if (this.lastIndexed != null) {
                    temp = this.lastIndexed;
                } else {
                    temp = this.head;
                }

                // lastIndexed advances only after a hand-over, so nothing is recorded when there is
                // no node after the starting point.
                if (temp.next != null) {
                    nodeIndex.putAll(temp.next);
                    this.lastIndexed = this.tail;
                }

            }
        }

        private boolean addFirst0(Node newNode) {
            // size is read as the current count, so the check fires before the node is linked.
            if (size >= maxSize) {
                throw new Error("size exceeds maximum");
            }
            // This branch links after tail, which places the node first only when tail is
            // the head head itself.
            if (this.head.next == null) {
                this.tail.next = newNode;
                newNode.prev = this.tail;
                this.tail = newNode;
            } else {
                newNode.next = this.head.next;
                newNode.prev = this.head;
                // Must run before the next line, which overwrites the head.next reference
                // read here.
                this.head.next.prev = newNode;
                this.head.next = newNode;
            }

            // Index entries are adjusted only when the list already held nodes and lastIndexNode is
            // set. addIndex() brings them current first.
            if (0 < size && this.lastIndexNode != null) {
                this.addIndex();
                // The new node takes over its successor's first-level run with one more node, and
                // the successor's count drops to 0. For example, 40 becomes 41 on the new node.
                newNode.index1 = newNode.next.index1;
                newNode.count1 = newNode.next.count1 + 1L;
                newNode.next.count1 = 0L;
                if (newNode.index1.node != null) {
                    newNode.next.index1 = newNode.next.next.index1;
                    newNode.next.index1.node = newNode;
                    newNode.index1.node.prev.index1.node = newNode;
                    newNode.index2 = newNode.next.index2;
                    newNode.count2 = newNode.next.count2 + 1L;
                    newNode.next.index2 = newNode.next.next.index2;
                    newNode.next.index2.node = newNode;
                    newNode.next.count2 = 0L;
                    if (newNode.index2.node != null) {
                        // Runs longer than 30 are cut: getSplitNode carves off 15 (or 16) nodes
                        // under a new entry. For example, 31 leaves 16 here and 15 on the split
                        // node.
                        if (newNode.count2 > SPLIT_THRESHOLD) {
                            Node temp = getSplitNode(newNode.index2.node);
                            temp.index2 = new IndexNode2(newNode.index2.node);
                            newNode.index2.node = temp;
                            temp.count2 = SPLIT_COUNT;
                            newNode.count2 = newNode.count2 - SPLIT_COUNT;
                        }
                    } else if (newNode.count2 > SPLIT_THRESHOLD) {
                        Node temp = getSplitNode(newNode.index1.node);
                        temp.index2 = new IndexNode2(null);
                        newNode.index2.node = temp;
                        temp.count2 = SPLIT_COUNT;
                        newNode.count2 = newNode.count2 - SPLIT_COUNT;
                    }
                } else {
                    this.indexHead1.node = newNode;
                    newNode.next.index1 = this.indexHead1;
                    // level1Countdown-- is evaluated only when the count exceeds 60, because &&
                    // short-circuits. The comparison uses the value before the decrement.
                    if (newNode.count1 > 60L && level1Countdown-- <= 0L) {
                        this.tail.index1 = new IndexNode1(null);
                        // Each rebuild raises the next countdown by one: 61 becomes 62, then 63.
                        this.level1Countdown = ++this.level1Interval;
                        this.indexHead1 = new IndexNode1(this.tail);
                        this.indexHead2 = new IndexNode2(this.tail);
                        if (newNode.next.index2.node != null) {
                            if (newNode.next.index2.node.index2.node != null) {
                                newNode.index2 = newNode.next.index2;
                                newNode.count2 = newNode.next.count2 + 1L;
                                newNode.next.index2 = newNode.next.next.index2;
                                newNode.next.index2.node = newNode;
                                if (this.tail.index2.node != null) {
                                    --this.tail.index2.node.count2;
                                    this.tail.index2 = new IndexNode2(null);
                                } else {
                                    this.tail.prev.index2.node.index2.node = null;
                                    --this.tail.prev.index2.node.count2;
                                }
                            } else if (this.tail != newNode.next.index2.node) {
                                newNode.index2 = newNode.next.index2;
                                newNode.count2 = newNode.next.count2 + 1L;
                                newNode.next.index2 = newNode.next.next.index2;
                                newNode.next.index2.node = newNode;
                                --this.tail.index2.node.count2;
                            } else {
                                newNode.index2 = new IndexNode2(null);
                                newNode.count2 = newNode.next.count2;
                                newNode.next.index2 = newNode.next.next.index2;
                                newNode.next.index2.node = newNode;
                            }

                            newNode.next.count2 = 0L;
                        } else {
                            newNode.index2 = newNode.next.index2;
                            newNode.count2 = newNode.next.count2;
                            if (this.tail != newNode.next) {
                                newNode.next.index2 = newNode.next.next.index2;
                                newNode.next.index2.node = newNode;
                            }

                            newNode.next.count2 = 0L;
                        }

                        newNode.index1.node = this.tail;
                        this.tail.index2 = new IndexNode2(null);
                    } else {
                        newNode.index2 = newNode.next.index2;
                        newNode.count2 = newNode.next.count2 + 1L;
                        if (newNode.index2.node != null) {
                            newNode.next.index2 = newNode.next.next.index2;
                            newNode.next.index2.node = newNode;
                            newNode.next.count2 = 0L;
                            if (newNode.count2 > SPLIT_THRESHOLD) {
                                Node temp = getSplitNode(newNode.index2.node);
                                temp.index2 = new IndexNode2(newNode.index2.node);
                                newNode.index2.node = temp;
                                newNode.count2 = newNode.count2 - SPLIT_COUNT;
                                temp.count2 = SPLIT_COUNT;
                            }
                        } else if (newNode.count2 > SPLIT_THRESHOLD) {
                            newNode.next.index2 = newNode.next.next.index2;
                            newNode.next.index2.node = newNode;
                            newNode.next.count2 = 0L;
                            Node temp = getSplitNode(this.tail);
                            this.tail.index2 = this.tail.prev.index2;
                            temp.index2 = new IndexNode2(null);
                            newNode.index2.node = temp;
                            newNode.count2 = newNode.count2 - SPLIT_COUNT;
                            temp.count2 = SPLIT_COUNT;
                            this.indexHead2 = temp.next.index2;
                            this.level2Countdown = 16;
                        } else {
                            this.indexHead2.node = newNode;
                            newNode.next.index2 = this.indexHead2;
                            newNode.next.count2 = 0L;
                        }
                    }
                }
            }

            // Nodes are registered with nodeIndex only while its count is positive.
            if (0 < nodeIndex.count) {
                nodeIndex.put(newNode.item, newNode, true);
            }

            return true;
        }

        /**
         * Appends after the tail without touching any index entry. That is why getIndexNode calls
         * addIndex() whenever lastIndexNode lags behind tail.
         */
        private boolean addLast0(Node newNode) {
            if (size >= maxSize) {
                throw new Error("size exceeds maximum");
            }
            this.tail.next = newNode;
            newNode.prev = this.tail;
            this.tail = newNode;
            return true;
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
				level1Interval = LEVEL1_INTERVAL;
				level1Countdown = level1Interval;
				level2Countdown = LEVEL2_INTERVAL;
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
					level2Interval = LEVEL2_INTERVAL;
					level2Countdown = LEVEL2_INTERVAL;
					indexHead1.node.count1++;
					indexHead1.node.index1.node = n;
					n.index1 = new IndexNode1(null);
					n.index2 = new IndexNode2(null);
					indexHead1 = new IndexNode1(n);
					indexHead2 = new IndexNode2(n);
					if(level1Interval >= LEVEL1_INTERVAL) {
						if(level1Interval + LEVEL1_INTERVAL_STEP < 500000) level1Interval += LEVEL1_INTERVAL_STEP;
					} else level1Interval = LEVEL1_INTERVAL;
					level1Countdown = level1Interval;
				} else {
					n.index1 = indexHead1;
					indexHead1.node.count1++;
					if(--level2Countdown <= 0 && indexHead2.node.count2 > 15) { //创建新的第二类索引
						indexHead2.node.index2.node = n;
						indexHead2.node.count2++;
						n.index2 = new IndexNode2(null);
						if(level2Interval >= LEVEL2_INTERVAL) {
							// Second-class intervals grow by 5 and stay below 300: 15, 20, 25, ...
							if(level2Interval + LEVEL2_INTERVAL_STEP < 300) level2Interval += LEVEL2_INTERVAL_STEP;
						} else level2Interval = LEVEL2_INTERVAL;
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

        /**
         * Inside this class, E and Node are its own type parameters and shadow the enclosing ones,
         * so a bare Node here is a type variable. LinkedList<E>.Node has to be written out to name
         * the element node class.
         */
        private class ListNode<E, Node> {

            private LightweightNode[] buckets = new LinkedList.ListNode.LightweightNode[8];
            private long count;
            private int threshold = 8;
            private long shrinkThreshold = 0;
            private int maxBuckets = 1073741824;

			/**
			 * A chain entry. next is followed from the head and prev from the tail.
			 * hash holds the hash and node the list node.
			 */
			private class NodeList {

				private NodeList prev;
				private int hash;
				private LinkedList<E>.Node node;
				private NodeList next;

				/**
				 * Sets only the hash and the node. The links are left for the chain to set.
				 */
				private void set(LinkedList<E>.Node v, int h) {
					hash = h;
					node = v;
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
						newTable = new LinkedList.ListNode.LightweightNode[newLenth];
					} catch(Throwable e1) {
						// If allocation fails, half the length is tried; if that also fails, the
						// table is left unchanged.
						try {
							newTable = new LinkedList.ListNode.LightweightNode[newLenth /= 2];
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


            private LinkedList<E>.Node remove(E key, boolean headOrTail) {
                boolean isSuccRemove = false;
                LinkedList<E>.Node v = null;
                // A null key hashes to 0 and so always looks in slot 0.
                int hash = (key != null) ? hash(key.hashCode()) : 0;
                LightweightNode list = buckets[getIndex(hash, buckets.length)];
                if (list != null) {
                    // HeavyweightNode extends LightweightNode, so the subtype has to be tested
                    // first. A heavyweight bucket is searched through its own table, not through
                    // its node list.
                    if (!(list instanceof LinkedList.ListNode.HeavyweightNode)) {
                        if (headOrTail) {
                            // True removes the first match found from the head and false the first
                            // found from the tail. At most one entry goes per call.
                            for (NodeList ll = list.node; ll != null; ll = ll.next) {
                                if (hash == ll.hash && equals(key, ll.node.item)) {
                                    v = ll.node;
                                    isSuccRemove = true;
                                    list.remove(ll, true);
                                    break;
                                }
                            }
                        } else {
                            for (NodeList ll = list.tail; ll != null; ll = ll.prev) {
                                if (hash == ll.hash && equals(key, ll.node.item)) {
                                    v = ll.node;
                                    isSuccRemove = true;
                                    list.remove(ll, true);
                                    break;
                                }
                            }
                        }
                    } else {
                        HeavyweightNode hn = (HeavyweightNode) list;
                        v = hn.remove(key, hash, headOrTail);
                        if (v != null) {
                            isSuccRemove = true;
                        }
                    }
                    if (isSuccRemove) {
                        // The test uses the count from before the decrement, while removeCapacity
                        // sees the value after it. With shrinkThreshold at 8, a count of 8 does not
                        // shrink; a count of 7 passes and removeCapacity sees 6.
                        if (count-- < shrinkThreshold) {
                            removeCapacity(v);
                        }
                        return v;
                    }
                }
                return null;
            }

            private LinkedList<E>.Node removeIndex(E key, Node value) {
                boolean isSuccRemove = false;
                LinkedList<E>.Node v = null;
                int hash = (key != null) ? hash(key.hashCode()) : 0;
                LightweightNode list = buckets[getIndex(hash, buckets.length)];
                if (list != null) {
                    if (!(list instanceof LinkedList.ListNode.HeavyweightNode)) {
                        for (NodeList ll = list.node; ll != null; ll = ll.next) {
                            // The identity test on value picks that exact element even when
                            // several entries hold equal keys.
                            if (hash == ll.hash && equals(key, ll.node.item) && value == ll.node) {
                                v = ll.node;
                                isSuccRemove = true;
                                list.remove(ll, true);
                                break;
                            }
                        }
                    } else {
                        HeavyweightNode hn = (HeavyweightNode) list;
                        v = hn.removeIndex(key, hash, value);
                        if (v != null) {
                            isSuccRemove = true;
                        }
                    }
                    if (isSuccRemove) {
                        if (count-- < shrinkThreshold) {
                            removeCapacity(v);
                        }
                        return v;
                    }
                }
                return null;
            }

            // headOrTailOrAll: 1 keeps the first match from the head, 2 keeps the first match from the tail, otherwise removes all
            private void unique(E key, int headOrTailOrAll) {
                int hash = (key != null) ? hash(key.hashCode()) : 0;
                LightweightNode list = buckets[getIndex(hash, buckets.length)];
                if (list != null) {
                    if (!(list instanceof LinkedList.ListNode.HeavyweightNode)) {
                        boolean ondFind = false;
                        if (headOrTailOrAll == 1) {
                            for (NodeList ll = list.node; ll != null; ll = ll.next) {
                                if (hash == ll.hash && equals(key, ll.node.item)) {
                                    if (!ondFind) {
                                        ondFind = true;
                                    } else {
                                        // This path never calls removeCapacity, so the table is
                                        // not shrunk however many duplicates are dropped.
                                        count -= 1;
                                        list.remove(ll, true);
                                    }
                                }
                            }
                        } else if (headOrTailOrAll == 2) {
                            for (NodeList ll = list.tail; ll != null; ll = ll.prev) {
                                if (hash == ll.hash && equals(key, ll.node.item)) {
                                    if (!ondFind) {
                                        ondFind = true;
                                    } else {
                                        count -= 1;
                                        list.remove(ll, true);
                                    }
                                }
                            }
                        } else {
                            // In this mode every match is removed, so the scan direction does not
                            // change the result.
                            for (NodeList ll = list.tail; ll != null; ll = ll.prev) {
                                if (hash == ll.hash && equals(key, ll.node.item)) {
                                    count -= 1;
                                    list.remove(ll, true);
                                }
                            }
                        }
                    } else {
                        HeavyweightNode hn = (HeavyweightNode) list;
                        count -= hn.unique(key, headOrTailOrAll);
                    }
                }
            }

            private boolean containsKey(E key) {
                int hash = (key != null) ? hash(key.hashCode()) : 0;
                LightweightNode list = buckets[getIndex(hash, buckets.length)];
                if (list != null) {
                    if (!(list instanceof LinkedList.ListNode.HeavyweightNode)) {
                        for (NodeList ll = list.node; ll != null; ll = ll.next) {
                            if (hash == ll.hash && equals(key, ll.node.item)) {
                                return true;
                            }
                        }
                        return false;
                    } else {
                        HeavyweightNode hn = (HeavyweightNode) list;
                        if (hn.containsKey(key, hash)) {
                            return true;
                        }
                    }
                }
                return false;
            }

            /**
             * Returns how many entries hold an equal key, or 0 when the slot is empty.
             */
            private long containsAllKey(E key) {
                int hash = (key != null) ? hash(key.hashCode()) : 0;
                LightweightNode list = buckets[getIndex(hash, buckets.length)];
                if (list != null) {
                    if (list instanceof LinkedList.ListNode.HeavyweightNode) {
                        HeavyweightNode hn = (HeavyweightNode) list;
                        return hn.containsAllKey(key, hash);
                    } else {
                        int findNumber = 0;
                        for (NodeList ll = list.node; ll != null; ll = ll.next) {
                            if (hash == ll.hash && equals(key, ll.node.item)) {
                                findNumber++;
                            }
                        }
                        return findNumber;
                    }
                }
                return 0;
            }

            private void clear() {
                // Only the index is reset; the element chain from head is left as it is.
                buckets = new LinkedList.ListNode.LightweightNode[8];
                threshold = 8;
                shrinkThreshold = 0;
                count = 0;
                LinkedList.this.lastIndexed = null;
            }

            private void addCapacity(int tempCapacity) {
                // Growth needs three things: the caller's tempCapacity still equals threshold, the
                // table is below maxBuckets, and there are more entries than slots. With threshold at
                // 8, a count of 9 doubles the table to 16.
                if (tempCapacity == threshold && threshold < maxBuckets && count > threshold) {
                    int oldLength = buckets.length;
                    int newLenth = oldLength << 1;
                    LightweightNode newTable[];

                    try {
                        newTable = new LinkedList.ListNode.LightweightNode[newLenth];
                    } catch (Throwable e) {
                        try {
                            // This retries the same doubled size once. If that fails too, the
                            // method returns with the old table and count still in place.
                            newTable = new LinkedList.ListNode.LightweightNode[newLenth = oldLength << 1];
                        } catch (Throwable e0) {
                            if (maxBuckets < oldLength) {
                                maxBuckets = oldLength;
                            }
                            return;
                        }
                    }

                    newLenth = newTable.length;
                    // count is recounted from the chain rather than carried over, so afterwards
                    // it equals the number of elements after head.
                    count = 0;
                    // rebuild the index from the element chain
                    for (LinkedList.Node h = LinkedList.this.head.next; h != null; h = h.next) {
                        // The walk starts at head.next, so the head node itself is never
                        // indexed.
                        count += 1;
                        // Null elements hash to 0, matching how the lookups hash a null key.
                        int hash = (h.item != null) ? hash(h.item.hashCode()) : 0;
                        int i = getIndex(hash, newLenth);
                        if (newTable[i] == null) {
                            newTable[i] = new LightweightNode();
                        }
                        if (newTable[i] instanceof LinkedList.ListNode.HeavyweightNode) {
                            HeavyweightNode hn = (HeavyweightNode) newTable[i];
                            hn.put((E) h.item, h, hash, false);
                        } else {
                            NodeList newNode = new NodeList();
                            newNode.set(h, hash);
                            newTable[i].add(newNode, false, true);
                            // A bucket turns into a HeavyweightNode once it holds 8 entries. The
                            // entry just added is already in the list, so the copy loop carries it
                            // over with the rest, head to tail.
                            if (newTable[i].size4 > 7) {
                                HeavyweightNode hn = new HeavyweightNode();
                                for (NodeList ll = newTable[i].node; ll != null; ll = ll.next) {
                                    hn.put(ll.node.item, ll.node, ll.hash, false);
                                }
                                newTable[i] = hn;
                            }
                        }
                    }
                    threshold = newLenth;
                    // The shrink threshold becomes a quarter of the old length, so growing 32 to
                    // 64 sets shrinkThreshold to 8.
                    shrinkThreshold = (oldLength >> 2);
                    if (shrinkThreshold < 0) shrinkThreshold = 0;
                    buckets = newTable;
                    LinkedList.this.lastIndexed = LinkedList.this.tail;
                }
            }

            private void removeCapacity(LinkedList<E>.Node removeNode) {
                if (buckets.length > 4 && threshold < maxBuckets && count < shrinkThreshold) {
                    int oldLength = buckets.length;
                    int newLenth = oldLength >> 1;
                    // The table is never halved to 8 or less, so a table of 16 stays at 16.
                    // Zeroing shrinkThreshold makes the count test in remove and removeIndex fail for any
                    // count of zero or more.
                    if (newLenth <= 8) {
                        shrinkThreshold = 0;
                        return;
                    }
                    LightweightNode newTable[] = new LinkedList.ListNode.LightweightNode[newLenth];
                    newLenth = newTable.length;
                    count = 0;
                    LinkedList.Node h = LinkedList.this.head.next;
                    int hash = 0;
                    // rebuild the index from the element chain, skipping the removed element
                    for (; h != null; h = h.next) {
                        // removeNode is skipped, so the rebuilt index and the recount leave it out
                        // even while it is still linked in the element chain.
                        if (h != removeNode) {
                            hash = (h.item != null) ? hash(h.item.hashCode()) : 0;
                            int i = getIndex(hash, newLenth);
                            NodeList newNode = new NodeList();
                            newNode.set(h, hash);
                            if (newTable[i] == null) {
                                newTable[i] = new LightweightNode();
                            }
                            if (newTable[i] instanceof LinkedList.ListNode.HeavyweightNode) {
                                HeavyweightNode hn = (HeavyweightNode) newTable[i];
                                hn.put((E) h.item, h, hash, false);
                            } else {
                                newNode = new NodeList();
                                newNode.set(h, hash);
                                newTable[i].add(newNode, false, true);
                                // During shrinking a bucket converts only at 9 entries, one later
                                // than during growth.
                                if (newTable[i].size4 > 8) {
                                    HeavyweightNode hn = new HeavyweightNode();
                                    for (NodeList ll = newTable[i].node; ll != null; ll = ll.next) {
                                        hn.put(ll.node.item, ll.node, ll.hash, false);
                                    }
                                    newTable[i] = hn;
                                }
                            }
                            count += 1;
                        }
                    }
                    threshold = newLenth;
                    // The threshold is again a quarter of the old length, so halving 128 to 64
                    // sets shrinkThreshold to 32.
                    shrinkThreshold = (oldLength >> 2);
                    if (shrinkThreshold <= 0) shrinkThreshold = 0;
                    buckets = newTable;
                    LinkedList.this.lastIndexed = LinkedList.this.tail;
                }
            }

            // spreads the high bits into the low bits used for indexing
            private int hash(int h) {
                return h ^ h >>> 16;
            }

            private int getIndex(int h, int length) {
                // The minus binds tighter than the ampersand, so this is h & (length - 1). It
                // yields a valid slot only because every table length here is a power of two: 8 or
                // 16 to start, then doubled or halved.
                return h & length - 1;
            }

            /**
             * A null key matches only a null element; otherwise o1's equals decides.
             */
            private boolean equals(Object o1, Object o2) {
                if (o1 != null) {
                    return o1.equals(o2);
                }
                if (o1 == o2) {
                    return true;
                }
                return false;
            }

            private class LightweightNode {

                private NodeList node;
                private NodeList tail;
                private int size4;

                private LightweightNode() {}

                private LightweightNode(NodeList node, NodeList tail) {
                    this.node = node;
                    this.tail = tail;
                }

                /**
                 * n must arrive unlinked. Prepending sets only n.next and appending sets only
                 * n.prev, so a stale link on the other side would survive. True prepends and
                 * false appends.
                 */
                private void add(NodeList n, boolean headOrTail, boolean isAddSize) {
                    if (node != null) {
                        if (headOrTail) {
                            n.next = node;
                            node.prev = n;
                            if (node.next == null) {
                                tail = node;
                            }
                            node = n;
                        } else {
                            tail.next = n;
                            n.prev = tail;
                            tail = n;
                        }
                    } else {
                        node = n;
                        tail = n;
                    }
                    if (isAddSize) {
                        size4++;
                    }
                }

                // inserts n after the entry holding prev, or at the tail if prev is not found
                private void addIndex(NodeList n, Node prev, boolean isAddSize) {
                    if (node != null) {
                        for (NodeList next = node; next != null; next = next.next) {
                            // prev is matched by identity, and the scan is linear in the bucket
                            // size.
                            if (prev == next.node) {
                                n.prev = next;
                                if (next.next != null) {
                                    n.next = next.next;
                                    next.next.prev = n;
                                    next.next = n;
                                } else {
                                    next.next = n;
                                    tail = n;
                                }
                                if (isAddSize) {
                                    size4++;
                                }
                                return;
                            }
                        }
                        // No entry holds prev, so n is appended. size4 still grows only once.
                        tail.next = n;
                        n.prev = tail;
                        tail = n;
                    } else {
                        node = n;
                        tail = n;
                    }
                    if (isAddSize) {
                        size4++;
                    }
                }

                // inserts n before the entry holding prev, or at the tail if prev is not found
                private void addIndexNext(NodeList n, Node prev, boolean isAddSize) {
                    if (node != null) {
                        for (NodeList next = node; next != null; next = next.next) {
                            if (prev == next.node) {
                                n.next = next;
                                if (next.prev != null) {
                                    n.prev = next.prev;
                                    next.prev.next = n;
                                } else {
                                    // prev was the head, so n becomes the new head.
                                    node = n;
                                }
                                next.prev = n;
                                if (isAddSize) {
                                    size4++;
                                }
                                return;
                            }
                        }
                        tail.next = n;
                        n.prev = tail;
                        tail = n;
                    } else {
                        node = n;
                        tail = n;
                    }
                    if (isAddSize) {
                        size4++;
                    }
                }

                /**
                 * Unlinks n from this bucket but leaves n's own prev and next untouched.
                 * That is what lets the loops in unique keep stepping from an entry they have just
                 * removed.
                 */
                private void remove(NodeList n, boolean isDecrementSize) {
                    if (n.prev != null) {
                        n.prev.next = n.next;
                    } else {
                        node = n.next;
                    }
                    if (n.next != null) {
                        n.next.prev = n.prev;
                    } else {
                        tail = n.prev;
                    }
                    if (isDecrementSize) {
                        size4--;
                    }
                }
            }

            private class HeavyweightNode extends LightweightNode {

                private LightweightNode[] subBuckets = new LinkedList.ListNode.LightweightNode[16];
                private long subCount;
                private int maxSubBuckets = 536870912;

                private HeavyweightNode() {
                    super();
                }

                private void put(E key, LinkedList<E>.Node value, int hash, boolean headOrTail) {
                    NodeList newNode = new NodeList();
                    newNode.set(value, hash);
                    int length = subBuckets.length;
                    int i = getIndex(hash, length);
                    if (subBuckets[i] == null) {
                        subBuckets[i] = new LightweightNode();
                        subBuckets[i].add(newNode, headOrTail, true);
                    } else {
                        LightweightNode list = subBuckets[i];
                        if (list instanceof LinkedList.ListNode.HeavyweightNode.HeavyweightArray) {
                            HeavyweightArray ha = (HeavyweightArray) list;
                            ha.put(key, value, hash, headOrTail);
                        } else {
                            list.add(newNode, headOrTail, true);
                            // An inner bucket becomes a HeavyweightArray at 8 entries here, but at
                            // 9 in putIndex. The new entry is copied along with the rest.
                            if (list.size4 > 7) {
                                HeavyweightArray ha = new HeavyweightArray();
                                for (NodeList ll = list.node; ll != null; ll = ll.next) {
                                    ha.put(ll.node.item, ll.node, ll.hash, false);
                                }
                                subBuckets[i] = ha;
                            }
                        }
                    }
                    // length is read before the insert and the count already includes the new
                    // entry, so with 16 slots the 17th entry calls addCapacity.
                    if ((subCount += 1) > length && length < maxSubBuckets) {
                        addCapacity();
                    }
                }

                private void putIndex(E key, LinkedList<E>.Node value, int hash, Node prev) {
                    NodeList newNode = new NodeList();
                    newNode.set(value, hash);
                    int length = subBuckets.length;
                    int i = getIndex(hash, length);
                    if (subBuckets[i] == null) {
                        subBuckets[i] = new LightweightNode();
                        // When the slot is empty the entry goes in as the only one, whatever prev
                        // is.
                        subBuckets[i].add(newNode, true, true);
                    } else {
                        LightweightNode list = subBuckets[i];
                        if (list instanceof LinkedList.ListNode.HeavyweightNode.HeavyweightArray) {
                            HeavyweightArray ha = (HeavyweightArray) list;
                            ha.putIndex(key, value, hash, prev);
                        } else {
                            list.addIndex(newNode, prev, true);
                            if (list.size4 > 8) {
                                HeavyweightArray ha = new HeavyweightArray();
                                for (NodeList ll = list.node; ll != null; ll = ll.next) {
                                    ha.put(ll.node.item, ll.node, ll.hash, false);
                                }
                                subBuckets[i] = ha;
                            }
                        }
                    }
                    if ((subCount += 1) > length && length < maxSubBuckets) {
                        addCapacity();
                    }
                }

                /**
                 * pravOrNext true inserts before the entry holding prev and false inserts after
                 * it. Either way the count and growth check match put.
                 */
                private void putIndex(E key, LinkedList<E>.Node value, int hash, Node prev, boolean pravOrNext) {
                    NodeList newNode = new NodeList();
                    newNode.set(value, hash);
                    int length = subBuckets.length;
                    int i = getIndex(hash, length);
                    if (subBuckets[i] == null) {
                        subBuckets[i] = new LightweightNode();
                        subBuckets[i].add(newNode, true, true);
                    } else {
                        LightweightNode list = subBuckets[i];
                        if (list instanceof LinkedList.ListNode.HeavyweightNode.HeavyweightArray) {
                            HeavyweightArray ha = (HeavyweightArray) list;
                            ha.putIndex(key, value, hash, prev, pravOrNext);
                        } else {
                            if (pravOrNext) {
                                list.addIndexNext(newNode, prev, true);
                            } else {
                                list.addIndex(newNode, prev, true);
                            }
                            if (list.size4 > 8) {
                                HeavyweightArray ha = new HeavyweightArray();
                                for (NodeList ll = list.node; ll != null; ll = ll.next) {
                                    ha.put(ll.node.item, ll.node, ll.hash, false);
                                }
                                subBuckets[i] = ha;
                            }
                        }
                    }
                    if ((subCount += 1) > length && length < maxSubBuckets) {
                        addCapacity();
                    }
                }

				/**
				 * Removes only the first match. A true headOrTail scans from the head, false from
				 * the tail. Returns null if nothing matches.
				 */
				private LinkedList<E>.Node remove(E key, int hash, boolean headOrTail) {
					LinkedList<E>.Node removed = null;
					LightweightNode list = subBuckets[getIndex(hash, subBuckets.length)];
					if (list != null) {
						// A bucket is either a plain chain or a nested HeavyweightArray. The
						// nested array keeps its own count, so subCount drops only when that array
						// returns a node.
						if (!(list instanceof ListNode<?, ?>.HeavyweightNode.HeavyweightArray)) {
							if (headOrTail) {
								for (NodeList ll = list.node; ll != null; ll = ll.next) {
									// The stored hash is compared first to skip most entries
									// cheaply. The key compared is the item of the list node.
									if (hash == ll.hash && equals(key, ll.node.item)) {
										removed = ll.node;
										list.remove(ll, true);
										subCount--;
										return removed;
									}
								}
							} else {
								for (NodeList ll = list.tail; ll != null; ll = ll.prev) {
									if (hash == ll.hash && equals(key, ll.node.item)) {
										removed = ll.node;
										list.remove(ll, true);
										subCount--;
										return removed;
									}
								}
							}
						} else {
							HeavyweightArray ha = (HeavyweightArray) list;
							removed = ha.remove(key, hash, headOrTail);
							if (removed != null) {
								subCount--;
								return removed;
							}
						}
					}
					return removed;
				}

				/**
				 * Like remove, but the entry must also hold this exact node, so one of several
				 * equal keys can be removed.
				 */
				private LinkedList<E>.Node removeIndex(E key, int hash, Node value) {
					LinkedList<E>.Node removed = null;
					LightweightNode list = subBuckets[getIndex(hash, subBuckets.length)];
					if (list != null) {
						if (!(list instanceof ListNode<?, ?>.HeavyweightNode.HeavyweightArray)) {
							for (NodeList ll = list.node; ll != null; ll = ll.next) {
								if (hash == ll.hash && equals(key, ll.node.item) && value == ll.node) {
									removed = ll.node;
									list.remove(ll, true);
									subCount--;
									return removed;
								}
							}
						} else {
							HeavyweightArray hn = (HeavyweightArray) list;
							removed = hn.removeIndex(key, hash, value);
							if (removed != null) {
								subCount--;
								return removed;
							}
						}
					}
					return removed;
				}

				/**
				 * Doubles the table and rehashes every entry.
				 */
				private void addCapacity() {
					int length = subBuckets.length;
					LightweightNode[] newTable;
					try {
						newTable = new LinkedList.ListNode.LightweightNode[length * 2];
					} catch (Throwable error) {
						if (maxSubBuckets > length) {
							maxSubBuckets = length;
						}
						return;
					}
					int newLenth = newTable.length;
					for (int l = 0; l < length; l++) {
						LightweightNode list = subBuckets[l];
						if (list != null) {
							// Nested arrays are flattened into plain chains, so after a resize no
							// bucket is a HeavyweightArray.
							if (list instanceof ListNode<?, ?>.HeavyweightNode.HeavyweightArray) {
								HeavyweightArray ha = (HeavyweightArray) list;
								int arrayLenth = ha.arrayBuckets.length;
								for (int l2 = 0; l2 < arrayLenth; l2++) {
									LightweightNode list2 = ha.arrayBuckets[l2];
									if (list2 != null) {
										for (NodeList ll = list2.node; ll != null; ll = ll.next) {
											int i = getIndex(ll.hash, newLenth);
											// Each entry is copied into a new NodeList with the
											// same hash and node. The entry count does not change.
											NodeList n = new NodeList();
											n.set(ll.node, ll.hash);
											if (newTable[i] == null) {
												newTable[i] = new LightweightNode(null, null);
											}
											newTable[i].add(n, false, true);
										}
									}
								}
							} else {
								for (NodeList ll = list.node; ll != null; ll = ll.next) {
									int i = getIndex(ll.hash, newLenth);
									NodeList n = new NodeList();
									n.set(ll.node, ll.hash);
									if (newTable[i] == null) {
										newTable[i] = new LightweightNode(null, null);
									}
									newTable[i].add(n, false, true);
								}
							}
						}
					}
					subBuckets = newTable;
				}

				// headOrTailOrAll：1 保留从头部起的第一个，2 保留从尾部起的第一个，其他值全部删除
				private long unique(E key, int headOrTailOrAll) {
					// A null key hashes to 0. Equal keys share a hash, so only this one bucket
					// needs scanning. The hash must match the one used when the key was stored.
					int hash = key != null ? ListNode.this.hash(key.hashCode()) : 0;
					LightweightNode list = subBuckets[getIndex(hash, subBuckets.length)];
					if (list != null) {
						long removeNumber = 0;
						if (!(list instanceof ListNode<?, ?>.HeavyweightNode.HeavyweightArray)) {
							boolean ondFind = false;
							if (headOrTailOrAll == 1) {
								for (NodeList ll = list.node; ll != null; ll = ll.next) {
									if (hash == ll.hash && equals(key, ll.node.item)) {
										if (!ondFind) {
											ondFind = true;
										} else {
											list.remove(ll, true);
											subCount--;
											removeNumber++;
										}
									}
								}
							} else if (headOrTailOrAll == 2) {
								for (NodeList ll = list.tail; ll != null; ll = ll.prev) {
									if (hash == ll.hash && equals(key, ll.node.item)) {
										if (!ondFind) {
											ondFind = true;
										} else {
											list.remove(ll, true);
											subCount--;
											removeNumber++;
										}
									}
								}
							} else {
								for (NodeList ll = list.tail; ll != null; ll = ll.prev) {
									if (hash == ll.hash && equals(key, ll.node.item)) {
										list.remove(ll, true);
										subCount--;
										removeNumber++;
									}
								}
							}
						} else {
							HeavyweightArray ha = (HeavyweightArray) list;
							removeNumber = ha.unique(key, headOrTailOrAll);
							if (removeNumber != 0) {
								subCount -= removeNumber;
							}
						}
						return removeNumber;
					} else {
						return 0;
					}

				}

				/**
				 * Returns true on the first match, whether the bucket is a chain or nested.
				 */
				private boolean containsKey(final E key, final int hash) {
					LightweightNode list = subBuckets[getIndex(hash, subBuckets.length)];
					if (list != null) {
						if (list instanceof ListNode<?, ?>.HeavyweightNode.HeavyweightArray) {
							HeavyweightArray ha = (HeavyweightArray) list;
							return ha.containsKey(key, hash);
						} else {
							for (NodeList ll = list.node; ll != null; ll = ll.next) {
								if (hash == ll.hash && equals(key, ll.node.item)) {
									return true;
								}
							}
							return false;
						}
					} else {
						return false;
					}
				}

				/**
				 * Counts every match rather than stopping at the first.
				 */
				private long containsAllKey(final E key, final int hash) {
					LightweightNode list = subBuckets[getIndex(hash, subBuckets.length)];
					if (list != null) {
						if (list instanceof ListNode<?, ?>.HeavyweightNode.HeavyweightArray) {
							HeavyweightArray ha = (HeavyweightArray) list;
							return ha.containsAllKey(key, hash);
						} else {
							long findNumber = 0;
							for (NodeList ll = list.node; ll != null; ll = ll.next) {
								if (hash == ll.hash && equals(key, ll.node.item)) {
									findNumber++;
								}
							}
							return findNumber;
						}
					} else {
						return 0;
					}
				}

				/**
				 * The length must be a power of two. Tables start at 16 and only double, so this
				 * holds. Example: hash 37 with length 16 gives 37 & 15 = 5.
				 */
				private int getIndex(int h, int length) {
					return h & (length - 1);
				}

				/**
				 * This is null-safe. A null o1 matches only a null o2; otherwise the key's own
				 * equals decides.
				 */
				private boolean equals(Object o1, Object o2) {
					if (o1 != null) {
						return o1.equals(o2);
					}
					if (o1 == o2) {
						return true;
					} else {
						return false;
					}
				}

				private class HeavyweightArray extends ListNode<E, Node>.LightweightNode {

					private LightweightNode[] arrayBuckets = new LinkedList.ListNode.LightweightNode[16];
					private long arrayCount;
					/**
					 * This nested table grows only while its length is below maxArrayBuckets, which starts
					 * at 1 << 28 and drops to the length at which a doubling fails.
					 */
					private int maxArrayBuckets = 1 << 28;

					private HeavyweightArray() {
						super();
					}

					private void put(E key, LinkedList<E>.Node value, int hash, boolean headOrTail) {
						NodeList newNode = new NodeList();
						newNode.set(value, hash);
						int length = arrayBuckets.length;
						int i = getIndex(hash, length);
						if (arrayBuckets[i] == null) {
							arrayBuckets[i] = new LightweightNode(null, null);
						}
						arrayBuckets[i].add(newNode, headOrTail, false);
						arrayCount++;
						// The table grows once entries outnumber buckets. With 16 buckets, the
						// 17th entry doubles it to 32.
						if (arrayCount > length && length < maxArrayBuckets) {
							addCapacity();
						}
					}

					private void putIndex(E key, LinkedList<E>.Node value, int hash, Node prev) {
						NodeList newNode = new NodeList();
						newNode.set(value, hash);
						int length = arrayBuckets.length;
						int i = getIndex(hash, length);
						if (arrayBuckets[i] == null) {
							arrayBuckets[i] = new LightweightNode(null, null);
						}
						arrayBuckets[i].addIndex(newNode, prev, false);
						arrayCount++;
						if (arrayCount > length && length < maxArrayBuckets) {
							addCapacity();
						}
					}

					private void putIndex(E key, LinkedList<E>.Node value, int hash, Node prev,
							boolean pravOrNext) {
						NodeList newNode = new NodeList();
						newNode.set(value, hash);
						int length = arrayBuckets.length;
						int i = getIndex(hash, length);
						// A new bucket has nothing to place beside, so prev is ignored and the
						// entry is simply added.
						if (arrayBuckets[i] == null) {
							arrayBuckets[i] = new LightweightNode(null, null);
							arrayBuckets[i].add(newNode, true, false);
						} else {
							LightweightNode list = arrayBuckets[i];
							if (pravOrNext) {
								list.addIndexNext(newNode, prev, false);
							} else {
								list.addIndex(newNode, prev, false);
							}
						}
						arrayCount++;
						if (arrayCount > length && length < maxArrayBuckets) {
							addCapacity();
						}
					}

					private LinkedList<E>.Node remove(E key, int hash, boolean headOrTail) {
						LinkedList<E>.Node removed = null;
						LightweightNode list = arrayBuckets[getIndex(hash, arrayBuckets.length)];
						if (list != null) {
							if (headOrTail) {
								for (NodeList ll = list.node; ll != null; ll = ll.next) {
									if (hash == ll.hash && equals(key, ll.node.item)) {
										removed = ll.node;
										list.remove(ll, false);
										arrayCount--;
										return removed;
									}
								}
							} else {
								for (NodeList ll = list.tail; ll != null; ll = ll.prev) {
									if (hash == ll.hash && equals(key, ll.node.item)) {
										removed = ll.node;
										list.remove(ll, false);
										arrayCount--;
										return removed;
									}
								}
							}
						} else {
							return null;
						}
						return removed;
					}

					private LinkedList<E>.Node removeIndex(E key, int hash, Node value) {
						LinkedList<E>.Node removed = null;
						LightweightNode list = arrayBuckets[getIndex(hash, arrayBuckets.length)];
						if (list != null) {
							for (NodeList ll = list.node; ll != null; ll = ll.next) {
								if (hash == ll.hash && equals(key, ll.node.item) && value == ll.node) {
									removed = ll.node;
									list.remove(ll, false);
									arrayCount--;
									return removed;
								}
							}
						} else {
							return null;
						}
						return removed;
					}

					private void addCapacity() {
						int length = arrayBuckets.length;
						LightweightNode[] newTable;
						try {
							newTable = new LinkedList.ListNode.LightweightNode[length * 2];
						} catch (Throwable error) {
							if (maxArrayBuckets > length) {
								maxArrayBuckets = length;
							}
							return;
						}
						int newLenth = newTable.length;
						for (int l = 0; l < length; l++) {
							if (arrayBuckets[l] != null) {
								for (NodeList ll = arrayBuckets[l].node; ll != null; ll = ll.next) {
									int i = getIndex(ll.hash, newLenth);
									NodeList n = new NodeList();
									n.set(ll.node, ll.hash);
									if (newTable[i] == null) {
										newTable[i] = new LightweightNode(null, null);
									}
									newTable[i].add(n, false, false);
								}
							}
						}
						arrayBuckets = newTable;
					}

					private long unique(E key, int headOrTailOrAll) {
						int hash = key != null ? ListNode.this.hash(key.hashCode()) : 0;
						LightweightNode list = arrayBuckets[getIndex(hash, arrayBuckets.length)];
						if (list != null) {
							boolean ondFind = false;
							long removeNumber = 0;
							if (headOrTailOrAll == 1) {
								for (NodeList ll = list.node; ll != null; ll = ll.next) {
									if (hash == ll.hash && equals(key, ll.node.item)) {
										if (!ondFind) {
											ondFind = true;
										} else {
											list.remove(ll, false);
											arrayCount--;
											removeNumber++;
										}
									}
								}
							} else if (headOrTailOrAll == 2) {
								for (NodeList ll = list.tail; ll != null; ll = ll.prev) {
									if (hash == ll.hash && equals(key, ll.node.item)) {
										if (!ondFind) {
											ondFind = true;
										} else {
											list.remove(ll, false);
											arrayCount--;
											removeNumber++;
										}
									}
								}
							} else {
								for (NodeList ll = list.tail; ll != null; ll = ll.prev) {
									if (hash == ll.hash && equals(key, ll.node.item)) {
										list.remove(ll, false);
										arrayCount--;
										removeNumber++;
									}
								}
							}
							return removeNumber;
						} else {
							return 0;
						}
					}

					private boolean containsKey(final E key, final int hash) {
						int i = getIndex(hash, arrayBuckets.length);
						if (arrayBuckets[i] == null) {
							return false;
						}
						for (NodeList ll = arrayBuckets[i].node; ll != null; ll = ll.next) {
							if (hash == ll.hash && equals(key, ll.node.item)) {
								return true;
							}
						}
						return false;
					}

					private long containsAllKey(final E key, final int hash) {
						int i = getIndex(hash, arrayBuckets.length);
						long findNumber = 0;
						if (arrayBuckets[i] == null) {
							return findNumber;
						}
						for (NodeList ll = arrayBuckets[i].node; ll != null; ll = ll.next) {
							if (hash == ll.hash && equals(key, ll.node.item)) {
								findNumber++;
							}
						}
						return findNumber;
					}

					private int getIndex(int h, int length) {
						return h & (length - 1);
					}

					private boolean equals(Object o1, Object o2) {
						if (o1 != null) {
							return o1.equals(o2);
						}
						if (o1 == o2) {
							return true;
						} else {
							return false;
						}
					}

				}
            }

        }
    }

    public static class RWLock {
        private final Lock lock;
        private final AtomicInteger checkValue;
        private final LinkedList<RNode> readers;
        private static final AtomicIntegerFieldUpdater<RNode> WOKEN_UPDATER = AtomicIntegerFieldUpdater.newUpdater(RNode.class,
                "woken");

        public RWLock(boolean isFair) {
            if (!isFair)
                lock = new Lock(false);
            else
                lock = new Lock(true);
            checkValue = new AtomicInteger();
            readers = new LinkedList<>();
        }

        /**
         * Returns checkValue as read when lock.mutex.state is 0, and the caller hands it back
         * to readUnlock. The write-lock holder gets the value at once without waiting.
         */
        public int readLock() {
            if (lock.isWinner())
                return checkValue.get();
            
            Thread waiter = null;
            RNode node = null;
            int check;
            
            boolean interrupted = false;
            for (;;) {
                check = checkValue.get();
                if (0L == lock.mutex.state.get()) {
                    // The node is removed and a cleared interrupt re-asserted only on this exit
                    // path, so the interrupt never stops the loop from parking.
                    if (node != null) {
                        readers.remove(node);
                        if (interrupted)
                            waiter.interrupt();
                        node = null;
                    }
                    return check;
                }

                // woken at 1 means the node was woken. It is reset to 0 before waiting again
                // so a later wake-up still counts, and a failed CAS just retries the loop.
                if (node != null && 1 == node.woken && !WOKEN_UPDATER.compareAndSet(node, 1, 0))
                    continue;

                if (node == null) {
                    waiter = Thread.currentThread();
                    node = new RNode(waiter);
                    readers.add(node);
                }

                if (waiter.isInterrupted()) {
                    Thread.interrupted(); // clear interrupted status;
                    if (!interrupted)
                        interrupted = true;

                }

                // Parks only while lock.mutex.state is 1 and no wake-up is pending;
                // otherwise the loop re-reads.
                if (1L == lock.mutex.state.get() && node.woken == 0)
                    LockSupport.park();
            }
        }

        /**
         * Returns true only when checkValue still equals check, so addCheck has not run since
         * readLock. False tells the caller its read overlapped a write.
         */
        public boolean readUnlock(int check) {
            if (lock.isWinner())
                return true;
            // If size of write queue is 0 and 'check' equals global count value, unpark reader.
            if (unparkReadNode() && check == checkValue.get()) {
                // Forced update global count value and check the write queue size again.
                // The current value may have changed.
                if (checkValue.compareAndSet(check, check) && 0L == lock.mutex.state.get())
                    return true;
            }
            return false;
        }

        /**
         * Wakes only the first queued reader. That reader removes its own node when leaving
         * readLock, and the next readUnlock or writeUnlock wakes the one after it. Setting
         * woken to 1 before unpark keeps the reader from parking again.
         */
        private boolean unparkReadNode() {
            if (0L == lock.mutex.state.get()) {
                RNode head = readers.peek();
                if (head != null && head.woken == 0) {
                    if (1L == lock.mutex.state.get())
                        return false;

                    WOKEN_UPDATER.compareAndSet(head, 0, 1);
                    LockSupport.unpark(head.thread);
                }

                // 因为不针对写锁，所以只要写锁队列为空即可
                if (0L == lock.mutex.state.get())
                    return true;
            }
            return false;
        }

        public boolean isWinner() {
            if (Thread.currentThread() == lock.owner)
                return true;
            return false;
        }

        public boolean isLocked() {
            return lock.isLocked();
        }

        /**
         * Bumped on every write-lock acquisition and after await returns, so readers holding an
         * older value fail readUnlock. The value wraps: 99999999 → 100000000 → 0.
         */
        private void addCheck() {
            if (checkValue.get() < 100000000)
                checkValue.incrementAndGet();
            else
                checkValue.getAndSet(0);
        }


        public boolean tryWriteLock() {
            if (lock.tryLock()) {
                addCheck();
                return true;
            }
            return false;
        }

        public boolean tryWriteLock(long time) {
            if (lock.tryLock(time)) {
                addCheck();
                return true;
            }
            return false;
        }

        public void writeLock() {
            lock.lock();
            addCheck();
        }

        public boolean writeLockInterruptibly() {
            if (lock.lockInterruptibly()) {
                addCheck();
                return true;
            }
            return false;
        }

        /**
         * Result 0 is success and bumps checkValue; any other code is passed through unchanged.
         */
        public int writeLockInterruptibly(long time) {
            int result = lock.lockInterruptibly(time);
            if (result == 0) {
                addCheck();
                return result;
            }
            return result;
        }

        /**
         * Calls from a thread other than lock.owner are ignored. While lock.holdCount is
         * above 0 only that count drops and the owner keeps the lock. At 0 the owner is cleared
         * before mutex.release and the reader wake-up.
         */
        public void writeUnlock() {
            if (Thread.currentThread() == lock.owner) {
                if (0L == lock.holdCount) {
                    lock.owner = null;
                    // After unLock(write), try unpark readers;
                    lock.mutex.release();
                    unparkReadNode();
                } else
                    --lock.holdCount;
            }
        }

        public void await() {
            lock.await();
            addCheck();
        }

        public boolean awaitInterruptibly() {
            if (lock.awaitInterruptibly()) {
                addCheck();
                return true;
            }
            unparkReadNode();
            return false;
        }

        public int awaitInterruptibly(long time) {
            int result = lock.awaitInterruptibly(time);
            if (result == 0) {
                addCheck();
                return result;
            }
            unparkReadNode();
            return result;
        }

        public void signal() {
            lock.signal();
        }

        public void signalAll() {
            lock.signalAll();
        }



        private class RNode {
            private Thread thread;
            volatile int woken;

            private RNode(Thread t) {
                this.thread = t;
            }
        }
    }

    /***********************************************************************************************
     *                                 5.ArrayList
     ***********************************************************************************************/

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

        public ArrayList() {
            this.elementData = new Object[8];
        }

        public ArrayList(int length) {
            this.elementData = new Object[length];
        }

        /**
         * Accepts only a positive limit not below the current size. The check and the write both
         * happen under lock.
         */
        public boolean setMaxSize(int maxSize) {
            if (maxSize > 0) {
                lock.lock();
                try {
                    if (maxSize >= size) {
                        this.capacity = maxSize;
                        return true;
                    }
                } finally {
                    lock.unlock();
                }
            }
            return false;
        }

        public int size() {
            return size;
        }

        public int remainingSize() {
            lock.lock();
            try {
                return capacity - size;
            } finally {
                lock.unlock();
            }
        }

        public int maxSize() {
            return capacity;
        }

        public int length() {
            return elementData.length;
        }

        public boolean isEmpty() {
            if (size == 0)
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
         * elementData was not replaced meanwhile. Otherwise, or when the index falls outside the
         * array, the read is repeated under lock.
         */
        public E get(int index) {
            if (index < 0)
                return null;
            // Lock-free read first, falls back to the locked path when the array changed.
            try {
                Object[] oldElementData = elementData;
                if (oldElementData.length > index) {
                    E e = castElement(oldElementData, index);
                    if ( e != null && oldElementData == elementData)
                        return e;
                } else if (index >= size && oldElementData == elementData)
                    return null;
            } catch (ArrayIndexOutOfBoundsException e) {}
            lock.lock();
            try {
                return elementAt(index);
            } finally {
                lock.unlock();
            }
        }

        public E peek() {
            return get(0);
        }

        public E peekFirst() {
            return get(0);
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
			if (size == 0 && lock.state == 0) return false;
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
			if (size == 0 && lock.state == 0) return false;
			lock.lock();
			try {
				return removeLast0(e);
			} finally {
				lock.unlock();
			}
		}

		public int removeAll(E e) {
			if (size == 0 && lock.state == 0) return 0;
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
			if (size == 0 && lock.state == 0) return false;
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
			if (size == 0 && lock.state == 0) return false;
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
			if (size == 0 && lock.state == 0) return false;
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
			if (size == 0 && lock.state == 0) return false;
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
			if (size == 0 && lock.state == 0) return false;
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
			if (size == 0 && lock.state == 0) return;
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
			if (size == 0 && lock.state == 0) return null;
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
			if (size == 0 && lock.state == 0) return null;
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
			if (size == 0 && lock.state == 0) return null;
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
						if (!lock.awaitInterruptiblySlow()) {
							return null;
						}
					}
				} finally {
					// The lock is released here only on the path that returned an element. When
					// awaitInterruptiblySlow reports false it has released the lock already.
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
			if (size == 0 && lock.state == 0) return false;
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
			if (size == 0 && lock.state == 0) return false;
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
			if (size == 0 && lock.state == 0) return false;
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
			if (size == 0 && lock.state == 0) return -1;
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
			if (size == 0 && lock.state == 0) return -1;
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
			if (size == 0 && lock.state == 0) return false;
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
			if (size == 0 && lock.state == 0) return -1;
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
			if (size == 0 && lock.state == 0) return 0;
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
			if (size == 0 && lock.state == 0) return 0;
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
			if (size == 0 && lock.state == 0) return 0;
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
			if (size == 0 && lock.state == 0) return 0;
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
			if (size == 0 && lock.state == 0) return;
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
			private long removed = 0L;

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
				e = mlist.get(cursor++);
				return e;
			}

			@Override
			public void remove() {
				lock.lock();
				try {
					// Removes the last one returned at its place in the copy, less the removals
					// made here, or its first match when that place holds another value.
					long index = cursor - 1 - removed;
					if (index >= 0 && ArrayList.this.remove0((int) index, e) || ArrayList.this.remove0(e)) {
						removed++;
					}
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


        /**
         * Removes the first entry equal to e. A null e is matched against null slots by identity,
         * since equals cannot be called on it. Returns false when nothing matches.
         */
        private boolean remove0(E e) {
            if (e != null) {
                for (int i = 0; i < size; i++) {
                    if (e.equals(elementData[i])) {
                        // Find first and remove
                        return remove0(i);
                    }
                }
                // Not found
                return false;
            }
            // e == null
            for (int i = 0; i < size; i++) {
                if (elementData[i] == null) {
                    return remove0(i);
                }
            }
            // Not found
            return false;
        }

        private boolean removeLast0(E e) {
            if (e != null) {
                // Reverse search removeLast0
                for (int i = size - 1; i != -1; i--) {
                    if (e.equals(elementData[i])) {
                        // Find first and remove
                        return remove0(i);
                    }
                }
                // Not found
                return false;
            }
            // e == null
            for (int i = size - 1; i != -1; i--) {
                if (elementData[i] == null) {
                    return remove0(i);
                }
            }
            // Not found
            return false;
        }

        private int removeAll0(E e) {
            int removeNumber = 0;
            int index = 0;
            if (e != null) {
                // After a removal the next entry shifts into index, so index only advances on a
                // mismatch. Advancing after a removal would skip adjacent duplicates.
                while (index < size) {
                    if (e.equals(elementData[index])) {
                        // Find element and remove0
                        remove0(index);
                        ++removeNumber;
                    } else {
                        index++;
                    }
                }
            } else {
                // Null entries follow the same rule: index stays put after a removal.
                while (index < size) {
                    if (elementData[index] == null) {
                        // Find element and remove0
                        remove0(index);
                        ++removeNumber;
                    } else {
                        // Find next
                        index++;
                    }
                }
            }
            return removeNumber;
        }

        /**
         * Returns false when the list is empty or index is not below the size.
         */
        private boolean remove0(int index) {
            if (size != 0 && index < size) {
                elementData[index] = null;
                // Size after removal
                int length = size - 1;
                if (size < elementData.length) {
                    // Since size is below capacity, the slot at position size holds null. Copying
                    // one extra slot pulls that null into the last used position, so no separate
                    // clear is needed. Example: size 3, capacity 5, index 1 copies slots 2..3 onto
                    // 1..2.
                    System.arraycopy(elementData, index + 1, elementData, index, length - index + 1);
                } else {
                    // A full array has no spare null slot past the end, so one fewer slot is
                    // copied and the vacated last slot is cleared below.
                    System.arraycopy(elementData, index + 1, elementData, index, length - index);
                    elementData[length] = null;
                    // Happens-Before :Make the new array visible to other threads
                    elementData = elementData;
                }
                decreaseSize();
                return true;
            }
            return false;
        }

        /**
         * Removes the entry at index only when it matches e. Returns false for an out-of-range
         * index or a mismatch.
         */
        private boolean remove0(int index, E e) {
            if (size != 0 && index < size) {
                if (equals(elementAt(index), e)) {
                    remove0(index);
                    return true;
                }
                return false;
            }
            return false;
        }

        private E pollFirst0() {
            if (size == 0) {
                return null;
            }
            E e = elementAt(0);
            elementData[0] = null;
            System.arraycopy(elementData, 1, elementData, 0, elementData.length - 1);
            elementData[size - 1] = null;
            decreaseSize();
            return e;
        }

        private E pollLast0() {
            if (size == 0) {
                return null;
            }
            int newSize = size - 1;
            E e = elementAt(newSize);
            elementData[newSize] = null;
            System.arraycopy(elementData, 0, elementData, 0, newSize);
            decreaseSize();
            return e;
        }

        private E poll0(int index) {
            if (size == 0 || index >= size) {
                return null;
            }
            // The last index is handed to pollLast0, which needs no shift.
            if (index == size - 1) {
                return pollLast0();
            }
            E e = elementAt(index);
            elementData[index] = null;
            int length = elementData.length - 1;
            System.arraycopy(elementData, index + 1, elementData, index, length - index);
            // After the shift, the old last used slot still holds its former value, so it is
            // cleared.
            elementData[size - 1] = null;
            decreaseSize();
            return e;
        }


        /**
         * A null e is matched against null slots by identity. Any other e uses its own equals.
         */
        private boolean contains0(E e) {
            if (e != null) {
                for (int i = 0; i < size; i++) {
                    if (e.equals(elementData[i])) {
                        return true;
                    }
                }
                return false;
            }
            for (int i = 0; i < size; i++) {
                if (elementData[i] == null) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Counts matching entries rather than returning positions. Returns 0 when none match.
         */
        private int allIndexOf0(E e) {
            int findNumber = 0;
            for (int i = 0; i < size; i++) {
                if (equals(e, elementAt(i))) {
                    ++findNumber;
                }
            }
            return findNumber;
        }

        /**
         * Removes every entry equal to e after position index, then removes the entry at index
         * itself if at least one later match was found. Example: [a, b, a, a] with e = a and index
         * 0 removes positions 2 and 3, then 0, and returns 3. With no later match nothing is
         * removed and 0 is returned.
         */
        private int uniqueAll0(E e, int index) {
            boolean isRemove = false;
            int removeNumber = 0;
            if (e != null) {
                int i = index + 1;
                while (i < size) {
                    if (e.equals(elementData[i])) {
                        if (!isRemove)
                            isRemove = true;
                        // Find element and remove0
                        remove0(i);
                        ++removeNumber;
                    } else {
                        // Find next
                        i++;
                    }
                }
            } else {
                int i = index + 1;
                while (i < size) {
                    if (elementData[i] == null) {
                        if (!isRemove)
                            isRemove = true;
                        // Find element and remove0
                        remove0(i);
                        ++removeNumber;
                    } else {
                        // Find next
                        i++;
                    }
                }
            }
            // This entry is removed last. Removing it first would shift every later position one
            // to the left under the scan above.
            if (isRemove) {
                remove0(index);
                ++removeNumber;
            }
            return removeNumber;
        }
	}

  /* ----------------- two-lock list  -------------------- */

	/**
	 * 阻塞队列（双端链表）--- 带await、signal监视器
	 * @param <E> 数据类型
	 */
	public static class BlockingList<E>{

		// 持有头指针
		private Node head;
		// 持有尾指针
		private Node tail;
		// 定义这个极其古怪的容量为 Long.MAX_VALUE
		private long capacity = Long.MAX_VALUE;

		// 锁
		private final SpinLock putLock;
		/**
		 * Tail-side appends (offer, add, put) hold only putLock, and head-side removals (peek,
		 * poll, remove, take) hold only takeLock. Anything touching the head from the insert side,
		 * the middle, or the tail from the remove side takes putLock then takeLock and releases
		 * them in reverse, so every path keeps the same lock order.
		 */
		private final SpinLock takeLock;

		// 队列长度、需要并发原子性的统计好当前队列长度
		private final AtomicLong count;
		
		/********************** 基本节点对象 **********************/
		private class Node{
		    // 前驱
			private Node prev;
			// 数据
			private E item;
			// 后继
			private Node next;
			private Node(E ee) {
				this.item = ee;
			}
		}
		
		
		
		/********************** 查询数据 **********************/
		
		/**
		 * 获取双端队列的队头元素（并不删除、 如果阻塞则等待）
		 * @return
		 */
		public E peek() {
			// Unlocked fast path: an empty list with no thread waiting on putLock returns null
			// without locking. Otherwise the locked loop below decides.
			if( 0L == count.get() && this.putLock.state == 0 ) {
				return null;
			}
			do {
				takeLock.lock();
				try {
					if( 0L == count.get() ) {
						// With the list empty, the loop retries only when exactly one thread waits
						// on putLock; zero or several waiters give null. Each retry releases
						// takeLock through finally before locking again.
						if( 1 != this.putLock.state ) {
							return null;
						}else {
							continue;
						}
					}// 此头指针非彼head
					// head is a dummy node, so the first element is head.next; a count above zero
					// guarantees that node exists.
					return head.next.item;
				} finally { takeLock.unlock(); }
			}while(true);
		}

		/**
		 * 获取双端队列的队头元素（并不删除、 如果阻塞则等待）
		 * @return
		 */
		public E peekFirst() {
			return this.peek();
		}
		
		/**
		 * 获取双端队列的队尾元素（并不删除、 如果为空直接返回null）
		 * @return
		 */
		public E peekLast() {
			if( 0L == count.get() && this.putLock.state == 0) {
				return null;
			}
			this.putLock.lock();
			this.takeLock.lock();
			try {
				// Checking count matters because an empty list has tail pointing at the dummy
				// head.
				if( 0L < count.get()) {
					// 尾部插入的时候不需要像头部那样假head、只需要判断当前的数据长度即可
					return tail.item;
				}return null;
			}finally { takeLock.unlock(); this.putLock.unlock(); }
		}
		
		
		
		/********************** 尾部追加数据 **********************/
		
		/**
		 * 从队尾添加元素（超出容量直接返回false、不会阻塞且不会覆盖）
		 * @param e 数据
		 * @return boolean
		 */
		public boolean offer(E e) {
			Node node = new Node(e); // 新建节点对象
			boolean isSignal = false;
			this.putLock.lock();
			try {
				if( count.get() >= capacity ){ return false; }
				// 尾部插入
				addLast0(node);
				// 检测是否需要唤醒
				isSignal = this.sizeInc();
			}finally {
				// The consumer wake-up is sent only after putLock has been released.
				this.putLock.unlock();
			}
			// 唤醒消费者
			if( isSignal ) {
				this.takeSignal();
			}
			return true;
		}
		
		/**
		 * 从头部追加数据（超出容量直接返回false、不会阻塞且不会覆盖）
		 * @param e 数据
		 * @return boolean
		 */
		public boolean offerFirst(E e) {
			// 新建节点对象
			Node node = new Node(e);
			this.putLock.lock();
			// Inserting at the head changes links that takers read, so takeLock is needed as well;
			// holding it lets the wake-up go straight through takeLock.signal.
			this.takeLock.lock();
			try {
				if( count.get() >= capacity ){ return false; }
				// 头部插入
				addFirst0(node);
				// 检测是否需要唤醒
				if( this.sizeInc()) {
					this.takeLock.signal();
				}
			}finally {
				this.takeLock.unlock();
				this.putLock.unlock();
			}
			return true;
		}
		
		/**
		 * 从队尾追加元素（超出容量直接返回false、不会阻塞且不会覆盖）
		 * @param e 数据
		 * @return boolean
		 */
		public boolean offerLast(E e) {
			return this.offer(e);
		}
		
		
		
		/********************** 尾部追加数据 **********************/
		
		/**
		 * 从尾部追加数据
		 * @param e
		 */
		public void add(E e) {
			// 新建节点对象
			Node node = new Node(e);
			boolean isSignal = false;
			this.putLock.lock();
			try {
				// 尾部插入
				addLast0(node);
				// 检测是否需要唤醒
				isSignal = this.sizeInc();
			}finally {
				this.putLock.unlock();
			}
			// 唤醒消费者
			if( isSignal ) {
				this.takeSignal();
			}
		}
		
		/**
		 * 从头部追加数据
		 * @param e
		 */
		public void addFirst(E e) {
			// 新建节点对象
			Node node = new Node(e);
			this.putLock.lock();
			this.takeLock.lock();
			try {
				// 头部插入
				addFirst0(node);
				// 检测是否需要唤醒
				if( this.sizeInc() ) {
					this.takeLock.signal();
				}
			}finally {
				this.takeLock.unlock();
				this.putLock.unlock();
			}
		}
		
		/**
		 * 从队尾追加元素
		 * @param e 数据
		 */
		public void addLast(E e) {
			this.add(e);
		}
		
		/**
		 * 在指定位置追加数据
		 * @param e
		 */
		public boolean add(long index, E e) {
			if( index < 0 ) {
				return false;
			}
			this.putLock.lock();
			this.takeLock.lock();
			try {
				// 指定位置插入
				if( false == add0(index, e) ) {
					return false;
				}
				// 检测是否需要唤醒
				if( this.sizeInc() ) {
					this.takeLock.signal();
				}
			}finally {
				this.takeLock.unlock();
				this.putLock.unlock();
			}return true;
		}
		
		/**
		 * 从头部追加数据
		 * @param e
		 */
		public void push(E e) {
			this.addFirst(e);
		}
		
		/**
		 * 阻塞追加一个数据（如果容量满了则一直阻塞）
		 * @param e
		 */
		public void put(E e){
			// 新建节点对象
			Node node = new Node(e);
			boolean isSignal = false;
			this.putLock.lock();
			try {
				do {
					// 检查容量
					if( count.get() >= capacity ){ 
						// 阻塞当前追加数据任务
						this.putLock.await();
						continue;
					}
					// 尾部插入
					addLast0(node);
					// 检测是否需要唤醒
					isSignal = this.sizeInc();
					break;
				}while(true);
			}finally {
				this.putLock.unlock();
			}
			// 唤醒消费者
			if( isSignal ) {
				this.takeSignal();
			}
		}
		
		/**
		 * 阻塞并定时追加一个数据（如果容量持有超时时间则超时应答）
		 * @param e
		 * @param time ms
		 */
		public boolean put(E e, long time) {
			// The deadline is fixed before tryLock, so time spent acquiring the lock counts
			// against the budget. Milliseconds become nanoseconds: 5 ms gives 5,000,000 ns. A time
			// above about 9.2e12 ms overflows the product.
			long endTime = System.nanoTime() + time * 1000000L;
			Node node = new Node(e);
			boolean success = true;
			boolean isSignal = false;
			if ( this.putLock.tryLock(time) ){
				try {
					do {
						if( count.get() >= capacity ){ 
							if( (time = endTime - System.nanoTime()) <= 0 ) {
								return false;
							}
							// A false result sets success to false, which makes finally skip both
							// the unlock and the wake-up; this path treats putLock as no longer
							// held.
							if( false == this.putLock.awaitNanos(time) ) {
								success = false;
					    		return false;
					    	}
						    // Remaining time is recomputed after each wake, so a wake that finds
						    // the list still full loops again only while the deadline lies ahead.
						    if( (time = endTime - System.nanoTime()) > 0 ) {
						    	continue;
						    }
						    return false;
						}
						// 尾部插入
						addLast0(node);
						// 检测是否需要唤醒
						isSignal = this.sizeInc();
						return true;
					}while(true);
				}finally {
	    			if( success ) {
						this.putLock.unlock();
						if( isSignal ) {
							this.takeSignal();
						}
				   	}
				}
			}else {
				return false;
			}
		}
		
		/**
		 * 阻塞且响应中断的追加一个数据（如果容量满了则一直阻塞）
		 * 报错则返回false、外部拦截提供解决方案、无限制阻塞能响应中断
		 * @param e
		 */
		public boolean putInterruptibly(E e) {
			// 新建节点对象
			Node node = new Node(e);
			boolean success = true;
			boolean isSignal = false;
			if ( this.putLock.lockInterruptibly() ){
				try {
					do {
						// 检查容量
						if( count.get() >= capacity ){ 
							// 阻塞线程
					    	if( false == this.putLock.awaitInterruptiblySlow() ) {
								success = false;
					    		return false;
					    	}
						    continue;
						}
						// 尾部插入
						addLast0(node);
						// 检测是否需要唤醒
						isSignal = this.sizeInc();
						break;
					}while(true);
				}finally {
	    			if( success ) {
						this.putLock.unlock();
				   	}
				}
				// 唤醒
				if( isSignal ) {
					this.takeSignal();
				}
				return true;
			}else {
				return false;
			}
		}
	    
		
		
		/********************** 头部出栈数据 **********************/
		
		/**
		 * 从头部删除元素，并返回删除的元素的对象
		 * 为空则执行阻塞
		 * @return E 数据
		 */
		public E pop() {
			return this.poll();
		}
		
		
		
		/********************** 删除第一个元素 **********************/
		
		/**
		 * 从队头删除元素（为空则执行阻塞）
		 * @return  boolean
		 */
		public boolean remove() {
			boolean isSignal = false;
			if( 0L == count.get() && this.putLock.state == 0 ) {
				return false;
			}
			do {
				this.takeLock.lock();
				try {
					if( 0L == count.get() ) {
						if( 1 != this.putLock.state ) {
							return false;
						}else {
							continue;
						}
					}else {
						// A false result from removeFirst0 retries the whole locked attempt
						// instead of reporting failure.
						if( false == removeFirst0() ) {
							continue;
						}
						isSignal = this.sizeDec();
						return true;
					}
				}finally { 
					// 释放take锁
					this.takeLock.unlock();
					// 发现是否需要唤醒
					if( isSignal ) {
						this.putSignal();
					}
				}
			}while(true);
		}

		/**
		 * 从队头删除元素（为空则执行阻塞）
		 * @return  boolean
		 */
		public boolean removeFirst() {
			return this.remove();
		}

		
		
		/********************** 删除最后一个元素 **********************/
		
		/**
		 * 从队尾删除元素（为空则直接返回false）
		 */
		public boolean removeLast() {
			if( 0L == count.get() && this.putLock.state == 0 ) {
				return false;
			}
			this.putLock.lock();
			this.takeLock.lock();
			try {
				if( false == removeLast0() ) {
					return false;
				}
				// 检测是否需要唤醒
				if( this.sizeDec() ){
					this.putLock.signal();
				}
				return true;
			}finally { 
				// 释放take锁
				this.takeLock.unlock();
				// 释放put锁
				this.putLock.unlock();
			}
		}
		
		
		
		/********************** 删除第一个或最后一个元素 **********************/
	
		/**
		 * 移除数据
		 * @param e 数据
		 */
		public boolean remove(E e) {
			if( 0L == count.get() && this.putLock.state == 0 ) {
				return false;
			}
			this.putLock.lock();
			this.takeLock.lock();
			try {
				if( false == remove0(e) ) {
					return false;
				}
				// 检测是否需要唤醒
				if( this.sizeDec() ){
					this.putLock.signal();
				}
				return true;
			}finally { 
				// 释放take锁
				this.takeLock.unlock();
				// 释放put锁
				this.putLock.unlock();
			}
		}
		
		/**
		 * 移除数据
		 * @param e 数据
		 */
		public boolean removeFirst(E e) {
			return this.remove(e);
		}
	    
		/**
		 * 移除数据
		 * @param e 数据
		 */
		public boolean removeLast(E e) {
			if( 0L == count.get() && this.putLock.state == 0 ) {
				return false;
			}
			this.putLock.lock();
			this.takeLock.lock();
			try {
				if( false == removeLast0(e) ) {
					return false;
				}
				// 检测是否需要唤醒
				if( this.sizeDec() ){
					this.putLock.signal();
				}
				return true;
			}finally { 
				// 释放take锁
				this.takeLock.unlock();
				// 释放put锁
				this.putLock.unlock();
			}
		}
		
		/**
		 * 移除数据
		 * @param e 数据
		 */
		public long removeAll(E e) {
			if( 0L == count.get() && this.putLock.state == 0 ) {
				return 0L;
			}
			this.putLock.lock();
			this.takeLock.lock();
			try {
				return this.removeAll0(e);
			}finally { 
				// 释放take锁
				this.takeLock.unlock();
				// 释放put锁
				this.putLock.unlock();
			}
		}
		
		
		
		/********************** 根据索引下标删除对应的cell数据 **********************/

		/**
		 * 根据下标删除指定cell数据
		 * @param index cell的下标索引
		 * @return boolean
		 */
		public boolean remove(long index) {
			if( index < 0L ) { return false; }
			if( 0L == count.get() && this.putLock.state == 0 ) {
				return false;
			}
			this.putLock.lock();
			this.takeLock.lock();
			try {
				if( false == remove0(index) ) {
					return false;
				}
				// 检测是否需要唤醒
				if( this.sizeDec() ){
					this.putLock.signal();
				}
				return true;
			}finally { 
				// 释放take锁
				this.takeLock.unlock(); 
				// 释放put锁
				this.putLock.unlock();
			}
		}
		
		/**
		 * 根据下标和对应的数据删除指定cell数据
		 * @param index cell下标
		 * @param e 数据
		 * @return boolean
		 */
		public boolean remove(long index, E e) {
			if( index < 0L ) { return false; }
			if( 0L == count.get() && this.putLock.state == 0 ) {
				return false;
			}
			this.putLock.lock();
			this.takeLock.lock();
			try {
				if( false == remove0(index, e) ) {
					return false;
				}
				// 检测是否需要唤醒
				if( this.sizeDec() ){
					this.putLock.signal();
				}
				return true;
			}finally { 
				// 释放take锁
				this.takeLock.unlock(); 
				// 释放put锁
				this.putLock.unlock();
			}
		}
		
		/**
		 * 根据下标删除对应区间的数据
		 * @param x 下标
		 * @param y 下标
		 * @return boolean
		 */
		public boolean removeRange(long x, long y) {
			
			// 起始下标修正
			if( x < 0L ) { x = 0L; }
			// 空队判断
			if( 0L == count.get() && this.putLock.state == 0 ) {
				return false;
			}
			
			// 加锁
			this.putLock.lock();
			this.takeLock.lock();
			try {
				
				// 空集合
				if( x >= count.get() && y >= count.get() ) { return false; }
				
				// Y轴最后索引判断
				if( y >= count.get() ) { y = count.get()-1; }
				
				// 当区间段小于零、不删除
				long result = y - x;
				if( result >= 0L && 0L != count.get() ) {
				   	
					// 区间算法修正
					result += 1L;

					Node h = head.next; for(long i = 0; i < x; i++) { h = h.next; }
	    		    Node next = null;

					for(long i = 0; i < result; i++) {
						
						 // next is saved before connect unlinks h, so the walk can go on after h
						 // is detached.
						 next = h.next;
						 
						 connect(h);
						 
		    		     // 下一个cell
						 h = next;
						 
						 // 修改长度
						 if( this.sizeDec() ) {
							 // One putLock signal is sent per removed node, one for each freed
							 // slot.
							 this.putLock.signal();
						 }
					}return true;
					
				}return false;
			}finally { 
				// 释放take锁
				this.takeLock.unlock();
				// 释放put锁
				this.putLock.unlock();
			}
		}
		
		
		
		/********************** 漂亮的特殊函数 **********************/
		
		/**
		 * 删除第一个元素 （只做判断castToH）
		 * 为空则执行阻塞
		 * @return  boolean
		 */
		public boolean removeHead(E e) {
			boolean isSignal = false;
			if( 0L == count.get() && this.putLock.state == 0 ) {
				return false;
			}
			do {
				this.takeLock.lock();
				try {
					if( 0L == count.get() ) {
						if( 1 != this.putLock.state ) {
							return false;
						}else {
							continue;
						}
					}else {
						// 元素做判断
						if( false == this.equals(e, head.next.item) ) { return false; }
						// 删除
						this.removeFirst0();
						isSignal = this.sizeDec();
						return true;
					}
				}finally { 
					// 释放take锁
					this.takeLock.unlock();
					// 发现是否需要唤醒
					if( isSignal ) {
						this.putSignal();
					}
				}
			}while(true);
		}
	
		/**
		 * 删除最后一个元素 （只做判断castToT）
		 * @return  boolean
		 */
		public boolean removeTail(E e) {
			if( 0L == count.get() && this.putLock.state == 0 ) {
				return false;
			}
			this.putLock.lock();
			this.takeLock.lock();
			try {
				if( 0L == count.get() ) { return false; }
				// 元素做判断
				if( false == this.equals(e, tail.item) ) { return false; }
				// 删除
				this.removeLast0();
				// 检测是否需要唤醒
				if( this.sizeDec() ){
					this.putLock.signal();
				}
				return true;
			}finally { 
				// 释放take锁
				this.takeLock.unlock();
				// 释放put锁
				this.putLock.unlock();
			}
		}

		
		
		/********************** 删除所有元素 **********************/

		/**
		 * 删除所有元素
		 */
		public void removeAll() {
			this.clear();
		}
		
		/**
		 * 删除所有元素
		 */
		public void clear() {
			if( 0L == count.get() && this.putLock.state == 0 ) {
				return ;
			}
			this.putLock.lock();
			this.takeLock.lock();
			try {
				// h stays on the dummy head; each pass detaches one node and counts it in i, so
				// one putLock signal per freed slot can follow.
				Node h = head;Node next = h.next;long i = 0L;
				while( next != null ) {
					next.prev = null;
					next.item = null;
					h.next = null;
					// 下一个
					next = next.next;
					// 总量计数
					i++;
				}
				// 尾部归位
				tail = head;
				// 重置数量
				this.count.set(0L);
				// 唤醒
				for(; i > 0; i--) {
					// One signal is sent for each cleared element.
					this.putLock.signal();
				}
			}finally {
				// 释放take锁
				this.takeLock.unlock();
				this.putLock.unlock();
			}
		}

		
		
		/********************** 从队头删除元素并返回该元素 **********************/
		
		/**
		 * 从队头删除，并返回删除的元素的对象
		 * 为空则返回null 
		 * @return E 数据
		 */
		public E poll() {
			boolean isSignal = false;
			if( 0L == count.get() && this.putLock.state == 0 ) {
				return null;
			}
			do {
				this.takeLock.lock();
				try {
					if( 0L == count.get() ) {
						if( 1 != this.putLock.state ) {
							return null;
						}else {
							continue;
						}
					}
					// 获取删除元素对象
					E e = pollFirst0();
					// 检测是否需要唤醒
					isSignal = this.sizeDec();
					return e;
				}finally { 
					// 释放take锁
					this.takeLock.unlock(); 
					// 发现是否需要唤醒
					if( isSignal ) {
						this.putSignal();
					}
				}
			}while(true);
		}
		
		/**
		 * 从队头删除，并返回删除的元素的对象
		 * @return E 数据
		 */
		public E pollFirst() {
			return this.poll();
		}
		
		/**
		 * 从队尾删除，并返回删除的元素的对象
		 * pollLast、如果为空则直接返回null
		 * @return E 数据
		 */
		public E pollLast() {
			if( 0L == count.get() && this.putLock.state == 0 ) {
				return null;
			}
			this.putLock.lock();
			this.takeLock.lock();
			try {
				if( 0L == count.get() ){ return null; }
				// 获取删除元素对象
				E e = pollLast0();
				// 检测是否需要唤醒
				if( this.sizeDec()){
					this.putLock.signal();
				}
				return e;
			}finally { 
				// 释放take锁
				this.takeLock.unlock(); 
				// 释放put锁
				this.putLock.unlock();
			}
		}
		
		
		
		/********************** 根据索引下标删除对应的cell数据并返回该数据 **********************/
		
		/**
		 * 根据下标获对应的cell数据（为空或索引为负数则直接返回null）
		 * @param index cell的下标索引
		 * @return E 数据
		 */
		public E poll(long index) {
			
			// 索引不可以为负数
			if( index < 0L ) { 
				return null;
			}
			
			// 判断是否为空队、null即可 
			if( 0L == count.get() && this.putLock.state == 0 ) {
				return null;
			}

			this.putLock.lock();
			this.takeLock.lock();
			try {
				
				// 索引不可超过当前的数据链表长度
				if( 0L == count.get() || index >= count.get() ) {
					return null;
				}
				
				Node ht = null;
				// The walk starts from whichever end is closer. Example: count 10, index 7 starts
				// at tail (index 9) and steps back twice. Indices 0 to 2 always start from
				// head.next.
				if( index > 2L && index >= ( count.get() / 2L ) ) {
					ht = tail;for(long i = count.get() - 1L; i > index; i--) { 
						if( null == ht ) { return null; } 
						ht = ht.prev;
					}
				}else {
					ht = head.next;for(long i = 0L; i < index; i++) { 
						if( null == ht ) { return null; } 
						ht = ht.next;
					}
				}
				
				if( null == ht ) { return null; };

				// castToE的删除
				E e = ht.item;

				// 结束数据关系
				connect(ht);

				// 发现是否需要唤醒
				if( this.sizeDec()) {
					this.putLock.signal();
				}
				return e;
			}finally { 
				// 释放take锁
				this.takeLock.unlock(); 
				// 释放put锁
				this.putLock.unlock();
			}
		}

		
		
		/********************** 从队头删除元素并返回该元素 **********************/
		
		/**
		 * 从队头删除元素、并返回该元素、如果为空则执行阻塞
		 * @return E 数据
		 */
		public E take() {
			// 检测是否需要唤醒
			boolean isSignal = false;
			// 上take锁
			this.takeLock.lock();
			E e;
			try {
				// 如果当前队列为空、则让出take锁（持有对象监视器）、进行等待
				do {
					// count is rechecked after every await, so a wake that finds the list still
					// empty waits again.
					if( 0L != count.get() ) { 
						break; 
					}else {
						// 重入、阻塞当前线程任务
						this.takeLock.await();
					}
				}while(true);
				// 删除头指针
				e = pollFirst0();
				// 检测是否需要唤醒
				isSignal = this.sizeDec();
			}finally { 
				// 释放take锁
				this.takeLock.unlock();
			}
			// 检测是否需要唤醒
			if( isSignal ) {
				this.putSignal();
			}
			// 返回删除的元素
			return e;
		}
		
		/**
		 * 从队头删除元素、并返回该元素（定时限制阻塞）、如果为空则执行阻塞
		 * @param time ms
		 * @return E 数据
		 */
		public E take(long time) {
			boolean success = true;
			boolean isSignal = false;
			long endTime = System.nanoTime() + time * 1000000L;
			if ( this.takeLock.tryLock(time) ){
				try {
					do {
						if( 0L != count.get() ) { 
							// 删除头指针
							E e = pollFirst0();
							// 检测是否需要唤醒
							isSignal = this.sizeDec();
							// 返回删除的元素
							return e;
						}else {
							// 重入、阻塞当前线程任务
							if( (time = endTime - System.nanoTime()) <= 0 ) {
								return null;
							}
							if( false == this.takeLock.awaitNanos(time) ) {
								success = false;
					    		return null;
					    	}
						    if( (time = endTime - System.nanoTime()) > 0 ) {
						    	continue;
						    }
						    return null;
						}
					}while(true);
				}finally {
	    			// takeLock is still held only when success is true; the producer wake-up is
	    			// sent after it is released.
	    			if( success ) {
						this.takeLock.unlock();
						// 检测是否需要唤醒
						if( isSignal ) {
							this.putSignal();
						}
				   	}
				}
			}else {
				return null;
			}
		}
	
		/**
		 * 从队头删除元素、并返回该元素（响应中断）、如果为空则执行阻塞
		 * @return E 数据
		 */
		public E takeInterruptibly() {
			boolean success = true;
			boolean isSignal = false;
			if ( this.takeLock.lockInterruptibly() ){
				E e;
				try {
					do {
						if( 0L != count.get() ) { 
							// 删除头指针
							e = pollFirst0();
							// 检测是否需要唤醒
							isSignal = this.sizeDec();
							break;
						}else {
							// 重入、阻塞当前线程任务
							if( false == this.takeLock.awaitInterruptiblySlow() ) {
								success = false;
								return null;
							}
						}
					}while(true);
				}finally {
	    			if( success ) {
						this.takeLock.unlock();
				   	}
				}
				// 检测是否需要唤醒
				if( isSignal ) {
					this.putSignal();
				}
				// 返回删除的元素
				return e;
			}
			return null;
		}
		
		
		
		/********************** 工具函数 **********************/
		
		/**
		 * 在队列中是否包含对应的数据
		 * @param e 数据
		 * @return boolean
		 */
		public boolean contains(E e) {
			if( 0L == count.get() && this.putLock.state == 0 ) {
				return false;
			}
			do {
				// 上take锁
				this.takeLock.lock();
				try {
					if( 0L == count.get() ) {
						if( 1 != this.putLock.state ) {
							return false;
						}else {
							continue;
						}
					}
					// contains0 runs here under takeLock only.
					return contains0(e);
				}finally { 
					// 释放take锁
					this.takeLock.unlock();
				}
			}while(true);
		}
		
		/**
		 * 在队列中是否包含对应的数据（不包含则追加）
		 * @param e 数据
		 * @return boolean
		 */
		public boolean notContainsAdd(E e) {
			// 追加验证
			Node node = new Node(e);
			this.putLock.lock();
			this.takeLock.lock();
			try {
				// The membership check and the append both run under both locks, so no other
				// locked operation can add the same item in between.
				if( contains0(e) ) {
					return false;
				}
				// 尾部插入
				addLast0(node);
				// 检测是否需要唤醒
				if( this.sizeInc() ) {
					this.takeLock.signal();
				}return true;
			}finally {
				// 置空cell使其进行gc处理
				node = null;
				// 释放take锁
				this.takeLock.unlock();
				// 释放put锁
				this.putLock.unlock();
			}
		}
		
		/**
		 * 在指定索引位置判断数据相等并进行替换（判断不一致则直接返回false）
		 * @param index 索引下标
		 * @param expect 等待数据
		 * @param update 替换数据
		 * @return boolean
		 */
		public boolean compareAndSwap(long index, E expect, E update) {
			
			// 索引不可以为负数
			if( index < 0L ) { 
				return false;
			}
			
			// 判断是否为空队、null即可 
			if( 0L == count.get() && this.putLock.state == 0 ) {
				return false;
			}

			this.putLock.lock();
			this.takeLock.lock();
			try {
				
				// 索引不可超过当前的数据链表长度
				if( 0L == count.get() || index >= count.get() ) {
					return false;
				}
				
				Node ht = null;
				if( index > 2L && index >= ( count.get() / 2L ) ) {
					ht = tail;for(long i = count.get() - 1L; i > index; i--) { 
						if( null == ht ) { return false; } 
						ht = ht.prev;
					}
				}else {
					ht = head.next;for(long i = 0L; i < index; i++) { 
						if( null == ht ) { return false; } 
						ht = ht.next;
					}
				}
				
				if( null == ht ) { return false; };
				
				// castToE的获取、并将返回的结果与expect进行对比
				if( this.equals(expect, ht.item) ) {
					ht.item = update;
					return true;
				}else {
					return false;
				}
			}finally {
				// 释放take锁
				this.takeLock.unlock(); 
				// 释放put锁
				this.putLock.unlock();
			}
		}
		
		/**
		 * 在指定索引位置上赋值
		 * @param index 索引下标
		 * @param e 数据
		 * @return boolean
		 */
		public boolean set(long index, E e) {
			
			// 索引不可以为负数
			if( index < 0L ) { 
				return false;
			}
			
			// 判断是否为空队、null即可 
			if( 0L == count.get() && this.putLock.state == 0 ) {
				return false;
			}

			this.putLock.lock();
			this.takeLock.lock();
			try {
				
				// 索引不可超过当前的数据链表长度
				if( 0L == count.get() || index >= count.get() ) {
					return false;
				}
				
				Node ht = null;
				if( index > 2L && index >= ( count.get() / 2L ) ) {
					ht = tail;for(long i = count.get() - 1L; i > index; i--) { 
						if( null == ht ) { return false; } 
						ht = ht.prev;
					}
				}else {
					ht = head.next;for(long i = 0L; i < index; i++) { 
						if( null == ht ) { return false; } 
						ht = ht.next;
					}
				}
				
				if( null == ht ) { return false; };
				
				ht.item = e;
				return true;
			}finally {
				// 释放take锁
				this.takeLock.unlock(); 
				// 释放put锁
				this.putLock.unlock();
			}
		}
		
		/**
		 * 获取指定数据的队列索引下标
		 * @param e 数据
		 * @return long
		 */
		public long indexOf(E e) {
			long index = 0L;
			if( 0L == count.get() && this.putLock.state == 0 ) {
				return -1L;
			}
			this.putLock.lock();
			this.takeLock.lock();
			try {
				// The walk starts at the dummy head and tests h.next, so index 0 means the first
				// real element.
				Node h = head;while(h.next != null) {
					if( this.equals(e, h.next.item) ) {
						return index;
					}
					// 定位下一个索引
					index++;
					// 指向下一个节点
					h = h.next;
				}
				return -1L;
			}finally { 
				// 释放take锁
				this.takeLock.unlock();
				// 释放put锁
				this.putLock.unlock();
			}
		}
		
		/**
		 * 获取指定数据的队列索引下标（最后一次出现）
		 * 从双端队列的队尾向队头遍历
		 * @param e 数据
		 * @return long
		 */
		public long lastIndexOf(E e) {
			if( 0L == count.get() && this.putLock.state == 0 ) {
				return -1L;
			}
			this.putLock.lock();
			this.takeLock.lock();
			try {
				// The walk goes backward from tail, with the index starting at count-1.
				Node t = tail;
				// castToT 从队尾向队头开始遍历
				long index = count.get() - 1L;
				while (t != null) {
					if( this.equals(e, t.item) ) {
						return index;
					}
					// 定位下一个索引
					index--;
					// 指向下一个节点
					t = t.prev;
				}
				return -1L;
			}finally { 
				// 释放take锁
				this.takeLock.unlock(); 
				// 释放put锁
				this.putLock.unlock();
			}
		}
		
		/**
		 * 获取所有指定的数据的队列索引下标
		 * @param e 数据
		 * @return long
		 */
		public long allIndexOf(E e) {
			if( 0L == count.get() && this.putLock.state == 0 ) {
				return 0L;
			}
			this.putLock.lock();
			this.takeLock.lock();
			try {
				return allIndexOf0(e);
			}finally { 
				// 释放take锁
				this.takeLock.unlock(); 
				// 释放put锁
				this.putLock.unlock();
			}
		}
		
		/**
		 * 把当前双端链表、唯一性的取出
		 * @return long
		 */
		public long uniqueHead() {
			Node n; long removeNumber = 0L;
			n = head.next;
			this.putLock.lock();
			this.takeLock.lock();
			try {
				n = head.next;
				while( null != n) {
					E ee = n.item;
					Node next = n.next;
					// The first occurrence of each value is kept and later equal ones are
					// unlinked. Example: a,b,a,c,b becomes a,b,c and the method returns 2.
					while(null != next) {
						if( this.equals(ee, next.item) ) {
							// 依次删除重复数据
							Node oldNext = next.next;
							connect(next);
							next = oldNext;
							// 长度同步更新、同时总删除数自增
							if( this.sizeDec() ){
								this.putLock.signal();
							}
							removeNumber++;
						}else {
							next = next.next;
						}
					}
					n = n.next;
				}
			}finally { 
				// 释放take锁
				this.takeLock.unlock(); 
				// 释放put锁
				this.putLock.unlock();
			}return removeNumber;
		}

		public BlockingList() {
			// Both head and tail start on one shared node with a null item, so neither is
			// null after construction.
			Node node = new Node(null);
			head = node;
			tail = node;
			putLock = new SpinLock();
			takeLock = new SpinLock();
			count = new AtomicLong();
		}

		/**
		 * Returns false for a limit of zero or less, or for one below the current size.
		 */
		public boolean setMaxSize(long maxSize) {
			if (maxSize > 0) {
				// putLock is taken before takeLock and released in reverse, the same order as
				// get(long). Locking them in the other order elsewhere could deadlock.
				putLock.lock();
				takeLock.lock();
				try {
					if (maxSize < count.get()) {
						return false;
					} else {
						capacity = maxSize;
					}
				} finally {
					takeLock.unlock();
					putLock.unlock();
				}
				return true;
			} else {
				return false;
			}
		}

		public long size() {
			return count.get();
		}

		/**
		 * The limit is read under putLock, but the count is atomic and may change right after, so
		 * the result is only a snapshot.
		 */
		public long remainingSize() {
			putLock.lock();
			try {
				return capacity - count.get();
			} finally {
				putLock.unlock();
			}
		}

		public long maxSize() {
			putLock.lock();
			try {
				return capacity;
			} finally {
				putLock.unlock();
			}
		}

		public boolean isEmpty() {

			// This fast path takes no lock: the count is zero and putLock.state reads 0.
			if (0 == count.get() && putLock.state == 0) {
				return true;
			}

			// Otherwise it re-checks under takeLock and keeps looping while the count is zero and
			// putLock.state is 1.
			for (;;) {
				takeLock.lock();
				try {
					if (0 != count.get()) {
						return false;
					} else if (1 != putLock.state) {
						return true;
					}
				} finally {
					takeLock.unlock();
				}
			}
		}

		public E element() {
			return peek();
		}

		public E get() {
			return peek();
		}

		public E getFirst() {
			return peek();
		}

		public E getLast() {
			return peekLast();
		}

		public E get(long index) {
			// A negative index yields null rather than an exception. An empty list also yields
			// null, by the same test as isEmpty.
			if (index < 0) {
				return null;
			}
			if (0 == count.get() && putLock.state == 0) {
				return null;
			}
			putLock.lock();
			takeLock.lock();
			try {
				return get0(index);
			} finally {
				takeLock.unlock();
				putLock.unlock();
			}
		}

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
      this.putLock.lock();
      this.takeLock.lock();
      try {
        BlockingList<E>.Node prev;
        for (BlockingList<E>.Node p = tail; p != null; ) {
          E ee = p.item;
          prev = p.prev;
          while (prev != null && prev != head) {
            if (equals(ee, prev.item)) {
              BlockingList<E>.Node oldNext = prev.prev;
              connect(prev);
              removeNumber += 1;
              // The predecessor is saved before connect clears the removed node's links.
              prev = oldNext;
              if (sizeDec()) {
                putLock.signal();
              }
            } else {
              prev = prev.prev;
            }
          }
          p = p.prev;
        }
        return removeNumber;
      } finally {
        this.takeLock.unlock();
        this.putLock.unlock();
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
      this.putLock.lock();
      this.takeLock.lock();
      try {
        BlockingList<E>.Node next;
        BlockingList<E>.Node n = head.next;
        while (n != null) {
          E ee = n.item;
          next = n.next;
          while (next != null) {
            if (equals(ee, next.item)) {
              if (!contains) {
                contains = true;
              }
              BlockingList<E>.Node oldNext = next.next;
              connect(next);
              removeNumber += 1;
              next = oldNext;
              if (sizeDec()) {
                putLock.signal();
              }
            } else {
              next = next.next;
            }
          }
          if (contains) {
            BlockingList<E>.Node oldNext = n.next;
            connect(n);
            removeNumber += 1;
            n = oldNext;
            sizeDec();
          } else {
            n = n.next;
          }
          contains = false;
        }
        return removeNumber;
      } finally {
        this.takeLock.unlock();
        this.putLock.unlock();
      }
    }

    /**
     * reverse current list
     */
    public void reverse() {
      if ((0 == count.get()) && (putLock.state == 0)) {
        return;
      }
      this.putLock.lock();
      this.takeLock.lock();
      try {
        for (long i = 0; i < count.get(); i++) {
          // add0 checks its index against the count, so the count is lowered to match the nodes
          // still linked and restored once the element is back. For [a,b,c], i=0 gives [c,a,b],
          // i=1 gives [c,b,a], and i=2 puts a back where it was.
          E e = pollLast0();
          // fake data
          count.decrementAndGet();
          add0(i, e);

          // recover data
          count.incrementAndGet();
        }
      } finally {
        this.takeLock.unlock();
        this.putLock.unlock();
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

      private long removed = 0;

      /**
       * 构造此类的时候在锁内把当前元素复制到 mlist 中
       */
      private Itr() {
        // Copies the items under both locks. Iteration then reads only the copy, so later list
        // changes are not seen and next needs no lock.
        BlockingList<E>.Node h = null;
        BlockingList.this.putLock.lock();
        BlockingList.this.takeLock.lock();
        try {
          for (h = BlockingList.this.head; h.next != null; h = h.next) {
            mlist.add(h.next.item);
          }
          e = mlist.getFirst();
        } finally {
          BlockingList.this.takeLock.unlock();
          BlockingList.this.putLock.unlock();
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
        // Unlinks the last returned item at its place in the copy, less the removals made here,
        // or the first node equal to it when that place holds another item. Before any next call,
        // e holds the first copied item. A waiting put is woken when the list was full before.
        BlockingList.this.putLock.lock();
        BlockingList.this.takeLock.lock();
        try {
          long index = cursor - 1 - removed;
          if (index >= 0 && BlockingList.this.remove0(index, e) || BlockingList.this.remove0(e)) {
            removed++;
            if (sizeDec()) {
              BlockingList.this.putLock.signal();
            }
          }
        } finally {
          BlockingList.this.takeLock.unlock();
          BlockingList.this.putLock.unlock();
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
     * 删除一个节点
     *
     * @param n 要删除的节点
     * @return 被删除节点的data数据
     */
    private E connect(BlockingList<E>.Node n) {
      // Unlinks n and moves the head or tail field when n sits at an end. The count is not
      // changed; each caller decrements it itself.
      final BlockingList<E>.Node prev = n.prev;
      final BlockingList<E>.Node next = n.next;

      if (prev == null) { // n is first node ,
        // n.next  will be Head
        head = next;
      } else {
        prev.next = next;
      }

      if (next == null) { // n is last node
        // n.prev will be Tail
        tail = prev;
      } else {
        next.prev = prev;
      }
      E e = n.item;
      // Clearing the links and item keeps the detached node from holding list nodes or the
      // element.
      n.prev = null;
      n.item = null;
      n.next = null;
      return e;
    }

    /**
     * True when the list was empty before, so the caller can wake a take. A put is woken while
     * room remains: capacity 3 and old count 1 give 2 < 3.
     */
    private boolean sizeInc() {
      //这里返回原来的值
      long s = count.getAndIncrement();
      //(s+1) 才是真正的值
      if ((s + 1) < capacity) {
        putLock.signal();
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
      long s = count.getAndDecrement();
      if (s > 1) {
        takeLock.signal();
      }
      if (s == capacity) {
        return true;
      }
      return false;
    }

    /**
     * Signals a waiting put.
     */
    private void putSignal() {
      putLock.lock();
      try {
        putLock.signal();
      } finally {
        putLock.unlock();
      }
    }

    /**
     * Signals a waiting take.
     */
    private void takeSignal() {
      takeLock.lock();
      try {
        takeLock.signal();
      } finally {
        takeLock.unlock();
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
      if ((0 == count.get()) || (index >= count.get())) {
        return null;
      }
      BlockingList<E>.Node ht = null;
      if ((index > 2) && (index >= count.get() / 2)) {
        ht = tail;
        for (long i = count.get() - 1; i > index; i--) {
          if (ht == null) {
            return null;
          }
          ht = ht.prev;
        }
      } else {
        ht = head.next;
        for (long i = 0; i < index; i++) {
          if (ht == null) {
            return null;
          }
          ht = ht.next;
        }
      }
      return ht == null ? null : ht.item;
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
      if (count.get() >= capacity) {
        throw new Error("size exceeds maximum");
      }
      if (head.next == null) {
        tail.next = node;
        node.prev = tail;
        tail = node;
      } else {
        node.next = head.next;
        node.prev = head;
        head.next.prev = node;
        head.next = node;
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
      if (count.get() >= capacity) {
        throw new Error("size exceeds maximum");
      }
      tail.next = node;
      node.prev = tail;
      tail = node;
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
      if (count.get() >= capacity) {
        throw new Error("size exceeds maximum");
      }
      if (index > count.get()) {
        return false;
      }
      BlockingList<E>.Node node = new Node(e);
      if (index == 0) {
        addFirst0(node);
        return true;
      } else if ((index == count.get()) && (0 < count.get())) {
        addLast0(node);
        return true;
      }
      BlockingList<E>.Node ht = null;
      if ((index > 2) && (index >= count.get() / 2)) {
        ht = tail;
        for (long i = count.get() - 1; i > index; i--) {
          if (ht == null) {
            return false;
          }
          ht = ht.prev;
        }
      } else {
        ht = head.next;
        for (long i = 0; i < index; i++) {
          if (ht == null) {
            return false;
          }
          ht = ht.next;
        }
      }
      if (ht == null) {
        return false;
      }

      node.prev = ht.prev;
      ht.prev = node;
      node.next = ht;
      node.prev.next = node;
      return true;
    }

    /**
     * The first real node becomes the new head sentinel with its item and prev cleared. The count
     * is unchanged.
     */
    private boolean removeFirst0() {
      if (0 == count.get()) {
        return false;
      }
      BlockingList<E>.Node next = head.next;
      head.next.prev = null;
      head.next.item = null;
      head.next = null;
      head = next;
      return true;
    }

    private boolean removeLast0() {
      if (0 == count.get()) {
        return false;
      }
      BlockingList<E>.Node prev = tail.prev;
      tail.item = null;
      prev.next = null;
      tail = prev;
      return true;

    }

    /**
     * Only the first match from the head is unlinked; the count is unchanged.
     */
    private boolean remove0(E e) {
      BlockingList<E>.Node n = head.next;
      while (n != null) {
        if (equals(e, n.item)) {
          connect(n);
          return true;
        }
        n = n.next;
      }
      return false;
    }

    /**
     * @param e e
     * @return boolean
     */
    private boolean removeLast0(E e) {
      // Searches from the tail, so the last equal item is unlinked.
      BlockingList<E>.Node t = tail;
      while (t != head) {
        if (equals(e, t.item)) {
          connect(t);
          return true;
        }
        t = t.prev;
      }
      return false;
    }

    /**
     * Unlike the other remove methods, decrements the count for each unlinked node.
     */
    private long removeAll0(E e) {
      long removeNumber = 0;
      BlockingList<E>.Node h = head;
      BlockingList<E>.Node n = h.next;
      BlockingList<E>.Node next = null;
      while (n != null) {
        E ee = n.item;
        if (equals(ee, e)) {
          next = n.next;
          connect(n);
          n = next;
          if (sizeDec()) {
            putLock.signal();
          }
          removeNumber += 1;
          continue;
        }
        n = n.next;
      }
      return removeNumber;
    }

    private boolean remove0(long index) {
      if ((0 == count.get()) || (index >= count.get())) {
        return false;
      }
      BlockingList<E>.Node ht = null;
      if ((index > 2) && (index >= count.get() / 2)) {
        ht = tail;
        for (long i = count.get() - 1; i > index; i--) {
          if (ht == null) {
            return false;
          }
          ht = ht.prev;
        }
      } else {
        ht = head.next;
        for (long i = 0; i < index; i++) {
          if (ht == null) {
            return false;
          }
          ht = ht.next;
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
      if ((0 == count.get()) || (index >= count.get())) {
        return false;
      }
      BlockingList<E>.Node ht = null;
      if ((index > 2) && (index >= count.get() / 2)) {
        ht = tail;
        for (long i = count.get() - 1; i > index; i--) {
          if (ht == null) {
            return false;
          }
          ht = ht.prev;
        }
      } else {
        ht = head.next;
        for (long i = 0; i < index; i++) {
          if (ht == null) {
            return false;
          }
          ht = ht.next;
        }
      }
      if ((ht != null)) {
        if (equals(e, ht.item)) {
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
      BlockingList<E>.Node next = head.next;
      E e = next.item;
      head.next.prev = null;
      head.next.item = null;
      head.next = null;
      head = next;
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
      BlockingList<E>.Node prev = tail.prev;
      E e = tail.item;
      prev.next = null;
      tail.item = null;
      tail = prev;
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
      BlockingList<E>.Node h = head;
      while (h.next != null) {
        if (equals(e, h.next.item)) {
          return true;
        }
        h = h.next;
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
      BlockingList<E>.Node h = head;
      while (h.next != null) {
        if (equals(e, h.next.item)) {
          findNumber += 1;
        }
        h = h.next;
      }
      return findNumber;
    }
  }

    /**
     * Buckets live in an AtomicReferenceArray. Each non-empty bucket's head node is the monitor
     * for writes to it, and null keys and values are rejected.
     */
    public static class HashMap<K,V>{
        private volatile AtomicReferenceArray<Node> table=new AtomicReferenceArray<Node>(16);
        /**
         * Non-null only while grow builds a new table.
         */
        private volatile AtomicReferenceArray<Node> nextTable;
        /**
         * Shrink threshold, recomputed on each growth and reset by clear().
         */
        private volatile int shrinkThreshold ;
        /**
         * Length of the table installed by the last growth, 16 after clear(). Growth continues
         * only while it is below maxTableLength.
         */
        private volatile long tableLength;
        private final TableLock tableLock = new TableLock();
        /**
         * Entry count. sum() is not an atomic snapshot under concurrent updates.
         */
        private final LongAdder entryCount=new LongAdder();
        private final AtomicInteger resizeTicket=new AtomicInteger();
        /**
         * Holds the thread running a shrink check. It is claimed by CAS from null and released
         * with lazySet(null).
         */
        private final AtomicReference<Thread> shrinkingThread=new AtomicReference<Thread>();
        /**
         * Time in milliseconds of the last failed table allocation, 0 when none. Being static, it
         * is shared by every map instance.
         */
        private static volatile long lastAllocationFailure ;
        private static volatile long maxTableLength;
    private static final int MIN_TABLE_LENGTH = 64;

		/**
		 * newUpdater requires value to be a volatile reference field.
		 */
		private static final AtomicReferenceFieldUpdater<HashMap.Node, Object> VALUE_UPDATER = AtomicReferenceFieldUpdater
				.newUpdater(HashMap.Node.class, Object.class, "value");

    	/**
    	 * Sets next (the next link) with lazySet while a new table is being filled.
    	 */
    	private static final AtomicReferenceFieldUpdater<HashMap.Node, HashMap.Node> NEXT_UPDATER = AtomicReferenceFieldUpdater
    			.newUpdater(HashMap.Node.class, HashMap.Node.class, "next");

		private class Node {
			private int hash;
			private K key;
			volatile V value;
			volatile Node next;
			private int state;
			
			private Node() {
			}

			private Node(K key, V value, int hash) {
				this.key = key;
				this.hash = hash;
				HashMap.VALUE_UPDATER.lazySet(this, value);
			}

			// creates an empty node, used as a bucket marker
			Node(Node first, Node second) {
				this();
			}
		}

    public HashMap() {
      // maxTableLength is static, so every construction rewrites the limit shared by all instances.
      HashMap.maxTableLength = (1 << 30);//1073741824;
      this.tableLength = 16;
    }

    public long size() {
      // LongAdder.sum is not an atomic snapshot. Concurrent puts may or may not be counted.
      return entryCount.sum();
    }

    public boolean isEmpty() {
      if (0 == entryCount.sum()) {
        return true;
      }
      return false;
    }

    public V get(final K key) {
      if (key == null) {
        throw new NullPointerException("key is null");
      }
      final int hash = spread(key.hashCode());
      V v = null;
      Thread thread = null;
      for (; ; ) {
        try {
          AtomicReferenceArray<HashMap<K, V>.Node> oldTable = table;
          int i = indexFor(hash, oldTable.length());
          HashMap<K, V>.Node list = oldTable.get(i);
          if (list != null) {
            // The bin must come from the table still installed, or the lookup starts over.
            if (oldTable != table) {
              // table was replaced, retry
              continue;
            }
            if (!(list instanceof HeavyweightNode)) {
              for (HashMap<K, V>.Node ll = list; ll != null; ll = ll.next) {
                if ((hash == ll.hash) && key.equals(ll.key)) {
                  return ll.value;
                }
              }
            } else {
              HashMap<K, V>.HeavyweightNode hn = (HeavyweightNode) list;
              v = hn.get(key, hash);
              if (v != null) {
                return v;
              }
            }
          }
          /* -----------------retryGet-------------- */
          if (tableChanged(list, i, oldTable)) {
            // a resize is in progress: help it or park
            if ((1 == tableLock.locked.get()) && !helpResize()) {
              if (thread == null) {
                thread = Thread.currentThread();
              }
              tableLock.awaitUnlocked(thread);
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
      final int hash = spread(key.hashCode());
      V v = null;
      Thread thread = null;
      for (; ; ) {
        try {
          if (1 == tableLock.locked.get()) {
            if (!helpResize()) {
              if (thread == null) {
                thread = Thread.currentThread();
              }
              tableLock.awaitUnlocked(thread);
            }
            continue;
          }
          AtomicReferenceArray<HashMap<K, V>.Node> oldTable = table;
          int i = indexFor(hash, oldTable.length());
          HashMap<K, V>.Node list = oldTable.get(i);
          if (list != null) {
            synchronized (list) {
              // A set flag means this head was replaced by a HeavyweightNode while waiting for the
              // monitor. continue releases it and rereads the table.
              if (list.state > 0) {
                continue;
              }
              if (oldTable != table) {
                // table was replaced, retry
                continue;
              }
              // Marks that the locked bin was searched and the key is absent, so no retry follows.
              // A null bin keeps the real index and goes on to tableChanged.
              i = -255;
              if (!(list instanceof HeavyweightNode)) {
                for (HashMap<K, V>.Node ll = list; ll != null; ll = ll.next) {
                  if ((hash == ll.hash) && key.equals(ll.key)) {
                    return ll.value;
                  }
                }
              } else {
                HashMap<K, V>.HeavyweightNode hn = (HeavyweightNode) list;
                v = hn.getSync(key, hash);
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
          if (tableChanged(list, i, oldTable)) {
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
      final int hash = spread(key.hashCode());
      Thread thread = null;
      AtomicReferenceArray<HashMap<K, V>.Node> oldTable = null;
      int i = 0;
      int findNumber = 0;
      // Built once and reused on every retry. It becomes either the CAS-installed head or the
      // appended tail.
      HashMap<K, V>.Node newNode = new Node(key, value, hash);
      HashMap<K, V>.HeavyweightNode hn = null;
      for (; ; ) {
        if (1 == tableLock.locked.get()) {
          if (!helpResize()) {
            if (thread == null) {
              thread = Thread.currentThread();
            }
            tableLock.awaitUnlocked(thread);
          }
          continue;
        }
        oldTable = table;
        i = indexFor(hash, oldTable.length());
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
            if ((list.state > 0) || (oldTable != table)) {
              continue;
            }
            if (!(list instanceof HeavyweightNode)) {
              HashMap<K, V>.Node ll = list;
              for (; ; ) {
                if ((hash == ll.hash) && key.equals(ll.key)) {
                  V oldValue = ll.value;
                  // Replacing a value returns before the count increment. Only paths that break
                  // out of the loop are counted.
                  ll.value = value;
                  return oldValue;
                }
                if (ll.next == null) {
                  ll.next = newNode;
                  break;
                }
                ll = ll.next;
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
                  hn.putUnchecked(new Node(ll.key, ll.value, ll.hash), ll.hash);
                  ll = ll.next;
                } while (ll != null);
                // The flag is set on the old head before the new bin is published. A thread
                // waiting on this head's monitor then sees it and retries against the
                // HeavyweightNode instead of appending to the dropped chain.
                list.state = 1;
                oldTable.set(i, hn);
                i = -1;
              }
            } else {
              // A non-null result is passed back as the previous value and the count is not
              // increased.
              V v = ((HeavyweightNode) list).put(newNode, hash);
              if (v != null) {
                return v;
              }
            }//if else
            break;
          }
        }
      }//for
      entryCount.increment();
      // i is -1 only after a conversion. A CAS insert leaves it at the bin index.
      if ((i == -1) && canResize()) {
        // bin became heavyweight: grow the table if allowed
        if (tableLength < maxTableLength) {
          grow(oldTable);
        }
      }
      return null;
    }

        /**
         * Inserts only if the key is absent. Returns false and keeps the existing value when the
         * key is present. Null key or value throws.
         */
        public boolean notContainsPut(K key,V value) {
            if(key==null||value==null)
                throw new NullPointerException("key or value is null");
            int hash=spread(key.hashCode());
            int i=0;
            int findNumber=0;
            Thread thread=null;
            AtomicReferenceArray<Node> oldTable=null;
            // Built once so retries reuse the same node.
            Node newNode=new Node(key, value, hash);
            HeavyweightNode hn=null;
            for(;;) {
                // While the flag is 1, the attempt does not touch the table. helpResize is tried
                // first, otherwise awaitUnlocked with the current thread, which is looked up only
                // once.
                if(1==tableLock.locked.get())
                {
                    if (!helpResize())
                    {
                        if(thread==null)
                            thread=Thread.currentThread();
                        tableLock.awaitUnlocked(thread);
                    }
                }
                else
                {
                    oldTable=table;
                    i=indexFor(hash,oldTable.length());
                    // An empty bucket takes the node as head by CAS without locking. A lost CAS
                    // falls through to lock the winner's node.
                    if(oldTable.get(i)==null&&oldTable.compareAndSet(i, null,newNode))
                        break;
                    Node list = oldTable.get(i);
                    // The slot was emptied between the two reads, so start over.
                    if(list==null)
                        continue;
                    synchronized (list){
                        // Rechecked after taking the monitor: while this thread waited, the head
                        // may have been retired (state above 0) or the table replaced. In
                        // either case the block exits without break and the outer loop reads the
                        // slot again.
                        if(list.state<=0&&oldTable==table){
                            if (!(list instanceof HeavyweightNode)){
                                Node ll=list;
                                for (;;){
                                    if(hash == ll.hash && key.equals(ll.key))
                                        return false;
                                    else {
                                        if(ll.next==null)
                                            break;
                                        ll=ll.next;
                                        findNumber++;
                                    }
                                }
                                ll.next =newNode;
                                // a long chain is turned into a heavyweight bucket
                                if(findNumber>7){
                                    hn=new HeavyweightNode();
                                    // Every node, the new one included, is copied into fresh
                                    // Nodes. The old chain is left untouched for lock-free readers
                                    // still walking it.
                                    for (ll=list;ll!=null;ll=ll.next)
                                        hn.putUnchecked(new Node(ll.key,ll.value,ll.hash),ll.hash);
                                    // The old head is marked retired before the slot is replaced.
                                    // Threads blocked on its monitor then fail their recheck and
                                    // retry against the heavyweight bucket.
                                    list.state=1;
                                    oldTable.set(i, hn);
                                    // i set to -1 marks a conversion. Only this path goes on to
                                    // consider growing the table.
                                    i=-1;
                                }
                            }
                            else{
                                boolean b=((HeavyweightNode) list).notContainsPut(newNode,hash);
                                if(b==false)
                                    return false;
                            }
                            break;
                        }
                    }
                }
            }
            // Counted after the bucket lock is released, so sum() may briefly lag the table.
            entryCount.increment();
            if(i ==-1){
                // Growth is tried only after a conversion, with no recent allocation failure and
                // the last resize below maxTableLength. The result is true either way.
                if(canResize() && tableLength < maxTableLength) {
                    grow(oldTable);
                    return true;
                }
            }
            return true;
        }
        /**
         * Returns the removed value, or null when the key is absent.
         */
        public V remove(K key) {
            if(key==null)
                throw new NullPointerException("key is null");
            int hash=spread(key.hashCode());
            Thread thread=null;
            int i=0;
            // 0 means no bucket was locked, 1 means the bucket was locked and had no match, 2
            // means an entry was removed.
            int isSuccRemove=0;
            AtomicReferenceArray<Node> oldTable=null;
            V v=null;
            for(;;) {
                if(1==tableLock.locked.get())
                {
                    if (!helpResize())
                    {
                        if(thread==null)
                            thread=Thread.currentThread();
                        tableLock.awaitUnlocked(thread);
                    }
                }
                else
                {
                    oldTable=table;
                    i=indexFor(hash, oldTable.length());
                    Node list = oldTable.get(i);
                    if(list!=null){
                        synchronized(list){
                            // continue leaves the synchronized block, so the stale monitor is
                            // released before the retry.
                            if (list.state>0||oldTable!=table)
                                continue;
                            isSuccRemove=1;
                            if (!(list instanceof HeavyweightNode)){
                                Node p=null;
                                for(Node ll=list;ll!=null;ll=ll.next){
                                    if(hash==ll.hash&&key.equals(ll.key)) {
                                        v = ll.value;
                                        isSuccRemove=2;
                                        if(list==ll) {
                                            // Removing the head retires it and makes its successor
                                            // the new head and monitor, or empties the slot when
                                            // it was the only node. Waiters on the old head then
                                            // retry.
                                            ll.state = 1;
                                            oldTable.set(i, list.next);
                                        }
                                        else
                                            p.next=ll.next;
                                        break;
                                    }
                                    p=ll;
                                }
                            }
                            else {
                                HeavyweightNode hn=(HeavyweightNode)list;
                                if(thread==null)
                                    thread=Thread.currentThread();
                                Node tempNode=hn.remove(key,hash, thread);
                                if (tempNode!=null) {
                                    v=tempNode.value;
                                    isSuccRemove=2;
                                    // Only an emptied heavyweight bucket sets i to -1 and leads to
                                    // the shrink check.
                                    if(0L==hn.subCount)
                                        i=-1;
                                }
                            }
                        }
                        if(2==isSuccRemove)
                        {
                            entryCount.decrement();
                            if(i ==-1&& canResize())
                            {
                                // Only one thread at a time runs the shrink check. Others skip it
                                // without waiting.
                                if(shrinkingThread.get()==null&&shrinkingThread.compareAndSet(null, thread==null?Thread.currentThread():thread)) {
                                    // Shrink only when shrinkThreshold is at least 32, meaning the last
                                    // growth went above 64 slots, and the count has fallen below
                                    // it. For example, 256 slots give shrinkThreshold 64.
                                    if(32<=shrinkThreshold&&entryCount.sum()<shrinkThreshold)
                                        shrink(oldTable);
                                    shrinkingThread.lazySet(null);
                                }
                            }
                            return v;
                        }
                    }
                    // The key was absent from a live, locked bucket.
                    if(1==isSuccRemove)
                        return null;
                    // The slot was empty. Absence is reported only if tableChanged confirms neither
                    // the slot nor the table changed.
                    if(!tableChanged(list,i,oldTable))
                        return null;
                }
            }
        }
        /**
         * Removes only when both key and value match by equals.
         */
        public boolean remove(K key,V value) {
            if(key==null||value==null)
                throw new NullPointerException("key or value is null");
            int hash=spread(key.hashCode());
            Thread thread=null;
            int i=0;
            int isSuccRemove=0;
            AtomicReferenceArray<Node> oldTable=null;
            for(;;) {
                // The argument check stays outside the try, so its NullPointerException still
                // reaches the caller. Exceptions inside an attempt restart it.
                try {
                    if(1==tableLock.locked.get())
                    {
                        if (!helpResize())
                        {
                            if(thread==null)
                                thread=Thread.currentThread();
                            tableLock.awaitUnlocked(thread);
                        }
                    }
                    else
                    {
                        oldTable=table;
                        i=indexFor(hash, oldTable.length());
                        Node list = oldTable.get(i);
                        if(list!=null){
                            synchronized(list){
                                if (list.state>0||oldTable!=table)
                                    continue;
                                isSuccRemove=1;
                                if (!(list instanceof HeavyweightNode)){
                                    Node p=null;
                                    for(Node ll=list;ll!=null;ll=ll.next){
                                        if(hash==ll.hash&&key.equals(ll.key)&&value.equals(ll.value)) {
                                            isSuccRemove=2;
                                            if(list==ll) {
                                                ll.state = 1;
                                                oldTable.set(i, list.next);
                                            }
                                            else
                                                p.next=ll.next;
                                            break;
                                        }
                                        p=ll;
                                    }
                                }
                                else {
                                    HeavyweightNode hn=(HeavyweightNode)list;
                                    if(thread==null)
                                        thread=Thread.currentThread();
                                    boolean b=hn.remove(key,value,hash, thread);
                                    if (b) {
                                        isSuccRemove=2;
                                        if(0L==hn.subCount)
                                            i=-1;
                                    }
                                }
                            }
                            if(2==isSuccRemove)
                            {
                                entryCount.decrement();
                                if(i ==-1&& canResize())
                                {
                                    if(shrinkingThread.get()==null&&shrinkingThread.compareAndSet(null, thread==null?Thread.currentThread():thread)) {
                                        if(32<=shrinkThreshold&&entryCount.sum()<shrinkThreshold)
                                            shrink(oldTable);
                                        shrinkingThread.lazySet(null);
                                    }
                                }
                                return true;
                            }
                        }
                        if(1==isSuccRemove)
                            return false;
                        if(!tableChanged(list,i,oldTable))
                            return false;
                    }
                }
                catch(ArrayIndexOutOfBoundsException e) {
                    continue;
                }
                catch (NullPointerException e) {
                    continue;
                }
            }
        }
        /**
         * Removes every entry whose value equals value and returns how many were removed. The scan
         * runs between lock and unlock.
         */
        public long removeAll(V value) {
            if(value==null)
                throw new NullPointerException("key or value is null");
            Node p=null;
            Node first=null;
            Node node=null;
            long removeNumber1=0;
            long removeNumber2=0;
            boolean isRemvoe=false;
            tableLock.lock();
            try {
                int length=table.length();
                for (int i=0;i<length;i++) {
                    Node list = table.get(i);
                    if (list != null) {
                        synchronized (list) {
                            // The head changed while waiting. i-- plus the loop increment revisits
                            // the same slot.
                            if(list!=table.get(i)) {
                                i --;
                                continue;
                            }
                            else if (list.state>0)
                                continue;
                            else if (!(list instanceof HeavyweightNode)) {
                                for(Node ll=list;;ll=ll.next){
                                    if(ll==null) {
                                        // End of the chain: the slot is rewritten only if the head
                                        // was removed, and the per-bucket state is reset for the
                                        // next bucket.
                                        if (isRemvoe)
                                            table.set(i, first);
                                        p=null;
                                        first=null;
                                        isRemvoe=false;
                                        break;
                                    }
                                    else if(value.equals(ll.value)) {
                                        removeNumber1++;
                                        // A matching head is retired, and the new head is the next
                                        // non-matching node. p stays null across leading matches,
                                        // so those nodes are not relinked one by one.
                                        if(list==ll) {
                                            ll.state = 1;
                                            // the new head is the first following node that does not match
                                            for(node=ll.next; node != null && value.equals(node.value);node=node.next)
                                                ;
                                            first=node;
                                            isRemvoe=true;
                                        }
                                        else if(p!=null)
                                            p.next=ll.next;
                                    }
                                    else
                                        p=ll;
                                }
                            }
                            else {
                                HeavyweightNode hn=(HeavyweightNode) list;
                                removeNumber2=hn.removeAll(value);
                                if(removeNumber2!=0L) {
                                    removeNumber1+=removeNumber2;
                                }
                            }
                        }
                    }
                }
            }
            finally {
                // Always releases what lock took, even if the scan throws.
                tableLock.unlock();
            }
            long result=removeNumber1;
            // The counter is lowered by the number removed but stops once its sum reaches 0. The
            // returned count is the full number removed.
            if(0L<removeNumber1&&0L<entryCount.sum()) {
                while(removeNumber1>0L) {
                    entryCount.decrement();
                    removeNumber1--;
                    if(0L<entryCount.sum())
                        continue;
                    else
                        break;
                }
            }
            return result;
        }
        public boolean containsKey(K key) {
            if(key==null)
                throw new NullPointerException("key is null");
            if(get(key)!=null)
                return true;
            return false;
        }
        /**
         * Scans without locking any bucket, so a concurrent write may or may not be seen.
         */
        public boolean containsValue(V value) {
            if(value==null)
                throw new NullPointerException("key or value is null");
            AtomicReferenceArray<Node> oldTable;
            for (;;) {
                try {
                    for (;;) {
                        oldTable=table;
                        int length=oldTable.length();
                        loop:
                        for (int i1=0;i1<length;i1++) {
                            Node list=oldTable.get(i1);
                            if (list!=null) {
                                if(!(list instanceof HeavyweightNode))
                                    for (Node ll=list;ll!=null;ll=ll.next) {
                                        if(value.equals(ll.value))
                                            return true;
                                    }
                                else {
                                    HeavyweightNode hn=(HeavyweightNode) list;
                                    if(hn.containsValue(value))
                                        return true;
                                }
                            }
                            else
                                continue loop;
                        }
                        // scan again if the table was replaced meanwhile
                        if(oldTable==table)
                            return false;
                    }
                }
                catch(ArrayIndexOutOfBoundsException | NullPointerException e) {
                    continue;
                }
            }
        }
        /**
         * Replaces the value only when the current value equals expect. The write happens under
         * the bucket lock into a volatile field.
         */
        public boolean compareAndSwap(K key,V expect,V update) {
            if(key==null||expect==null||update==null)
                throw new NullPointerException("parameter is null");
            int hash=spread(key.hashCode());
            int i=0;
            int isSuccRemove=0;
            Thread thread=null;
            AtomicReferenceArray<Node> oldTable=null;
            for (;;) {
                if(1==tableLock.locked.get())
                {
                    if (!helpResize())
                    {
                        if(thread==null)
                            thread=Thread.currentThread();
                        tableLock.awaitUnlocked(thread);
                    }
                }
                else
                    try {
                        oldTable=table;
                        i=indexFor(hash, oldTable.length());
                        Node list=oldTable.get(i);
                        if(list!=null) {
                            synchronized(list){
                                if (list.state>0||oldTable!=table)
                                    continue;
                                isSuccRemove=1;
                                if (!(list instanceof HeavyweightNode)) {
                                    for(Node ll=list;ll!=null;ll=ll.next){
                                        if(hash==ll.hash&&key.equals(ll.key)&&expect.equals(ll.value)) {
                                            ll.value=update;
                                            return true;
                                        }
                                    }
                                }
                                else {
                                    HeavyweightNode hn=(HeavyweightNode)list;
                                    // A heavyweight bucket decides the result itself.
                                    return hn.compareAndSwap(key,expect,update,hash);
                                }
                            }
                        }
                        if(1==isSuccRemove)
                            return false;
                        if(!tableChanged(list,i,oldTable))
                            return false;
                    }
                    catch(ArrayIndexOutOfBoundsException e) {
                        continue;
                    }
                    catch (NullPointerException e) {
                        continue;
                    }
            }
        }
        public void clear() {
            Node node=new Node();
            // One shared placeholder with state 3 fills every slot of the old table. Any
            // thread still using that table sees a retired head and retries.
            node.state=3;
            tableLock.lock();
            try {
                int length=table.length();
                for (int l=0;l<length;l++) {
                    Node list=table.get(l);
                    if (list!=null){
                        synchronized(list) {
                            if (list.state<=0&&list==table.get(l)) {
                                // The live head is retired before the slot changes, matching the
                                // recheck done by writers.
                                list.state=3;
                                table.set(l, node);
                            }
                            else
                                l --;
                        }
                    }
                    else {
                        // An empty slot is filled by CAS so that no insert can land in it. A lost
                        // race revisits the same slot.
                        if (!table.compareAndSet(l, null, node))
                            l --;
                    }
                }
                tableLength = 16;
                shrinkingThread.lazySet(null);
                resizeTicket.lazySet(0);
                lastAllocationFailure=0L;
                shrinkThreshold = 0;
                entryCount.reset();
                // The fresh 16-slot table is installed last, after the counters are reset.
                table=new AtomicReferenceArray<Node>(16);
            }
            finally{
                tableLock.unlock();
            }
        }
        public Map<K,V> toMap() {
            Map<K,V>map=new Map<>();
            tableLock.lock();
            try {
                AtomicReferenceArray<Node> oldTable=table;
                int length=oldTable.length();
                for (int i=0;i<length;i++) {
                    Node list = oldTable.get(i);
                    if (list != null) {
                        synchronized (list) {
                            // A retired head means the slot was replaced, so i-- rereads the same
                            // slot.
                            if (list.state > 0) {
                                i -- ;
                                continue;
                            }
                            else if (!(list instanceof HeavyweightNode))
                                for (Node ll=list;ll!=null;ll=ll.next)
                                    map.put(ll.key,ll.value);
                            else {
                                HeavyweightNode hn=(HeavyweightNode)list;
                                hn.addMap(map);
                            }
                        }
                    }
                }
            }
            finally {
                tableLock.unlock();
            }
            return map;
        }
        // true when the bucket or the table changed and the caller has to retry
        private boolean tableChanged(Node list,int i,AtomicReferenceArray<Node> oldTable) {
            // Returns false only when no build is in progress, the flag is not 1, the table is
            // unchanged, and the slot still holds the same unretired head (or is still empty).
            if(nextTable==null&&1!=tableLock.locked.get()&&oldTable==table) {
                AtomicReferenceArray<Node> oldTable2= table;
                int length=oldTable2.length();
                if(list!=null) {
                    if(list.state>0)
                        return true;
                    if(length>i&&list==oldTable2.get(i))
                        ;
                    else
                        return true;
                }
                else {
                    if(length>i&&oldTable2.get(i)==null)
                        ;
                    else
                        return true;
                }
                if (oldTable!=table)
                    return true;
             return false;
            }
            else
                return true;
        }
        // no resize within one second after a failed table allocation
        private boolean canResize() {
            // lastAllocationFailure is 0 when no allocation failure has been recorded.
            if (0L!=lastAllocationFailure&& (System.currentTimeMillis()-lastAllocationFailure< 1000L))
                return false;
            else
                return true;
        }
        /**
         * Grows the table. Only the thread granted the lock by tableLock.tryLock() does the work.
         */
        private void grow(AtomicReferenceArray<Node> oldTable) {
            if (tableLock.tryLock()) {
                try {
                    // Rechecked under the lock because another thread may already have resized.
                    if (oldTable!=table|| nextTable!=null|| tableLength >= maxTableLength)
                        return;
                    AtomicReferenceArray<Node> newTable=null;
                    int oldLength=table.length();
                    long s= entryCount.sum();
                    int newLenth=oldLength*2;
                    // No growth unless the count exceeds double the current length. For example,
                    // 16 slots with 32 entries stay as they are.
                    if (s<=newLenth) {
                        resizeTicket.set(0);
                        return;
                    }
                    // New length is twice the smallest power of two at or above s, and at least
                    // 64. For example, 40 entries give 128 and 100 give 256. Above 536870912
                    // entries it stays at double the old length.
                    if (s<=32L)
                        newLenth=MIN_TABLE_LENGTH;
                    else if (s<=64L)
                        newLenth=128;
                    else if (s<=128L)
                        newLenth=256;
                    else if (s<=256L)
                        newLenth=512;
                    else if (s<=512L)
                        newLenth=1024;
                    else if (s<=1024L)
                        newLenth=2048;
                    else if (s<=2048L)
                        newLenth=4096;
                    else if (s<=4096L)
                        newLenth=8192;
                    else if (s<=8192L)
                        newLenth=16384;
                    else if (s<=16384L)
                        newLenth=32768;
                    else if (s<=32768L)
                        newLenth=65536;
                    else if (s<=65536L)
                        newLenth=131072;
                    else if (s<=131072L)
                        newLenth=262144;
                    else if (s<=262144L)
                        newLenth=524288;
                    else if (s<=524288L)
                        newLenth=1048576;
                    else if (s<=1048576L)
                        newLenth=2097152;
                    else if (s<=2097152L)
                        newLenth=4194304;
                    else if (s<=4194304L)
                        newLenth=8388608;
                    else if (s<=8388608L)
                        newLenth=16777216;
                    else if (s<=16777216L)
                        newLenth=33554432;
                    else if (s<=33554432L)
                        newLenth=67108864;
                    else if (s<=67108864L)
                        newLenth=134217728;
                    else if (s<=134217728L)
                        newLenth=268435456;
                    else if (s<=268435456L)
                        newLenth=536870912;
                    else if (s<=536870912L)
                        newLenth=1073741824;
                    try {
                        // A Throwable here, such as OutOfMemoryError, falls back to doubling. If
                        // that fails too, the time is recorded, and canResize then refuses growth
                        // for one second.
                        newTable= new AtomicReferenceArray<Node>(newLenth);
                    } catch (Throwable e1) {
                        newLenth=oldLength*2;
                        try {
                            newTable= new AtomicReferenceArray<Node>(newLenth);
                        } catch (Throwable e2) {
                            lastAllocationFailure =System.currentTimeMillis();
                            return;
                        }
                    }
                    // Non-null while the new table is built, so tableChanged sends absence checks back
                    // to retry.
                    nextTable=newTable;
                    newLenth=newTable.length();
                    newTable= transferFromBottom(newTable,oldLength);
                    tableLength=newLenth;
                    nextTable=null;
                    // A quarter of the new length above 64 slots, for example 1024 giving 256. At
                    // 64 or less it is 0, which keeps the shrink check off.
                    if (MIN_TABLE_LENGTH<newLenth)
                        shrinkThreshold=newLenth/4;
                    else
                        shrinkThreshold=0;
                    // The new table is published only after tableLength and shrinkThreshold are set.
                    table=newTable;
                    if(0L!=lastAllocationFailure) {
                        lastAllocationFailure=0L;
                    }
                } finally {
                    // Runs on every exit once the lock was obtained, early returns included.
                    resizeTicket.lazySet(0);
                    tableLock.unlock();
                }
                return;
            }
            // Reached when tableLock.tryLock() does not grant the lock.
            helpFromTop(tableLength);
        }


		private void shrink(AtomicReferenceArray<Node> oldTab) {
			tableLock.lock();
			try {
				// Nothing to do if the table was already replaced, or if shrinkThreshold is 64 or less.
				// That includes the initial 0 and every resize to 256 slots or fewer.
				if (oldTab != this.table || shrinkThreshold <= 64) {
					return;
				}
				int oldLength = table.length();
				if (oldLength <= MIN_TABLE_LENGTH) {
					return;
				}

				long s = entryCount.sum();
				// Goes on only while the sum is below twice shrinkThreshold. For example, with shrinkThreshold =
				// 256 a sum of 300 passes and gets 128 slots below.
				if (s >= (shrinkThreshold << 1)) {
					return;
				}

				// The ladder picks a quarter of the smallest power of two not below the sum, at
				// least 64. For example, a sum of 1000 gives 256. This default is kept only for
				// sums above 2^30.
				int newLenth = oldLength / 4;
				if (s <= 256L) {
					newLenth = MIN_TABLE_LENGTH;
				} else if (s <= 512L) {
					newLenth = 128;
				} else if (s <= 1024L) {
					newLenth = 256;
				} else if (s <= 2048L) {
					newLenth = 512;
				} else if (s <= 4096L) {
					newLenth = 1024;
				} else if (s <= 8192L) {
					newLenth = 2048;
				} else if (s <= 16384L) {
					newLenth = 4096;
				} else if (s <= 32768L) {
					newLenth = 8192;
				} else if (s <= 65536L) {
					newLenth = 16384;
				} else if (s <= 131072L) {
					newLenth = 32768;
				} else if (s <= 262144L) {
					newLenth = 65536;
				} else if (s <= 524288L) {
					newLenth = 131072;
				} else if (s <= 1048576L) {
					newLenth = 262144;
				} else if (s <= 2097152L) {
					newLenth = 524288;
				} else if (s <= 4194304L) {
					newLenth = 1048576;
				} else if (s <= 8388608L) {
					newLenth = 2097152;
				} else if (s <= 16777216L) {
					newLenth = 4194304;
				} else if (s <= 33554432L) {
					newLenth = 8388608;
				} else if (s <= 67108864L) {
					newLenth = 16777216;
				} else if (s <= 134217728L) {
					newLenth = 33554432;
				} else if (s <= 268435456L) {
					newLenth = 67108864;
				} else if (s <= 536870912L) {
					newLenth = 134217728;
				} else if (s <= 1073741824L) {
					newLenth = 268435456;
				}

				AtomicReferenceArray<Node> newTable = null;
				try {
					newTable = new AtomicReferenceArray<>(newLenth);
				} catch (Throwable e1) {
					// The fallback, twice the old length, is also a power of two.
					newLenth = oldLength << 1;
					try {
						newTable = new AtomicReferenceArray<>(newLenth);
					} catch (Throwable e2) {
						// allocation failed, give up and remember when
						lastAllocationFailure = System.currentTimeMillis();
						return;
					}
				}

				// Set before any bucket is copied, so helpFromTop, helpLowerHalf and helpUpperHalf can see
				// the target table and copy into it at the same time.
				nextTable = newTable;
				
				newTable = transferFromBottom(newTable, oldLength);
				
				newLenth = newTable.length();
				tableLength = newLenth;
				// Cleared before table is switched, so a helper pass that reads nextTable from
				// here on returns at once.
				nextTable = null;
				// For example, 1024 slots give 256, while 128 slots give 32, which is stored as 0.
				oldLength = newLenth / 4;
				if (oldLength >= 64) {
					shrinkThreshold = oldLength;
				} else {
					shrinkThreshold = 0x0;
				}
				table = newTable;
				
				if (0L != lastAllocationFailure) {
					lastAllocationFailure = 0L;
				}
			} finally {
				// Runs on every exit, including the early returns, so helpResize can hand out both
				// tickets again.
				resizeTicket.lazySet(0);
				tableLock.unlock();
			}
		}

		private void helpFromTop(long tempCapacity) {
			if (tableLock.tryLockHelper()) {
				try {
					AtomicReferenceArray<Node> oldTable = table;
					int nopNumber = 2;
					while (true) {
						AtomicReferenceArray<Node> newTable = nextTable;
						if (newTable != null && oldTable == table) {
							transferFromTop(newTable, oldTable);
							return;
						}
						if (newTable == null || tableLock.locked.get() == 0 || oldTable != table) {
							return;
						}
						Thread.yield();
						int spin = -1;
						while (++spin < nopNumber) {
							Thread.onSpinWait();
						}
						if (nopNumber < 6939) {
							nopNumber += 30;
						} else {
							nopNumber = 3199;
						}
					}
				} finally {
					tableLock.unlockHelper();
				}
			}
		}

		/**
		 * Copies table's buckets from index 0 upward into newTable. A head's state records
		 * its state: 2 means a helper pass already copied it, 3 means closed, and 1 makes the loop
		 * read the same index again. Returns as soon as it meets a bucket already at 3.
		 */
		private AtomicReferenceArray<Node> transferFromBottom(AtomicReferenceArray<Node> newTable, int oldLength) {
			int newLenth = newTable.length();
			// marker placed into empty buckets of the old table
			Node node = new Node(null, null);
			node.state = 3;
			Node n = null;
			int i = 0;

			for (int l = 0; l < oldLength; l++) {
				Node list = table.get(l);
				if (list != null) {
					// Read without the lock; a bucket at 2 is also skipped under the lock below.
					if (2 == list.state) {
						continue;
					}
					synchronized (list) {
						if (list.state > 0) {
							if (1 == list.state) {
								// Cancels the loop's increment, so the same index is read again.
								l--;
							} else if (3 == list.state) {
								return newTable;
							}
							continue;
						}
						// Closed before its entries are copied, while the head's monitor is held.
						list.state = 3;
						if (list instanceof HeavyweightNode) {
							HeavyweightNode hn = (HeavyweightNode) list;
							AtomicReferenceArray<Node> table2 = hn.subTable;
							int oldLength2 = table2.length();
							searching: for (int l2 = 0; l2 < oldLength2; l2++) {
								Node list2 = table2.get(l2);
								if (list2 == null) {
									continue;
								}

								if (list2 instanceof TreeNode) {
									MiniLinkedList<Node> miniList = ((TreeNode) list2).toLinkedList();
									while (true) {
										n = miniList.poll();
										if (n == null) {
											miniList = null;
											continue searching;
										}
										i = indexFor(n.hash, newLenth);
										// Tree nodes are moved, not copied. Clearing the next link
										// matters when the node becomes a bucket head through the
										// CAS below, since it would otherwise bring its old chain
										// along.
										if (n.next != null) {
											NEXT_UPDATER.lazySet(n, null);
										}
										if (newTable.get(i) == null && newTable.compareAndSet(i, null, n)) {
											continue;
										} else {
											synchronized (newTable.get(i)) {
												// Link the new node to the head's successor before
												// pointing the head at it, so a walk from the head
												// never reaches the new node without its tail. The
												// node in the slot itself never changes. The same
												// splice is used in every copy loop.
												NEXT_UPDATER.lazySet(n, newTable.get(i).next);
												NEXT_UPDATER.lazySet(newTable.get(i), n);
											}
										}
									}
								}

								for (Node ll = list2; ll != null; ll = ll.next) {
									i = indexFor(ll.hash, newLenth);
									n = new Node(ll.key, ll.value, ll.hash);
									if (newTable.get(i) == null && newTable.compareAndSet(i, null, n)) {
										continue;
									} else {
										synchronized (newTable.get(i)) {
											NEXT_UPDATER.lazySet(n, newTable.get(i).next);
											NEXT_UPDATER.lazySet(newTable.get(i), n);
										}
									}
								}
							}
						} else {
							for (Node ll = list; ll != null; ll = ll.next) {
								i = indexFor(ll.hash, newLenth);
								n = new Node(ll.key, ll.value, ll.hash);
								if (newTable.get(i) == null && newTable.compareAndSet(i, null, n)) {
									continue;
								} else {
									synchronized (newTable.get(i)) {
										NEXT_UPDATER.lazySet(n, newTable.get(i).next);
										NEXT_UPDATER.lazySet(newTable.get(i), n);
									}
								}
							}
						}
					}
					continue;
				} else if (!table.compareAndSet(l, null, node)) {
					l--;
				} else {
					continue;
				}
			}
			return newTable;
		}

		/**
		 * Copies oldTable into newTable from the top index down, stopping above index 0. Buckets a
		 * helper marked 2 are set to 3 without copying; any other bucket is set to 3 only after
		 * its entries are copied. Returns on a bucket at a positive state other than 1 or 2.
		 */
		private void transferFromTop(AtomicReferenceArray<Node> newTable, AtomicReferenceArray<Node> oldTable) {
			int newLenth = newTable.length();
			// marker placed into empty buckets of the old table
			Node node = new Node(null, null);
			node.state = 3;

			for (int l = oldTable.length() - 1; l > 0; l--) {
				Node list = oldTable.get(l);
				if (list != null) {
					if (2 == list.state) {
						list.state = 3;
						continue;
					}
					synchronized (list) {
						if (list.state > 0) {
							if (1 == list.state) {
								l++;
							} else if (2 != list.state) {
								return;
							} else {
								list.state = 3;
							}
							continue;
						}

						if (list instanceof HeavyweightNode) {
							HeavyweightNode hn = (HeavyweightNode) list;
							AtomicReferenceArray<Node> table2 = hn.subTable;
							int oldLength2 = table2.length();
							searching: for (int l3 = 0; l3 < oldLength2; l3++) {
								Node list2 = table2.get(l3);
								if (list2 == null) {
									continue;
								}

								if (list2 instanceof TreeNode) {
									MiniLinkedList<Node> miniList = ((TreeNode) list2).toLinkedList();
									while (true) {
										Node n = miniList.poll();
										if (n == null) {
											miniList = null;
											continue searching;
										}
										int i = indexFor(n.hash, newLenth);
										if (n.next != null) {
											NEXT_UPDATER.lazySet(n, null);
										}
										if (newTable.get(i) == null && newTable.compareAndSet(i, null, n)) {
											continue;
										} else {
											synchronized (newTable.get(i)) {
												NEXT_UPDATER.lazySet(n, newTable.get(i).next);
												NEXT_UPDATER.lazySet(newTable.get(i), n);
											}
										}
									}
								}

								for (Node ll = list2; ll != null; ll = ll.next) {
									int i = indexFor(ll.hash, newLenth);
									Node n = new Node(ll.key, ll.value, ll.hash);
									if (newTable.get(i) == null && newTable.compareAndSet(i, null, n)) {
										continue;
									} else {
										synchronized (newTable.get(i)) {
											NEXT_UPDATER.lazySet(n, newTable.get(i).next);
											NEXT_UPDATER.lazySet(newTable.get(i), n);
										}
									}
								}
							}
						} else {
							for (Node ll = list; ll != null; ll = ll.next) {
								int i = indexFor(ll.hash, newLenth);
								Node n = new Node(ll.key, ll.value, ll.hash);
								if (newTable.get(i) == null && newTable.compareAndSet(i, null, n)) {
									continue;
								} else {
									synchronized (newTable.get(i)) {
										NEXT_UPDATER.lazySet(n, newTable.get(i).next);
										NEXT_UPDATER.lazySet(newTable.get(i), n);
									}
								}
							}
						}
						list.state = 3;
					}
					continue;
				} else if (!oldTable.compareAndSet(l, null, node)) {
					l++;
				} else {
					continue;
				}
			}
		}

		/**
		 * Lets a caller help a running resize. Returns true when this thread ran one of the two
		 * helper passes.
		 */
		private boolean helpResize() {
			if (tableLock.helperLocked.get() == 0) {
				helpFromTop(tableLength);
			}

			// resizeTicket is a ticket for the running resize. The first caller (0 to 1) copies the
			// upper half, the second (1 to 2) the lower half, and any later caller gets false.
			// shrink resets it to 0 when it finishes.
			if (0 == resizeTicket.get() && resizeTicket.compareAndSet(0, 1)) {
				helpUpperHalf();
				return true;
			}

			if (1 == resizeTicket.get() && resizeTicket.compareAndSet(1, 2)) {
				helpLowerHalf();
				return true;
			}
			return false;
		}

		/**
		 * Helper pass over the lower half, from length/2 down to index 1; copied and empty buckets
		 * are marked 2. Stops at the first bucket at a positive state other than 1.
		 */
		private void helpLowerHalf() {
			AtomicReferenceArray<Node> oldTable = null, newTable = null;
			Node list = null, node = null, n = null;
			int newLenth, l = 0, l2 = 0, i = 0;
			oldTable = table;
			int otemp = 0;
			int nopNumber = 2;
			
			while (true) {
				if ((newTable = nextTable) == null || tableLock.locked.get() == 0 || oldTable != table) {
					return;
				}
				if (newTable != null && oldTable == table) {
					newLenth = newTable.length();
					node = new Node(null, null);
					node.state = 2;
					n = null;
					otemp = oldTable.length();
					int temp = otemp / 2;
					for (l = temp; l > 0; l--) {
						list = oldTable.get(l);
						if (list != null) {
							synchronized (list) {
								if (list.state <= 0) {
									if (list instanceof HeavyweightNode) {
										HeavyweightNode hn = (HeavyweightNode) list;
										AtomicReferenceArray<Node> table2 = hn.subTable;
										int oldLength2 = table2.length();
										searching: for (l2 = 0; l2 < oldLength2; l2++) {
											Node list2 = table2.get(l2);
											if (list2 == null) {
												continue;
											}

											if (list2 instanceof TreeNode) {
												MiniLinkedList<Node> miniList = ((TreeNode) list2).toLinkedList();
												while (true) {
													n = miniList.poll();
													if (n == null) {
														miniList = null;
														continue searching;
													}
													i = indexFor(n.hash, newLenth);
													if (n.next != null) {
														NEXT_UPDATER.lazySet(n, null);
													}
													if (newTable.get(i) == null && newTable.compareAndSet(i, null, n)) {
														continue;
													} else {
														synchronized (newTable.get(i)) {
															NEXT_UPDATER.lazySet(n, newTable.get(i).next);
															NEXT_UPDATER.lazySet(newTable.get(i), n);
														}
													}
												}
											}

											for (Node ll = list2; ll != null; ll = ll.next) {
												i = indexFor(ll.hash, newLenth);
												n = new Node(ll.key, ll.value, ll.hash);
												if (newTable.get(i) == null && newTable.compareAndSet(i, null, n)) {
													continue;
												} else {
													synchronized (newTable.get(i)) {
														NEXT_UPDATER.lazySet(n, newTable.get(i).next);
														NEXT_UPDATER.lazySet(newTable.get(i), n);
													}
												}
											}
										}
									} else {
										for (Node ll = list; ll != null; ll = ll.next) {
											i = indexFor(ll.hash, newLenth);
											n = new Node(ll.key, ll.value, ll.hash);
											if (newTable.get(i) == null && newTable.compareAndSet(i, null, n)) {
												continue;
											} else {
												synchronized (newTable.get(i)) {
													NEXT_UPDATER.lazySet(n, newTable.get(i).next);
													NEXT_UPDATER.lazySet(newTable.get(i), n);
												}
											}
										}
									}
									list.state = 2;
									continue;
								}
								if (1 == list.state) {
									l++;
									continue;
								}
							}
							return;
						}
						if (!oldTable.compareAndSet(l, null, node)) {
							l++;
						}
					}
					return;
				} else {
					Thread.yield();
					int spin = -1;
					while (++spin < nopNumber) {
						Thread.onSpinWait();
					}
					if (nopNumber < 6939) {
						nopNumber += 30;
					} else {
						nopNumber = 3199;
					}
				}
			}
		}

		/**
		 * Helper pass over the upper half, from length/2 upward, with the same marks and stop rule
		 * as helpLowerHalf. Both passes start at length/2; whichever locks that bucket second sees
		 * state 2 and returns.
		 */
		private void helpUpperHalf() {
			AtomicReferenceArray<Node> oldTable = null, newTable = null;
			Node list = null, node = null, n = null;
			int newLenth, l = 0, l2 = 0, i = 0;
			oldTable = table;
			int otemp = 0;
			int nopNumber = 2;

			while (true) {
				if ((newTable = nextTable) == null || tableLock.locked.get() == 0 || oldTable != table) {
					return;
				}
				if (newTable != null && oldTable == table) {
					newLenth = newTable.length();
					node = new Node(null, null);
					node.state = 2;
					n = null;
					otemp = oldTable.length();
					int temp = otemp / 2;
					for (l = temp; l < otemp; l++) {
						list = oldTable.get(l);
						if (list != null) {
							synchronized (list) {
								if (list.state <= 0) {
									if (list instanceof HeavyweightNode) {
										HeavyweightNode hn = (HeavyweightNode) list;
										AtomicReferenceArray<Node> table2 = hn.subTable;
										int oldLength2 = table2.length();
										searching: for (l2 = 0; l2 < oldLength2; l2++) {
											Node list2 = table2.get(l2);
											if (list2 == null) {
												continue;
											}

											if (list2 instanceof TreeNode) {
												MiniLinkedList<Node> miniList = ((TreeNode) list2).toLinkedList();
												while (true) {
													n = miniList.poll();
													if (n == null) {
														miniList = null;
														continue searching;
													}
													i = indexFor(n.hash, newLenth);
													if (n.next != null) {
														NEXT_UPDATER.lazySet(n, null);
													}
													if (newTable.get(i) == null && newTable.compareAndSet(i, null, n)) {
														continue;
													} else {
														synchronized (newTable.get(i)) {
															NEXT_UPDATER.lazySet(n, newTable.get(i).next);
															NEXT_UPDATER.lazySet(newTable.get(i), n);
														}
													}
												}
											}

											for (Node ll = list2; ll != null; ll = ll.next) {
												i = indexFor(ll.hash, newLenth);
												n = new Node(ll.key, ll.value, ll.hash);
												if (newTable.get(i) == null && newTable.compareAndSet(i, null, n)) {
													continue;
												} else {
													synchronized (newTable.get(i)) {
														NEXT_UPDATER.lazySet(n, newTable.get(i).next);
														NEXT_UPDATER.lazySet(newTable.get(i), n);
													}
												}
											}
										}
									} else {
										for (Node ll = list; ll != null; ll = ll.next) {
											i = indexFor(ll.hash, newLenth);
											n = new Node(ll.key, ll.value, ll.hash);
											if (newTable.get(i) == null && newTable.compareAndSet(i, null, n)) {
												continue;
											} else {
												synchronized (newTable.get(i)) {
													NEXT_UPDATER.lazySet(n, newTable.get(i).next);
													NEXT_UPDATER.lazySet(newTable.get(i), n);
												}
											}
										}
									}
									list.state = 2;
									continue;
								}
								if (1 == list.state) {
									l--;
									continue;
								}
							}
							return;
						}
						if (!oldTable.compareAndSet(l, null, node)) {
							l--;
						}
					}
					return;
				} else {
					Thread.yield();
					int spin = -1;
					while (++spin < nopNumber) {
						Thread.onSpinWait();
					}
					if (nopNumber < 6939) {
						nopNumber += 30;
					} else {
						nopNumber = 3199;
					}
				}
			}

		}

		/**
		 * Bucket index; length must be a power of two. For example, hash 37 with length 16 gives
		 * 15 & 37 = 5. Negative hashes still land in 0 to length-1.
		 */
		private int indexFor(int h, int length) {
			return (length - 1) & h;
		}

    	private class HeavyweightNode extends Node{

    		private long subCount = 0L;//元素个数
    		private long subShrinkThreshold = 0L;//缩容阈值
    		private volatile AtomicReferenceArray<Node> subTable = new AtomicReferenceArray<>(16);
    		private static final int MAX_SUB_TABLE_LENGTH = 536870912;
    		private static final int MIN_SHRINK_LENGTH = 32;

    		private HeavyweightNode() {
    			super();
    		}

    		private V get(K key, int hash) {
    			while (true) {
    				try {
    					while (true) {
    						AtomicReferenceArray<Node> oldTable = subTable;
    						int i = HashMap.this.indexFor(hash, oldTable.length());
    						Node list = oldTable.get(i);
    						if (list != null) {
    							if (!(list instanceof TreeNode)) {
    								for (Node ll = list; ll != null; ll = ll.next) {
    									if (hash == ll.hash && key.equals(ll.key)) {
    										return ll.value;
    									}
    								}
    							} else {
    								V v = ((TreeNode) list).get(key);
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
    							V v = ((TreeNode) list).get(key);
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
    			Node list = subTable.get(HashMap.this.indexFor(hash, subTable.length()));
    			if (list != null) {
    				if (list instanceof TreeNode) {
    					return ((TreeNode) list).get(key);
    				}
    				for (Node ll = list; ll != null; ll = ll.next) {
    					if (hash == ll.hash && key.equals(ll.key)) {
    						return ll.value;
    					}
    				}
    				return null;
    			}
    			return null;
    		}

    		//不查重,直接插在桶头节点之后
    		private V putUnchecked(Node value, int hash) {
    			int oldLength = subTable.length();
    			int i = HashMap.this.indexFor(hash, oldLength);
    			Node list = subTable.get(i);
    			if (list == null) {
    				subTable.lazySet(i, value);
    			} else {
    				// Inserts after the head without checking for duplicates. This path counts the
    				// entry but never triggers growth.
    				if (list.next != null) {
    					value.next = list.next;
    				}
    				list.next = value;
    			}
    			subCount += 1L;
    			return null;
    		}

    		private V put(Node value, int hash) {
    			int oldLength = subTable.length();
    			int i = HashMap.this.indexFor(hash, oldLength);
    			Node list = subTable.get(i);
    			if (list == null) {
    				subTable.set(i, value);
    			} else if (!(list instanceof TreeNode)) {
    				int findNumber = 0;
    				K key = value.key;
    				Node ll = list;
    				while (true) {
    					if (hash == ll.hash && key.equals(ll.key)) {
    						V oldValue = ll.value;
    						// When the key already exists, the value is replaced in place and the
    						// count and table stay unchanged.
    						ll.value = value.value;
    						return oldValue;
    					}
    					if (ll.next == null) {
    						break;
    					}
    					ll = ll.next;
    					findNumber++;
    				}
    				ll.next = value;
    				//链表过长转为树
    				if (findNumber > 7 && key instanceof Comparable) {
    					// The tree is built from fresh copies, so the existing chain stays intact
    					// for readers until the slot is swapped.
    					TreeNode tn = new TreeNode();
    					for (ll = list; ll != null; ll = ll.next) {
    						tn.put(new Node(ll.key, ll.value, ll.hash));
    					}
    					subTable.set(i, tn);
    				}
    			} else {
    				TreeNode tn = (TreeNode) list;
    				V v = tn.put(value);
    				// A non-null result from the tree means the key was replaced, so the count is
    				// not increased.
    				if (v != null) {
    					return v;
    				}
    			}
    			// Growth happens only when the count passes the table length, canResize() agrees,
    			// and the length is below MAX_SUB_TABLE_LENGTH (2^29), so the doubling cannot overflow an
    			// int. For example, with 16 slots the 17th insert doubles the table to 32.
    			if ((subCount += 1L) > oldLength && HashMap.this.canResize() && oldLength < MAX_SUB_TABLE_LENGTH) {
    				addCapacity(oldLength);
    			}
    			return null;
    		}

    		public boolean notContainsPut(Node value, int hash) {
    			boolean contains = false;
    			int oldLength = subTable.length();
    			int i = HashMap.this.indexFor(hash, oldLength);
    			Node list = subTable.get(i);
    			if (list == null) {
    				subTable.set(i, value);
    			} else if (!(list instanceof TreeNode)) {
    				int findNumber = 0;
    				K key = value.key;
    				Node ll = list;
    				while (true) {
    					if (hash == ll.hash && key.equals(ll.key)) {
    						return false;
    					}
    					if (ll.next == null) {
    						break;
    					}
    					ll = ll.next;
    					findNumber++;
    				}
    				ll.next = value;
    				contains = true;
    				if (findNumber > 7 && key instanceof Comparable) {
    					TreeNode tn = new TreeNode();
    					for (ll = list; ll != null; ll = ll.next) {
    						tn.put(new Node(ll.key, ll.value, ll.hash));
    					}
    					subTable.set(i, tn);
    				}
    			} else {
    				TreeNode tn = (TreeNode) list;
    				contains = tn.notContainsPut(value);
    				// False means the key is already present. Nothing is added or counted.
    				if (!contains) {
    					return false;
    				}
    			}
    			if ((subCount += 1L) > oldLength && HashMap.this.canResize() && oldLength < MAX_SUB_TABLE_LENGTH) {
    				addCapacity(oldLength);
    			}
    			return true;
    		}

    		private Node remove(K key, int hash, Thread thread) {
    			Node v = null;
    			int oldLength = subTable.length();
    			int i = HashMap.this.indexFor(hash, oldLength);
    			Node list = subTable.get(i);
    			if (list != null) {
    				if (!(list instanceof TreeNode)) {
    					Node p = null;
    					for (; list != null; list = list.next) {
    						if (hash == list.hash && key.equals(list.key)) {
    							// Removing the head rewrites the slot. Any later match is unlinked
    							// through its predecessor p.
    							if (subTable.get(i) == list) {
    								subTable.set(i, list.next);
    							} else {
    								p.next = list.next;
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
    				// Shrinks when the count drops below subShrinkThreshold. A threshold of 0 never triggers
    				// a shrink.
    				if ((subCount -= 1L) < subShrinkThreshold && HashMap.this.canResize()) {
    					removeCapacity(oldLength);
    				}
    				return v;
    			}
    			return null;
    		}

    		private boolean remove(K key, V value, int hash, Thread thread) {
    			boolean success = false;
    			Node p = null;
    			int oldLength = subTable.length();
    			int i = HashMap.this.indexFor(hash, oldLength);
    			Node list = subTable.get(i);
    			if (list != null) {
    				if (!(list instanceof TreeNode)) {
    					for (; list != null; list = list.next) {
    						if (hash == list.hash && key.equals(list.key) && value.equals(list.value)) {
    							if (subTable.get(i) == list) {
    								subTable.set(i, list.next);
    							} else {
    								p.next = list.next;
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
    				if ((subCount -= 1L) < subShrinkThreshold && HashMap.this.canResize()) {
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
    			int oldLength = subTable.length();
    			long removeNumber = 0L;
    			long removeNumber2 = 0L;
    			boolean isFind = false;
    			boolean isRemvoe = false;
    			for (int i = 0; i < oldLength; i++) {
    				Node list = subTable.get(i);
    				l1: {
    					if (list != null) {
    						if (!(list instanceof TreeNode)) {
    							Node ll = list;
    							while (true) {
    								if (ll == null) {
    									//头节点被删除时换成第一个保留的节点
    									if (isRemvoe) {
    										subTable.set(i, first);
    									}
    									break l1;
    								}
    								if (value.equals(ll.value)) {
    									subCount -= 1L;
    									removeNumber += 1L;
    									if (list == ll) {
    										// If the head matches, skips past every matching node
    										// that follows, so the first kept node becomes the new
    										// head.
    										for (node = ll.next; node != null && value.equals(node.value); node = node.next) {}
    										first = node;
    										isRemvoe = true;
    									}
    									if (p != null) {
    										p.next = ll.next;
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
    								ll = ll.next;
    							}
    						}
    						// Only tree buckets reach here, because a linked bucket always leaves
    						// through break l1.
    						TreeNode tn = (TreeNode) list;
    						removeNumber2 = tn.removeAll(value);
    						subCount -= removeNumber2;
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
    			if (subCount < subShrinkThreshold && HashMap.this.canResize()) {
    				removeCapacity(oldLength);
    			}
    			return removeNumber;
    		}

    		private boolean containsValue(V value) {
    			while (true) {
    				try {
    					AtomicReferenceArray<Node> oldTable;
    					do {
    						oldTable = subTable;
    						int length = oldTable.length();
    						for (int l = 0; l < length; l++) {
    							Node list = oldTable.get(l);
    							if (list != null) {
    								if (!(list instanceof TreeNode)) {
    									for (Node ll = list; ll != null; ll = ll.next) {
    										if (value.equals(ll.value)) {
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
    			Node list = subTable.get(HashMap.this.indexFor(hash, subTable.length()));
    			if (list != null) {
    				if (list instanceof TreeNode) {
    					TreeNode tn = (TreeNode) list;
    					return tn.compareAndSwap(key, expect, update);
    				}
    				for (Node ll = list; ll != null; ll = ll.next) {
    					if (hash == ll.hash && key.equals(ll.key) && expect.equals(ll.value)) {
    						ll.value = update;
    						return true;
    					}
    				}
    				return false;
    			}
    			return false;
    		}

    		private void addMap(Map<K, V> map) {
    			int length = subTable.length();
    			for (int l = 0; l < length; l++) {
    				Node list = subTable.get(l);
    				if (list != null) {
    					if (!(list instanceof TreeNode)) {
    						for (Node ll = list; ll != null; ll = ll.next) {
    							map.put(ll.key, ll.value);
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
    				HashMap.lastAllocationFailure = System.currentTimeMillis();
    				return;
    			}
    			updateSubTable(newTable, oldLength);
    			if (newLenth >= MIN_SHRINK_LENGTH) {
    				// The shrink threshold becomes a quarter of the new length: 32 to 64 sets it
    				// to 16. Below 32 slots it is 0, which stops any shrink.
    				subShrinkThreshold = oldLength / 2;
    			} else {
    				subShrinkThreshold = 0L;
    			}
    			// lastAllocationFailure is reset only after a resize has completed.
    			if (0L != HashMap.lastAllocationFailure) {
    				HashMap.lastAllocationFailure = 0L;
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
    				HashMap.lastAllocationFailure = System.currentTimeMillis();
    				return;
    			}
    			updateSubTable(newTable, oldLength);
    			if (newLenth >= MIN_SHRINK_LENGTH) {
    				// For example, 64 to 32 sets the threshold to 8. Below 32 slots it is 0, so
    				// the table never shrinks further.
    				subShrinkThreshold = newLenth / 4;
    			} else {
    				subShrinkThreshold = 0L;
    			}
    			if (0L != HashMap.lastAllocationFailure) {
    				HashMap.lastAllocationFailure = 0L;
    			}
    		}

    		//把旧表的节点搬到新表,树拆回链表
    		private void updateSubTable(AtomicReferenceArray<Node> newTable, int oldLength) {
    			int newLenth = newTable.length();
    			Node n = null;
    			l1: for (int l = 0; l < oldLength; l++) {
    				Node list = subTable.get(l);
    				if (list != null) {
    					if (list instanceof TreeNode) {
    						MiniLinkedList<Node> miniList = ((TreeNode) list).toLinkedList();
    						while (true) {
    							n = miniList.poll();
    							if (n == null) {
    								miniList = null;
    								continue l1;
    							}
    							int i = HashMap.this.indexFor(n.hash, newLenth);
    							if (n.next != null) {
    								// Clears a node's next link left over from the tree before the
    								// node joins a bucket in the new table.
    								HashMap.NEXT_UPDATER.lazySet(n, null);
    							}
    							if (newTable.get(i) == null) {
    								newTable.lazySet(i, n);
    								continue;
    							}
    							// Adds the node right after the bucket head, so the slot's head
    							// reference never changes during the move.
    							HashMap.NEXT_UPDATER.lazySet(n, newTable.get(i).next);
    							HashMap.NEXT_UPDATER.lazySet(newTable.get(i), n);
    						}
    					}
    					for (Node ll = list; ll != null; ll = ll.next) {
    						int i = HashMap.this.indexFor(ll.hash, newLenth);
    						// Chain nodes are copied, not relinked, so readers still walking the
    						// old table keep seeing the old links.
    						n = new Node(ll.key, ll.value, ll.hash);
    						if (newTable.get(i) == null) {
    							newTable.lazySet(i, n);
    						} else {
    							HashMap.NEXT_UPDATER.lazySet(n, newTable.get(i).next);
    							HashMap.NEXT_UPDATER.lazySet(newTable.get(i), n);
    						}
    					}
    				}
    			}
    			// The new table is published only after it is completely filled. A reader still
    			// holding the old array sees a different reference in isUpdate and retries.
    			subTable = newTable;
    		}

    		//读取期间表或桶是否被修改
    		private boolean isUpdate(Node list, int i, AtomicReferenceArray<Node> oldTable) {
    			AtomicReferenceArray<Node> oldTable2 = subTable;
    			int length = oldTable2.length();
    			if (oldTable != oldTable2) {
    				return true;
    			}
    			if (list != null) {
    				if (list.state > 0) {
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
    			// Reads subTable again to catch a table swap that happened during the checks
    			// above.
    			if (oldTable != subTable) {
    				return true;
    			}
    			return false;
    		}
    	}

		private int spread(int h) {
			// Folds the high 16 bits into the low ones, e.g. 0x00010000 becomes 0x00010001, so
			// hashes that differ only in high bits also differ in the low bits.
			return (h ^ (h >>> 16));
		}

		/**
		 * An unbalanced binary search tree ordered by compareTo on key, so keys must be
		 * mutually Comparable. Smaller keys go under xiao and larger under da, and no two
		 * LeafNodes hold equal keys.
		 */
		private class TreeNode extends Node {

			private volatile LeafNode root;

			private class LeafNode {
				private volatile Node value;
				private volatile LeafNode xiao;
				private volatile LeafNode da;

				private LeafNode(Node v) {
					value = v;
				}
			}

			private TreeNode() {
				root = null;
			}

			private TreeNode(Node node) {
				root = new LeafNode(node);
			}

			/**
			 * An equal key has its Node replaced and its old value returned. A new key becomes a
			 * leaf and null is returned, as it also is when the old value was null.
			 */
			private V put(Node value) {
				if (root == null) {
					root = new LeafNode(value);
				} else {
					@SuppressWarnings("unchecked")
					Comparable<? super K> cpb = (Comparable<? super K>) value.key;
					LeafNode prev = null;
					LeafNode node = root;
					do {
						int compare = cpb.compareTo(node.value.key);
						if (compare < 0) {
							prev = node;
							node = node.xiao;
						} else if (compare > 0) {
							prev = node;
							node = node.da;
						} else {
							V oldv = node.value.value;
							node.value = value;
							return oldv;
						}
					} while (node != null);

					// The loop ends on a null child, so the last comparison is repeated to pick
					// which side of prev takes the new leaf.
					if (cpb.compareTo(prev.value.key) < 0) {
						prev.xiao = new LeafNode(value);
					} else {
						prev.da = new LeafNode(value);
					}
				}
				return null;
			}

			/**
			 * Like put, but an existing key is left unchanged and false is returned.
			 */
			private boolean notContainsPut(Node value) {
				if (root == null) {
					root = new LeafNode(value);
				} else {
					@SuppressWarnings("unchecked")
					Comparable<? super K> cpb = (Comparable<? super K>) value.key;
					LeafNode prev = null;
					LeafNode node = root;
					do {
						int compare = cpb.compareTo(node.value.key);
						if (compare < 0) {
							prev = node;
							node = node.xiao;
						} else if (compare > 0) {
							prev = node;
							node = node.da;
						} else {
							return false;
						}
					} while (node != null);

					if (cpb.compareTo(prev.value.key) < 0) {
						prev.xiao = new LeafNode(value);
					} else {
						prev.da = new LeafNode(value);
					}
				}
				return true;

			}

			private Node remove(K key) {
				if (root == null) {
					return null;
				} else {
					@SuppressWarnings("unchecked")
					Comparable<? super K> cpb = (Comparable<? super K>) key;
					LeafNode prev = null;
					LeafNode node = root;
					do {
						int compare = cpb.compareTo(node.value.key);
						if (compare < 0) {
							prev = node;
							node = node.xiao;
						} else if (compare > 0) {
							prev = node;
							node = node.da;
						} else {
							Node v = node.value;
							node.value = null;
							// With two children, the in-order predecessor, the rightmost node of
							// the left subtree, moves into this place. It has no da child, so the
							// unlinking below removes it.
							if (node.xiao != null && node.da != null) {
								LeafNode oldNode = node;
								prev = node;
								node = node.xiao;
								while (node.da != null) {
									prev = node;
									node = node.da;
								}
								oldNode.value = node.value;
							}

							// At most one child remains here. It takes node's place under prev, or
							// becomes root when the match was the root.
							LeafNode removeNode_xiao = node.xiao;
							if (removeNode_xiao == null) {
								removeNode_xiao = node.da;
							}
							if (prev == null) {
								root = removeNode_xiao;
							} else if (prev.xiao == node) {
								prev.xiao = removeNode_xiao;
							} else {
								prev.da = removeNode_xiao;
							}
							return v;
						}
					} while (node != null);
					return null;
				}
			}

			/**
			 * value must not be null, since equals is called on it. A different stored value
			 * leaves the tree unchanged.
			 */
			private boolean remove(K key, V value) {
				if (root == null) {
					return false;
				} else {
					@SuppressWarnings("unchecked")
					Comparable<? super K> cpb = (Comparable<? super K>) key;
					LeafNode prev = null;
					LeafNode node = root;
					do {
						int compare = cpb.compareTo(node.value.key);
						if (compare < 0) {
							prev = node;
							node = node.xiao;
						} else if (compare > 0) {
							prev = node;
							node = node.da;
						} else {
							if (value.equals(node.value.value)) {

							} else {
								return false;
							}
							if (node.xiao != null && node.da != null) {
								LeafNode oldNode = node;
								prev = node;
								node = node.xiao;
								while (node.da != null) {
									prev = node;
									node = node.da;
								}
								oldNode.value = node.value;
							}

							LeafNode removeNode_xiao = node.xiao;
							if (removeNode_xiao == null) {
								removeNode_xiao = node.da;
							}
							if (prev == null) {
								root = removeNode_xiao;
							} else if (prev.xiao == node) {
								prev.xiao = removeNode_xiao;
							} else {
								prev.da = removeNode_xiao;
							}
							return true;
						}
					} while (node != null);
					return false;
				}
			}

			/**
			 * Returns how many entries held a value equal to value. Stored values must not be
			 * null.
			 */
			private long removeAll(V value) {
				long removeNumber = 0L;
				MiniLinkedList<LeafNode> list = new MiniLinkedList<>();
				// after each removal the tree has changed, so the walk starts again from the root
				restart: while (true) {
					LeafNode node_j = root;
					list.clear();
					while (node_j != null || list.size > 0L) {
						while (node_j != null) {
							list.add(node_j);
							node_j = node_j.xiao;
						}
						node_j = list.pollLast();
						if (node_j.value.value.equals(value)) {
							remove(node_j.value.key);
							removeNumber++;
							continue restart;
						} else {
							node_j = node_j.da;
						}
					}
					return removeNumber;
				}
			}

			/**
			 * Returns false when the key is absent or the stored value differs from expect. expect
			 * must not be null.
			 */
			private boolean compareAndSwap(K key, V expect, V update) {
				@SuppressWarnings("unchecked")
				Comparable<? super K> cpb = (Comparable<? super K>) key;
				LeafNode node = root;
				do {
					if (node == null) {
						return false;
					}

					int compare = cpb.compareTo(node.value.key);
					if (compare < 0) {
						node = node.xiao;
					} else if (compare > 0) {
						node = node.da;
					} else {
						break;
					}
				} while (true);
				if (expect.equals(node.value.value)) {
					node.value.value = update;
					return true;
				} else {
					return false;
				}
			}

			/**
			 * null means either that the key is absent or that its stored value is null.
			 */
			private V get(K key) {
				@SuppressWarnings("unchecked")
				Comparable<? super K> cpb = (Comparable<? super K>) key;
				LeafNode node = root;
				while (node != null) {
					int compare = cpb.compareTo(node.value.key);
					if (compare < 0) {
						node = node.xiao;
					} else if (compare > 0) {
						node = node.da;
					} else {
						V v = node.value.value;
						return v;
					}
				}
				return null;
			}

			private boolean containsValue(V value) {
				MiniLinkedList<LeafNode> list = new MiniLinkedList<>();
				LeafNode node_j = root;
				while (node_j != null || list.size > 0L) {
					while (node_j != null) {
						list.add(node_j);
						node_j = node_j.xiao;
					}
					node_j = list.pollLast();
					if (node_j.value.value.equals(value)) {
						return true;
					} else {
						node_j = node_j.da;
					}
				}
				return false;
			}

			/**
			 * The walk is in-order, so map receives the entries in ascending key order.
			 */
			private void addMap(Map<K, V> map) {
				MiniLinkedList<LeafNode> list = new MiniLinkedList<>();
				LeafNode node_j = root;
				while (node_j != null || list.size > 0L) {
					while (node_j != null) {
						list.add(node_j);
						node_j = node_j.xiao;
					}
					node_j = list.pollLast();
					map.put(node_j.value.key, node_j.value.value);
					node_j = node_j.da;
				}
			}

			private MiniLinkedList<Node> toLinkedList() {
				MiniLinkedList<Node> list = new MiniLinkedList<>();
				MiniLinkedList<LeafNode> list2 = new MiniLinkedList<>();
				LeafNode node_j = root;
				while (node_j != null || list2.size > 0L) {
					while (node_j != null) {
						list2.add(node_j);
						node_j = node_j.xiao;
					}
					node_j = list2.poll();
					list.add(node_j.value);
					node_j = node_j.da;
				}
				return list;
			}
		}

		private class TableLock {
			private final AtomicInteger locked = new AtomicInteger();
			private final AtomicInteger helperLocked = new AtomicInteger();

			private boolean tryLock() {
				// The plain read first avoids a compareAndSet when the lock is held. This returns
				// at once instead of waiting.
				if (locked.get() == 0 && locked.compareAndSet(0, 1)) {
					return true;
				}
				return false;
			}

			private boolean tryLockHelper() {
				if (helperLocked.get() == 0 && helperLocked.compareAndSet(0, 1)) {
					return true;
				}
				return false;
			}

			// spins with a growing backoff until the lock is taken, keeping the interrupt status
			private void lock() {
				Thread t = Thread.currentThread();
				boolean isInterrupted = false;
				for (int nopNumber = 2;;) {
					if (locked.get() == 0 && locked.compareAndSet(0, 1)) {
						break;
					} else {
						// The interrupt is cleared while spinning and set again at the end, so an
						// interrupt never cuts the wait short but the caller still sees it.
						if (t.isInterrupted()) {
							isInterrupted = true;
							Thread.interrupted();
						}
						// Waiting threads take this monitor one at a time, so their spin rounds do
						// not overlap.
						synchronized (helperLocked) {
							for (int i = 0; i < nopNumber; i++) {
								Thread.onSpinWait();
							}
						}
						// The backoff doubles from 2 up to 32768, then cycles through 6939, 13878
						// and 27756, so one round never spins more than 32768 times.
						if (nopNumber < 16399) {
							nopNumber = nopNumber << 1;
						} else {
							nopNumber = 6939;
						}
					}
				}
				if (isInterrupted) {
					t.interrupt();
				}
			}

			/**
			 * No owner is recorded, so only the thread holding the lock should release it.
			 */
			private void unlock() {
				locked.set(0);
			}

			private void unlockHelper() {
				helperLocked.set(0);
			}

			// spins until the lock is free and the table is gone, keeping the interrupt status
			private void awaitUnlocked(Thread t) {
				boolean isInterrupted = false;
				for (int nopNumber = 2;;) {
					if (locked.get() == 0 && nextTable == null) {
						break;
					} else {
						if (t.isInterrupted()) {
							isInterrupted = true;
							Thread.interrupted();
						}
						synchronized (helperLocked) {
							for (int i = 0; i < nopNumber; i++) {
								Thread.onSpinWait();
							}
						}
						// Here the backoff runs from 2 up to 32768, then cycles through 3199,
						// 6398, 12796 and 25592.
						if (nopNumber < 16939) {
							nopNumber = nopNumber << 1;
						} else {
							nopNumber = 3199;
						}
					}
				}
				if (isInterrupted) {
					t.interrupt();
				}
			}

		}
    }
}

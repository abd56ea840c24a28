package guard.earth;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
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
}

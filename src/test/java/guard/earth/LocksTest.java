/*
 * Exercises the EarthTech locks and semaphore from several threads at once. The helpers do the
 * setup: start launches a thread, hold keeps a lock on another thread between two latches,
 * countUnder hammers a shared counter through a lock/unlock pair, and waitUntil polls a condition.
 * Each test first drives a second thread into a known state, such as holding the lock, queued,
 * waiting on a condition or blocked on permits, and only then lets the main thread probe the lock.
 * Interrupt flags are set deliberately and then read with Thread.interrupted, which also clears
 * them so later steps start with a clear flag.
 */
package guard.earth;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Each test gets thirty seconds, so a lock that never lets go fails the test instead of hanging
 * the run.
 */
@Timeout(value = 30, unit = TimeUnit.SECONDS)
class LocksTest {
    /**
     * Polls every 2 ms against a deadline ten seconds after entry; once the deadline passes,
     * assertTrue throws an AssertionError, so a state that never arrives ends the test rather than
     * looping forever.
     */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (!condition.getAsBoolean()) {
            assertTrue(System.nanoTime() < end, "condition not reached");
            Thread.sleep(2);
        }
    }

    /**
     * Wraps InterruptedException in an AssertionError because Runnable bodies cannot throw checked
     * exceptions; the error ends whichever thread was waiting.
     */
    static void awaitLatch(CountDownLatch latch) {
        try {
            latch.await();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static Thread start(Runnable body) {
        Thread thread = new Thread(body);
        thread.start();
        return thread;
    }

    /**
     * The thread counts down held only after it owns the lock, then keeps the lock until release
     * reaches zero; callers must count down release and join, or the thread stays blocked while
     * holding the lock.
     */
    static Thread hold(Runnable lock, Runnable unlock, CountDownLatch held, CountDownLatch release) {
        return start(() -> {
            lock.run();
            held.countDown();
            awaitLatch(release);
            unlock.run();
        });
    }

    /**
     * Four threads each do 10000 plain increments under the lock, so the total is 4 x 10000 =
     * 40000 only if no two increments overlap; any lost update leaves it lower. A one-element
     * array is used because lambdas can only capture effectively final locals.
     */
    static void countUnder(Runnable lock, Runnable unlock) throws InterruptedException {
        int[] counter = {0};
        Thread[] threads = new Thread[4];
        for (int t = 0; t < threads.length; t++) {
            threads[t] = start(() -> {
                for (int i = 0; i < 10000; i++) {
                    lock.run();
                    counter[0]++;
                    unlock.run();
                }
            });
        }
        for (Thread thread : threads) {
            // Joining every worker makes their writes to the counter visible here before it is
            // read.
            thread.join();
        }
        assertEquals(40000, counter[0]);
    }

    @Test
    void spinLockExcludesOtherThreads() throws InterruptedException {
        EarthTech.SpinLock lock = new EarthTech.SpinLock();
        countUnder(lock::lock, lock::unlock);

        CountDownLatch held = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        // Once held.await returns, the other thread owns the lock, so every probe below is
        // expected to fail.
        Thread holder = hold(lock::lock, lock::unlock, held, release);
        held.await();
        assertFalse(lock.tryLock());
        // Both the 50 ms and the zero timeout are expected to give false from tryLock and 2 from
        // lockInterruptibly.
        assertFalse(lock.tryLock(50));
        assertEquals(2, lock.lockInterruptibly(50));
        assertFalse(lock.tryLock(0));
        assertEquals(2, lock.lockInterruptibly(0));
        // With this thread's interrupt flag set, the untimed lockInterruptibly is expected to
        // return false and leave the flag set.
        Thread.currentThread().interrupt();
        assertFalse(lock.lockInterruptibly());
        assertTrue(Thread.interrupted());
        release.countDown();
        holder.join();
        assertTrue(lock.tryLock());
    }

    @Test
    void spinLockAwaitReturnsHoldingTheLockAfterSignal() throws InterruptedException {
        EarthTech.SpinLock lock = new EarthTech.SpinLock();
        CountDownLatch ready = new CountDownLatch(1);
        AtomicBoolean heldAfterWake = new AtomicBoolean();
        // The main thread can only lock after ready, while this thread is in await, so the test
        // depends on await giving up the lock while it waits.
        Thread waiter = start(() -> {
            lock.lock();
            ready.countDown();
            lock.await();
            // A non-reentrant tryLock fails while anyone holds the lock, so false here shows that
            // await returned with the lock held again.
            heldAfterWake.set(!lock.tryLock());
            lock.unlock();
        });
        ready.await();
        lock.lock();
        lock.signal();
        lock.unlock();
        waiter.join();
        assertTrue(heldAfterWake.get());

        // Three waiters park on the condition; signalAll must wake each one, and each must regain
        // the lock in turn to count itself and unlock.
        CountDownLatch allReady = new CountDownLatch(3);
        AtomicInteger woken = new AtomicInteger();
        Thread[] waiters = new Thread[3];
        for (int i = 0; i < waiters.length; i++) {
            waiters[i] = start(() -> {
                lock.lock();
                allReady.countDown();
                lock.await();
                woken.incrementAndGet();
                lock.unlock();
            });
        }
        allReady.await();
        lock.lock();
        lock.signalAll();
        lock.unlock();
        for (Thread thread : waiters) {
            thread.join();
        }
        assertEquals(3, woken.get());
    }

    @Test
    void reentrantSpinLockCountsHoldsAndOwners() throws InterruptedException {
        EarthTech.ReentrantSpinLock lock = new EarthTech.ReentrantSpinLock();
        // Two locks and one unlock leave a single hold, so this thread is still the owner.
        lock.lock();
        lock.lock();
        lock.unlock();
        assertTrue(lock.isWinner());
        AtomicBoolean otherGotIt = new AtomicBoolean(true);
        AtomicBoolean signalThrew = new AtomicBoolean();
        // From a thread that owns nothing, unlock is expected to leave the hold in place, tryLock
        // to fail and signal to throw an Error.
        start(() -> {
            lock.unlock();
            otherGotIt.set(lock.tryLock());
            try {
                lock.signal();
            } catch (Error e) {
                signalThrew.set(true);
            }
        }).join();
        assertFalse(otherGotIt.get());
        assertTrue(signalThrew.get());
        assertTrue(lock.isWinner());
        lock.unlock();
        assertFalse(lock.isWinner());

        // A timed await that runs out is expected to return false and leave this thread without
        // the lock, so tryLock then succeeds.
        lock.lock();
        assertFalse(lock.await(50));
        assertFalse(lock.isWinner());
        assertTrue(lock.tryLock());

        // With the flag already set, awaitInterruptibly is expected to return false and keep the
        // flag; tryLock(100) must still succeed afterwards.
        Thread.currentThread().interrupt();
        assertFalse(lock.awaitInterruptibly());
        assertTrue(Thread.interrupted());
        assertTrue(lock.tryLock(100));
        lock.unlock();
    }

    @Test
    void reentrantLockInterruptiblyTakesOneMoreHold() {
        // lockInterruptibly on a lock the caller already holds is expected to add a hold, so two
        // unlocks are needed before it is free; the same rule is checked for a Lock built with
        // true.
        EarthTech.ReentrantSpinLock spinLock = new EarthTech.ReentrantSpinLock();
        spinLock.lock();
        assertTrue(spinLock.lockInterruptibly());
        spinLock.unlock();
        spinLock.unlock();
        assertFalse(spinLock.isWinner());

        EarthTech.Lock lock = new EarthTech.Lock(true);
        lock.lock();
        assertTrue(lock.lockInterruptibly());
        lock.unlock();
        lock.unlock();
        assertFalse(lock.isLocked());
    }

    @Test
    void reentrantSpinLockTimedAwaitKeepsTheInterrupt() throws InterruptedException {
        EarthTech.ReentrantSpinLock lock = new EarthTech.ReentrantSpinLock();
        CountDownLatch ready = new CountDownLatch(1);
        AtomicBoolean signalled = new AtomicBoolean();
        AtomicBoolean interrupted = new AtomicBoolean();
        // The waiter is interrupted during a 5000 ms await, yet the test expects await to return
        // true after the signal and the interrupt flag to be set again when it returns.
        Thread waiter = start(() -> {
            lock.lock();
            ready.countDown();
            signalled.set(lock.await(5000));
            interrupted.set(Thread.currentThread().isInterrupted());
            lock.unlock();
        });
        ready.await();
        lock.lock();
        waiter.interrupt();
        // The signal goes out only once the waiter's flag reads clear, so the interrupt is taken
        // before the signal arrives.
        waitUntil(() -> !waiter.isInterrupted());
        lock.signal();
        lock.unlock();
        // A 10 s join limit means a missed wakeup fails the assertions instead of blocking the
        // test.
        waiter.join(10000);
        assertTrue(signalled.get());
        assertTrue(interrupted.get());
    }

    @ParameterizedTest
    @ValueSource(booleans = {true, false})
    void lockQueuesWaitersAndWakesConditions(boolean fair) throws InterruptedException {
        EarthTech.Lock lock = new EarthTech.Lock(fair);
        countUnder(lock::lock, lock::unlock);

        // The waiter blocks in lock while this thread holds it; isExistQueue(waiter) confirms it
        // is queued before the probes run.
        lock.lock();
        AtomicBoolean got = new AtomicBoolean();
        Thread waiter = start(() -> {
            lock.lock();
            got.set(lock.isWinner());
            lock.unlock();
        });
        waitUntil(() -> lock.isExistQueue(waiter));
        assertTrue(lock.isLocked());
        assertTrue(lock.isExistQueue());
        // Re-entering the held lock and releasing once leaves one hold, so the queued waiter still
        // cannot get in and got stays false.
        lock.lock();
        lock.unlock();
        assertFalse(got.get());
        lock.unlock();
        waiter.join();
        assertTrue(got.get());

        CountDownLatch ready = new CountDownLatch(1);
        AtomicBoolean woke = new AtomicBoolean();
        Thread sleeper = start(() -> {
            lock.lock();
            ready.countDown();
            lock.await();
            woke.set(lock.isWinner());
            lock.unlock();
        });
        ready.await();
        lock.lock();
        lock.signalAll();
        lock.unlock();
        sleeper.join();
        assertTrue(woke.get());

        // With no signaller, awaitInterruptibly(50) is expected to return 2 and leave the lock not
        // held.
        lock.lock();
        assertEquals(2, lock.awaitInterruptibly(50));
        assertFalse(lock.isLocked());
    }

    @Test
    void semaphoreCountsPermitsUpToItsCapacity() throws InterruptedException {
        // A capacity of 0 is expected to become one permit.
        assertEquals(1, new EarthTech.Semaphore(0).getPermitSize());
        EarthTech.Semaphore semaphore = new EarthTech.Semaphore(3);
        assertTrue(semaphore.tryAcquire());
        assertTrue(semaphore.tryAcquire(2));
        assertFalse(semaphore.tryAcquire());
        // Asking for 4 permits from a capacity of 3 makes acquire throw an Error and tryAcquire
        // fail; tryAcquire(0) is also expected to return false here.
        assertThrows(Error.class, () -> semaphore.acquire(4));
        assertFalse(semaphore.tryAcquire(4));
        assertFalse(semaphore.tryAcquire(0));
        // Releasing 3 and then 1 more into an empty 3-permit semaphore leaves 3, not 4; likewise 5
        // - 2 + 4 would be 7, but the count stops at 5.
        semaphore.release(3);
        semaphore.release();
        assertEquals(3, semaphore.getPermitSize());

        EarthTech.Semaphore five = new EarthTech.Semaphore(5);
        assertTrue(five.tryAcquire(2));
        five.release(4);
        assertEquals(5, five.getPermitSize());
    }

    @Test
    void semaphoreWaitersTakePermitsAsTheyAreReleased() throws InterruptedException {
        EarthTech.Semaphore semaphore = new EarthTech.Semaphore(3);
        assertTrue(semaphore.tryAcquire(3));
        // acquire(3) blocks with no permits left; the permits are then released as 1 and 2
        // separately, so the waiter must gather them across two releases.
        Thread taker = start(() -> semaphore.acquire(3));
        waitUntil(() -> taker.getState() == Thread.State.WAITING);
        semaphore.release(1);
        semaphore.release(2);
        taker.join();
        assertEquals(0, semaphore.getPermitSize());

        // With 1 permit free, acquireInterruptibly(3) is expected to hold that permit while
        // waiting, dropping the count to 0, then give it back when interrupted and return false,
        // leaving 1.
        semaphore.release(1);
        AtomicBoolean result = new AtomicBoolean(true);
        Thread interrupted = start(() -> result.set(semaphore.acquireInterruptibly(3)));
        waitUntil(() -> semaphore.getPermitSize() == 0);
        interrupted.interrupt();
        interrupted.join();
        assertFalse(result.get());
        assertEquals(1, semaphore.getPermitSize());
    }

    @Test
    void semaphoreReleaseOfTwoLetsTwoQueuedWaitersThrough() throws InterruptedException {
        EarthTech.Semaphore semaphore = new EarthTech.Semaphore(2);
        assertTrue(semaphore.tryAcquire(2));
        // Both single-permit waiters are blocked, and one release(2) must wake both, not just the
        // first.
        Thread first = start(semaphore::acquire);
        Thread second = start(semaphore::acquire);
        waitUntil(() -> first.getState() == Thread.State.WAITING && second.getState() == Thread.State.WAITING);
        semaphore.release(2);
        first.join(10000);
        second.join(10000);
        assertFalse(first.isAlive() || second.isAlive());
        assertEquals(0, semaphore.getPermitSize());
    }

    static void assertTimedAwaitKeepsTheInterrupt(Runnable lock, BooleanSupplier await) throws InterruptedException {
        CountDownLatch ready = new CountDownLatch(1);
        AtomicBoolean result = new AtomicBoolean(true);
        AtomicBoolean interrupted = new AtomicBoolean();
        // The interrupt may land before or during the 300 ms timed await; either way await is
        // expected to return false with the flag still set.
        Thread waiter = start(() -> {
            lock.run();
            ready.countDown();
            result.set(await.getAsBoolean());
            interrupted.set(Thread.currentThread().isInterrupted());
        });
        ready.await();
        waiter.interrupt();
        waiter.join(10000);
        assertFalse(result.get());
        assertTrue(interrupted.get());
    }

    @Test
    void timedAcquiresAndWaitsThatRunOutKeepTheInterrupt() throws InterruptedException {
        EarthTech.SpinLock spinLock = new EarthTech.SpinLock();
        // SpinLock is not reentrant, so this thread's own hold makes tryLock(50) fail; the
        // interrupt flag set beforehand must survive the failed attempt.
        spinLock.lock();
        Thread.currentThread().interrupt();
        assertFalse(spinLock.tryLock(50));
        assertTrue(Thread.interrupted());

        // For fair and unfair locks, timed tryLock with 100 ms and with zero must fail under the
        // holder and keep the caller's interrupt flag.
        for (boolean fair : new boolean[] {true, false}) {
            EarthTech.Lock lock = new EarthTech.Lock(fair);
            CountDownLatch held = new CountDownLatch(1);
            CountDownLatch release = new CountDownLatch(1);
            Thread holder = hold(lock::lock, lock::unlock, held, release);
            held.await();
            Thread.currentThread().interrupt();
            assertFalse(lock.tryLock(100));
            assertTrue(Thread.interrupted());
            Thread.currentThread().interrupt();
            assertFalse(lock.tryLock(0));
            assertTrue(Thread.interrupted());
            release.countDown();
            holder.join();
        }

        EarthTech.ReentrantSpinLock reentrant = new EarthTech.ReentrantSpinLock();
        assertTimedAwaitKeepsTheInterrupt(reentrant::lock, () -> reentrant.await(300));
        EarthTech.Lock lock = new EarthTech.Lock(true);
        assertTimedAwaitKeepsTheInterrupt(lock::lock, () -> lock.await(300));
    }

    @Test
    void queuedLockAndAcquireKeepTheInterrupt() throws InterruptedException {
        EarthTech.Lock lock = new EarthTech.Lock(false);
        EarthTech.Semaphore semaphore = new EarthTech.Semaphore(1);
        lock.lock();
        semaphore.acquire();
        AtomicBoolean lockKept = new AtomicBoolean();
        AtomicBoolean permitKept = new AtomicBoolean();
        // Both threads enter a blocking call with their flag already set while the lock and the
        // only permit are held; they must wait, succeed once released, and still report the
        // interrupt.
        Thread locker = start(() -> {
            Thread.currentThread().interrupt();
            lock.lock();
            lockKept.set(Thread.interrupted());
            lock.unlock();
        });
        Thread acquirer = start(() -> {
            Thread.currentThread().interrupt();
            semaphore.acquire();
            permitKept.set(Thread.interrupted());
        });
        // Both threads must be blocked before the lock and the permit are released, so the
        // interrupt is present while they wait.
        waitUntil(() -> lock.isExistQueue(locker) && acquirer.getState() == Thread.State.WAITING);
        lock.unlock();
        semaphore.release();
        locker.join(10000);
        acquirer.join(10000);
        assertTrue(lockKept.get());
        assertTrue(permitKept.get());
    }
}

/*
 * Tests EarthTech.RWLock: the stamp returned by readLock, readers blocked by a writer, an
 * exclusive and reentrant write lock owned by one thread, and conditions used under the write
 * lock. It reuses the thread helpers from LocksTest. Each test parks one thread in a known state,
 * either holding the write lock or waiting to read, before the other thread checks the lock.
 */
package guard.earth;

import static guard.earth.LocksTest.awaitLatch;
import static guard.earth.LocksTest.hold;
import static guard.earth.LocksTest.start;
import static guard.earth.LocksTest.waitUntil;
import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

@Timeout(value = 30, unit = TimeUnit.SECONDS)
class RWLockTest {
    /**
     * Holds the write lock on another thread until release is counted down.
     */
    static Thread holdWriteLock(EarthTech.RWLock lock, CountDownLatch held, CountDownLatch release) {
        return hold(lock::writeLock, lock::writeUnlock, held, release);
    }

    /**
     * read becomes true only after readLock returns, so it shows whether the reader got past a
     * writer.
     */
    static Thread startReader(EarthTech.RWLock lock, AtomicBoolean read) {
        return start(() -> {
            lock.readLock();
            read.set(true);
        });
    }

    @Test
    void optimisticReadFailsWhenAWriteCameBetween() throws InterruptedException {
        EarthTech.RWLock lock = new EarthTech.RWLock(false);
        // readLock returns an int stamp; readUnlock with that stamp is expected to return true
        // when no write came in between.
        int check = lock.readLock();
        assertTrue(lock.readUnlock(check));
        check = lock.readLock();
        // A full write lock and unlock on another thread, joined before the check, is not blocked
        // by the outstanding read and makes the same stamp fail.
        start(() -> {
            lock.writeLock();
            lock.writeUnlock();
        }).join();
        assertFalse(lock.readUnlock(check));
    }

    @Test
    void readersWaitForTheWriter() throws InterruptedException {
        EarthTech.RWLock lock = new EarthTech.RWLock(true);
        CountDownLatch held = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        Thread writer = holdWriteLock(lock, held, release);
        held.await();
        AtomicBoolean read = new AtomicBoolean();
        Thread reader = startReader(lock, read);
        // Reaching WAITING shows that readLock blocks while another thread holds the write lock.
        waitUntil(() -> reader.getState() == Thread.State.WAITING);
        assertFalse(read.get());
        release.countDown();
        writer.join();
        reader.join();
        assertTrue(read.get());
    }

    @Test
    void writeLockIsExclusiveAndReentrant() throws InterruptedException {
        EarthTech.RWLock lock = new EarthTech.RWLock(false);
        CountDownLatch held = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        Thread writer = holdWriteLock(lock, held, release);
        held.await();
        // While another thread holds the write lock, this thread is not the winner and cannot take
        // it, and its writeUnlock is expected to change nothing.
        assertTrue(lock.isLocked());
        assertFalse(lock.isWinner());
        assertFalse(lock.tryWriteLock());
        assertFalse(lock.tryWriteLock(50));
        lock.writeUnlock();
        assertFalse(lock.tryWriteLock());
        release.countDown();
        writer.join();

        // tryWriteLock followed by writeLock gives two holds; a read the writer takes itself still
        // validates, and after one writeUnlock this thread still owns the lock.
        assertTrue(lock.tryWriteLock());
        lock.writeLock();
        assertTrue(lock.isWinner());
        int check = lock.readLock();
        assertTrue(lock.readUnlock(check));
        lock.writeUnlock();
        assertTrue(lock.isWinner());
        AtomicBoolean other = new AtomicBoolean(true);
        // Another thread's writeUnlock is expected to leave the hold in place, and its
        // tryWriteLock to fail.
        start(() -> {
            lock.writeUnlock();
            other.set(lock.tryWriteLock());
        }).join();
        assertFalse(other.get());
        lock.writeUnlock();
        assertFalse(lock.isWinner());
        assertFalse(lock.isLocked());
    }

    @Test
    void conditionsWakeWaitersUnderTheWriteLock() throws InterruptedException {
        EarthTech.RWLock lock = new EarthTech.RWLock(true);
        AtomicInteger woken = new AtomicInteger();
        // Round 0 wakes the waiter with signal and round 1 with signalAll; a waiter counts only if
        // it holds the write lock again after await, so woken must reach 2.
        for (int round = 0; round < 2; round++) {
            CountDownLatch ready = new CountDownLatch(1);
            Thread waiter = start(() -> {
                lock.writeLock();
                ready.countDown();
                lock.await();
                if (lock.isWinner()) {
                    woken.incrementAndGet();
                }
                lock.writeUnlock();
            });
            ready.await();
            lock.writeLock();
            if (round == 0) {
                lock.signal();
            } else {
                lock.signalAll();
            }
            lock.writeUnlock();
            waiter.join();
        }
        assertEquals(2, woken.get());

        // With no signaller, awaitInterruptibly(50) is expected to return 2 and leave the lock
        // free.
        lock.writeLock();
        assertEquals(2, lock.awaitInterruptibly(50));
        assertFalse(lock.isLocked());
    }

    @Test
    void readerWakesWhenTheWritersTimedAwaitRunsOut() throws InterruptedException {
        EarthTech.RWLock lock = new EarthTech.RWLock(false);
        CountDownLatch held = new CountDownLatch(1);
        CountDownLatch await = new CountDownLatch(1);
        AtomicInteger result = new AtomicInteger(-1);
        Thread writer = start(() -> {
            lock.writeLock();
            held.countDown();
            awaitLatch(await);
            result.set(lock.awaitInterruptibly(300));
        });
        held.await();
        AtomicBoolean read = new AtomicBoolean();
        Thread reader = startReader(lock, read);
        waitUntil(() -> reader.getState() == Thread.State.WAITING);
        // Once the writer enters its 300 ms await, the blocked reader is expected to get its read,
        // and the await to return 2.
        await.countDown();
        writer.join(10000);
        reader.join(10000);
        assertEquals(2, result.get());
        assertTrue(read.get());
    }
}

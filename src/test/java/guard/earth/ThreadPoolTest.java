/*
 * Tests EarthTech.ThreadPool together with its Future results, and EarthTech.Map. executeBlocked
 * occupies a worker with a task that reports its start and then waits on a latch. This lets a test
 * fill every worker and keep later work queued while it counts, cancels or removes that work. The
 * tests cover running many tasks, default and set thread counts, timed and interrupted waits on
 * futures, threads coming back after clear or setDaemon, failing tasks, a removal that races the
 * worker, and the map's ordering.
 */
package guard.earth;

import static guard.earth.LocksTest.waitUntil;
import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

@Timeout(value = 60, unit = TimeUnit.SECONDS)
class ThreadPoolTest {
    /**
     * Returns the started latch; awaiting it confirms a worker is busy before the caller queues
     * more work, and the task stays blocked until finish is counted down.
     */
    static CountDownLatch executeBlocked(EarthTech.ThreadPool pool, CountDownLatch finish) {
        CountDownLatch started = new CountDownLatch(1);
        pool.execute(() -> {
            started.countDown();
            LocksTest.awaitLatch(finish);
        });
        return started;
    }

    @Test
    void poolRunsEveryExecutedTask() throws InterruptedException {
        // 10000 increments run through 4 workers; awaitAllRunnable must not return before every
        // one has run.
        EarthTech.ThreadPool pool = new EarthTech.ThreadPool(4);
        AtomicInteger count = new AtomicInteger();
        for (int i = 0; i < 10000; i++) {
            pool.execute(count::incrementAndGet);
        }
        pool.awaitAllRunnable();
        assertEquals(10000, count.get());
        assertEquals(4, pool.getThreadCount());
        pool.clear();

        // A thread count of 0 is expected to give three threads per available processor, for
        // example 24 on 8 processors.
        EarthTech.ThreadPool defaults = new EarthTech.ThreadPool(0);
        assertEquals(Runtime.getRuntime().availableProcessors() * 3, defaults.getThreadCount());
        defaults.clear();
    }

    @Test
    void futuresDeliverResultsAndKeepTheirTimeouts() throws InterruptedException {
        EarthTech.ThreadPool pool = new EarthTech.ThreadPool(2);
        // submit accepts a Callable (6 * 7 = 42) or a Runnable; get blocks for the value, and
        // await returns true once the task has run.
        EarthTech.Future<Integer> answer = pool.submit(() -> 6 * 7);
        assertEquals(42, answer.get());
        assertTrue(answer.isDone());
        EarthTech.Future<Object> ran = pool.submit(() -> { });
        assertTrue(ran.await());

        CountDownLatch finish = new CountDownLatch(1);
        EarthTech.Future<String> slow = pool.submit(() -> {
            finish.await();
            return "late";
        });
        // While the task waits on finish, get(50) is expected to return null and await(50) to
        // return 1, both well within five seconds; with the flag set, awaitInterruptibly returns
        // 1, getInterruptibly returns null and the flag is kept.
        long start = System.nanoTime();
        assertNull(slow.get(50));
        assertEquals(1, slow.await(50));
        assertTrue(System.nanoTime() - start < TimeUnit.SECONDS.toNanos(5));
        Thread.currentThread().interrupt();
        assertEquals(1, slow.awaitInterruptibly());
        assertNull(slow.getInterruptibly());
        assertTrue(Thread.interrupted());
        finish.countDown();
        assertEquals("late", slow.get());
        pool.clear();
    }

    @Test
    void queuedWorkCanBeRemovedBeforeItRuns() throws InterruptedException {
        EarthTech.ThreadPool pool = new EarthTech.ThreadPool(1);
        CountDownLatch finish = new CountDownLatch(1);
        executeBlocked(pool, finish).await();
        AtomicInteger ran = new AtomicInteger();
        Runnable task = ran::incrementAndGet;
        // The single worker is blocked, so the executed task and the submitted one both stay
        // queued, giving a count of 2.
        pool.execute(task);
        EarthTech.Future<Integer> queued = pool.submit(ran::incrementAndGet);
        assertEquals(2, pool.getRunnableCount());
        // removeRunnable matches this Runnable once; a second removal finds nothing.
        assertTrue(pool.removeRunnable(task));
        assertFalse(pool.removeRunnable(task));
        // A cancelled future reports cancelled, get returns null and await(50) returns 2; neither
        // queued task runs afterwards, so ran stays 0.
        assertTrue(queued.cancel());
        assertTrue(queued.isCancelled());
        assertNull(queued.get());
        assertEquals(2, queued.await(50));
        assertEquals(0, pool.getRunnableCount());
        finish.countDown();
        pool.awaitAllRunnable();
        assertEquals(0, ran.get());
        pool.setDaemon(true);
    }

    @Test
    void stoppedThreadsComeBackForNewWork() throws InterruptedException {
        EarthTech.ThreadPool pool = new EarthTech.ThreadPool(2);
        // After clear the thread count is expected to fall to 0, and new work is expected to start
        // a thread again; setDaemon(true) is checked the same way.
        pool.clear();
        waitUntil(() -> pool.getThreadCount() == 0);
        CountDownLatch ran = new CountDownLatch(1);
        pool.execute(ran::countDown);
        assertTrue(ran.await(10, TimeUnit.SECONDS));
        pool.setDaemon(true);
        waitUntil(() -> pool.getThreadCount() == 0);
        CountDownLatch ranAgain = new CountDownLatch(1);
        pool.execute(ranAgain::countDown);
        assertTrue(ranAgain.await(10, TimeUnit.SECONDS));
    }

    @Test
    void aFailingTaskIsReportedAndLeavesThePoolWorking() throws InterruptedException {
        EarthTech.ThreadPool pool = new EarthTech.ThreadPool(1);
        // A Callable that throws makes await return false and get return null; a Runnable that
        // throws an Error must not stop the single worker from running the next task.
        EarthTech.Future<String> failed = pool.submit(() -> {
            throw new IllegalStateException("task failed");
        });
        assertFalse(failed.await());
        assertNull(failed.get());
        pool.execute(() -> {
            throw new AssertionError("task failed");
        });
        CountDownLatch ran = new CountDownLatch(1);
        pool.execute(ran::countDown);
        assertTrue(ran.await(10, TimeUnit.SECONDS));
        pool.awaitAllRunnable();
        pool.clear();
    }

    @Test
    void aTaskRemovedAsTheWorkerReachesItIsMarkedRemoved() throws InterruptedException {
        EarthTech.ThreadPool pool = new EarthTech.ThreadPool(1);
        CountDownLatch firstDone = new CountDownLatch(1);
        CountDownLatch secondDone = new CountDownLatch(1);
        CountDownLatch comparing = new CountDownLatch(1);
        CountDownLatch compared = new CountDownLatch(1);
        // equals blocks between the comparing and compared latches and returns false, which holds
        // removeRunnable in the middle of its search while the worker moves on.
        Callable<String> task = new Callable<>() {
            @Override
            public String call() {
                return "ran";
            }

            @Override
            public boolean equals(Object other) {
                comparing.countDown();
                LocksTest.awaitLatch(compared);
                return false;
            }

            @Override
            public int hashCode() {
                return 0;
            }
        };
        executeBlocked(pool, firstDone).await();
        CountDownLatch secondStarted = executeBlocked(pool, secondDone);
        EarthTech.Future<String> future = pool.submit(task);
        // The worker finishes the first task and starts the second, leaving the submitted task and
        // an empty task queued behind it.
        firstDone.countDown();
        secondStarted.await();
        pool.execute(() -> { });
        AtomicBoolean removed = new AtomicBoolean();
        Thread remover = LocksTest.start(() -> removed.set(pool.removeRunnable(task)));
        comparing.await();
        // The worker reaches the task while the removal is still in progress; the future is then
        // expected to finish without a result, and removeRunnable to report true once equals
        // returns.
        secondDone.countDown();
        assertFalse(future.await());
        assertNull(future.get());
        compared.countDown();
        remover.join(10000);
        assertTrue(removed.get());
        pool.clear();
    }

    @Test
    void mapKeepsInsertionOrderAndDuplicates() {
        // poll, getFirst and get(0) on an empty map return null; put keeps a repeated key as a
        // separate entry in insertion order, so size is 3.
        EarthTech.Map<String, Integer> map = new EarthTech.Map<>();
        assertNull(map.poll());
        assertNull(map.getFirst());
        assertNull(map.get(0));
        map.put("a", 1);
        map.put("b", 2);
        map.put("a", 3);
        assertEquals(3, map.size());
        assertEquals(3, map.get(2).getValue());
        assertEquals("b", map.get(1).getKey());
        // get takes an index, and indexes out of range (3 or -1) give null; poll removes and
        // returns the first entry, which moves "b" to index 0.
        assertNull(map.get(3));
        assertNull(map.get(-1));
        assertEquals("a", map.getFirst().getKey());
        EarthTech.Bean<String, Integer> first = map.poll();
        assertEquals("a", first.getKey());
        assertEquals(1, first.getValue());
        assertEquals("b", map.get(0).getKey());
        assertEquals(2, map.size());
    }
}

/*
 * Tests EarthTech.BlockingList with JUnit 5, using the same listOf and assertContent pattern and
 * the helpers shared from LinkedListTest and LocksTest. Besides the single-thread checks of
 * limits, inserts, reads, searches, removals, updates, de-duplication and the snapshot iterator,
 * it runs a producer and a consumer through a bound of 2. It also checks timed and interruptible
 * put and take, and checks that removing or de-duplicating elements wakes a put blocked on a full
 * list. The class timeout turns any missed wakeup into a failure rather than a hang.
 */
package guard.earth;

import static guard.earth.LocksTest.start;
import static guard.earth.LocksTest.waitUntil;
import static guard.earth.LinkedListTest.assertElements;
import static guard.earth.LinkedListTest.drain;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.ToLongFunction;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

@Timeout(value = 30, unit = TimeUnit.SECONDS)
class BlockingListTest {
    static EarthTech.BlockingList<String> listOf(String... items) {
        EarthTech.BlockingList<String> list = new EarthTech.BlockingList<>();
        for (String item : items) {
            list.add(item);
        }
        return list;
    }

    static void assertContent(EarthTech.BlockingList<String> list, String... expected) {
        // list::get fits LongFunction with no cast, unlike the ArrayList version, so get here is
        // called with the long index directly.
        assertElements(list.size(), list::get, expected);
    }

    @Test
    void sizeLimitRefusesExtraElements() {
        EarthTech.BlockingList<String> list = new EarthTech.BlockingList<>();
        assertTrue(list.isEmpty());
        // The default limit is Long.MAX_VALUE. A limit of 0 is refused, and so is one below the
        // current size, as with setMaxSize(1) below.
        assertEquals(Long.MAX_VALUE, list.maxSize());
        assertFalse(list.setMaxSize(0));
        assertTrue(list.setMaxSize(2));
        assertTrue(list.offer("a"));
        assertTrue(list.offerFirst("b"));
        assertFalse(list.offer("c"));
        assertEquals(0, list.remainingSize());
        assertFalse(list.setMaxSize(1));
        // When the list is full, add throws an Error while offer returns false, and the list keeps
        // b, a.
        assertThrows(Error.class, () -> list.add("c"));
        assertContent(list, "b", "a");
    }

    @Test
    void insertsAtBothEndsAndByIndex() {
        EarthTech.BlockingList<String> list = listOf("c");
        list.addFirst("b");
        assertTrue(list.offerFirst("a"));
        list.push("0");
        list.addLast("e");
        // Trace: the ends give 0, a, b, c, e. Index 4 puts d before e, then index 2 puts x before
        // b. 99 is past the end; c is present, so notContainsAdd refuses it; f is appended.
        assertTrue(list.add(4, "d"));
        assertTrue(list.add(2, "x"));
        assertFalse(list.add(99, "y"));
        assertFalse(list.notContainsAdd("c"));
        assertTrue(list.notContainsAdd("f"));
        assertContent(list, "0", "a", "x", "b", "c", "d", "e", "f");
    }

    @Test
    void readsAndSearches() {
        EarthTech.BlockingList<String> empty = new EarthTech.BlockingList<>();
        assertNull(empty.peek());
        assertNull(empty.peekLast());
        assertNull(empty.get(0));
        EarthTech.BlockingList<String> list = listOf("a", null, "b", "a");
        assertEquals("a", list.peek());
        // The list ends with a, so peek and peekLast both give a; the null at index 1 is a stored
        // element.
        assertEquals("a", list.peekLast());
        assertEquals("b", list.get(2));
        assertNull(list.get(-1));
        assertNull(list.get(4));
        assertTrue(list.contains(null));
        assertFalse(list.contains("x"));
        assertEquals(1, list.indexOf(null));
        assertEquals(0, list.indexOf("a"));
        assertEquals(3, list.lastIndexOf("a"));
        assertEquals(-1, list.indexOf("x"));
        // allIndexOf counts the matches: two a.
        assertEquals(2, list.allIndexOf("a"));
    }

    @Test
    void removesByValueAndPosition() {
        EarthTech.BlockingList<String> list = listOf("a", "b", "a", "c", "a", "b", "d", "e");
        // Trace: poll takes a and pollLast takes e, leaving b, a, c, a, b, d. poll(2) takes c,
        // remove drops the first b, and removeLast drops the a at index 1, leaving a, b, d.
        assertEquals("a", list.poll());
        assertEquals("e", list.pollLast());
        assertEquals("c", list.poll(2));
        assertTrue(list.remove("b"));
        assertTrue(list.removeLast("a"));
        assertFalse(list.removeLast(null));
        assertContent(list, "a", "b", "d");
        list = listOf("a", "b");
        // removeLast(null) on a list with no null returns false and leaves the order intact.
        assertFalse(list.removeLast(null));
        assertContent(list, "a", "b");
        list = listOf("a", "b", "a", "c", "a");
        // All three a go, leaving b, c. remove(0, "c") fails because index 0 holds b.
        assertEquals(3, list.removeAll("a"));
        assertFalse(list.remove(0, "c"));
        assertTrue(list.remove(0, "b"));
        assertContent(list, "c");
        list = listOf("a", "b", "c", "d", "e", "f");
        // Ranges are inclusive, and the end is clamped to the tail. 1..2 drops b and c, giving a,
        // d, e, f; 2..40 drops e and f.
        assertTrue(list.removeRange(1, 2));
        assertTrue(list.removeRange(2, 40));
        assertContent(list, "a", "d");
        assertFalse(list.removeHead("d"));
        assertTrue(list.removeHead("a"));
        assertFalse(list.removeTail("a"));
        assertTrue(list.removeTail("d"));
        assertTrue(list.isEmpty());
        list.add("x");
        list.clear();
        assertTrue(list.isEmpty());
        assertNull(list.poll());
        list.add("z");
        assertContent(list, "z");
    }

    @Test
    void updatesReplaceValues() {
        EarthTech.BlockingList<String> list = listOf("a", "b", "c");
        assertTrue(list.set(1, "x"));
        assertFalse(list.set(3, "y"));
        assertTrue(list.compareAndSwap(2, "c", "z"));
        assertFalse(list.compareAndSwap(2, "c", "w"));
        assertContent(list, "a", "x", "z");
    }

    @Test
    void uniqueAndReverse() {
        EarthTech.BlockingList<String> list = listOf("a", "b", "a", "c", "b", "a");
        assertEquals(3, list.uniqueHead());
        assertContent(list, "a", "b", "c");
        list = listOf("a", "b", "a", "c", "b", "a");
        assertEquals(3, list.uniqueTail());
        assertContent(list, "c", "b", "a");
        list = listOf("x", null, "y");
        // No value repeats, so uniqueTail removes nothing and the single null stays in its place.
        assertEquals(0, list.uniqueTail());
        assertContent(list, "x", null, "y");
        list = listOf("a", "b", "a", "c", "b", "a");
        assertEquals(5, list.uniqueAll());
        assertContent(list, "c");
        list = listOf("a", "b", "c");
        list.reverse();
        assertContent(list, "c", "b", "a");
    }

    @Test
    void producerAndConsumerMeetThroughTheBound() throws InterruptedException {
        EarthTech.BlockingList<Integer> queue = new EarthTech.BlockingList<>();
        // With a bound of 2 the producer keeps blocking on a full list and the consumer on an
        // empty one. The 1000 takes must add up to 0+1+...+999 = 999*1000/2 = 499500.
        assertTrue(queue.setMaxSize(2));
        AtomicLong sum = new AtomicLong();
        Thread producer = start(() -> {
            for (int i = 0; i < 1000; i++) {
                queue.put(i);
            }
        });
        Thread consumer = start(() -> {
            for (int i = 0; i < 1000; i++) {
                sum.addAndGet(queue.take());
            }
        });
        producer.join();
        consumer.join();
        assertEquals(499500, sum.get());

        EarthTech.BlockingList<String> list = new EarthTech.BlockingList<>();
        AtomicReference<String> taken = new AtomicReference<>();
        // The taker parks on the empty list until offer hands it a.
        Thread taker = start(() -> taken.set(list.take()));
        waitUntil(() -> taker.getState() == Thread.State.WAITING);
        assertTrue(list.offer("a"));
        taker.join();
        assertEquals("a", taken.get());

        assertNull(list.take(50));
        assertTrue(list.setMaxSize(1));
        assertTrue(list.offer("b"));
        // The list is full at limit 1, so the timed put gives up and returns false.
        assertFalse(list.put("c", 50));

        AtomicBoolean putResult = new AtomicBoolean(true);
        // putResult starts true, so reading false proves putInterruptibly itself returned false
        // when interrupted. A size of 1 shows c was not added.
        Thread putter = start(() -> putResult.set(list.putInterruptibly("c")));
        waitUntil(() -> putter.getState() == Thread.State.WAITING);
        putter.interrupt();
        putter.join();
        assertFalse(putResult.get());
        assertEquals(1, list.size());

        assertEquals("b", list.poll());
        AtomicBoolean gotNull = new AtomicBoolean();
        // The list is empty after polling b, so the interrupted takeInterruptibly has nothing to
        // return and gives null.
        Thread interrupted = start(() -> gotNull.set(list.takeInterruptibly() == null));
        waitUntil(() -> interrupted.getState() == Thread.State.WAITING);
        interrupted.interrupt();
        interrupted.join();
        assertTrue(gotNull.get());
    }

    @Test
    void removingAndUniqueWakeAPutBlockedOnAFullList() throws InterruptedException {
        // Each operation removes at least one element from a fresh x, x, y at its limit of 3:
        // removeAll("y") removes y, uniqueHead and uniqueTail each remove one x, and uniqueAll
        // removes both x. The blocked put of z must then complete and land at the tail.
        List<ToLongFunction<EarthTech.BlockingList<String>>> removals = List.of(
                list -> list.removeAll("y"), EarthTech.BlockingList::uniqueHead,
                EarthTech.BlockingList::uniqueTail, EarthTech.BlockingList::uniqueAll);
        for (ToLongFunction<EarthTech.BlockingList<String>> removal : removals) {
            EarthTech.BlockingList<String> list = listOf("x", "x", "y");
            assertTrue(list.setMaxSize(3));
            Thread putter = start(() -> list.put("z"));
            waitUntil(() -> putter.getState() == Thread.State.WAITING);
            assertTrue(removal.applyAsLong(list) > 0);
            // The bounded join plus isAlive fails the loop pass directly if the putter was never
            // woken, instead of waiting for the class timeout.
            putter.join(10000);
            assertFalse(putter.isAlive());
            assertEquals("z", list.peekLast());
        }
    }

    @Test
    void iteratorWalksASnapshot() {
        EarthTech.BlockingList<String> list = listOf("a", "b", "a");
        // The snapshot holds a, b, a. The later add is not seen, and it.remove drops the
        // last-returned a at index 2.
        EarthTech.Iterator<String> it = list.iterator();
        list.add("late");
        assertEquals("aba", drain(it));
        it.remove();
        assertContent(list, "a", "b", "late");
    }
}

/*
 * Tests EarthTech.LinkedList with JUnit 5 and also holds assertElements and drain, which the
 * ArrayList and BlockingList tests import. The fixed cases cover the size limit, inserts, reads,
 * removals by position and by value including null, searches, updates, de-duplication and the
 * snapshot iterator. A 150000-step seeded random run checks the list against a java.util.ArrayList
 * kept in step. A four-thread run checks that concurrent add and poll neither lose nor repeat a
 * value.
 */
package guard.earth;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.LongFunction;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

@Timeout(value = 120, unit = TimeUnit.SECONDS)
class LinkedListTest {
    static EarthTech.LinkedList<String> listOf(String... items) {
        EarthTech.LinkedList<String> list = new EarthTech.LinkedList<>();
        for (String item : items) {
            list.add(item);
        }
        return list;
    }

    static void assertContent(EarthTech.LinkedList<String> list, String... expected) {
        assertElements(list.size(), list::get, expected);
    }

    /**
     * Checks the size, then each index against expected, then that index expected.length reads
     * null, so a list with an extra hidden element fails. The message names the failing index.
     */
    static void assertElements(long size, LongFunction<String> get, String... expected) {
        assertEquals(expected.length, size);
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], get.apply(i), "index " + i);
        }
        assertNull(get.apply(expected.length));
    }

    /**
     * Concatenates everything the iterator yields, so single-letter elements show both order and
     * count; "aba" means exactly a, b, a.
     */
    static String drain(EarthTech.Iterator<String> it) {
        StringBuilder seen = new StringBuilder();
        while (it.hasNext()) {
            seen.append(it.next());
        }
        return seen.toString();
    }

    @Test
    void sizeLimitRefusesExtraElements() {
        EarthTech.LinkedList<String> list = new EarthTech.LinkedList<>();
        assertTrue(list.isEmpty());
        assertEquals(0, list.size());
        // A limit of 0 is refused and 3 is accepted. offerFirst then places c ahead of a and b,
        // filling the list.
        assertFalse(list.setMaxSize(0));
        assertTrue(list.setMaxSize(3));
        assertTrue(list.offer("a"));
        assertTrue(list.offer("b"));
        assertTrue(list.offerFirst("c"));
        assertFalse(list.offer("d"));
        assertEquals(0, list.remainingSize());
        // A limit of 2 below the current size of 3 is refused. add then throws an Error on the
        // full list, leaving c, a, b.
        assertFalse(list.setMaxSize(2));
        assertThrows(Error.class, () -> list.add("d"));
        assertContent(list, "c", "a", "b");
    }

    @Test
    void insertsGoWhereTheyAreNamed() {
        EarthTech.LinkedList<String> list = listOf("b");
        list.addFirst("a");
        list.push("0");
        assertTrue(list.offerFirst("-"));
        list.add("d");
        // Trace: the front inserts give -, 0, a, b, then add appends d. Index 4 puts c before d,
        // index 0 prepends first, and index 7 equals the size of 7, so last is appended. 9 is past
        // the size of 8 and -1 is negative, so both are refused.
        assertTrue(list.add(4, "c"));
        assertTrue(list.add(0, "first"));
        assertTrue(list.add(7, "last"));
        assertFalse(list.add(9, "x"));
        assertFalse(list.add(-1, "x"));
        assertFalse(list.notContainsAdd("c"));
        assertTrue(list.notContainsAdd("e"));
        assertContent(list, "first", "-", "0", "a", "b", "c", "d", "last", "e");
    }

    @Test
    void readsGiveTheNamedElementOrNull() {
        EarthTech.LinkedList<String> empty = new EarthTech.LinkedList<>();
        assertNull(empty.peek());
        assertNull(empty.getFirst());
        assertNull(empty.peekLast());
        assertNull(empty.getLast());
        assertNull(empty.get(0));
        EarthTech.LinkedList<String> list = listOf("a", "b", "c");
        assertEquals("a", list.peek());
        assertEquals("a", list.getFirst());
        assertEquals("c", list.peekLast());
        assertEquals("c", list.getLast());
        assertEquals("b", list.get(1));
        assertNull(list.get(-1));
        assertNull(list.get(3));
    }

    @Test
    void removesByPosition() {
        EarthTech.LinkedList<String> list = listOf("a", "b", "c", "d", "e", "f", "g", "h");
        // Trace: c, h and a leave, giving b, d, e, f, g. remove(1) drops d. remove(0, "b") drops
        // the head only because it is b, and index 9 is out of range.
        assertEquals("c", list.poll(2));
        assertEquals("h", list.pollLast());
        assertEquals("a", list.pop());
        assertTrue(list.remove(1));
        assertFalse(list.remove(0, "x"));
        assertTrue(list.remove(0, "b"));
        assertFalse(list.remove(9));
        assertContent(list, "e", "f", "g");
        list.add("h");
        list.add("i");
        // Ranges are inclusive: 1..2 drops f and g. -3..0 is clamped to the head, 1..50 is clamped
        // to the tail, and a range starting past the end (5..6) returns false.
        assertTrue(list.removeRange(1, 2));
        assertContent(list, "e", "h", "i");
        assertTrue(list.removeRange(-3, 0));
        assertTrue(list.removeRange(1, 50));
        assertContent(list, "h");
        assertFalse(list.removeRange(5, 6));
        list.clear();
        assertTrue(list.isEmpty());
        assertNull(list.poll());
        list.add("z");
        assertContent(list, "z");
    }

    @Test
    void removesByValueIncludingNull() {
        EarthTech.LinkedList<String> list = listOf("a", null, "b", "a", null, "a", "c");
        // Trace: the first a goes, then the last a goes, leaving null, b, a, null, c. removeAll
        // then drops both nulls, leaving b, a, c.
        assertTrue(list.remove("a"));
        assertTrue(list.removeLast("a"));
        assertContent(list, null, "b", "a", null, "c");
        assertEquals(2, list.removeAll((String) null));
        assertEquals(0, list.removeAll("x"));
        assertFalse(list.remove("x"));
        // The head is b, so removeHead("a") fails; later the tail is c, so removeTail("a") fails
        // as well.
        assertFalse(list.removeHead("a"));
        assertTrue(list.removeHead("b"));
        assertFalse(list.removeTail("a"));
        assertTrue(list.removeTail("c"));
        assertContent(list, "a");
    }

    @Test
    void searchesCountAndLocate() {
        EarthTech.LinkedList<String> list = listOf("a", "b", "a", "c", "a");
        assertTrue(list.contains("c"));
        assertFalse(list.contains(null));
        assertEquals(-1, list.indexOf(null));
        // With no null stored, indexOf gives -1 but allIndexOf gives 0, since it counts matches.
        assertEquals(0, list.allIndexOf(null));
        assertEquals(0, list.indexOf("a"));
        assertEquals(4, list.lastIndexOf("a"));
        assertEquals(3, list.allIndexOf("a"));
        assertEquals(-1, list.indexOf("x"));
        // Inserting null at 1 gives a, null, b, a, c, a, so the first and last null are both at 1
        // and the count is 1.
        list.add(1, null);
        assertTrue(list.contains(null));
        assertEquals(1, list.indexOf(null));
        assertEquals(1, list.lastIndexOf(null));
        assertEquals(1, list.allIndexOf(null));
    }

    @Test
    void updatesReplaceValues() {
        EarthTech.LinkedList<String> list = listOf("a", "b", "c");
        assertTrue(list.set(1, "x"));
        assertFalse(list.set(3, "y"));
        assertTrue(list.compareAndSwap(2, "c", "z"));
        assertFalse(list.compareAndSwap(2, "c", "w"));
        // After the swap, contains must find z and no longer find c.
        assertFalse(list.contains("c"));
        assertTrue(list.contains("z"));
        assertContent(list, "a", "x", "z");
    }

    @Test
    void uniqueAndReverse() {
        EarthTech.LinkedList<String> list = listOf("a", "b", "a", "c", "b", "a");
        assertEquals(3, list.uniqueHead());
        assertContent(list, "a", "b", "c");
        list = listOf("a", "b", "a", "c", "b", "a");
        assertEquals(3, list.uniqueTail());
        assertContent(list, "c", "b", "a");
        list = listOf("a", "b", "a", "c", "b", "a");
        assertEquals(5, list.uniqueAll());
        assertContent(list, "c");
        list = listOf("a", "b", "c");
        list.reverse();
        assertContent(list, "c", "b", "a");
    }

    @Test
    void iteratorWalksASnapshot() {
        EarthTech.LinkedList<String> list = listOf("a", "b", "a");
        EarthTech.Iterator<String> it = list.iterator();
        list.add("late");
        assertEquals("aba", drain(it));
        it.remove();
        assertContent(list, "a", "b", "late");
    }

    @Test
    void indexStaysRightOverLongMixedRuns() {
        // Seed 42 makes the run repeatable. Every list operation is mirrored on the
        // java.util.ArrayList model, and the results are compared.
        Random random = new Random(42);
        EarthTech.LinkedList<Integer> list = new EarthTech.LinkedList<>();
        List<Integer> model = new java.util.ArrayList<>();
        for (int step = 0; step < 150000; step++) {
            int op = random.nextInt(10);
            Integer value = random.nextInt(50);
            // Appending whenever the model holds fewer than 10 keeps removals off an empty list.
            // It also keeps the size at 9 or more at the checks below, so nextInt(model.size())
            // always has a positive bound.
            if (op < 4 || model.size() < 10) {
                list.add(value);
                model.add(value);
            } else if (op == 4) {
                int i = random.nextInt(model.size() + 1);
                assertTrue(list.add(i, value));
                model.add(i, value);
            } else if (op == 5) {
                list.addFirst(value);
                model.add(0, value);
            } else if (op == 6) {
                int i = random.nextInt(model.size());
                // model.remove(i) with an int is the positional overload and returns the removed
                // element, compared with poll(i).
                assertEquals(model.remove(i), list.poll(i));
            } else if (op == 7) {
                // value is an Integer, so model.remove picks the Object overload, which removes
                // the first match and returns a boolean to compare with list.remove.
                assertEquals(model.remove(value), list.remove(value));
            } else if (op == 8) {
                assertEquals(model.remove(model.size() - 1), list.pollLast());
            } else {
                assertEquals(model.remove(0), list.poll());
            }
            // Checks run every 97th step and on every one of the last 999 steps.
            if (step % 97 == 0 || step > 149000) {
                int i = random.nextInt(model.size());
                assertEquals(model.get(i), list.get(i), "step " + step);
                Integer probe = random.nextInt(50);
                assertEquals(model.indexOf(probe), list.indexOf(probe), "step " + step);
                assertEquals(model.contains(probe), list.contains(probe), "step " + step);
                // allIndexOf must equal the number of model elements equal to probe.
                assertEquals(model.stream().filter(x -> Objects.equals(x, probe)).count(), list.allIndexOf(probe));
            }
        }
        assertEquals(model.size(), list.size());
        for (int i = 0; i < model.size(); i++) {
            assertEquals(model.get(i), list.get(i));
        }
    }

    @Test
    void concurrentAddsAndPollsLoseNothing() throws InterruptedException {
        EarthTech.LinkedList<Integer> list = new EarthTech.LinkedList<>();
        ConcurrentHashMap<Integer, Boolean> polled = new ConcurrentHashMap<>();
        Thread[] threads = new Thread[4];
        // Each thread adds 10000 values from its own base and polls after every odd i, so the 4
        // threads poll 20000 in total and 20000 remain.
        for (int t = 0; t < threads.length; t++) {
            final int base = t * 10000;
            threads[t] = LocksTest.start(() -> {
                for (int i = 0; i < 10000; i++) {
                    list.add(base + i);
                    if (i % 2 == 1) {
                        // ConcurrentHashMap.put returns non-null only for a value seen before, so
                        // any value polled twice fails here.
                        assertNull(polled.put(list.poll(), true));
                    }
                }
            });
        }
        for (Thread thread : threads) {
            thread.join();
        }
        assertEquals(20000, list.size());
        Integer value;
        while ((value = list.poll()) != null) {
            assertNull(polled.put(value, true));
        }
        // The polled values plus the drained leftovers must be 40000 distinct values, one for each
        // value added.
        assertEquals(40000, polled.size());
    }
}

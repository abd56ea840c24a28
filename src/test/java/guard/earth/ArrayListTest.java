/*
 * Tests EarthTech.ArrayList with JUnit 5. Each case builds a list with listOf and checks the whole
 * contents with assertContent. The cases cover the size limit, inserts at named positions, reads
 * that return null, searches, updates, removals, de-duplication, growth and shrinking of the
 * backing length, put and take handing elements between threads, and a snapshot iterator. Threads
 * come from LocksTest.start, and LocksTest.waitUntil holds the main thread until a helper is
 * parked in WAITING. The class-level timeout fails any case that hangs, such as a blocked thread
 * that is never woken.
 */
package guard.earth;

import static guard.earth.LocksTest.start;
import static guard.earth.LocksTest.waitUntil;
import static guard.earth.LinkedListTest.assertElements;
import static guard.earth.LinkedListTest.drain;
import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

@Timeout(value = 30, unit = TimeUnit.SECONDS)
class ArrayListTest {
    /**
     * Appends each item in argument order, so listOf("a", "b") gives head a and tail b.
     */
    static EarthTech.ArrayList<String> listOf(String... items) {
        EarthTech.ArrayList<String> list = new EarthTech.ArrayList<>();
        for (String item : items) {
            list.add(item);
        }
        return list;
    }

    static void assertContent(EarthTech.ArrayList<String> list, String... expected) {
        // assertElements passes a long index, so the cast narrows it for get(int). It also reads
        // index expected.length, so every content check also expects null just past the end rather
        // than an exception.
        assertElements(list.size(), i -> list.get((int) i), expected);
    }

    @Test
    void sizeLimitRefusesExtraElements() {
        EarthTech.ArrayList<String> list = new EarthTech.ArrayList<>();
        // A fresh, empty list already reports length 8, unlike size. arrayGrowsAndShrinks shows
        // length following the room in the backing store rather than the element count.
        assertEquals(8, list.length());
        assertTrue(list.isEmpty());
        assertTrue(list.setMaxSize(2));
        assertTrue(list.offer("a"));
        assertTrue(list.offerFirst("b"));
        assertFalse(list.offer("c"));
        assertEquals(0, list.remainingSize());
        // With two elements stored, a limit of 1 is refused and the limit stays 2.
        assertFalse(list.setMaxSize(1));
        // When the list is full, add throws an Error where offer returns false, and the content
        // check after it shows the list was left unchanged.
        assertThrows(Error.class, () -> list.add("c"));
        assertContent(list, "b", "a");
    }

    @Test
    void insertsGoWhereTheyAreNamed() {
        EarthTech.ArrayList<String> list = listOf("c");
        list.addFirst("b");
        list.push("a");
        list.add("e");
        // Trace: after addFirst and push the list is a, b, c, e. Index 3 puts d before e, and
        // index 5 equals the size, so f is appended. Index 99 is past the end and is refused.
        assertTrue(list.add(3, "d"));
        assertTrue(list.add(5, "f"));
        assertFalse(list.add(99, "x"));
        // notContainsAdd appends only when the value is absent, so a is refused and g goes to the
        // tail.
        assertFalse(list.notContainsAdd("a"));
        assertTrue(list.notContainsAdd("g"));
        assertContent(list, "a", "b", "c", "d", "e", "f", "g");
    }

    @Test
    void readsGiveTheNamedElementOrNull() {
        EarthTech.ArrayList<String> empty = new EarthTech.ArrayList<>();
        // Every read on an empty list, including get(0), gives null instead of throwing.
        assertNull(empty.get());
        assertNull(empty.peek());
        assertNull(empty.getLast());
        assertNull(empty.peekLast());
        assertNull(empty.get(0));
        EarthTech.ArrayList<String> list = listOf("0", "1", "2", "3", "4", "5", "6", "7");
        // get() with no index reads the head, the same as peek.
        assertEquals("0", list.get());
        assertEquals("0", list.peek());
        assertEquals("7", list.getLast());
        assertEquals("7", list.peekLast());
        assertEquals("3", list.get(3));
        assertNull(list.get(-1));
        assertNull(list.get(8));
        assertEquals("0", list.poll());
        // After poll removes 0, seven elements remain, so index 7 is past the end and reads null,
        // while the tail is still 7.
        assertNull(list.get(7));
        assertEquals("7", list.peekLast());
    }

    @Test
    void searchesCountAndLocate() {
        // a sits at 0, 3 and 5, and null sits at 1 and 4. Nulls are stored and searched like any
        // other value.
        EarthTech.ArrayList<String> list = listOf("a", null, "b", "a", null, "a");
        assertTrue(list.contains(null));
        assertFalse(list.contains("x"));
        assertEquals(1, list.indexOf(null));
        // The assertions treat the second argument as which match to find, counting from one. The
        // second a is at 3, and there is no fourth a, so the result is -1 even though index 5
        // holds an a.
        assertEquals(3, list.indexOf("a", 2));
        assertEquals(-1, list.indexOf("a", 4));
        assertEquals(5, list.lastIndexOf("a"));
        assertEquals(4, list.lastIndexOf(null));
        // allIndexOf returns how many elements match, not a position: three a and two null.
        assertEquals(3, list.allIndexOf("a"));
        assertEquals(2, list.allIndexOf(null));
        assertEquals(-1, list.indexOf("x"));
    }

    @Test
    void updatesReplaceValues() {
        EarthTech.ArrayList<String> list = listOf("a", "b", "c");
        assertTrue(list.set(1, "x"));
        assertFalse(list.set(3, "y"));
        assertTrue(list.compareAndSwap(2, "c", "z"));
        // The first swap put z at index 2, so expecting c there fails and leaves z.
        assertFalse(list.compareAndSwap(2, "c", "w"));
        assertContent(list, "a", "x", "z");
    }

    @Test
    void removesByValueAndPosition() {
        EarthTech.ArrayList<String> list = listOf("a", "b", "a", "c", "a", "b", null, "d");
        // Trace: remove("a") drops the a at 0 and removeLast("b") drops the b at 5, leaving b, a,
        // c, a, null, d.
        assertTrue(list.remove("a"));
        assertTrue(list.removeLast("b"));
        assertFalse(list.remove("x"));
        assertContent(list, "b", "a", "c", "a", null, "d");
        // removeAll returns the count removed (two a), leaving b, c, null, d. remove(2) then drops
        // the null, and remove(0, value) removes only when index 0 holds that value.
        assertEquals(2, list.removeAll("a"));
        assertTrue(list.remove(2));
        assertFalse(list.remove(0, "x"));
        assertTrue(list.remove(0, "b"));
        assertContent(list, "c", "d");
        // removeHead and removeTail remove an end only when it equals the argument.
        assertFalse(list.removeHead("d"));
        assertTrue(list.removeHead("c"));
        assertFalse(list.removeTail("c"));
        assertTrue(list.removeTail("d"));
        assertTrue(list.isEmpty());

        list = listOf("a", "b", "a", "c", "a", "d", "e", "f");
        // Per the same match counting as indexOf, this removes the second a, at index 2. Only two
        // a remain afterward, so asking for a third fails.
        assertTrue(list.removeIndexOf("a", 2));
        assertFalse(list.removeIndexOf("a", 3));
        // poll(index) returns the removed element; after the previous removal index 2 holds c.
        assertEquals("c", list.poll(2));
        assertEquals("f", list.pollLast());
        assertContent(list, "a", "b", "a", "d", "e");
        // Ranges are inclusive and clamped. 1..2 drops b and a, giving a, d, e; -1..0 drops the
        // head, giving d, e; 1..99 drops everything from index 1, leaving d.
        assertTrue(list.removeRange(1, 2));
        assertTrue(list.removeRange(-1, 0));
        assertTrue(list.removeRange(1, 99));
        assertContent(list, "d");
        // After clear the list stays usable: poll gives null and a new add is readable.
        list.clear();
        assertTrue(list.isEmpty());
        assertNull(list.poll());
        list.add("z");
        assertContent(list, "z");
    }

    @Test
    void uniqueAndReverse() {
        EarthTech.ArrayList<String> list = listOf("a", "b", "a", "c", "b", "a");
        // uniqueHead keeps the first copy of each value and returns how many it removed: 6
        // elements, 3 distinct, so 3.
        assertEquals(3, list.uniqueHead());
        assertContent(list, "a", "b", "c");
        list = listOf("a", "b", "a", "c", "b", "a");
        // uniqueTail keeps the last copy, so the survivors keep their last positions: c at 3, b at
        // 4, a at 5.
        assertEquals(3, list.uniqueTail());
        assertContent(list, "c", "b", "a");
        list = listOf("a", "b", "a", "c", "b", "a");
        // uniqueAll drops every value that appears more than once: three a and two b are 5
        // removals, leaving only c.
        assertEquals(5, list.uniqueAll());
        assertContent(list, "c");
        list = listOf("a", "b", "c");
        list.reverse();
        assertContent(list, "c", "b", "a");
    }

    @Test
    void arrayGrowsAndShrinks() {
        EarthTech.ArrayList<String> list = new EarthTech.ArrayList<>();
        for (int i = 0; i < 100; i++) {
            list.add("e" + i);
        }
        // After 100 appends the length is expected to be exactly 128, and every element must still
        // read back at its insertion index.
        assertEquals(128, list.length());
        for (int i = 0; i < 100; i++) {
            assertEquals("e" + i, list.get(i));
        }
        while (list.size() > 10) {
            list.poll();
        }
        // Polling 90 elements from the head must bring the length back below 128, while head and
        // tail stay e90 and e99.
        assertTrue(list.length() < 128);
        assertEquals("e90", list.get());
        assertEquals("e99", list.getLast());
    }

    @Test
    void putAndTakeBlockUntilTheOtherSideMoves() throws InterruptedException {
        EarthTech.ArrayList<String> list = new EarthTech.ArrayList<>();
        // A limit of 1 plus one element makes the list full, so the put below must block.
        assertTrue(list.setMaxSize(1));
        list.add("a");
        Thread putter = start(() -> list.put("b"));
        // Waiting for WAITING makes the poll happen while put is really blocked, not before the
        // putter has started.
        waitUntil(() -> putter.getState() == Thread.State.WAITING);
        assertEquals("a", list.poll());
        putter.join();
        assertContent(list, "b");
        assertEquals("b", list.poll());

        AtomicReference<String> taken = new AtomicReference<>();
        Thread taker = start(() -> taken.set(list.take()));
        waitUntil(() -> taker.getState() == Thread.State.WAITING);
        list.add("c");
        taker.join();
        assertEquals("c", taken.get());

        // The timed take returns null when nothing arrives within its wait.
        assertNull(list.take(50));
        AtomicBoolean gotNull = new AtomicBoolean();
        Thread interrupted = start(() -> gotNull.set(list.takeInterruptibly() == null));
        waitUntil(() -> interrupted.getState() == Thread.State.WAITING);
        // Interrupting the blocked takeInterruptibly makes it return null, which gotNull records.
        interrupted.interrupt();
        interrupted.join();
        assertTrue(gotNull.get());
        // After the interrupted take, offer and take still work normally.
        assertTrue(list.offer("d"));
        assertEquals("d", list.take());
    }

    @Test
    void iteratorWalksASnapshot() {
        EarthTech.ArrayList<String> list = listOf("a", "b", "a");
        EarthTech.Iterator<String> it = list.iterator();
        // The iterator is made before late is added, and drain sees only a, b, a. it.remove then
        // drops the a it returned last, at index 2, not the first a.
        list.add("late");
        assertEquals("aba", drain(it));
        it.remove();
        assertContent(list, "a", "b", "late");
    }
}

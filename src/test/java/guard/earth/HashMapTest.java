/*
 * Tests EarthTech.HashMap with JUnit 5: plain and conditional writes, removals by key and by
 * value, clear, refusal of null keys and values, draining toMap, 200000 keys, crowded buckets, and
 * four threads writing disjoint key ranges. Colliding gives keys a constant hash code with
 * identity by id, and SameHash adds an ordering by id. Together they force many keys to one hash,
 * both with and without a natural order. assertPairs empties a map returned by toMap through poll
 * and checks each pair's value against a function of the key's id.
 */
package guard.earth;

import static guard.earth.LocksTest.start;
import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

@Timeout(value = 60, unit = TimeUnit.SECONDS)
class HashMapTest {
    /**
     * Every instance hashes to 7, so all keys collide, while equals still separates them by id.
     * These keys are not Comparable.
     */
    static class Colliding {
        final int id;

        Colliding(int id) {
            this.id = id;
        }

        @Override
        public int hashCode() {
            return 7;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Colliding && ((Colliding) o).id == id;
        }
    }

    /**
     * Same constant hash and equality as Colliding, but ordered by id, so a crowded bucket can
     * sort its keys.
     */
    static final class SameHash extends Colliding implements Comparable<SameHash> {
        SameHash(int id) {
            super(id);
        }

        @Override
        public int compareTo(SameHash o) {
            return Integer.compare(id, o.id);
        }
    }

    @Test
    void putGetAndContains() {
        EarthTech.HashMap<String, Integer> map = new EarthTech.HashMap<>();
        assertTrue(map.isEmpty());
        assertNull(map.put("a", 1));
        // put returns the value it replaced, or null for a new key.
        assertEquals(1, map.put("a", 2));
        assertNull(map.put("b", 3));
        assertEquals(2, map.get("a"));
        // getSync must return the same stored value as get.
        assertEquals(3, map.getSync("b"));
        assertNull(map.get("x"));
        assertEquals(2, map.size());
        assertFalse(map.isEmpty());
        assertTrue(map.containsKey("b"));
        assertFalse(map.containsKey("x"));
        assertTrue(map.containsValue(3));
        // 1 was overwritten by 2, so containsValue(1) no longer finds it.
        assertFalse(map.containsValue(1));
    }

    @Test
    void conditionalWritesCheckWhatIsStored() {
        EarthTech.HashMap<String, Integer> map = new EarthTech.HashMap<>();
        map.put("a", 1);
        // notContainsPut writes only for an absent key and returns false otherwise, leaving 1
        // stored.
        assertFalse(map.notContainsPut("a", 9));
        assertEquals(1, map.get("a"));
        assertTrue(map.notContainsPut("b", 2));
        assertEquals(2, map.get("b"));
        assertTrue(map.compareAndSwap("a", 1, 5));
        // The first swap stored 5, so expecting 1 fails and 5 stays.
        assertFalse(map.compareAndSwap("a", 1, 6));
        assertEquals(5, map.get("a"));
    }

    @Test
    void removalsAndClear() {
        EarthTech.HashMap<String, Integer> map = new EarthTech.HashMap<>();
        map.put("a", 1);
        map.put("b", 2);
        map.put("c", 1);
        map.put("d", 1);
        assertEquals(1, map.remove("a"));
        assertNull(map.remove("a"));
        // remove(key, value) removes only when the stored value matches: b holds 2, not 3.
        assertFalse(map.remove("b", 3));
        assertTrue(map.remove("b", 2));
        // removeAll(value) removes every key mapped to that value and returns the count: c and d.
        assertEquals(2, map.removeAll(1));
        assertTrue(map.isEmpty());
        map.put("e", 5);
        // After clear, old keys read null and new puts work again.
        map.clear();
        assertEquals(0, map.size());
        assertNull(map.get("e"));
        map.put("f", 6);
        assertEquals(6, map.get("f"));
    }

    @Test
    void nullKeysAndValuesAreRefused() {
        EarthTech.HashMap<String, Integer> map = new EarthTech.HashMap<>();
        // The map throws NullPointerException for a null key on put and get, and for a null value
        // on put.
        assertThrows(NullPointerException.class, () -> map.put(null, 1));
        assertThrows(NullPointerException.class, () -> map.put("a", null));
        assertThrows(NullPointerException.class, () -> map.get(null));
    }

    static void assertPairs(EarthTech.Map<?, Integer> pairs, int count, java.util.function.IntUnaryOperator valueOf) {
        assertEquals(count, pairs.size());
        java.util.Set<Object> keys = new java.util.HashSet<>();
        EarthTech.Bean<?, Integer> bean;
        // poll removes pairs until it returns null, so this also empties the map it was given.
        // Each key must appear once and its value must equal valueOf(id), where id comes from
        // Colliding.id or from the Integer key itself.
        while ((bean = pairs.poll()) != null) {
            assertTrue(keys.add(bean.getKey()));
            int id = bean.getKey() instanceof Colliding ? ((Colliding) bean.getKey()).id : (Integer) bean.getKey();
            assertEquals(valueOf.applyAsInt(id), bean.getValue());
        }
        assertEquals(count, keys.size());
    }

    @Test
    void toMapHoldsEveryPair() {
        EarthTech.HashMap<Integer, Integer> map = new EarthTech.HashMap<>();
        for (int i = 0; i < 50; i++) {
            map.put(i, i * 10);
        }
        assertPairs(map.toMap(), 50, id -> id * 10);
    }

    @Test
    void growsToManyKeys() {
        EarthTech.HashMap<Integer, Integer> map = new EarthTech.HashMap<>();
        // 200000 keys go in and each is read back as i + 1, checking lookups after the map has
        // grown that large.
        for (int i = 0; i < 200000; i++) {
            map.put(i, i + 1);
        }
        assertEquals(200000, map.size());
        for (int i = 0; i < 200000; i++) {
            assertEquals(i + 1, map.get(i));
        }
    }

    @Test
    void crowdedBucketsStayReadable() {
        EarthTech.HashMap<Integer, Integer> slot = new EarthTech.HashMap<>();
        // Multiples of 16 share their low four bits, which is how this case crowds keys into one
        // slot. Each key is then read, overwritten and read again through getSync.
        for (int i = 0; i < 12; i++) {
            slot.put(i * 16, i);
        }
        for (int i = 0; i < 12; i++) {
            assertEquals(i, slot.get(i * 16));
            assertEquals(i, slot.put(i * 16, i + 100));
            assertEquals(i + 100, slot.getSync(i * 16));
        }

        EarthTech.HashMap<SameHash, Integer> tree = new EarthTech.HashMap<>();
        for (int i = 0; i < 12; i++) {
            // Values are id % 3, so id 5 holds 2.
            tree.put(new SameHash(i), i % 3);
        }
        assertEquals(12, tree.size());
        assertEquals(2, tree.get(new SameHash(5)));
        assertEquals(2, tree.put(new SameHash(5), 50));
        assertTrue(tree.containsValue(50));
        assertTrue(tree.compareAndSwap(new SameHash(6), 0, 60));
        assertFalse(tree.compareAndSwap(new SameHash(6), 0, 61));
        assertEquals(60, tree.remove(new SameHash(6)));
        assertNull(tree.get(new SameHash(6)));
        // Trace: 6 was removed, so the ids with value 1 are 1, 4, 7 and 10, giving 4 removals. The
        // size goes 12 - 1 - 4 = 7, and the survivors 0, 2, 3, 5, 8, 9, 11 hold id % 3, except 5,
        // which holds 50.
        assertEquals(4, tree.removeAll(1));
        assertEquals(7, tree.size());
        assertPairs(tree.toMap(), 7, id -> id == 5 ? 50 : id % 3);

        EarthTech.HashMap<SameHash, Integer> churn = new EarthTech.HashMap<>();
        for (int i = 0; i < 5; i++) {
            // Five keys with negative ids go in before 100 more with the same hash. After all 100
            // are removed with remove(key, value), the first five must still read their values.
            churn.put(new SameHash(-1 - i), i);
        }
        for (int i = 0; i < 100; i++) {
            churn.put(new SameHash(i), i);
        }
        for (int i = 0; i < 100; i++) {
            assertTrue(churn.remove(new SameHash(i), i));
        }
        assertEquals(5, churn.size());
        for (int i = 0; i < 5; i++) {
            assertEquals(i, churn.get(new SameHash(-1 - i)));
        }
    }

    @Test
    void crowdedBucketOfKeysThatAreNotComparableStaysAChain() {
        EarthTech.HashMap<Colliding, Integer> map = new EarthTech.HashMap<>();
        for (int i = 0; i < 12; i++) {
            // Put returns null for each of the 12 new ids, so none is mistaken for an existing key
            // despite the shared hash.
            assertNull(map.put(new Colliding(i), i));
        }
        for (int i = 0; i < 12; i++) {
            assertEquals(i, map.get(new Colliding(i)));
            assertEquals(i, map.put(new Colliding(i), i + 100));
        }
        assertTrue(map.notContainsPut(new Colliding(12), 112));
        // Values are now id + 100, so 5 returns 105. Adding 12 and removing 5 leaves 12 pairs,
        // each id + 100, including 12 with 112.
        assertEquals(105, map.remove(new Colliding(5)));
        assertNull(map.get(new Colliding(5)));
        assertEquals(12, map.size());
        assertPairs(map.toMap(), 12, id -> id + 100);
    }

    @Test
    void concurrentWritersKeepTheirEntries() throws InterruptedException {
        EarthTech.HashMap<Integer, Integer> map = new EarthTech.HashMap<>();
        Thread[] threads = new Thread[4];
        for (int t = 0; t < threads.length; t++) {
            // Each thread owns 20000 keys starting at an even base. It puts them all, then removes
            // the even ones, expecting each removal to return the key itself.
            final int base = t * 20000;
            threads[t] = start(() -> {
                for (int i = base; i < base + 20000; i++) {
                    map.put(i, i);
                }
                for (int i = base; i < base + 20000; i += 2) {
                    assertEquals(i, map.remove(i));
                }
            });
        }
        for (Thread thread : threads) {
            thread.join();
        }
        // Of 80000 keys in total, the 40000 odd ones remain, each mapped to itself, and every even
        // key reads null.
        assertEquals(40000, map.size());
        for (int i = 0; i < 80000; i++) {
            assertEquals(i % 2 == 0 ? null : (Integer) i, map.get(i));
        }
    }
}

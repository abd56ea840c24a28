package guard.earth;

public final class EarthTech {

    /***********************************************************************************************
     *                                 5.ArrayList
     ***********************************************************************************************/

    /**
     * Thread-safe collection of arrays
     */
    public static class ArrayList<E> {
        // User-elements array
        private volatile int ACCESS11111;
        private volatile Object[] ACCESS2;


        // Holds a thread together with a state value
        private class ACCESSAA1 {
            private Thread ACCESS00;
            private volatile int ACCESS11;

            private ACCESSAA1(Thread thread) {
                this.ACCESS00 = thread;
            }
        }

        /**
         * Removes the first entry equal to e. A null e is matched against null slots by identity,
         * since equals cannot be called on it. Returns false when nothing matches.
         */
        private boolean remove0(E e) {
            if (e != null) {
                for (int i = 0; i < ACCESS11111; i++) {
                    if (e.equals(ACCESS2[i])) {
                        // Find first and remove
                        return remove0(i);
                    }
                }
                // Not found
                return false;
            }
            // e == null
            for (int i = 0; i < ACCESS11111; i++) {
                if (ACCESS2[i] == null) {
                    return remove0(i);
                }
            }
            // Not found
            return false;
        }

        private boolean removeLast0(E e) {
            if (e != null) {
                // Reverse search removeLast0
                for (int i = ACCESS11111 - 1; i != -1; i--) {
                    if (e.equals(ACCESS2[i])) {
                        // Find first and remove
                        return remove0(i);
                    }
                }
                // Not found
                return false;
            }
            // e == null
            for (int i = ACCESS11111 - 1; i != -1; i--) {
                if (ACCESS2[i] == null) {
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
                while (index < ACCESS11111) {
                    if (e.equals(ACCESS2[index])) {
                        // Find element and remove0
                        remove0(index);
                        ++removeNumber;
                    } else {
                        index++;
                    }
                }
            } else {
                // Null entries follow the same rule: index stays put after a removal.
                while (index < ACCESS11111) {
                    if (ACCESS2[index] == null) {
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
            if (ACCESS11111 != 0 && index < ACCESS11111) {
                ACCESS2[index] = null;
                // Size after removal
                int length = ACCESS11111 - 1;
                if (ACCESS11111 < ACCESS2.length) {
                    // Since size is below capacity, the slot at position size holds null. Copying
                    // one extra slot pulls that null into the last used position, so no separate
                    // clear is needed. Example: size 3, capacity 5, index 1 copies slots 2..3 onto
                    // 1..2.
                    System.arraycopy(ACCESS2, index + 1, ACCESS2, index, length - index + 1);
                } else {
                    // A full array has no spare null slot past the end, so one fewer slot is
                    // copied and the vacated last slot is cleared below.
                    System.arraycopy(ACCESS2, index + 1, ACCESS2, index, length - index);
                    ACCESS2[length] = null;
                    // Happens-Before :Make the new array visible to other threads
                    ACCESS2 = ACCESS2;
                }
                ACCESS111();
                return true;
            }
            return false;
        }

        /**
         * Removes the entry at index only when it matches e. Returns false for an out-of-range
         * index or a mismatch.
         */
        private boolean remove0(int index, E e) {
            if (ACCESS11111 != 0 && index < ACCESS11111) {
                if (equals(ACCESS000(index), e)) {
                    remove0(index);
                    return true;
                }
                return false;
            }
            return false;
        }

        private E pollFirst0() {
            if (ACCESS11111 == 0) {
                return null;
            }
            E e = ACCESS000(0);
            ACCESS2[0] = null;
            System.arraycopy(ACCESS2, 1, ACCESS2, 0, ACCESS2.length - 1);
            ACCESS111();
            return e;
        }

        private E pollLast0() {
            if (ACCESS11111 == 0) {
                return null;
            }
            int newSize = ACCESS11111 - 1;
            E e = ACCESS000(newSize);
            ACCESS2[newSize] = null;
            System.arraycopy(ACCESS2, 0, ACCESS2, 0, newSize);
            ACCESS111();
            return e;
        }

        private E poll0(int index) {
            if (ACCESS11111 == 0 || index >= ACCESS11111) {
                return null;
            }
            // The last index is handed to pollLast0, which needs no shift.
            if (index == ACCESS11111 - 1) {
                return pollLast0();
            }
            E e = ACCESS000(index);
            ACCESS2[index] = null;
            int length = ACCESS2.length - 1;
            System.arraycopy(ACCESS2, index + 1, ACCESS2, index, length - index);
            // After the shift, the old last used slot still holds its former value, so it is
            // cleared.
            ACCESS2[ACCESS11111 - 1] = null;
            ACCESS111();
            return e;
        }


        /**
         * A null e is matched against null slots by identity. Any other e uses its own equals.
         */
        private boolean contains0(E e) {
            if (e != null) {
                for (int i = 0; i < ACCESS11111; i++) {
                    if (e.equals(ACCESS2[i])) {
                        return true;
                    }
                }
                return false;
            }
            for (int i = 0; i < ACCESS11111; i++) {
                if (ACCESS2[i] == null) {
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
            for (int i = 0; i < ACCESS11111; i++) {
                if (equals(e, ACCESS000(i))) {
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
                while (i < ACCESS11111) {
                    if (e.equals(ACCESS2[i])) {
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
                while (i < ACCESS11111) {
                    if (ACCESS2[i] == null) {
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

    /***********************************************************************************************
     *                                 6.LinkedList
     ***********************************************************************************************/

    public static class LinkedList<E> {
        // The maximum number of elements in the list
        private long ACCESS5 = Long.MAX_VALUE;
        // The number of elements in the list
        private long ACCESS6;
        // The first node of the list
        private LinkedList<E>.Node ACCESS8;
        // The last node of the list,  last.next = null
        private LinkedList<E>.Node ACCESS9;
        // Iterating method resumes anchors
        private LinkedList<E>.Node ACCESS10;
        // Cursor,point to current operation position
        private LinkedList<E>.Node ACCESS11;

        // Index nodes used to locate elements by index
        private LinkedList<E>.IndexNode1 ACCESS12;
        private LinkedList<E>.IndexNode2 ACCESS13;

        // Lock guarding the list state
        private final SpinLock ACCESS15;

        // Stores an instances of the link node with the iterative resume anchor node,
        // so that when the linked list is deleted or added,
        // the node can be updated synchronously
        private final LinkedList<E>.ListNode<E, LinkedList<E>.Node> ACCESS16;

        // Index level bounds
        private int ACCESS0 = 61;
        private int ACCESS1 = 15;
        private int ACCESS2 = 61;
        private int ACCESS3 = 15;

        private static final int ACCESS18 = 61;
        private static final int ACCESS19 = 15;

        private static final int ACCESS20 = 300;

        private static final int ACCESS21 = 5;

        private static final long ACCESS22 = 15L;
        private static final long ACCESS23 = 30L;

        public LinkedList() {
            // The head is a sentinel holding null. The first element is always ACCESS8.ACCESSA1,
            // and while the list is empty ACCESS9 is the sentinel itself.
            Node node = new Node(null);
            node.ACCESS55 = -255L;
            node.ACCESS99 = -255L;
            ACCESS8 = node;
            ACCESS9 = ACCESS8;
            ACCESS6 = 0;
            ACCESS15 = new SpinLock();
            ACCESS16 = new ListNode<>();
        }

        /**
         * The maximum number of elements in the list
         */
        public boolean setMaxSize(long maxSize) {
            // Non-positive bounds are rejected before the lock is taken.
            if (maxSize <= 0) {
                return false;
            }
            ACCESS15.lock();
            try {
                // Keeps size no greater than the bound at the moment the bound is set.
                if (maxSize < ACCESS6) {
                    // You can't set maxSize smaller than size
                    return false;
                }
                ACCESS5 = maxSize;
                return true;
            } finally {
                ACCESS15.unlock();
            }
        }

        /**
         * Read under the lock, so the long count is seen whole and reflects the last locked
         * update.
         */
        public long size() {
            ACCESS15.lock();
            try {
                return ACCESS6;
            } finally {
                ACCESS15.unlock();
            }
        }

        public long remainingSize() {
            ACCESS15.lock();
            try {
                return ACCESS5 - ACCESS6;
            } finally {
                ACCESS15.unlock();
            }
        }

        public long maxSize() {
            ACCESS15.lock();
            try {
                return ACCESS5;
            } finally {
                ACCESS15.unlock();
            }
        }


        public boolean isEmpty() {
            ACCESS15.lock();
            try {
                if (0 != ACCESS6) {
                    return false;
                }
            } finally {
                ACCESS15.unlock();
            }
            return true;
        }

        public E element() {
            return peek();
        }

        public E get() {
            ACCESS15.lock();
            try {
                if (0 == ACCESS6) {
                    return null;
                } else {
                    return ACCESS8.ACCESSA1.ACCESSA2;
                }
            } finally {
                ACCESS15.unlock();
            }
        }

        public E getFirst() {
            ACCESS15.lock();
            try {
                if (0 == ACCESS6) {
                    return null;
                } else {
                    return ACCESS8.ACCESSA1.ACCESSA2;
                }
            } finally {
                ACCESS15.unlock();
            }
        }

        public E getLast() {
            ACCESS15.lock();
            try {
                if (0 >= ACCESS6) {
                    return null;
                } else {
                    return ACCESS9.ACCESSA2;
                }
            } finally {
                ACCESS15.unlock();
            }
        }

        /**
         * Negative indexes return null without taking the lock.
         */
        public E get(long index) {
            if (index < 0) {
                return null;
            }
            ACCESS15.lock();
            try {
                return get0(index);
            } finally {
                ACCESS15.unlock();
            }
        }

        public E peek() {
            ACCESS15.lock();
            try {
                if (0 == ACCESS6) return null;
                else return ACCESS8.ACCESSA1.ACCESSA2;
            } finally {
                ACCESS15.unlock();
            }
        }

        public E peekFirst() {
            ACCESS15.lock();
            try {
                if (0 == ACCESS6) return null;
                else return ACCESS8.ACCESSA1.ACCESSA2;
            } finally {
                ACCESS15.unlock();
            }
        }

        public E peekLast() {
            ACCESS15.lock();
            try {
                if (0 >= ACCESS6) return null;
                else return ACCESS9.ACCESSA2;
            } finally {
                ACCESS15.unlock();
            }
        }

        public boolean offer(E e) {
            // The node is built before the lock is taken, so the allocation stays outside the
            // locked section.
            LinkedList<E>.Node node = new Node(e);
            ACCESS15.lock();
            try {
                // The element is added only while size is below ACCESS5. At the bound the call
                // returns false and the prebuilt node is dropped.
                if (ACCESS6 < ACCESS5) {
                    addLast0(node);
                    ++ACCESS6;
                } else {
                    return false;
                }
            } finally {
                ACCESS15.unlock();
            }
            return true;
        }

        public boolean offerFirst(E e) {
            LinkedList<E>.Node node = new Node(e);
            ACCESS15.lock();
            try {
                if (ACCESS6 < ACCESS5) {
                    addFirst0(node);
                    ++ACCESS6;
                } else {
                    return false;
                }
            } finally {
                ACCESS15.unlock();
            }
            return true;
        }

        public boolean offerLast(E e) {
            return offer(e);
        }

        public void add(E e) {
            LinkedList<E>.Node node = new Node(e);
            ACCESS15.lock();
            try {
                // Unlike offer, this does not check against ACCESS5.
                addLast0(node);
                ++ACCESS6;
            } finally {
                ACCESS15.unlock();
            }
        }

        public void addFirst(E e) {
            LinkedList<E>.Node node = new Node(e);
            ACCESS15.lock();
            try {
                // As in add, ACCESS5 is not checked here.
                addFirst0(node);
                ++ACCESS6;
            } finally {
                ACCESS15.unlock();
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
            ACCESS15.lock();
            try {
                if (!add0(index, e)) {
                    return false;
                }
                ++ACCESS6;
            } finally {
                ACCESS15.unlock();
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
            ACCESS15.lock();
            try {
                if (!removeFirst0()) {
                    return false;
                }
                --ACCESS6;
            } finally {
                ACCESS15.unlock();
            }
            return true;
        }

        public boolean removeFirst() {
            return remove();
        }

        public boolean removeLast() {
            ACCESS15.lock();
            try {
                if (!removeLast0()) {
                    return false;
                }
                --ACCESS6;
            } finally {
                ACCESS15.unlock();
            }
            return true;
        }

        public boolean remove(E e) {
            ACCESS15.lock();
            try {
                if (!remove0(e)) {
                    return false;
                }
                --ACCESS6;
            } finally {
                ACCESS15.unlock();
            }
            return true;
        }

        public boolean removeFirst(E e) {
            return remove(e);
        }

        public boolean removeLast(E e) {
            ACCESS15.lock();
            try {
                if (!removeLast0(e)) {
                    return false;
                }
                --ACCESS6;
            } finally {
                ACCESS15.unlock();
            }
            return true;
        }

        public long removeAll(E e) {
            ACCESS15.lock();
            try {
                return removeAll0(e);
            } finally {
                ACCESS15.unlock();
            }
        }

        public boolean remove(long index) {
            if (index < 0) {
                return false;
            }
            ACCESS15.lock();
            try {
                if (!remove0(index)) {
                    return false;
                }
                --ACCESS6;
            } finally {
                ACCESS15.unlock();
            }
            return true;
        }

        public boolean remove(long index, E e) {
            if (index < 0) {
                return false;
            }
            ACCESS15.lock();
            try {
                if (!remove0(index, e)) {
                    return false;
                }
                --ACCESS6;
            } finally {
                ACCESS15.unlock();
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
            ACCESS15.lock();
            try {
                if (x >= ACCESS6 && y >= ACCESS6) {
                    return false;
                } else if (y >= ACCESS6) {
                    y = ACCESS6 - 1;
                }
                long result = y - x;
                if (result < 0 || ACCESS6 == 0) {
                    return false;
                }
                result += 1;
                LinkedList<E>.Node h = getIndexNode(x);
                LinkedList<E>.Node next = null;
                // When ACCESS16 holds entries, each node is also dropped from it before being
                // unlinked. Afterwards the resume anchor ACCESS10 moves to the tail, or is cleared
                // if the list became empty.
                if (ACCESS16.ACCESSB1 > 0) {
                    addListNode();
                    for (long i = 0; i < result; i++) {
                        // The successor is saved first because connect unlinks h.
                        next = h.ACCESSA1;
                        ACCESS16.removeIndex(h.ACCESSA2, h);
                        removeSkip(h, false);
                        connect(h);
                        h = next;
                        --ACCESS6;
                    }
                    if (ACCESS6 > 0) {
                        ACCESS10 = ACCESS9;
                    } else {
                        ACCESS10 = null;
                    }
                } else {
                    for (long i = 0; i < result; i++) {
                        next = h.ACCESSA1;
                        removeSkip(h, false);
                        connect(h);
                        h = next;
                        --ACCESS6;
                    }
                }
                return true;
            } finally {
                ACCESS15.unlock();
            }
        }

        /**
         * Removes the first element only when it equals e. An empty list or a different head value
         * returns false.
         */
        public boolean removeHead(E e) {
            ACCESS15.lock();
            try {
                if (0 == ACCESS6) {
                    return false;
                }
                if (!equals(e, ACCESS8.ACCESSA1.ACCESSA2)) {
                    return false;
                }
                removeFirst0();
                --ACCESS6;
            } finally {
                ACCESS15.unlock();
            }
            return true;
        }

        /**
         * Removes the last element only when it equals e. An empty list or a different tail value
         * returns false.
         */
        public boolean removeTail(E e) {
            ACCESS15.lock();
            try {
                if (0 == ACCESS6) {
                    return false;
                }
                if (!equals(e, ACCESS9.ACCESSA2)) {
                    return false;
                }
                removeLast0();
                --ACCESS6;
            } finally {
                ACCESS15.unlock();
            }
            return true;
        }

        public void removeAll() {
            clear();
        }

        public void clear() {
            long i = 0;
            ACCESS15.lock();
            try {
                LinkedList<E>.Node h = ACCESS8;
                // h stays the sentinel, so h.ACCESSA1 = null only detaches the chain. The walk
                // still moves through each node's own ACCESSA1, which is left intact, and i counts
                // the nodes.
                for (LinkedList<E>.Node next = h.ACCESSA1; next != null; next = next.ACCESSA1) {
                    next.ACCESS00 = null;
                    next.ACCESSA2 = null;
                    h.ACCESSA1 = null;
                    ++i;
                }
                // A fresh sentinel replaces the old one exactly as in the constructor, so ACCESS9
                // == ACCESS8 again marks the empty list.
                Node node = new Node(null);
                node.ACCESS55 = -255L;
                node.ACCESS99 = -255L;
                ACCESS8 = node;
                ACCESS9 = ACCESS8;
                ACCESS6 = 0;
                ACCESS16.clear();
                // The index level bounds go back to their defaults, matching the field
                // initializers.
                ACCESS0 = ACCESS18;
                ACCESS1 = ACCESS19;
                ACCESS2 = ACCESS18;
                ACCESS3 = ACCESS19;
                ACCESS12 = null;
                ACCESS13 = null;
                ACCESS10 = null;
                ACCESS11 = null;
                // One signal per removed element
                while (i > 0) {
                    ACCESS15.signal();
                    --i;
                }
            } finally {
                ACCESS15.unlock();
            }
        }

        public E poll() {
            E e = null;
            ACCESS15.lock();
            try {
                if (0 == ACCESS6) {
                    return null;
                }
                e = pollFirst0();
                --ACCESS6;
            } finally {
                ACCESS15.unlock();
            }
            return e;
        }

        public E pollFirst() {
            return poll();
        }

        public E pollLast() {
            E e;
            ACCESS15.lock();
            try {
                if (0 == ACCESS6) {
                    return null;
                }
                e = pollLast0();
                --ACCESS6;
            } finally {
                ACCESS15.unlock();
            }
            return e;
        }

        public E poll(long index) {
            if (index < 0) {
                return null;
            }
            ACCESS15.lock();
            try {
                // Indices 0 and size - 1 take the head and tail paths. Only interior nodes are
                // located through getIndexNode.
                if (0 == ACCESS6 || index >= ACCESS6) {
                    return null;
                } else if (index == 0) {
                    E e = pollFirst0();
                    --ACCESS6;
                    return e;
                } else if (index == ACCESS6 - 1) {
                    E e = pollLast0();
                    --ACCESS6;
                    return e;
                }
                LinkedList<E>.Node ht = getIndexNode(index);
                if (ht == null) {
                    return null;
                }
                E e = ht.ACCESSA2;
                if (ACCESS10 != null) {
                    addListNode();
                    // If the resume anchor is the node being removed, it steps back to the
                    // predecessor. It is cleared when that predecessor is the sentinel head.
                    if (ACCESS10 == ht) {
                        if (ht.ACCESS00 != ACCESS8) {
                            ACCESS10 = ht.ACCESS00;
                        } else {
                            ACCESS10 = null;
                        }
                    }
                    ACCESS16.removeIndex(ht.ACCESSA2, ht);
                }
                removeSkip(ht, true);
                connect(ht);
                --ACCESS6;
                return e;
            } finally {
                ACCESS15.unlock();
            }
        }

        public boolean contains(E e) {
            ACCESS15.lock();
            try {
                return contains0(e);
            } finally {
                ACCESS15.unlock();
            }
        }

        /**
         * The contains check and the append happen under one lock hold, so another caller using
         * the same lock cannot add e in between.
         */
        public boolean notContainsAdd(E e) {
            LinkedList<E>.Node node = null;
            node = new Node(e);
            ACCESS15.lock();
            try {
                if (contains0(e)) {
                    return false;
                } else {
                    addLast0(node);
                    ++ACCESS6;
                }

            } finally {
                ACCESS15.unlock();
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
            ACCESS15.lock();
            try {
                if (0 == ACCESS6 || index >= ACCESS6) {
                    return false;
                }
                LinkedList<E>.Node ht = getIndexNode(index), n;
                if (ht == null || !equals(expect, ht.ACCESSA2)) {
                    return false;
                }
                // While ACCESS10 is set, the node's entry under its old value is removed from
                // ACCESS16 before the value changes. An entry under the new value is added
                // afterwards.
                if (ACCESS10 != null) {
                    addListNode();
                    ACCESS16.removeIndex(ht.ACCESSA2, ht);
                }
                ht.ACCESSA2 = update;
                // Scans backward toward the head when index is at most 2 or lies in the first
                // half, otherwise forward toward the tail. Example: with size 10, index 4 scans
                // backward and index 5 forward. With size 4, index 2 scans backward by the first
                // test.
                if (index <= 2 || index < ACCESS6 / 2) {
                    n = ht.ACCESS00;
                    while (n != null) {
                        // The sentinel head is never counted as a match.
                        if (equals(n.ACCESSA2, ht.ACCESSA2) && n != ACCESS8) {
                            if (ACCESS10 != null) {
                                // At the first equal node found, putIndex records ht together with
                                // that node. If none is found, put records ht alone, with true
                                // passed in the backward branch and false in the forward branch.
                                ACCESS16.putIndex(ht.ACCESSA2, ht, n);
                            }
                            return true;
                        }
                        n = n.ACCESS00;
                    }
                    if (ACCESS10 != null) {
                        ACCESS16.put(ht.ACCESSA2, ht, true);
                    }
                } else {
                    n = ht.ACCESSA1;
                    while (n != null) {
                        if (equals(n.ACCESSA2, ht.ACCESSA2)) {
                            if (ACCESS10 != null) {
                                ACCESS16.putIndex(ht.ACCESSA2, ht, n, true);
                            }
                            return true;
                        }
                        n = n.ACCESSA1;
                    }
                    if (ACCESS10 != null) {
                        ACCESS16.put(ht.ACCESSA2, ht, false);
                    }
                }
            } finally {
                ACCESS15.unlock();
            }
            return true;
        }

        private class Node {
            /**
             * ACCESS00 links to the previous node, ACCESSA1 to the next, and ACCESSA2 holds the
             * stored value.
             */
            private LinkedList<E>.Node ACCESS00;
            private E ACCESSA2;
            private LinkedList<E>.Node ACCESSA1;
            // Mark position
            private long ACCESS55;
            private LinkedList<E>.IndexNode1 ACCESS33;

            private long ACCESS99;
            private LinkedList<E>.IndexNode2 ACCESS66;

            private Node(E ee) {
                this.ACCESSA2 = ee;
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
    }

}

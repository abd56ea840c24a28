package guard.earth;

public final class EarthTech {

    public interface Iterator<E> {

        boolean hasNext();

        E next();

        void remove();
    }

    /**
     * Doubly linked list guarded by ACCESS15. ACCESS8 is a head node whose value is never an
     * element, so element 0 is ACCESS8.ACCESSA1. ACCESS9 is the last node and ACCESS6 the element
     * count. While ACCESS10 is non-null, changes are mirrored into ACCESS16.
     */
    public static class LinkedList<E> {


        private int ACCESS1 = 15;
        private int ACCESS3 = 15;

        private long ACCESS6;

        private Node ACCESS8, ACCESS9, ACCESS10;

        // inner index
        private Node ACCESS11;
        private IndexNode2 ACCESS13;

        private final SpinLock ACCESS15;
        private final ListNode<E, Node> ACCESS16;


        private class Node {
            /**
             * redirect
             */
            private Node ACCESS00;
            /**
             * data
             */
            private E ACCESSA2;
            /**
             * redirect
             */
            private Node ACCESSA1;

            private IndexNode1 ACCESS33;
            private long ACCESS55;

            /**
             * Second-level holder and count. addFirstSkip splits a group once its anchor's count
             * passes 30.
             */
            private IndexNode2 ACCESS66;
            private long ACCESS99;


            private Node(E ee) {
                ACCESSA2 = ee;
            }
        }

        /**
         * Several nodes can hold the same holder, so reassigning node moves all of them to a new
         * anchor.
         */
        private class IndexNode2 {
            private Node node;

            private IndexNode2(Node n) {
                node = n;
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

            ACCESS15.lock();
            try {
                Node ht;

                if (0 == ACCESS6 || !(index < ACCESS6)) {
                    return false;
                }

                if (null != (ht = getIndexNode(index))) {
                    if (null != ACCESS10) {
                        // The old value leaves ACCESS16 before it is overwritten.
                        addListNode();
                        ACCESS16.removeIndex(ht.ACCESSA2, ht);
                    }
                    ht.ACCESSA2 = e;
                    // Past index 2 in the upper half, the search for another node with the new
                    // value runs forward; otherwise it runs backward. A match is registered as a
                    // pair, and with no match the node is registered alone.
                    if (2 < index && index >= (ACCESS6 / 2L)) {
                        for (Node n = ht.ACCESSA1; n != null; n = n.ACCESSA1) {
                            if (equals(n.ACCESSA2, ht.ACCESSA2)) {
                                if (null != ACCESS10) {
                                    ACCESS16.putIndex(ht.ACCESSA2, ht, n, true);
                                }
                                return true;
                            }
                        }
                        if (null != ACCESS10) {
                            ACCESS16.put(ht.ACCESSA2, ht, false);
                        }
                    } else {
                        for (Node n = ht.ACCESS00; n != null; n = n.ACCESS00) {
                            if (equals(n.ACCESSA2, e) && n != ACCESS8) {
                                if (null != ACCESS10) {
                                    ACCESS16.putIndex(ht.ACCESSA2, ht, n);
                                }
                                return true;
                            }
                        }
                        if (null != ACCESS10) {
                            ACCESS16.put(ht.ACCESSA2, ht, true);
                        }
                    }
                    return true;
                }
            } finally {
                ACCESS15.unlock();
            }
            return false;
        }

        public long indexOf(E e) {
            long index = 0;

            ACCESS15.lock();
            try {

                if (0 == ACCESS6) {
                    return -1;
                }

                for (Node h = ACCESS8; h.ACCESSA1 != null; h = h.ACCESSA1) {
                    if (equals(e, h.ACCESSA1.ACCESSA2)) {
                        return index;
                    }
                    index += 1;
                }

                return -1;
            } finally {
                ACCESS15.unlock();
            }

        }

        public long lastIndexOf(E e) {

            ACCESS15.lock();
            try {

                if (0 == ACCESS6) {
                    return -1;
                }

                Node t = ACCESS9;
                long index = ACCESS6 - 1;
                while (null != t) {
                    if (equals(e, t.ACCESSA2)) {
                        return index;
                    }
                    t = t.ACCESS00;
                    index -= 1;
                }

                return -1;
            } finally {
                ACCESS15.unlock();
            }
        }

        public long allIndexOf(E e) {

            ACCESS15.lock();
            try {
                return allIndexOf0(e);
            } finally {
                ACCESS15.unlock();
            }
        }

        /**
         * Keeps the first occurrence of each value and removes later equal ones, returning the
         * count removed. For example, [a,b,a,a] becomes [a,b] and returns 2. The cost is quadratic
         * in the element count.
         */
        public long uniqueHead() {
            long removeNumber = 0;

            ACCESS15.lock();
            try {

                if (0 == ACCESS6) {
                    return 0;
                }

                if (null != ACCESS10) {
                    addListNode();
                }

                Node n = ACCESS8.ACCESSA1;

                boolean find = false;
                while (null != n) {
                    E ee = n.ACCESSA2;
                    Node next = n.ACCESSA1;
                    while (next != null) {
                        if (equals(ee, next.ACCESSA2)) {

                            // If ACCESS10 is the node being removed, it moves to the previous
                            // node, or to null when that node is the head.
                            if (ACCESS10 == next) {
                                if (next.ACCESS00 != ACCESS8) {
                                    ACCESS10 = next.ACCESS00;
                                } else {
                                    ACCESS10 = null;
                                }

                            }
                            // removeSkip runs before connect because connect clears the node's
                            // links, and the next node is saved for the same reason.
                            removeSkip(next, false);

                            Node oldNext = next.ACCESSA1;
                            // ACCESS16 is told once per value that had duplicates, not once per
                            // removed node.
                            if (!find) {

                                find = true;
                                if (null != ACCESS10) {
                                    ACCESS16.unique(ee, 1);
                                }
                            }

                            connect(next);
                            next = oldNext;
                            ACCESS6 -= 1;
                            removeNumber += 1;
                        } else {
                            next = next.ACCESSA1;
                        }
                    }

                    n = n.ACCESSA1;
                    find = false;
                }

                return removeNumber;
            } finally {
                ACCESS15.unlock();
            }
        }

        /**
         * Keeps the last occurrence instead, so [a,b,a,a] becomes [b,a]. oldNext here holds the
         * previous node.
         */
        public long uniqueTail() {
            long removeNumber = 0;

            ACCESS15.lock();
            try {

                if (0 == ACCESS6) {
                    return 0;
                }

                if (null != ACCESS10) {
                    addListNode();
                }

                Node p = ACCESS9;

                boolean find = false;
                while (null != p) {
                    E ee = p.ACCESSA2;

                    Node prev = p.ACCESS00;
                    while (prev != null) {
                        // The head node is excluded because its value is not an element.
                        if (equals(ee, prev.ACCESSA2) && prev != ACCESS8) {

                            if (ACCESS10 == prev) {
                                if (prev.ACCESS00 != ACCESS8) {
                                    ACCESS10 = prev.ACCESS00;
                                } else {
                                    ACCESS10 = null;
                                }
                            }

                            removeSkip(prev, false);
                            Node oldNext = prev.ACCESS00;

                            if (!find) {
                                find = true;
                                if (null != ACCESS10) {
                                    ACCESS16.unique(ee, 2);
                                }
                            }

                            connect(prev);
                            prev = oldNext;
                            ACCESS6 -= 1;
                            removeNumber += 1;
                        } else {
                            prev = prev.ACCESS00;
                        }
                    }

                    p = p.ACCESS00;
                    find = false;
                }

                return removeNumber;
            } finally {
                ACCESS15.unlock();
            }
        }

        /**
         * Removes every value that occurs more than once, first occurrence included. For example,
         * [a,b,a,c] becomes [b,c] and returns 2.
         */
        public long uniqueAll() {
            boolean contains = false;
            long removeNumber = 0;

            ACCESS15.lock();
            try {

                if (0 == ACCESS6) {
                    return 0;
                }

                if (null != ACCESS10) {
                    addListNode();
                }

                Node n = ACCESS8.ACCESSA1;
                while (null != n) {
                    E ee = n.ACCESSA2;
                    for (Node next = n.ACCESSA1; ; ) {
                        // At the end of a scan, n itself is removed only if a later equal node was
                        // found, and contains is reset for the next value.
                        if (null == next) {
                            if (contains) {
                                if (ACCESS10 == n) {
                                    if (n.ACCESS00 != ACCESS8) {
                                        ACCESS10 = n.ACCESS00;
                                    } else {
                                        ACCESS10 = null;
                                    }
                                }
                                removeSkip(n, false);
                                Node oldNext = n.ACCESSA1;
                                connect(n);
                                n = oldNext;

                                ACCESS6 -= 1;
                                removeNumber += 1;
                            } else {
                                n = n.ACCESSA1;
                            }

                            contains = false;
                            break;
                        }

                        if (equals(ee, next.ACCESSA2)) {
                            if (ACCESS10 == next) {
                                if (next.ACCESS00 != ACCESS8) {
                                    ACCESS10 = next.ACCESS00;
                                } else {
                                    ACCESS10 = null;
                                }
                            }
                            if (!contains) {
                                contains = true;
                            }

                            removeSkip(next, false);
                            Node oldNext = next.ACCESSA1;
                            // Unlike the other unique methods, ACCESS16.unique is called for every
                            // removed duplicate.
                            if (null != ACCESS10) {
                                ACCESS16.unique(ee, 3);
                            }
                            connect(next);
                            next = oldNext;

                            ACCESS6 -= 1;
                            removeNumber += 1;
                        } else {
                            next = next.ACCESSA1;
                        }
                    }
                }

                return removeNumber;
            } finally {
                ACCESS15.unlock();
            }
        }


        /**
         * Moves the last element into position i for each i. For [a,b,c], i=0 gives [c,a,b], i=1
         * gives [c,b,a], and i=2 leaves it unchanged. Fewer than 2 elements are left alone.
         */
        public void reverse() {
            long i = 0;

            ACCESS15.lock();
            try {
                if (null != ACCESS16) {
                    ACCESS16.clear();
                }

                if (1 < ACCESS6) {
                    for (; i < ACCESS6; ++i) {
                        E e = pollLast0();
                        // The count drops while the element is out of the list and is restored
                        // once it is back.
                        ACCESS6 -= 1;
                        add0(i, e);
                        ACCESS6 += 1;
                    }
                }
            } finally {
                ACCESS15.unlock();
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

            private Itr() {

                Node h = null;

                ACCESS15.lock();
                try {
                    for (h = ACCESS8; h.ACCESSA1 != null; ) {
                        mlist.add(h.ACCESSA1.ACCESSA2);

                        h = h.ACCESSA1;
                    }
                    // Before the first next call, remove acts on the first copied value.
                    e = mlist.getFirst();
                } finally {
                    ACCESS15.unlock();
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
                ACCESS15.lock();
                try {
                    // remove0 is given a value, not a node. The count drops only when it reports
                    // true.
                    if (remove0(e)) {
                        ACCESS6 -= 1;
                    }
                } finally {
                    ACCESS15.unlock();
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
         * Unlinks n, moving ACCESS8 or ACCESS9 when n is at an end, then clears all three fields
         * and returns the old value. Callers must read n's links before calling this.
         */
        private E connect(Node n) {

            Node prev = n.ACCESS00;
            Node next = n.ACCESSA1;

            if (null != prev) {
                prev.ACCESSA1 = next;
            } else {
                ACCESS8 = next;
            }

            if (null != next) {
                next.ACCESS00 = prev;
            } else {
                ACCESS9 = prev;
            }

            E e = n.ACCESSA2;
            n.ACCESS00 = null;
            n.ACCESSA2 = null;
            n.ACCESSA1 = null;

            return e;
        }


        /**
         * Places a newly linked node n into both index levels and does nothing while ACCESS11 is
         * null. n must have both a previous and a next node, since both are dereferenced.
         */
        private void addFirstSkip(Node n) {

            if (null == ACCESS11) {
                return;
            }

            //indexRoot no null
            addIndex();

            // n shares its successor's first-level holder when the successor carries no count and
            // that holder points at a node. Otherwise n takes its predecessor's holder.
            if (n.ACCESSA1.ACCESS55 <= 0 && null != n.ACCESSA1.ACCESS33.node) {
                n.ACCESS33 = n.ACCESSA1.ACCESS33;
            } else {
                n.ACCESS33 = n.ACCESS00.ACCESS33;
            }

            //indexRoot no null
            IndexNode1 prevIndex1 = n.ACCESS33;

            if (n.ACCESSA1.ACCESS99 <= 0 && null != n.ACCESSA1.ACCESS66.node) {
                //1.n.next no next index
                n.ACCESS66 = n.ACCESSA1.ACCESS66;
            } else {
                //2.n.next has next index
                if (null == n.ACCESS00.ACCESS66.node) {
                    //1.not have prev index
                    if (null != prevIndex1.node.ACCESS33.node) {
                        //2.have index1 next index gen default
                        n.ACCESS66 = new IndexNode2(n.ACCESS00);
                    } else {
                        //1.no index1 gen shared
                        n.ACCESS66 = ACCESS13;
                    }
                } else {
                    //2.have prev index-> prev.indexNode2 no null
                    n.ACCESS66 = n.ACCESS00.ACCESS66;
                }
            }

            // Both anchors gain one member for n.
            prevIndex1.node.ACCESS55 += 1;
            n.ACCESS66.node.ACCESS99 += 1;

            long excessNumber = 30;
            long oldNumber = 15;

            // A second-level group is split once it passes 30 members. temp becomes the new anchor
            // and takes 15, so a group of 31 leaves 16 with the old anchor.
            if (n.ACCESS66.node.ACCESS99 > excessNumber) {
                Node oldIndexNode = n.ACCESS66.node;

                Node temp;
                if (null != n.ACCESS66.node.ACCESS66.node) {
                    //2.2 next index
                    temp = getSplitNode(n.ACCESS66.node.ACCESS66.node);
                } else if (null != n.ACCESS33.node.ACCESS33.node) {
                    //2.1 next index
                    temp = getSplitNode(n.ACCESS33.node.ACCESS33.node);
                } else {
                    temp = getSplitNode(ACCESS9);
                    ACCESS9.ACCESS66 = ACCESS9.ACCESS00.ACCESS66;
                }

                long splitNumber = 15;

                // The split never makes n the new anchor: it moves one node on and n stays in the
                // previous group, so only 14 move (31 members become 14 and 17).
                if (temp == n) {
                    temp = temp.ACCESSA1;
                    n.ACCESS66 = n.ACCESS00.ACCESS66;
                    splitNumber -= 1;
                }

                if (null != oldIndexNode.ACCESS66.node) {
                    //1.old index has next index
                    temp.ACCESS99 = splitNumber;
                    temp.ACCESS66 = new IndexNode2(oldIndexNode.ACCESS66.node);
                    // Nodes after temp share one holder, so retargeting it re-anchors all of them
                    // to temp at once.
                    temp.ACCESSA1.ACCESS66.node = temp;
                    oldIndexNode.ACCESS66.node = temp;
                    oldIndexNode.ACCESS99 -= splitNumber;

                } else {
                    temp.ACCESS99 = splitNumber;
                    temp.ACCESS66 = new IndexNode2(oldIndexNode.ACCESS66.node);
                    oldIndexNode.ACCESS66.node = temp;
                    oldIndexNode.ACCESS99 -= splitNumber;

                    //end next == head
                    temp.ACCESSA1.ACCESS66.node = temp;

                    // When no first-level group follows n, the shared ACCESS13 holder is replaced
                    // and ACCESS1 is reset to ACCESS3.
                    if (null == n.ACCESS33.node.ACCESS33.node) {
                        ACCESS13 = temp.ACCESSA1.ACCESS66;
                        ACCESS1 = ACCESS3;
                    }
                }
            }
        }
    }

}

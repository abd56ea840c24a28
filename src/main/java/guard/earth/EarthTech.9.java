package guard.earth;

public final class EarthTech {

    public static class LinkedList<E> {
        private LinkedList<E>.Node ACCESS8;
        private LinkedList<E>.Node ACCESS9;
        private LinkedList<E>.Node ACCESS10;

        private class Node {

            private LinkedList<E>.Node ACCESS00;
            private E ACCESSA2;
            private LinkedList<E>.Node ACCESSA1;

            private LinkedList<E>.IndexNode1 ACCESS33;
            private long ACCESS55;
            private LinkedList<E>.IndexNode2 ACCESS66;
            private long ACCESS99;

            private Node(E item) {
                this.ACCESSA2 = item;
            }
        }

        /**
         * Inside this class, E and Node are its own type parameters and shadow the enclosing ones,
         * so a bare Node here is a type variable. LinkedList<E>.Node has to be written out to name
         * the element node class.
         */
        private class ListNode<E, Node> {

            private LightweightNode[] ACCESSB0 = new LinkedList.ListNode.LightweightNode[8];
            private long ACCESSB1;
            private int ACCESSB2 = 8;
            private long ACCESSB3 = 0;
            private int ACCESSB6 = 1073741824;

            private class NodeList {

                private NodeList ACCESS00;
                private int ACCESSA1;
                private LinkedList<E>.Node ACCESSA2;
                private NodeList ACCESSA3;

                private void set(LinkedList<E>.Node node, int hash) {
                    this.ACCESSA1 = hash;
                    this.ACCESSA2 = node;
                }
            }

            private LinkedList<E>.Node remove(E key, boolean headOrTail) {
                boolean isSuccRemove = false;
                LinkedList<E>.Node v = null;
                // A null key hashes to 0 and so always looks in slot 0.
                int hash = (key != null) ? hash(key.hashCode()) : 0;
                LightweightNode list = ACCESSB0[getIndex(hash, ACCESSB0.length)];
                if (list != null) {
                    // HeavyweightNode extends LightweightNode, so the subtype has to be tested
                    // first. A heavyweight bucket is searched through its own table, not through
                    // its node list.
                    if (!(list instanceof LinkedList.ListNode.HeavyweightNode)) {
                        if (headOrTail) {
                            // True removes the first match found from the head and false the first
                            // found from the tail. At most one entry goes per call.
                            for (NodeList ll = list.node; ll != null; ll = ll.ACCESSA3) {
                                if (hash == ll.ACCESSA1 && equals(key, ll.ACCESSA2.ACCESSA2)) {
                                    v = ll.ACCESSA2;
                                    isSuccRemove = true;
                                    list.remove(ll, true);
                                    break;
                                }
                            }
                        } else {
                            for (NodeList ll = list.tail; ll != null; ll = ll.ACCESS00) {
                                if (hash == ll.ACCESSA1 && equals(key, ll.ACCESSA2.ACCESSA2)) {
                                    v = ll.ACCESSA2;
                                    isSuccRemove = true;
                                    list.remove(ll, true);
                                    break;
                                }
                            }
                        }
                    } else {
                        HeavyweightNode hn = (HeavyweightNode) list;
                        v = hn.remove(key, hash, headOrTail);
                        if (v != null) {
                            isSuccRemove = true;
                        }
                    }
                    if (isSuccRemove) {
                        // The test uses the count from before the decrement, while removeCapacity
                        // sees the value after it. With ACCESSB3 at 8, a count of 8 does not
                        // shrink; a count of 7 passes and removeCapacity sees 6.
                        if (ACCESSB1-- < ACCESSB3) {
                            removeCapacity(v);
                        }
                        return v;
                    }
                }
                return null;
            }

            private LinkedList<E>.Node removeIndex(E key, Node value) {
                boolean isSuccRemove = false;
                LinkedList<E>.Node v = null;
                int hash = (key != null) ? hash(key.hashCode()) : 0;
                LightweightNode list = ACCESSB0[getIndex(hash, ACCESSB0.length)];
                if (list != null) {
                    if (!(list instanceof LinkedList.ListNode.HeavyweightNode)) {
                        for (NodeList ll = list.node; ll != null; ll = ll.ACCESSA3) {
                            // The identity test on value picks that exact element even when
                            // several entries hold equal keys.
                            if (hash == ll.ACCESSA1 && equals(key, ll.ACCESSA2.ACCESSA2) && value == ll.ACCESSA2) {
                                v = ll.ACCESSA2;
                                isSuccRemove = true;
                                list.remove(ll, true);
                                break;
                            }
                        }
                    } else {
                        HeavyweightNode hn = (HeavyweightNode) list;
                        v = hn.removeIndex(key, hash, value);
                        if (v != null) {
                            isSuccRemove = true;
                        }
                    }
                    if (isSuccRemove) {
                        if (ACCESSB1-- < ACCESSB3) {
                            removeCapacity(v);
                        }
                        return v;
                    }
                }
                return null;
            }

            // headOrTailOrAll: 1 keeps the first match from the head, 2 keeps the first match from the tail, otherwise removes all
            private void unique(E key, int headOrTailOrAll) {
                int hash = (key != null) ? hash(key.hashCode()) : 0;
                LightweightNode list = ACCESSB0[getIndex(hash, ACCESSB0.length)];
                if (list != null) {
                    if (!(list instanceof LinkedList.ListNode.HeavyweightNode)) {
                        boolean ondFind = false;
                        if (headOrTailOrAll == 1) {
                            for (NodeList ll = list.node; ll != null; ll = ll.ACCESSA3) {
                                if (hash == ll.ACCESSA1 && equals(key, ll.ACCESSA2.ACCESSA2)) {
                                    if (!ondFind) {
                                        ondFind = true;
                                    } else {
                                        // This path never calls removeCapacity, so the table is
                                        // not shrunk however many duplicates are dropped.
                                        ACCESSB1 -= 1;
                                        list.remove(ll, true);
                                    }
                                }
                            }
                        } else if (headOrTailOrAll == 2) {
                            for (NodeList ll = list.tail; ll != null; ll = ll.ACCESS00) {
                                if (hash == ll.ACCESSA1 && equals(key, ll.ACCESSA2.ACCESSA2)) {
                                    if (!ondFind) {
                                        ondFind = true;
                                    } else {
                                        ACCESSB1 -= 1;
                                        list.remove(ll, true);
                                    }
                                }
                            }
                        } else {
                            // In this mode every match is removed, so the scan direction does not
                            // change the result.
                            for (NodeList ll = list.tail; ll != null; ll = ll.ACCESS00) {
                                if (hash == ll.ACCESSA1 && equals(key, ll.ACCESSA2.ACCESSA2)) {
                                    ACCESSB1 -= 1;
                                    list.remove(ll, true);
                                }
                            }
                        }
                    } else {
                        HeavyweightNode hn = (HeavyweightNode) list;
                        ACCESSB1 -= hn.unique(key, headOrTailOrAll);
                    }
                }
            }

            private boolean containsKey(E key) {
                int hash = (key != null) ? hash(key.hashCode()) : 0;
                LightweightNode list = ACCESSB0[getIndex(hash, ACCESSB0.length)];
                if (list != null) {
                    if (!(list instanceof LinkedList.ListNode.HeavyweightNode)) {
                        for (NodeList ll = list.node; ll != null; ll = ll.ACCESSA3) {
                            if (hash == ll.ACCESSA1 && equals(key, ll.ACCESSA2.ACCESSA2)) {
                                return true;
                            }
                        }
                        return false;
                    } else {
                        HeavyweightNode hn = (HeavyweightNode) list;
                        if (hn.containsKey(key, hash)) {
                            return true;
                        }
                    }
                }
                return false;
            }

            /**
             * Returns how many entries hold an equal key, or 0 when the slot is empty.
             */
            private long containsAllKey(E key) {
                int hash = (key != null) ? hash(key.hashCode()) : 0;
                LightweightNode list = ACCESSB0[getIndex(hash, ACCESSB0.length)];
                if (list != null) {
                    if (list instanceof LinkedList.ListNode.HeavyweightNode) {
                        HeavyweightNode hn = (HeavyweightNode) list;
                        return hn.containsAllKey(key, hash);
                    } else {
                        int findNumber = 0;
                        for (NodeList ll = list.node; ll != null; ll = ll.ACCESSA3) {
                            if (hash == ll.ACCESSA1 && equals(key, ll.ACCESSA2.ACCESSA2)) {
                                findNumber++;
                            }
                        }
                        return findNumber;
                    }
                }
                return 0;
            }

            private void clear() {
                // Only the index is reset; the element chain from ACCESS8 is left as it is.
                ACCESSB0 = new LinkedList.ListNode.LightweightNode[8];
                ACCESSB2 = 8;
                ACCESSB3 = 0;
                ACCESSB1 = 0;
                LinkedList.this.ACCESS10 = null;
            }

            private void addCapacity(int tempCapacity) {
                // Growth needs three things: the caller's tempCapacity still equals ACCESSB2, the
                // table is below ACCESSB6, and there are more entries than slots. With ACCESSB2 at
                // 8, a count of 9 doubles the table to 16.
                if (tempCapacity == ACCESSB2 && ACCESSB2 < ACCESSB6 && ACCESSB1 > ACCESSB2) {
                    int oldLength = ACCESSB0.length;
                    int newLenth = oldLength << 1;
                    LightweightNode newTable[];

                    try {
                        newTable = new LinkedList.ListNode.LightweightNode[newLenth];
                    } catch (Throwable e) {
                        try {
                            // This retries the same doubled size once. If that fails too, the
                            // method returns with the old table and count still in place.
                            newTable = new LinkedList.ListNode.LightweightNode[newLenth = oldLength << 1];
                        } catch (Throwable e0) {
                            if (ACCESSB6 < oldLength) {
                                ACCESSB6 = oldLength;
                            }
                            return;
                        }
                    }

                    newLenth = newTable.length;
                    // ACCESSB1 is recounted from the chain rather than carried over, so afterwards
                    // it equals the number of elements after ACCESS8.
                    ACCESSB1 = 0;
                    // rebuild the index from the element chain
                    for (LinkedList.Node h = LinkedList.this.ACCESS8.ACCESSA1; h != null; h = h.ACCESSA1) {
                        // The walk starts at ACCESS8.ACCESSA1, so the ACCESS8 node itself is never
                        // indexed.
                        ACCESSB1 += 1;
                        // Null elements hash to 0, matching how the lookups hash a null key.
                        int hash = (h.ACCESSA2 != null) ? hash(h.ACCESSA2.hashCode()) : 0;
                        int i = getIndex(hash, newLenth);
                        if (newTable[i] == null) {
                            newTable[i] = new LightweightNode();
                        }
                        if (newTable[i] instanceof LinkedList.ListNode.HeavyweightNode) {
                            HeavyweightNode hn = (HeavyweightNode) newTable[i];
                            hn.put((E) h.ACCESSA2, h, hash, false);
                        } else {
                            NodeList newNode = new NodeList();
                            newNode.set(h, hash);
                            newTable[i].add(newNode, false, true);
                            // A bucket turns into a HeavyweightNode once it holds 8 entries. The
                            // entry just added is already in the list, so the copy loop carries it
                            // over with the rest, head to tail.
                            if (newTable[i].size4 > 7) {
                                HeavyweightNode hn = new HeavyweightNode();
                                for (NodeList ll = newTable[i].node; ll != null; ll = ll.ACCESSA3) {
                                    hn.put(ll.ACCESSA2.ACCESSA2, ll.ACCESSA2, ll.ACCESSA1, false);
                                }
                                newTable[i] = hn;
                            }
                        }
                    }
                    ACCESSB2 = newLenth;
                    // The shrink threshold becomes a quarter of the old length, so growing 32 to
                    // 64 sets ACCESSB3 to 8.
                    ACCESSB3 = (oldLength >> 2);
                    if (ACCESSB3 < 0) ACCESSB3 = 0;
                    ACCESSB0 = newTable;
                    LinkedList.this.ACCESS10 = LinkedList.this.ACCESS9;
                }
            }

            private void removeCapacity(LinkedList<E>.Node removeNode) {
                if (ACCESSB0.length > 4 && ACCESSB2 < ACCESSB6 && ACCESSB1 < ACCESSB3) {
                    int oldLength = ACCESSB0.length;
                    int newLenth = oldLength >> 1;
                    // The table is never halved to 8 or less, so a table of 16 stays at 16.
                    // Zeroing ACCESSB3 makes the count test in remove and removeIndex fail for any
                    // count of zero or more.
                    if (newLenth <= 8) {
                        ACCESSB3 = 0;
                        return;
                    }
                    LightweightNode newTable[] = new LinkedList.ListNode.LightweightNode[newLenth];
                    newLenth = newTable.length;
                    ACCESSB1 = 0;
                    LinkedList.Node h = LinkedList.this.ACCESS8.ACCESSA1;
                    int hash = 0;
                    // rebuild the index from the element chain, skipping the removed element
                    for (; h != null; h = h.ACCESSA1) {
                        // removeNode is skipped, so the rebuilt index and the recount leave it out
                        // even while it is still linked in the element chain.
                        if (h != removeNode) {
                            hash = (h.ACCESSA2 != null) ? hash(h.ACCESSA2.hashCode()) : 0;
                            int i = getIndex(hash, newLenth);
                            NodeList newNode = new NodeList();
                            newNode.set(h, hash);
                            if (newTable[i] == null) {
                                newTable[i] = new LightweightNode();
                            }
                            if (newTable[i] instanceof LinkedList.ListNode.HeavyweightNode) {
                                HeavyweightNode hn = (HeavyweightNode) newTable[i];
                                hn.put((E) h.ACCESSA2, h, hash, false);
                            } else {
                                newNode = new NodeList();
                                newNode.set(h, hash);
                                newTable[i].add(newNode, false, true);
                                // During shrinking a bucket converts only at 9 entries, one later
                                // than during growth.
                                if (newTable[i].size4 > 8) {
                                    HeavyweightNode hn = new HeavyweightNode();
                                    for (NodeList ll = newTable[i].node; ll != null; ll = ll.ACCESSA3) {
                                        hn.put(ll.ACCESSA2.ACCESSA2, ll.ACCESSA2, ll.ACCESSA1, false);
                                    }
                                    newTable[i] = hn;
                                }
                            }
                            ACCESSB1 += 1;
                        }
                    }
                    ACCESSB2 = newLenth;
                    // The threshold is again a quarter of the old length, so halving 128 to 64
                    // sets ACCESSB3 to 32.
                    ACCESSB3 = (oldLength >> 2);
                    if (ACCESSB3 <= 0) ACCESSB3 = 0;
                    ACCESSB0 = newTable;
                    LinkedList.this.ACCESS10 = LinkedList.this.ACCESS9;
                }
            }

            // spreads the high bits into the low bits used for indexing
            private int hash(int h) {
                return h ^ h >>> 16;
            }

            private int getIndex(int h, int length) {
                // The minus binds tighter than the ampersand, so this is h & (length - 1). It
                // yields a valid slot only because every table length here is a power of two: 8 or
                // 16 to start, then doubled or halved.
                return h & length - 1;
            }

            /**
             * A null key matches only a null element; otherwise o1's equals decides.
             */
            private boolean equals(Object o1, Object o2) {
                if (o1 != null) {
                    return o1.equals(o2);
                }
                if (o1 == o2) {
                    return true;
                }
                return false;
            }

            private class LightweightNode {

                private NodeList node;
                private NodeList tail;
                private int size4;

                private LightweightNode() {}

                /**
                 * n must arrive unlinked. Prepending sets only n.ACCESSA3 and appending sets only
                 * n.ACCESS00, so a stale link on the other side would survive. True prepends and
                 * false appends.
                 */
                private void add(NodeList n, boolean headOrTail, boolean isAddSize) {
                    if (node != null) {
                        if (headOrTail) {
                            n.ACCESSA3 = node;
                            node.ACCESS00 = n;
                            if (node.ACCESSA3 == null) {
                                tail = node;
                            }
                            node = n;
                        } else {
                            tail.ACCESSA3 = n;
                            n.ACCESS00 = tail;
                            tail = n;
                        }
                    } else {
                        node = n;
                        tail = n;
                    }
                    if (isAddSize) {
                        size4++;
                    }
                }

                // inserts n after the entry holding prev, or at the tail if prev is not found
                private void addIndex(NodeList n, Node prev, boolean isAddSize) {
                    if (node != null) {
                        for (NodeList next = node; next != null; next = next.ACCESSA3) {
                            // prev is matched by identity, and the scan is linear in the bucket
                            // size.
                            if (prev == next.ACCESSA2) {
                                n.ACCESS00 = next;
                                if (next.ACCESSA3 != null) {
                                    n.ACCESSA3 = next.ACCESSA3;
                                    next.ACCESSA3.ACCESS00 = n;
                                    next.ACCESSA3 = n;
                                } else {
                                    next.ACCESSA3 = n;
                                    tail = n;
                                }
                                if (isAddSize) {
                                    size4++;
                                }
                                return;
                            }
                        }
                        // No entry holds prev, so n is appended. size4 still grows only once.
                        tail.ACCESSA3 = n;
                        n.ACCESS00 = tail;
                        tail = n;
                    } else {
                        node = n;
                        tail = n;
                    }
                    if (isAddSize) {
                        size4++;
                    }
                }

                // inserts n before the entry holding prev, or at the tail if prev is not found
                private void addIndexNext(NodeList n, Node prev, boolean isAddSize) {
                    if (node != null) {
                        for (NodeList next = node; next != null; next = next.ACCESSA3) {
                            if (prev == next.ACCESSA2) {
                                n.ACCESSA3 = next;
                                if (next.ACCESS00 != null) {
                                    n.ACCESS00 = next.ACCESS00;
                                    next.ACCESS00.ACCESSA3 = n;
                                } else {
                                    // prev was the head, so n becomes the new head.
                                    node = n;
                                }
                                next.ACCESS00 = n;
                                if (isAddSize) {
                                    size4++;
                                }
                                return;
                            }
                        }
                        tail.ACCESSA3 = n;
                        n.ACCESS00 = tail;
                        tail = n;
                    } else {
                        node = n;
                        tail = n;
                    }
                    if (isAddSize) {
                        size4++;
                    }
                }

                /**
                 * Unlinks n from this bucket but leaves n's own ACCESS00 and ACCESSA3 untouched.
                 * That is what lets the loops in unique keep stepping from an entry they have just
                 * removed.
                 */
                private void remove(NodeList n, boolean isDecrementSize) {
                    if (n.ACCESS00 != null) {
                        n.ACCESS00.ACCESSA3 = n.ACCESSA3;
                    } else {
                        node = n.ACCESSA3;
                    }
                    if (n.ACCESSA3 != null) {
                        n.ACCESSA3.ACCESS00 = n.ACCESS00;
                    } else {
                        tail = n.ACCESS00;
                    }
                    if (isDecrementSize) {
                        size4--;
                    }
                }
            }

            private class HeavyweightNode extends LightweightNode {

                private LightweightNode[] ACCESSC0 = new LinkedList.ListNode.LightweightNode[16];
                private long ACCESSC1;
                private int ACCESSC2 = 536870912;

                private HeavyweightNode() {
                    super();
                }

                private void put(E key, LinkedList<E>.Node value, int hash, boolean headOrTail) {
                    NodeList newNode = new NodeList();
                    newNode.set(value, hash);
                    int length = ACCESSC0.length;
                    int i = getIndex(hash, length);
                    if (ACCESSC0[i] == null) {
                        ACCESSC0[i] = new LightweightNode();
                        ACCESSC0[i].add(newNode, headOrTail, true);
                    } else {
                        LightweightNode list = ACCESSC0[i];
                        if (list instanceof LinkedList.ListNode.HeavyweightNode.HeavyweightArray) {
                            HeavyweightArray ha = (HeavyweightArray) list;
                            ha.put(key, value, hash, headOrTail);
                        } else {
                            list.add(newNode, headOrTail, true);
                            // An inner bucket becomes a HeavyweightArray at 8 entries here, but at
                            // 9 in putIndex. The new entry is copied along with the rest.
                            if (list.size4 > 7) {
                                HeavyweightArray ha = new HeavyweightArray();
                                for (NodeList ll = list.node; ll != null; ll = ll.ACCESSA3) {
                                    ha.put(ll.ACCESSA2.ACCESSA2, ll.ACCESSA2, ll.ACCESSA1, false);
                                }
                                ACCESSC0[i] = ha;
                            }
                        }
                    }
                    // length is read before the insert and the count already includes the new
                    // entry, so with 16 slots the 17th entry calls addCapacity.
                    if ((ACCESSC1 += 1) > length && length < ACCESSC2) {
                        addCapacity();
                    }
                }

                private void putIndex(E key, LinkedList<E>.Node value, int hash, Node prev) {
                    NodeList newNode = new NodeList();
                    newNode.set(value, hash);
                    int length = ACCESSC0.length;
                    int i = getIndex(hash, length);
                    if (ACCESSC0[i] == null) {
                        ACCESSC0[i] = new LightweightNode();
                        // When the slot is empty the entry goes in as the only one, whatever prev
                        // is.
                        ACCESSC0[i].add(newNode, true, true);
                    } else {
                        LightweightNode list = ACCESSC0[i];
                        if (list instanceof LinkedList.ListNode.HeavyweightNode.HeavyweightArray) {
                            HeavyweightArray ha = (HeavyweightArray) list;
                            ha.putIndex(key, value, hash, prev);
                        } else {
                            list.addIndex(newNode, prev, true);
                            if (list.size4 > 8) {
                                HeavyweightArray ha = new HeavyweightArray();
                                for (NodeList ll = list.node; ll != null; ll = ll.ACCESSA3) {
                                    ha.put(ll.ACCESSA2.ACCESSA2, ll.ACCESSA2, ll.ACCESSA1, false);
                                }
                                ACCESSC0[i] = ha;
                            }
                        }
                    }
                    if ((ACCESSC1 += 1) > length && length < ACCESSC2) {
                        addCapacity();
                    }
                }

                /**
                 * pravOrNext true inserts before the entry holding prev and false inserts after
                 * it. Either way the count and growth check match put.
                 */
                private void putIndex(E key, LinkedList<E>.Node value, int hash, Node prev, boolean pravOrNext) {
                    NodeList newNode = new NodeList();
                    newNode.set(value, hash);
                    int length = ACCESSC0.length;
                    int i = getIndex(hash, length);
                    if (ACCESSC0[i] == null) {
                        ACCESSC0[i] = new LightweightNode();
                        ACCESSC0[i].add(newNode, true, true);
                    } else {
                        LightweightNode list = ACCESSC0[i];
                        if (list instanceof LinkedList.ListNode.HeavyweightNode.HeavyweightArray) {
                            HeavyweightArray ha = (HeavyweightArray) list;
                            ha.putIndex(key, value, hash, prev, pravOrNext);
                        } else {
                            if (pravOrNext) {
                                list.addIndexNext(newNode, prev, true);
                            } else {
                                list.addIndex(newNode, prev, true);
                            }
                            if (list.size4 > 8) {
                                HeavyweightArray ha = new HeavyweightArray();
                                for (NodeList ll = list.node; ll != null; ll = ll.ACCESSA3) {
                                    ha.put(ll.ACCESSA2.ACCESSA2, ll.ACCESSA2, ll.ACCESSA1, false);
                                }
                                ACCESSC0[i] = ha;
                            }
                        }
                    }
                    if ((ACCESSC1 += 1) > length && length < ACCESSC2) {
                        addCapacity();
                    }
                }
            }

        }
    }
}

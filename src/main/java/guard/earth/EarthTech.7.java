package guard.earth;

public final class EarthTech {

    /**
     * Doubly linked list hanging off a head node ACCESS8, whose ACCESSA1 is index 0, with ACCESS9
     * as the last node. Two levels of index entries let lookups skip runs of nodes instead of
     * walking one at a time.
     */
    public static class LinkedList<E> {

        /**
         * ACCESS0 counts down to the next first-level rebuild in addFirst0, and ACCESS2 is the
         * value it is reset to. ACCESS2 grows by one per rebuild, so each rebuild waits longer
         * than the last.
         */
        private int ACCESS0 = 61;
        private int ACCESS1 = 15;
        private int ACCESS2 = 61;
        /**
         * Size cap checked by addFirst0 and addLast0. Reaching it throws an Error instead of
         * letting ACCESS6 overflow.
         */
        private long ACCESS5 = Long.MAX_VALUE;
        private long ACCESS6;
        private Node ACCESS8;
        private Node ACCESS9;
        private Node ACCESS10;
        private Node ACCESS11;
        private IndexNode1 ACCESS12;
        private IndexNode2 ACCESS13;
        /**
         * Receives nodes through putAll in addListNode and put in addFirst0.
         */
        private final ListNode<E, Node> ACCESS16;

        /**
         * ACCESS00 is the previous node, ACCESSA1 the next node and ACCESSA2 the item.
         * ACCESS33/ACCESS55 form the first-level entry and its count, and ACCESS66/ACCESS99 the
         * second-level entry and its count.
         */
        private class Node {
            private Node ACCESS00;
            private E ACCESSA2;
            private Node ACCESSA1;
            private IndexNode1 ACCESS33;
            private long ACCESS55;
            private IndexNode2 ACCESS66;
            private long ACCESS99;

            private Node(E item) {
                ACCESSA2 = item;
            }
        }

        /**
         * Entries are shared objects: many nodes hold the same IndexNode1 or IndexNode2, so
         * assigning its node field retargets all of them at once.
         */
        private class IndexNode1 {
            private Node node;

            private IndexNode1(Node index) {
                node = index;
            }
        }

        private class IndexNode2 {
            private Node node;

            private IndexNode2(Node index) {
                node = index;
            }
        }

        // Steps 20 nodes back.
        private Node getPrev20(Node current) {
            current = current.ACCESS00;
            current = current.ACCESS00;
            current = current.ACCESS00;
            current = current.ACCESS00;
            current = current.ACCESS00;
            current = current.ACCESS00;
            current = current.ACCESS00;
            current = current.ACCESS00;
            current = current.ACCESS00;
            current = current.ACCESS00;
            current = current.ACCESS00;
            current = current.ACCESS00;
            current = current.ACCESS00;
            current = current.ACCESS00;
            current = current.ACCESS00;
            current = current.ACCESS00;
            current = current.ACCESS00;
            current = current.ACCESS00;
            current = current.ACCESS00;
            return current.ACCESS00;
        }

        // Steps 6 nodes back.
        private Node getPrev6(Node current) {
            current = current.ACCESS00;
            current = current.ACCESS00;
            current = current.ACCESS00;
            current = current.ACCESS00;
            current = current.ACCESS00;
            return current.ACCESS00;
        }

        // Steps 20 nodes forward.
        private Node getNext20(Node current) {
            current = current.ACCESSA1;
            current = current.ACCESSA1;
            current = current.ACCESSA1;
            current = current.ACCESSA1;
            current = current.ACCESSA1;
            current = current.ACCESSA1;
            current = current.ACCESSA1;
            current = current.ACCESSA1;
            current = current.ACCESSA1;
            current = current.ACCESSA1;
            current = current.ACCESSA1;
            current = current.ACCESSA1;
            current = current.ACCESSA1;
            current = current.ACCESSA1;
            current = current.ACCESSA1;
            current = current.ACCESSA1;
            current = current.ACCESSA1;
            current = current.ACCESSA1;
            current = current.ACCESSA1;
            return current.ACCESSA1;
        }

        // Steps 6 nodes forward.
        private Node getNext6(Node current) {
            current = current.ACCESSA1;
            current = current.ACCESSA1;
            current = current.ACCESSA1;
            current = current.ACCESSA1;
            current = current.ACCESSA1;
            return current.ACCESSA1;
        }

        /**
         * Walks count nodes forward in strides of 20, then 6, then 1. For example, 47 is covered
         * as 20 + 20 + 6 + 1. count must be non-negative, and that many successors must exist or a
         * null link is dereferenced.
         */
        private Node getlowCost1(long count, Node temp) {
            while(true) {
                if (count == 0L) {
                    return temp;
                } else if (count < 20) {
                    while(true) {
                        if (count == 0L) {
                            return temp;
                        } else if (count < 6) {
                            while(true) {
                                if (count == 0L) {
                                    return temp;
                                }
                                --count;
                                temp = temp.ACCESSA1;
                            }
                        } else {
                            temp = getNext6(temp);
                            count -= 6;
                        }
                    }
                } else {
                    temp = getNext20(temp);
                    count -= 20L;
                }
            }
        }

        /**
         * Same as getlowCost1 but follows ACCESS00, so count predecessors must exist.
         */
        private Node getlowCost2(long count, Node temp) {
            while(true) {
                if (count == 0L) {
                    return temp;
                } else if (count < 20) {
                    while(true) {
                        if (count == 0L) {
                            return temp;
                        } else if (count < 6) {
                            while(true) {
                                if (count == 0L) {
                                    return temp;
                                }
                                --count;
                                temp = temp.ACCESS00;
                            }
                        } else {
                            temp = getPrev6(temp);
                            count -= 6;
                        }
                    }
                } else {
                    temp = getPrev20(temp);
                    count -= 20L;
                }
            }
        }

        /**
         * Consumes whole second-level runs (ACCESS99 nodes per jump to ACCESS66.node) until the
         * remainder fits inside the current run.
         */
        private Node getIndexBackward(long count, Node temp) {
            while(true) {
                if (count == 0L) {
                    return temp;
                } else if (temp.ACCESS99 > count || temp.ACCESS66.node == null) {
                    // Picks the nearer end of the run. With ACCESS99 = 16, a remainder of 8 walks
                    // forward from here, while 12 starts from the run's far end and covers only 4.
                    if (count <= temp.ACCESS99 / 2 || temp.ACCESS66.node == null) {
                        return getlowCost1(count, temp);
                    }

                    return this.getIndexForward2(count, temp);
                }

                // count stays non-negative because this line runs only when ACCESS99 <= count.
                count -= temp.ACCESS99;
                temp = temp.ACCESS66.node;
            }
        }

        /**
         * Navigates using the second-level entry of temp's predecessor rather than temp's own.
         * That requires temp.ACCESS00 to exist and to carry an ACCESS66 entry.
         */
        private Node getIndexForward1(long count, Node temp) {
            if (count == 0L) {
                return temp;
            } else if (temp.ACCESS00.ACCESS66.node == null) {
                --count;
                temp = temp.ACCESS00;
            } else if (temp.ACCESS00.ACCESS66.node.ACCESS66.node == null) {
                if (count > temp.ACCESS00.ACCESS66.node.ACCESS99 + 1) {
                    count = count - temp.ACCESS00.ACCESS66.node.ACCESS99 - 1;
                    temp = temp.ACCESS00.ACCESS66.node;
                } else if (count >= temp.ACCESS00.ACCESS66.node.ACCESS99 / 2) {
                    // Turns the offset into a distance from the far end of that run. For example,
                    // ACCESS99 = 20 and count = 15 gives 6.
                    count = temp.ACCESS00.ACCESS66.node.ACCESS99 + 1 - count;
                    return getlowCost1(count, temp.ACCESS00.ACCESS66.node);
                }
            } else {
                --count;
            }

            while(true) {
                if (count == 0L) {
                    return temp;
                }

                if (count >= temp.ACCESS00.ACCESS66.node.ACCESS99) {
                    count -= temp.ACCESS00.ACCESS66.node.ACCESS99;
                    temp = temp.ACCESS00.ACCESS66.node;
                    if (count != 0L) {
                        continue;
                    }

                    return temp;
                }
                if (count == 0L) {
                    return temp;
                }

                if (count <= temp.ACCESS00.ACCESS66.node.ACCESS99 / 2) {
                    return getlowCost2(count, temp);
                }

                temp = temp.ACCESS00.ACCESS66.node;
                count = temp.ACCESS99 - count;
                return getlowCost1(count, temp);
            }
        }

        /**
         * offset is an absolute index. The search starts at the tail ACCESS9 and works from the
         * distance to the end.
         */
        private Node getIndexTailForward(long offset) {
            // The last index is answered directly. With ACCESS6 = 10, offset 9 returns ACCESS9.
            if (offset == this.ACCESS6 - 1) {
                return this.ACCESS9;
            } else {
                Node temp = this.ACCESS9;
                if (temp.ACCESS66.node == null) {
                    // Distance back from the tail. With ACCESS6 = 10 and offset 4, this gives 5
                    // steps.
                    offset = this.ACCESS6 - offset;
                    --offset;
                } else if (temp.ACCESS66.node.ACCESS66.node == null) {
                    offset = this.ACCESS6 - offset;
                    if (offset > temp.ACCESS66.node.ACCESS99) {
                        --offset;
                        offset -= temp.ACCESS66.node.ACCESS99;
                        temp = temp.ACCESS66.node;
                    } else {
                        if (offset <= temp.ACCESS66.node.ACCESS99 / 2) {
                            --offset;
                            return getlowCost2(offset, temp);
                        }

                        temp = temp.ACCESS66.node;
                        offset = temp.ACCESS99 - offset + 1;
                        return getlowCost1(offset, temp);
                    }
                }

                while(true) {
                    if (offset == 0L) {
                        return temp;
                    }

                    if (offset >= temp.ACCESS00.ACCESS66.node.ACCESS99) {
                        offset -= temp.ACCESS00.ACCESS66.node.ACCESS99;
                        temp = temp.ACCESS00.ACCESS66.node;
                        continue;
                    }

                    if (offset <= temp.ACCESS00.ACCESS66.node.ACCESS99 / 2) {
                        return getlowCost2(offset, temp);
                    }

                    temp = temp.ACCESS00.ACCESS66.node;
                    offset = temp.ACCESS99 - offset;
                    return getlowCost1(offset, temp);
                }
            }
        }

        private Node getIndexForward2(long count, Node temp) {
            // Converts an offset from temp into a distance back from the end of temp's run. With
            // ACCESS99 = 16 and count = 12, this gives 4.
            count = temp.ACCESS99 - count;
            temp = temp.ACCESS66.node;

            while(true) {
                if (count == 0L) {
                    return temp;
                }

                if (count < temp.ACCESS00.ACCESS66.node.ACCESS99) {
                    break;
                }

                if (temp.ACCESS00.ACCESS66.node.ACCESS66.node != null) {
                    count -= temp.ACCESS00.ACCESS66.node.ACCESS55;
                } else {
                    count = count - temp.ACCESS00.ACCESS66.node.ACCESS55 - 2L;
                }

                temp = temp.ACCESS00.ACCESS66.node;
            }

            if (count >= temp.ACCESS00.ACCESS66.node.ACCESS99 / 2) {
                return getlowCost2(count, temp);
            }

            temp = temp.ACCESS00.ACCESS66.node;
            count = temp.ACCESS99 - count;
            return getlowCost1(count, temp);
        }

        /**
         * Lookup by position. The first half starts from the first node using first-level jumps,
         * and the second half starts from the tail side.
         */
        private Node getIndexNode(long index) {
            // addIndex() runs first whenever ACCESS11 is not the tail, before any
            // ACCESS33/ACCESS66 entry is read below.
            if (this.ACCESS11 != this.ACCESS9) {
                addIndex();
            }

            // The original index is kept because index is consumed by the jumps, while
            // getIndexTailForward needs the absolute position.
            long temp2 = index;
            if (index < this.ACCESS6 / 2L) {
                Node temp;
                // Each first-level jump skips ACCESS55 positions. The loop stops at a node whose
                // first-level entry has no target.
                for(temp = this.ACCESS8.ACCESSA1; temp.ACCESS33.node != null; ) {
                    if (index == 0L) {
                        return temp;
                    }

                    // The target lies inside this run, so the nearer end is chosen. With ACCESS55
                    // = 40 and index 30, the search starts from the run's end with 10 remaining.
                    if (temp.ACCESS55 > index) {
                        if (index < temp.ACCESS55 / 2L) {
                            return getIndexBackward(index, temp);
                        }

                        index = temp.ACCESS55 - index;
                        temp = temp.ACCESS33.node;
                        return getIndexForward1(index, temp);
                    }

                    index -= temp.ACCESS55;
                    temp = temp.ACCESS33.node;
                    if (index == 0L) {
                        return temp;
                    }
                }

                if (index <= temp.ACCESS55 / 2L) {
                    return getIndexBackward(index, temp);
                } else {
                    return getIndexTailForward(temp2);
                }
            } else {
                // Converts to a distance back from the last node. With ACCESS6 = 100, index 97
                // becomes 2.
                index = index + 1L;
                index = this.ACCESS6 - index;
                if (this.ACCESS12.node.ACCESS55 < index) {
                    Node temp = this.ACCESS12.node;

                    index -= this.ACCESS12.node.ACCESS55;
                    while (index != temp.ACCESS00.ACCESS33.node.ACCESS55) {
                        if (temp.ACCESS00.ACCESS33.node.ACCESS55 >= index) {
                            if (index > temp.ACCESS00.ACCESS33.node.ACCESS55 / 2L) {
                                return this.getIndexBackward(temp.ACCESS00.ACCESS33.node.ACCESS55 - index, temp.ACCESS00.ACCESS33.node);
                            }

                            return this.getIndexForward1(index, temp);
                        }

                        temp = temp.ACCESS00.ACCESS33.node;
                        index -= temp.ACCESS55;
                    }

                    return temp.ACCESS00.ACCESS33.node;
                } else if (this.ACCESS9.ACCESS33.node == null) {
                    return this.ACCESS9;
                } else if (index < this.ACCESS9.ACCESS33.node.ACCESS55 / 2L) {
                    return this.getIndexTailForward(temp2);
                } else {
                    index = this.ACCESS9.ACCESS33.node.ACCESS55 - index;
                    return this.getIndexBackward(index, this.ACCESS9.ACCESS33.node);
                }
            }
        }

        /**
         * Returns null for an empty list and for index >= ACCESS6, so a null result cannot be told
         * apart from a stored null item.
         */
        private E get0(long index) {
            if (0L != this.ACCESS6 && index < this.ACCESS6) {
                Node ht = getIndexNode(index);
                return ht != null ? ht.ACCESSA2 : null;
            } else {
                return null;
            }
        }

        // Marks the 15 (or 16) nodes before the given one with a shared second-level index entry.
        private Node getSplitNode(Node temp) {
            // in starts out pointing at the given node so the check below can read it. It is
            // repointed afterwards.
            IndexNode2 in = new IndexNode2(temp);
            temp = temp.ACCESS00;
            temp.ACCESS66 = in;
            temp = temp.ACCESS00;
            temp.ACCESS66 = in;
            temp = temp.ACCESS00;
            temp.ACCESS66 = in;
            temp = temp.ACCESS00;
            temp.ACCESS66 = in;
            temp = temp.ACCESS00;
            temp.ACCESS66 = in;
            temp = temp.ACCESS00;
            temp.ACCESS66 = in;
            temp = temp.ACCESS00;
            temp.ACCESS66 = in;
            temp = temp.ACCESS00;
            temp.ACCESS66 = in;
            temp = temp.ACCESS00;
            temp.ACCESS66 = in;
            temp = temp.ACCESS00;
            temp.ACCESS66 = in;
            temp = temp.ACCESS00;
            temp.ACCESS66 = in;
            temp = temp.ACCESS00;
            temp.ACCESS66 = in;
            temp = temp.ACCESS00;
            temp.ACCESS66 = in;
            temp = temp.ACCESS00;
            temp.ACCESS66 = in;
            temp = temp.ACCESS00;
            temp.ACCESS66 = in;
            // Still tests the given node, because in.node is only reassigned after this block. A
            // nonzero ACCESS55 or an ACCESS33 entry without a target adds a 16th node.
            if (in.node.ACCESS55 > 0L || in.node.ACCESS33.node == null) {
                temp = temp.ACCESS00;
                temp.ACCESS66 = in;
            }

            // The entry ends up pointing at the farthest node marked, which is also returned.
            // Callers then give that node a fresh entry and an ACCESS99 of 15.
            in.node = temp;
            return temp;
        }

        /**
         * ACCESS10 remembers the last node already handed to ACCESS16, so only nodes after it are
         * passed on.
         */
        private void addListNode() {
            if (this.ACCESS9 != this.ACCESS10) {
                Node temp;
                if (this.ACCESS10 != null) {
                    temp = this.ACCESS10;
                } else {
                    temp = this.ACCESS8;
                }

                // ACCESS10 advances only after a hand-over, so nothing is recorded when there is
                // no node after the starting point.
                if (temp.ACCESSA1 != null) {
                    ACCESS16.putAll(temp.ACCESSA1);
                    this.ACCESS10 = this.ACCESS9;
                }

            }
        }

        private boolean addFirst0(Node newNode) {
            // ACCESS6 is read as the current count, so the check fires before the node is linked.
            if (ACCESS6 >= ACCESS5) {
                throw new Error("size exceeds maximum");
            }
            // This branch links after ACCESS9, which places the node first only when ACCESS9 is
            // the head ACCESS8 itself.
            if (this.ACCESS8.ACCESSA1 == null) {
                this.ACCESS9.ACCESSA1 = newNode;
                newNode.ACCESS00 = this.ACCESS9;
                this.ACCESS9 = newNode;
            } else {
                newNode.ACCESSA1 = this.ACCESS8.ACCESSA1;
                newNode.ACCESS00 = this.ACCESS8;
                // Must run before the next line, which overwrites the ACCESS8.ACCESSA1 reference
                // read here.
                this.ACCESS8.ACCESSA1.ACCESS00 = newNode;
                this.ACCESS8.ACCESSA1 = newNode;
            }

            // Index entries are adjusted only when the list already held nodes and ACCESS11 is
            // set. addIndex() brings them current first.
            if (0 < ACCESS6 && this.ACCESS11 != null) {
                this.addIndex();
                // The new node takes over its successor's first-level run with one more node, and
                // the successor's count drops to 0. For example, 40 becomes 41 on the new node.
                newNode.ACCESS33 = newNode.ACCESSA1.ACCESS33;
                newNode.ACCESS55 = newNode.ACCESSA1.ACCESS55 + 1L;
                newNode.ACCESSA1.ACCESS55 = 0L;
                if (newNode.ACCESS33.node != null) {
                    newNode.ACCESSA1.ACCESS33 = newNode.ACCESSA1.ACCESSA1.ACCESS33;
                    newNode.ACCESSA1.ACCESS33.node = newNode;
                    newNode.ACCESS33.node.ACCESS00.ACCESS33.node = newNode;
                    newNode.ACCESS66 = newNode.ACCESSA1.ACCESS66;
                    newNode.ACCESS99 = newNode.ACCESSA1.ACCESS99 + 1L;
                    newNode.ACCESSA1.ACCESS66 = newNode.ACCESSA1.ACCESSA1.ACCESS66;
                    newNode.ACCESSA1.ACCESS66.node = newNode;
                    newNode.ACCESSA1.ACCESS99 = 0L;
                    if (newNode.ACCESS66.node != null) {
                        // Runs longer than 30 are cut: getSplitNode carves off 15 (or 16) nodes
                        // under a new entry. For example, 31 leaves 16 here and 15 on the split
                        // node.
                        if (newNode.ACCESS99 > 30L) {
                            Node temp = getSplitNode(newNode.ACCESS66.node);
                            temp.ACCESS66 = new IndexNode2(newNode.ACCESS66.node);
                            newNode.ACCESS66.node = temp;
                            temp.ACCESS99 = 15L;
                            newNode.ACCESS99 = newNode.ACCESS99 - 15L;
                        }
                    } else if (newNode.ACCESS99 > 30L) {
                        Node temp = getSplitNode(newNode.ACCESS33.node);
                        temp.ACCESS66 = new IndexNode2((Node) null);
                        newNode.ACCESS66.node = temp;
                        temp.ACCESS99 = 15L;
                        newNode.ACCESS99 = newNode.ACCESS99 - 15L;
                    }
                } else {
                    this.ACCESS12.node = newNode;
                    newNode.ACCESSA1.ACCESS33 = this.ACCESS12;
                    // ACCESS0-- is evaluated only when the count exceeds 60, because &&
                    // short-circuits. The comparison uses the value before the decrement.
                    if (newNode.ACCESS55 > 60L && ACCESS0-- <= 0L) {
                        this.ACCESS9.ACCESS33 = new IndexNode1((Node) null);
                        // Each rebuild raises the next countdown by one: 61 becomes 62, then 63.
                        this.ACCESS0 = ++this.ACCESS2;
                        this.ACCESS12 = new IndexNode1(this.ACCESS9);
                        this.ACCESS13 = new IndexNode2(this.ACCESS9);
                        if (newNode.ACCESSA1.ACCESS66.node != null) {
                            if (newNode.ACCESSA1.ACCESS66.node.ACCESS66.node != null) {
                                newNode.ACCESS66 = newNode.ACCESSA1.ACCESS66;
                                newNode.ACCESS99 = newNode.ACCESSA1.ACCESS99 + 1L;
                                newNode.ACCESSA1.ACCESS66 = newNode.ACCESSA1.ACCESSA1.ACCESS66;
                                newNode.ACCESSA1.ACCESS66.node = newNode;
                                if (this.ACCESS9.ACCESS66.node != null) {
                                    --this.ACCESS9.ACCESS66.node.ACCESS99;
                                    this.ACCESS9.ACCESS66 = new IndexNode2((Node) null);
                                } else {
                                    this.ACCESS9.ACCESS00.ACCESS66.node.ACCESS66.node = null;
                                    --this.ACCESS9.ACCESS00.ACCESS66.node.ACCESS99;
                                }
                            } else if (this.ACCESS9 != newNode.ACCESSA1.ACCESS66.node) {
                                newNode.ACCESS66 = newNode.ACCESSA1.ACCESS66;
                                newNode.ACCESS99 = newNode.ACCESSA1.ACCESS99 + 1L;
                                newNode.ACCESSA1.ACCESS66 = newNode.ACCESSA1.ACCESSA1.ACCESS66;
                                newNode.ACCESSA1.ACCESS66.node = newNode;
                                --this.ACCESS9.ACCESS66.node.ACCESS99;
                            } else {
                                newNode.ACCESS66 = new IndexNode2((Node) null);
                                newNode.ACCESS99 = newNode.ACCESSA1.ACCESS99;
                                newNode.ACCESSA1.ACCESS66 = newNode.ACCESSA1.ACCESSA1.ACCESS66;
                                newNode.ACCESSA1.ACCESS66.node = newNode;
                            }

                            newNode.ACCESSA1.ACCESS99 = 0L;
                        } else {
                            newNode.ACCESS66 = newNode.ACCESSA1.ACCESS66;
                            newNode.ACCESS99 = newNode.ACCESSA1.ACCESS99;
                            if (this.ACCESS9 != newNode.ACCESSA1) {
                                newNode.ACCESSA1.ACCESS66 = newNode.ACCESSA1.ACCESSA1.ACCESS66;
                                newNode.ACCESSA1.ACCESS66.node = newNode;
                            }

                            newNode.ACCESSA1.ACCESS99 = 0L;
                        }

                        newNode.ACCESS33.node = this.ACCESS9;
                        this.ACCESS9.ACCESS66 = new IndexNode2((Node) null);
                    } else {
                        newNode.ACCESS66 = newNode.ACCESSA1.ACCESS66;
                        newNode.ACCESS99 = newNode.ACCESSA1.ACCESS99 + 1L;
                        if (newNode.ACCESS66.node != null) {
                            newNode.ACCESSA1.ACCESS66 = newNode.ACCESSA1.ACCESSA1.ACCESS66;
                            newNode.ACCESSA1.ACCESS66.node = newNode;
                            newNode.ACCESSA1.ACCESS99 = 0L;
                            if (newNode.ACCESS99 > 30L) {
                                Node temp = getSplitNode(newNode.ACCESS66.node);
                                temp.ACCESS66 = new IndexNode2(newNode.ACCESS66.node);
                                newNode.ACCESS66.node = temp;
                                newNode.ACCESS99 = newNode.ACCESS99 - 15L;
                                temp.ACCESS99 = 15L;
                            }
                        } else if (newNode.ACCESS99 > 30L) {
                            newNode.ACCESSA1.ACCESS66 = newNode.ACCESSA1.ACCESSA1.ACCESS66;
                            newNode.ACCESSA1.ACCESS66.node = newNode;
                            newNode.ACCESSA1.ACCESS99 = 0L;
                            Node temp = getSplitNode(this.ACCESS9);
                            this.ACCESS9.ACCESS66 = this.ACCESS9.ACCESS00.ACCESS66;
                            temp.ACCESS66 = new IndexNode2((Node) null);
                            newNode.ACCESS66.node = temp;
                            newNode.ACCESS99 = newNode.ACCESS99 - 15L;
                            temp.ACCESS99 = 15L;
                            this.ACCESS13 = temp.ACCESSA1.ACCESS66;
                            this.ACCESS1 = 16;
                        } else {
                            this.ACCESS13.node = newNode;
                            newNode.ACCESSA1.ACCESS66 = this.ACCESS13;
                            newNode.ACCESSA1.ACCESS99 = 0L;
                        }
                    }
                }
            }

            // Nodes are registered with ACCESS16 only while its ACCESSB1 is positive.
            if (0 < ACCESS16.ACCESSB1) {
                ACCESS16.put(newNode.ACCESSA2, newNode, true);
            }

            return true;
        }

        /**
         * Appends after the tail without touching any index entry. That is why getIndexNode calls
         * addIndex() whenever ACCESS11 lags behind ACCESS9.
         */
        private boolean addLast0(Node newNode) {
            if (ACCESS6 >= ACCESS5) {
                throw new Error("size exceeds maximum");
            }
            this.ACCESS9.ACCESSA1 = newNode;
            newNode.ACCESS00 = this.ACCESS9;
            this.ACCESS9 = newNode;
            return true;
        }

    }

}

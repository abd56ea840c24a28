package guard.earth;

/**
 * Holds LinkedList, a linked list with two index layers over its nodes.
 **/
public final class EarthTech {
    
    public static class LinkedList<E> {
        
        /**
         * Each node can hold an IndexNode1 and an IndexNode2 wrapper, each paired with a long
         * count. When removeSkip finishes with a node, both wrappers are null and both longs are
         * -255.
         */
        private class Node {
            private Node ACCESS00, ACCESSA1;
            private E ACCESSA2;
            private IndexNode1 ACCESS33;
            private long ACCESS55;
            private IndexNode2 ACCESS66;
            private long ACCESS99;
            
            private Node(E item){
                this.ACCESSA2 = item;
            }
        }
        
        /**
         * Several nodes can hold the same IndexNode1 object, so assigning its node field changes
         * what every holder sees. removeSkip relies on this when it sets .node on a shared wrapper
         * instead of updating each node.
         */
        private class IndexNode1 {
            private Node node;

            private IndexNode1(final Node node){
                this.node = node;
            }
        }
        
        /**
         * Like IndexNode1, one IndexNode2 can be shared by several nodes, so writing its node
         * field redirects all of them at once.
         */
        private class IndexNode2 {
            private Node node;

            private IndexNode2(final Node node){
                this.node = node;
            }
        }
        
        
        /**
         * removeSkip restores these same four values in two places, so a change here must be made
         * there too.
         */
        private int ACCESS0 = 61, ACCESS1 = 15, ACCESS2 = 61, ACCESS3 = 15;
        private long ACCESS6;
        private Node ACCESS8, ACCESS9, ACCESS11;
        private IndexNode1 ACCESS12;
        private IndexNode2 ACCESS13;
        
        
        /** Updates both index layers for a node that is being removed from the list. */
        
        private void removeSkip(LinkedList<E>.Node n,boolean indexUpdate){
            // With ACCESS11 null the method returns before touching n, so n keeps its wrappers and
            // counts.
            if (ACCESS11==null)
               return;
            
            // When ACCESS6 is 1, the item of ACCESS8 is cleared and all list-level index state
            // returns to its starting values. n is reset like any finished node.
            if (ACCESS6==1){
                ACCESS8.ACCESSA2 = null;
                n.ACCESS55 = (n.ACCESS99 = -255);
                n.ACCESS33 = null;
                n.ACCESS66 = null;
                ACCESS12 = null;
                ACCESS13 = null;
                ACCESS11 = null;
                // These must match the initializers of the four fields, so this reset and the one
                // for ACCESS8.ACCESSA1 below leave the same state.
                ACCESS2 = 61; ACCESS3 = 15; ACCESS0 = 61; ACCESS1 = 15;
                return;
            }
            // addIndex runs before any of n's wrappers or counts are read, so the branches below
            // see the index state it leaves.
            if (ACCESS11!=ACCESS9)
               addIndex();
            
            // ACCESS11 never stays on n. It moves to n.ACCESS00, or to null when that is null or
            // is ACCESS8.
            if (n==ACCESS11){
                if (n.ACCESS00!=null && n.ACCESS00!=ACCESS8)
                   ACCESS11 = n.ACCESS00;
                else
                   ACCESS11 = null;
            }
            // n.ACCESS33 is dereferenced on every path from here without a null check, so it must
            // be non-null on entry. A node already reset by this method has it null.
            if (n.ACCESS55<=0 && n.ACCESS33.node!=null){
                if (n.ACCESS33.node.ACCESS33.node!=null){
                    if (n.ACCESS66.node==null){
                        if (n.ACCESS99>0){
                           n.ACCESS00.ACCESS66.node.ACCESS66.node = n.ACCESSA1;
                           n.ACCESSA1.ACCESS66 = n.ACCESS66;
                           n.ACCESSA1.ACCESS99 = n.ACCESS99 - 1;
                           if (n.ACCESS99>1)
                              n.ACCESSA1.ACCESSA1.ACCESS66.node = n.ACCESSA1;
                        }
                        else {
                           n.ACCESS00.ACCESS66.node.ACCESS66.node = null;
                           --n.ACCESS00.ACCESS66.node.ACCESS99;
                        }
                    }
                    else
                    if (n.ACCESS99>0){
                        if (n.ACCESS99>2){
                            n.ACCESSA1.ACCESS66 = n.ACCESS66;
                            n.ACCESSA1.ACCESS99 = n.ACCESS99 - 1;
                            n.ACCESSA1.ACCESSA1.ACCESS66.node = n.ACCESSA1;
                            n.ACCESS00.ACCESS66.node.ACCESS66.node = n.ACCESSA1;
                        }
                        else {
                            n.ACCESS00.ACCESS66.node.ACCESS66 = n.ACCESS66;
                            ++n.ACCESS00.ACCESS66.node.ACCESS99;
                            n.ACCESSA1.ACCESS66 = n.ACCESS00.ACCESS66;
                        }
                    }
                    else
                    if (n.ACCESS66.node.ACCESS99>2)
                       --n.ACCESS66.node.ACCESS99;
                    else
                    if (n.ACCESS66.node.ACCESS66.node!=null){
                        Node temp = n.ACCESS66.node.ACCESS66.node;
                        // n.ACCESS66.node takes over temp's count less one, so counts of 2 and 3
                        // give 4.
                        n.ACCESS66.node.ACCESS99 = n.ACCESS66.node.ACCESS99 + temp.ACCESS99 - 1;
                        n.ACCESS66.node.ACCESS66 = temp.ACCESS66;
                        if (temp.ACCESS99>0){
                            temp.ACCESS66 = temp.ACCESSA1.ACCESS66;
                            temp.ACCESS66.node = n.ACCESS66.node;
                            temp.ACCESS99 = 0;
                        }
                        else 
                           temp.ACCESS66 = new IndexNode2(n.ACCESS66.node);
                    }
                    else
                    if (n.ACCESS33.node.ACCESS55>2)
                       --n.ACCESS66.node.ACCESS99;
                    
                    // The decrement always takes effect before the test. A count of 2 becomes 1
                    // and runs the merge below. A count of 3 becomes 2, skips the merge and keeps
                    // the lowered value through the final reset of n.
                    if (1>=--n.ACCESS33.node.ACCESS55){
                        // This compares against the same -255 that the resets of n write into
                        // ACCESS55, so the two values must stay equal.
                        if ((n.ACCESS33.node.ACCESS00.ACCESS55)!=(-255)){
                            if (n.ACCESS66.node.ACCESS00.ACCESS66.node!=null){
                                n.ACCESS66.node.ACCESS66 = n.ACCESS66.node.ACCESS00.ACCESS66;
                                ++n.ACCESS66.node.ACCESS00.ACCESS66.node.ACCESS99;
                            }
                            else {
                                n.ACCESS66.node.ACCESS66 = new IndexNode2(n.ACCESS66.node.ACCESS00);
                                ++n.ACCESS66.node.ACCESS00.ACCESS99;
                            }
                            n.ACCESS66.node.ACCESS99 = 0;
                            n.ACCESS33.node.ACCESS00.ACCESS33.node.ACCESS33 = n.ACCESS33.node.ACCESS33;
                            ++n.ACCESS33.node.ACCESS00.ACCESS33.node.ACCESS55;
                            n.ACCESS33.node.ACCESS33 = n.ACCESS33.node.ACCESS00.ACCESS33;
                            n.ACCESS33.node.ACCESS55 = 0;
                        }
                        else {
                            if (n.ACCESS33.node.ACCESS33.node.ACCESS33.node!=null){
                                Node temp2 = n.ACCESS33.node.ACCESS33.node;
                                n.ACCESS66.node.ACCESS66 = temp2.ACCESS66;
                                // The counts are added, so 2 here and 3 in temp2 give 5. temp2's
                                // own count is zeroed just after.
                                n.ACCESS66.node.ACCESS99 += temp2.ACCESS99;
                                temp2.ACCESS66 = temp2.ACCESSA1.ACCESS66;
                                temp2.ACCESS66.node = n.ACCESS66.node;
                                temp2.ACCESS99 = 0;
                                temp2 = n.ACCESS33.node.ACCESS33.node;
                                // temp2's ACCESS55 plus one moves to n.ACCESS33.node, so 3 gives
                                // 4, and temp2 is then set to 0.
                                n.ACCESS33.node.ACCESS55 = temp2.ACCESS55 + 1;
                                temp2.ACCESS55 = 0;
                                n.ACCESS33.node.ACCESS33 = temp2.ACCESS33;
                                temp2.ACCESS33 = temp2.ACCESSA1.ACCESS33;
                                temp2.ACCESS33.node = n.ACCESS33.node;
                            }
                            else {
                                Node temp2 = n.ACCESS33.node.ACCESS33.node;
                                n.ACCESS66.node.ACCESS66 = temp2.ACCESS66;
                                n.ACCESS66.node.ACCESS99 += temp2.ACCESS99;
                                if (temp2.ACCESS66.node!=null){
                                   temp2.ACCESS66 = temp2.ACCESSA1.ACCESS66;
                                   temp2.ACCESS66.node = n.ACCESS66.node;
                                }
                                else {
                                    // ACCESS13 is shared, so setting its node redirects every node
                                    // holding it. temp2 then shares it only when temp2's count is
                                    // 0.
                                    ACCESS13.node = n.ACCESS66.node;
                                    if (temp2.ACCESS99>0)
                                       temp2.ACCESS66 = temp2.ACCESSA1.ACCESS66;
                                    else
                                       temp2.ACCESS66 = ACCESS13;
                                }
                                temp2.ACCESS99 = 0;
                                // ACCESS12 is shared the same way, and temp2 joins it only when
                                // its ACCESS55 is 0.
                                ACCESS12.node = n.ACCESS33.node;
                                temp2 = n.ACCESS33.node.ACCESS33.node;
                                n.ACCESS33.node.ACCESS33 = temp2.ACCESS33;
                                // As in the branch above, temp2's count plus one moves up, for
                                // example 2 gives 3.
                                n.ACCESS33.node.ACCESS55 = temp2.ACCESS55 + 1;
                                if (temp2.ACCESS55>0)
                                   temp2.ACCESS33 = temp2.ACCESSA1.ACCESS33;
                                else
                                   temp2.ACCESS33 = ACCESS12;
                                temp2.ACCESS55 = 0;
                            }
                        }
                        // This early return skips the reset at the end, so it repeats it here.
                        n.ACCESS99 = (n.ACCESS55 = -255);
                        n.ACCESS33 = null;
                        n.ACCESS66 = null;
                        return;
                    }
                }
                else {
                    if (n.ACCESS66.node==null){
                        if (n.ACCESS99>0){
                            n.ACCESSA1.ACCESS66.node = n.ACCESSA1;
                            n.ACCESSA1.ACCESS66 = n.ACCESS66;
                            n.ACCESSA1.ACCESS99 = n.ACCESS99 - 1;
                            if (0==n.ACCESS55)
                               n.ACCESS00.ACCESS66.node.ACCESS66.node = n.ACCESSA1;
                            ACCESS13.node = n.ACCESSA1;
                        }
                        else {
                            // ACCESS13 now refers to the wrapper held by n.ACCESS00, and the one
                            // it held before is dropped.
                            ACCESS13 = n.ACCESS00.ACCESS66;
                            n.ACCESS00.ACCESS66.node.ACCESS66 = n.ACCESS66;
                            --n.ACCESS00.ACCESS66.node.ACCESS99;
                        }
                    }
                    else 
                    if (n.ACCESS99>0){
                        if (n.ACCESS99>2){
                            n.ACCESS00.ACCESS66.node.ACCESS66.node = n.ACCESSA1;
                            n.ACCESSA1.ACCESS66.node = n.ACCESSA1;
                            n.ACCESSA1.ACCESS66 = n.ACCESS66;
                            n.ACCESSA1.ACCESS99 = n.ACCESS99 - 1;
                        }
                        else {
                            n.ACCESS00.ACCESS66.node.ACCESS66 = n.ACCESS66;
                            ++n.ACCESS00.ACCESS66.node.ACCESS99;
                            n.ACCESSA1.ACCESS66 = n.ACCESS00.ACCESS66;
                        }
                    }
                    else
                    if (n.ACCESS66.node.ACCESS99>2)  
                       --n.ACCESS66.node.ACCESS99;
                    else
                    if (n.ACCESS66.node.ACCESS66.node!=null){
                        Node temp2 = n.ACCESS66.node.ACCESS66.node;
                        // The new count is temp2's count plus one, so 2 gives 3.
                        n.ACCESS66.node.ACCESS99 = temp2.ACCESS99 + 1;
                        n.ACCESS66.node.ACCESS66 = temp2.ACCESS66;
                        if (temp2.ACCESS66.node!=null){
                            temp2.ACCESS66 = temp2.ACCESSA1.ACCESS66;
                            temp2.ACCESS66.node = n.ACCESS66.node;
                        }
                        else 
                        if (temp2.ACCESS99>0){
                            temp2.ACCESS66 = temp2.ACCESSA1.ACCESS66;
                            temp2.ACCESS66.node = n.ACCESS66.node;
                            ACCESS13.node = n.ACCESS66.node;
                        }
                        else {
                            temp2.ACCESS66 = new IndexNode2(n.ACCESS66.node);
                            ACCESS13 = temp2.ACCESS66;
                        }
                        temp2.ACCESS99 = 0;
                    }
                    else 
                       --n.ACCESS66.node.ACCESS99;
                    --n.ACCESS33.node.ACCESS55;
                }
            }
            else 
            if (n.ACCESS33.node!=null){
                if (n.ACCESS66.node!=null){
                    if (n.ACCESS99>2){
                        n.ACCESSA1.ACCESS66.node = n.ACCESSA1;
                        n.ACCESSA1.ACCESS66 = n.ACCESS66;
                        n.ACCESSA1.ACCESS99 = n.ACCESS99 - 1;
                    }
                    else {
                        n.ACCESSA1.ACCESS66 = n.ACCESS66.node.ACCESS66;
                        // With a non-null wrapper after n.ACCESS66.node, the count is that node's
                        // ACCESS99 plus one. Otherwise n.ACCESS99 and n.ACCESS66.node.ACCESS99 are
                        // summed less one, so 2 and 1 give 2.
                        if (n.ACCESS66.node.ACCESS66.node!=null)
                           n.ACCESSA1.ACCESS99 = n.ACCESS66.node.ACCESS99 + 1;
                        else
                           n.ACCESSA1.ACCESS99 = n.ACCESS99 + n.ACCESS66.node.ACCESS99 - 1;
                        if (n.ACCESS66.node.ACCESS99>0){
                            n.ACCESS66.node.ACCESSA1.ACCESS66.node = n.ACCESSA1;
                            n.ACCESS66.node.ACCESS66 = n.ACCESS66.node.ACCESSA1.ACCESS66;
                        }
                        else
                           n.ACCESS66.node.ACCESS66 = new IndexNode2(n.ACCESSA1);
                        n.ACCESS66.node.ACCESS99 = 0;
                    }
                }
                else
                if (n.ACCESS55>2){
                    n.ACCESSA1.ACCESS66.node = n.ACCESSA1;
                    n.ACCESSA1.ACCESS66 = n.ACCESS66;
                    n.ACCESSA1.ACCESS99 = n.ACCESS99 - 1;
                }
                // This test runs after the ACCESS55 > 2 relink. A node with ACCESS55 above 2 does
                // only that relink and continues past this block.
                if (n.ACCESS55<=2){
                    // The two sides differ by whether n is ACCESS8.ACCESSA1. Only the first
                    // dereferences n.ACCESS00.
                    if (ACCESS8.ACCESSA1!=n){
                        if (n.ACCESS00.ACCESS66.node!=null){
                            n.ACCESSA1.ACCESS66 = n.ACCESS00.ACCESS66;
                            ++n.ACCESS00.ACCESS66.node.ACCESS99;
                        }
                        else {
                            n.ACCESSA1.ACCESS66 = new IndexNode2(n.ACCESS00);
                            ++n.ACCESS00.ACCESS99;
                        }
                        n.ACCESS00.ACCESS33.node.ACCESS33 = n.ACCESS33;
                        ++n.ACCESS00.ACCESS33.node.ACCESS55;
                        n.ACCESSA1.ACCESS33 = n.ACCESS00.ACCESS33;
                    }
                    else
                    if (n.ACCESS33.node.ACCESS33.node!=null){
                        n.ACCESSA1.ACCESS66 = n.ACCESS33.node.ACCESS66;
                        n.ACCESSA1.ACCESS99 = n.ACCESS33.node.ACCESS99 + 1;
                        n.ACCESS33.node.ACCESS66 = n.ACCESS33.node.ACCESSA1.ACCESS66;
                        n.ACCESS33.node.ACCESS99 = 0;
                        n.ACCESS33.node.ACCESSA1.ACCESS66.node = n.ACCESSA1;
                        n.ACCESSA1.ACCESS33 = n.ACCESS33.node.ACCESS33;
                        n.ACCESSA1.ACCESS55 = n.ACCESS33.node.ACCESS55 + 1;
                        n.ACCESS33.node.ACCESS33 = n.ACCESS33.node.ACCESSA1.ACCESS33;
                        n.ACCESS33.node.ACCESS55 = 0;
                        n.ACCESS33.node.ACCESSA1.ACCESS33.node = n.ACCESSA1;
                    }
                    else {
                        n.ACCESSA1.ACCESS66 = n.ACCESS33.node.ACCESS66;
                        n.ACCESSA1.ACCESS99 = n.ACCESS33.node.ACCESS99 + 1;
                        if (n.ACCESS33.node.ACCESS66.node!=null){
                            n.ACCESS33.node.ACCESS66 = n.ACCESS33.node.ACCESSA1.ACCESS66;
                            n.ACCESS33.node.ACCESSA1.ACCESS66.node = n.ACCESSA1;
                        }
                        else
                        if (n.ACCESS33.node.ACCESS99>0){
                            if (n.ACCESS33.node.ACCESS99>0)
                               ACCESS13 = n.ACCESS33.node.ACCESSA1.ACCESS66;
                            else
                               ACCESS13 = new IndexNode2(n.ACCESSA1);
                            n.ACCESS33.node.ACCESS66 = ACCESS13;
                            ACCESS13.node = n.ACCESSA1;
                        }
                        else {
                            ACCESS13 = new IndexNode2(n.ACCESSA1);
                            n.ACCESS33.node.ACCESS66 = ACCESS13;
                        }
                        n.ACCESS33.node.ACCESS99 = 0;
                        n.ACCESSA1.ACCESS33 = n.ACCESS33.node.ACCESS33;
                        n.ACCESSA1.ACCESS55 = n.ACCESS33.node.ACCESS55 + 1;
                        if (n.ACCESS33.node.ACCESS55>0){
                            n.ACCESS33.node.ACCESS33 = ACCESS12;
                            ACCESS12.node = n.ACCESSA1;
                        }
                        else {
                            ACCESS12 = new IndexNode1(n.ACCESSA1);
                            n.ACCESS33.node.ACCESS33 = ACCESS12;
                        }
                        n.ACCESS33.node.ACCESS55 = 0;
                    }
                    // This early return also skips the final reset, so it repeats it.
                    n.ACCESS99 = (n.ACCESS55 = -255);
                    n.ACCESS33 = null;
                    n.ACCESS66 = null;
                    return;
                }
                // When n is ACCESS8.ACCESSA1 this step is skipped, so n.ACCESS00 is not
                // dereferenced in that case.
                if (ACCESS8.ACCESSA1!=n)
                   n.ACCESS00.ACCESS33.node.ACCESS33.node = n.ACCESSA1;
                n.ACCESSA1.ACCESS33.node = n.ACCESSA1;
                n.ACCESSA1.ACCESS33 = n.ACCESS33;
                n.ACCESSA1.ACCESS55 = n.ACCESS55 - 1;
            }
            else
            if (n.ACCESS55>0){
                if (n.ACCESS66.node!=null){
                    if (n.ACCESS99>2){
                        n.ACCESSA1.ACCESS66 = n.ACCESS66;
                        n.ACCESSA1.ACCESSA1.ACCESS66.node = n.ACCESSA1;
                        n.ACCESSA1.ACCESS99 = n.ACCESS99 - 1;
                    }
                    else
                    if (n.ACCESS66.node.ACCESS66.node!=null){
                        n.ACCESSA1.ACCESS66 = n.ACCESS66.node.ACCESS66;
                        n.ACCESSA1.ACCESS99 = n.ACCESS66.node.ACCESS99 + 1;
                        n.ACCESS66.node.ACCESSA1.ACCESS66.node = n.ACCESSA1;
                        n.ACCESS66.node.ACCESS66 = n.ACCESS66.node.ACCESSA1.ACCESS66;
                        n.ACCESS66.node.ACCESS99 = 0;
                    }
                    else {
                        n.ACCESSA1.ACCESS66 = n.ACCESS66.node.ACCESS66;
                        n.ACCESSA1.ACCESS99 = n.ACCESS66.node.ACCESS99 + 1;
                        if (n.ACCESS66.node.ACCESS99>0){
                            n.ACCESS66.node.ACCESSA1.ACCESS66.node = n.ACCESSA1;
                            n.ACCESS66.node.ACCESS66 = n.ACCESS66.node.ACCESSA1.ACCESS66;
                            n.ACCESS66.node.ACCESS99 = 0;
                        }
                        else 
                           n.ACCESS66.node.ACCESS66 = new IndexNode2(n.ACCESSA1);
                        ACCESS13 = n.ACCESS66.node.ACCESS66;
                    }
                }
                else {
                    if (n.ACCESS99>0){
                        n.ACCESSA1.ACCESS66 = n.ACCESS66;
                        if (n.ACCESS99>1)
                           ACCESS9.ACCESS66.node = n.ACCESSA1;
                        n.ACCESSA1.ACCESS99 = n.ACCESS99 - 1;
                        ACCESS13.node = n.ACCESSA1;
                    }
                }
                n.ACCESSA1.ACCESS33 = n.ACCESS33;
                n.ACCESSA1.ACCESS55 = n.ACCESS55 - 1;
                ACCESS12.node = n.ACCESSA1;
                // As above, n.ACCESS00 is only dereferenced when n is not ACCESS8.ACCESSA1.
                if (n!=ACCESS8.ACCESSA1)
                   n.ACCESS00.ACCESS33.node.ACCESS33.node = n.ACCESSA1;
            }
            else {
                if (n!=ACCESS8.ACCESSA1){
                    // This decrement happens before the > 1 test, so a count of 3 becomes 2 and
                    // takes the first branch.
                    --n.ACCESS00.ACCESS33.node.ACCESS55;
                    if (n.ACCESS00.ACCESS33.node.ACCESS55>1){
                        if (n.ACCESS00.ACCESS66.node!=null){
                            --n.ACCESS00.ACCESS66.node.ACCESS99;
                            // n.ACCESS00 gets new wrappers with a null node instead of the shared
                            // ones. The shared wrappers stay with the nodes still holding them.
                            n.ACCESS00.ACCESS66 = new IndexNode2(null);
                            ACCESS13 = new IndexNode2(n.ACCESS00);
                        }
                        else {
                            n.ACCESS00.ACCESS00.ACCESS66.node.ACCESS66.node = null;
                            --n.ACCESS00.ACCESS00.ACCESS66.node.ACCESS99;
                            ACCESS13 = new IndexNode2(n.ACCESS00);
                        }
                        n.ACCESS00.ACCESS33.node.ACCESS33.node = n.ACCESS00;
                        // Same as for the IndexNode2 wrapper: n.ACCESS00 stops sharing, and
                        // ACCESS12 is given its own wrapper on n.ACCESS00.
                        n.ACCESS00.ACCESS33 = new IndexNode1(null);
                        ACCESS12 = new IndexNode1(n.ACCESS00);
                    }
                    else {
                        ACCESS13 = n.ACCESS00.ACCESS66;
                        n.ACCESS00.ACCESS33.node.ACCESS33 = n.ACCESS33;
                        ACCESS12 = n.ACCESS00.ACCESS33;
                    }
                }
                else {
                    // This resets the same list-level fields as the ACCESS6 == 1 path, but leaves
                    // ACCESS8.ACCESSA2 untouched.
                    ACCESS2 = 61; ACCESS3 = 15; ACCESS0 = 61; ACCESS1 = 15;
                    n.ACCESS33 = null;
                    n.ACCESS66 = null;
                    ACCESS12 = null;
                    ACCESS13 = null;
                    ACCESS11 = null;
                }
            }
            // Every path that did not return earlier ends here. n leaves this method holding no
            // wrapper and with both counts at -255.
            n.ACCESS99 = (n.ACCESS55 = -255);
            n.ACCESS33 = null;
            n.ACCESS66 = null;
        }
        //end of removeSkip method
    }//end of LinkedList Class
    
 }//end of EarthTech

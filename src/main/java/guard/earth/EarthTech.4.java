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
}

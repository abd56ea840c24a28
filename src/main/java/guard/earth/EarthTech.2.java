package guard.earth;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.LockSupport;

public final class EarthTech {



    
    public static class ArrayList<E> {

        private class ACCESSAA1 {
            private Thread ACCESS00;
            private volatile int ACCESS11;

            private ACCESSAA1(Thread t) {
                this.ACCESS00 = t;
            }
        }
        private int ACCESS11100;
        private volatile int ACCESS11111;
        /**
         * No limit until setMaxSize is called.
         */
        private volatile int ACCESS0 = Integer.MAX_VALUE;
        private volatile Object[] ACCESS2;
        private final LinkedList<ArrayList<E>.ACCESSAA1> ACCESS3 = new LinkedList<>();
        private final SpinLock ACCESS6 = new SpinLock();

        public ArrayList() {
            this.ACCESS2 = new Object[8];
        }

        public ArrayList(int length) {
            this.ACCESS2 = new Object[length];
        }

        /**
         * Accepts only a positive limit not below the current size. The check and the write both
         * happen under ACCESS6.
         */
        public boolean setMaxSize(int maxSize) {
            if (maxSize > 0) {
                ACCESS6.lock();
                try {
                    if (maxSize >= ACCESS11111) {
                        this.ACCESS0 = maxSize;
                        return true;
                    }
                } finally {
                    ACCESS6.unlock();
                }
            }
            return false;
        }

        public int size() {
            return ACCESS11111;
        }

        public int remainingSize() {
            ACCESS6.lock();
            try {
                return ACCESS0 - ACCESS11111;
            } finally {
                ACCESS6.unlock();
            }
        }

        public int maxSize() {
            return ACCESS0;
        }

        public int length() {
            return ACCESS2.length;
        }

        public boolean isEmpty() {
            if (ACCESS11111 == 0)
                return true;
            return false;
        }

        public E element() {
            return get(0);
        }

        public E get() {
            return get(0);
        }

        public E getFirst() {
            return get(0);
        }

        public E getLast() {
            return peekLast();
        }
        

        /**
         * A negative index gives null. The lock-free result is kept only if it is non-null and
         * ACCESS2 was not replaced meanwhile. Otherwise, or when the index falls outside the
         * array, the read is repeated under ACCESS6.
         */
        public E get(int index) {
            if (index < 0)
                return null;
            // Lock-free read first, falls back to the locked path when the array changed.
            try {
                Object[] oldElementData = ACCESS2;
                if (oldElementData.length > index) {
                    E e = ACCESS111(oldElementData, index);
                    if ( e != null && oldElementData == ACCESS2)
                        return e;
                } else if (index >= ACCESS11111 && oldElementData == ACCESS2)
                    return null;
            } catch (ArrayIndexOutOfBoundsException e) {}
            ACCESS6.lock();
            try {
                return ACCESS000(index);
            } finally {
                ACCESS6.unlock();
            }
        }

        public E peek() {
            return get(0);
        }

        public E peekFirst() {
            return get(0);
        }
    }


}

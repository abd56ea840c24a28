package guard.earth;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.LockSupport;

public final class EarthTech {
    private static class Mutex {
        // lock state: 0 = unlocked, 1 = locked
        private final AtomicInteger ACCESS2 = new AtomicInteger();

        // head and tail of the acquire queue
        private final AtomicReference<Node> ACCESS3 = new AtomicReference<>();
        private final AtomicReference<Node> ACCESS5 = new AtomicReference<>();

        private final IsFair ACCESS6;

        // head and tail of the condition wait queue
        private volatile ACCESSBBB ACCESS0;
        private ACCESSBBB ACCESS1;

        /**
         * The name string must match the volatile int field ACCESS66 in Node exactly. newUpdater
         * throws when Mutex is initialised if the field is missing or is not a volatile int.
         */
        private static final AtomicIntegerFieldUpdater<Node> ACCESS9 =
                AtomicIntegerFieldUpdater.newUpdater(Node.class, "ACCESS66");

        private interface IsFair {
            boolean tryLock();
            boolean tryLock(Thread thread, long timeout);
            void lock();
            void lock(Thread thread);
            boolean lockInterruptibly(Thread thread);
            int lockInterruptibly(Thread thread, long timeout);
        }

        /**
         * One dummy node serves as both head and tail. An empty queue is exactly head == tail with
         * no forward link.
         */
        private Mutex(boolean fair) {
            final Node node = new Node();
            ACCESS3.set(node);
            ACCESS5.set(node);
            if(!fair){
                ACCESS6 = new Nonfair();
            }else{
                ACCESS6 = new Fair();
            }
        }

        private class Fair implements IsFair{
            @Override
            public boolean tryLock(){
                //only when nobody is queued
                if(!isNeedInQueue() && ACCESS2.get()==0 && ACCESS2.compareAndSet(0, 1)){
                    //true
                } else {
                    return false;
                }
                return true;
            }
            @Override
            public boolean tryLock(Thread thread, long time){
                if(tryLock()) {
                    return true;
                }
                //try wait/approach
                return ACCESS11A1(thread, time*1000000L);
            }
            @Override
            public void lock(){
                if(tryLock()){
                    //try lock, success
                    return;
                }
                //try wait
                ACCESSB11(Thread.currentThread());
            }
            @Override
            public void lock(Thread thread){
                if(tryLock()){
                    //try lock, success
                    return;
                }
                //try wait
                ACCESSB11(thread);
            }
            @Override
            public boolean lockInterruptibly(Thread thread){
                if (thread.isInterrupted()) {
                    return false;
                }
                if(tryLock()){
                    //true;
                }else {
                    // wait/approach
                    return ACCESSB12(thread);
                }
                return true;
            }
            @Override
            public int lockInterruptibly(Thread thread, long time){
                // A non-positive timeout returns 2 before the interrupt is checked, so it takes
                // precedence over a pending interrupt.
                if (time <= 0){
                    return 2;
                }
                if (thread.isInterrupted()) {
                    return 1;
                }
                if(tryLock()){
                    return 0;
                }else {
                    // wait/approach
                    return ACCESSB13(thread, time*1000000L);
                }
            }
        }

        private class Nonfair implements IsFair{
            @Override
            public boolean tryLock(){
                // A free lock is taken even when threads are queued.
                return ACCESS2.get()==0 && ACCESS2.compareAndSet(0, 1);
            }
            @Override
            public boolean tryLock(Thread thread, long time){
                if(ACCESS2.get()==0 && ACCESS2.compareAndSet(0, 1)) {
                    return true;
                }
                //try wait/approach
                final long end = System.nanoTime() + time*1000000L;
                boolean isExit = false;
                int spinCount = 2;
                int i;
                // Round k spins 2 + 30k times, from 2 up to 662 in round 22. The 23 rounds
                // therefore make at most 7636 onSpinWait calls before the thread joins the queue.
                for (i = 0; i < 23; i++) {
                    if(ACCESS2.get()==0 && ACCESS2.compareAndSet(0, 1)) {
                        if (isExit) {
                            thread.interrupt();
                        }
                        return true;
                    }
                    if (thread.isInterrupted()) {
                        // The interrupt is cleared while spinning and raised again once the lock
                        // is taken, so a non-interruptible acquire keeps the caller's status.
                        isExit = true;
                        Thread.interrupted();
                    }
                    // Spinning holds the monitor of the strategy object. Only one thread spins at
                    // a time and the others block here.
                    synchronized (ACCESS6) {
                        for(int j = 0; j < spinCount; ++j){
                            Thread.onSpinWait();
                        }
                    }
                    time = end - System.nanoTime();
                    if (time <= 0 ) {
                        return false;
                    }
                    // spin longer on each round, up to a cap
                    if (spinCount < 6939){
                        spinCount += 30;
                    }else{
                        spinCount = 3199;
                    }
                }
                // last resort: join the wait queue
                return ACCESS11A1(thread, time);
            }
            @Override
            public void lock(){
                //try lock
                if(ACCESS2.get()==0 && ACCESS2.compareAndSet(0, 1)) {
                    //success
                    return;
                }
                //wait/approach
                boolean isExit = false;
                int spinCount = 2;
                int i;
                final Thread thread = Thread.currentThread();
                for (i = 0; i < 23; i++) {
                    if(ACCESS2.get()==0 && ACCESS2.compareAndSet(0, 1)) {
                        //success
                        if (isExit) {
                            thread.interrupt();
                        }
                        return;
                    }
                    if (thread.isInterrupted()) {
                        isExit = true;
                        Thread.interrupted();
                    }
                    synchronized (ACCESS6) {
                        for(int j = 0; j < spinCount; ++j){
                            Thread.onSpinWait();
                        }
                    }
                    // spin longer on each round, up to a cap
                    if (spinCount < 6939){
                        spinCount += 30;
                    }else{
                        spinCount = 3199;
                    }
                }
                // last resort: join the wait queue
                ACCESSB11(thread);
            }
            @Override
            public void lock(Thread thread){
                //try lock
                if(ACCESS2.get()==0 && ACCESS2.compareAndSet(0, 1)) {
                    //success
                    return;
                }
                //wait/approach
                boolean isExit = false;
                int spinCount = 2;
                int i;
                for (i = 0; i < 23; i++) {
                    if(ACCESS2.get()==0 && ACCESS2.compareAndSet(0, 1)) {
                        //success
                        if (isExit) {
                            thread.interrupt();
                        }
                        return;
                    }
                    if (thread.isInterrupted()) {
                        isExit = true;
                        Thread.interrupted();
                    }
                    synchronized (ACCESS6) {
                        for(int j = 0; j < spinCount; ++j){
                            Thread.onSpinWait();
                        }
                    }
                    // spin longer on each round, up to a cap
                    if (spinCount < 6939){
                        spinCount += 30;
                    }else{
                        spinCount = 3199;
                    }
                }
                // last resort: join the wait queue
                ACCESSB11(thread);
            }
            @Override
            public boolean lockInterruptibly(Thread thread){
                if (thread.isInterrupted()) {
                    return false;
                }
                //try lock
                if(ACCESS2.get()==0 && ACCESS2.compareAndSet(0, 1)) {
                    //success
                    return true;
                }
                //wait/approach
                int spinCount = 2;
                int i;
                for (i = 0; i < 23; i++) {
                    if(ACCESS2.get()==0 && ACCESS2.compareAndSet(0, 1)) {
                        //success
                        return true;
                    }
                    if (thread.isInterrupted()) {
                        return false;
                    }
                    synchronized (ACCESS6) {
                        for(int j = 0; j < spinCount; ++j){
                            Thread.onSpinWait();
                        }
                    }
                    // spin longer on each round, up to a cap
                    if (spinCount < 6939){
                        spinCount += 30;
                    }else{
                        spinCount = 3199;
                    }
                }
                // last resort: join the wait queue
                return ACCESSB12(thread);
            }
            @Override
            public int lockInterruptibly(Thread thread, long time){
                if (time <= 0 ) {
                    return 2;
                }
                if (thread.isInterrupted()) {
                    return 1;
                }
                //1st try lock
                if(ACCESS2.get()==0 && ACCESS2.compareAndSet(0, 1)) {
                    return 0;
                }
                //2nd try lock
                if(ACCESS2.get()==0 && ACCESS2.compareAndSet(0, 1)) {
                    return 0;
                }
                // wait/approach
                return ACCESSB13(thread, time*1000000L);
            }
        }

        private boolean isLocked(){
            if(1 == ACCESS2.get()){
                return true;
            }else{
                return false;
            }
        }

        private boolean isExistQueue() {
            if(ACCESS3.get().ACCESS22 == null && ACCESS3.get() == ACCESS5.get()){
                return false;
            }else{
                return true;
            }
        }

        /**
         * Only forward links are followed, so a node appended but not yet linked is not found.
         */
        private boolean isExistQueue(Thread thread) {
            Node f = ACCESS3.get().ACCESS22;
            while(f != null) {
                if(thread == f.ACCESS11){
                    return true;
                }
                f = f.ACCESS22;
            }
            return false;
        }

        private boolean isNeedInQueue() {
            if(ACCESS2.get()!=0 || ACCESS3.get().ACCESS22 != null || ACCESS3.get() != ACCESS5.get() || ACCESS2.get()!=0){
                return true;
            }
            return false;
        }

        /**
         * Only the forward link is set. Nodes built here have no predecessor and must not reach
         * ACCESS888, which reads it. ACCESSB11, the only caller, never cancels.
         */
        private Node ACCESS1212(Thread thread){
            final Node node = new Node(thread);
            Node t;
            for(;;){
                t = ACCESS5.get();
                if(ACCESS5.compareAndSet(t, node)) {
                    // link forward
                    t.ACCESS22 = node;
                    return node;
                }
            }
        }

        private Node ACCESS1313(Thread thread){
            final Node node = new Node(thread);
            Node t;
            for(;;){
                t = ACCESS5.get();
                // The predecessor is set before the CAS, so it is already in place once the node
                // becomes the tail. ACCESS888 relies on it to unlink the node.
                node.ACCESS00 = t;
                if(ACCESS5.compareAndSet(t, node)) {
                    // link forward
                    t.ACCESS22 = node;
                    return node;
                }
            }
        }

        // timed acquire through the wait queue
        private boolean ACCESS11A1(Thread thread, long time) {
            final long end = System.nanoTime() + time;
            final Node node = ACCESS1313(thread);
            boolean isExit = false;
            for (;;) {
                if (node == ACCESS3.get().ACCESS22 && ACCESS2.get()==0 && ACCESS2.compareAndSet(0, 1)) {
                    // this node becomes the new head
                    ACCESS3.get().ACCESS22 = null;
                    ACCESS3.set(node);
                    node.ACCESS00 = null;
                    // clean
                    node.ACCESS11 = null;
                    if (isExit) {
                        thread.interrupt();
                    }
                    return true;
                }
                // mark the node as parked before parking
                if(0 == node.ACCESS66){
                    ACCESS9.compareAndSet(node, 0, 1);
                    // Re-checking the lock after setting the flag stops a release that saw the
                    // flag at 0 from leaving this thread parked with the lock free.
                    continue;
                }
                time = end - System.nanoTime();
                if (time <= 0) {
                    ACCESS888(node);
                    return false;
                }
                // parkNanos may return early or without cause. The deadline is checked again and
                // the loop retries the lock.
                LockSupport.parkNanos(time);
                time = end - System.nanoTime();
                if (time <= 0) {
                    ACCESS888(node);
                    return false;
                }
                // remember the interrupt and restore it once the lock is taken
                if (1 == node.ACCESS66 && thread.isInterrupted()) {
                    //reset interrupt
                    Thread.interrupted();
                    if (!isExit) {
                        isExit = true;
                    }
                }
            }
        }

        private void ACCESSB19(){
            ACCESS6.lock();
        }

        private void ACCESSB11(Thread thread){
            final Node node = ACCESS1212(thread);
            boolean isExit = false;
            for (;;) {
                // Only the node right behind the head may take the lock, so queued threads acquire
                // in arrival order. A non-queued thread can still take a lock freed in between.
                if (node == ACCESS3.get().ACCESS22 && ACCESS2.get()==0 && ACCESS2.compareAndSet(0, 1)) {
                    // this node becomes the new head
                    ACCESS3.get().ACCESS22 = null;
                    ACCESS3.set(node);
                    if (isExit) {
                        thread.interrupt();
                    }
                    return;
                }
                // mark the node as parked before parking
                if(0 == node.ACCESS66){
                    ACCESS9.compareAndSet(node, 0, 1);
                    // The continue makes the lock be checked again after the flag becomes 1. A
                    // release that ran while the flag was still 0 did not unpark this thread, so
                    // parking at once could sleep while the lock is free.
                    continue;
                }
                // remember the interrupt and restore it once the lock is taken
                if (thread.isInterrupted()) {
                    //reset interrupt
                    Thread.interrupted();
                    if (!isExit) {
                        isExit = true;
                    }
                }
                // The interrupt status was cleared above because park returns at once while it is
                // set. Left set, this loop would spin without sleeping.
                LockSupport.park();
            }
        }

        private boolean ACCESSB12(Thread thread) {
            final Node node = ACCESS1313(thread);
            for (;;) {
                if (node == ACCESS3.get().ACCESS22 && ACCESS2.get()==0 && ACCESS2.compareAndSet(0, 1)) {
                    // this node becomes the new head
                    ACCESS3.get().ACCESS22 = null;
                    ACCESS3.set(node);
                    node.ACCESS00 = null;
                    // clean
                    node.ACCESS11 = null;
                    return true;
                }
                // mark the node as parked before parking
                if(0 == node.ACCESS66){
                    ACCESS9.compareAndSet(node, 0, 1);
                    continue;
                }
                LockSupport.park();
                // The interrupt status is left set on return, so the caller can still see it.
                if (thread.isInterrupted()) {
                    ACCESS888(node);
                    return false;
                }
            }
        }

        // returns 0 when locked, 1 when interrupted, 2 on timeout
        private int ACCESSB13(Thread thread, long time) {
            final long end = System.nanoTime() + time;
            final Node node = ACCESS1313(thread);
            int isExit = 0;
            for (;;) {
                if (node == ACCESS3.get().ACCESS22 && ACCESS2.get()==0 && ACCESS2.compareAndSet(0, 1)) {
                    // this node becomes the new head
                    ACCESS3.get().ACCESS22 = null;
                    ACCESS3.set(node);
                    node.ACCESS00 = null;
                    // clean
                    node.ACCESS11 = null;
                    return isExit;
                }
                // mark the node as parked before parking
                if(0 == node.ACCESS66){
                    ACCESS9.compareAndSet(node, 0, 1);
                    continue;
                }
                time = end - System.nanoTime();
                if (time <= 0) {
                    isExit = 2;
                } else {
                    LockSupport.parkNanos(time);
                    time = end - System.nanoTime();
                    if (time <= 0) {
                        isExit = 2;
                    } else if (thread.isInterrupted()) {
                        isExit = 1;
                    }
                }
                if (isExit != 0) {
                    ACCESS888(node);
                    return isExit;
                }
            }
        }

        private void ACCESS116(){
            // The state is cleared before the queue is read, so any waiter that checks after this
            // point finds the lock free.
            ACCESS2.set(0);
            final Node n = ACCESS3.get().ACCESS22;
            if (n != null && !n.ACCESS33) {
                // Only a node whose flag is 1 is woken. A node still at 0 has not parked yet and
                // will see the free lock on its re-check.
                if (1 == n.ACCESS66) {
                    ACCESS112(n);
                }
            }
        }

        private void ACCESS112(Node n){
            if(n != null && !n.ACCESS33){
                if(1 == n.ACCESS66){
                    // only the first node in the queue is woken
                    if(n != ACCESS3.get().ACCESS22) {
                        return;
                    }
                    // Resetting the flag to 0 makes the woken thread set it again and retry the
                    // lock before it can park a second time.
                    ACCESS9.compareAndSet(n, 1, 0);
                    // The node is checked again because it may have taken the lock and become head
                    // after the first check.
                    if(n != ACCESS3.get().ACCESS22) {
                        return;
                    }
                    LockSupport.unpark(n.ACCESS11);
                }
            }
        }

        /**
         * The caller must hold the lock, because ACCESS116 releases it unconditionally.
         */
        private void ACCESSB18(Thread thread) {
            final ACCESSAAA waiter =new ACCESSAAA(thread);
            // The waiter is queued before the lock is released, so a signal sent just after the
            // release still finds it.
            ACCESS555(waiter);
            ACCESS116();
            boolean isExit = false;
            while (waiter.ACCESS11.get() == 0) {
                LockSupport.park();
                if (thread.isInterrupted()) {
                    Thread.interrupted();
                    if (!isExit) {
                        isExit = true;
                    }
                }
            }
            //signalled, take the lock again
            ACCESSB11(thread);
            if (isExit && !thread.isInterrupted())
                thread.interrupt();
        }

        private boolean ACCESSB19(Thread thread, long time) {
            if (time <= 0) {
                ACCESS116();
                return false;
            }
            final long end = System.nanoTime() + time;
            final ACCESSAAA waiter =new ACCESSAAA(thread);
            ACCESS555(waiter);
            ACCESS116();
            boolean isExit = false;
            while (waiter.ACCESS11.get() == 0) {
                time = end - System.nanoTime();
                if (time <= 0) {
                    // The CAS on the waiter's own flag decides between timeout and signal. If it
                    // fails, a signal already chose this waiter, so it is handed to another waiter
                    // instead of being lost.
                    if (!waiter.ACCESS11.compareAndSet(0, 1))
                        ACCESS111();
                    return false;
                } else {
                    LockSupport.parkNanos(time);
                    time = end - System.nanoTime();
                    if (time <= 0) {
                        if (!waiter.ACCESS11.compareAndSet(0, 1))
                            ACCESS111();
                        return false;
                    } else if (thread.isInterrupted()) {
                        Thread.interrupted();
                        if (!isExit) {
                            isExit = true;
                        }
                    }
                }
            }
            // The finally restores the interrupt whether the lock is taken again or not.
            try {
                //signalled, take the lock again
                return ACCESS11A1(thread, time);
            } finally {
                if (isExit && !thread.isInterrupted())
                    thread.interrupt();
            }
        }

        private boolean ACCESSB20(Thread thread) {
            if (thread.isInterrupted()) {
                ACCESS116();
                return false;
            }
            final ACCESSAAA waiter =new ACCESSAAA(thread);
            ACCESS555(waiter);
            ACCESS116();
            for(;;) {
                if (waiter.ACCESS11.get() != 0 ) {
                    //signalled, take the lock again
                    return ACCESSB12(thread);
                } else {
                    LockSupport.park();
                    if(thread.isInterrupted()){
                        // pass an already taken signal on to the next waiter
                        if(!waiter.ACCESS11.compareAndSet(0, 1))
                            ACCESS111();
                        return false;
                    }
                }
            }
        }

        // returns 0 when locked, 1 when interrupted, 2 on timeout
        private int ACCESSB21(Thread thread, long time) {
            if (time <= 0) {
                ACCESS116();
                return 2;
            }
            if (thread.isInterrupted()) {
                ACCESS116();
                return 1;
            }
            final long end = System.nanoTime() + time;
            final ACCESSAAA waiter =new ACCESSAAA(thread);
            ACCESS555(waiter);
            ACCESS116();
            int isExit = 0;
            for(;;) {
                if (waiter.ACCESS11.get() != 0 ) {
                    break;
                } else {
                    time = end - System.nanoTime();
                    if (time <= 0) {
                        isExit = 2;
                    } else {
                        LockSupport.parkNanos(time);
                        time = end - System.nanoTime();
                        if (time <= 0) {
                            isExit = 2;
                        } else if (thread.isInterrupted()) {
                            isExit = 1;
                        }
                    }
                    if (isExit != 0) {
                        // pass an already taken signal on to the next waiter
                        if(!waiter.ACCESS11.compareAndSet(0, 1))
                            ACCESS111();
                        return isExit;
                    }
                }
            }
            // Reacquiring shares the deadline of the wait, so the whole call never waits longer
            // than the time given.
            return ACCESSB13(thread, time);
        }

        /**
         * Entries are walked without being removed. The first waiter whose flag is still 0 is
         * woken, and waiters already taken are passed over.
         */
        private synchronized void ACCESS111() {
            ACCESSBBB h = ACCESS0;
            if (h == null)
                return;
            while (h != null) {
                ACCESSAAA waiter = h.ACCESS00;
                if (waiter == null)
                    break;
                if (waiter.ACCESS11.get() == 0 && waiter.ACCESS11.compareAndSet(0, 1)) {
                    LockSupport.unpark(waiter.ACCESS00);
                    break;
                }
                h = h.ACCESS11;
            }
        }

        private void ACCESS222() {
            // ACCESS0 is volatile, so this check outside the monitor sees the latest head. It is
            // repeated under the monitor before any entry is removed.
            if (ACCESS0 != null) {
                synchronized (this) {
                    do {
                        ACCESSAAA waiter;
                        if (ACCESS0 != null) {
                            waiter = ACCESS666();
                        } else
                            break;
                        // A waiter whose flag is already 1 timed out, was interrupted or was
                        // signalled. It is dropped and the next one is tried, so one signal wakes
                        // at most one waiting thread.
                        if (0 == waiter.ACCESS11.get() && waiter.ACCESS11.compareAndSet(0, 1)) {
                            LockSupport.unpark(waiter.ACCESS00);
                            break;
                        }
                    }while (true);
                }
            }
        }

        /**
         * Every entry is removed, and each waiter still at 0 is flagged and woken.
         */
        private void ACCESS333() {
            if (ACCESS0 != null) {
                synchronized (this) {
                    while (ACCESS0 != null) {
                        ACCESSAAA waiter = ACCESS666();
                        if (waiter.ACCESS11.get() == 0 && waiter.ACCESS11.compareAndSet(0, 1))
                            LockSupport.unpark(waiter.ACCESS00);
                    }
                }
            }
        }

        /**
         * Appending happens under the monitor. Into an empty queue, the entry becomes both head
         * and tail.
         */
        private void ACCESS555(ACCESSAAA waiter) {
            final ACCESSBBB move = new ACCESSBBB(waiter);
            synchronized (this) {
                if (ACCESS1 != null) {
                    ACCESS1.ACCESS11 = move;
                    ACCESS1 = move;
                } else {
                    ACCESS0 = ACCESS1 = move;
                }
            }
        }

        /**
         * The caller must hold the monitor, and ACCESS0 must be non-null. Removing the last entry
         * clears the tail too.
         */
        private ACCESSAAA ACCESS666() {
            ACCESSAAA x = ACCESS0.ACCESS00;
            ACCESSBBB h = ACCESS0.ACCESS11;
            ACCESS0.ACCESS00 = null;
            ACCESS0.ACCESS11 = null;
            if (h == null)
                ACCESS0 = ACCESS1 = null;
            else
                ACCESS0 = h;
            return x;
        }

        // unlinks a cancelled node and wakes its successor when needed
        private void ACCESS888(Node node){
            // The cancelled flag is set first, so a release running now skips this node. The
            // successor is woken below instead.
            node.ACCESS33 = true;
            boolean isExit = false;
            Node next = null;
            // Splicing runs under the monitor so two neighbours cancelling at once cannot rewrite
            // the same links.
            synchronized (this) {
                for (;;) {
                    if (!isExit && node == ACCESS3.get().ACCESS22) {
                        isExit = true;
                    }
                    final Node p = node.ACCESS00;
                    next = node.ACCESS22;
                    if(next != null){
                        if(p != null){
                            //backward direction
                            p.ACCESS22 = next;
                        }
                        //forward direction
                        if (next != null) {
                            next.ACCESS00 = p;
                        }
                        break;
                    }else{
                        // node is the tail: move the tail back to its predecessor
                        p.ACCESS22 = null;
                        // p must be non-null here, which holds only for nodes built by ACCESS1313.
                        // If the CAS fails, a node was appended behind this one. The loop repeats
                        // and splices it to p once its forward link is set.
                        if(ACCESS5.compareAndSet(node, p)){
                            break;
                        }else{
                            continue;
                        }
                    }
                }
            }
            // If the cancelled node was first, a release may already have skipped it. Waking the
            // next node keeps that wake-up from being lost.
            if(isExit || (next != null && next == ACCESS3.get().ACCESS22) )
            {
                ACCESS112(next);
            }
            // unlink
            node.ACCESS00 = null;
            node.ACCESS22 = null;
            node.ACCESS11 = null;
        }

        /**
         * A waiter counts as signalled once its flag moves from 0 to 1. Whoever wins that CAS
         * decides the outcome.
         */
        private class ACCESSAAA {
            private final Thread ACCESS00;
            private final AtomicInteger ACCESS11 = new AtomicInteger();

            private ACCESSAAA(Thread t) {
                this.ACCESS00 = t;
            }
        }

        private class ACCESSBBB {
            private ACCESSAAA ACCESS00;
            private ACCESSBBB ACCESS11;

            private ACCESSBBB(ACCESSAAA an) {
                this.ACCESS00 = an;
            }
        }

        private class Node{
            private Node ACCESS00;
            private Thread ACCESS11;
            private volatile Node ACCESS22;

            private volatile boolean ACCESS33;
            volatile int ACCESS66;
            private Node() {}
            private Node(Thread t) {
                this.ACCESS11 = t;
            }
        }
    }
    public interface Iterator<E> {
        boolean hasNext();
        E next();
        void remove();
    }
}

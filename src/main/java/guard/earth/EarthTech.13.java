package guard.earth;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.concurrent.atomic.LongAdder;

public final class EarthTech {
    /**
     * Buckets live in an AtomicReferenceArray. Each non-empty bucket's head node is the monitor
     * for writes to it, and null keys and values are rejected.
     */
    public static class HashMap<K,V>{
        private volatile AtomicReferenceArray<Node> ACCESS0=new AtomicReferenceArray<Node>(16);
        /**
         * Non-null only while ACCESSA3 builds a new table.
         */
        private volatile AtomicReferenceArray<Node> ACCESS1;
        /**
         * Shrink threshold, recomputed on each growth and reset by clear().
         */
        private volatile int ACCESS3 ;
        /**
         * Length of the table installed by the last growth, 16 after clear(). Growth continues
         * only while it is below ACCESS12.
         */
        private volatile long ACCESS5;
        private final TableLock ACCESS6 = new TableLock();
        /**
         * Entry count. sum() is not an atomic snapshot under concurrent updates.
         */
        private final LongAdder ACCESS8=new LongAdder();
        private final AtomicInteger ACCESS9=new AtomicInteger();
        /**
         * Holds the thread running a shrink check. It is claimed by CAS from null and released
         * with lazySet(null).
         */
        private final AtomicReference<Thread> ACCESS10=new AtomicReference<Thread>();
        /**
         * Time in milliseconds of the last failed table allocation, 0 when none. Being static, it
         * is shared by every map instance.
         */
        private static volatile long ACCESS11 ;
        private static volatile long ACCESS12;
        private class Node {
            private int ACCESS000;
            private K ACCESS111;
            volatile V ACCESS222;
            volatile Node ACCESS333;
            // 0 while the node heads a live bucket; set above 0 once the bucket head is replaced
            private int ACCESS666;
            private Node() {}
            private Node(K key,V value,int hash){
                this.ACCESS111=key;
                this.ACCESS000=hash;
                // Key and hash are plain fields. Other threads read them only after the node is
                // published through the table or a link made under the bucket lock.
                HashMap.ACCESS15.lazySet(this,value);
            }
        }
        /**
         * Inserts only if the key is absent. Returns false and keeps the existing value when the
         * key is present. Null key or value throws.
         */
        public boolean notContainsPut(K key,V value) {
            if(key==null||value==null)
                throw new NullPointerException("key or value is null");
            int hash=ACCESSA15(key.hashCode());
            int i=0;
            int findNumber=0;
            Thread thread=null;
            AtomicReferenceArray<Node> oldTable=null;
            // Built once so retries reuse the same node.
            Node newNode=new Node(key, value, hash);
            HeavyweightNode hn=null;
            for(;;) {
                // While the flag is 1, the attempt does not touch the table. ACCESSA10 is tried
                // first, otherwise ACCESSA66 with the current thread, which is looked up only
                // once.
                if(1==ACCESS6.ACCESSAA1.get())
                {
                    if (!ACCESSA10())
                    {
                        if(thread==null)
                            thread=Thread.currentThread();
                        ACCESS6.ACCESSA66(thread);
                    }
                }
                else
                {
                    oldTable=ACCESS0;
                    i=ACCESSA13(hash,oldTable.length());
                    // An empty bucket takes the node as head by CAS without locking. A lost CAS
                    // falls through to lock the winner's node.
                    if(oldTable.get(i)==null&&oldTable.compareAndSet(i, null,newNode))
                        break;
                    Node list = oldTable.get(i);
                    // The slot was emptied between the two reads, so start over.
                    if(list==null)
                        continue;
                    synchronized (list){
                        // Rechecked after taking the monitor: while this thread waited, the head
                        // may have been retired (ACCESS666 above 0) or the table replaced. In
                        // either case the block exits without break and the outer loop reads the
                        // slot again.
                        if(list.ACCESS666<=0&&oldTable==ACCESS0){
                            if (!(list instanceof HeavyweightNode)){
                                Node ll=list;
                                for (;;){
                                    if(hash == ll.ACCESS000 && key.equals(ll.ACCESS111))
                                        return false;
                                    else {
                                        if(ll.ACCESS333==null)
                                            break;
                                        ll=ll.ACCESS333;
                                        findNumber++;
                                    }
                                }
                                ll.ACCESS333 =newNode;
                                // a long chain is turned into a heavyweight bucket
                                if(findNumber>7){
                                    hn=new HeavyweightNode();
                                    // Every node, the new one included, is copied into fresh
                                    // Nodes. The old chain is left untouched for lock-free readers
                                    // still walking it.
                                    for (ll=list;ll!=null;ll=ll.ACCESS333)
                                        hn.ACCESSH22(new Node(ll.ACCESS111,ll.ACCESS222,ll.ACCESS000),ll.ACCESS000);
                                    // The old head is marked retired before the slot is replaced.
                                    // Threads blocked on its monitor then fail their recheck and
                                    // retry against the heavyweight bucket.
                                    list.ACCESS666=1;
                                    oldTable.set(i, hn);
                                    // i set to -1 marks a conversion. Only this path goes on to
                                    // consider growing the table.
                                    i=-1;
                                }
                            }
                            else{
                                boolean b=((HeavyweightNode) list).notContainsPut(newNode,hash);
                                if(b==false)
                                    return false;
                            }
                            break;
                        }
                    }
                }
            }
            // Counted after the bucket lock is released, so sum() may briefly lag the table.
            ACCESS8.increment();
            if(i ==-1){
                // Growth is tried only after a conversion, with no recent allocation failure and
                // the last resize below ACCESS12. The result is true either way.
                if(ACCESSA2() && ACCESS5 < ACCESS12) {
                    ACCESSA3(oldTable);
                    return true;
                }
            }
            return true;
        }
        /**
         * Returns the removed value, or null when the key is absent.
         */
        public V remove(K key) {
            if(key==null)
                throw new NullPointerException("key is null");
            int hash=ACCESSA15(key.hashCode());
            Thread thread=null;
            int i=0;
            // 0 means no bucket was locked, 1 means the bucket was locked and had no match, 2
            // means an entry was removed.
            int isSuccRemove=0;
            AtomicReferenceArray<Node> oldTable=null;
            V v=null;
            for(;;) {
                if(1==ACCESS6.ACCESSAA1.get())
                {
                    if (!ACCESSA10())
                    {
                        if(thread==null)
                            thread=Thread.currentThread();
                        ACCESS6.ACCESSA66(thread);
                    }
                }
                else
                {
                    oldTable=ACCESS0;
                    i=ACCESSA13(hash, oldTable.length());
                    Node list = oldTable.get(i);
                    if(list!=null){
                        synchronized(list){
                            // continue leaves the synchronized block, so the stale monitor is
                            // released before the retry.
                            if (list.ACCESS666>0||oldTable!=ACCESS0)
                                continue;
                            isSuccRemove=1;
                            if (!(list instanceof HeavyweightNode)){
                                Node p=null;
                                for(Node ll=list;ll!=null;ll=ll.ACCESS333){
                                    if(hash==ll.ACCESS000&&key.equals(ll.ACCESS111)) {
                                        v = ll.ACCESS222;
                                        isSuccRemove=2;
                                        if(list==ll) {
                                            // Removing the head retires it and makes its successor
                                            // the new head and monitor, or empties the slot when
                                            // it was the only node. Waiters on the old head then
                                            // retry.
                                            ll.ACCESS666 = 1;
                                            oldTable.set(i, list.ACCESS333);
                                        }
                                        else
                                            p.ACCESS333=ll.ACCESS333;
                                        break;
                                    }
                                    p=ll;
                                }
                            }
                            else {
                                HeavyweightNode hn=(HeavyweightNode)list;
                                if(thread==null)
                                    thread=Thread.currentThread();
                                Node tempNode=hn.remove(key,hash, thread);
                                if (tempNode!=null) {
                                    v=tempNode.ACCESS222;
                                    isSuccRemove=2;
                                    // Only an emptied heavyweight bucket sets i to -1 and leads to
                                    // the shrink check.
                                    if(0L==hn.ACCESSH0)
                                        i=-1;
                                }
                            }
                        }
                        if(2==isSuccRemove)
                        {
                            ACCESS8.decrement();
                            if(i ==-1&& ACCESSA2())
                            {
                                // Only one thread at a time runs the shrink check. Others skip it
                                // without waiting.
                                if(ACCESS10.get()==null&&ACCESS10.compareAndSet(null, thread==null?Thread.currentThread():thread)) {
                                    // Shrink only when ACCESS3 is at least 32, meaning the last
                                    // growth went above 64 slots, and the count has fallen below
                                    // it. For example, 256 slots give ACCESS3 64.
                                    if(32<=ACCESS3&&ACCESS8.sum()<ACCESS3)
                                        ACCESSA5(oldTable);
                                    ACCESS10.lazySet(null);
                                }
                            }
                            return v;
                        }
                    }
                    // The key was absent from a live, locked bucket.
                    if(1==isSuccRemove)
                        return null;
                    // The slot was empty. Absence is reported only if ACCESSA1 confirms neither
                    // the slot nor the table changed.
                    if(!ACCESSA1(list,i,oldTable))
                        return null;
                }
            }
        }
        /**
         * Removes only when both key and value match by equals.
         */
        public boolean remove(K key,V value) {
            if(key==null||value==null)
                throw new NullPointerException("key or value is null");
            int hash=ACCESSA15(key.hashCode());
            Thread thread=null;
            int i=0;
            int isSuccRemove=0;
            AtomicReferenceArray<Node> oldTable=null;
            for(;;) {
                // The argument check stays outside the try, so its NullPointerException still
                // reaches the caller. Exceptions inside an attempt restart it.
                try {
                    if(1==ACCESS6.ACCESSAA1.get())
                    {
                        if (!ACCESSA10())
                        {
                            if(thread==null)
                                thread=Thread.currentThread();
                            ACCESS6.ACCESSA66(thread);
                        }
                    }
                    else
                    {
                        oldTable=ACCESS0;
                        i=ACCESSA13(hash, oldTable.length());
                        Node list = oldTable.get(i);
                        if(list!=null){
                            synchronized(list){
                                if (list.ACCESS666>0||oldTable!=ACCESS0)
                                    continue;
                                isSuccRemove=1;
                                if (!(list instanceof HeavyweightNode)){
                                    Node p=null;
                                    for(Node ll=list;ll!=null;ll=ll.ACCESS333){
                                        if(hash==ll.ACCESS000&&key.equals(ll.ACCESS111)&&value.equals(ll.ACCESS222)) {
                                            isSuccRemove=2;
                                            if(list==ll) {
                                                ll.ACCESS666 = 1;
                                                oldTable.set(i, list.ACCESS333);
                                            }
                                            else
                                                p.ACCESS333=ll.ACCESS333;
                                            break;
                                        }
                                        p=ll;
                                    }
                                }
                                else {
                                    HeavyweightNode hn=(HeavyweightNode)list;
                                    if(thread==null)
                                        thread=Thread.currentThread();
                                    boolean b=hn.remove(key,value,hash, thread);
                                    if (b) {
                                        isSuccRemove=2;
                                        if(0L==hn.ACCESSH0)
                                            i=-1;
                                    }
                                }
                            }
                            if(2==isSuccRemove)
                            {
                                ACCESS8.decrement();
                                if(i ==-1&& ACCESSA2())
                                {
                                    if(ACCESS10.get()==null&&ACCESS10.compareAndSet(null, thread==null?Thread.currentThread():thread)) {
                                        if(32<=ACCESS3&&ACCESS8.sum()<ACCESS3)
                                            ACCESSA5(oldTable);
                                        ACCESS10.lazySet(null);
                                    }
                                }
                                return true;
                            }
                        }
                        if(1==isSuccRemove)
                            return false;
                        if(!ACCESSA1(list,i,oldTable))
                            return false;
                    }
                }
                catch(ArrayIndexOutOfBoundsException e) {
                    continue;
                }
                catch (NullPointerException e) {
                    continue;
                }
            }
        }
        /**
         * Removes every entry whose value equals value and returns how many were removed. The scan
         * runs between ACCESSA22 and ACCESSA33.
         */
        public long removeAll(V value) {
            if(value==null)
                throw new NullPointerException("key or value is null");
            Node p=null;
            Node first=null;
            Node node=null;
            long removeNumber1=0;
            long removeNumber2=0;
            boolean isRemvoe=false;
            ACCESS6.ACCESSA22();
            try {
                int length=ACCESS0.length();
                for (int i=0;i<length;i++) {
                    Node list = ACCESS0.get(i);
                    if (list != null) {
                        synchronized (list) {
                            // The head changed while waiting. i-- plus the loop increment revisits
                            // the same slot.
                            if(list!=ACCESS0.get(i)) {
                                i --;
                                continue;
                            }
                            else if (list.ACCESS666>0)
                                continue;
                            else if (!(list instanceof HeavyweightNode)) {
                                for(Node ll=list;;ll=ll.ACCESS333){
                                    if(ll==null) {
                                        // End of the chain: the slot is rewritten only if the head
                                        // was removed, and the per-bucket state is reset for the
                                        // next bucket.
                                        if (isRemvoe)
                                            ACCESS0.set(i, first);
                                        p=null;
                                        first=null;
                                        isRemvoe=false;
                                        break;
                                    }
                                    else if(value.equals(ll.ACCESS222)) {
                                        removeNumber1++;
                                        // A matching head is retired, and the new head is the next
                                        // non-matching node. p stays null across leading matches,
                                        // so those nodes are not relinked one by one.
                                        if(list==ll) {
                                            ll.ACCESS666 = 1;
                                            // the new head is the first following node that does not match
                                            for(node=ll.ACCESS333; node != null && value.equals(node.ACCESS222);node=node.ACCESS333)
                                                ;
                                            first=node;
                                            isRemvoe=true;
                                        }
                                        else if(p!=null)
                                            p.ACCESS333=ll.ACCESS333;
                                    }
                                    else
                                        p=ll;
                                }
                            }
                            else {
                                HeavyweightNode hn=(HeavyweightNode) list;
                                removeNumber2=hn.removeAll(value);
                                if(removeNumber2!=0L) {
                                    removeNumber1+=removeNumber2;
                                }
                            }
                        }
                    }
                }
            }
            finally {
                // Always releases what ACCESSA22 took, even if the scan throws.
                ACCESS6.ACCESSA33();
            }
            long result=removeNumber1;
            // The counter is lowered by the number removed but stops once its sum reaches 0. The
            // returned count is the full number removed.
            if(0L<removeNumber1&&0L<ACCESS8.sum()) {
                while(removeNumber1>0L) {
                    ACCESS8.decrement();
                    removeNumber1--;
                    if(0L<ACCESS8.sum())
                        continue;
                    else
                        break;
                }
            }
            return result;
        }
        public boolean containsKey(K key) {
            if(key==null)
                throw new NullPointerException("key is null");
            if(get(key)!=null)
                return true;
            return false;
        }
        /**
         * Scans without locking any bucket, so a concurrent write may or may not be seen.
         */
        public boolean containsValue(V value) {
            if(value==null)
                throw new NullPointerException("key or value is null");
            AtomicReferenceArray<Node> oldTable;
            for (;;) {
                try {
                    for (;;) {
                        oldTable=ACCESS0;
                        int length=oldTable.length();
                        loop:
                        for (int i1=0;i1<length;i1++) {
                            Node list=oldTable.get(i1);
                            if (list!=null) {
                                if(!(list instanceof HeavyweightNode))
                                    for (Node ll=list;ll!=null;ll=ll.ACCESS333) {
                                        if(value.equals(ll.ACCESS222))
                                            return true;
                                    }
                                else {
                                    HeavyweightNode hn=(HeavyweightNode) list;
                                    if(hn.containsValue(value))
                                        return true;
                                }
                            }
                            else
                                continue loop;
                        }
                        // scan again if the table was replaced meanwhile
                        if(oldTable==ACCESS0)
                            return false;
                    }
                }
                catch(ArrayIndexOutOfBoundsException | NullPointerException e) {
                    continue;
                }
            }
        }
        /**
         * Replaces the value only when the current value equals expect. The write happens under
         * the bucket lock into a volatile field.
         */
        public boolean compareAndSwap(K key,V expect,V update) {
            if(key==null||expect==null||update==null)
                throw new NullPointerException("parameter is null");
            int hash=ACCESSA15(key.hashCode());
            int i=0;
            int isSuccRemove=0;
            Thread thread=null;
            AtomicReferenceArray<Node> oldTable=null;
            for (;;) {
                if(1==ACCESS6.ACCESSAA1.get())
                {
                    if (!ACCESSA10())
                    {
                        if(thread==null)
                            thread=Thread.currentThread();
                        ACCESS6.ACCESSA66(thread);
                    }
                }
                else
                    try {
                        oldTable=ACCESS0;
                        i=ACCESSA13(hash, oldTable.length());
                        Node list=oldTable.get(i);
                        if(list!=null) {
                            synchronized(list){
                                if (list.ACCESS666>0||oldTable!=ACCESS0)
                                    continue;
                                isSuccRemove=1;
                                if (!(list instanceof HeavyweightNode)) {
                                    for(Node ll=list;ll!=null;ll=ll.ACCESS333){
                                        if(hash==ll.ACCESS000&&key.equals(ll.ACCESS111)&&expect.equals(ll.ACCESS222)) {
                                            ll.ACCESS222=update;
                                            return true;
                                        }
                                    }
                                }
                                else {
                                    HeavyweightNode hn=(HeavyweightNode)list;
                                    // A heavyweight bucket decides the result itself.
                                    return hn.compareAndSwap(key,expect,update,hash);
                                }
                            }
                        }
                        if(1==isSuccRemove)
                            return false;
                        if(!ACCESSA1(list,i,oldTable))
                            return false;
                    }
                    catch(ArrayIndexOutOfBoundsException e) {
                        continue;
                    }
                    catch (NullPointerException e) {
                        continue;
                    }
            }
        }
        public void clear() {
            Node node=new Node();
            // One shared placeholder with ACCESS666 3 fills every slot of the old table. Any
            // thread still using that table sees a retired head and retries.
            node.ACCESS666=3;
            ACCESS6.ACCESSA22();
            try {
                int length=ACCESS0.length();
                for (int l=0;l<length;l++) {
                    Node list=ACCESS0.get(l);
                    if (list!=null){
                        synchronized(list) {
                            if (list.ACCESS666<=0&&list==ACCESS0.get(l)) {
                                // The live head is retired before the slot changes, matching the
                                // recheck done by writers.
                                list.ACCESS666=3;
                                ACCESS0.set(l, node);
                            }
                            else
                                l --;
                        }
                    }
                    else {
                        // An empty slot is filled by CAS so that no insert can land in it. A lost
                        // race revisits the same slot.
                        if (!ACCESS0.compareAndSet(l, null, node))
                            l --;
                    }
                }
                ACCESS5 = 16;
                ACCESS10.lazySet(null);
                ACCESS9.lazySet(0);
                ACCESS11=0L;
                ACCESS3 = 0;
                ACCESS8.reset();
                // The fresh 16-slot table is installed last, after the counters are reset.
                ACCESS0=new AtomicReferenceArray<Node>(16);
            }
            finally{
                ACCESS6.ACCESSA33();
            }
        }
        public Map<K,V> toMap() {
            Map<K,V>map=new Map<>();
            ACCESS6.ACCESSA22();
            try {
                AtomicReferenceArray<Node> oldTable=ACCESS0;
                int length=oldTable.length();
                for (int i=0;i<length;i++) {
                    Node list = oldTable.get(i);
                    if (list != null) {
                        synchronized (list) {
                            // A retired head means the slot was replaced, so i-- rereads the same
                            // slot.
                            if (list.ACCESS666 > 0) {
                                i -- ;
                                continue;
                            }
                            else if (!(list instanceof HeavyweightNode))
                                for (Node ll=list;ll!=null;ll=ll.ACCESS333)
                                    map.put(ll.ACCESS111,ll.ACCESS222);
                            else {
                                HeavyweightNode hn=(HeavyweightNode)list;
                                hn.addMap(map);
                            }
                        }
                    }
                }
            }
            finally {
                ACCESS6.ACCESSA33();
            }
            return map;
        }
        // true when the bucket or the table changed and the caller has to retry
        private boolean ACCESSA1(Node list,int i,AtomicReferenceArray<Node> oldTable) {
            // Returns false only when no build is in progress, the flag is not 1, the table is
            // unchanged, and the slot still holds the same unretired head (or is still empty).
            if(ACCESS1==null&&1!=ACCESS6.ACCESSAA1.get()&&oldTable==ACCESS0) {
                AtomicReferenceArray<Node> oldTable2= ACCESS0;
                int length=oldTable2.length();
                if(list!=null) {
                    if(list.ACCESS666>0)
                        return true;
                    if(length>i&&list==oldTable2.get(i))
                        ;
                    else
                        return true;
                }
                else {
                    if(length>i&&oldTable2.get(i)==null)
                        ;
                    else
                        return true;
                }
                if (oldTable!=ACCESS0)
                    return true;
             return false;
            }
            else
                return true;
        }
        // no resize within one second after a failed table allocation
        private boolean ACCESSA2() {
            // ACCESS11 is 0 when no allocation failure has been recorded.
            if (0L!=ACCESS11&& (System.currentTimeMillis()-ACCESS11< 1000L))
                return false;
            else
                return true;
        }
        /**
         * Grows the table. Only the thread granted the lock by ACCESS6.ACCESS00() does the work.
         */
        private void ACCESSA3(AtomicReferenceArray<Node> oldTable) {
            if (ACCESS6.ACCESS00()) {
                try {
                    // Rechecked under the lock because another thread may already have resized.
                    if (oldTable!=ACCESS0|| ACCESS1!=null|| ACCESS5 >= ACCESS12)
                        return;
                    AtomicReferenceArray<Node> newTable=null;
                    int oldLength=ACCESS0.length();
                    long s= ACCESS8.sum();
                    int newLenth=oldLength*2;
                    // No growth unless the count exceeds double the current length. For example,
                    // 16 slots with 32 entries stay as they are.
                    if (s<=newLenth) {
                        ACCESS9.set(0);
                        return;
                    }
                    // New length is twice the smallest power of two at or above s, and at least
                    // 64. For example, 40 entries give 128 and 100 give 256. Above 536870912
                    // entries it stays at double the old length.
                    if (s<=32L)
                        newLenth=64;
                    else if (s<=64L)
                        newLenth=128;
                    else if (s<=128L)
                        newLenth=256;
                    else if (s<=256L)
                        newLenth=512;
                    else if (s<=512L)
                        newLenth=1024;
                    else if (s<=1024L)
                        newLenth=2048;
                    else if (s<=2048L)
                        newLenth=4096;
                    else if (s<=4096L)
                        newLenth=8192;
                    else if (s<=8192L)
                        newLenth=16384;
                    else if (s<=16384L)
                        newLenth=32768;
                    else if (s<=32768L)
                        newLenth=65536;
                    else if (s<=65536L)
                        newLenth=131072;
                    else if (s<=131072L)
                        newLenth=262144;
                    else if (s<=262144L)
                        newLenth=524288;
                    else if (s<=524288L)
                        newLenth=1048576;
                    else if (s<=1048576L)
                        newLenth=2097152;
                    else if (s<=2097152L)
                        newLenth=4194304;
                    else if (s<=4194304L)
                        newLenth=8388608;
                    else if (s<=8388608L)
                        newLenth=16777216;
                    else if (s<=16777216L)
                        newLenth=33554432;
                    else if (s<=33554432L)
                        newLenth=67108864;
                    else if (s<=67108864L)
                        newLenth=134217728;
                    else if (s<=134217728L)
                        newLenth=268435456;
                    else if (s<=268435456L)
                        newLenth=536870912;
                    else if (s<=536870912L)
                        newLenth=1073741824;
                    try {
                        // A Throwable here, such as OutOfMemoryError, falls back to doubling. If
                        // that fails too, the time is recorded, and ACCESSA2 then refuses growth
                        // for one second.
                        newTable= new AtomicReferenceArray<Node>(newLenth);
                    } catch (Throwable e1) {
                        newLenth=oldLength*2;
                        try {
                            newTable= new AtomicReferenceArray<Node>(newLenth);
                        } catch (Throwable e2) {
                            ACCESS11 =System.currentTimeMillis();
                            return;
                        }
                    }
                    // Non-null while the new table is built, so ACCESSA1 sends absence checks back
                    // to retry.
                    ACCESS1=newTable;
                    newLenth=newTable.length();
                    newTable= ACCESSA8(newTable,oldLength);
                    ACCESS5=newLenth;
                    ACCESS1=null;
                    // A quarter of the new length above 64 slots, for example 1024 giving 256. At
                    // 64 or less it is 0, which keeps the shrink check off.
                    if (64<newLenth)
                        ACCESS3=newLenth/4;
                    else
                        ACCESS3=0;
                    // The new table is published only after ACCESS5 and ACCESS3 are set.
                    ACCESS0=newTable;
                    if(0L!=ACCESS11) {
                        ACCESS11=0L;
                    }
                } finally {
                    // Runs on every exit once the lock was obtained, early returns included.
                    ACCESS9.lazySet(0);
                    ACCESS6.ACCESSA33();
                }
                return;
            }
            // Reached when ACCESS6.ACCESS00() does not grant the lock.
            ACCESSA6(ACCESS5);
        }

    }
}

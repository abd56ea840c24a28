package guard.earth;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;
import java.util.concurrent.locks.LockSupport;

public final class EarthTech {
	/**任务线程池，一个线程多个队列(进一步细化)
	 * 1、 更高的任务抢占率，无任务线程会尝试至多10次(线程数量小于10则尝试线程总数-1次)从其它队列窃取任务。
	 * 2、 队列最大化，空闲无任务可做，会在队列中等待，随时处理任务。
	 * 3、 队列在有任务而没有线程时创建线程，线程空闲超过keepAlive时间后回收，因此不需要头疼动态增删线程。
	 * 4、 任务队列除了执行Runnable任务，还可以执行Callable任务，就是有返回值的任务，但是需要一个Future对象来接收返回值。
	 */
	public static class ThreadPool{
		/**成员队列*/
		private final ACCESS11A[] ACCESS5;
		/**queues掩码转数组下标*/
		private final int ACCESS2;
		/**锁*/
		private final Mutex ACCESS3;
		/**是否守护线程*/
		private volatile boolean ACCESS0;
		/**Node状态原子更新*/
		private static final AtomicIntegerFieldUpdater<Node> ACCESS6 = AtomicIntegerFieldUpdater.newUpdater(Node.class,
				"ACCESS00");
		/**等待线程原子更新*/
		private static final AtomicReferenceFieldUpdater<ACCESS11A,Thread> ACCESS8 = AtomicReferenceFieldUpdater.newUpdater(ACCESS11A.class,
				Thread.class,"ACCESS00");
		/**移除指定任务原子更新目标*/
		private static final AtomicReferenceFieldUpdater<ThreadPool,Object> ACCESS9 = AtomicReferenceFieldUpdater.newUpdater(ThreadPool.class,
				Object.class,"ACCESS1");
		/**移除指定任务目标，可能为Runnable，可能为Callable，也可能是Future，总之是自定义的对象*/
		private volatile Object ACCESS1;
		/**线程keepAlive纳秒*/
		private static final long ACCESS10 = 300_000_000_000L;

		public ThreadPool(int threadMaxSize){
			if(threadMaxSize < 1){
	            // A size below 1 defaults to three threads per processor.
	            int n = Runtime.getRuntime().availableProcessors() * 3;
	            if (n <= Integer.MAX_VALUE && n > 0) {
	    			threadMaxSize = n;
	            }else{
	    			threadMaxSize = Runtime.getRuntime().availableProcessors();
	            }
			}
			ACCESS2 = threadMaxSize - 1;
			ACCESS5 = new ACCESS11A[threadMaxSize];
			ThreadPool tp = this;
			for (int i = 0; i < threadMaxSize; ++i) {
				ACCESS5[i] = new ACCESS11A(i , tp);
			}
			//注意上面的设置有顺序的。
			for(int i=0;i<threadMaxSize;i++){
				ACCESS5[i].ACCESS888();
			}
			ACCESS3 = new Mutex(false);
			ACCESS0 = false;
		}
		
		/**把Runnable任务放入当前线程对应的队列中执行*/
		public void execute(Runnable r) {
			if(r==null){
				return;
			}
			Thread current = Thread.currentThread();
			ACCESS5[ACCESS1A(current)].ACCESS12(current, r);
		}

		/**创建并返回一个Future代表一个执行的任务(一般都可以在execute中解决问题)*/
		public <T> Future<T> submit(Runnable r) {
			if(r==null){
				return null;
			}
			Thread current = Thread.currentThread();
			return ACCESS5[ACCESS1A(current)].ACCESS13(current, r);
		}

		/**创建并返回一个Future代表一个执行的任务*/
		public <T> Future<T> submit(Callable<T> c) {
			if(c == null) {
				return null;
			}
			Thread current = Thread.currentThread();
			return ACCESS5[ACCESS1A(current)].ACCESS15(current, c);
		}
		
		/**设置是否守护线程*/
		public void setDaemon(boolean daemon){
			Thread thread = Thread.currentThread();
			ACCESS11A[] queueArray = ACCESS5;
			int count = queueArray.length;
			ACCESS3.ACCESSB19();
			try {
				if(daemon == ACCESS0){
					return;
				}else{
					ACCESS0 = daemon;
				}
				// The daemon flag only affects cores created by ACCESS888. Stopping every current
				// core lets the replacements pick up the new flag.
				for(int i=0; i< count; i++){
					queueArray[i].ACCESS666(thread,true);
				}
			}finally {
				ACCESS3.ACCESS116();
			}
		}
		
		/**当前线程数量*/
		public long getThreadCount(){
			int count = 0;
			ACCESS11A[] queueArray = ACCESS5;
			int n = queueArray.length;
			for(int i=0; i<n; i++){
				if(queueArray[i].ACCESS33 != null){
					count ++;
				}
			}
			return count;
		}
		
		/**准备运行任务数量*/
		public long getRunnableCount(){
			long sum = 0;
			ACCESS11A[] queueArray = ACCESS5;
			int count = queueArray.length;
			for(int i=0; i<count; i++){
				sum += queueArray[i].ACCESS11;
			}
			// A negative sum means the long overflowed, so it is clamped.
			if(sum<0){
				sum = Long.MAX_VALUE;
			}
			return sum;
		}

		/**在队列中移除任务，可能为Runnable，可能为Callable，也可能是Future，总之是自定义的对象，移除后自动toNull*/
		public boolean removeRunnable(Object o) {
			if(o == null){
				return false;
			}
			int own = ACCESS1A(Thread.currentThread());
			ACCESS11A[] queueArray = ACCESS5;
			int count = queueArray.length;
			boolean removed = false;
			ACCESS3.ACCESSB19();
			try {
				// The target is published before scanning. Whoever clears it first with
				// compare-and-set owns the removal: a queue that unlinks the node, or a worker
				// that skips it.
				ACCESS1 = o;
				if(queueArray[own].ACCESS55(o)) {
					removed = true;
				}else {
					for(int i=0; i<count; i++){
						if(own != i && queueArray[i].ACCESS55(o)) {
							removed = true;
							break;
						}
					}
				}
				//找到时target已被清空；仍未清空则在这里清空，清空失败说明任务已被工作线程跳过。
				if(ACCESS1 != null) {
					if(ACCESS9.compareAndSet(this, o, null)) {
						removed = false;
					}else {
						removed = true;
						ACCESS1 = null;
					}
				}else {
					removed = true;
				}
			}finally  {
				ACCESS3.ACCESS116();
			}
			return removed;
		}

		/**等待全部任务运行完毕*/
		public void awaitAllRunnable() {
			int spins = 30;
			ACCESS11A[] queueArray = ACCESS5;
			int count = queueArray.length;
			synchronized(ACCESS3) {
				while(true) {
					boolean existRun = false;
					LOOP_A: for(int j=0; j<2; j++) {
						for(int i=0; i<count; i++) {
							// A queue counts as busy when its core exists but is not registered as
							// waiter, or when it has tasks or its spin lock is held. Every queue
							// is checked twice to narrow the race with stealing.
							if(queueArray[i].isExistRunnable()){
								existRun = true;
								break LOOP_A;
							}
						}
					}
					if(!existRun) {
						return;
					}
					for (int i = 0; i < spins; i++) {
							Thread.onSpinWait();
					}
					// The spin grows by 30 per round and drops back to 3196 once it passes 36936.
					if (spins < 36936) {
						spins = spins + 30;
					}else {
						spins = 3196;
					}
				}
			}
		}

		/**清空线程池*/
		public void clear() {
			Thread current = Thread.currentThread();
			ACCESS11A[] queueArray = ACCESS5;
			int count = queueArray.length;
			ACCESS3.ACCESSB19();
			try{
				for(int i=0; i< count; i++){
					queueArray[i].ACCESS666(current,true);
				}
			}finally {
				ACCESS3.ACCESS116();
			}
		}

		/**清空target，成功返回true*/
		private boolean ACCESSC1(Object o) {
			return ACCESS9.compareAndSet(this, o, null);
		}
		
		/**根据线程hashCode运算出ThreadPool.queues的数组下标*/
		private int ACCESS1A(Thread thread){
			int h = thread.hashCode();
			// The high bits are folded into the low bits, and the mask keeps the index within
			// 0..ACCESS2. For example, with 8 queues h = 0x12345 gives 0x12344 & 7 = 4.
			return ACCESS2 & (h ^ (h >>> 16));
		}

		/**线程队列*/
		private class ACCESS11A{
			/**存放线程任务的单向链表*/
			private Node ACCESS22;
			/**任务线程*/
			private volatile ThreadCore ACCESS33;
			/**任务数量*/
			volatile long ACCESS11;
			/**自己在ThreadPool.queues中的下标*/
			private final int ACCESS55;
			/**简单的自旋锁*/
			private final SpinLock ACCESS99;
			/**线程池对象*/
			private final ThreadPool ACCESS66;
			/**等待者*/
			volatile Thread ACCESS00;
			
			private ACCESS11A(int index , ThreadPool pool){
				this.ACCESS55 = index;
				this.ACCESS99 = new SpinLock();
				this.ACCESS66 = pool;
			}

			private void ACCESS12(Thread thread,Runnable r) {
				ACCESS000(thread,new Node(r));
			}
			
			private <T> Future<T> ACCESS13(Thread thread,Runnable r) {
				Future<T> f = new Future<T>(new Node(r, thread), this);
				ACCESS000(thread,f.node);
				return f;
			}
			
			private <T> Future<T> ACCESS15(Thread thread,Callable<T> c) {
				Future<T> f = new Future<T>(new Node(c, thread), this);
				ACCESS000(thread,f.node);
				return f;
			}
			
			private boolean ACCESS000(Thread thread,Node node) {
				boolean isSignal = false;
				ACCESS99.lock(thread);
				try{
					if(ACCESS33 == null){
						if(ACCESS00 !=null) {
							LockSupport.unpark(ACCESS00);
							ACCESS00 = null;
						}
						ACCESS888();
					}
					// New nodes go right after the head, so the head never moves while another
					// thread holds the list.
					if(ACCESS22 == null){
						ACCESS22 = node;
					}else{
						//插入到头节点之后
						node.ACCESS33 = ACCESS22.ACCESS33;
						ACCESS22.ACCESS33 = node;
					}
					// Only the 0-to-1 transition marks a signal. Either way, the compare-and-set
					// on the waiter ensures it is unparked at most once per registration.
					if(0 == ACCESS11++){
						isSignal  = true;
					}
				}finally {
					ACCESS99.unlock();
				}
				if(isSignal) {
					thread = ACCESS00;
					if(thread != null && ACCESS8.compareAndSet(this, thread, null)) {
						LockSupport.unpark(thread);
					}
				}else if((thread = ACCESS00) != null && ACCESS8.compareAndSet(this, thread, null)) {
					LockSupport.unpark(thread);
				}
				return true;
			}
			
			/**分批取出任务，空闲会等待*/
			private Node ACCESS111(Thread thread) {
				// Stealing is tried only when this queue looks empty and its spin lock reads 0.
				if(0 == ACCESS11 && ACCESS99.ACCESS0==0) {
					Node re = ACCESS333(thread);
					if(re != null) {
						return re;
					}
				}
				ACCESS99.lock(thread);
				try {
					if(0 == ACCESS11){
						return null;
					}
					//一次取走整条链表
					ACCESS11 = 0;
					Node re = ACCESS22;
					ACCESS22 = null;
					return re;
				}finally {
					ACCESS99.unlock();
				}
			}
			
			/**窃取任务，够6个则取走6个，否则取走1个。*/
			private Node ACCESS222(Thread thread) {
				ACCESS99.lock(thread);
				try{
					if(0 == ACCESS11){
						return null;
					}
					Node re = ACCESS22;
					// The list is walked five links to reach the sixth node, and the chain is cut
					// after it. This relies on the counter matching the list length, so six or
					// more counted tasks means six real nodes.
					if(6 <= ACCESS11){
						ACCESS11 -= 6;
						Node temp = re;
						temp = temp.ACCESS33;
						temp = temp.ACCESS33;
						temp = temp.ACCESS33;
						temp = temp.ACCESS33;
						temp = temp.ACCESS33;
						ACCESS22 = temp.ACCESS33;
						temp.ACCESS33 = null;
						return re;
					}else{
						ACCESS11 -= 1;
						ACCESS22 = ACCESS22.ACCESS33;
						re.ACCESS33 = null;
						return re;
					}
				}finally {
					ACCESS99.unlock();
				}
			}
			
			private Node ACCESS333(Thread thread){
		        ACCESS11A[] th = ACCESS66.ACCESS5;
		        int index = this.ACCESS55;
		        int length = ACCESS66.ACCESS2;
		        // At most min(10, ACCESS2) other queues are tried. With 4 queues (ACCESS2 = 3)
		        // starting from index 2, the order is 3, 0, 1, and the wrap means a queue never
		        // steals from itself.
		        int forNumber = 10 < length ? 10 : ACCESS66.ACCESS2;
		        //依次尝试从其它队列窃取任务
		        for(int i=0; i<forNumber; i++){
		        	if(index < length){
		        		index++;
		        	}else{
		        		index = 0;
		        	}
		            if (0 != th[index].ACCESS11) {
		            	Node work = th[index].ACCESS222(thread);
		            	if(work != null){
		            		return work;
		            	}
		            }
		        }
		        if(0 == ACCESS11 && ACCESS99.ACCESS0==0) {
		            long time = ACCESS10;
		            long endTime = System.nanoTime() + time;
		            while(0 == ACCESS11 && ACCESS99.ACCESS0==0) {
		                // The thread registers itself as waiter first, then rechecks the condition
		                // before parking. A producer that enqueues in between therefore sees a
		                // waiter to unpark.
		                if(ACCESS00 == null) {
		                    ACCESS00 = thread;
		                    continue;
		                }
		            	LockSupport.parkNanos(time);
		                time = endTime - System.nanoTime();
		            	// After the 300 s keepAlive with still no work, the core stops itself. A
		            	// later enqueue finds no core and starts a new one.
		            	if(time <= 0 && 0 == ACCESS11 && ACCESS99.ACCESS0==0) {
		            		ACCESS666(thread, false);
		            		return null;
		            	}
		            	ThreadCore tce = ACCESS33;
		        		if(tce != null && tce.ACCESSA1) {
		        			return null;
		        		}
		            }
	            }
	            return null;
			}
			
			/**在队列中移除任务，可能为Runnable，可能为Callable，也可能是Future，总之是自定义的对象，移除后自动toNull*/
			private boolean ACCESS55(Object o) {
				if(o == null) {
					return false;
				}
				Node prev = null;
				ACCESS99.lock();
				try {
					if(0 == ACCESS11){
						return false;
					}
					for(Node h = ACCESS22; h != null; h = h.ACCESS33) {
						if(ACCESS66.ACCESS1 == null) {
							return false;
						}
						// Both equals on the task and identity with the published target must
						// hold. The compare-and-set in ACCESSC1 then decides the winner against a
						// worker that may reach the same node.
						if(o.equals(h.ACCESS22) && o == ACCESS66.ACCESS1) {
							if(ACCESSC1(o)) {
								h.ACCESS22 = null;
								if(h != ACCESS22) {
									prev.ACCESS33 = h.ACCESS33;
								}else {
									ACCESS22 = ACCESS22.ACCESS33;
								}
								// State 3 marks the task as removed. Only nodes with a submitter
								// thread, which come from submit, have anyone to wake.
								if(h.ACCESS11 != null){
									if(h.ACCESS00 == 0) {
										if(!ACCESS6.compareAndSet(h, 0, 3)) {
											h.ACCESS00 = 3;
											LockSupport.unpark(h.ACCESS11);
										}
									}else {
										h.ACCESS00 = 3;
										LockSupport.unpark(h.ACCESS11);
									}
								}
								ACCESS11--;
								return true;
							}else {
								return false;
							}
						}
						prev = h;
					}
				}finally {
					ACCESS99.unlock();
				}
				return false;
			}
			
			/**停止队列的工作线程。
			 *  @param thread 当前线程
			 *  @param isAdmin 为true时只要有线程就停止，否则只在队列没有任务时停止*/
			private void ACCESS666(Thread thread,boolean isAdmin) {
				ACCESS99.lock(thread);
				try {
					ThreadCore tce = ACCESS33;
					if(isAdmin){
						if(tce == null){
							return;
						}
					}else if(0 == ACCESS11 && tce != null){
						//停止后再添加新任务，队列发现core不在会新建core。
					}else{
						return;
					}
					tce.ACCESSA1 = true;
					LockSupport.unpark(tce);
					tce.realInterrupt();
				}finally {
					ACCESS99.unlock();
				}
			}
			
			private void ACCESS888() {
				ACCESS33 = new ThreadCore();
				if(ThreadPool.this.ACCESS0){
					ACCESS33.setDaemon(ThreadPool.this.ACCESS0);
				}
				ACCESS33.start();
			}
			
			private boolean isExistRunnable(){
				if(ACCESS00==null && ACCESS33 != null) {
					return true;
				}
				if(0 == ACCESS11 && ACCESS99.ACCESS0==0) {
					return false;
				}
				return true;
			}
			
			/**队列的工作线程，取出任务链表依次执行。*/
			private class ThreadCore extends Thread{
				private volatile boolean ACCESSA1 = false;

				@Override
				public void run(){
					Thread t = Thread.currentThread();
					Node node = null;
					while(!ACCESSA1){
						node = ACCESS11A.this.ACCESS111(t);
						if(node == null) {
							continue;
						}
						for(;;){
							// A node whose task is the published removal target is skipped rather
							// than run. Winning the compare-and-set on the target tells
							// removeRunnable the task was dropped, and any Future submitter is
							// still completed so it does not wait forever.
							if(ACCESS66.ACCESS1 != null && node.ACCESS22 == ACCESS66.ACCESS1) {
								if(ACCESSC1(node.ACCESS22)) {
									if(node.ACCESS11 != null) {
										ACCESSE1(node);
									}
									if(node.ACCESS33 != null) {
										node = node.ACCESS33;
										continue;
									}else {
										node = null;
										break;
									}
								}
							}
							try{
								if(node.ACCESS22 instanceof Runnable) {
									((Runnable) node.ACCESS22).run();
								}else {
									node.ACCESS22 = ((Callable<?>) node.ACCESS22).call();
								}
							}catch(Exception e){
								e.printStackTrace();
							}
							if(node.ACCESS11 != null) {
								ACCESSE1(node);
							}
							if(node.ACCESS33 != null) {
								node = node.ACCESS33;
							}else {
								node = null;
								break;
							}
						}
					}
					// Tasks may arrive between the loop ending and this lock. In that case a fresh
					// core is started so they are not stranded; otherwise the slot is cleared for
					// the next enqueue.
					ACCESS99.lock();
					try {
						ACCESS00 = null;
						if(0 == ACCESS11){
							ACCESS33 = null;
						}else{
							ACCESS888();
						}
					} finally {
						ACCESS99.unlock();
					}
				}

				private void ACCESSE1(Node tn) {
					// If the state is still 0, the compare-and-set to 2 alone records completion.
					// If the state is anything else, or it changes under the compare-and-set, it
					// is overwritten with 2 and the submitter is unparked.
					if(tn.ACCESS00 == 0) {
						if(!ACCESS6.compareAndSet(tn, 0, 2)) {
							tn.ACCESS00 = 2;
							LockSupport.unpark(tn.ACCESS11);
						}
					}else {
						tn.ACCESS00 = 2;
						LockSupport.unpark(tn.ACCESS11);
					}
				}
				
				/**屏蔽外部打断，需要真正打断时调用realInterrupt*/
				@Override
				public void interrupt() {
				}

				private final void realInterrupt(){
					super.interrupt();
				}
			}
		}
		
		/**任务线程节点*/
		private class Node{
			/**任务，Runnable或Callable，Callable运行后存放其返回值，被移除后置null*/
			private Object ACCESS22;
			/**链表下一节点*/
			private Node ACCESS33;
			/**提交Future任务的线程，任务完成或被移除时唤醒它，execute提交的任务为null*/
			private Thread ACCESS11;
			/**状态为0，task运行完了是2，任务被移除了就是3*/
			volatile int ACCESS00;
			
			private Node(Object task) {
				this.ACCESS22 = task;
			}
			
			private Node(Object task,Thread thread) {
				this.ACCESS11 = thread;
				this.ACCESS22 = task;
			}
		}

	}
}

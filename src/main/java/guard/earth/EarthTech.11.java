package guard.earth;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 地球科技
 * <li> ¤ 自旋锁
 * <li> ¤ 带await、signal监视器的阻塞队列（双端链表）
 *
 */
public final class EarthTech {

	/**
	 * 阻塞队列（双端链表）--- 带await、signal监视器
	 * @param <E> 数据类型
	 */
	public static class BlockingList<E>{

		// 持有头指针
		private Node head;
		// 持有尾指针
		private Node tail;
		// 定义这个极其古怪的容量为 Long.MAX_VALUE
		private long capacity = Long.MAX_VALUE;

		// 锁
		private final SpinLock putLock;
		/**
		 * Tail-side appends (offer, add, put) hold only putLock, and head-side removals (peek,
		 * poll, remove, take) hold only takeLock. Anything touching the head from the insert side,
		 * the middle, or the tail from the remove side takes putLock then takeLock and releases
		 * them in reverse, so every path keeps the same lock order.
		 */
		private final SpinLock takeLock;

		// 队列长度、需要并发原子性的统计好当前队列长度
		private final AtomicLong count;
		
		/********************** 基本节点对象 **********************/
		private class Node{
		    // 前驱
			private Node prev;
			// 数据
			private E item;
			// 后继
			private Node next;
			private Node(E ee) {
				this.item = ee;
			}
		}
		
		
		
		/********************** 查询数据 **********************/
		
		/**
		 * 获取双端队列的队头元素（并不删除、 如果阻塞则等待）
		 * @return
		 */
		public E peek() {
			// Unlocked fast path: an empty list with no thread waiting on putLock returns null
			// without locking. Otherwise the locked loop below decides.
			if( 0L == count.get() && this.putLock.waiting == 0 ) {
				return null;
			}
			do {
				takeLock.lock();
				try {
					if( 0L == count.get() ) {
						// With the list empty, the loop retries only when exactly one thread waits
						// on putLock; zero or several waiters give null. Each retry releases
						// takeLock through finally before locking again.
						if( 1 != this.putLock.waiting ) {
							return null;
						}else {
							continue;
						}
					}// 此头指针非彼head
					// head is a dummy node, so the first element is head.next; a count above zero
					// guarantees that node exists.
					return head.next.item;
				} finally { takeLock.unlock(); }
			}while(true);
		}

		/**
		 * 获取双端队列的队头元素（并不删除、 如果阻塞则等待）
		 * @return
		 */
		public E peekFirst() {
			return this.peek();
		}
		
		/**
		 * 获取双端队列的队尾元素（并不删除、 如果为空直接返回null）
		 * @return
		 */
		public E peekLast() {
			if( 0L == count.get() && this.putLock.waiting == 0) {
				return null;
			}
			this.putLock.lock();
			this.takeLock.lock();
			try {
				// Checking count matters because an empty list has tail pointing at the dummy
				// head.
				if( 0L < count.get()) {
					// 尾部插入的时候不需要像头部那样假head、只需要判断当前的数据长度即可
					return tail.item;
				}return null;
			}finally { takeLock.unlock(); this.putLock.unlock(); }
		}
		
		
		
		/********************** 尾部追加数据 **********************/
		
		/**
		 * 从队尾添加元素（超出容量直接返回false、不会阻塞且不会覆盖）
		 * @param e 数据
		 * @return boolean
		 */
		public boolean offer(E e) {
			Node node = new Node(e); // 新建节点对象
			boolean isSignal = false;
			this.putLock.lock();
			try {
				if( count.get() >= capacity ){ return false; }
				// 尾部插入
				addLast0(node);
				// 检测是否需要唤醒
				isSignal = this.sizeInc();
			}finally {
				// The consumer wake-up is sent only after putLock has been released.
				this.putLock.unlock();
			}
			// 唤醒消费者
			if( isSignal ) {
				this.takeSignal();
			}
			return true;
		}
		
		/**
		 * 从头部追加数据（超出容量直接返回false、不会阻塞且不会覆盖）
		 * @param e 数据
		 * @return boolean
		 */
		public boolean offerFirst(E e) {
			// 新建节点对象
			Node node = new Node(e);
			this.putLock.lock();
			// Inserting at the head changes links that takers read, so takeLock is needed as well;
			// holding it lets the wake-up go straight through takeLock.signal.
			this.takeLock.lock();
			try {
				if( count.get() >= capacity ){ return false; }
				// 头部插入
				addFirst0(node);
				// 检测是否需要唤醒
				if( this.sizeInc()) {
					this.takeLock.signal();
				}
			}finally {
				this.takeLock.unlock();
				this.putLock.unlock();
			}
			return true;
		}
		
		/**
		 * 从队尾追加元素（超出容量直接返回false、不会阻塞且不会覆盖）
		 * @param e 数据
		 * @return boolean
		 */
		public boolean offerLast(E e) {
			return this.offer(e);
		}
		
		
		
		/********************** 尾部追加数据 **********************/
		
		/**
		 * 从尾部追加数据
		 * @param e
		 */
		public void add(E e) {
			// 新建节点对象
			Node node = new Node(e);
			boolean isSignal = false;
			this.putLock.lock();
			try {
				// 尾部插入
				addLast0(node);
				// 检测是否需要唤醒
				isSignal = this.sizeInc();
			}finally {
				this.putLock.unlock();
			}
			// 唤醒消费者
			if( isSignal ) {
				this.takeSignal();
			}
		}
		
		/**
		 * 从头部追加数据
		 * @param e
		 */
		public void addFirst(E e) {
			// 新建节点对象
			Node node = new Node(e);
			this.putLock.lock();
			this.takeLock.lock();
			try {
				// 头部插入
				addFirst0(node);
				// 检测是否需要唤醒
				if( this.sizeInc() ) {
					this.takeLock.signal();
				}
			}finally {
				this.takeLock.unlock();
				this.putLock.unlock();
			}
		}
		
		/**
		 * 从队尾追加元素
		 * @param e 数据
		 */
		public void addLast(E e) {
			this.add(e);
		}
		
		/**
		 * 在指定位置追加数据
		 * @param e
		 */
		public boolean add(long index, E e) {
			if( index < 0 ) {
				return false;
			}
			this.putLock.lock();
			this.takeLock.lock();
			try {
				// 指定位置插入
				if( false == add0(index, e) ) {
					return false;
				}
				// 检测是否需要唤醒
				if( this.sizeInc() ) {
					this.takeLock.signal();
				}
			}finally {
				this.takeLock.unlock();
				this.putLock.unlock();
			}return true;
		}
		
		/**
		 * 从头部追加数据
		 * @param e
		 */
		public void push(E e) {
			this.addFirst(e);
		}
		
		/**
		 * 阻塞追加一个数据（如果容量满了则一直阻塞）
		 * @param e
		 */
		public void put(E e){
			// 新建节点对象
			Node node = new Node(e);
			boolean isSignal = false;
			this.putLock.lock();
			try {
				do {
					// 检查容量
					if( count.get() >= capacity ){ 
						// 阻塞当前追加数据任务
						this.putLock.await();
						continue;
					}
					// 尾部插入
					addLast0(node);
					// 检测是否需要唤醒
					isSignal = this.sizeInc();
					break;
				}while(true);
			}finally {
				this.putLock.unlock();
			}
			// 唤醒消费者
			if( isSignal ) {
				this.takeSignal();
			}
		}
		
		/**
		 * 阻塞并定时追加一个数据（如果容量持有超时时间则超时应答）
		 * @param e
		 * @param time ms
		 */
		public boolean put(E e, long time) {
			// The deadline is fixed before tryLock, so time spent acquiring the lock counts
			// against the budget. Milliseconds become nanoseconds: 5 ms gives 5,000,000 ns. A time
			// above about 9.2e12 ms overflows the product.
			long endTime = System.nanoTime() + time * 1000000L;
			Node node = new Node(e);
			boolean success = true;
			boolean isSignal = false;
			if ( this.putLock.tryLock(time) ){
				try {
					do {
						if( count.get() >= capacity ){ 
							if( (time = endTime - System.nanoTime()) <= 0 ) {
								return false;
							}
							// A false result sets success to false, which makes finally skip both
							// the unlock and the wake-up; this path treats putLock as no longer
							// held.
							if( false == this.putLock.awaitNanos(time) ) {
								success = false;
					    		return false;
					    	}
						    // Remaining time is recomputed after each wake, so a wake that finds
						    // the list still full loops again only while the deadline lies ahead.
						    if( (time = endTime - System.nanoTime()) > 0 ) {
						    	continue;
						    }
						    return false;
						}
						// 尾部插入
						addLast0(node);
						// 检测是否需要唤醒
						isSignal = this.sizeInc();
						return true;
					}while(true);
				}finally {
	    			if( success ) {
						this.putLock.unlock();
						if( isSignal ) {
							this.takeSignal();
						}
				   	}
				}
			}else {
				return false;
			}
		}
		
		/**
		 * 阻塞且响应中断的追加一个数据（如果容量满了则一直阻塞）
		 * 报错则返回false、外部拦截提供解决方案、无限制阻塞能响应中断
		 * @param e
		 */
		public boolean putInterruptibly(E e) {
			// 新建节点对象
			Node node = new Node(e);
			boolean success = true;
			boolean isSignal = false;
			if ( this.putLock.lockInterruptibly() ){
				try {
					do {
						// 检查容量
						if( count.get() >= capacity ){ 
							// 阻塞线程
					    	if( false == this.putLock.awaitWakeup() ) {
								success = false;
					    		return false;
					    	}
						    continue;
						}
						// 尾部插入
						addLast0(node);
						// 检测是否需要唤醒
						isSignal = this.sizeInc();
						break;
					}while(true);
				}finally {
	    			if( success ) {
						this.putLock.unlock();
				   	}
				}
				// 唤醒
				if( isSignal ) {
					this.takeSignal();
				}
				return true;
			}else {
				return false;
			}
		}
	    
		
		
		/********************** 头部出栈数据 **********************/
		
		/**
		 * 从头部删除元素，并返回删除的元素的对象
		 * 为空则执行阻塞
		 * @return E 数据
		 */
		public E pop() {
			return this.poll();
		}
		
		
		
		/********************** 删除第一个元素 **********************/
		
		/**
		 * 从队头删除元素（为空则执行阻塞）
		 * @return  boolean
		 */
		public boolean remove() {
			boolean isSignal = false;
			if( 0L == count.get() && this.putLock.waiting == 0 ) {
				return false;
			}
			do {
				this.takeLock.lock();
				try {
					if( 0L == count.get() ) {
						if( 1 != this.putLock.waiting ) {
							return false;
						}else {
							continue;
						}
					}else {
						// A false result from removeFirst0 retries the whole locked attempt
						// instead of reporting failure.
						if( false == removeFirst0() ) {
							continue;
						}
						isSignal = this.sizeDec();
						return true;
					}
				}finally { 
					// 释放take锁
					this.takeLock.unlock();
					// 发现是否需要唤醒
					if( isSignal ) {
						this.putSignal();
					}
				}
			}while(true);
		}

		/**
		 * 从队头删除元素（为空则执行阻塞）
		 * @return  boolean
		 */
		public boolean removeFirst() {
			return this.remove();
		}

		
		
		/********************** 删除最后一个元素 **********************/
		
		/**
		 * 从队尾删除元素（为空则直接返回false）
		 */
		public boolean removeLast() {
			if( 0L == count.get() && this.putLock.waiting == 0 ) {
				return false;
			}
			this.putLock.lock();
			this.takeLock.lock();
			try {
				if( false == removeLast0() ) {
					return false;
				}
				// 检测是否需要唤醒
				if( this.sizeDec() ){
					this.putLock.signal();
				}
				return true;
			}finally { 
				// 释放take锁
				this.takeLock.unlock();
				// 释放put锁
				this.putLock.unlock();
			}
		}
		
		
		
		/********************** 删除第一个或最后一个元素 **********************/
	
		/**
		 * 移除数据
		 * @param e 数据
		 */
		public boolean remove(E e) {
			if( 0L == count.get() && this.putLock.waiting == 0 ) {
				return false;
			}
			this.putLock.lock();
			this.takeLock.lock();
			try {
				if( false == remove0(e) ) {
					return false;
				}
				// 检测是否需要唤醒
				if( this.sizeDec() ){
					this.putLock.signal();
				}
				return true;
			}finally { 
				// 释放take锁
				this.takeLock.unlock();
				// 释放put锁
				this.putLock.unlock();
			}
		}
		
		/**
		 * 移除数据
		 * @param e 数据
		 */
		public boolean removeFirst(E e) {
			return this.remove(e);
		}
	    
		/**
		 * 移除数据
		 * @param e 数据
		 */
		public boolean removeLast(E e) {
			if( 0L == count.get() && this.putLock.waiting == 0 ) {
				return false;
			}
			this.putLock.lock();
			this.takeLock.lock();
			try {
				if( false == removeLast0(e) ) {
					return false;
				}
				// 检测是否需要唤醒
				if( this.sizeDec() ){
					this.putLock.signal();
				}
				return true;
			}finally { 
				// 释放take锁
				this.takeLock.unlock();
				// 释放put锁
				this.putLock.unlock();
			}
		}
		
		/**
		 * 移除数据
		 * @param e 数据
		 */
		public long removeAll(E e) {
			if( 0L == count.get() && this.putLock.waiting == 0 ) {
				return 0L;
			}
			this.putLock.lock();
			this.takeLock.lock();
			try {
				return this.removeAll0(e);
			}finally { 
				// 释放take锁
				this.takeLock.unlock();
				// 释放put锁
				this.putLock.unlock();
			}
		}
		
		
		
		/********************** 根据索引下标删除对应的cell数据 **********************/

		/**
		 * 根据下标删除指定cell数据
		 * @param index cell的下标索引
		 * @return boolean
		 */
		public boolean remove(long index) {
			if( index < 0L ) { return false; }
			if( 0L == count.get() && this.putLock.waiting == 0 ) {
				return false;
			}
			this.putLock.lock();
			this.takeLock.lock();
			try {
				if( false == remove0(index) ) {
					return false;
				}
				// 检测是否需要唤醒
				if( this.sizeDec() ){
					this.putLock.signal();
				}
				return true;
			}finally { 
				// 释放take锁
				this.takeLock.unlock(); 
				// 释放put锁
				this.putLock.unlock();
			}
		}
		
		/**
		 * 根据下标和对应的数据删除指定cell数据
		 * @param index cell下标
		 * @param e 数据
		 * @return boolean
		 */
		public boolean remove(long index, E e) {
			if( index < 0L ) { return false; }
			if( 0L == count.get() && this.putLock.waiting == 0 ) {
				return false;
			}
			this.putLock.lock();
			this.takeLock.lock();
			try {
				if( false == remove0(index, e) ) {
					return false;
				}
				// 检测是否需要唤醒
				if( this.sizeDec() ){
					this.putLock.signal();
				}
				return true;
			}finally { 
				// 释放take锁
				this.takeLock.unlock(); 
				// 释放put锁
				this.putLock.unlock();
			}
		}
		
		/**
		 * 根据下标删除对应区间的数据
		 * @param x 下标
		 * @param y 下标
		 * @return boolean
		 */
		public boolean removeRange(long x, long y) {
			
			// 起始下标修正
			if( x < 0L ) { x = 0L; }
			// 空队判断
			if( 0L == count.get() && this.putLock.waiting == 0 ) {
				return false;
			}
			
			// 加锁
			this.putLock.lock();
			this.takeLock.lock();
			try {
				
				// 空集合
				if( x >= count.get() && y >= count.get() ) { return false; }
				
				// Y轴最后索引判断
				if( y >= count.get() ) { y = count.get()-1; }
				
				// 当区间段小于零、不删除
				long result = y - x;
				if( result >= 0L && 0L != count.get() ) {
				   	
					// 区间算法修正
					result += 1L;

					Node h = head.next; for(long i = 0; i < x; i++) { h = h.next; }
	    		    Node next = null;

					for(long i = 0; i < result; i++) {
						
						 // next is saved before connect unlinks h, so the walk can go on after h
						 // is detached.
						 next = h.next;
						 
						 connect(h);
						 
		    		     // 下一个cell
						 h = next;
						 
						 // 修改长度
						 if( this.sizeDec() ) {
							 // One putLock signal is sent per removed node, one for each freed
							 // slot.
							 this.putLock.signal();
						 }
					}return true;
					
				}return false;
			}finally { 
				// 释放take锁
				this.takeLock.unlock();
				// 释放put锁
				this.putLock.unlock();
			}
		}
		
		
		
		/********************** 漂亮的特殊函数 **********************/
		
		/**
		 * 删除第一个元素 （只做判断castToH）
		 * 为空则执行阻塞
		 * @return  boolean
		 */
		public boolean removeHead(E e) {
			boolean isSignal = false;
			if( 0L == count.get() && this.putLock.waiting == 0 ) {
				return false;
			}
			do {
				this.takeLock.lock();
				try {
					if( 0L == count.get() ) {
						if( 1 != this.putLock.waiting ) {
							return false;
						}else {
							continue;
						}
					}else {
						// 元素做判断
						if( false == this.equals(e, head.next.item) ) { return false; }
						// 删除
						this.removeFirst0();
						isSignal = this.sizeDec();
						return true;
					}
				}finally { 
					// 释放take锁
					this.takeLock.unlock();
					// 发现是否需要唤醒
					if( isSignal ) {
						this.putSignal();
					}
				}
			}while(true);
		}
	
		/**
		 * 删除最后一个元素 （只做判断castToT）
		 * @return  boolean
		 */
		public boolean removeTail(E e) {
			if( 0L == count.get() && this.putLock.waiting == 0 ) {
				return false;
			}
			this.putLock.lock();
			this.takeLock.lock();
			try {
				if( 0L == count.get() ) { return false; }
				// 元素做判断
				if( false == this.equals(e, tail.item) ) { return false; }
				// 删除
				this.removeLast0();
				// 检测是否需要唤醒
				if( this.sizeDec() ){
					this.putLock.signal();
				}
				return true;
			}finally { 
				// 释放take锁
				this.takeLock.unlock();
				// 释放put锁
				this.putLock.unlock();
			}
		}

		
		
		/********************** 删除所有元素 **********************/

		/**
		 * 删除所有元素
		 */
		public void removeAll() {
			this.clear();
		}
		
		/**
		 * 删除所有元素
		 */
		public void clear() {
			if( 0L == count.get() && this.putLock.waiting == 0 ) {
				return ;
			}
			this.putLock.lock();
			this.takeLock.lock();
			try {
				// h stays on the dummy head; each pass detaches one node and counts it in i, so
				// one putLock signal per freed slot can follow.
				Node h = head;Node next = h.next;long i = 0L;
				while( next != null ) {
					next.prev = null;
					next.item = null;
					h.next = null;
					// 下一个
					next = next.next;
					// 总量计数
					i++;
				}
				// 尾部归位
				tail = head;
				// 重置数量
				this.count.set(0L);
				// 唤醒
				for(; i > 0; i--) {
					// One signal is sent for each cleared element.
					this.putLock.signal();
				}
			}finally {
				// 释放take锁
				this.takeLock.unlock();
				this.putLock.unlock();
			}
		}

		
		
		/********************** 从队头删除元素并返回该元素 **********************/
		
		/**
		 * 从队头删除，并返回删除的元素的对象
		 * 为空则返回null 
		 * @return E 数据
		 */
		public E poll() {
			boolean isSignal = false;
			if( 0L == count.get() && this.putLock.waiting == 0 ) {
				return null;
			}
			do {
				this.takeLock.lock();
				try {
					if( 0L == count.get() ) {
						if( 1 != this.putLock.waiting ) {
							return null;
						}else {
							continue;
						}
					}
					// 获取删除元素对象
					E e = pollFirst0();
					// 检测是否需要唤醒
					isSignal = this.sizeDec();
					return e;
				}finally { 
					// 释放take锁
					this.takeLock.unlock(); 
					// 发现是否需要唤醒
					if( isSignal ) {
						this.putSignal();
					}
				}
			}while(true);
		}
		
		/**
		 * 从队头删除，并返回删除的元素的对象
		 * @return E 数据
		 */
		public E pollFirst() {
			return this.poll();
		}
		
		/**
		 * 从队尾删除，并返回删除的元素的对象
		 * pollLast、如果为空则直接返回null
		 * @return E 数据
		 */
		public E pollLast() {
			if( 0L == count.get() && this.putLock.waiting == 0 ) {
				return null;
			}
			this.putLock.lock();
			this.takeLock.lock();
			try {
				if( 0L == count.get() ){ return null; }
				// 获取删除元素对象
				E e = pollLast0();
				// 检测是否需要唤醒
				if( this.sizeDec()){
					this.putLock.signal();
				}
				return e;
			}finally { 
				// 释放take锁
				this.takeLock.unlock(); 
				// 释放put锁
				this.putLock.unlock();
			}
		}
		
		
		
		/********************** 根据索引下标删除对应的cell数据并返回该数据 **********************/
		
		/**
		 * 根据下标获对应的cell数据（为空或索引为负数则直接返回null）
		 * @param index cell的下标索引
		 * @return E 数据
		 */
		public E poll(long index) {
			
			// 索引不可以为负数
			if( index < 0L ) { 
				return null;
			}
			
			// 判断是否为空队、null即可 
			if( 0L == count.get() && this.putLock.waiting == 0 ) {
				return null;
			}

			this.putLock.lock();
			this.takeLock.lock();
			try {
				
				// 索引不可超过当前的数据链表长度
				if( 0L == count.get() || index >= count.get() ) {
					return null;
				}
				
				Node ht = null;
				// The walk starts from whichever end is closer. Example: count 10, index 7 starts
				// at tail (index 9) and steps back twice. Indices 0 to 2 always start from
				// head.next.
				if( index > 2L && index >= ( count.get() / 2L ) ) {
					ht = tail;for(long i = count.get() - 1L; i > index; i--) { 
						if( null == ht ) { return null; } 
						ht = ht.prev;
					}
				}else {
					ht = head.next;for(long i = 0L; i < index; i++) { 
						if( null == ht ) { return null; } 
						ht = ht.next;
					}
				}
				
				if( null == ht ) { return null; };

				// castToE的删除
				E e = ht.item;

				// 结束数据关系
				connect(ht);

				// 发现是否需要唤醒
				if( this.sizeDec()) {
					this.putLock.signal();
				}
				return e;
			}finally { 
				// 释放take锁
				this.takeLock.unlock(); 
				// 释放put锁
				this.putLock.unlock();
			}
		}

		
		
		/********************** 从队头删除元素并返回该元素 **********************/
		
		/**
		 * 从队头删除元素、并返回该元素、如果为空则执行阻塞
		 * @return E 数据
		 */
		public E take() {
			// 检测是否需要唤醒
			boolean isSignal = false;
			// 上take锁
			this.takeLock.lock();
			E e;
			try {
				// 如果当前队列为空、则让出take锁（持有对象监视器）、进行等待
				do {
					// count is rechecked after every await, so a wake that finds the list still
					// empty waits again.
					if( 0L != count.get() ) { 
						break; 
					}else {
						// 重入、阻塞当前线程任务
						this.takeLock.await();
					}
				}while(true);
				// 删除头指针
				e = pollFirst0();
				// 检测是否需要唤醒
				isSignal = this.sizeDec();
			}finally { 
				// 释放take锁
				this.takeLock.unlock();
			}
			// 检测是否需要唤醒
			if( isSignal ) {
				this.putSignal();
			}
			// 返回删除的元素
			return e;
		}
		
		/**
		 * 从队头删除元素、并返回该元素（定时限制阻塞）、如果为空则执行阻塞
		 * @param time ms
		 * @return E 数据
		 */
		public E take(long time) {
			boolean success = true;
			boolean isSignal = false;
			long endTime = System.nanoTime() + time * 1000000L;
			if ( this.takeLock.tryLock(time) ){
				try {
					do {
						if( 0L != count.get() ) { 
							// 删除头指针
							E e = pollFirst0();
							// 检测是否需要唤醒
							isSignal = this.sizeDec();
							// 返回删除的元素
							return e;
						}else {
							// 重入、阻塞当前线程任务
							if( (time = endTime - System.nanoTime()) <= 0 ) {
								return null;
							}
							if( false == this.takeLock.awaitNanos(time) ) {
								success = false;
					    		return null;
					    	}
						    if( (time = endTime - System.nanoTime()) > 0 ) {
						    	continue;
						    }
						    return null;
						}
					}while(true);
				}finally {
	    			// takeLock is still held only when success is true; the producer wake-up is
	    			// sent after it is released.
	    			if( success ) {
						this.takeLock.unlock();
						// 检测是否需要唤醒
						if( isSignal ) {
							this.putSignal();
						}
				   	}
				}
			}else {
				return null;
			}
		}
	
		/**
		 * 从队头删除元素、并返回该元素（响应中断）、如果为空则执行阻塞
		 * @return E 数据
		 */
		public E takeInterruptibly() {
			boolean success = true;
			boolean isSignal = false;
			if ( this.takeLock.lockInterruptibly() ){
				E e;
				try {
					do {
						if( 0L != count.get() ) { 
							// 删除头指针
							e = pollFirst0();
							// 检测是否需要唤醒
							isSignal = this.sizeDec();
							break;
						}else {
							// 重入、阻塞当前线程任务
							if( false == this.takeLock.awaitWakeup() ) {
								success = false;
								return null;
							}
						}
					}while(true);
				}finally {
	    			if( success ) {
						this.takeLock.unlock();
				   	}
				}
				// 检测是否需要唤醒
				if( isSignal ) {
					this.putSignal();
				}
				// 返回删除的元素
				return e;
			}
			return null;
		}
		
		
		
		/********************** 工具函数 **********************/
		
		/**
		 * 在队列中是否包含对应的数据
		 * @param e 数据
		 * @return boolean
		 */
		public boolean contains(E e) {
			if( 0L == count.get() && this.putLock.waiting == 0 ) {
				return false;
			}
			do {
				// 上take锁
				this.takeLock.lock();
				try {
					if( 0L == count.get() ) {
						if( 1 != this.putLock.waiting ) {
							return false;
						}else {
							continue;
						}
					}
					// contains0 runs here under takeLock only.
					return contains0(e);
				}finally { 
					// 释放take锁
					this.takeLock.unlock();
				}
			}while(true);
		}
		
		/**
		 * 在队列中是否包含对应的数据（不包含则追加）
		 * @param e 数据
		 * @return boolean
		 */
		public boolean notContainsAdd(E e) {
			// 追加验证
			Node node = new Node(e);
			this.putLock.lock();
			this.takeLock.lock();
			try {
				// The membership check and the append both run under both locks, so no other
				// locked operation can add the same item in between.
				if( contains0(e) ) {
					return false;
				}
				// 尾部插入
				addLast0(node);
				// 检测是否需要唤醒
				if( this.sizeInc() ) {
					this.takeLock.signal();
				}return true;
			}finally {
				// 置空cell使其进行gc处理
				node = null;
				// 释放take锁
				this.takeLock.unlock();
				// 释放put锁
				this.putLock.unlock();
			}
		}
		
		/**
		 * 在指定索引位置判断数据相等并进行替换（判断不一致则直接返回false）
		 * @param index 索引下标
		 * @param expect 等待数据
		 * @param update 替换数据
		 * @return boolean
		 */
		public boolean compareAndSwap(long index, E expect, E update) {
			
			// 索引不可以为负数
			if( index < 0L ) { 
				return false;
			}
			
			// 判断是否为空队、null即可 
			if( 0L == count.get() && this.putLock.waiting == 0 ) {
				return false;
			}

			this.putLock.lock();
			this.takeLock.lock();
			try {
				
				// 索引不可超过当前的数据链表长度
				if( 0L == count.get() || index >= count.get() ) {
					return false;
				}
				
				Node ht = null;
				if( index > 2L && index >= ( count.get() / 2L ) ) {
					ht = tail;for(long i = count.get() - 1L; i > index; i--) { 
						if( null == ht ) { return false; } 
						ht = ht.prev;
					}
				}else {
					ht = head.next;for(long i = 0L; i < index; i++) { 
						if( null == ht ) { return false; } 
						ht = ht.next;
					}
				}
				
				if( null == ht ) { return false; };
				
				// castToE的获取、并将返回的结果与expect进行对比
				if( this.equals(expect, ht.item) ) {
					ht.item = update;
					return true;
				}else {
					return false;
				}
			}finally {
				// 释放take锁
				this.takeLock.unlock(); 
				// 释放put锁
				this.putLock.unlock();
			}
		}
		
		/**
		 * 在指定索引位置上赋值
		 * @param index 索引下标
		 * @param e 数据
		 * @return boolean
		 */
		public boolean set(long index, E e) {
			
			// 索引不可以为负数
			if( index < 0L ) { 
				return false;
			}
			
			// 判断是否为空队、null即可 
			if( 0L == count.get() && this.putLock.waiting == 0 ) {
				return false;
			}

			this.putLock.lock();
			this.takeLock.lock();
			try {
				
				// 索引不可超过当前的数据链表长度
				if( 0L == count.get() || index >= count.get() ) {
					return false;
				}
				
				Node ht = null;
				if( index > 2L && index >= ( count.get() / 2L ) ) {
					ht = tail;for(long i = count.get() - 1L; i > index; i--) { 
						if( null == ht ) { return false; } 
						ht = ht.prev;
					}
				}else {
					ht = head.next;for(long i = 0L; i < index; i++) { 
						if( null == ht ) { return false; } 
						ht = ht.next;
					}
				}
				
				if( null == ht ) { return false; };
				
				ht.item = e;
				return true;
			}finally {
				// 释放take锁
				this.takeLock.unlock(); 
				// 释放put锁
				this.putLock.unlock();
			}
		}
		
		/**
		 * 获取指定数据的队列索引下标
		 * @param e 数据
		 * @return long
		 */
		public long indexOf(E e) {
			long index = 0L;
			if( 0L == count.get() && this.putLock.waiting == 0 ) {
				return -1L;
			}
			this.putLock.lock();
			this.takeLock.lock();
			try {
				// The walk starts at the dummy head and tests h.next, so index 0 means the first
				// real element.
				Node h = head;while(h.next != null) {
					if( this.equals(e, h.next.item) ) {
						return index;
					}
					// 定位下一个索引
					index++;
					// 指向下一个节点
					h = h.next;
				}
				return -1L;
			}finally { 
				// 释放take锁
				this.takeLock.unlock();
				// 释放put锁
				this.putLock.unlock();
			}
		}
		
		/**
		 * 获取指定数据的队列索引下标（最后一次出现）
		 * 从双端队列的队尾向队头遍历
		 * @param e 数据
		 * @return long
		 */
		public long lastIndexOf(E e) {
			if( 0L == count.get() && this.putLock.waiting == 0 ) {
				return -1L;
			}
			this.putLock.lock();
			this.takeLock.lock();
			try {
				// The walk goes backward from tail, with the index starting at count-1.
				Node t = tail;
				// castToT 从队尾向队头开始遍历
				long index = count.get() - 1L;
				while (t != null) {
					if( this.equals(e, t.item) ) {
						return index;
					}
					// 定位下一个索引
					index--;
					// 指向下一个节点
					t = t.prev;
				}
				return -1L;
			}finally { 
				// 释放take锁
				this.takeLock.unlock(); 
				// 释放put锁
				this.putLock.unlock();
			}
		}
		
		/**
		 * 获取所有指定的数据的队列索引下标
		 * @param e 数据
		 * @return long
		 */
		public long allIndexOf(E e) {
			if( 0L == count.get() && this.putLock.waiting == 0 ) {
				return 0L;
			}
			this.putLock.lock();
			this.takeLock.lock();
			try {
				return allIndexOf0(e);
			}finally { 
				// 释放take锁
				this.takeLock.unlock(); 
				// 释放put锁
				this.putLock.unlock();
			}
		}
		
		/**
		 * 把当前双端链表、唯一性的取出
		 * @return long
		 */
		public long uniqueHead() {
			Node n; long removeNumber = 0L;
			n = head.next;
			this.putLock.lock();
			this.takeLock.lock();
			try {
				n = head.next;
				while( null != n) {
					E ee = n.item;
					Node next = n.next;
					// The first occurrence of each value is kept and later equal ones are
					// unlinked. Example: a,b,a,c,b becomes a,b,c and the method returns 2.
					while(null != next) {
						if( this.equals(ee, next.item) ) {
							// 依次删除重复数据
							Node oldNext = next.next;
							connect(next);
							next = oldNext;
							// 长度同步更新、同时总删除数自增
							this.sizeDec();
							removeNumber++;
						}else {
							next = next.next;
						}
					}
					n = n.next;
				}
			}finally { 
				// 释放take锁
				this.takeLock.unlock(); 
				// 释放put锁
				this.putLock.unlock();
			}return removeNumber;
		}
	}
}

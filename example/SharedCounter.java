/*
 * Adds the numbers 1 through 4000 on four worker threads, using a two-permit semaphore so at most
 * two workers are inside their loops at once and a lock around each addition to the shared static
 * total; main joins every worker before printing the total and the semaphore's permit count.
 */
import guard.earth.EarthTech;

public class SharedCounter {
    private static long total;

    public static void main(String[] args) throws InterruptedException {
        EarthTech.Lock lock = new EarthTech.Lock(true);
        EarthTech.Semaphore slots = new EarthTech.Semaphore(2);
        Thread[] workers = new Thread[4];
        for (int w = 0; w < workers.length; w++) {
            // Worker w covers w*1000+1 through w*1000+1000, so w = 3 covers 3001..4000 and
            // together the four ranges cover 1..4000 once, giving 4000*4001/2 = 8002000.
            final int from = w * 1000 + 1;
            workers[w] = new Thread(() -> {
                slots.acquire();
                try {
                    for (int i = from; i < from + 1000; i++) {
                        lock.lock();
                        total += i;
                        lock.unlock();
                    }
                } finally {
                    slots.release();
                }
            });
            workers[w].start();
        }
        for (Thread worker : workers) {
            worker.join();
        }
        System.out.println("sum of 1..4000 = " + total);
        System.out.println("permits back = " + slots.getPermitSize());
    }
}

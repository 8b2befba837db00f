/*
 * Runs a countdown on its own thread. init sets the name, the tick interval in seconds and the
 * tick limit, and creates the thread; start launches it. run then sleeps, counts and reports each
 * tick to the observer until the count reaches the limit, and then calls onFinish. destroy pushes
 * the counter to the limit so the loop ends early. Shared fields are guarded by the object lock,
 * and init must come before start.
 */
package in.co.cc.nsdk.ad;

public class RequestTimeoutThread implements Runnable {
    private int REQUEST_TIMEOUT = 0;
    private int request_sleep_time = 0;
    private Thread request_thread = null;
    private RequestTimeoutThread sInstance = null;
    private RequestTimeoutObserver requestTimeoutObserver;
    private String thread_name = null;
    /**
     * Written by destroy, init and the worker; it is volatile so the loop sees the write made by
     * destroy.
     */
    private volatile int timeout_counter = 0;

    public synchronized void destroy() {
        timeout_counter = REQUEST_TIMEOUT;
    }

    public synchronized void setRequestTimeout(int timeout) {
        this.REQUEST_TIMEOUT = timeout;
    }

    public synchronized void start() {
        if (request_thread != null && !request_thread.isAlive()) {
            request_thread.start();
        }
    }

    /**
     * Example: a sleep_time of 2 and a timeout of 5 give ticks 1 to 5 two seconds apart, then
     * onFinish at about ten seconds; a timeout of 0 goes straight to onFinish.
     */
    public synchronized void init(String name, int sleep_time, int request_timeout, RequestTimeoutObserver observer) {
        this.requestTimeoutObserver = observer;
        this.thread_name = name;
        this.request_sleep_time = sleep_time * 1000;
        setRequestTimeout(request_timeout);
        request_thread = new Thread(this, thread_name);
        timeout_counter = 0;
    }

    public synchronized boolean isAlive() {
        if (request_thread == null) {
            return false;
        } else {
            return request_thread.isAlive();
        }
    }

    @Override
    public void run() {
        while (true) {
            try {
                System.out.println("requestTimeoutThread " + thread_name + " request_sleep_time " + request_sleep_time + " Thread state " +
                        request_thread.getState());
                if (timeout_counter >= REQUEST_TIMEOUT) {
                    requestTimeoutObserver.onFinish();
                    synchronized (this) {
                        // An init during onFinish has made a new thread and observer; they stay.
                        if (request_thread == Thread.currentThread()) {
                            requestTimeoutObserver = null;
                            this.request_thread = null;
                        }
                    }
                    sInstance = null;
                    break;

                }
                // An interrupt lands in the catch, and the loop carries on with the next check.
                Thread.sleep(request_sleep_time);
                synchronized (this) {
                    timeout_counter++;
                }
                requestTimeoutObserver.onTick(timeout_counter);

            } catch (InterruptedException e) {
                e.printStackTrace();

            }
        }

    }
}

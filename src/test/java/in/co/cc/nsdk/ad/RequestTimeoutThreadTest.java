package in.co.cc.nsdk.ad;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** The request timer the ad managers reuse for each request. */
public class RequestTimeoutThreadTest {

    /** A manager that asks again from the timeout hands the same timer a new request. */
    @Test
    public void aTimerStartedAgainFromItsFinishRunsToTheNewFinish() throws InterruptedException {
        final RequestTimeoutThread timer = new RequestTimeoutThread();
        final CountDownLatch second = new CountDownLatch(1);
        timer.init("first", 0, 1, new RequestTimeoutObserver() {
            public void onTick(int counter) {
            }

            public void onFinish() {
                timer.init("second", 0, 1, new RequestTimeoutObserver() {
                    public void onTick(int counter) {
                    }

                    public void onFinish() {
                        second.countDown();
                    }
                });
                timer.start();
            }
        });
        timer.start();
        assertTrue(second.await(5, TimeUnit.SECONDS));
    }
}

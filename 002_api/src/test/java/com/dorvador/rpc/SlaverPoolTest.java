/*
 * Tests SlaverPool on its own: taking with a timeout, a slaver given back twice, and reclaiming
 * one held past its holdup time. It also checks that a failed labor call keeps its cause. With a
 * running engine, a slaver whose init fails must go back to the pool.
 */
package com.dorvador.rpc;

import com.dorvador.api.API;
import com.dorvador.api.ApiException;
import com.dorvador.api.opt.DOM;
import org.junit.Test;

import static com.dorvador.api.Samples.SAMPLE;
import static com.dorvador.api.Samples.STUBS;
import static org.junit.Assert.*;

public class SlaverPoolTest {

    /**
     * Built on a Master with null arguments, so no engine is reached. The holdup time is set per
     * test.
     */
    static class Pool extends SlaverPool<Slaver> {
        long holdup;

        Pool(long holdup) {
            super(new Master(null, null, null), "test");
            this.holdup = holdup;
        }

        protected Class<Slaver> slaverClass() {
            return Slaver.class;
        }

        protected long slaverMaxHoldupTime() {
            return holdup;
        }
    }

    @Test
    public void takeWaitsUpToTimeoutAndABackTwiceIsIdleOnce() throws Exception {
        Pool pool = new Pool(0);
        pool.fill(1);
        Slaver s = pool.take(10);
        assertNotNull(s);
        assertNull(pool.take(50));
        // The second back has no effect: after one take the pool is empty again.
        s.back();
        s.back();
        assertSame(s, pool.take());
        assertNull(pool.take(50));
    }

    @Test
    public void aSlaverHeldPastItsHoldupIsTakenBack() throws Exception {
        Pool pool = new Pool(30);
        pool.fill(1);
        Slaver s = pool.take(10);
        // Once s has been held for 30 ms the pool takes it back, so a take waiting up to 1000 ms
        // returns the same slaver.
        assertSame(s, pool.take(1000));
    }

    @Test
    public void laborFailureKeepsItsCause() throws Exception {
        Pool pool = new Pool(0);
        pool.fill(1);
        try {
            pool.take().labor("Open", "", "");
            fail("no engine");
        } catch (CallException e) {
            // With nothing behind the Master, labor fails with a CallException whose cause is the
            // XML-RPC exception.
            assertTrue(e.getCause() instanceof org.apache.xmlrpc.XmlRpcException);
        }
    }

    @Test
    public void aSlaverWhoseInitFailsGoesBack() throws Exception {
        API.Builder builder = API.builder().root(STUBS);
        try (API held = builder.build(SAMPLE)) {
            held.call(DOM.GetPageCount);
            SlaverPool<?> pool = Launcher.instance().findPool("api");
            // Stopping the master makes the next build's call fail. The pool must still give out a
            // slaver afterwards.
            pool.master().stop();
            try (API api = builder.build(SAMPLE)) {
                api.call(DOM.GetPageCount);
                fail("the engine is stopped");
            } catch (ApiException expected) {
            }
            assertNotNull("the second of two slavers is lost", pool.take(100));
        } finally {
            builder.dispose();
        }
    }
}

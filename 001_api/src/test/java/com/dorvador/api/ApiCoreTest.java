/*
 * Tests how API chooses a builder from the API_BUILDER system property, how the proxy made by
 * API.builder() binds to one builder on its first call, and how OptEke settings map to locks.
 * FirstBuilder and SecondBuilder decide support by the operate name's prefix and make Recorder
 * cores. A Recorder answers with its master's class name and config data, and keeps the peak
 * number of doCall runs that overlap. The property is set in @BeforeClass, before any test asks
 * for a builder.
 */
package com.dorvador.api;

import com.dorvador.api.opt.AbstractOperate;
import com.dorvador.api.util.LockHolder;
import com.dorvador.api.util.NopLock;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.*;

/**
 * Builders named by sw.api.builder, the proxy's choice of builder and the locks of OptEke scopes.
 */
public class ApiCoreTest {

    /** supports operates named first.* */
    public static class FirstBuilder extends API.Builder {
        /**
         * Static, so it counts makes from every test in the class; the proxy test compares a
         * before and after value, not an absolute one.
         */
        static final AtomicInteger made = new AtomicInteger();

        protected boolean isSupport(Operate<?, ?> opt) {
            return opt.name().startsWith("first.");
        }

        protected API make(File input) {
            made.incrementAndGet();
            // The pause keeps a first build in progress long enough that a second concurrent first
            // call would reach make too if the proxy let it.
            Recorder.pause();
            return new Recorder(input);
        }
    }

    /** supports first.* and second.* */
    public static class SecondBuilder extends FirstBuilder {
        protected boolean isSupport(Operate<?, ?> opt) {
            return super.isSupport(opt) || opt.name().startsWith("second.");
        }
    }

    /** answers the builder and settings it runs under, counting calls that overlap */
    static class Recorder extends API {
        /**
         * Threads inside doCall right now.
         */
        final AtomicInteger inside = new AtomicInteger();
        volatile int most;

        Recorder(File file) {
            super(file);
        }

        static void pause() {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        protected <I, O> O doCall(Operate<I, O> opt, I input) {
            // The 50 ms pause holds one call inside while the other thread arrives, so an unlocked
            // pair peaks at 2 and a locked pair at 1.
            most = Math.max(most, inside.incrementAndGet());
            pause();
            inside.decrementAndGet();
            // Naming the master's class and its config data lets tests see which builder was
            // chosen and which settings reached it.
            return (O) (master().getClass().getSimpleName() + " " + master().config().data());
        }

        public void close() {
        }
    }

    static class Op extends AbstractOperate<String, String> {
        Op(String name) {
            super(name);
        }

        public String serialize(String input) {
            return input;
        }

        public String deserialize(Object o) {
            return (String) o;
        }
    }

    @OptEke(scope = OptEke.LockScope.none, readonly = false)
    static class NoneOp extends Op {
        NoneOp() {
            super("first.none");
        }
    }

    @OptEke
    static class ReadOp extends Op {
        ReadOp() {
            super("first.read");
        }
    }

    @OptEke(readonly = false)
    static class WriteOp extends Op {
        WriteOp() {
            super("first.write");
        }
    }

    @OptEke(scope = OptEke.LockScope.instance)
    static class InstanceOp extends Op {
        InstanceOp() {
            super("first.instance");
        }
    }

    @OptEke(scope = OptEke.LockScope.global)
    static class GlobalOp extends Op {
        GlobalOp() {
            super("first.global");
        }
    }

    @OptEke(scope = OptEke.LockScope.custom, custom = "core-test")
    static class CustomOp extends Op {
        CustomOp() {
            super("first.custom");
        }
    }

    @OptEke(scope = OptEke.LockScope.custom)
    static class UnnamedOp extends Op {
        UnnamedOp() {
            super("first.unnamed");
        }
    }

    @BeforeClass
    public static void builders() {
        // The list mixes ',' and ';' separators and names a class that does not exist; the tests
        // expect that name skipped and the order kept, so FirstBuilder is asked before
        // SecondBuilder.
        System.setProperty(API.API_BUILDER, FirstBuilder.class.getName() + ",no.such.Builder;" + SecondBuilder.class.getName());
    }

    @Test
    public void buildersComeFromThePropertyInOrder() {
        // first.x is supported by both builders, so the earlier one wins. second.x only matches
        // SecondBuilder, and third.x matches none.
        assertEquals(FirstBuilder.class, API.findBuilder(new Op("first.x")).getClass());
        assertEquals(SecondBuilder.class, API.findBuilder(new Op("second.x")).getClass());
        try {
            API.findBuilder(new Op("third.x"));
            fail("no builder supports third");
        } catch (NullPointerException expected) {
        }
    }

    @Test
    public void proxyChoosesOnFirstCallCopiesSettingsAndKeepsItsChoice() throws Exception {
        File log = new File("api-test.log");
        API api = API.builder().license("product", new File("a.lic")).log("error", log).build();
        // The level given as "error" appears as ERROR, and both file paths come back absolute.
        assertEquals("SecondBuilder {Config={LogFile=" + log.getAbsolutePath() + ", LogLevel=ERROR}, License={ProductName=product, LicFile="
                + new File("a.lic").getAbsolutePath() + "}}", api.call(new Op("second.x")));
        assertEquals(SecondBuilder.class, api.master().getClass());
        // Once bound to SecondBuilder, the proxy also sends first.* there instead of to
        // FirstBuilder.
        assertTrue(api.call(new Op("first.x")).startsWith("SecondBuilder"));

        API first = API.builder().build();
        // This first call binds the proxy to FirstBuilder, so the later second.* call fails rather
        // than rebinding.
        first.call(new Op("first.x"));
        try {
            first.call(new Op("second.x"));
            fail("only the chosen builder is asked");
        } catch (ApiException e) {
            assertEquals("Unsupported this operate", e.getMessage());
        }
    }

    @Test
    public void buildChecksItsInput() throws Exception {
        try {
            API.builder().build(null);
            fail("null input");
        } catch (IllegalStateException expected) {
        }
        try {
            API.builder().build(new File(""));
            fail("an empty path is no file, only TOOL_MODE itself skips the check");
        } catch (ApiException expected) {
        }
    }

    @Test
    public void eachScopePicksItsLock() {
        // TOOL_MODE as input, so no document file needs to exist.
        Recorder a = new Recorder(API.TOOL_MODE);
        Recorder b = new Recorder(API.TOOL_MODE);
        // Unannotated operates, the default OptEke, and a custom scope without a name all get a
        // NopLock.
        assertTrue(a.findLock(NoneOp.class) instanceof NopLock);
        assertTrue(a.findLock(ReadOp.class) instanceof NopLock);
        assertTrue(a.findLock(UnnamedOp.class) instanceof NopLock);
        assertTrue(a.findLock(Op.class) instanceof NopLock);
        // readonly=false with the default scope and an explicit instance scope both get the core's
        // own oLock. That lock differs between cores, while the global and named custom locks are
        // shared.
        assertSame(a.oLock, a.findLock(WriteOp.class));
        assertSame(a.oLock, a.findLock(InstanceOp.class));
        assertNotSame(a.findLock(InstanceOp.class), b.findLock(InstanceOp.class));
        assertSame(a.findLock(GlobalOp.class), b.findLock(GlobalOp.class));
        assertSame(LockHolder.get("core-test"), b.findLock(CustomOp.class));
    }

    /** calls op on api from two threads at once */
    private static void twice(API api, Op op) throws Exception {
        // Two threads, so both calls can run at once; the 5-second waits make a deadlock fail the
        // test instead of hanging it.
        ExecutorService pool = Executors.newFixedThreadPool(2);
        try {
            Future<?> one = pool.submit(() -> api.call(op, null));
            Future<?> two = pool.submit(() -> api.call(op, null));
            one.get(5, TimeUnit.SECONDS);
            two.get(5, TimeUnit.SECONDS);
        } finally {
            pool.shutdown();
        }
    }

    private static int most(Op op) throws Exception {
        // The cast shows that build() on a concrete builder returns its own made core.
        Recorder api = (Recorder) new FirstBuilder().build();
        twice(api, op);
        return api.most;
    }

    @Test
    public void lockedCallsRunOneAtATime() throws Exception {
        // The instance lock serializes the two calls, so the peak is 1. The unlocked operate lets
        // both in at once, so the peak is 2.
        assertEquals(1, most(new InstanceOp()));
        assertEquals(2, most(new NoneOp()));
    }

    @Test
    public void unlockedFirstCallsOnAProxyBuildOneCore() throws Exception {
        API api = API.builder().build();
        int before = FirstBuilder.made.get();
        // ReadOp gets a NopLock, so the calls themselves run unlocked, yet the proxy must still
        // make a single core.
        twice(api, new ReadOp());
        assertEquals(before + 1, FirstBuilder.made.get());
    }
}

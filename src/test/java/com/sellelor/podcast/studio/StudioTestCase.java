package com.sellelor.podcast.studio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sellelor.podcast.studio.network.RestBridge;
import com.sellelor.podcast.studio.network.objects.UserRequest;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import replacement.server.StudioServer;

/** Base of the app's tests: a fresh replacement server per test, the app pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class StudioTestCase {
    static {
        // Retrofit answers enqueued calls on the main thread only when it sees Dalvik, as on a device.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform");
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    protected StudioServer server;
    protected Context context;

    @Before
    public void startServer() throws Exception {
        server = StudioServer.start(0);
        System.setProperty("studio.api.url", server.baseUrl());
        Field instance = RestBridge.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // A fresh event bus: screens of earlier tests may still be registered on the old one.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected RestBridge bridge() {
        return RestBridge.getInstance(context);
    }

    /** Creates an account on the server and logs in through the app's own login call. */
    protected String logIn(String email) throws Exception {
        String guid = server.createAccount("Test Podcaster", email, "secret123");
        UserRequest user = bridge().login(email, "secret123").execute().body();
        bridge().getSessionStore().setSessionUserId(user.getUser().getProfileGuid());
        return guid;
    }

    /** Turns paid (pro) stats on for the account: the replacement server answers unpaid for all. */
    protected void setHasProStats(String email) throws Exception {
        Field accounts = StudioServer.class.getDeclaredField("accounts");
        accounts.setAccessible(true);
        Object account = ((java.util.Map<?, ?>) accounts.get(server)).get(email);
        Field hasProStats = account.getClass().getDeclaredField("hasProStats");
        hasProStats.setAccessible(true);
        synchronized (server) {
            hasProStats.setBoolean(account, true);
        }
    }

    /**
     * From now on the server answers requests whose path (after /v2/) starts with pathPrefix with this
     * HTTP status and body (none when null); other requests are served as before.
     */
    protected void answerWith(String pathPrefix, int status, String body) throws Exception {
        Field httpField = StudioServer.class.getDeclaredField("http");
        httpField.setAccessible(true);
        HttpServer http = (HttpServer) httpField.get(server);
        Method serve = StudioServer.class.getDeclaredMethod("serve", HttpExchange.class);
        serve.setAccessible(true);
        http.removeContext("/");
        http.createContext("/", exchange -> {
            if (exchange.getRequestURI().getPath().startsWith("/v2/" + pathPrefix)) {
                byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
                return;
            }
            try {
                serve.invoke(server, exchange);
            } catch (ReflectiveOperationException e) {
                throw new IOException(e);
            }
        });
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    protected void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}

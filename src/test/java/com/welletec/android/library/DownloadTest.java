/*
 * Runs a local HTTP server that echoes each request back as
 * method|Cookie|Content-Type|User-Agent|body. Downloads are then started through DownloadManager's
 * private methods, called by reflection. Each id that startDownload returns is matched against the
 * downloadCompleted or downloadFailed line the engine log receives. A download started off the
 * main thread is delivered only when a frame runs.
 */
package com.welletec.android.library;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.FutureTask;
import java.util.concurrent.Semaphore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DownloadTest extends GameTestBase {
    /**
     * The User-Agent expected in the echo is the shell's prefix followed by the JVM's http.agent
     * property.
     */
    private String agent = "|Game Shell/" + System.getProperty("http.agent") + "|";
    private String plainGet = " GET|null|null" + agent;
    /**
     * Holds the /slow handler until a permit is released, so a download can be cancelled while its
     * answer is still outstanding.
     */
    private final Semaphore slowAnswer = new Semaphore(0);
    private HttpServer server;
    private String base;
    private DownloadManager downloads;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back into base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            var path = exchange.getRequestURI().getPath();
            if (path.equals("/slow")) slowAnswer.acquireUninterruptibly();
            var in = exchange.getRequestHeaders();
            var answer = (exchange.getRequestMethod() + "|" + in.getFirst("Cookie") + "|" + in.getFirst("Content-Type")
                    + "|" + in.getFirst("User-Agent") + "|" + new String(exchange.getRequestBody().readAllBytes(), "UTF8")).getBytes("UTF8");
            // /missing answers 404, and every other path answers 200 with the echo.
            exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        launch();
        downloads = (DownloadManager) NativeGateway.getDownloadManager();
    }

    @After
    public void stopServer() {
        // Frees a /slow handler that is still waiting, so its exchange can finish.
        slowAnswer.release();
        server.stop(0);
    }

    /** As the engine's JNI does. */
    private Object call(String name, Object... args) throws Exception {
        // The first declared method with that name is called, so overloads are not told apart.
        for (var method : DownloadManager.class.getDeclaredMethods()) {
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                return method.invoke(downloads, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    private void awaitEngine(String line) throws Exception {
        // Polls every 20 ms for up to 10 s, idling the main looper each round so that posted
        // results run.
        for (int waited = 0; waited < 10000 && !engine().contains(line); waited += 20, idle()) Thread.sleep(20);
        assertTrue(line, engine().contains(line));
    }

    @Test
    public void getAndPostReachTheEngine() throws Exception {
        awaitEngine("downloadCompleted " + call("startDownload", base, "session=1", "GET", null, null) + " GET|session=1|null" + agent);

        // several 1024-byte chunks
        String body = "é".repeat(1500);
        // é is two bytes in UTF-8, so 1500 of them make 3000 bytes, which is three chunks of 1024,
        // 1024 and 952.
        awaitEngine("downloadCompleted " + call("startDownload", base, null, "POST", "text/plain", body) + " POST|null|text/plain" + agent + body);
    }

    @Test
    public void failuresReachTheEngine() throws Exception {
        awaitEngine("downloadFailed " + call("startDownload", base + "/missing", null, null, null, null));
        // With the server stopped the request can't connect, and that too ends in downloadFailed.
        server.stop(0);
        awaitEngine("downloadFailed " + call("startDownload", base, null, null, null, null));
        // A malformed URL fails at once, and startDownload returns 0 instead of an id.
        assertEquals(0, call("startDownload", "not a url", null, null, null, null));
    }

    @Test
    public void cancelGivesOneFailureOnly() throws Exception {
        Object slow = call("startDownload", base + "/slow", null, null, null, null);
        call("cancelDownload", slow);
        // The second cancel of the same id adds no second failure line.
        call("cancelDownload", slow);
        slowAnswer.release();
        // answered after the slow one
        Object next = call("startDownload", base, null, null, null, null);
        awaitEngine("downloadCompleted " + next + plainGet);
        // The first four engine lines come from launch. After them come only the single failure
        // and the next completion, in that order.
        assertEquals(asList("downloadFailed " + slow, "downloadCompleted " + next + plainGet), engine().subList(4, engine().size()));
    }

    @Test
    public void otherThreadDeliversOnNextTick() throws Exception {
        // startDownload is called from a thread other than the main one.
        var start = new FutureTask<>(() -> call("startDownload", base, null, null, null, null));
        new Thread(start).start();
        Object id = start.get();
        // Waits until the result is queued, then shows that idling alone doesn't deliver it and
        // the frame does.
        for (int waited = 0; waited < 10000 && downloads.mResultQueue.isEmpty(); waited += 20) Thread.sleep(20);
        idle();
        var line = "downloadCompleted " + id + plainGet;
        assertFalse(engine().contains(line));
        frame();
        assertTrue(engine().contains(line));
    }
}

/*
 * Robolectric tests of HttpManager's get and post against Host.server, and of its RequestParams,
 * query-string and unescape helpers. Each request test sends one call with the shared callback,
 * which records the success flag, the JSON and the thread it ran on. The test then waits with
 * host.runUntil until answer is no longer null, and resets answer to null before each further
 * call. The multipart test swaps the server address for a local HttpServer that records the raw
 * request. Tests that only call helpers still construct a Host first.
 */
package com.dalsalor.offerwall.foundation;

import android.os.Looper;

import com.cj.lib.app.http.HttpManager;
import com.cj.lib.app.http.HttpManager.RequestParams;
import com.dalsalor.offerwall.Host;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** API calls through HttpManager, and the rules of their parameters. */
@RunWith(RobolectricTestRunner.class)
public class HttpManagerTest {

    /**
     * Written by callback and read by the test after each wait.
     */
    private boolean success;
    private JSONObject answer;
    private Thread thread;

    /**
     * Records which thread HttpManager delivered on; the tests check that it is the main looper's
     * thread.
     */
    private final HttpManager.ResultCallback<JSONObject> callback = (ok, data) -> {
        success = ok;
        answer = data;
        thread = Thread.currentThread();
    };

    /**
     * Takes keys and values in turn: params("a", "1", "b", "2") adds a=1 and b=2. An odd count
     * ends in an ArrayIndexOutOfBoundsException.
     */
    private static RequestParams params(String... kv) {
        RequestParams p = new RequestParams();
        for (int i = 0; i < kv.length; i += 2) p.addParam(kv[i], kv[i + 1]);
        return p;
    }

    @Test
    public void getAndPostReachTheServerAndAnswerOnTheMainThread() throws Exception {
        Host host = new Host();
        // A session that doesn't match asks to sign in again (result 1); without the parameters it is code 1.
        HttpManager.getInstance().get("app.offerwall.example", "/app/user/session.php", params("uid", "10001", "session_id", "bad"), callback);
        // Waits up to 5000 ms for the callback to set answer.
        host.runUntil(5000, () -> answer != null);
        assertTrue(success);
        assertEquals(1, answer.getJSONObject("data").getInt("result"));
        assertSame(Looper.getMainLooper().getThread(), thread);
        // Reset so the next wait sees only the next call's answer.
        answer = null;
        // A post with one parameter, sent to a second host name, also answers result 1 on the main
        // thread.
        HttpManager.getInstance().post("app.server.example", "/app/device/register.php", params("did", "t23-device"), callback);
        host.runUntil(5000, () -> answer != null);
        assertTrue(success);
        assertEquals(1, answer.getJSONObject("data").getInt("result"));
        assertSame(Looper.getMainLooper().getThread(), thread);
        // A post with no parameters goes up too.
        answer = null;
        HttpManager.getInstance().post("app.server.example", "/app/device/register.php", new RequestParams(), callback);
        host.runUntil(5000, () -> answer != null);
        assertTrue(success);
    }

    @Test
    public void httpErrorAndBadJsonGiveAnError() throws Exception {
        Host host = new Host();
        HttpManager.getInstance().get("app.offerwall.example", "/app/no/such.php", params("a", "1"), callback);
        host.runUntil(5000, () -> answer != null);
        assertEquals(false, success);
        // A 404 counts as failure, and the error text carries the status code; that text is also
        // the assertion's message.
        assertTrue(answer.getString("error"), answer.getString("error").contains("404"));
        answer = null;
        // A page that isn't JSON fails too, with an error starting with JSON解析异常, even though the
        // request itself was answered.
        HttpManager.getInstance().post("app.offerwall.example", "/pages/faq.html", params("a", "1"), callback);
        host.runUntil(5000, () -> answer != null);
        assertEquals(false, success);
        assertTrue(answer.getString("error"), answer.getString("error").startsWith("JSON解析异常"));
    }

    @Test
    public void fileParameterGoesUpAsMultipartPart() throws Exception {
        Host host = new Host();
        String[] seen = new String[2];
        // Port 0 lets the system choose a free port, read back when the address is built.
        HttpServer capture = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Records the content type and the raw body, then answers code 0 so the call succeeds.
        capture.createContext("/", ex -> {
            seen[0] = ex.getRequestHeaders().getFirst("Content-Type");
            seen[1] = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
            byte[] out = "{\"code\":0}".getBytes("UTF-8");
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        capture.start();
        try {
            System.setProperty("offerwall.server", "http://127.0.0.1:" + capture.getAddress().getPort());
            File shot = File.createTempFile("shot", ".png");
            Files.write(shot.toPath(), "PNGDATA".getBytes("UTF-8"));
            RequestParams p = params("step", "1");
            p.addFileWithType("pic", shot, "image/png");
            HttpManager.getInstance().post("app.offerwall.example", "/app/task/upload.php", p, callback);
            host.runUntil(5000, () -> answer != null);
        } finally {
            // Stopped in finally so the port is freed even if the call or the wait throws.
            capture.stop(0);
        }
        assertTrue(success);
        // A file parameter turns the post into multipart/form-data.
        assertTrue(seen[0], seen[0].startsWith("multipart/form-data"));
        assertTrue(seen[1], seen[1].contains("name=\"pic\"; filename=\"shot"));
        // The file part keeps the temp file's name, which starts with shot, and declares
        // image/png. One more header line follows, then a blank line and the file's bytes.
        assertTrue(seen[1], seen[1].matches("(?s).*filename=\"shot[^\r]*\r\nContent-Type: image/png\r\n[^\r]*\r\n\r\nPNGDATA\r\n.*"));
        // The string part step has one header line after its name, then a blank line and the value
        // 1.
        assertTrue(seen[1], seen[1].matches("(?s).*name=\"step\"\r\n[^\r]*\r\n\r\n1\r\n.*"));
    }

    @Test
    public void requestParamsRules() throws Exception {
        new Host();
        RequestParams p = new RequestParams();
        // A null key or a null value is ignored: nothing is added and null comes back.
        assertNull(p.addParam(null, "x"));
        assertNull(p.addParam("k", null));
        assertEquals(0, p.size());
        assertNull(p.addParam("k", "1"));
        // Adding an existing key replaces it and returns the old entry, whose value is 1.
        assertEquals("1", p.addParam("k", "2").getValue());
        try {
            // addFile refuses a file that doesn't exist with FileNotFoundException.
            p.addFile("f", new File("/no/such/file"));
            fail("a missing file is taken");
        } catch (FileNotFoundException expected) {
        }
        try {
            // ParamValue is an inner class, so it is built on p. An Integer value is refused with
            // IllegalArgumentException.
            p.new ParamValue(1, "n", null);
            fail("an Integer value is taken");
        } catch (IllegalArgumentException expected) {
        }
        // A string parameter's content type is empty.
        assertEquals("", p.getParams().get("k").getContentType());
    }

    @Test
    public void queryStringHoldsEncodedStringValuesOnly() throws Exception {
        new Host();
        // Null and empty params both give an empty string.
        assertEquals("", HttpManager.buildQueryString(null));
        assertEquals("", HttpManager.buildQueryString(new RequestParams()));
        RequestParams p = params("q", "a b&中");
        p.addFile("f", File.createTempFile("file", ".txt"));
        // The file parameter is left out, and each pair starts with &. The value is form-encoded
        // in UTF-8: space as +, & as %26, and 中 as its three bytes %E4%B8%AD.
        assertEquals("&q=a+b%26%E4%B8%AD", HttpManager.buildQueryString(p));
    }

    @Test
    public void unescapeUnicodeTurnsEscapesBack() throws Exception {
        new Host();
        // Backslash-u escapes in either hex case (the second line uses 529F), and the backslash
        // escapes for newline, tab, quote and backslash, all turn back into their characters.
        assertEquals("中A\n\t\"x\\", HttpManager.unescapeUnicode("\\u4e2d\\u0041\\n\\t\\\"x\\\\"));
        assertEquals("{\"desc\":\"成功\"}", HttpManager.unescapeUnicode("{\"desc\":\"\\u6210\\u529F\"}"));
    }
}

/*
 * Calls HttpNetworkManager's static request methods against a local AdServer reached through the
 * JVM's HTTP proxy, with Result as every listener. Asynchronous calls are followed by
 * Result.await, which idles the main looper until an answer or error arrives. postNoneThread
 * answers before returning, so its results are read at once. setUp fills the data folder with a
 * random 3.5 MB file and a URL-encoded text file, and tearDown clears the proxy, which one test
 * moves to a silent socket.
 */
package com.beldabex.library.http;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.beldabex.library.http.HttpNetworkManager.HttpNetworkListener;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import adserver.AdServer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpNetworkManagerTest {

	static final String STATISTICS_URL = "http://stats.example/adlib/Statistics";

	Path data;
	AdServer server;
	/**
	 * 3 MiB plus 512 KiB is 3,670,016 bytes: getFileSize truncates it to 3 whole megabytes rather
	 * than rounding 3.5 up, and the file is large enough for more than one progress report.
	 */
	byte[] big = new byte[3 * 1024 * 1024 + 512 * 1024];

	@Before
	public void setUp() throws Exception {
		data = Files.createTempDirectory("adserver");
		// A fixed seed gives the same bytes on every run.
		new Random(7).nextBytes(big);
		Files.write(data.resolve("big.bin"), big);
		// Stored URL-encoded, and the library decodes the answer, so hello+world%21 reads back as
		// hello world!, plus the newline the expected text ends with.
		Files.write(data.resolve("notice.txt"), "hello+world%21".getBytes(UTF_8));
		server = new AdServer(0, data);
		proxy(server.getPort());
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	static void proxy(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	/** Records what a request answers; done once it has. */
	static class Result implements HttpNetworkListener, HttpNetworkManager.HttpFileDownLoadListener {
		String data;
		Integer error;
		List<Integer> progress = Collections.synchronizedList(new ArrayList<Integer>());

		@Override
		public void onError(int errorCode) {
			error = errorCode;
		}

		@Override
		public void onComplete(String receiveData) {
			data = receiveData;
		}

		@Override
		public void onProgress(int percent) {
			progress.add(percent);
		}

		Result await() throws InterruptedException {
			// Up to 500 tries, 20 ms apart, about 10 seconds, idling the main looper each time so
			// callbacks posted to it run.
			for (int i = 0; i < 500 && data == null && error == null; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			assertTrue("timed out", data != null || error != null);
			return this;
		}
	}

	/**
	 * Takes names and values alternately, so params("a", "1", "b", "2") gives a=1 and b=2; an odd
	 * count throws ArrayIndexOutOfBoundsException on the last name.
	 */
	static List<NameValuePair> params(String... pairs) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		for (int i = 0; i < pairs.length; i += 2) {
			params.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
		}
		return params;
	}

	@Test
	public void postExecutePostsAndRefusesTheSameUrlWhileInFlight() throws Exception {
		Result first = new Result();
		Result second = new Result();
		HttpNetworkManager.postExecute(STATISTICS_URL, params("AppCode", "G001", "StMode", "Click"), first);
		HttpNetworkManager.postExecute(STATISTICS_URL, params("AppCode", "G002", "StMode", "Click"), second);
		// The second post to the same URL is refused while the first is in flight, and
		// synchronously, since it is checked without waiting.
		assertEquals(Integer.valueOf(HttpNetworkListener.ERROR_DUPLICATION_URL), second.error);
		assertNull(second.data);

		assertEquals("{\"code\":\"Y\"}\n", first.await().data);
		// Only the first post reached the server.
		assertEquals("G001", server.getStatistics().get(0).get("AppCode"));
		assertEquals(1, server.getStatistics().size());
	}

	@Test
	public void postNoneThreadAnswersOnTheCallersThreadUrlDecoded() {
		Result result = new Result();
		HttpNetworkManager.postNoneThread("http://ads.example/adlib/init/excuteInitPackageList.ctv",
				params("domain", "a+b"), result);
		assertEquals("{\"code\":\"N\",\"desc\":\"unknown domain: a b\"}\n", result.data);
	}

	@Test
	public void getExecuteGetsUrlDecoded() throws Exception {
		Result result = new Result();
		HttpNetworkManager.getExecute("http://ads.example/notice.txt", params("lang", "ko"), result);
		assertEquals("hello world!\n", result.await().data);
	}

	@Test
	public void getFileSizeGivesWholeMegabytes() throws Exception {
		Result result = new Result();
		HttpNetworkManager.getFileSize("http://ads.example/big.bin", result);
		// 3,670,016 bytes give 3.
		assertEquals("3", result.await().data);

		server.stop();
		Result unreachable = new Result();
		HttpNetworkManager.getFileSize("http://ads.example/big.bin", unreachable);
		// With the server stopped, the connection is refused, which is reported as
		// ERROR_EXCEPTION.
		assertEquals(Integer.valueOf(HttpNetworkListener.ERROR_EXCEPTION), unreachable.await().error);
	}

	@Test
	public void getFileDownloadWritesTheFileAndReportsItsProgress() throws Exception {
		Path file = data.resolve("downloaded.bin");
		Result result = new Result();
		HttpNetworkManager.getFileDownload("http://ads.example/big.bin", file.toString(), result);
		// A finished download answers 0; the last progress report is 100 and the first is below
		// it.
		assertEquals("0", result.await().data);
		assertArrayEquals(big, Files.readAllBytes(file));
		assertEquals(Integer.valueOf(100), result.progress.get(result.progress.size() - 1));
		assertTrue(result.progress.get(0) < 100);

		Result unwritable = new Result();
		// The parent folder is missing, so the file can't be opened for writing, which also gives
		// ERROR_EXCEPTION.
		HttpNetworkManager.getFileDownload("http://ads.example/big.bin", data.resolve("missing/big.bin").toString(), unwritable);
		assertEquals(Integer.valueOf(HttpNetworkListener.ERROR_EXCEPTION), unwritable.await().error);
	}

	@Test
	public void anUnreachableServerIsAnExceptionAndASilentOneATimeout() throws Exception {
		server.stop();
		Result refused = new Result();
		HttpNetworkManager.postNoneThread(STATISTICS_URL, params("AppCode", "G001"), refused);
		assertEquals(Integer.valueOf(HttpNetworkListener.ERROR_EXCEPTION), refused.error);

		int timeout = HttpNetworkManager.CONNECTION_TIMEOUT;
		// A backlog of 1 on loopback means the system accepts the connection, but nothing ever
		// reads or answers, so the request waits until the timeout.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			proxy(silent.getLocalPort());
			// CONNECTION_TIMEOUT is a mutable static shared by all requests; 300 ms keeps this
			// test short, and the finally block restores it for later tests.
			HttpNetworkManager.CONNECTION_TIMEOUT = 300;
			Result timedOut = new Result();
			HttpNetworkManager.postNoneThread(STATISTICS_URL, params("AppCode", "G001"), timedOut);
			assertEquals(Integer.valueOf(HttpNetworkListener.ERROR_TIMEOUT), timedOut.error);
		} finally {
			HttpNetworkManager.CONNECTION_TIMEOUT = timeout;
		}
	}
}

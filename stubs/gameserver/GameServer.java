/*
 * Stand-in for the game's server, which can't be had here: a small HTTP server on loopback.
 * POST /api/version (the client's apkUpdateUrl) answers the version and crosswalk checks from
 * the request, comparing the sent applicationversion with the latest release it holds for that
 * appid, gameid and type (a JSON data file); GET /files/<name> serves the files it names, with
 * Content-Length, ETag and Range, at most at the given rate (bytes a second, 0 for no limit) as
 * a network would.
 *
 * Run: java gameserver.GameServer [port] [data file] [files folder] [rate]
 */
package gameserver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GameServer {

	public static final int DEFAULT_PORT = 8765;

	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-");

	/** One release in the data file. */
	static class Release {
		int appid;
		int gameid;
		String type;
		String version;
		String client;
		String xwalk;
	}

	/** What the client sends. */
	static class Request {
		int appid;
		int gameid;
		String type;
		String applicationversion;
	}

	private final Gson mGson = new Gson();

	private final List<Release> mReleases;

	private final File mFilesDir;

	private final int mRate;

	private HttpServer mServer;

	public GameServer(File dataFile, File filesDir, int rate) throws IOException {
		try (Reader reader = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
			mReleases = mGson.fromJson(reader, new TypeToken<List<Release>>() {}.getType());
		}
		mFilesDir = filesDir;
		mRate = rate;
	}

	public void start(int port) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		mServer.createContext("/api/version", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				answerVersion(exchange);
			}
		});
		mServer.createContext("/files/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serveFile(exchange);
			}
		});
		mServer.setExecutor(Executors.newCachedThreadPool());
		mServer.start();
	}

	public void stop() {
		mServer.stop(0);
	}

	private void answerVersion(HttpExchange exchange) throws IOException {
		Request request;
		try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
			request = mGson.fromJson(reader, Request.class);
		}
		Release release = null;
		for (Release candidate : mReleases) {
			if (request != null && candidate.appid == request.appid && candidate.gameid == request.gameid
			        && candidate.type.equals(request.type))
				release = candidate;
		}
		String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/files/";
		boolean isNew = release != null && compareVersions(request.applicationversion, release.version) < 0;
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("isNew", isNew ? 1 : 0);
		data.put("updateurl", isNew ? base + release.client : "");
		data.put("update_url", release != null ? base + release.client : "");
		data.put("xwalk_url", release != null && release.xwalk != null ? base + release.xwalk : "");
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("data", data);
		byte[] body = mGson.toJson(answer).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** Negative when a is older than b; missing parts count as 0, so "1.0" equals "1". */
	static int compareVersions(String a, String b) {
		String[] left = a == null ? new String[0] : a.split("\\.");
		String[] right = b.split("\\.");
		for (int i = 0; i < Math.max(left.length, right.length); i++) {
			int l = i < left.length ? Integer.parseInt(left[i].trim()) : 0;
			int r = i < right.length ? Integer.parseInt(right[i].trim()) : 0;
			if (l != r)
				return l < r ? -1 : 1;
		}
		return 0;
	}

	private void serveFile(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/files/".length());
		File file = new File(mFilesDir, name);
		if (name.isEmpty() || name.contains("/") || name.contains("..") || !file.isFile()) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		long length = file.length();
		exchange.getResponseHeaders().set("ETag", "\"" + Long.toHexString(length) + "-" + Long.toHexString(file.lastModified()) + "\"");
		exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
		exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
		long start = 0;
		String range = exchange.getRequestHeaders().getFirst("Range");
		Matcher matcher = range == null ? null : RANGE.matcher(range);
		if (matcher != null && matcher.matches() && Long.parseLong(matcher.group(1)) < length) {
			start = Long.parseLong(matcher.group(1));
			exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (length - 1) + "/" + length);
			exchange.sendResponseHeaders(206, length - start);
		} else {
			exchange.sendResponseHeaders(200, length);
		}
		try (InputStream in = new FileInputStream(file); OutputStream out = exchange.getResponseBody()) {
			in.skip(start);
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
				if (mRate > 0)
					sleep(read * 1000L / mRate);
			}
		}
	}

	private static void sleep(long millis) throws IOException {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		File dataFile = new File(args.length > 1 ? args[1] : "stubs/gameserver/versions.json");
		File filesDir = new File(args.length > 2 ? args[2] : "stubs/gameserver/files");
		int rate = args.length > 3 ? Integer.parseInt(args[3]) : 0;
		new GameServer(dataFile, filesDir, rate).start(port);
		System.out.println("game server stand-in on http://127.0.0.1:" + port + "/ (files from " + filesDir + ")");
	}
}

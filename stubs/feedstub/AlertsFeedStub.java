/*
 * Stand-in for the public alerts feed server (alerts.weather.gov), which can't be reached here.
 * It answers GET /cap/<state>.atom over http and https with an Atom feed of that state's alerts,
 * read at each request from <dir>/alerts.txt: one alert a line, tab-separated
 * "code link updated title summary". A state with no alert gets the one entry that the real
 * feed gives then, whose id is the feed's own URL. Any other path answers 404.
 * On its first start it makes a self-signed certificate for alerts.weather.gov with keytool
 * (<dir>/stub.p12) and a trust store holding it (<dir>/truststore.p12, password changeit).
 * Start: java stubs/feedstub/AlertsFeedStub.java [dir [httpPort httpsPort]] (80 and 443 by default).
 */
package feedstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.Instant;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class AlertsFeedStub {

	private static final Pattern FEED_PATH = Pattern.compile("/cap/([a-z]{2})\\.atom");
	private static final char[] PASSWORD = "changeit".toCharArray();

	public static void main(String[] args) throws Exception {
		Path dir = Paths.get(args.length > 0 ? args[0] : "target/stub");
		int httpPort = args.length > 2 ? Integer.parseInt(args[1]) : 80;
		int httpsPort = args.length > 2 ? Integer.parseInt(args[2]) : 443;
		Files.createDirectories(dir);
		SSLContext ssl = sslContext(dir);
		Path alerts = dir.resolve("alerts.txt");
		InetAddress loopback = InetAddress.getLoopbackAddress();
		HttpServer http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
		HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, httpsPort), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		http.createContext("/", exchange -> answer(exchange, "http", alerts));
		https.createContext("/", exchange -> answer(exchange, "https", alerts));
		http.start();
		https.start();
		System.out.println("Serving the alerts in " + alerts + " on ports " + httpPort + " and " + httpsPort);
	}

	private static void answer(HttpExchange exchange, String scheme, Path alerts) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Matcher m = FEED_PATH.matcher(path);
		if (!"GET".equals(exchange.getRequestMethod()) || !m.matches()) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		String feedUrl = scheme + "://" + exchange.getRequestHeaders().getFirst("Host") + path;
		String now = Instant.now().toString();
		StringBuilder entries = new StringBuilder();
		List<String> lines = Files.exists(alerts)
				? Files.readAllLines(alerts, StandardCharsets.UTF_8) : Collections.<String>emptyList();
		for (String line : lines) {
			String[] f = line.split("\t", 5);
			if (f.length == 5 && f[0].equals(m.group(1))) {
				entries.append(entry(f[1], f[2], f[3], f[4]));
			}
		}
		if (entries.length() == 0) {
			String none = "There are no active watches, warnings or advisories";
			entries.append(entry(feedUrl, now, none, none));
		}
		byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<feed xmlns=\"http://www.w3.org/2005/Atom\">\n"
				+ "<id>" + escape(feedUrl) + "</id>\n<updated>" + now + "</updated>\n"
				+ "<title>Current Watches, Warnings and Advisories for " + m.group(1) + "</title>\n"
				+ entries + "</feed>\n").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/atom+xml; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static String entry(String link, String updated, String title, String summary) {
		return "<entry>\n<id>" + escape(link) + "</id>\n<updated>" + escape(updated) + "</updated>\n"
				+ "<title>" + escape(title) + "</title>\n<summary>" + escape(summary) + "</summary>\n</entry>\n";
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** The certificate for alerts.weather.gov, made with keytool when the folder has none. */
	private static SSLContext sslContext(Path dir) throws Exception {
		File keys = dir.resolve("stub.p12").toFile();
		if (!keys.exists()) {
			String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
			String store = keys.toString();
			String cert = dir.resolve("stub.cer").toString();
			keytool(keytool, "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048",
					"-validity", "3650", "-dname", "CN=alerts.weather.gov", "-ext", "SAN=dns:alerts.weather.gov",
					"-keystore", store, "-storetype", "PKCS12", "-storepass", "changeit");
			keytool(keytool, "-exportcert", "-rfc", "-alias", "stub", "-keystore", store, "-storepass", "changeit",
					"-file", cert);
			keytool(keytool, "-importcert", "-noprompt", "-alias", "stub", "-file", cert,
					"-keystore", dir.resolve("truststore.p12").toString(), "-storetype", "PKCS12",
					"-storepass", "changeit");
		}
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keys)) {
			ks.load(in, PASSWORD);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, PASSWORD);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}

	private static void keytool(String... command) throws Exception {
		Process p = new ProcessBuilder(command).inheritIO().start();
		if (p.waitFor() != 0) {
			throw new IOException("keytool failed: " + String.join(" ", command));
		}
	}
}

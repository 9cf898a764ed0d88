// Stand-in vendor service (test only): stands in for the vendor's web service at every host in stubs/hosts.txt.
package vendorstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Usage: VendorService &lt;ip&gt; &lt;keystore.p12&gt; &lt;storepass&gt; &lt;stubsDir&gt; &lt;stateDir&gt;.
 * Listens with HTTPS on ip:443 and HTTP on ip:80 and routes by path, whatever the host name:
 * ACCService.svc and GlobalStatus operations (AccService), FSEService.svc (FseService), the app
 * package download, and the pages listed in stubs/pages/pages.txt.
 */
public final class VendorService {

	static final String ACC = "/GlobalRepairDetailsAndroid/ACCService.svc/";
	static final String GLOBAL = "/GlobalRepairDetails/api/GlobalStatus/";
	static final String FSE = "/FSEService/FSEService.svc/";
	static final String APP_PACKAGE = "/GlobalRepairDetailsAndroid/ACCApp/ACC.apk";

	/** One request and the reply a handler sets on it. */
	static final class Call {
		final String method;
		final String path;
		/** Path segments after the operation name, decoded ("" kept for empty segments). */
		List<String> args = List.of();
		final Map<String, String> query = new LinkedHashMap<>();
		final byte[] body;
		final String contentType;

		int status = 200;
		byte[] reply = new byte[0];
		String replyType = "application/json; charset=utf-8";

		Call(HttpExchange exchange) throws Exception {
			method = exchange.getRequestMethod();
			path = exchange.getRequestURI().getPath();
			String rawQuery = exchange.getRequestURI().getRawQuery();
			if (rawQuery != null) {
				for (String pair : rawQuery.split("&")) {
					int eq = pair.indexOf('=');
					String key = eq < 0 ? pair : pair.substring(0, eq);
					String value = eq < 0 ? "" : pair.substring(eq + 1);
					query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
				}
			}
			try (InputStream in = exchange.getRequestBody()) {
				body = in.readAllBytes();
			}
			contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		}

		String arg(int i) {
			return i < args.size() ? args.get(i) : "";
		}

		String bodyText() {
			return new String(body, StandardCharsets.UTF_8);
		}

		Map<String, Object> json() {
			return Json.parseObject(bodyText());
		}

		/** Replies {"&lt;op&gt;Result": value}, the wrapper every caller reads. */
		void result(String op, Object value) {
			json(Json.map(op + "Result", value));
		}

		void json(Object value) {
			reply = Json.write(value).getBytes(StandardCharsets.US_ASCII);
			replyType = "application/json; charset=utf-8";
		}

		void content(String type, byte[] content) {
			replyType = type;
			reply = content;
		}

		void fail(int code, String text) {
			status = code;
			content("text/plain; charset=us-ascii", text.getBytes(StandardCharsets.US_ASCII));
		}
	}

	private final Path stubsDir;
	private final State state;
	private final AccService acc;
	private final FseService fse;
	/** Page path (lower case) to file in stubs/pages. */
	private final Map<String, Path> pages = new LinkedHashMap<>();

	VendorService(Path stubsDir, Path stateDir) throws Exception {
		this.stubsDir = stubsDir;
		Data data = new Data(stubsDir.resolve("data"));
		state = new State(data, stateDir);
		acc = new AccService(state, stubsDir);
		fse = new FseService(state);
		for (String line : Files.readAllLines(stubsDir.resolve("pages/pages.txt"))) {
			if (line.isBlank() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.trim().split("\\s+");
			pages.put(pageKey(f[0]), stubsDir.resolve("pages").resolve(f[1]));
		}
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 5) {
			System.err.println("usage: VendorService <ip> <keystore.p12> <storepass> <stubsDir> <stateDir>");
			System.exit(2);
		}
		String ip = args[0];
		VendorService oService = new VendorService(Paths.get(args[3]), Paths.get(args[4]));

		char[] password = args[2].toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(args[1])) {
			keyStore.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		HttpsServer https = HttpsServer.create(new InetSocketAddress(ip, 443), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		HttpServer http = HttpServer.create(new InetSocketAddress(ip, 80), 50);
		for (HttpServer server : Arrays.asList(https, http)) {
			server.createContext("/", oService::handle);
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
		}
		System.out.println("VendorService listening on " + ip + ":443 (https) and " + ip + ":80 (http)");
	}

	private void handle(HttpExchange exchange) {
		try {
			Call call = new Call(exchange);
			try {
				// One operation at a time: the records are plain maps.
				synchronized (state) {
					route(call);
				}
			} catch (Exception e) {
				e.printStackTrace();
				call.fail(500, "Stand-in error: " + e);
			}
			System.out.println(call.method + " " + call.path + " -> " + call.status + " (" + call.reply.length + " bytes)");
			exchange.getResponseHeaders().set("Content-Type", call.replyType);
			// A fixed length always goes out as Content-Length.
			exchange.sendResponseHeaders(call.status, call.reply.length == 0 ? -1 : call.reply.length);
			exchange.getResponseBody().write(call.reply);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			exchange.close();
		}
	}

	private void route(Call call) throws Exception {
		String path = call.path;
		if (startsWith(path, ACC)) {
			routeAcc(call, operation(call, ACC));
		} else if (startsWith(path, GLOBAL)) {
			String op = operation(call, GLOBAL);
			if (op.equalsIgnoreCase("FetchSerialNumberGet") && get(call)) {
				acc.fetchSerialNumber(call);
			} else if (op.equalsIgnoreCase("FetchRepairCenterGet") && get(call)) {
				acc.fetchRepairCenter(call);
			} else {
				unknown(call);
			}
		} else if (startsWith(path, FSE)) {
			String op = operation(call, FSE);
			if (op.equalsIgnoreCase("GetFeedbackQuestions") && get(call)) {
				fse.getFeedbackQuestions(call);
			} else if (op.equalsIgnoreCase("SaveCustomerFeedback") && post(call)) {
				fse.saveCustomerFeedback(call);
			} else if (op.equalsIgnoreCase("DownloadReport") && post(call)) {
				fse.downloadReport(call);
			} else {
				unknown(call);
			}
		} else if (path.equalsIgnoreCase(APP_PACKAGE) && get(call)) {
			appPackage(call);
		} else if (pages.containsKey(pageKey(path)) && get(call)) {
			call.content("text/html; charset=us-ascii", Files.readAllBytes(pages.get(pageKey(path))));
		} else {
			unknown(call);
		}
	}

	private void routeAcc(Call call, String op) throws Exception {
		switch (op) {
		case "GetApplicationVersion": if (get(call)) acc.getApplicationVersion(call); break;
		case "GetProfileDetails": if (get(call)) acc.getProfileDetails(call); break;
		case "UpdateCustomerInfo": if (post(call)) acc.updateCustomerInfo(call); break;
		case "RegisterProduct": if (post(call)) acc.registerProduct(call); break;
		case "GetProductInfo": if (get(call)) acc.getProductInfo(call); break;
		case "GetEmmaAlert": if (get(call)) acc.getEmmaAlert(call); break;
		case "ServiceRequest": if (post(call)) acc.serviceRequest(call); break;
		case "GetCaseInfo": if (get(call)) acc.getCaseInfo(call); break;
		case "FetchCaseDetails": if (get(call)) acc.fetchCaseDetails(call); break;
		case "InsertContactLogAttachment": if (post(call)) acc.insertContactLogAttachment(call); break;
		case "CreateContactLog": if (post(call)) acc.createContactLog(call); break;
		case "SendErrorReport": if (post(call)) acc.sendErrorReport(call); break;
		case "SendCrashedReport": if (post(call)) acc.sendCrashedReport(call); break;
		case "GetRepairCenterInfo": if (get(call)) acc.getRepairCenterInfo(call); break;
		default: unknown(call);
		}
	}

	/** The operation name after the prefix; the segments after it become call.args. */
	private static String operation(Call call, String prefix) {
		String rest = call.path.substring(prefix.length());
		List<String> parts = Arrays.asList(rest.split("/", -1));
		call.args = parts.subList(1, parts.size());
		return parts.get(0);
	}

	private static boolean startsWith(String path, String prefix) {
		return path.regionMatches(true, 0, prefix, 0, prefix.length());
	}

	private static String pageKey(String path) {
		String key = path.toLowerCase();
		return key.length() > 1 && key.endsWith("/") ? key.substring(0, key.length() - 1) : key;
	}

	private static boolean get(Call call) {
		return method(call, "GET");
	}

	private static boolean post(Call call) {
		return method(call, "POST");
	}

	private static boolean method(Call call, String method) {
		if (call.method.equalsIgnoreCase(method)) {
			return true;
		}
		call.fail(405, "Method not allowed: use " + method);
		return false;
	}

	private static void unknown(Call call) {
		if (call.status == 200) {
			call.fail(404, "Not found: " + call.path);
		}
	}

	/** The file named in stateDir/app-package, else stubs/data/app-package.bin. */
	private void appPackage(Call call) throws Exception {
		Path setting = state.stateDir.resolve("app-package");
		Path file = Files.exists(setting)
				? Paths.get(Files.readString(setting).trim())
				: stubsDir.resolve("data/app-package.bin");
		call.content("application/vnd.android.package-archive", Files.readAllBytes(file));
	}
}

// Stand-in of the app's backend (the real server is not in this repository): the HTTP server.
package stub;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Answers the app's calls on port 80 of the address api.example has (the hosts file sends all the app's hosts here; one
 * server answers every host by path). The endpoints are registered by the area files
 * stub.AccountArea .. (a static {@code register(StubServer s)}).
 */
public class StubServer {

	/** System property holding the running HttpServer, seen from every class loader */
	private static final String RUNNING = "stub.StubServer.running";

	public final Store store = new Store();
	/** Same as store.version: tests set vers to 2 to reach the update screen */
	public final Map<String, Object> version = store.version;

	private final Map<String, Handler> handlers = new HashMap<String, Handler>();
	private HttpServer server;
	private ExecutorService executor;

	/** Starts a new stand-in with a fresh store; stops one still running */
	public static StubServer start() {
		Object old = System.getProperties().get(RUNNING);
		if (old instanceof HttpServer) {
			((HttpServer) old).stop(0);
		}
		StubServer s = new StubServer();
		try {
			s.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("api.example"), 80), 0);
		} catch (Exception e) {
			throw new RuntimeException("stub: cannot listen on api.example:80", e);
		}
		s.executor = Executors.newCachedThreadPool(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "stub-server");
				t.setDaemon(true);
				return t;
			}
		});
		s.server.setExecutor(s.executor);
		final StubServer self = s;
		s.server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) {
				self.answer(ex);
			}
		});
		s.server.start();
		System.getProperties().put(RUNNING, s.server);
		return s;
	}

	private StubServer() {
		AccountArea.register(this);
		SalesArea.register(this);
		FilesArea.register(this);
		SurveyArea.register(this);
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
		System.getProperties().remove(RUNNING);
	}

	/** Registers the endpoint for a path (any host) */
	public void on(String path, Handler h) {
		handlers.put(path, h);
	}

	/** {"state":0,"data":data} */
	public static Map<String, Object> ok(Object data) {
		return Store.rec("state", 0, "data", data);
	}

	/** {"state":1,"desc":desc} */
	public static Map<String, Object> fail(String desc) {
		return Store.rec("state", 1, "desc", desc);
	}

	/** The page the app asks for: crrno (1-based) and p.pageSize; all rows without p.pageSize */
	public static <T> List<T> page(List<T> rows, Request r) {
		int size = r.num("p.pageSize", 0);
		if (size <= 0) {
			return rows;
		}
		int from = (r.num("crrno", 1) - 1) * size;
		if (from < 0 || from >= rows.size()) {
			return new ArrayList<T>();
		}
		return new ArrayList<T>(rows.subList(from, Math.min(from + size, rows.size())));
	}

	/** A copy of the record with only these keys (for answers that must not show inner fields) */
	public static Map<String, Object> pick(Map<String, Object> m, String... keys) {
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		for (String k : keys) {
			out.put(k, m.get(k));
		}
		return out;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void answer(HttpExchange ex) {
		try {
			int code = 200;
			byte[] body;
			Request r = null;
			try {
				r = new Request(ex, store);
				Handler h = handlers.get(r.path);
				if (h == null) {
					System.err.println("stub: no endpoint " + ex.getRequestMethod() + " " + ex.getRequestURI());
					code = 404;
					body = "no endpoint".getBytes("UTF-8");
				} else {
					Object out;
					try {
						synchronized (store) {
							out = h.handle(r);
						}
					} catch (Request.NoUser e) {
						out = fail("请先登录");
					}
					if (out instanceof byte[]) {
						body = (byte[]) out;
					} else if (out instanceof Map) {
						body = new JSONObject((Map) out).toString().getBytes("UTF-8");
					} else if (out instanceof Collection) {
						body = new JSONArray((Collection) out).toString().getBytes("UTF-8");
					} else {
						body = String.valueOf(out).getBytes("UTF-8");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				code = 500;
				body = String.valueOf(e).getBytes("UTF-8");
			}
			ex.getResponseHeaders().set("Content-Type", code == 200 ? r.type : "text/plain;charset=UTF-8");
			ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
			OutputStream os = ex.getResponseBody();
			os.write(body);
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ex.close();
		}
	}
}

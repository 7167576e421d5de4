/* Stand-in for the app's own backend server, which cannot be had: a small HTTP server on the
 * JDK's com.sun.net.httpserver, bound to 127.0.0.1, that answers the paths AppConfig builds
 * (see Routes) from its own state (State, seeded from server/data/*.json). The WebSocket paths
 * share the same port: a front listener hands upgrade requests for them to WebSocket and pipes
 * every other connection to the HTTP server. */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Start with {@link #start(int)} (0 = an ephemeral port), point the app at {@link #getBaseUrl()}
 * (AppConfig.setDomain), stop with {@link #stop()}. HTTP handlers run one at a time, holding the
 * state's lock; WebSocket handlers run on their own thread each.
 */
public final class BackendServer {

	static final Charset UTF8 = Charset.forName("UTF-8");
	static final Charset LATIN1 = Charset.forName("ISO-8859-1");

	private final Map<String, Method> httpRoutes = new HashMap<String, Method>();
	private final Map<String, Method> wsRoutes = new HashMap<String, Method>();
	private final List<WebSocket> sessions = new CopyOnWriteArrayList<WebSocket>();
	private final State state = new State();
	private final ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "backend-stand-in");
			t.setDaemon(true);
			return t;
		}
	});
	private HttpServer http;
	private ServerSocket front;
	private volatile boolean stopped;

	private BackendServer() {
	}

	/** Binds 127.0.0.1:port (0 = any free port) and starts serving; see {@link #getPort()}. */
	public static BackendServer start(int port) throws IOException {
		BackendServer server = new BackendServer();
		server.resolveRoutes();
		server.open(port);
		return server;
	}

	/** Runs the stand-in alone: args[0] is the port (default 8090). */
	public static void main(String[] args) throws IOException {
		BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
		System.out.println("backend stand-in listening on " + server.getBaseUrl());
	}

	public int getPort() {
		return front.getLocalPort();
	}

	/** The domain to give AppConfig.setDomain, e.g. "http://127.0.0.1:40123". */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	public State getState() {
		return state;
	}

	/** The open WebSocket sessions on a path, e.g. to push to a user's message-count socket. */
	public List<WebSocket> sessions(String path) {
		List<WebSocket> open = new ArrayList<WebSocket>();
		for (WebSocket ws : sessions) {
			if (ws.path().equals(path) && ws.isOpen()) {
				open.add(ws);
			}
		}
		return open;
	}

	public void stop() {
		stopped = true;
		try {
			front.close();
		} catch (IOException e) {
			// already closed
		}
		for (WebSocket ws : sessions) {
			ws.close();
		}
		http.stop(0);
		pool.shutdownNow();
	}

	/** Looks up every "Class.method" of Routes; the parameter type (Call or WebSocket) says which kind. */
	private void resolveRoutes() {
		for (String[] route : Routes.ROUTES) {
			String target = route[1];
			int dot = target.lastIndexOf('.');
			try {
				Class<?> area = Class.forName("server." + target.substring(0, dot));
				Method method = null;
				for (Method m : area.getDeclaredMethods()) {
					if (m.getName().equals(target.substring(dot + 1)) && m.getParameterTypes().length == 1) {
						method = m;
					}
				}
				if (method == null) {
					throw new IllegalStateException("no handler " + target + " for " + route[0]);
				}
				method.setAccessible(true);
				(method.getParameterTypes()[0] == WebSocket.class ? wsRoutes : httpRoutes).put(route[0], method);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException("no handler class for " + target, e);
			}
		}
	}

	private void open(int port) throws IOException {
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				dispatch(exchange);
			}
		});
		http.start();
		front = new ServerSocket(port, 50, loopback);
		pool.execute(new Runnable() {
			@Override
			public void run() {
				acceptLoop();
			}
		});
	}

	private void dispatch(HttpExchange exchange) throws IOException {
		Call call = new Call(this, exchange);
		Method method = httpRoutes.get(exchange.getRequestURI().getPath());
		try {
			if (method == null) {
				call.notFound();
				return;
			}
			synchronized (state) {
				method.invoke(null, call);
			}
			if (!call.replied()) {
				throw new IllegalStateException("handler gave no reply");
			}
		} catch (Exception e) {
			Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
			System.err.println("backend stand-in: " + exchange.getRequestURI() + ": " + cause);
			cause.printStackTrace();
			if (!call.replied()) {
				call.bytes(500, "text/plain; charset=UTF-8", String.valueOf(cause).getBytes(UTF8));
			}
		} finally {
			exchange.close();
		}
	}

	private void acceptLoop() {
		while (!stopped) {
			try {
				final Socket client = front.accept();
				pool.execute(new Runnable() {
					@Override
					public void run() {
						serve(client);
					}
				});
			} catch (IOException e) {
				if (!stopped) {
					System.err.println("backend stand-in: accept failed: " + e);
				}
			}
		}
	}

	/** Reads the request head; a WebSocket upgrade for a ws route stays here, the rest goes to the HTTP server. */
	private void serve(Socket client) {
		Socket back = null;
		try {
			InputStream in = client.getInputStream();
			byte[] head = readHead(in);
			if (head.length == 0) {
				return;
			}
			String headText = new String(head, LATIN1);
			String target = headText.substring(headText.indexOf(' ') + 1);
			target = target.substring(0, target.indexOf(' '));
			String path = target.contains("?") ? target.substring(0, target.indexOf('?')) : target;
			Method method = wsRoutes.get(path);
			if (method != null && headText.toLowerCase(Locale.US).contains("\nupgrade: websocket")) {
				WebSocket ws = new WebSocket(this, client, headText, target);
				sessions.add(ws);
				try {
					ws.handshake();
					method.invoke(null, ws);
				} finally {
					sessions.remove(ws);
					ws.close();
				}
				return;
			}
			back = new Socket(http.getAddress().getAddress(), http.getAddress().getPort());
			final OutputStream toBack = back.getOutputStream();
			toBack.write(head);
			final InputStream fromClient = in;
			pool.execute(new Runnable() {
				@Override
				public void run() {
					copy(fromClient, toBack);
				}
			});
			copy(back.getInputStream(), client.getOutputStream());
		} catch (Exception e) {
			if (!stopped) {
				Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
				System.err.println("backend stand-in: connection failed: " + cause);
			}
		} finally {
			closeQuietly(client);
			closeQuietly(back);
		}
	}

	/** The bytes up to and including the blank line that ends the head (read one by one, so none of the body). */
	private static byte[] readHead(InputStream in) throws IOException {
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		int matched = 0;
		int b;
		while (matched < 4 && (b = in.read()) != -1) {
			head.write(b);
			matched = (b == (matched % 2 == 0 ? '\r' : '\n')) ? matched + 1 : (b == '\r' ? 1 : 0);
		}
		return head.toByteArray();
	}

	private static void copy(InputStream in, OutputStream out) {
		byte[] buffer = new byte[8192];
		int n;
		try {
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				out.flush();
			}
		} catch (IOException e) {
			// the other side closed
		}
	}

	private static void closeQuietly(Socket socket) {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}
}

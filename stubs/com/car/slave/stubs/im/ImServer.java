package com.car.slave.stubs.im;

import com.car.slave.stubs.StubServer;
import com.car.slave.stubs.StubStore;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Replacement of the IM server (Constant.im():imPort()). A small server on plain sockets, on
 * loopback, speaking the frames of the app's im/model classes: a 2-byte length that counts the
 * 6-byte header, the command code twice (2 bytes each), then a JSON body; a heartbeat is six zero
 * bytes. It takes logins (the im_token that user/login gave), acks chat messages, relays between
 * each user and the service side, and keeps each user's history. It shares the HTTP replacement's
 * StubStore: users and tokens, the services ("admins") and each user's service
 * ("service_admin_id"), and the history ("im_messages", which ImEndpoints answers message/history
 * from).
 *
 * The service side is this class's plain Java API, driven by a test or the start: it sends what it
 * is given and makes up no answers.
 */
public class ImServer {

	static final int CMD_USER_LOGIN = 1001;
	static final int CMD_USER_CHAT_MSG = 1003;
	static final int CMD_USER_KICK_USER_NOTIFY = 1005;
	static final int CMD_USER_CHAT_MSG_ACK = 1006;
	static final int CMD_USER_ENTER_CHAT_WINDOW = 1007;
	static final int CMD_SHARE = 1008;
	static final int CMD_USER_INPUT_STATE = 1009;
	static final int CMD_USER_CHANGE_SERVICE = 1010;
	static final int CMD_USER_CHAT_MSG_NOTIFY = 1011;
	static final int CMD_USER_EXIT_CHAT_WINDOW = 1012;

	private final StubStore store;
	private final int port;
	private final long heartbeatMillis;
	private ServerSocket serverSocket;
	private volatile boolean stopped;
	private volatile boolean heartbeat = true;
	private final AtomicLong ids = new AtomicLong();

	private final Map<String, Session> sessions = new HashMap<String, Session>();
	private final Map<String, Integer> logins = new HashMap<String, Integer>();
	private final Map<String, JSONObject> loginInfo = new HashMap<String, JSONObject>();
	private final Map<String, BlockingQueue<JSONObject>> fromUser = new HashMap<String, BlockingQueue<JSONObject>>();
	private final Map<String, String> readStatus = new HashMap<String, String>();
	private String welcome;
	private int working;

	/**
	 * @param store           the HTTP replacement's data
	 * @param port            0 picks a free port
	 * @param heartbeatMillis time between heartbeats to each connected user
	 */
	public ImServer(StubStore store, int port, long heartbeatMillis) {
		this.store = store;
		this.port = port;
		this.heartbeatMillis = heartbeatMillis;
	}

	/**
	 * Starts a server on the port the app reads (car.im.port, default 18081), heartbeat every
	 * car.im.heartbeat ms (default 30000), on the data of the running StubServer.
	 */
	public static ImServer start() throws IOException {
		StubServer http = StubServer.running();
		if (http == null) {
			throw new IllegalStateException("start the StubServer first: the IM server shares its data");
		}
		ImServer server = new ImServer(http.store, Integer.parseInt(System.getProperty("car.im.port", "18081")),
				Long.getLong("car.im.heartbeat", 30000));
		server.startServer();
		return server;
	}

	public synchronized void startServer() throws IOException {
		serverSocket = new ServerSocket();
		serverSocket.setReuseAddress(true);
		serverSocket.bind(new java.net.InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		Thread accept = new Thread("ImServer-accept") {
			@Override
			public void run() {
				while (!stopped) {
					try {
						final Socket socket = serverSocket.accept();
						socket.setTcpNoDelay(true);
						Thread reader = new Thread("ImServer-conn") {
							@Override
							public void run() {
								serve(socket);
							}
						};
						reader.setDaemon(true);
						reader.start();
					} catch (IOException e) {
						// closed
					}
				}
			}
		};
		accept.setDaemon(true);
		accept.start();
		Thread beat = new Thread("ImServer-heartbeat") {
			@Override
			public void run() {
				while (!stopped) {
					try {
						Thread.sleep(heartbeatMillis);
					} catch (InterruptedException e) {
						return;
					}
					if (heartbeat) {
						for (Session session : openSessions()) {
							session.write(new byte[6]);
						}
					}
				}
			}
		};
		beat.setDaemon(true);
		beat.start();
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	public void stop() {
		stopped = true;
		try {
			serverSocket.close();
		} catch (IOException e) {
			// closed
		}
		for (Session session : openSessions()) {
			session.close();
		}
	}

	// ------------------------------------------------------------ service side

	/** Sent back when a user enters the chat window; null sends nothing. */
	public synchronized void setWelcome(String text, int working) {
		this.welcome = text;
		this.working = working;
	}

	/** Heartbeats on or off; off makes the line silent. */
	public void setHeartbeat(boolean on) {
		heartbeat = on;
	}

	/**
	 * Sends a chat message from the user's service (1 text, 2 voice URL, 3 image URL, 5 card, 6
	 * baike, 7 coupon, 8 share type; content as the app's IMUserMessage subclasses read it). A user
	 * who is not online finds it in the history.
	 */
	public String send(String uin, int type, String content) {
		Map<String, Object> admin = admin(uin);
		JSONObject message = new JSONObject();
		put(message, "msg_id", "s" + System.currentTimeMillis() + ids.incrementAndGet());
		put(message, "type", type);
		put(message, "content", content);
		put(message, "admin_id", StubStore.s(admin, "admin_id"));
		put(message, "admin_avatar", StubStore.s(admin, "admin_avatar"));
		put(message, "time", System.currentTimeMillis());
		record(uin, message, 1);
		frame(uin, CMD_USER_CHAT_MSG, message.toString());
		return message.optString("msg_id");
	}

	public String sendText(String uin, String text) {
		return send(uin, 1, text);
	}

	/** Sends the card of the user's service (op: the user was handed over to it). */
	public String sendServiceCard(String uin, boolean op) {
		JSONObject card = new JSONObject(admin(uin));
		put(card, "is_service_op", op);
		return send(uin, 5, card.toString());
	}

	/** Asks the user to share (the app shows its share dialog). */
	public void sendShare(String uin, String title, String content, String url) {
		JSONObject json = new JSONObject();
		put(json, "title", title);
		put(json, "content", content);
		put(json, "url", url);
		frame(uin, CMD_SHARE, json.toString());
	}

	/** Tells the user the service is typing. */
	public void sendTyping(String uin) {
		frame(uin, CMD_USER_INPUT_STATE, "{}");
	}

	/** Tells the user the account logged in elsewhere, then drops the line. */
	public void kick(String uin, String season) {
		JSONObject json = new JSONObject();
		put(json, "season", season);
		frame(uin, CMD_USER_KICK_USER_NOTIFY, json.toString());
		Session session = session(uin);
		if (session != null) {
			session.close();
		}
	}

	/** Next message the user sent (JSON as sent: msg_id, type, content), or null after the timeout. */
	public JSONObject nextFromUser(String uin, long timeoutMillis) throws InterruptedException {
		return queue(uin).poll(timeoutMillis, TimeUnit.MILLISECONDS);
	}

	/** Waits until the user has logged in at least count times. */
	public synchronized boolean waitForLogins(String uin, int count, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (loginCount(uin) < count) {
			long left = end - System.currentTimeMillis();
			if (left <= 0) {
				return false;
			}
			wait(left);
		}
		return true;
	}

	public synchronized int loginCount(String uin) {
		Integer count = logins.get(uin);
		return count == null ? 0 : count;
	}

	/** The login message the user sent last (uin, token, nick, pic, client_id...), or null. */
	public synchronized JSONObject loginInfo(String uin) {
		return loginInfo.get(uin);
	}

	public boolean isOnline(String uin) {
		return session(uin) != null;
	}

	public boolean isInChat(String uin) {
		Session session = session(uin);
		return session != null && session.inChat;
	}

	/** The admin_id of the user's service. */
	public String service(String uin) {
		return StubStore.s(admin(uin), "admin_id");
	}

	/** read_status the user reported for a message ("1" read, "0" delivered), or null. */
	public synchronized String readStatus(String msgId) {
		return readStatus.get(msgId);
	}

	// ------------------------------------------------------------ user side

	private void serve(Socket socket) {
		Session session = new Session(socket);
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			byte[] head = new byte[6];
			while (!stopped) {
				in.readFully(head);
				int length = ((head[0] & 0xFF) << 8) | (head[1] & 0xFF);
				int code = ((head[4] & 0xFF) << 8) | (head[5] & 0xFF);
				if (length < 6) {
					continue;
				}
				byte[] body = new byte[length - 6];
				in.readFully(body);
				handle(session, code, new String(body, StandardCharsets.UTF_8));
			}
		} catch (IOException e) {
			// line closed
		} finally {
			session.close();
			synchronized (this) {
				if (session.uin != null && sessions.get(session.uin) == session) {
					sessions.remove(session.uin);
				}
			}
		}
	}

	private void handle(Session session, int code, String body) {
		JSONObject json;
		try {
			json = new JSONObject(body);
		} catch (JSONException e) {
			return;
		}
		if (code == CMD_USER_LOGIN) {
			login(session, json);
		} else if (session.uin == null) {
			// nothing but a login before logging in
		} else if (code == CMD_USER_CHAT_MSG) {
			Map<String, Object> admin = admin(session.uin);
			long time = System.currentTimeMillis();
			JSONObject message = new JSONObject();
			put(message, "msg_id", json.optString("msg_id"));
			put(message, "type", json.optInt("type"));
			put(message, "content", json.optString("content"));
			put(message, "admin_id", StubStore.s(admin, "admin_id"));
			put(message, "admin_avatar", StubStore.s(admin, "admin_avatar"));
			put(message, "time", time);
			record(session.uin, message, 0);
			// a share result (type 4) is a report, not a chat message: it gets no ack
			if (json.optInt("type") != 4) {
				JSONObject ack = new JSONObject();
				put(ack, "msg_id", json.optString("msg_id"));
				put(ack, "create_time", String.valueOf(time));
				session.frame(CMD_USER_CHAT_MSG_ACK, ack.toString());
			}
			queue(session.uin).add(json);
		} else if (code == CMD_USER_CHAT_MSG_NOTIFY) {
			synchronized (this) {
				readStatus.put(json.optString("msg_id"), json.optString("read_status"));
			}
		} else if (code == CMD_USER_ENTER_CHAT_WINDOW) {
			session.inChat = true;
			String text;
			int work;
			synchronized (this) {
				text = welcome;
				work = working;
			}
			if (text != null) {
				JSONObject hello = new JSONObject();
				put(hello, "welcome", text);
				put(hello, "working", work);
				put(hello, "time", System.currentTimeMillis());
				session.frame(CMD_USER_ENTER_CHAT_WINDOW, hello.toString());
			}
		} else if (code == CMD_USER_EXIT_CHAT_WINDOW) {
			session.inChat = false;
		} else if (code == CMD_USER_CHANGE_SERVICE) {
			String adminId = json.optString("service_uin");
			boolean known;
			synchronized (store) {
				known = store.find("admins", "admin_id", adminId) != null;
				if (known) {
					store.user(session.uin).put("service_admin_id", adminId);
				}
			}
			JSONObject result = new JSONObject();
			put(result, "err_code", known ? 0 : 1);
			put(result, "err_msg", known ? "" : "该客服不在线");
			session.frame(CMD_USER_CHANGE_SERVICE, result.toString());
			if (known) {
				sendServiceCard(session.uin, true);
			}
		}
	}

	/** A user of the store with the token that user/login gave. */
	private void login(Session session, JSONObject json) {
		String uin = json.optString("uin");
		String token = json.optString("token");
		boolean ok;
		synchronized (store) {
			Map<String, Object> user = store.user(uin);
			ok = user != null && token.length() > 0 && token.equals(StubStore.s(user, "im_token"));
		}
		Session old = null;
		synchronized (this) {
			if (ok) {
				old = sessions.put(uin, session);
				session.uin = uin;
				loginInfo.put(uin, json);
				logins.put(uin, loginCount(uin) + 1);
				notifyAll();
			}
		}
		// the same user on a new line: the old line is dropped
		if (old != null && old != session) {
			old.close();
		}
		JSONObject result = new JSONObject();
		put(result, "err_code", ok ? 0 : 1);
		put(result, "err_msg", ok ? "" : "登录失败");
		session.frame(CMD_USER_LOGIN, result.toString());
	}

	/** The user's service: the store's "service_admin_id" of the user, else the first admin. */
	private Map<String, Object> admin(String uin) {
		synchronized (store) {
			Map<String, Object> admin = store.find("admins", "admin_id", StubStore.s(store.user(uin), "service_admin_id"));
			if (admin == null && !store.list("admins").isEmpty()) {
				admin = store.list("admins").get(0);
			}
			return admin == null ? new HashMap<String, Object>() : new HashMap<String, Object>(admin);
		}
	}

	/** Adds a message to the user's history; from 0 user to service, 1 service to user. */
	private void record(String uin, JSONObject message, int from) {
		JSONObject login = loginInfo(uin);
		Map<String, Object> record = new HashMap<String, Object>();
		record.put("msg_id", message.optString("msg_id"));
		record.put("type", message.optInt("type"));
		record.put("content", message.optString("content"));
		record.put("user_id", uin);
		record.put("user_avatar", login == null ? "" : login.optString("pic"));
		record.put("admin_id", message.optString("admin_id"));
		record.put("admin_avatar", message.optString("admin_avatar"));
		record.put("created_at", message.optLong("time"));
		record.put("from", from);
		synchronized (store) {
			store.list("im_messages").add(record);
		}
	}

	private void frame(String uin, int code, String body) {
		Session session = session(uin);
		if (session != null) {
			session.frame(code, body);
		}
	}

	private synchronized Session session(String uin) {
		return sessions.get(uin);
	}

	private synchronized List<Session> openSessions() {
		return new ArrayList<Session>(sessions.values());
	}

	private synchronized BlockingQueue<JSONObject> queue(String uin) {
		BlockingQueue<JSONObject> queue = fromUser.get(uin);
		if (queue == null) {
			queue = new LinkedBlockingQueue<JSONObject>();
			fromUser.put(uin, queue);
		}
		return queue;
	}

	private static void put(JSONObject json, String key, Object value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** One user's line. */
	private static class Session {
		private final Socket socket;
		private volatile String uin;
		private volatile boolean inChat;

		Session(Socket socket) {
			this.socket = socket;
		}

		void frame(int code, String body) {
			byte[] content = body.getBytes(StandardCharsets.UTF_8);
			int length = content.length + 6;
			byte[] buffer = new byte[length];
			buffer[0] = (byte) (length >> 8);
			buffer[1] = (byte) length;
			buffer[2] = buffer[4] = (byte) (code >> 8);
			buffer[3] = buffer[5] = (byte) code;
			System.arraycopy(content, 0, buffer, 6, content.length);
			write(buffer);
		}

		synchronized void write(byte[] buffer) {
			try {
				OutputStream os = socket.getOutputStream();
				os.write(buffer);
				os.flush();
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
				// closed
			}
		}
	}
}

package velnerel.server;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the game's server (the one Wipi_Ranking talks to), which can't be had here. It
 * speaks the same protocol and keeps in memory what players send, so a run or a test can point
 * game.server.host and game.server.port at it.
 *
 * Request: a 16-byte header (command 1, a key byte, the caller's line number (MIN) in 12 bytes
 * padded with zeros, the URL's length in 2 bytes low byte first), then the URL in EUC-KR, e.g.
 * "SK_Ranking/ht2ranking.asp?key=231&d0=01012345678&d1=500&MIN=01098765432".
 * Reply: command 1, the same key, the body's length in 2 bytes low byte first, then one record
 * "rank,name,score,0,0,0/" of which the client keeps rank, name and score.
 *
 * key 231 with d0 a number: send d1 to that number; rank 0 or more if taken, negative if not.
 * key 231 with d0 "0": receive; score is the total waiting for the caller, which is then cleared.
 * key 232: purchase report of d0; kept.
 */
public class GameServer implements AutoCloseable {
	public static final int PORT = 27430;
	static final int CMD_URL = 1;
	static final int RANK_KEY = 231;
	static final Charset EUC_KR = Charset.forName("EUC-KR");

	/** One purchase report: the caller's number and the amount bought. */
	public static class Purchase {
		public final String min;
		public final int amount;
		Purchase(String min, int amount) { this.min = min; this.amount = amount; }
	}

	final ServerSocket server;
	final Thread acceptor;
	final Set<Socket> open = new HashSet<>();
	final Map<String, List<Integer>> waiting = new HashMap<>();
	final List<Purchase> purchases = new ArrayList<>();

	GameServer(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		acceptor = new Thread(this::acceptAll, "GameServer");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	/** Listens on 127.0.0.1:port (0 picks a free port, see port()) until close(). */
	public static GameServer start(int port) throws IOException {
		return new GameServer(port);
	}

	public int port() {
		return server.getLocalPort();
	}

	/** The total waiting for number, not yet received. */
	public synchronized int waiting(String number) {
		int total = 0;
		for (int n : waiting.getOrDefault(number, List.of())) total += n;
		return total;
	}

	public synchronized List<Purchase> purchases() {
		return new ArrayList<>(purchases);
	}

	@Override
	public void close() {
		try { server.close(); } catch (IOException e) {}
		synchronized (open) {
			for (Socket s : open) try { s.close(); } catch (IOException e) {}
			open.clear();
		}
	}

	void acceptAll() {
		while (!server.isClosed()) {
			try {
				Socket s = server.accept();
				synchronized (open) { open.add(s); }
				new Thread(() -> serve(s), "GameServer-" + s.getPort()).start();
			} catch (IOException e) {
				// closed
			}
		}
	}

	/** Answers requests on one connection until the client hangs up. */
	void serve(Socket s) {
		try (s) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			byte[] head = new byte[16];
			while (true) {
				try { in.readFully(head); } catch (EOFException e) { return; }
				if (head[0] != CMD_URL) return;
				String min = new String(head, 2, 12, StandardCharsets.US_ASCII).trim();
				byte[] url = new byte[(head[14] & 0xff) | (head[15] & 0xff) << 8];
				in.readFully(url);

				byte[] body = answer(min, new String(url, EUC_KR)).getBytes(EUC_KR);
				byte[] reply = new byte[4 + body.length];
				reply[0] = CMD_URL;
				reply[1] = head[1];
				reply[2] = (byte)body.length;
				reply[3] = (byte)(body.length >> 8);
				System.arraycopy(body, 0, reply, 4, body.length);
				out.write(reply);   // header and body in one write
				out.flush();
			}
		} catch (IOException e) {
			// connection dropped
		} finally {
			synchronized (open) { open.remove(s); }
		}
	}

	synchronized String answer(String min, String url) {
		Map<String, String> q = new HashMap<>();
		for (String pair : url.substring(url.indexOf('?') + 1).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) q.putIfAbsent(pair.substring(0, eq), pair.substring(eq + 1));
		}
		String key = q.get("key"), d0 = q.get("d0"), d1 = q.get("d1");

		if (String.valueOf(RANK_KEY).equals(key)) {
			if ("0".equals(d0)) {
				// receive: everything waiting for the caller, then cleared
				List<Integer> sent = waiting.remove(min);
				int total = 0;
				if (sent != null) for (int n : sent) total += n;
				return record(0, min, total);
			}
			int amount = positive(d1);
			if (d0 == null || !d0.matches("[0-9]+") || amount <= 0
					|| (long)waiting(d0) + amount > Integer.MAX_VALUE)
				return record(-1, d0, 0);
			List<Integer> sent = waiting.computeIfAbsent(d0, k -> new ArrayList<>());
			sent.add(amount);
			return record(sent.size() - 1, d0, amount);   // rank: its place among those waiting
		}
		if (String.valueOf(RANK_KEY + 1).equals(key)) {
			int amount = positive(d0);
			if (amount <= 0) return record(-1, min, 0);
			purchases.add(new Purchase(min, amount));
			return record(purchases.size() - 1, min, amount);
		}
		return record(-1, min, 0);
	}

	/** The number in s if it is above 0, else -1. */
	static int positive(String s) {
		try {
			int n = Integer.parseInt(s);
			return n > 0 ? n : -1;
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** Six fields ending in '/'; the client reads rank, name and score, and skips the last three. */
	static String record(int rank, String name, int score) {
		name = name == null ? "" : name.replaceAll("[,/]", "");
		return rank + "," + (name.isEmpty() ? "0" : name) + "," + score + ",0,0,0/";
	}

	public static void main(String[] args) throws Exception {
		GameServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
		System.out.println("game server on 127.0.0.1:" + s.port());
		s.acceptor.join();
	}
}

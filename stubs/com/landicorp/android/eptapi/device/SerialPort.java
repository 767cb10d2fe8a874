// Stand-in for the terminal SDK's serial port: a line to a peer device that the test plays through the hooks below.
package com.landicorp.android.eptapi.device;

import java.io.ByteArrayOutputStream;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

public class SerialPort {

	/** Test hook: the peer on port {@code name} sends these bytes; they reach the port when it next listens (read). */
	public static void feed(String name, byte[] data) {
		Line line = line(name);
		synchronized (line) {
			line.sent.add(data.clone());
			line.notifyAll();
		}
	}

	/** Test hook: all bytes written to port {@code name} so far. */
	public static byte[] written(String name) {
		Line line = line(name);
		synchronized (line) {
			return line.output.toByteArray();
		}
	}

	private static class Line {
		final ArrayDeque<byte[]> sent = new ArrayDeque<byte[]>();
		final ByteArrayOutputStream input = new ByteArrayOutputStream();
		final ByteArrayOutputStream output = new ByteArrayOutputStream();
		boolean open;
	}

	private static final Map<String, Line> LINES = new HashMap<String, Line>();

	private static synchronized Line line(String name) {
		Line line = LINES.get(name);
		if (line == null) {
			line = new Line();
			LINES.put(name, line);
		}
		return line;
	}

	private final Line line;

	public SerialPort(String name) {
		line = line(name);
	}

	/** 0 when opened. */
	public int open() {
		synchronized (line) {
			line.open = true;
			return 0;
		}
	}

	public int init(int baudRate, int parity, int dataBits) {
		return line.open ? 0 : -1;
	}

	/** Drops the bytes that have reached the port and were not read. */
	public void clearInputBuffer() {
		synchronized (line) {
			line.input.reset();
		}
	}

	/** Reads what has reached the port, waiting up to timeoutMs: the count, 0 when nothing came, -1 when closed. */
	public int read(byte[] buf, int timeoutMs) {
		synchronized (line) {
			if (!line.open) {
				return -1;
			}
			long end = System.currentTimeMillis() + timeoutMs;
			while (line.sent.isEmpty() && line.input.size() == 0) {
				long left = end - System.currentTimeMillis();
				if (left <= 0) {
					return 0;
				}
				try {
					line.wait(left);
				} catch (InterruptedException e) {
					return 0;
				}
			}
			while (!line.sent.isEmpty()) {
				byte[] chunk = line.sent.poll();
				line.input.write(chunk, 0, chunk.length);
			}
			byte[] in = line.input.toByteArray();
			int n = Math.min(in.length, buf.length);
			System.arraycopy(in, 0, buf, 0, n);
			line.input.reset();
			line.input.write(in, n, in.length - n);
			return n;
		}
	}

	/** Sends the bytes to the peer: the count written, -1 when closed. */
	public int write(byte[] data, int timeoutMs) {
		synchronized (line) {
			if (!line.open) {
				return -1;
			}
			line.output.write(data, 0, data.length);
			return data.length;
		}
	}

	public void close() {
		synchronized (line) {
			line.open = false;
		}
	}
}

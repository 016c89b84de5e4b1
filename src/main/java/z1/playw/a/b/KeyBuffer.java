/*
 * Queues key events in a 60-slot circular buffer. keyPressed and keyReleased append a character
 * with a press or release type, and readKey removes them in order. The constructor also splits a
 * '^'-separated string into 10 character arrays. Each method that touches the queue is
 * synchronized, so input callbacks and the reader can run on different threads.
 */
package z1.playw.a.b;

import javax.microedition.lcdui.Canvas;

import z.playw.planet51racer.Mid;
import z.playw.planet51racer.StringUtil;

public final class KeyBuffer {

	/**
	 * When writeIndex equals readIndex, the queue may be empty or may have wrapped all the way
	 * round, so hasPending decides which.
	 */
	private short writeIndex;
	private short readIndex;
	private char keys[];
	/**
	 * A type of 0 marks a press and 1 marks a release.
	 */
	private byte types[];
	public byte lastType;
	private char lastKey;
	private char[][] labels;
	private int pendingKey = -1;

	private boolean pressEnabled = true;
	private boolean releaseEnabled = true;

	public boolean hasPending = false;
	public StringBuffer buffer;
	private boolean inUse = false;
	private int lastPosition = 0;
	private int cursor = 0;
	
	public KeyBuffer(String str) {
		parseLabels(str);
	}

	private void parseLabels(String str) {
		char[][] result = new char[10][];
		String[] parts = StringUtil.split(str, '^');
		for (int i = 0; i < result.length; i++) {
			// Missing parts become empty arrays, so labels always holds 10 entries.
			if (parts[i] != null) {
				result[i] = new char[parts[i].length()];
				for (int c = 0; c < parts[i].length(); c++) {
					result[i][c] = parts[i].charAt(c);
				}
			} else {
				result[i] = new char[0];
			}
		}
		labels = result;
		writeIndex = 0;
		readIndex = 0;
		types = new byte[60];
		keys = new char[60];
		hasPending = false;
		inUse = false;
		cursor = 0;
		buffer = null;
	}

	public final synchronized void discardPending() {
		// Unread events are dropped by moving the read position up to the write position.
		readIndex = writeIndex;
		hasPending = false;
	}

	public final synchronized char readKey() {
		if (!hasPending) {
			// '\b' means nothing is queued, the same value that keyPressed treats as no character.
			return '\b';
		}
		// lastType lets the caller tell whether the returned key was pressed or released.
		lastType = types[readIndex];
		lastKey = keys[readIndex];
		readIndex++;
		if (readIndex == keys.length) {
			readIndex = 0;
		}
		hasPending = readIndex != writeIndex;
		return lastKey;
	}

	public final synchronized void keyPressed(int keyCode) {
		if (!pressEnabled) {
			return;
		}
		int idx;
		if ((idx = mapKeyToDigit(keyCode)) != -1) {
			// The index selects a character from "0123456789*#"; for example, KEY_STAR maps to 10,
			// which gives '*'.
			enqueue((byte) 0, "0123456789*#".charAt(idx));
		} else {
			char ch;
			if ((ch = Mid.getKeyChar(keyCode)) != '\b') {
				enqueue((byte) 0, ch);
			}
		}
	}

	public final synchronized void keyReleased(int keyCode) {
		if (!releaseEnabled) {
			return;
		}
		int idx;
		if ((idx = mapKeyToDigit(keyCode)) != -1) {
			enqueue((byte) 1, "0123456789*#".charAt(idx));
		} else {
			char ch;
			if ((ch = Mid.getKeyChar(keyCode)) != '\b') {
				enqueue((byte) 1, ch);
			}
		}
	}

	private static int mapKeyToDigit(int keyCode) {
		switch (keyCode) {
		case Canvas.KEY_NUM0:
			return 0;
		case Canvas.KEY_NUM1:
			return 1;
		case Canvas.KEY_NUM2:
			return 2;
		case Canvas.KEY_NUM3:
			return 3;
		case Canvas.KEY_NUM4:
			return 4;
		case Canvas.KEY_NUM5:
			return 5;
		case Canvas.KEY_NUM6:
			return 6;
		case Canvas.KEY_NUM7:
			return 7;
		case Canvas.KEY_NUM8:
			return 8;
		case Canvas.KEY_NUM9:
			return 9;
		case Canvas.KEY_STAR:
			return 10;
		case Canvas.KEY_POUND:
			return 11;
		}
		return -1;
	}

	/**
	 * Writing at index 59 wraps writeIndex back to 0.
	 */
	private void enqueue(byte type, char key) {
		types[writeIndex] = type;
		keys[writeIndex] = key;
		writeIndex++;
		if (writeIndex == keys.length) {
			writeIndex = 0;
		}
		hasPending = true;
	}
}

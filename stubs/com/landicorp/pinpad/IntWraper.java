// Stand-in for the terminal SDK's int holder: a pin pad call writes an int result into it.
package com.landicorp.pinpad;

public class IntWraper {
	private int value;

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}
}

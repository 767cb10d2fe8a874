// Stand-in for the terminal SDK's EMV kernel data: how a transaction is started (the stand-in kernel needs none of it).
package com.landicorp.android.eptapi.emv.process.data;

public class StartEmvParameter {
	private int autoMatchAppVersion;
	private int flashCardFlag;
	private boolean ICCLogQueryEnabled;
	private GPOParameter GPOParameter;
	private int PSEFlag;
	private int recoveryFlag;

	public void setAutoMatchAppVersion(int autoMatchAppVersion) {
		this.autoMatchAppVersion = autoMatchAppVersion;
	}

	public void setFlashCardFlag(int flashCardFlag) {
		this.flashCardFlag = flashCardFlag;
	}

	public void setICCLogQueryEnabled(boolean ICCLogQueryEnabled) {
		this.ICCLogQueryEnabled = ICCLogQueryEnabled;
	}

	public void setGPOParameter(GPOParameter GPOParameter) {
		this.GPOParameter = GPOParameter;
	}

	public void setPSEFlag(int PSEFlag) {
		this.PSEFlag = PSEFlag;
	}

	public void setRecoveryFlag(int recoveryFlag) {
		this.recoveryFlag = recoveryFlag;
	}
}

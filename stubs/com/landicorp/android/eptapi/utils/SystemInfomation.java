// Stand-in for the terminal SDK's system information: the terminal's identity.
package com.landicorp.android.eptapi.utils;

public class SystemInfomation {
	private static DeviceInfo info = new DeviceInfo("00000001", "TERM-1", "1.0.0", "PP000001");

	/** Test hook: sets the terminal's serial number, model, firmware version and pin pad serial number. */
	public static void setDeviceInfo(String serialNo, String terminalType, String version, String hardWareSn) {
		info = new DeviceInfo(serialNo, terminalType, version, hardWareSn);
	}

	public static DeviceInfo getDeviceInfo() {
		return info;
	}

	public static class DeviceInfo {
		private final String serialNo, terminalType, version, hardWareSn;

		DeviceInfo(String serialNo, String terminalType, String version, String hardWareSn) {
			this.serialNo = serialNo;
			this.terminalType = terminalType;
			this.version = version;
			this.hardWareSn = hardWareSn;
		}

		public String getSerialNo() {
			return serialNo;
		}

		public String getTerminalType() {
			return terminalType;
		}

		public String getVersion() {
			return version;
		}

		public String getHardWareSn() {
			return hardWareSn;
		}
	}
}

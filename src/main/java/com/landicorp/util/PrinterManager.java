/*
 * Holds three alignment constants and a lookup that turns a printer status code into a Chinese
 * description.
 */
package com.landicorp.util;

public class PrinterManager {
	public static final int CONTENT_ALIGN_LEFT = 0xa001;

	public static final int CONTENT_ALIGN_CENTER = 0xa010;

	public static final int CONTENT_ALIGN_RIGHT = 0xa100;

	
	/**
	 * Returns a fixed message for each known code by exact int match; only 0x0000 reports no
	 * error.
	 */
	public static String getPrinterStatus(int statusCode) {
		switch (statusCode)
		{
		case 0x0000:
			return "正常状态，无错误";
	
		case 0x00F0:
			return "缺纸，不能打印";

		case 0x00E5:
			return "手座机状态正常，但通讯失败 (520针打特有返回值)";
		case 0x00E1:
			return "低压保护(电量低)";
		case 0x00E3:
			return "低温保护或AD出错 (自助热敏打印机特有返回值)";
		case 0x00E2:
			return "切纸刀不在原位 (自助热敏打印机特有返回值)";
		case 0x00E0:
			return "打印头抬起 (自助热敏打印机特有返回值)";
	
		case 0x00F4:
			return "纸张将要用尽，还允许打印 (单步进针打特有返回值)";
	
		case 0x00F2:
			return "硬件错误";
		case 0x00EE:
			return "卡纸";
		case 0x00F3:
			return "打印头过热";
		case 0x00F7:
			return "打印机处于忙状态";
		case 0x00FB:
			return "打印机芯故障(过快或者过慢)";
		case 0x00F8:
			return "黑标探测器检测到黑色信号";
		case 0x00F6:
			return "没有找到黑标";
		case 0x00F5:
			return "缓冲模式下所操作的位置超出范围";
		case 0x00E6:
			return "打印机电源处于打开状态";
		case 0x00FC:
			return "自动定位没有找到对齐位置,纸张回到原来位置";
		// Any code not listed above, negative values included, gets the generic 未知异常 text rather
		// than null or an exception.
		default:
			return "未知异常";
		}
	}
}

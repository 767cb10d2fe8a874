// Stand-in for the terminal SDK's EMV kernel data: a message the kernel asks the terminal to show.
package com.landicorp.android.eptapi.emv.process.data;

public class DisplayMessage {

}

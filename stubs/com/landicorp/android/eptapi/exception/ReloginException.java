// Stand-in for the terminal SDK's checked exception: the app is already logged in elsewhere.
package com.landicorp.android.eptapi.exception;

public class ReloginException extends Exception {
}

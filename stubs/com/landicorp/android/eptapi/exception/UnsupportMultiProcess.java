// Stand-in for the terminal SDK's checked exception: login from a second process of the app.
package com.landicorp.android.eptapi.exception;

public class UnsupportMultiProcess extends Exception {
}

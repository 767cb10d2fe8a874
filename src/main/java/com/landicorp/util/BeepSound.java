/*
 * Plays beeps through two MediaPlayer clips and the device Beeper, using static state that init
 * sets up, so init must run before any other call. The double and long beeps sound a 200 ms
 * hardware beep at once and another 250 ms later through a main-looper Handler.
 */
package com.landicorp.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Handler;
import android.util.Log;

import com.example.landiposbasic.R;
import com.landicorp.android.eptapi.device.Beeper;

/**
 * @Description 蜂鸣音工具类
 */
public class BeepSound {
	/**
	 * Set by longBeep and cleared by a Handler callback 1000 ms later; while it is true, beep()
	 * plays only the clip.
	 */
	private static boolean isLongBeeping = false;
	private static MediaPlayer beep, doubleBeep;
	private static Context mContext;
	private static Handler handler;

	public static void init(Context context) {
		mContext = context;
		beep = MediaPlayer.create(context, R.raw.beep);
		doubleBeep = MediaPlayer.create(context, R.raw.beep_d);
	}

	public static void beep() {
		beep.start();
		if (!isLongBeeping) {
			Beeper.startBeep(250);
		}

	}

	public static void doubleBeep() {
		doubleBeep.start();
		Beeper.startBeep(200);
		if (handler == null) {
			// Created lazily on the main looper, so the delayed second beep runs on the main
			// thread; this needs the mContext that init stores.
			handler = new Handler(mContext.getMainLooper());
		}
		handler.postDelayed(secBeepRunnable, 250);
	}

	private static Runnable secBeepRunnable = new Runnable() {
		public void run() {
			Beeper.startBeep(200);
		}
	};

	public static void longBeep() {
		Beeper.startBeep(200);
		isLongBeeping = true;
		Log.d("AidlService", "longBeep");
		if (handler == null) {
			handler = new Handler(mContext.getMainLooper());
		}
		handler.postDelayed(secBeepRunnable, 250);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				isLongBeeping = false;
			}
		}, 1000);

	}

	public static void stopLongBeep() {

	}

	public static void beep(final OnCompletionListener listener) {
		beep.start();
		// The wrapper removes itself after forwarding, so a later plain beep() won't call the old
		// listener again.
		beep.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				listener.onCompletion(mp);
				beep.setOnCompletionListener(null);
			}
		});
	}

	public static void doubleBeep(final OnCompletionListener listener) {
		doubleBeep.start();
		doubleBeep.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				listener.onCompletion(mp);
				doubleBeep.setOnCompletionListener(null);
			}
		});
	}

}

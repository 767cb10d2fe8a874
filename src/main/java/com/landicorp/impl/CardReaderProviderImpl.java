/*
 * Runs one card read at a time on up to three readers (magnetic stripe, inserted chip,
 * contactless), chosen by a bit mask, and reports the outcome to a listener. readCard resets the
 * shared static state, starts a watcher thread that polls every 50 ms, and starts a search on each
 * chosen reader. A successful reader callback fills the shared CardInfo, sets READ_CARD_SUCCESS to
 * 0 so the watcher ends quietly, and calls onReadCardSucc. The chip and contactless paths also
 * store the card driver for getDriver. If time runs out first, the watcher posts STATE_TIMEOUT to
 * a looper thread, which stops all searches and reports the timeout. stopReadCard sets a flag that
 * ends the watcher without any report.
 */
package com.landicorp.impl;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.landicorp.android.eptapi.card.CpuCardDriver;
import com.landicorp.android.eptapi.card.InsertCpuCardDriver;
import com.landicorp.android.eptapi.card.RFDriver;
import com.landicorp.android.eptapi.device.InsertCardReader;
import com.landicorp.android.eptapi.device.MagCardReader;
import com.landicorp.android.eptapi.device.RFCardReader;
import com.landicorp.android.eptapi.exception.RequestException;
import com.landicorp.android.eptapi.utils.BytesUtil;
import com.landicorp.entity.CardInfo;
import com.landicorp.listener.CardReaderListener;
import com.landicorp.util.LogS;

public class CardReaderProviderImpl {
	private static final String TAG = "CardReaderProviderImpl";

	/**
	 * 读卡超时
	 */
	public static final int STATE_TIMEOUT = 0;
	/**
	 * 读卡异常
	 */
	public static final int STATE_ERROR = 1;
	/**
	 * 读卡成功
	 */
	public static final int STATE_SUCCESS = 2;
	/**
	 * 磁条卡
	 */
	public static final byte MagCard = 0x01;
	/**
	 * 插卡
	 */
	public static final byte InsertCard = 0x02;
	/**
	 * 非接卡
	 */
	public static final byte RFCard = 0x04;

	/**
	 * -1 while a read is pending and 0 once a reader succeeds; the watcher polls it. It is
	 * volatile so that writes from callback and executor threads reach the watcher.
	 */
	public static volatile int READ_CARD_SUCCESS = -1;
	/**
	 * Replaced by readCard on every call; reader callbacks fill this object and pass it to
	 * onReadCardSucc.
	 */
	static CardInfo info = new CardInfo();
	/**
	 * Only the timeout handler uses this; reader callbacks use the listener captured when their
	 * search started.
	 */
	static CardReaderListener Listener;
	/**
	 * Set by the chip path before power-up and by the contactless path on activation; readCard
	 * does not reset it.
	 */
	public static CpuCardDriver<?> mDriver;
	/**
	 * Latest watcher; an older watcher still running sees it is no longer this value and does not
	 * post a timeout.
	 */
	private static volatile timeoutListener timeoutListener;
	/**
	 * In seconds: the watcher multiplies it by 1000.
	 */
	private static int timeOut;
	/**
	 * Created at class load and started by the first readCard.
	 */
	private static LooperThread handles = new LooperThread();
	private static volatile boolean isReadCardStop = false;

	/**
	 * 读刷卡数据
	 * 
	 * @param timeout
	 *            超时时间
	 * @param readMode
	 *            读卡类型
	 * @param listener
	 *            返回结果
	 */
	public static void readCard(int timeout, byte readMode, CardReaderListener listener) {
		// The mask must equal one of seven exact combinations of the three type bits. Any other
		// value, such as 0 or 0x08, starts no search, yet the watcher still runs and reports a
		// timeout.
		LogS.d(TAG, "readCard readMode:" + (readMode & 0xff));
		LogS.d(TAG, "readCard timeout = " + timeout);
		// Reset before the watcher starts, so a success flag left from the previous read cannot
		// end the new watcher at once.
		READ_CARD_SUCCESS = -1;
		info = new CardInfo();
		timeOut = timeout;
		isReadCardStop = false;
		LogS.d(TAG, "readCard timeOut = " + timeOut);
		Listener = listener;
		LogS.d(TAG, "readCard listener = " + listener);

		// A new watcher per call; replacing the field silences any earlier watcher that is still
		// looping.
		timeoutListener = new timeoutListener();
		timeoutListener.start();// 倒计时,主要用于记录读卡超时
		if (handles == null) {
			handles = new LooperThread();
			handles.start();
		}

		LogS.d(TAG, "tcp.getState():" + timeoutListener.getState());
		// A thread can be started only once, so the state check keeps later calls from starting it
		// again.
		if (handles.getState() == Thread.State.NEW) {
			handles.start();
		}
		LogS.d(TAG, "readCard (MagCard | InsertCard) = " + (MagCard | InsertCard));
		LogS.d(TAG, "readCard (InsertCard | RFCard) = " + (InsertCard | RFCard));
		LogS.d(TAG, "readCard (MagCard | InsertCard | RFCard) = " + (MagCard | InsertCard | RFCard));

		// Example: readMode 0x03 (MagCard | InsertCard) starts both the stripe and the insert
		// searches, which then run together.
		if ((readMode & 0xff) == MagCard) {
			MagCardReaderImpl(listener);
		} else if ((readMode & 0xff) == InsertCard) {
			InsertCardReaderImpl(listener);
		} else if ((readMode & 0xff) == RFCard) {
			RFCardReaderImpl(listener);
		} else if ((readMode & 0xff) == (MagCard | InsertCard)) {
			MagCardReaderImpl(listener);
			InsertCardReaderImpl(listener);

		} else if ((readMode & 0xff) == (MagCard | RFCard)) {
			MagCardReaderImpl(listener);
			RFCardReaderImpl(listener);

		} else if ((readMode & 0xff) == (InsertCard | RFCard)) {
			InsertCardReaderImpl(listener);
			RFCardReaderImpl(listener);
		} else if ((readMode & 0xff) == (MagCard | InsertCard | RFCard)) {
			MagCardReaderImpl(listener);
			InsertCardReaderImpl(listener);
			RFCardReaderImpl(listener);

		}

	}

	/**
	 * The flag is set first so the watcher returns without posting. If one stopSearch throws, the
	 * stops after it in the try are skipped. The timeout handler also calls this.
	 */
	public static void stopReadCard() {
		LogS.d(TAG, "stopReadCard");
		isReadCardStop = true;
		try {
			MagCardReader.getInstance().stopSearch();
			InsertCardReader.getInstance().stopSearch();
			RFCardReader.getInstance().stopSearch();
		} catch (RequestException e) {
			e.printStackTrace();
			LogS.d(TAG, "stopReadCard Exception:" + e);
		}
	}

	@SuppressLint("HandlerLeak")
	static class LooperThread extends Thread {
		public Handler mHandler;

		private LooperThread() {
		}

		@Override
		public void run() {
			Looper.prepare();
			mHandler = new Handler() {
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case STATE_TIMEOUT:
						LogS.d(TAG, "STATE_TIMEOUT:" + STATE_TIMEOUT);
						stopReadCard();
						try {
							// Goes to the listener from the latest readCard call.
							Listener.onReadCardErr(-1, STATE_TIMEOUT);
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;

					default:
						break;
					}
				}
			};
			Looper.loop();
		}
	}

	/**
	 * Watches a single readCard call and decides between success, stop and timeout.
	 */
	private static class timeoutListener extends Thread {
		int timeout;

		@Override
		public void run() {
			long begintime = System.currentTimeMillis();
			// Reads the timeout once at start, so a later readCard changing timeOut does not
			// change this watcher's limit.
			timeout = getTimeout();// 获取超时
			LogS.d(TAG, "timeoutListener run: " + Thread.currentThread().getId());
			LogS.d(TAG, "timeoutListener begintime:" + begintime);
			LogS.d(TAG, "timeoutListener timeout:" + timeout);
			// Checks run in order: success, then timeout, then stop. Example: a timeout of 30
			// gives 30000 ms, checked every 50 ms, so the report can come up to about 50 ms late.
			while (true) {
				if (READ_CARD_SUCCESS == 0) {
					break;
				} else if (isTimeout(begintime, timeout * 1000)) {
					break;
				}
				if (isReadCardStop) {
					return;
				}
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					// An interrupt is only logged; the loop continues.
					LogS.d(TAG, "InterruptedException");
				}
			}
			LogS.d(TAG, "1READ_CARD_SUCCESS:" + READ_CARD_SUCCESS);
			LogS.e(TAG, "isReadCardStop:" + isReadCardStop);
			// Only an unfinished read posts STATE_TIMEOUT, and only while this thread watches the
			// latest readCard. The looper thread then stops all searches and calls
			// onReadCardErr(-1, STATE_TIMEOUT).
			if (READ_CARD_SUCCESS != 0 && timeoutListener == this) {
				LogS.e(TAG, "=====发送倒计时通知==============");
				Message msg = new Message();
				msg.what = STATE_TIMEOUT;
				handles.mHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Starts a stripe search and turns a swipe into card number, expiry and service code.
	 */
	private static void MagCardReaderImpl(final CardReaderListener listener) {
		try {
			MagCardReader.getInstance().searchCard(new MagCardReader.OnSearchListener() {
				public void onCardStriped(boolean[] hasTrack, String[] track) {
					LogS.d(TAG, "readCard " + "hasTrack[0]:" + hasTrack[0] + "\n" + "hasTrack[1]:" + hasTrack[1]
							+ "\n" + "hasTrack[2]:" + hasTrack[2]);
					// Tracks 1 to 3 are at indexes 0 to 2; a missing track is stored as an empty
					// string.
					info.setTrack1(hasTrack[0] ? track[0] : "");
					info.setTrack2(hasTrack[1] ? track[1] : "");
					info.setTrack3(hasTrack[2] ? track[2] : "");
					// Track 2 must contain '='; one without it is reported with onReadCardErr(0,
					// STATE_ERROR). The card number is the text before it, the expiry
					// is the next 4 characters, and the service code is the 3 after those. For
					// example, "1234567890=25121010000" gives card number "1234567890", expiry
					// "2512" and service code "101". An expiry of "0000", or a tail too short,
					// gives null.
					if (hasTrack[1] && track[1].indexOf("=") < 0) {
						try {
							listener.onReadCardErr(0, STATE_ERROR);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return;
					}
					// Without track 2 the card number is empty, and the expiry and service code
					// are not set by this call.
					info.setCardNo(hasTrack[1] ? track[1].substring(0, track[1].indexOf("=")) : "");
					if (hasTrack[1]) {// 有效期
						String expDate = track[1].substring(track[1].indexOf("=") + 1);
						if (expDate.length() >= 4) {
							expDate = expDate.substring(0, 4);
							if (!expDate.equals("0000")) {
								info.setExpDate(expDate);
							} else {
								info.setExpDate(null);
							}
						} else {
							info.setExpDate(null);
						}
					}
					if (hasTrack[1]) {// 服务码
						String serviceCode = track[1].substring(track[1].indexOf("=") + 1);
						if (serviceCode.length() >= 7) {
							info.setServiceCode(serviceCode.substring(4, 7));
						} else {
							info.setServiceCode(null);
						}
					}

					info.setCardType(MagCard);
					// The flag is set before the listener is called, so the watcher stops even if
					// the listener throws. This path does not stop the other readers' searches.
					READ_CARD_SUCCESS = 0;
					try {
						LogS.d(TAG, "readCard onReadCardSucc cardType:" + MagCard);
						listener.onReadCardSucc(info);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onFail(int errCode) {
					// READ_CARD_SUCCESS stays -1 here, so the watcher still posts a timeout later
					// unless stopReadCard runs first.
					LogS.d(TAG, "readCard errCode:" + errCode);
					try {
						listener.onReadCardErr(errCode, STATE_ERROR);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onCrash() {
					try {
						listener.onReadCardErr(0, STATE_ERROR);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * When a card is inserted, this stops the stripe and contactless searches, gets the "CPU"
	 * driver and powers it up; a successful power-up counts as a successful read.
	 */
	private static void InsertCardReaderImpl(final CardReaderListener listener) {
		try {
			LogS.d(TAG, "readCard InsertCard:" + InsertCard);
			InsertCardReader.getInstance().searchCard(new InsertCardReader.OnSearchListener() {
				public void onCardInsert() {
					LogS.d(TAG, "readCard onCardInsert:");
					InsertCpuCardDriver mDrivers;
					try {
						MagCardReader.getInstance().stopSearch();
						RFCardReader.getInstance().stopSearch();
						mDrivers = (InsertCpuCardDriver) InsertCardReader.getInstance().getDriver("CPU");
						mDriver = mDrivers;
						LogS.d(TAG, "readCard onCardInsert mDriver:" + mDriver.toString());
						mDrivers.powerup(new InsertCpuCardDriver.OnPowerupListener() {
							@Override
							public void onFail(int errCode) {
								LogS.d(TAG, "readCard InsertCpuCardDriver onFail:" + errCode);
								try {
									// Error reports from this path pass the InsertCard type code
									// as the second argument.
									listener.onReadCardErr(errCode, InsertCard);
								} catch (Exception e) {
									e.printStackTrace();
								}

							}

							@Override
							public void onPowerup(int protocol, byte[] atr) {
								LogS.d(TAG, "readCard InsertCpuCardDriver onPowerup protocol:" + protocol + " atr:"
										+ BytesUtil.bytes2HexString(atr));
								info.setCardType(InsertCard);
								LogS.d(TAG, "onPowerup:" + READ_CARD_SUCCESS);
								// Set before the task is queued, so the watcher can finish before
								// the listener runs on the executor.
								READ_CARD_SUCCESS = 0;
								ExecutorServiceImpl.getInstance().execute(new Runnable() {
									public void run() {
										try {
											listener.onReadCardSucc(info);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
							}

							@Override
							public void onCrash() {
								LogS.d(TAG, "readCard InsertCpuCardDriver onCrash:");
								try {
									listener.onReadCardErr(0, InsertCard);
								} catch (Exception e) {
									e.printStackTrace();
								}

							}
						});
					} catch (RequestException e) {
						e.printStackTrace();
						try {
							listener.onReadCardErr(0, InsertCard);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				}

				@Override
				public void onFail(int errCode) {
					LogS.d(TAG, "readCard onCardInsert onFail:" + errCode);
					try {
						listener.onReadCardErr(errCode, InsertCard);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onCrash() {
					try {
						listener.onReadCardErr(0, InsertCard);
					} catch (Exception e) {
						e.printStackTrace();
					}
					LogS.d(TAG, "readCard onCardInsert onCrash:");
				}
			});

		} catch (RequestException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps the reported contactless type to a driver name: 5 gives "CPU", and 2, 3 or 4 give
	 * "PRO". Any other type is reported as an error and the method returns.
	 */
	private static void RFCardReaderImpl(final CardReaderListener listener) {
		try {
			LogS.d(TAG, "readCard RFCard:" + RFCard);
			RFCardReader.getInstance().searchCard(new RFCardReader.OnSearchListener() {
				public void onCardPass(int cardType) {
					LogS.d(TAG, "readCard onCardPass cardType:" + cardType);
					String driverName;
					if (cardType == 5) {
						driverName = "CPU";
						LogS.d(TAG, "readCard onCardPass driverName:" + driverName);
					} else if (cardType == 2
							|| cardType == 3
							|| cardType == 4) {
						driverName = "PRO";
						LogS.d(TAG, "readCard onCardPass driverName:" + driverName);
					} else {
						driverName = "other";
						LogS.d(TAG, "readCard onCardPass driverName:" + driverName);
						try {
							// Errors from this path pass 3 as the second argument.
							listener.onReadCardErr(0, 3);
							return;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					try {
						// The insert search is stopped here and the stripe search inside the
						// runnable. The runnable is run directly on this callback thread, not
						// later.
						InsertCardReader.getInstance().stopSearch();
						Runnable delayRfActivate = new Runnable() {
							@Override
							public void run() {
								try {
									MagCardReader.getInstance().stopSearch();
									RFCardReader.getInstance().activate(driverName,
											new RFCardReader.OnActiveListener() {
												public void onCardActivate(RFDriver driver) {
													// Stored for getDriver; the cast assumes the
													// activated driver is a CPU driver.
													mDriver = (CpuCardDriver<?>) driver;
													LogS.d(TAG, "readCard onCardActivate mDriver:"
															+ mDriver.toString());
													ExecutorServiceImpl.getInstance().execute(new Runnable() {
														public void run() {
															try {
																// The card type and flag are set inside the executor
																// task, so the watcher sees success only once the
																// task runs.
																info.setCardType(RFCard);
																READ_CARD_SUCCESS = 0;
																listener.onReadCardSucc(info);
															} catch (Exception e) {
																e.printStackTrace();
															}

														}
													});
												}

												@Override
												public void onActivateError(int errCode) {
													try {
														listener.onReadCardErr(0, 3);
													} catch (Exception e) {
														e.printStackTrace();
													}
												}

												@Override
												public void onUnsupport(String unsupportedDriverName) {
													try {
														listener.onReadCardErr(0, 3);
													} catch (Exception e) {
														e.printStackTrace();
													}
												}

												@Override
												public void onCrash() {
													try {
														listener.onReadCardErr(0, 3);
													} catch (Exception e) {
														e.printStackTrace();
													}
												}

											});
								} catch (RequestException e) {
									e.printStackTrace();
									try {
										listener.onReadCardErr(0, 3);
									} catch (Exception e1) {
										e1.printStackTrace();
									}
								}
							}
						};
						delayRfActivate.run();
					} catch (RequestException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFail(int errCode) {
					try {
						listener.onReadCardErr(errCode, 3);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onCrash() {
					try {
						listener.onReadCardErr(0, 3);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (RequestException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses a strict comparison: exactly reaching the limit is not yet a timeout.
	 */
	private static boolean isTimeout(long beginTime, int timeout) {
		if (System.currentTimeMillis() - beginTime > timeout) {
			return true;
		}
		return false;
	}

	/**
	 * 获取超时
	 */
	private static int getTimeout() {

		return timeOut;
	}

	/**
	 * 获取驱动
	 * 
	 * @return CPU驱动
	 */
	public static CpuCardDriver<?> getDriver() {
		// Returns the driver from the latest chip or contactless read that got that far, and null
		// before any such read.
		return mDriver;
	}
}

/*
 * Shows a draggable floating button over the activity window that shrinks to a narrow tab at a
 * screen edge five seconds after it was last expanded. getInstance builds a fresh toolbar and
 * hides the previous one; show and hide add or remove the view through the WindowManager and tie a
 * broadcast receiver to it. A touch listener drags the window, then snaps it to the nearer edge:
 * two runnables and layoutHandler keep shifting layoutParams.x by moveStep until the edge is
 * reached. Broadcasts toggle an unread badge and re-apply the current collapsed or expanded
 * layout.
 */
package com.selrovan.usersdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.RelativeLayout;

public class YYHToolBar {

	/**
	 * What onTouch returns for most events; set at press time to whether the bar was collapsed, so
	 * a touch that starts on the collapsed tab is consumed and the click listener does not fire.
	 */
	private boolean touchResult;
	private int downY;
	private int downX;
	private WindowManager windowManager;
	private LayoutParams layoutParams;
	private RelativeLayout container;
	private int lastX;
	private int lastY;
	private Activity activity;
	/**
	 * Number of move events in the current gesture; the window starts following the finger only
	 * from the sixth move, which filters small jitter out of taps.
	 */
	private int moveCount;
	private View messageView;

	/**
	 * Most recent toolbar; getInstance hides it before replacing it.
	 */
	private static YYHToolBar instance;
	private MessageReceiver messageReceiver;
	private boolean hasUnread = false;
	private View rootView;

	/**
	 * Static, so each new instance overwrites them for all instances; the constructor recomputes
	 * them as 44 by 44 dp expanded and 12 by 30 dp collapsed.
	 */
	private static int expandedWidth = 88;
	private static int expandedHeight = 88;
	private static int collapsedWidth = 30;
	private static int collapsedHeight = 60;

	public static final int YYH_TOOLBAR_TOP_LEFT = 0;
	public static final int YYH_TOOLBAR_TOP_RIGHT = 1;
	public static final int YYH_TOOLBAR_MID_LEFT = 2;
	public static final int YYH_TOOLBAR_MID_RIGHT = 3;
	public static final int YYH_TOOLBAR_BOT_LEFT = 4;
	public static final int YYH_TOOLBAR_BOT_RIGHT = 5;

	private int position = 0;
	/**
	 * Side the tab is pinned to when collapsing; set by the slide animation once it moves left or
	 * right.
	 */
	private boolean isLeftSide = true;
	private boolean collapsed = false;
	/**
	 * Whole seconds the current press has lasted, counted by tickHandler up to 10 and reset one
	 * second after release. Example: a press held for five seconds reaches a count of 4, which is
	 * above 3, so the release is consumed and no click follows.
	 */
	private int tickCount = 0;
	private final int MSG_TICK = 1101;
	private final int MSG_HIDE_TICK = 1000;
	private boolean ticking = false;

	/**
	 * Inflates the layout and prepares the window parameters and listeners but does not add the
	 * view; show() must be called afterwards. The collapse scheduled at the end only acts once the
	 * view is shown.
	 */
	private YYHToolBar(Activity activity) {
		this.activity = activity;
		this.position = YYH_TOOLBAR_MID_LEFT;
		expandedWidth = GlobalUtils.dpToPx(activity, 44);
		expandedHeight = GlobalUtils.dpToPx(activity, 44);
		collapsedWidth = GlobalUtils.dpToPx(activity, 12);
		collapsedHeight = GlobalUtils.dpToPx(activity, 30);
		windowManager = (WindowManager) this.activity.getSystemService(Context.WINDOW_SERVICE);
		LayoutInflater inflater = LayoutInflater.from(activity);
		rootView = inflater.inflate(ResourceUtils.getLayoutId(activity, "yyh_qiuqiu_layout"), null);
		rootView.setBackgroundColor(Color.TRANSPARENT);

		layoutParams = new LayoutParams();
		layoutParams.type = LayoutParams.TYPE_APPLICATION;
		// Not focusable and not touch-modal, so key input stays with the activity and touches
		// outside the button reach the windows behind it.
		layoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL;
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;

		container = (RelativeLayout) rootView.findViewById(ResourceUtils.getId(activity, "yyh_qiuqiu_lay"));
		messageView = rootView.findViewById(ResourceUtils.getId(activity, "yyh_qiuqiu_message"));
		switch (position) {
			case YYH_TOOLBAR_TOP_LEFT:
				layoutParams.x = 0;
				layoutParams.y = 0;
				isLeftSide = true;
				break;
			case YYH_TOOLBAR_TOP_RIGHT:
				layoutParams.x = windowManager.getDefaultDisplay().getWidth() - 0;
				layoutParams.y = 0;
				isLeftSide = false;
				break;
			case YYH_TOOLBAR_MID_LEFT:
				layoutParams.x = 0;
				// Centres the bar vertically: on a 1920 px tall display with an 88 px bar, y =
				// (1920 - 88) / 2 = 916.
				layoutParams.y = (windowManager.getDefaultDisplay().getHeight() - expandedHeight) / 2 - 0;
				isLeftSide = true;
				break;
			case YYH_TOOLBAR_MID_RIGHT:
				layoutParams.x = windowManager.getDefaultDisplay().getWidth() - 0;
				layoutParams.y = (windowManager.getDefaultDisplay().getHeight() - expandedHeight) / 2 - 0;
				isLeftSide = false;
				break;
			case YYH_TOOLBAR_BOT_LEFT:
				layoutParams.x = 0;
				layoutParams.y = windowManager.getDefaultDisplay().getHeight() - 0;
				isLeftSide = true;
				break;
			case YYH_TOOLBAR_BOT_RIGHT:
				layoutParams.x = windowManager.getDefaultDisplay().getWidth() - 0;
				layoutParams.y = windowManager.getDefaultDisplay().getHeight() - 0;
				isLeftSide = false;
				break;
			default:
				layoutParams.x = 0;
				layoutParams.y = 0;
				isLeftSide = true;
				break;
		}

		layoutParams.width = expandedWidth;
		layoutParams.height = expandedHeight;
		layoutParams.format = PixelFormat.RGBA_8888;
		rootView.setOnTouchListener(new OnTouchListener() {

			@SuppressLint({ "ClickableViewAccessibility", "NewApi" })
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// Starts the one-second tick counter that measures how long the press
						// lasts.
						ticking = true;
						tickHandler.sendEmptyMessageDelayed(MSG_TICK, 1000);
						touchResult = collapsed;
						lastX = (int) event.getRawX();
						downX = lastX;
						lastY = (int) event.getRawY();
						downY = lastY;
						container.setBackgroundResource(ResourceUtils.getDrawableId(v.getContext(), "yyh_button_0_1_0"));
						moveCount = 0;
						break;
					case MotionEvent.ACTION_MOVE:
						// A drag on the collapsed tab first restores the full button; the window
						// only moves on later move events.
						if (collapsed) {
							expand();
							break;
						} else if (moveCount >= 5) {
							// Centres the button under the finger; raw coordinates are
							// screen-based, so the status bar height (rect.top) and any right-side
							// inset are subtracted. Example: finger at 500,700, rect.top 50, no
							// inset, 88 px button gives x = 456 and y = 606.
							Rect rect = new Rect();
							activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
							int rightInset = windowManager.getDefaultDisplay().getWidth() - rect.right;
							layoutParams.x = (int) event.getRawX() - layoutParams.width / 2 - rightInset;
							layoutParams.y = (int) event.getRawY() - rect.top - layoutParams.height / 2;
							windowManager.updateViewLayout(rootView, layoutParams);
						}
						moveCount++;
						break;
					case MotionEvent.ACTION_UP:
						container.setBackgroundResource(ResourceUtils.getDrawableId(v.getContext(), "yyh_button_0_0_0"));
						// Counts as a tap when the finger stayed within 10 px of the press point
						// and there were at most five moves; the bar only expands and the click
						// can open the account centre.
						if (Math.abs(lastX - downX) <= 10 && Math.abs(lastX - event.getRawX()) <= 10 && Math.abs(lastY - downY) <= 10 && Math.abs(lastY - event.getRawY()) <= 10 && moveCount <= 5) {
							expand();
						} else {
							expand();
							// Snaps to the nearer edge by comparing the button centre with half
							// the display width; moveStep is a tenth of the remaining gap, at
							// least 1 px. Example: x = 300 on a 1080 px display gives a step of
							// 30, so ten rounds bring x to 0.
							if (layoutParams.x + layoutParams.width / 2 <= windowManager.getDefaultDisplay().getWidth() / 2) {
								// left
								moveStep = (layoutParams.x - 0) / 10;
								if (moveStep <= 0) {
									moveStep = 1;
								}
								// run() is invoked directly, so this step executes on the current
								// thread and the following step is queued as a layoutHandler
								// message.
								moveLeftThread.run();
							} else {
								// right
								moveStep = (windowManager.getDefaultDisplay().getWidth() - 0 - layoutParams.x - layoutParams.width) / 10;
								if (moveStep <= 0) {
									moveStep = 1;
								}
								moveRightThread.run();
							}
						}
						// The press duration is read before the reset is scheduled, so a press of
						// more than three counted seconds returns true and suppresses the click.
						int count = tickCount;
						tickHandler.sendEmptyMessageDelayed(MSG_HIDE_TICK, 1000);
						if (count > 3) {
							return true;
						}
						break;
					default:
						break;
				}
				return touchResult;
			}
		});
		rootView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AccountManager.openYYHAccountCenter(activity, 0);
			}

		});
		// Schedules the first collapse five seconds after creation; removing any pending 1114
		// message first keeps only one collapse timer.
		if (layoutHandler != null) {
			layoutHandler.removeMessages(1114);
			layoutHandler.sendEmptyMessageDelayed(1114, 5000);
		}
	}

	// Counts the seconds a touch lasts, up to ten.
	private Handler tickHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (activity == null)
				return;
			switch (msg.what) {
				case MSG_HIDE_TICK:
					ticking = false;
					tickCount = 0;
					break;
				case MSG_TICK:
					// Each tick re-posts itself after one second while the press lasts and the
					// count is below 10; the reset message posted on release clears both the flag
					// and the count.
					if (tickCount < 10 && tickCount >= 0 && ticking) {
						tickCount++;
						tickHandler.sendEmptyMessageDelayed(MSG_TICK, 1000);
					} else if (tickCount == 10) {
						ticking = false;
					}
					break;
				default:
					break;
			}
		}
	};
	/**
	 * Pixels moved per animation step, set on release and read by both move runnables.
	 */
	private int moveStep;

	// Slides the toolbar to the screen edge step by step and collapses it.
	private Handler layoutHandler = new Handler() {
		// Gap to the target edge seen in the previous step, with -100000 as a reset marker; a step
		// that yields the same gap as before ends the slide and restores the marker.
		int lastResult = -100000;

		@Override
		public void handleMessage(Message msg) {
			if (activity == null || !rootView.isShown())
				return;
			switch (msg.what) {
				case 1111:
					windowManager.updateViewLayout(rootView, layoutParams);
					// Gap to the left edge: a positive value keeps stepping, a negative overshoot
					// is clamped to x = 0, and zero ends the slide.
					int result = layoutParams.x;
					if (result == lastResult) {
						lastResult = -100000;
					} else {
						lastResult = result;
						if (result >= 1) {
							moveLeftThread.run();
						} else {
							if (result > 1) {
								moveStep = (result - 1 - 0);
								moveLeftThread.run();
							} else if (result < 0) {
								layoutParams.x = 0;
								windowManager.updateViewLayout(rootView, layoutParams);
							}
						}
						isLeftSide = true;
					}
					break;
				case 1112:
					windowManager.updateViewLayout(rootView, layoutParams);
					// Gap to the right edge; a negative overshoot is added back to x, so on a 1080
					// px display an 88 px button at x = 1000 gives -8 and lands flush at 992.
					result = windowManager.getDefaultDisplay().getWidth() - layoutParams.width - layoutParams.x;
					if (result == lastResult) {
						lastResult = -100000;
					} else {
						lastResult = result;
						if (result >= 1) {
							moveRightThread.run();
						} else {
							if (result > 1) {
								moveStep = (result - 1 - 0);
								moveRightThread.run();
							} else if (result < 0) {
								layoutParams.x += result - 0;
								windowManager.updateViewLayout(rootView, layoutParams);
							}
						}
						isLeftSide = false;
					}
					break;
				case 1114:
					collapse();
					break;
			}
			super.handleMessage(msg);
		}

	};
	/**
	 * Each run shifts x by moveStep and posts 1111, so the handler applies the layout and decides
	 * whether another step is needed.
	 */
	private Thread moveLeftThread = new Thread(new Runnable() {

		@Override
		public void run() {
			layoutParams.x -= moveStep;
			layoutHandler.sendEmptyMessage(1111);
		}
	});
	private Thread moveRightThread = new Thread(new Runnable() {

		@Override
		public void run() {
			layoutParams.x += moveStep;
			layoutHandler.sendEmptyMessage(1112);
		}
	});

	/**
	 * Always builds a new toolbar for the given activity; the previous one is first hidden, which
	 * removes its view and receiver if it is still shown.
	 */
	public static YYHToolBar getInstance(final Activity activity) {
		if (instance != null) {
			LogUtils.e("YYHToolBar", "toolbar is not null");
			instance.hide();
		}
		LogUtils.e("YYHToolBar", "Toolbar getInstance..");
		LogUtils.e("YYHToolBar", "activity:" + activity);
		instance = new YYHToolBar(activity);
		return instance;
	}

	/**
	 * Shrinks the window to tab size and pins it flush to the remembered side with a side-specific
	 * background; does nothing while the view is not shown.
	 */
	private void collapse() {
		if (rootView.isShown()) {
			RelativeLayout.LayoutParams lParam = new RelativeLayout.LayoutParams(collapsedWidth, collapsedHeight);
			lParam.addRule(RelativeLayout.CENTER_VERTICAL);
			container.setLayoutParams(lParam);

			layoutParams.width = collapsedWidth;
			layoutParams.height = collapsedHeight;
			if (isLeftSide) {
				layoutParams.x = 0;
				container.setBackgroundResource(ResourceUtils.getDrawableId(container.getContext(), "yyh_toolbar_small_left"));
			} else {
				layoutParams.x = windowManager.getDefaultDisplay().getWidth() - collapsedWidth - 0;
				container.setBackgroundResource(ResourceUtils.getDrawableId(container.getContext(), "yyh_toolbar_small_right"));
			}
			messageView.setVisibility(hasUnread ? View.VISIBLE : View.GONE);
			windowManager.updateViewLayout(rootView, layoutParams);
			collapsed = true;
		}
	}

	/**
	 * Restores full size and restarts the five-second collapse timer, so every expand, whether
	 * from a touch release or a broadcast, postpones collapsing.
	 */
	private void expand() {
		if (rootView.isShown()) {
			RelativeLayout.LayoutParams lParam = new RelativeLayout.LayoutParams(expandedWidth, expandedHeight);
			lParam.addRule(RelativeLayout.CENTER_VERTICAL);
			container.setLayoutParams(lParam);

			layoutParams.width = expandedWidth;
			layoutParams.height = expandedHeight;
			container.setBackgroundResource(ResourceUtils.getDrawableId(container.getContext(), "yyh_button_0_0_0"));
			if (layoutHandler != null) {
				layoutHandler.removeMessages(1114);
				layoutHandler.sendEmptyMessageDelayed(1114, 5000);
			}

			messageView.setVisibility(hasUnread ? View.VISIBLE : View.GONE);
			windowManager.updateViewLayout(rootView, layoutParams);
			collapsed = false;
		}
	}

	/**
	 * Undoes show by removing the window and unregistering the receiver, and acts only while the
	 * view is shown.
	 */
	public void hide() {
		LogUtils.e("YYHToolBar", "toolbar hide");
		if (rootView == null || !rootView.isShown()) {
			LogUtils.e("YYHToolBar", "view is null or is not showing");
			return;
		}

		windowManager.removeView(rootView);
		unregisterReceiver(activity);
	}

	public void show() {
		LogUtils.e("YYHToolBar", "toolbar show");
		// Returns early when the activity is finishing or the view is already shown, so a second
		// call never adds the window twice.
		if (activity.isFinishing() || rootView == null || rootView.isShown()) {
			if (rootView == null || rootView.isShown()) {
				LogUtils.e("YYHToolBar", "toolbar show : for view");
			}
			LogUtils.e("YYHToolBar", "toolbar show : for activity is finishing");
			return;
		}
		windowManager.addView(rootView, layoutParams);
		registerReceiver(activity);

	}

	/**
	 * messageReceiver is created once and reused for later registrations; a registration failure
	 * is logged instead of thrown.
	 */
	private void registerReceiver(Context context) {
		if (messageReceiver == null) {
			messageReceiver = new MessageReceiver();
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.selrovan.usersdk.ACTION_NEW_MESSAGE");
		filter.addAction("com.selrovan.usersdk.ACTION_READED");
		try {
			context.registerReceiver(messageReceiver, filter);
		} catch (Exception e) {
			LogUtils.e(e.toString());
		}
	}

	/**
	 * Failures, such as unregistering a receiver that was never registered, are logged instead of
	 * thrown.
	 */
	private void unregisterReceiver(Context context) {
		try {
			if (messageReceiver != null) {
				context.unregisterReceiver(messageReceiver);
			}
		} catch (Exception e) {
			LogUtils.e(e.toString());
		}
	}

	/**
	 * A new message sets the badge, while the read action recomputes it from two stored flags, so
	 * the badge stays while either kind of unread remains. The current state is then re-applied to
	 * refresh the badge view; when expanded, this also restarts the collapse timer.
	 */
	private class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			String action = intent.getAction();
			if ("com.selrovan.usersdk.ACTION_NEW_MESSAGE".equals(action)) {
				hasUnread = true;
			} else if ("com.selrovan.usersdk.ACTION_READED".equals(action)) {
				hasUnread = SpUtils.getBoolean(context, "key_private_letter_unread", false) || SpUtils.getBoolean(context, "key_cp_notification_unread", false);
			}
			if (collapsed) {
				collapse();
			} else {
				expand();
			}
		}
	}

}

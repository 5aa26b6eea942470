/*
 * Builds a CommonDialog with only a message and a negative button. It checks that the title and
 * the other two buttons are hidden, the message is centred, back does nothing while the dialog is
 * not cancelable, and a tap runs the listener with the dialog and BUTTON_NEGATIVE before the
 * dialog closes. It also checks that a ProgressDialog is showing as soon as it is constructed and
 * ignores back.
 */
package com.fentenix.ui.widget;

import static com.sdkdemo.yyh.DemoRun.find;
import static com.sdkdemo.yyh.DemoRun.root;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonDialogTest {

	@Test
	public void onlyGivenButtonsShowAndATapRunsItsListenerThenCloses() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Slot 0 receives the dialog passed to the listener and slot 1 the button code, so both
		// can be asserted after the click.
		final Object[] clicked = new Object[2];
		CommonDialog dialog = new CommonDialog.Builder(activity).setMessage("确认放弃购买商品？").setMessageCenter(true)
				.setCancelable(false).setNegativeButton("确  定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						clicked[0] = d;
						clicked[1] = which;
					}
				}).show();
		assertTrue(dialog.isShowing());
		assertEquals(View.GONE, find(root(dialog), "tv_dialog_title").getVisibility());
		assertEquals(View.GONE, find(root(dialog), "btn_dialog_positive").getVisibility());
		assertEquals(View.GONE, find(root(dialog), "btn_dialog_neutral").getVisibility());
		assertEquals(Gravity.CENTER, ((TextView) find(root(dialog), "tv_dialog_message")).getGravity());
		// setCancelable(false) keeps the dialog open on back.
		dialog.onBackPressed();
		assertTrue(dialog.isShowing());

		find(root(dialog), "btn_dialog_negative").performClick();
		assertSame(dialog, clicked[0]);
		assertEquals(DialogInterface.BUTTON_NEGATIVE, clicked[1]);
		assertFalse(dialog.isShowing());

		// the result query's spinner is up from the start and only its answer closes it
		ProgressDialog query = new ProgressDialog(activity, "正在查询支付结果...");
		assertTrue(query.isShowing());
		query.onBackPressed();
		assertTrue(query.isShowing());
	}
}

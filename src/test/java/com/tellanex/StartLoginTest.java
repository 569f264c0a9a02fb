/*
 * Checks start and login. Login saves the phone under "user" and the check code under "checkCode",
 * and stores the version, hospital and city answers. A start with those saved goes straight to the
 * home screen. Failures injected with EscortServer.fail show which saved values stay empty.
 */
package com.tellanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.tellanex.activity.HomeActivity_;
import com.tellanex.activity.LoginActivity;
import com.tellanex.stub.EscortServer;
import com.tellanex.utils.Cfg;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Start, log in, log in again at the next start, home screen and share. */
public class StartLoginTest extends JobTest {

	@Test
	public void startLoginHome() {
		loginToHome();
		// The same "user" key that nextStartLogsInWithTheSavedCode fills by hand.
		assertEquals(PHONE, Cfg.loadStr(app(), "user", ""));
		assertTrue(app().isLogin());
		assertTrue(Cfg.loadStr(app(), app().getString(R.string.save_ver_info), "").contains("shareurl"));
		assertTrue(Cfg.loadStr(app(), app().getString(R.string.save_hospital_info), "").contains("comhospitals"));
		assertTrue(Cfg.loadStr(app(), app().getString(R.string.save_city_info), "").contains("cities"));
	}

	@Test
	public void failedHospitalListLeavesTheVersionUnsavedSoTheNextLoginFetchesItAgain() {
		EscortServer.fail("custom/AllHospital", 500);
		loginToHome();
		// With the hospital list failing, the version answer is not saved either, so its key reads
		// as the given default.
		assertEquals("", Cfg.loadStr(app(), app().getString(R.string.save_ver_info), ""));
	}

	@Test
	public void versionAnswerThatIsNoJsonStillLogsIn() {
		// The version call is made to fail with status 0; login and the next start still succeed.
		EscortServer.fail("user/ver", 0);
		loginToHome();
		assertTrue(app().isLogin());
		// the next start logs in with the saved code all the same
		start();
		assertEquals(HomeActivity_.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void nextStartLogsInWithTheSavedCode() throws Exception {
		// Saving the user and code before start takes the saved-login path, with no login screen.
		// checkCode gives the code for the phone.
		Cfg.saveStr(app(), "user", PHONE);
		Cfg.saveStr(app(), "checkCode", checkCode(PHONE));
		start();
		Intent next = nextStarted();
		assertEquals(HomeActivity_.class.getName(), next.getComponent().getClassName());
		assertTrue(app().isLogin());
		assertTrue(Cfg.loadStr(app(), app().getString(R.string.save_ver_info), "").contains("shareurl"));
	}

	@Test
	public void shareHandsTheShareTextToAShareIntent() {
		HomeActivity_ home = loginToHome();
		click(home, R.id.home_head);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.img_weixin).performClick();
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The share text must carry the share URL from the version answer saved at login.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(app().getLoginInfo().getVerInfo().getShareUrl()));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void refusesAnEmptyPhoneAndAWrongCode() {
		LoginActivity login = loginScreen();
		click(login, R.id.login_btn_login1);
		waitForToast(app().getString(R.string.login_enter_phoneNo_prom));
		((EditText) login.findViewById(R.id.login_account)).setText(PHONE);
		((EditText) login.findViewById(R.id.login_password)).setText("000000");
		click(login, R.id.login_btn_login1);
		// A wrong code fails the login, leaves the screen open and saves no code.
		waitForToast("登录失败");
		assertFalse(login.isFinishing());
		assertFalse(app().isLogin());
		assertEquals("", Cfg.loadStr(app(), "checkCode", ""));
	}
}

/*
 * Robolectric tests of the save-account notice, using a plain Activity as the caller whose started
 * intents are inspected. showSaveAccountNotice opens SaveAccountActivity with the credentials
 * while the shown flag in the ln5_show_account preferences is false, and otherwise sends the login
 * to the game at once. Every exit from the notice (back key, back button, next, or save granted or
 * denied) must set that flag, send OnLoginSuccess to MainScritp and finish; only a granted save
 * writes the PNG picture.
 */
package com.valrovan.official.activity;

import static com.valrovan.common.CommonActivityTest.unitySent;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.TextView;

import com.valrovan.official.util.PreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SaveAccountActivityTest {
    private final Activity game = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * A granted save is expected to write here: external storage, valrovan/save, named after the
     * username.
     */
    private final File picture = new File(Environment.getExternalStorageDirectory(), "valrovan/save/player1.png");

    private SaveAccountActivity showNotice() {
        ShadowLog.clear();
        // Resetting the flag is needed because each exit sets it true, and
        // backAndNextGoOnWithoutSaving calls this once per exit.
        new PreferencesHelper(game, "ln5_show_account").setBoolean("ln5_is_show_save_account", false);
        SaveAccountActivity.showSaveAccountNotice(game, "player1", "secret9", "u42", "tok7", false);
        Intent notice = shadowOf(game).getNextStartedActivity();
        // Building from the started intent passes its extras to onCreate.
        return Robolectric.buildActivity(SaveAccountActivity.class, notice).setup().get();
    }

    private void assertLoggedInAndClosed(SaveAccountActivity notice) {
        assertTrue(new PreferencesHelper(game, "ln5_show_account").getBoolean("ln5_is_show_save_account", false));
        assertTrue(unitySent("MainScritp.OnLoginSuccess(player1,u42,tok7)"));
        assertTrue(notice.isFinishing());
    }

    @Test
    public void noticeOnlyTheFirstTime() {
        // No flag is stored yet in this test, so the notice starts and the login waits for it.
        SaveAccountActivity.showSaveAccountNotice(game, "player1", "secret9", "u42", "tok7", true);
        Intent notice = shadowOf(game).getNextStartedActivity();
        assertEquals(SaveAccountActivity.class.getName(), notice.getComponent().getClassName());
        assertEquals("player1", notice.getStringExtra("username"));
        assertEquals("secret9", notice.getStringExtra("psw"));
        assertEquals("u42", notice.getStringExtra("uid"));
        assertEquals("tok7", notice.getStringExtra("token"));
        assertTrue(notice.getBooleanExtra("is_auto_login", false));
        assertFalse(unitySent("MainScritp.OnLoginSuccess(player1,u42,tok7)"));

        // With the flag true no activity is started and the login is sent directly.
        new PreferencesHelper(game, "ln5_show_account").setBoolean("ln5_is_show_save_account", true);
        SaveAccountActivity.showSaveAccountNotice(game, "player1", "secret9", "u42", "tok7", true);
        assertNull(shadowOf(game).getNextStartedActivity());
        assertTrue(unitySent("MainScritp.OnLoginSuccess(player1,u42,tok7)"));
    }

    @Test
    public void backAndNextGoOnWithoutSaving() {
        // null means the system back key; the two ids are the back image button and the next
        // button.
        for (String control : new String[] {null, "ln5_bind_notice_account_back_ibtn", "ln5_bind_notice_next_btn"}) {
            SaveAccountActivity notice = showNotice();
            assertEquals("player1", ((TextView) notice.findViewById(notice.id("ln5_bind_notice_account_txt"))).getText().toString());
            assertEquals("secret9", ((TextView) notice.findViewById(notice.id("ln5_bind_notice_password_txt"))).getText().toString());
            if (control == null) {
                notice.onBackPressed();
            } else {
                notice.findViewById(notice.id(control)).performClick();
            }
            assertLoggedInAndClosed(notice);
            assertFalse(picture.exists());
        }
    }

    @Test
    public void saveWritesThePictureWhenGranted() throws Exception {
        SaveAccountActivity notice = showNotice();
        notice.findViewById(notice.id("ln5_bind_notice_save_btn")).performClick();
        // Save first requests two storage permissions; the picture is written only once the result
        // grants them.
        String[] storage = shadowOf(notice).getLastRequestedPermission().requestedPermissions;
        assertEquals(2, storage.length);
        notice.onRequestPermissionsResult(1, storage, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        byte[] png = Files.readAllBytes(picture.toPath());
        // A PNG file's signature has the letters PNG at offsets 1 to 3.
        assertEquals("PNG", new String(png, 1, 3, "US-ASCII"));
        assertLoggedInAndClosed(notice);
    }

    @Test
    public void saveDeniedToastsAndGoesOn() {
        SaveAccountActivity notice = showNotice();
        notice.findViewById(notice.id("ln5_bind_notice_save_btn")).performClick();
        // Both denied: a toast is shown, nothing is written, and the login still completes.
        notice.onRequestPermissionsResult(1, new String[2], new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("无法访问相册", ShadowToast.getTextOfLatestToast());
        assertFalse(picture.exists());
        assertLoggedInAndClosed(notice);
    }
}

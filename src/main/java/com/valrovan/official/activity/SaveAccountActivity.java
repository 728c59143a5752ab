/*
 * Shows a one-time prompt that offers to save the just-logged-in account and password as a
 * screenshot image in external storage, and passes the account, uid and token to checkCert.
 * showSaveAccountNotice reads a preference flag: when it is set, checkCert is called directly with
 * no UI; otherwise this activity is started with the details as extras. The save-after-permission,
 * back, next and back-key exits each rebuild a UserBean from the extras, call checkCert, set the
 * flag and finish, so later calls skip the prompt. Saving first requests storage permissions, and
 * the screenshot is taken only when the first one is granted.
 */
package com.valrovan.official.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valrovan.official.util.PreferencesHelper;
import com.valrovan.official.vo.UserBean;

import java.io.File;
import java.lang.ref.WeakReference;

public class SaveAccountActivity extends BaseActivity
{
    /**
     * Intent extra keys: showSaveAccountNotice writes them, and initInfo, skip and
     * skip_without_save read them back.
     */
    public static final String EXTRA_UNAME = "username";
    public static final String EXTRA_PSW = "psw";
    public static final String EXTRA_UID = "uid";
    public static final String EXTRA_TOKEN = "token";
    // 是否自动登录
    public static final String IS_AUTO_LOGIN = "is_auto_login";

    private Button mSaveAccountBtn;
    private Button mNextBtn;
    private RelativeLayout mBackBtn;
    private SaveAccountNoticeEvent mNoticeEvent;
    private TextView mAccountTxt;
    private TextView mPasswordTxt;
    /**
     * Static reference to the caller, replaced on each showSaveAccountNotice call; because it is
     * weak, it does not keep that activity from being collected.
     */
    private static WeakReference<Activity> mActivity;

    /**
     * Copied from the IS_AUTO_LOGIN extra in initInfo; it stays false when the extra is absent.
     */
    private Boolean is_auto_login = false;

    // 弹出保存账号到相册提示界面
    public static void showSaveAccountNotice(
            Activity activity,
            String username,
            String password,
            String uid, String token,
            Boolean is_auto_login)
    {

        mActivity = new WeakReference<Activity>(activity);

        PreferencesHelper mPreferencesHelper = new PreferencesHelper(activity, "ln5_show_account");
        // The flag defaults to false, so the first call against a fresh preference store takes the
        // prompt branch.
        boolean isShowSaveAccount = mPreferencesHelper.getBoolean("ln5_is_show_save_account", false);
        if (isShowSaveAccount == true)
        {
            // Already-prompted path: the UserBean carries account, uid and token but no password,
            // and goes straight to checkCert without showing any UI.
            UserBean user = new UserBean();
            user.setAccount(username);
            user.setUnion_uid(uid);
            user.setLogin_token(token);
            checkCert(user);
            if (is_auto_login)
            {
            }
            Log.e("isShowSaveAccount-", "已经提示过保存账密，不再提示");
        }
        else
        {
            // 首次提示
            Intent intent = new Intent(activity, SaveAccountActivity.class);
            // The password travels only in the intent so initInfo can display it; none of the
            // UserBean setters in this class receives it.
            intent.putExtra(EXTRA_UNAME, username);
            intent.putExtra(EXTRA_PSW, password);
            intent.putExtra(EXTRA_UID, uid);
            intent.putExtra(EXTRA_TOKEN, token);
            intent.putExtra(IS_AUTO_LOGIN, is_auto_login);
            activity.startActivity(intent);
            Log.e("isShowSaveAccount-", "首次提示保存账密，后续不再提示");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(layout("ln5_bind_notice"));

        // Order matters: setupViews must fill the view fields before setListener attaches the
        // shared click handler to them, and initInfo writes text into those same views.
        setupViews();
        setListener();
        initInfo();
    }

    /**
     * Requested when the save button is pressed; the outcome comes back through
     * onRequestPermissionsResult under REQUEST_PERMISSION_CODE.
     */
    private static String[] PERMISSIONS_STORAGE =
            {Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
    private static int REQUEST_PERMISSION_CODE = 1;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION_CODE)
        {
            // Only the first result, READ_EXTERNAL_STORAGE, is checked. A denial still completes
            // the login through skip(false), after a toast.
            if (grantResults.length > 0
                    && grantResults[0]
                    == PackageManager.PERMISSION_GRANTED)
            {
                skip(true);
            }
            else
            {
                Toast.makeText(this, "无法访问相册", Toast.LENGTH_SHORT).show();
                skip(false);
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        // The back key is handled like the Next button: the login completes without saving the
        // image.
        skip_without_save();
    }

    private void setupViews()
    {
        mNoticeEvent = new SaveAccountNoticeEvent();
        mBackBtn = findViewById(id("ln5_bind_notice_account_back_ibtn"));
        mAccountTxt = findViewById(id("ln5_bind_notice_account_txt"));
        mPasswordTxt = findViewById(id("ln5_bind_notice_password_txt"));
        mSaveAccountBtn = findViewById(id("ln5_bind_notice_save_btn"));
        mNextBtn = findViewById(id("ln5_bind_notice_next_btn"));
    }

    private void setListener()
    {
        mBackBtn.setOnClickListener(mNoticeEvent);
        mSaveAccountBtn.setOnClickListener(mNoticeEvent);
        mNextBtn.setOnClickListener(mNoticeEvent);
    }

    private void initInfo()
    {
        Intent intent = getIntent();
        mAccountTxt.setText(intent.getStringExtra(EXTRA_UNAME));
        mPasswordTxt.setText(intent.getStringExtra(EXTRA_PSW));
        is_auto_login = intent.getBooleanExtra(IS_AUTO_LOGIN, false);
    }

    /**
     * With isNeedSaveAccount true, the screenshot is taken first while the prompt is still on
     * screen; the remaining steps match skip_without_save.
     */
    private void skip(boolean isNeedSaveAccount)
    {
        if (isNeedSaveAccount == true)
        {
            screenshot();
        }
        Intent intent = getIntent();
        UserBean user = new UserBean();
        user.setAccount(intent.getStringExtra(EXTRA_UNAME));
        user.setUnion_uid(intent.getStringExtra(EXTRA_UID));
        user.setLogin_token(intent.getStringExtra(EXTRA_TOKEN));
        checkCert(user);
        if (is_auto_login)
        {
        }

        PreferencesHelper mPreferencesHelper = new PreferencesHelper(this, "ln5_show_account");

        // Setting the flag before finishing makes the next showSaveAccountNotice call take the
        // no-UI branch.
        mPreferencesHelper.setBoolean("ln5_is_show_save_account", true);
        finish();
    }
    private void skip_without_save(){
        Intent intent = getIntent();
        UserBean user = new UserBean();
        user.setAccount(intent.getStringExtra(EXTRA_UNAME));
        user.setUnion_uid(intent.getStringExtra(EXTRA_UID));
        user.setLogin_token(intent.getStringExtra(EXTRA_TOKEN));
        checkCert(user);
        if (is_auto_login)
        {
        }

        PreferencesHelper mPreferencesHelper = new PreferencesHelper(this, "ln5_show_account");

        mPreferencesHelper.setBoolean("ln5_is_show_save_account", true);
        finish();
    }
    /**
     * A single listener serves all three buttons and chooses the action by comparing view ids.
     */
    private class SaveAccountNoticeEvent implements View.OnClickListener
    {

        @Override
        public void onClick(View view)
        {
            if (view.getId() == mBackBtn.getId())
            {
                skip_without_save();
            }
            else if (view.getId() == mSaveAccountBtn.getId())
            {
                // Pressing save does not save at once; the save continues in
                // onRequestPermissionsResult once the user answers the permission request.
                ActivityCompat.requestPermissions(SaveAccountActivity.this, PERMISSIONS_STORAGE, REQUEST_PERMISSION_CODE);
            }
            else if (view.getId() == mNextBtn.getId())
            {
                skip_without_save();
            }
        }
    }

    /**
     * The image name comes from the displayed account: account "abc" gives <external
     * storage>/valrovan/save/abc.png. If that file already exists, no capture is made, so an
     * earlier image for the same account is kept. Using the root view captures the whole prompt
     * window.
     */
    private void screenshot()
    {
        String pictureName = mAccountTxt.getText().toString();
        String dirName = "valrovan";
        File dir = new File(Environment.getExternalStorageDirectory(), dirName);
        File file = new File(dir, "save" + File.separator + pictureName + ".png");
        if (!file.exists())
        {
            systemScreenshot(file, mSaveAccountBtn.getRootView());
        }
    }
}

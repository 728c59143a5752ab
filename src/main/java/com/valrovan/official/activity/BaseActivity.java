/*
 * Base activity that finds layout and view ids by resource name, renders a view into a PNG file
 * and asks the media scanner to index it, and hands a logged-in user to the game as one
 * comma-joined message.
 */
package com.valrovan.official.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.unity3d.player.UnityPlayer;
import com.valrovan.official.vo.UserBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BaseActivity extends Activity
{
    /**
     * Returns 0 when no layout of that name exists in this package.
     */
    public int layout(String name)
    {
        return getResources().getIdentifier(name, "layout", getPackageName());
    }

    public int id(String name)
    {
        return getResources().getIdentifier(name, "id", getPackageName());
    }

    // 把界面截图保存为 PNG，并通知相册
    public void systemScreenshot(File file, View view)
    {
        // A view not yet laid out has zero width or height, which createBitmap rejects, so call
        // this only after layout.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        catch (IOException e)
        {
            Log.e("systemScreenshot", "save failed", e);
            return;
        }
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

    // 登录完成：把用户交给游戏
    public static void checkCert(UserBean user)
    {
        // User player1, uid u42 and token tok7 become the message player1,u42,tok7 for
        // MainScritp.OnLoginSuccess.
        UnityPlayer.UnitySendMessage("MainScritp", "OnLoginSuccess",
                user.getAccount() + "," + user.getUnion_uid() + "," + user.getLogin_token());
    }
}

/*
 * Declares an Activity subclass with no members of its own.
 */
package com.valrovan.unityplugins;

import android.app.Activity;

public class ValroVanSdkUnityActivity extends Activity
{
}

package com.umeng.socialize.weixin.view;

import android.app.Activity;

/**
 * Stand-in for umeng share's WXCallbackActivity (the screen WeChat returns to after a share): a
 * plain Activity, as no share service is reached here.
 */
public class WXCallbackActivity extends Activity {
}

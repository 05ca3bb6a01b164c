/*
 * Receives WeChat callbacks; all handling is inherited from the Umeng WXCallbackActivity.
 */
package com.obbelix.student.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}

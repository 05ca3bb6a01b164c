// Stand-in for Umeng Social's WeChat callback activity (com.umeng.socialize.weixin.view, not served
// by any registry; the WeChat SDK it answers cannot run here): the base the app's WXEntryActivity
// extends. It has no content and closes at once, as the real one does after handing on the reply.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}

/*
 * Empty subclass; all behaviour comes from the Umeng share callback activity.
 */
package com.tallario.video;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {

}

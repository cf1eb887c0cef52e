/*
 * Declares an Activity subclass that adds no behaviour of its own.
 */
package com.vallavex.guancha.oauth;

import android.app.Activity;

public class UserInfoActivity extends Activity {
}

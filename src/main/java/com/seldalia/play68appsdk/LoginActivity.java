/*
 * Portrait screen with Google and Facebook login buttons that returns the signed-in user to the
 * activity that started it.
 */
package com.seldalia.play68appsdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import com.seldalia.play68appsdk.Lib.UserInfoParcelable;

import java.util.Map;

public class LoginActivity extends Activity {
    private static int LOGIN_ACTIVITY_CODE = 1018;
    private Play68SdkManager mPlay68SdkManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The manager is created with this activity, and the custom handler set next decides what
        // happens when a login finishes.
        mPlay68SdkManager = new Play68SdkManager(this, null);
        mPlay68SdkManager.setCustomLoginHandler(new Play68SdkManager.CustomLoginHandler() {
            @Override
            public void onFinish(Map<String, String> user) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                UserInfoParcelable parcelable = new UserInfoParcelable();
                // The user map travels in a UserInfoParcelable under the "userInfo" extra. The
                // result code is 1018 rather than RESULT_OK, so the caller must compare against
                // that value.
                parcelable.map = user;
                bundle.putParcelable("userInfo", parcelable);
                intent.putExtras(bundle);
                setResult(LOGIN_ACTIVITY_CODE, intent);
                finish();
            }
        });
        findViewById(R.id.gp_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPlay68SdkManager.startGPLogin();
            }
        });
        findViewById(R.id.fb_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPlay68SdkManager.startFbLogin();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mPlay68SdkManager != null) {
            // Hands every result to the manager unfiltered, leaving any request-code check to it.
            mPlay68SdkManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}

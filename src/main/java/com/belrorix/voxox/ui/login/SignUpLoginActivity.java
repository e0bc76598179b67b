/*
 * Shows the entry screen with a logo and two buttons whose backgrounds are made fully transparent
 * (alpha 0), leaving only their text. The sign-up button opens a web page in an outside viewer
 * through ACTION_VIEW. The login button opens LoginActivity and finishes this screen, while the
 * sign-up activity returns here on Back.
 */
package com.belrorix.voxox.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.voicepass.R;

public class SignUpLoginActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signup_login);
		ImageView logo = (ImageView) findViewById(R.id.launch_logo_login);
        logo.setImageResource(R.drawable.main_logo);
        
        Button signUpBtn = (Button) findViewById(R.id.action_signup_activity_signup_login);
        signUpBtn.getBackground().setAlpha(0);
        Button loginBtn = (Button) findViewById(R.id.action_login_activity_signup_login);
        loginBtn.getBackground().setAlpha(0);
	}
	
	public void onSignupClicked(View view) {
		Uri signupUri = Uri.parse("https://extranet.service.example");
		Intent signupIntent = new Intent(Intent.ACTION_VIEW, signupUri);
		startActivity(signupIntent);
    }
	
	public void onLoginClicked(View view) {
		Intent loginIntent = new Intent(SignUpLoginActivity.this, LoginActivity.class);
    	startActivity(loginIntent);
    	finish();
	}
}

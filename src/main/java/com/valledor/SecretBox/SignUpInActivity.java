package com.valledor.SecretBox;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.valledor.SecretBox.utils.Logcat;

/**
 * Account screen with two tabs: sign up (String extra "position" "0", or none) and sign in ("1"). The tabs are
 * SignUpFragment and SignInFragment, declared in the layout; each finishes this screen once the server has
 * accepted the account.
 */
public class SignUpInActivity extends AppCompatActivity {

    private static final String TAG = "SignUpInActivity";

    private Button mTabSignUp, mTabSignIn;
    private View mViewSignUp, mViewSignIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_in);
        initGlobals();
    }

    private void initGlobals() {
        try {
            mTabSignUp = (Button) findViewById(R.id.button_tab_sign_up);
            mTabSignIn = (Button) findViewById(R.id.button_tab_sign_in);
            mViewSignUp = findViewById(R.id.fragment_sign_up);
            mViewSignIn = findViewById(R.id.fragment_sign_in);

            String position = getIntent().getStringExtra("position");
            showTab("1".equals(position) ? 1 : 0);
        } catch (Exception e) {
            Logcat.e(TAG, "initGlobals: " + e.toString());
        }
    }

    public void onSignUpTabClick(View view) {
        showTab(0);
    }

    public void onSignInTabClick(View view) {
        showTab(1);
    }

    private void showTab(int position) {
        mTabSignUp.setSelected(position == 0);
        mTabSignIn.setSelected(position == 1);
        mViewSignUp.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        mViewSignIn.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
    }
}

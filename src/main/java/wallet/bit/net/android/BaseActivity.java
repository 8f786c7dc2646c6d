/*
 * Calls the userOnResumeActivity hook, which does nothing here and is meant for subclasses, each
 * time the activity resumes after a pause, but not on the first resume after creation.
 */
package wallet.bit.net.android;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

    /**
     * onPause sets this and onResume clears it, so the hook fires once per pause and resume pair;
     * it starts false, so the first resume after onCreate skips the hook.
     */
    private boolean isUserOnResume = false;
    public Context context;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isUserOnResume) {
            isUserOnResume = false;
            userOnResumeActivity();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isUserOnResume = true;
    }

    public void userOnResumeActivity() {
        //BaseActivity Pause next resume callback function
    }
}

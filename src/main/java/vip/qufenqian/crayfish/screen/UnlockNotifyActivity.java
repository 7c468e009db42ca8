package vip.qufenqian.crayfish.screen;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The prompt shown on unlocking the phone. unlockSource names the prompt the user came in from; the main screen
 * reads it once to open its splash with it.
 */
public class UnlockNotifyActivity extends AppCompatActivity {
    public static String unlockSource;
}

/*
 * Shows the second onboarding screen. Its start button stores the "onscreen_bording_new" flag as
 * "1" and opens NewMainActivity, and its privacy row opens the policy page in a browser.
 */
package valvidor.ringtones.videotomp3converter.cutter.onBordingScreen;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.ringtone.util.AppPrefs;

import valvidor.ringtones.videotomp3converter.cutter.R;
import valvidor.ringtones.videotomp3converter.cutter.activity.NewMainActivity;

public class OnBoardingDesignOneNew extends AppCompatActivity {

    LinearLayout privacyPolicyLayout;

    /**
     * Any failure, such as no installed app handling the VIEW intent, is caught and only printed,
     * so the caller carries on.
     */
    public static void openUrl(Context context, String url) {
        try {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    Button startButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_onbording_screen);


        startButton = (Button) findViewById(R.id.btnLetsStart);
        privacyPolicyLayout = (LinearLayout) findViewById(R.id.lltPrivacyPolicy);

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Committed synchronously before NewMainActivity starts; finish() keeps Back from
                // returning here.
                AppPrefs.getInstance(OnBoardingDesignOneNew.this).setStringAndCommit("onscreen_bording_new","1");

                startActivity(new Intent(getApplicationContext(), NewMainActivity.class));
                finish();
            }
        });

        privacyPolicyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUrl(OnBoardingDesignOneNew.this,"http://www.appmaker.example/privacy-policy.html");
            }
        });

    }
}

/*
 * Runs the first onboarding flow: a ViewPager2 of three pages with dot indicators, a title and
 * description per page, and a Next or Get Started button. Pages are built, given to the pager, and
 * their indicators are added before the first updatePage call. Each page change calls updatePage
 * again. On the last page the button stores the "onscreen_bording" flag and moves on to
 * OnBoardingDesignOneNew.
 */
package valvidor.ringtones.videotomp3converter.cutter.onBordingScreen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.app.BaseContextWrappingDelegate;
import androidx.core.content.ContextCompat;
import androidx.viewpager2.widget.ViewPager2;

import onboarding.OnboardingAdapter;
import onboarding.OnboardingItem;

import app.ringtone.util.AppPrefs;

import java.util.ArrayList;
import java.util.List;

import valvidor.ringtones.videotomp3converter.cutter.R;

public class OnBoardingDesignOne extends AppCompatActivity {

    private LinearLayout indicatorsLayout;

    private TextView titleText,descriptionText;

    private Button  actionButton;
    private OnboardingAdapter 

    pagerAdapter;


    private BaseContextWrappingDelegate appCompatDelegate;

    /**
     * Creates the wrapping delegate once and returns that same instance on every later call, so
     * the activity always works with a single delegate.
     */
    @Override
    public AppCompatDelegate getDelegate() {
        if ( appCompatDelegate == null ) {
            appCompatDelegate = new BaseContextWrappingDelegate( super.getDelegate() );
        }
        return appCompatDelegate;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_on_boarding_design_one);
        indicatorsLayout = (LinearLayout) findViewById(R.id.layoutOnboardingIndicators);

        titleText = (TextView) findViewById(R.id.tvTitle);
        descriptionText = (TextView) findViewById(R.id.tvDiscription);

        actionButton = (Button) findViewById(R.id.buttonOnBoardingAction);

        // Must run before setAdapter and addPageIndicators, which both read pagerAdapter.
        setupOnboardingPages();

        final ViewPager2 viewPager = (ViewPager2) findViewById(R.id.onboardingViewPager);
        viewPager.setAdapter(pagerAdapter);

        // updatePage colours existing indicator children, so the indicators are added first;
        // otherwise page 0 would get no active dot.
        addPageIndicators();
        updatePage(0);

        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                updatePage(position);
            }
        });

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With three pages, pressing on index 2 gives 2 + 1 < 3 as false, so the flow ends
                // instead of advancing.
                if(viewPager.getCurrentItem() + 1 < pagerAdapter.getItemCount()) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);

                } else {
                    // Stored as "1" with a synchronous commit before leaving. finish() removes
                    // this screen from the back stack.
                    AppPrefs.getInstance(OnBoardingDesignOne.this).setStringAndCommit("onscreen_bording","1");

                    startActivity(new Intent(getApplicationContext(), OnBoardingDesignOneNew.class));
                    finish();

                }
            }
        });

    }

    /**
     * Marks only the indicator at index as active. Header texts are chosen by index: 0 and 1 get
     * their own strings, and any higher index gets the ringtone strings. The button reads Get
     * Started only when index is the last page.
     */
    private void updatePage(int index) {
        int childCount = indicatorsLayout.getChildCount();
        for(int i = 0; i<childCount; i++) {
            ImageView imageView = (ImageView) indicatorsLayout.getChildAt(i);
            imageView.setImageDrawable(ContextCompat
                    .getDrawable(getApplicationContext(),
                            i == index ? R.drawable.onboarding_indicator_active
                                    : R.drawable.onboarding_indicator_inactive));
        }

        titleText.setText(getResources().getString(index == 0 ? R.string.mp3_cutter : index==1 ?R.string.video_to_mp3: R.string.ringtone));
        descriptionText.setText(getResources().getString(index == 0 ?  R.string.mp3_cutter_dis  : index==1 ? R.string.video_to_mp3_dis:R.string.ringtone_dis ));
        actionButton.setText(getResources().getString(index == pagerAdapter.getItemCount() - 1?R.string.get_started : R.string.next));
    }

    /**
     * One LayoutParams object is shared by every dot, with 8 px margins on the left and right.
     */
    private void addPageIndicators() {
        int pages = pagerAdapter.getItemCount();
        ImageView[] indicators = new ImageView[pages];

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(8,0,8,0);

        for(int i = 0; i<pages; i++) {
            indicators[i] = new ImageView(getApplicationContext());
            indicators[i].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(),
                    R.drawable.onboarding_indicator_inactive));
            indicators[i].setLayoutParams(layoutParams);
            indicatorsLayout.addView(indicators[i]);
        }
    }
    /**
     * Three pages are added in order, so the adapter reports a count of 3, which sets the
     * indicator count and the last-page check.
     */
    private void setupOnboardingPages() {
        List<OnboardingItem> pages = new ArrayList<>();

        OnboardingItem page = new OnboardingItem();
        page.setTitle("Fast Delivery to your home");
        page.setDescription("Our delivery partner is on the way to your home!");
        page.setImage(R.drawable.onboard_1);
        pages.add(page);

        page = new OnboardingItem();
        page.setTitle("E-Pay your bill online");
        page.setDescription("Electric bill payment is a feature of online, mobile and net banking!");
        page.setImage(R.drawable.onboard_2);
        pages.add(page);

        page = new OnboardingItem();
        page.setTitle("Eat together");
        page.setDescription("Enjoy your meal and have a great day. Don't forget to rate us!");
        page.setImage(R.drawable.onboard_3);
        pages.add(page);

        pagerAdapter = new OnboardingAdapter(pages);
    }
}

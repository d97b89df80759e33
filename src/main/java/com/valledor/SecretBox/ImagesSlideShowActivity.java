/*
 * Full-screen pager over the images in PhotosTabActivity.mHideImageArray, opened at the page given
 * by the "position" extra. The play button toggles a flag and posts a Runnable on a Handler that,
 * every 4000 ms while the flag is set, advances one page and wraps from the last image to the
 * first. onPause clears the flag and removes queued runs. The counter view and image list are
 * static so setTextNumber can update the "n of total" label without an instance.
 */
package com.valledor.SecretBox;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ma.paymentsdk.objects.MobileArts_Billing;
import com.valledor.SecretBox.adapters.ImageSlideShowAdapter;
import com.valledor.SecretBox.database.DatabaseFunctions;
import com.valledor.SecretBox.objects.Global;
import com.valledor.SecretBox.objects.SecretFile;
import com.valledor.SecretBox.utils.AdMob;

import java.util.ArrayList;

public class ImagesSlideShowActivity extends AppCompatActivity {

    private static final String TAG = "ImagesSlideShowActivity";
    private ImageView mImageViewPlay, mImageViewBack;
    private boolean isSlidShowStarted = false;
    private Handler handler = new Handler();
    /**
     * Static so setTextNumber can reach it; it holds the view of the most recently created
     * instance.
     */
    private static TextView textviewNumber;
    private ViewPager viewPager;
    private int position;
    private static ArrayList<SecretFile> mImageList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imageslidshow);
        initGlobal();
    }

    private void initGlobal() {
        try {
            DatabaseFunctions.openDB(ImagesSlideShowActivity.this);
            // Assigns the photos tab's list reference, so both screens work on the same list
            // object.
            mImageList = PhotosTabActivity.mHideImageArray;
            viewPager = (ViewPager) findViewById(R.id.view_pager);
            mImageViewPlay = (ImageView) findViewById(R.id.imageviewPlay);
            mImageViewBack = (ImageView) findViewById(R.id.imageviewBack);
            textviewNumber = (TextView) findViewById(R.id.text_number);
            // Must run before loadSlideShow, which reads Global.IMAGE_CURRENT_POSITION for the
            // start page; without the extra the previous global value is used.
            getImageIntent();
            loadSlideShow();

            mImageViewBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    finish();
                }
            });

            mImageViewPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Stopping only clears the flag: a queued run still fires, skips the page
                    // change, and reposts itself.
                    if (isSlidShowStarted) {
                        isSlidShowStarted = false;
                        mImageViewPlay.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_photo_gallery_play));
                    } else {
                        isSlidShowStarted = true;
                        handler.postDelayed(runnable, 4000);
                        mImageViewPlay.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_photo_gallery_stop));
                    }
                }
            });


        } catch (Exception e) {
        }
    }

    /**
     * Reads the static list and view, so initGlobal must have run first; for example 3 with ten
     * images shows "3 of 10".
     */
    public static void setTextNumber(final int imagePosition) {
        textviewNumber.setText(imagePosition + " of " + mImageList.size());
    }


    private void getImageIntent() {
        try {
            final Intent intent = getIntent();
            if (intent.hasExtra("position")) {
                Global.IMAGE_CURRENT_POSITION = intent.getIntExtra("position", 0);
            }
        } catch (Exception e) {
        }
    }

    private void loadSlideShow() {
        try {
            ImageSlideShowAdapter adapter = new ImageSlideShowAdapter(ImagesSlideShowActivity.this, mImageList);
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(Global.IMAGE_CURRENT_POSITION);

        } catch (Exception e) {
        }
    }

    /**
     * Example with ten images on index 9: position becomes 10, which is not below the size, so it
     * wraps to 0. The run reposts itself whether or not the flag is set.
     */
    private Runnable runnable = new Runnable() {
        public void run() {
            if (isSlidShowStarted) {
                position = viewPager.getCurrentItem() + 1;
                if (position >= mImageList.size()) {
                    position = 0;
                }
                try {
                    viewPager.setCurrentItem(position, true);
                } catch (Exception e) {
                }
            }
            handler.postDelayed(runnable, 4000);
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the flag and dropping queued runs stops page changes while the activity is not
        // in the foreground.
        isSlidShowStarted = false;
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isSlidShowStarted) {
            handler.postDelayed(runnable, 4000);
        }
        if (MobileArts_Billing.getBillingStatus(ImagesSlideShowActivity.this)) {
            AdMob.hideAds(ImagesSlideShowActivity.this);
        } else {

            AdMob.showAds(ImagesSlideShowActivity.this);
        }
    }


}

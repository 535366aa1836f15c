/*
 * Shows a captured image and lets the user share it or go home. The image comes from the intent's
 * data URI: it is resolved to a file path and decoded into a bitmap for the view. Share builds a
 * chooser intent that streams the same URI as a JPEG. The bitmap is recycled when the activity is
 * destroyed.
 */
package jp.co.solnevan.android.apps.nyalancamera.activity;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ShareCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.sybevia.android.media.MediaContentUtils;

import jp.co.solnevan.android.apps.nyalancamera.AnalyticsUtils;
import jp.co.solnevan.android.apps.nyalancamera.R;

@TargetApi(Build.VERSION_CODES.FROYO)
public final class ShareActivity extends SherlockFragmentActivity {

	private ImageView mImageView;
	private Button mShareButton;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        
		ActionBar actionbar = getSupportActionBar();
        actionbar.setHomeButtonEnabled(true);
        actionbar.setDisplayHomeAsUpEnabled(true);

        mImageView = (ImageView)findViewById(android.R.id.icon1);
		mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The intent data URI is turned into a file path, because BitmapFactory.decodeFile needs a
        // path. A failed decode yields a null bitmap.
        String filename = MediaContentUtils.newInstance(getApplicationContext()).getFilename(getIntent().getData());
        mImageView.setImageBitmap(BitmapFactory.decodeFile(filename));
        
        mShareButton = (Button)findViewById(android.R.id.button1);
		mShareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share();
			}
		});
		
		findViewById(android.R.id.button2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityUtils.newInstance(ShareActivity.this).goHome();
			}
		});
		
    	AnalyticsUtils.getInstance(getApplicationContext()).trackPageView(this);
    }

    @Override
    protected void onDestroy() {
    	// The null checks cover a failed decode. The isRecycled check avoids recycling the same
    	// bitmap twice.
    	BitmapDrawable drawbale = (BitmapDrawable)mImageView.getDrawable();
    	if (drawbale != null) {
    		Bitmap bitmap = drawbale.getBitmap();
    		if (bitmap != null && !bitmap.isRecycled()) {
    			bitmap.recycle();
    		}
    	}
    	super.onDestroy();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			handled = true;
			break;
		default:
			break;
		}
		if (!handled) handled = super.onOptionsItemSelected(item);
		return handled;
	}
    
    void share() {
		try {
			// The stream is the original URI from the intent, not the decoded bitmap.
			startActivity(ShareCompat.IntentBuilder.from(ShareActivity.this)
					.setChooserTitle(R.string.title_share)
					.setType("image/jpeg")
					.setStream(getIntent().getData())
					.createChooserIntent());
		} catch (ActivityNotFoundException ex) {
		}
		
		// This runs whether or not the chooser opened.
		AnalyticsUtils.getInstance(getApplicationContext()).trackEvent("share", "share", "share", 1);
    }

}

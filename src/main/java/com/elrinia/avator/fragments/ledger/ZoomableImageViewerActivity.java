package com.elrinia.avator.fragments.ledger;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.elrinia.avator.CustomWidgets.ScaleImageView2;
import com.elrinia.avator.Global;
import com.elrinia.avator.R;

import java.util.ArrayList;

/**
 * Shows a voucher's document images full screen, one per page, starting at the image the user
 * tapped. The images come from Global.getImages(), set by VoucherChooserFragment just before it
 * starts this screen, and the extra itemPos indexes that list. A pinch zooms the shown image.
 */
public class ZoomableImageViewerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The voucher browser's layout is reused: a toolbar and a pager.
        setContentView(R.layout.activity_voucher_browser);
        setSupportActionBar((Toolbar) findViewById(R.id.my_actionbar_toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        final ArrayList<Bitmap> images = Global.getImages();
        ViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = LayoutInflater.from(ZoomableImageViewerActivity.this).inflate(R.layout.layout_image_view, container, false);
                final ScaleImageView2 img = page.findViewById(R.id.img_doc);
                // A bitmap that failed to decode is null and leaves the page empty.
                img.setImageBitmap(images.get(position));
                final ScaleGestureDetector detector = new ScaleGestureDetector(ZoomableImageViewerActivity.this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector scaleDetector) {
                        // The zoom stays between the fitted size and four times it.
                        float scale = Math.max(1f, Math.min(img.getScaleX() * scaleDetector.getScaleFactor(), 4f));
                        img.setScaleX(scale);
                        img.setScaleY(scale);
                        return true;
                    }
                });
                img.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // While two fingers are down the pager must not take the gesture as a
                        // page swipe; one finger still swipes between images.
                        if (event.getPointerCount() > 1) {
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                        }
                        detector.onTouchEvent(event);
                        return true;
                    }
                });
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Must run after setAdapter. ViewPager clamps an out-of-range position.
        pager.setCurrentItem(getIntent().getIntExtra("itemPos", 0));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

/*
 * Lets the user tap a body figure to open a search page for the touched part. A hidden
 * colour-coded bitmap is scaled to the screen and sampled at each touch, while the visible picture
 * is a paired drawable set as the frame background. Two toggles switch sex and front or back side;
 * each reloads both the hit bitmap and the background. translate compares the sampled colour
 * against a table of key colours and starts WB_SearchByBodyActivity with codes for the matched
 * index. A flag stops repeat launches until onResume clears it.
 */
package com.talralin.market.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.talralin.market.R;
import com.talralin.market.application.BaseActivity;
import com.talralin.market.fragment.title.TitleFragmentCommon;

/*****
 * 人体 切换页面
 */

public class WB_BodySwitch extends BaseActivity implements View.OnTouchListener {
    /**
     * Key colours, each an {r, g, b} triple that translate compares with the colour sampled from
     * the hit bitmap.
     */
    private static final int[] TOU = {16, 210, 125};
    private static final int[] BOZI = {245, 16, 65};
    private static final int[] XIONG = {243, 209, 16};
    private static final int[] YAO = {129, 5, 5};
    private static final int[] PI = {157, 208, 59};
    private static final int[] ZUOSHOU = {17, 120, 246};
    private static final int[] YOUSHOU = {0, 9, 2};
    private static final int[] ZUOTUI = {104, 56, 144};
    private static final int[] YOUTUI = {253, 62, 188};
    /**
     * This array's order, not the declaration order, picks the switch case in translate: 0 TOU, 1
     * BOZI, 2 ZUOSHOU, 3 YOUSHOU, 4 XIONG, 5 YAO, 6 PI, 7 ZUOTUI, 8 YOUTUI.
     */
    private static final int[][] BODIES = {TOU, BOZI, ZUOSHOU, YOUSHOU, XIONG, YAO,
            PI, ZUOTUI, YOUTUI};
    /**
     * isFront and isWoman together select one of four image pairs. Both start true, which matches
     * the bodyfrontf1 bitmap loaded in onCreate.
     */
    private boolean isFront = true;
    private boolean isWoman = true;
    private ImageView hitImage;
    private ImageView changeBackground;
    private ImageView changeSex;
    private View frame;
    /**
     * Hit bitmap sampled by onTouch. It is not set on any view here; what the user sees is the
     * frame background.
     */
    private Bitmap bitmap;
    /**
     * Set once a touch matches a part, so later touches are ignored until onResume clears it.
     */
    private boolean isTouch = false;
    private FrameLayout myframe;
    private ImageView quickBu_more_img;
    private String categoryCode = "";
   
    @Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.qlk_l_activity_body_switch);
		super.onCreate(savedInstanceState);
			
		FrameLayout v = (FrameLayout) this.findViewById(R.id.myframe);
        hitImage = (ImageView) this.findViewById(R.id.hit);
        // Screen size in pixels. The frame is sized to it and every hit bitmap is scaled to it, so
        // touch coordinates in the frame line up with bitmap pixels.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;
        v.setOnTouchListener(this);
        bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.bodyfrontf1);
        bitmap = getResizedBitmap(bitmap, height, width);
        frame = this.findViewById(R.id.myframe);
        changeSex = (ImageView) this.findViewById(R.id.switch_sex_img);
        myframe = (FrameLayout) this.findViewById(R.id.myframe);
        FrameLayout.LayoutParams vp = new FrameLayout.LayoutParams(width, height);
        myframe.setLayoutParams(vp);
        // Toggling sex keeps the current side. It reloads the hit bitmap and background for the
        // new sex, rescales, and swaps the toggle icon.
        changeSex.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (isWoman) {
                    isWoman = false;

                    if (isFront) {
                        bitmap = BitmapFactory.decodeResource(
                                getResources(), R.drawable.bodyfront1);
                        frame.setBackgroundResource(R.drawable.bodyfront);
                    } else {
                        bitmap = BitmapFactory.decodeResource(
                                getResources(), R.drawable.bodybg1);
                        frame.setBackgroundResource(R.drawable.bodybg);
                    }
                    bitmap = getResizedBitmap(bitmap, height, width);
                    changeSex.setBackgroundResource(R.drawable.man);
                } else {
                    isWoman = true;
                    if (isFront) {
                        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bodyfrontf1);
                        frame.setBackgroundResource(R.drawable.bodyfrontf);
                    } else {
                        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bodybgf1);
                        frame.setBackgroundResource(R.drawable.bodybgf);
                    }
                    bitmap = getResizedBitmap(bitmap, height, width);
                    changeSex.setBackgroundResource(R.drawable.woman);
                }
            }
        });
        changeBackground = (ImageView) this.findViewById(R.id.switch_back_font_img);
        // Toggling side keeps the current sex. For example, woman on front moves to bodybgf1 as
        // the hit bitmap and bodybgf as the background. The sex icon is left unchanged.
        changeBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isFront) {
                    isFront = false;
                    if (isWoman) {
                        bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.bodybgf1);
                        frame.setBackgroundResource(R.drawable.bodybgf);
                    } else {
                        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bodybg1);
                        frame.setBackgroundResource(R.drawable.bodybg);
                    }
                    bitmap = getResizedBitmap(bitmap, height, width);
                } else {
                    isFront = true;
                    if (isWoman) {
                        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bodyfrontf1);
                        frame.setBackgroundResource(R.drawable.bodyfrontf);
                    } else {
                        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bodyfront1);
                        frame.setBackgroundResource(R.drawable.bodyfront);
                    }
                    bitmap = getResizedBitmap(bitmap, height, width);
                }

            }
        });
	}
			
	/**
	 * Stretches bm by separate x and y factors to exactly newWidth by newHeight. For example,
	 * 720×1280 to 1080×1920 gives factors of 1.5 and 1.5. Note that height comes before width in
	 * the parameters. Filtering is off, so pixels are not blended and region edges keep the exact
	 * key colours.
	 */
	public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
		int width = bm.getWidth();
		int height = bm.getHeight();
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
		return resizedBitmap;
	}
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Places the hit marker's top-left 20 px up and left of the touch. The margins go onto the
        // same params object already given to hitImage.
        FrameLayout.LayoutParams vp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        hitImage.setLayoutParams(vp);
        vp.setMargins((int) event.getX() - 20, (int) event.getY() - 20, 0, 0);
        // Samples 20 px below the touch, at most the bitmap's last row.
        int pixel = bitmap.getPixel((int) event.getX(), Math.min((int) event.getY() + 20, bitmap.getHeight() - 1));
        // get the r, g, b value
        int redValue = Color.red(pixel);
        int blueValue = Color.blue(pixel);
        int greenValue = Color.green(pixel);
        // Packed as {r, g, b} to match the layout of BODIES, even though the channels are read in
        // r, b, g order.
        int[] bodyColor = {redValue, greenValue, blueValue};
        translate(bodyColor);
        // Returning false leaves the event unconsumed by this listener.
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the lock set by translate, so the body can be touched again after coming back
        // from the search page.
        isTouch = false;
    }

    private void translate(int[] bodyColor) {
        // judge which drawable is pressed by getting the rgb value of the pressed part of compound each part
        if (!isTouch) {
            int j = -1;
            // The first entry whose every channel is within ±10 wins. For example, a sample of
            // (20, 205, 130) against TOU {16, 210, 125} differs by 4, 5 and 5, so j becomes 0. If
            // nothing matches, j stays -1.
            for (int i = 0; i < BODIES.length; i++) {
                boolean isBody = false;
                if (bodyColor[0] >= BODIES[i][0] - 10 && bodyColor[0] <= BODIES[i][0] + 10)
                    if (bodyColor[1] >= BODIES[i][1] - 10 && bodyColor[1] <= BODIES[i][1] + 10)
                        if (bodyColor[2] >= BODIES[i][2] - 10 && bodyColor[2] <= BODIES[i][2] + 10) {
                            isBody = true;
                        }
                if (isBody) {
                    j = i;
                    isTouch = true;
                    hitImage.setVisibility(View.VISIBLE);
                    break;
                } else {
                    // Each non-matching entry before a match hides the marker, so the marker ends
                    // visible only when a match is found.
                    hitImage.setVisibility(View.GONE);
                }
            }
            // open the search page for the pressed part
            Intent intent = null;
            // Each case starts WB_SearchByBodyActivity with a bodyCode string and sexCode set to
            // isWoman. Indexes 2 and 3 both send "2", and indexes 7 and 8 both send "6".
            switch (j) {
                case 0:
                    intent = new Intent(this, WB_SearchByBodyActivity.class);
                    intent.putExtra("bodyCode", "0");
                    intent.putExtra("sexCode", isWoman);
                    startActivity(intent);
                    break;
                case 1:
                    intent = new Intent(this, WB_SearchByBodyActivity.class);
                    intent.putExtra("bodyCode", "1");
                    intent.putExtra("sexCode", isWoman);
                    startActivity(intent);
                    break;
                case 2:
                    intent = new Intent(this, WB_SearchByBodyActivity.class);
                    intent.putExtra("bodyCode", "2");
                    intent.putExtra("sexCode", isWoman);
                    startActivity(intent);
                    break;
                case 3:
                    intent = new Intent(this, WB_SearchByBodyActivity.class);
                    intent.putExtra("bodyCode", "2");
                    intent.putExtra("sexCode", isWoman);
                    startActivity(intent);
                    break;
                // For indexes 4 to 6 the code depends on the side: front sends 3, 4 or 5 and back
                // sends 0, 1 or 2. Only these cases also add faceCode set to isFront.
                case 4:
                    intent = new Intent(this, WB_SearchByBodyActivity.class);
                    if (isFront) {
                        intent.putExtra("bodyCode", "3");
                    } else {
                        intent.putExtra("bodyCode", "0");
                    }
                    intent.putExtra("faceCode", isFront);
                    intent.putExtra("sexCode", isWoman);
                    startActivity(intent);
                    break;
                case 5:
                    intent = new Intent(this, WB_SearchByBodyActivity.class);
                    if (isFront) {
                        intent.putExtra("bodyCode", "4");
                    } else {
                        intent.putExtra("bodyCode", "1");
                    }
                    intent.putExtra("faceCode", isFront);
                    intent.putExtra("sexCode", isWoman);
                    startActivity(intent);
                    break;
                case 6:
                    intent = new Intent(this, WB_SearchByBodyActivity.class);
                    if (isFront) {
                        intent.putExtra("bodyCode", "5");
                    } else {
                        intent.putExtra("bodyCode", "2");
                    }
                    intent.putExtra("faceCode", isFront);
                    intent.putExtra("sexCode", isWoman);
                    startActivity(intent);
                    break;
                case 7:
                    intent = new Intent(this, WB_SearchByBodyActivity.class);
                    intent.putExtra("bodyCode", "6");
                    intent.putExtra("sexCode", isWoman);
                    startActivity(intent);
                    break;
                case 8:
                    intent = new Intent(this, WB_SearchByBodyActivity.class);
                    intent.putExtra("bodyCode", "6");
                    intent.putExtra("sexCode", isWoman);
                    startActivity(intent);
                    break;
                // A j of -1 lands here, so no activity starts and isTouch stays false.
                default:
                    break;
            }
        }

    }

	@Override
	public void initWidget() {
		// The title is configured before its fragment is added. The right icon is given a null
		// listener.
		TitleFragmentCommon title_fragment=new TitleFragmentCommon();
		title_fragment.setTitleCenter(true, "对症找药");
		title_fragment.setTitleRight2(true, R.drawable.title_more, null);
		addFragment(R.id.xc_id_model_titlebar,title_fragment,TitleFragmentCommon.class.getSimpleName(), false);
	}

	@Override
	public void listener() {
		
	}

	@Override
	public void onClick(View v) {
		
	}
	
}

/*
 * Renders a report card for a finished session onto its canvas. It draws a scaled background
 * image, a grade image, the profile picture or a themed placeholder, the username, and the time,
 * score and mode texts. Callers supply the figures through setParameters and the images through
 * setGradeBitmap and setProfileBitmap before the view draws. onDraw records the current size
 * first, because every helper positions and scales from viewWidth and viewHeight. The drawing
 * cache is enabled in both constructors so getBMP can return the rendered card as a bitmap.
 */
package com.caltalin.u_learn.view.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.caltalin.u_learn.R;
import com.caltalin.u_learn.managers.SessionManager;
import com.caltalin.u_learn.utils.BaseUtils;
import com.caltalin.u_learn.utils.ThemeUtils;

public class CanvasView extends View {
    String time, mode;
    int noQuestions, scorePercent;
    double score;
    Bitmap profileBmp;
    Bitmap gradeBmp;
    int viewHeight, viewWidth;
    SessionManager session;
    Context ctx;
    /**
     * Fifteen 'm' characters used as the sample text when sizing the name font, so that size does
     * not depend on the actual name.
     */
    final String ems = "mmmmmmmmmmmmmmm";

    public CanvasView(Context context) {
        super(context);
        setDrawingCacheEnabled( true );
        ctx = context;
        session = new SessionManager(context);
    }

    public CanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDrawingCacheEnabled( true );
        ctx = context;
        session = new SessionManager(context);
    }

    /**
     * Must be set before the first draw, because drawGradeBitmap scales this bitmap.
     */
    public void setGradeBitmap(Bitmap bitmap){
        gradeBmp = bitmap;
    }

    public void setProfileBitmap(Bitmap profileBmp){
        this.profileBmp = profileBmp;
    }

    public void setParameters(String time, String mode, double score, int total, int scorePercent){
        this.time = time;
        this.mode = mode;
        this.score = score;
        noQuestions = total;
        this.scorePercent = scorePercent;
    }

    /**
     * White is painted first so that transparent areas of the stretched reportcard drawable appear
     * white.
     */
    private void drawBackgroundBitmap(Canvas c){
        Bitmap paperBack = BitmapFactory.decodeResource(getResources(),R.drawable.reportcard);
        paperBack = Bitmap.createScaledBitmap(paperBack, viewWidth, viewHeight, false);
        c.drawRect(0,0, viewWidth,viewHeight, makePaint(Color.WHITE));
        c.drawBitmap(paperBack, 0, 0, null);
    }

    private void drawGradeBitmap(Canvas c){
        Bitmap stampBmp = BitmapFactory.decodeResource(getResources(),R.drawable.a_stamp);
        gradeBmp = Bitmap.createScaledBitmap(gradeBmp, viewWidth/3, viewHeight/3, false);
        int radius = stampBmp.getWidth()/2;
        int x = viewHeight/23;
        int y = viewWidth - viewWidth/2 - stampBmp.getHeight()/1;
        // The grade image takes a third of each dimension and starts at about 63% of the width;
        // with a width of 1000, that is 1000 - 366.3 = 633.7.
        c.drawBitmap(gradeBmp, (float) (viewWidth - viewWidth/2.73), viewHeight/23, null);
    }

    private void drawName(Canvas c){
        String name = session.getUserDetails().get("username");
        // Usernames longer than 19 characters are passed to BaseUtils.ellipsize with a limit of
        // 19.
        if (name.length() > 19) name = BaseUtils.ellipsize(name, 19);
        c.drawText(name, viewHeight/13f, viewHeight/2.69f, makePaintName(Color.BLACK));
    }

    private void drawModeText(Canvas c) {
        // Text coordinates are fractions of the view height, so the layout scales with the card's
        // size.
        c.drawText(mode +" Session", viewHeight/4.5f, viewHeight/1.79f, makePaint(Color.BLACK));
    }

    private void drawScore(Canvas c) {
        // score is truncated rather than rounded, so 7.9 out of 10 prints as 7/10.
        c.drawText((int) score + "/" + noQuestions, viewHeight/4.5f, viewHeight/1.43f, makePaint(Color.BLACK));
    }

    private void drawTime(Canvas c) {
        c.drawText(time, viewHeight/4.5f, viewHeight/1.19f, makePaint(Color.BLACK));
    }

    private void drawProfileBitmap(Canvas c){
        Bitmap profileIcon = BitmapFactory.decodeResource(getResources(),R.drawable.ic_profile);
        profileIcon = Bitmap.createScaledBitmap(profileIcon, viewWidth/4, viewHeight/4, false);
        int radius = profileIcon.getHeight()/2;
        int x = viewWidth/12;
        int y = viewHeight/15;
        int cx = x + radius;
        int cy = y + radius;
        // A supplied photo is scaled into the same box as the icon and framed by a white rectangle
        // one pixel larger on each side. Without a photo, a circle in the theme's primary color
        // sits behind the default icon.
        if(profileBmp != null) {
            try{
                profileBmp = Bitmap.createScaledBitmap(profileBmp, viewWidth/4, viewHeight/4, false);
                c.drawRect(x-1,y-1,x+1 + radius*2,y+1 + radius*2, makePaint(Color.WHITE));
                c.drawBitmap(profileBmp, x, y, null);
            } catch (Exception e){
                Log.e(null, "" + e);
            }
        } else {
            c.drawCircle(cx,cy, radius - 2, makePaint(ThemeUtils.getColorPrimaryByTheme(ctx)));
            c.drawBitmap(profileIcon, x, y, null);
        }
    }

    /**
     * Every text drawn with this paint is sized against the mode label at width viewHeight / 2.1,
     * so time, score and mode share one size. The typeface is loaded from assets on each call.
     */
    private Paint makePaint(int color){
        Paint p = new Paint();
        p.setColor(color);
        p.setTextSize(40);
        Typeface custom_font = Typeface.createFromAsset(ctx.getAssets(), "fonts/FREESCPT.TTF");
        p.setTypeface(custom_font);
        BaseUtils.setTextSizeForWidth(p, viewHeight/2.1f, mode +" Session");
        return p;
    }

    private Paint makePaintName(int color){
        Paint p = new Paint();
        p.setColor(color);
        p.setTextSize(40);
        Typeface custom_font = Typeface.createFromAsset(ctx.getAssets(), "fonts/DJB Constance Beauregard.ttf");
        p.setTypeface(custom_font);
        BaseUtils.setTextSizeForWidth(p, viewHeight/1.5f, ems);
        return p;
    }

    /**
     * Returns the drawing cache enabled in the constructors, giving the rendered card as a bitmap.
     */
    public Bitmap getBMP(){
        return getDrawingCache();
    }

    @Override
    public void onDraw(Canvas canvas){
        super.onDraw(canvas);
        // Size is read here rather than in the constructor because the view has no dimensions
        // until it is laid out, and every helper below depends on it.
        viewHeight = getHeight();
        viewWidth = getWidth();
        // Call order sets stacking: the background comes first, and everything else is painted
        // over it.
        drawBackgroundBitmap(canvas);
        drawGradeBitmap(canvas);
        drawProfileBitmap(canvas);
        drawName(canvas);
        drawTime(canvas);
        drawScore(canvas);
        drawModeText(canvas);
    }
}

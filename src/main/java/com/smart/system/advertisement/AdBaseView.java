/*
 * A FrameLayout base for ad views that carries the ad's config, a source id and a typed partner ad
 * object, and detects taps itself. dispatchTouchEvent treats a down followed by an up, with no
 * move past the touch slop, as a click. It then calls the registered OnMyClickListener, reports
 * the click through AdStatistics, and passes every event on to normal dispatch. The other members
 * are flags and listeners that callers set and read, plus corner-clipping and scaling helpers.
 */
package com.smart.system.advertisement;

import android.content.Context;
import android.graphics.Outline;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.smart.system.advertisement.ad.AdConfig;
import com.smart.system.advertisement.statistics.AdStatistics;

public class AdBaseView<T> extends FrameLayout {
    protected String mFromId;
    protected AdConfig mAdConfigData;
    private OnMyClickListener mMyClickListener;
    private boolean mCancelClick;
    /**
     * Touch slop in pixels for this context. It is read while the object is built, after the
     * FrameLayout constructor has set the context.
     */
    private final float DISTANCE = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    private float mDx, mDy;
    private boolean useCache = false;
    private boolean isShowedOnScreen = true;
    private T partnerAd;
    private FeedViewOperateListener mFeedViewOperateListener;

    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    public boolean getUseCache() {
        return useCache;
    }

    public T getPartnerAd() {
        return partnerAd;
    }

    public void setPartnerAd(T partnerAd) {
        this.partnerAd = partnerAd;
    }

    public AdBaseView(Context context) {
        this(context, null);
    }

    public AdBaseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public AdBaseView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setAdConfigData(AdConfig adConfigData) {
        this.mAdConfigData = adConfigData;
    }

    public AdConfig getmAdConfigData() {
        return mAdConfigData;
    }

    public void setFromId(String fromId) {
        mFromId = fromId;
    }

    /**
     * Detaches a view from its parent. Does nothing for a null view or when the parent is not a
     * ViewGroup.
     */
    public static void removeFromParent(View view) {
        if (view != null) {
            ViewParent parent = view.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(view);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // getAction is not masked, so down and up events from secondary pointers match none of
        // these cases and leave the click state alone.
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                mDx = ev.getX();
                mDy = ev.getY();
                mCancelClick = false;

                break;

            case MotionEvent.ACTION_MOVE:
                // Movement on either axis counts: with a slop of 24 px, a move of 30 px on x and 0
                // on y cancels the click.
                if (Math.abs(ev.getX() - mDx) > DISTANCE || Math.abs(ev.getY() - mDy) > DISTANCE) {
                    mCancelClick = true;
                }
                break;

            case MotionEvent.ACTION_UP:
                // Click handling runs on the up event before super dispatch, so the listener and
                // tracking fire whether or not a child consumes the event. Tracking needs a
                // config; the listener is optional.
                if (!mCancelClick) {
                    if (mMyClickListener!= null) {
                        mMyClickListener.onMyClick(this);
                    }
                    if (mAdConfigData != null) {
                        AdStatistics.trackClick(getContext(), mAdConfigData, mFromId);
                    }
                }
                break;

        }

        // Always delegates, so children still get every touch and the return value is the normal
        // dispatch result.
        return super.dispatchTouchEvent(ev);
    }

    public void setOnMyClickListener(OnMyClickListener clickListener) {
        this.mMyClickListener = clickListener;
    }

    public void setFeedViewOperateListener(FeedViewOperateListener listener) {
        mFeedViewOperateListener = listener;
    }

    public FeedViewOperateListener getFeedViewOperateListener() {
       return mFeedViewOperateListener;
    }

    @Deprecated
    public void setScale(float scale) {
        setScaleX(scale);
        setScaleY(scale);
    }

    /**
     * 设置广告圆角
     */
    @Deprecated
    public void setClipViewCornerRadius(final int radius) {
        // Outline clipping needs API 21, so earlier versions and non-positive radii leave the view
        // unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        if (radius <= 0) {
            return;
        }
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The rectangle is rebuilt from the current size each time the outline is
                // requested. For example, a 200 by 100 view with radius 16 gets 16 px corners over
                // its full area.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        setClipToOutline(true);
    }

    public void onDestroy(){

    }

    public void destoryViewAddScreenFailed() {

    }

    public boolean isShowedOnScreen() {
        return isShowedOnScreen;
    }

    public void setShowedOnScreen(boolean showedOnScreen) {
        isShowedOnScreen = showedOnScreen;
    }

    public interface OnMyClickListener {
        void onMyClick(View view);
    }

    public interface FeedViewOperateListener {
        void onRemoveView();
    }
}

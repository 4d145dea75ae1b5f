/*
 * Shows one ad in one of four card containers from a single inflated layout, loads its pictures
 * through Glide, and reports its events to tracking URLs through AdActionHandler. Touch positions
 * and times are kept in package-private fields, and getMacroReplaceBean copies them into a fresh
 * MacroValues for every report. renderAdView must run first: it stores the ad, binds the click
 * listener and registers with SmartAppPackageReceiver. After that, the next attach sends the
 * impression trackers, a click hands the ad to the handler (type 3 fetches a new ad first), and a
 * matching install sends the install trackers.
 */
package com.smart.jjadsdk.apiad.view;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.smart.jjadsdk.DownloadListener;
import com.smart.jjadsdk.AdData;
import com.smart.jjadsdk.R;
import com.smart.jjadsdk.common.base.DeviceInfo;
import com.smart.jjadsdk.common.util.DisplayUtils;
import com.smart.jjadsdk.activity.PackageInstallListener;
import com.smart.jjadsdk.activity.SmartAppPackageReceiver;
import com.smart.jjadsdk.manager.AdConfigLoader;
import com.smart.jjadsdk.manager.LocationHelper;
import com.smart.jjadsdk.debug.AppLogger;
import com.smart.jjadsdk.macro.MacroValues;
import com.smart.jjadsdk.request.model.AdItem;

import java.math.BigDecimal;
import java.util.List;

/**
 * The banner ad view that AdManager.loadAd gives: one of four card layouts, chosen by the ad style. It
 * records touches for the tracking URL macros and reports the ad's app once it is installed.
 */
public class ExpressBannerAdView extends RelativeLayout implements PackageInstallListener
{
    private static final String LOG_TAG = "b";
    private RelativeLayout bigImageLayout;
    private RelativeLayout leftTextLayout;
    private RelativeLayout rightTextLayout;
    private RelativeLayout threeImageLayout;
    /**
     * Created in the constructor and never replaced, so it is non-null for the whole life of the
     * view. The click, download, impression and install paths all go through it.
     */
    private AdActionHandler clickHandler;
    /**
     * The ad whose trackers are sent. renderAdView sets it, and a type 3 click replaces it with
     * the first fetched ad. While it is null, attaching sends no impression.
     */
    private AdItem adInfo;
    /**
     * Holds the download icon of the last style branch that ran, so it stays null until a render
     * with style 1, 2, 3 or 5.
     */
    private ImageView downloadView;
    private AdData.AdInteractionListener interactionListener;
    private DownloadListener downloadListener;
    private long lastEventTime = 0;
    /**
     * Set after the first impression report and never cleared. Each view instance therefore sends
     * at most one impression, even if it renders a new ad or is attached again.
     */
    private boolean attachHandled = false;
    /**
     * Set after the install trackers are sent and never cleared, so one view reports at most one
     * install.
     */
    private boolean installHandled = false;
    /**
     * These references point into whichever container the last render showed and are reassigned in
     * each style branch. rightImageView serves both text-card styles.
     */
    private TextView titleView;
    private ImageView bigImageView;
    private ImageView rightImageView;
    private ImageView firstImageView;
    private ImageView secondImageView;
    private ImageView sourceView;
    private ImageView dislikeView;
    private ImageView thirdImageView;

    public ExpressBannerAdView(Context context)
    {
        this(context, null);
    }

    public ExpressBannerAdView(Context context, AttributeSet attributeSet)
    {
        this(context, attributeSet, 0);
    }

    public ExpressBannerAdView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        this(context, attributeSet, defStyleAttr, 0);
    }

    /**
     * The layout is inflated with this view as root, so the four style containers become direct
     * children. They are looked up once here, and each render only toggles their visibility.
     */
    public ExpressBannerAdView(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr,defStyleRes);
        LayoutInflater inflater = LayoutInflater.from(context);

            int layoutId = R.layout.jj_express_feed_ad;
            // Inflating with attachToRoot set to true makes this view the parent, so the
            // containers need no separate addView.
            inflater.inflate(layoutId,this,true);


        AppLogger.logDebug(LOG_TAG, "JJAPIExpressFeedAdView");
        bigImageLayout= findViewById(R.id.samrt_ad_bigimage);
        leftTextLayout=findViewById(R.id.samrt_ad_lefttext);
        rightTextLayout=findViewById(R.id.samrt_ad_righttext);
        threeImageLayout=findViewById(R.id.samrt_ad_threeimage);
        // clickHandler is created here, before any render or listener setter can use it.
        clickHandler=new AdActionHandler();
    }

    /***************判断Activity是否为空、正在结束或已销毁****************/
    public static boolean isActivityDestroyed(Activity mActivity){
        // Activity.isDestroyed() exists only from API 17, so older devices rely on the null and
        // isFinishing checks alone.
        if (mActivity == null || mActivity.isFinishing()
                || (Build.VERSION.SDK_INT >= 17 && mActivity.isDestroyed())){
            return true;
        } else {
            return false;
        }
    }



    /**
     * Returns without storing the ad when the hosting Activity is finishing or destroyed.
     */
    public void renderAdView(AdItem adItem,boolean isShowDisLikeIcon)
    {
        // A non-Activity context skips this check, so rendering always goes ahead for it.
        if(getContext()instanceof Activity&&isActivityDestroyed((Activity) getContext()))
        {
            AppLogger.logDebug(LOG_TAG,"renderAdView  isDestroy");
            return;
        }
        // adItem, its getAdInfo() and its getImages() must be non-null. The ad is stored before
        // any of them is read.
        this.adInfo=adItem;
        AppLogger.logDebug(LOG_TAG,"renderAdView="+adItem.getAdInfo().getStyle());
        // All icons and images share the ad logo as placeholder and error image, with corners
        // rounded by 3.
        RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.ad_logo)
                   .error(R.drawable.ad_logo).transform(new RoundedCornerTransform(getContext(),3));
        // Style 1 shows the big image, 5 the left-text card, 3 the right-text card and 2 three
        // images. Any other style changes no layout and keeps the view references from an earlier
        // render.
        if(adItem.getAdInfo().getStyle()==1)
        {
            AppLogger.logDebug(LOG_TAG,"renderAdView="+adItem.getAdInfo().getStyle());
            bigImageLayout.setVisibility(View.VISIBLE);
            leftTextLayout.setVisibility(View.GONE);
            rightTextLayout.setVisibility(View.GONE);
            threeImageLayout.setVisibility(View.GONE);
            titleView=bigImageLayout.findViewById(R.id.cards_item_title_bigImage_Title);
            bigImageView=bigImageLayout.findViewById(R.id.cards_item_title_bigImage_Image);
            downloadView=bigImageLayout.findViewById(R.id.samrt_ad_download);
            titleView.setText(adItem.getAdInfo().getTitle());
            sourceView=bigImageLayout.findViewById(R.id.cards_item_bottom_source);
            // An empty icon URL leaves the source view's visibility as the layout or an earlier
            // render set it. It is never hidden here.
            if (!TextUtils.isEmpty(adItem.getAdInfo().getSourceIconUrl()))
            {
                Glide.with(this).load(adItem.getAdInfo().getSourceIconUrl()).apply(requestOptions).into(sourceView);
                sourceView.setVisibility(View.VISIBLE);
            }
            int width=getMinScreenWidth(getContext())-DisplayUtils.dpToPx(getContext(),10);
            int height=(int)Math.round(width*0.56);
             // Only the first image is loaded, and an empty list loads nothing into the big image
             // view.
             if(adItem.getImages().size()>0)
                 Glide.with(this).load(adItem.getImages().get(0).getUrl()).apply(requestOptions).into(bigImageView);
        }else if(adItem.getAdInfo().getStyle()==5)
         {
             bigImageLayout.setVisibility(View.GONE);
             leftTextLayout.setVisibility(View.VISIBLE);
             rightTextLayout.setVisibility(View.GONE);
             threeImageLayout.setVisibility(View.GONE);
             // Styles 5 and 3 use the same child ids, so every lookup goes through the visible
             // container. A lookup on this view itself would return the first match in the tree.
             downloadView=leftTextLayout.findViewById(R.id.samrt_ad_download);
             titleView=leftTextLayout.findViewById(R.id.cards_item_leftText_rightImage_title);
             rightImageView=leftTextLayout.findViewById(R.id.cards_item_leftText_rightImage_image);
             dislikeView=leftTextLayout.findViewById(R.id.iv_listitem_dislike);
             // Only styles 5 and 3 have a dislike icon, so this flag has no effect for styles 1
             // and 2.
             if(isShowDisLikeIcon)
             {
                 dislikeView.setVisibility(View.VISIBLE);
             }else
             {
                 dislikeView.setVisibility(View.GONE);
             }
             // The dislike tap empties and hides this card.
             dislikeView.setOnClickListener(new OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     // removeAllViews() drops all four containers, not only this card. onAdClosed
                     // is sent only when a listener is set.
                     removeAllViews();
                     setVisibility(View.GONE);
                     if(interactionListener!=null)
                     {
                         interactionListener.onAdClosed();
                     }
                 }
             });
             titleView.setText(adItem.getAdInfo().getTitle());
             sourceView=leftTextLayout.findViewById(R.id.cards_item_bottom_source);

             if (!TextUtils.isEmpty(adItem.getAdInfo().getSourceIconUrl()))
             {
                 Glide.with(this).load(adItem.getAdInfo().getSourceIconUrl()).apply(requestOptions).into(sourceView);
                 sourceView.setVisibility(View.VISIBLE);
             }
             if(adItem.getImages().size()>0)
                  Glide.with(this).load(adItem.getImages().get(0).getUrl()).apply(requestOptions).into(rightImageView);
         }
        else if(adItem.getAdInfo().getStyle()==3)
         {
             bigImageLayout.setVisibility(View.GONE);
             leftTextLayout.setVisibility(View.GONE);
             rightTextLayout.setVisibility(View.VISIBLE);
             threeImageLayout.setVisibility(View.GONE);
             downloadView=rightTextLayout.findViewById(R.id.samrt_ad_download);
             // The right-text container reuses the leftText_rightImage ids for its title and
             // image.
             titleView=rightTextLayout.findViewById(R.id.cards_item_leftText_rightImage_title);
             rightImageView=rightTextLayout.findViewById(R.id.cards_item_leftText_rightImage_image);
             titleView.setText(adItem.getAdInfo().getTitle());
             dislikeView=rightTextLayout.findViewById(R.id.iv_listitem_dislike);
             if(isShowDisLikeIcon)
             {
                 dislikeView.setVisibility(View.VISIBLE);
             }else
             {
                 dislikeView.setVisibility(View.GONE);
             }
             dislikeView.setOnClickListener(new OnClickListener() {
                 @Override
                 public void onClick(View v) {
                      removeAllViews();
                      setVisibility(View.GONE);
                     if(interactionListener!=null)
                     {
                         interactionListener.onAdClosed();
                     }
                 }
             });
             sourceView=rightTextLayout.findViewById(R.id.cards_item_bottom_source);

             if (!TextUtils.isEmpty(adItem.getAdInfo().getSourceIconUrl()))
             {
                 Glide.with(this).load(adItem.getAdInfo().getSourceIconUrl()).apply(requestOptions).into(sourceView);
                 sourceView.setVisibility(View.VISIBLE);
             }
             if(adItem.getImages().size()>0)
             {
                 AppLogger.logDebug(LOG_TAG,"RIGHET_TEXTe...url="+adItem.getImages().get(0).getUrl());
                 Glide.with(this).load(adItem.getImages().get(0).getUrl()).apply(requestOptions).into(rightImageView);
             }
           }
             else if(adItem.getAdInfo().getStyle()==2)
         {
             bigImageLayout.setVisibility(View.GONE);
             leftTextLayout.setVisibility(View.GONE);
             rightTextLayout.setVisibility(View.GONE);
             threeImageLayout.setVisibility(View.VISIBLE);
             downloadView=threeImageLayout.findViewById(R.id.samrt_ad_download);
             titleView=threeImageLayout.findViewById(R.id.cards_item_title_threeImage_title);
             firstImageView=threeImageLayout.findViewById(R.id.cards_item_title_threeImage_firstImage);
             secondImageView=threeImageLayout.findViewById(R.id.cards_item_title_threeImage_secondImage);
             thirdImageView=threeImageLayout.findViewById(R.id.cards_item_title_threeImage_threeImage);
             titleView.setText(adItem.getAdInfo().getTitle());
             sourceView=threeImageLayout.findViewById(R.id.cards_item_bottom_source);

             if (!TextUtils.isEmpty(adItem.getAdInfo().getSourceIconUrl()))
             {
                 Glide.with(this).load(adItem.getAdInfo().getSourceIconUrl()).apply(requestOptions).into(sourceView);
                 sourceView.setVisibility(View.VISIBLE);
             }
             // Three thumbnails share the shorter screen side minus 10dp and 8dp of spacing. For
             // example, 1080px at density 3 gives (1080 - 30 - 24) / 3 = 342px wide and round(342
             // * 0.67) = 229px high.
             int width=(getMinScreenWidth(getContext())-DisplayUtils.dpToPx(getContext(),10)-DisplayUtils.dpToPx(getContext(),8))/3;
             int height=(int)Math.round(width*0.67);
             AppLogger.logDebug(LOG_TAG,"loadthreeImage ...width="+width+"height="+height);
             // Fewer than three images leaves all three slots unloaded.
             if(adItem.getImages().size()>=3)
             {

                 Glide.with(this).load(adItem.getImages().get(0).getUrl()).apply(requestOptions).into(firstImageView);
                 Glide.with(this).load(adItem.getImages().get(1).getUrl()).apply(requestOptions).into(secondImageView);
                 Glide.with(this).load(adItem.getImages().get(2).getUrl()).apply(requestOptions).into(thirdImageView);
             }
         }

        // With the operators as written, type 2 always shows the download icon. Type 3 shows it
        // only when both the download URL and the app name are set.
        if((adItem.getAdInfo().getInteractionType()==2) || adItem.getAdInfo().getInteractionType()==3&&!TextUtils.isEmpty(adItem.getAdInfo().getDownloadUrl())&&!TextUtils.isEmpty(adItem.getAdInfo().getAppName()))
        {
            // downloadView is null only when no style branch has run on this instance.
            if (downloadView != null)
            {
                downloadView.setVisibility(View.VISIBLE);
            }
            // The macros are captured at render time, so touch fields are still at their initial
            // values unless an earlier tap was recorded.
            clickHandler.bindDownloadCallback(adItem,getMacroReplaceBean());
        }else
        {
            if (downloadView != null)
            {
                downloadView.setVisibility(View.GONE);
            }
        }

        // The click listener is rebound on every render and captures this adItem. A click after a
        // type 3 fetch therefore still starts from the rendered ad, not from the fetched one held
        // in adInfo.
        bindClickListener(adItem);
        if(null!=interactionListener)
        interactionListener.onAdRendered();

        // addListener ignores repeats. The static list keeps this view reachable until
        // removeListener runs on a detach from a finishing or destroyed Activity.
        SmartAppPackageReceiver.addListener(this);
    }

    private void bindClickListener(final AdItem adItem)
    {
        // A view holds only one OnClickListener, so each call replaces the one from the previous
        // render.
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                AppLogger.logDebug(LOG_TAG, "JJExpressFeedAdView...onClick"+adItem.getAdInfo().getInteractionType());
                // Type 3 fetches a fresh ad on each click, and the first ad returned replaces the
                // stored one. On error nothing is bound, so the click has no effect.
                if (adItem.getAdInfo().getInteractionType()==3)
                {
                        // getMacroReplaceBean runs once for the fetch and again in onSuccess, so
                        // the handler gets the touch values that are current when the response
                        // arrives. onSuccess assumes at least one ad, since an empty list throws
                        // at get(0).
                        AdConfigLoader.getInstance().fetchGdtData(getContext(), adItem, getMacroReplaceBean(), new AdConfigLoader.AdConfigCallback() {
                            @Override
                            public void onSuccess(List<AdItem> ads)
                            {
                                adInfo=ads.get(0);
                                clickHandler.bindAd(ads.get(0), getContext(), interactionListener, getMacroReplaceBean());
                            }
                            @Override
                            public void onError(int code, String message) {
                            }
                        });
                }
                else
                {
                    // Other types go straight to the handler, with the ad captured at render time
                    // and macros built at click time.
                    clickHandler.bindAd(adItem, getContext(), interactionListener, getMacroReplaceBean());

                }
            }
        });
    }
    private int getMinScreenWidth(Context context)
    {
        // Taking the smaller of width and height gives the portrait width in either orientation.
        int minWidth= Math.min(DeviceInfo.getScreenWidth(context),DeviceInfo.getScreenHeight(context));
        AppLogger.logDebug(LOG_TAG,"min width = " + minWidth );
        return minWidth;
    }
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        AppLogger.logDebug(LOG_TAG,"onAttachedToWindow");
        // detached is cleared before the early return, so it follows the window state even when no
        // impression is sent.
        detached = false;
        // If attach comes before renderAdView, adInfo is null and nothing is sent. A render alone
        // never sends the impression; only the next attach does.
        if (attachHandled || (clickHandler == null) || (adInfo == null))
        {
            return;
        }
        // Both times are set to the attach time so impression macros carry a timestamp even
        // without a touch. This also overwrites any earlier touch times.
        downTime = System.currentTimeMillis();
        clickUpTime = System.currentTimeMillis();
        clickHandler.sendTrackingUrls(getContext(),adInfo,adInfo.getAdInfo().getImpressionTrackers(), getMacroReplaceBean());
        attachHandled = true;
        if (interactionListener != null)
        {
            interactionListener.onAdShown();
        }
    }

    @Override
    public void onStartTemporaryDetach()
    {
        super.onStartTemporaryDetach();
        AppLogger.logDebug(LOG_TAG,"onStartTemporaryDetach=");
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        detached = true;
        // Cleanup runs only when the hosting Activity is finishing or destroyed. Any other detach
        // keeps the listeners and the receiver registration, so the view can be attached again.
        if(getContext() instanceof Activity && isActivityDestroyed((Activity)getContext())){
            AppLogger.logDebug(LOG_TAG,"onDetachedFromWindow  isDestroy");
            SmartAppPackageReceiver.removeListener(this);
            AppLogger.logDebug(LOG_TAG,"onDetachedFromWindow");
            // Clearing the download listener also clears it on clickHandler.
            setJJExpressDownloadListener(null);
            setJJExpressAdInteractionListener(null);

            clickHandler.unregisterCallback();
            interactionListener = null;
        }

    }

    boolean detached = false;

    // 记录广告View最后的点击信息，用于宏替换功能
    int downX = -999 ,downY = -999, downRawX = -999,downRawY = -999;
    /**
     * -999 marks a coordinate that has not been captured yet. Macros built before any touch report
     * it as is.
     */
    int upX = -999, upY = -999,upRawX=-999,upRawY = -999;
    /**
     * Both times stay 0 until a touch, an attach or an install sets them.
     */
    long clickUpTime = 0, downTime = 0;
    /**
     * Raw screen positions kept as floats, unlike the truncated int copies. They start at 0.0
     * rather than -999.
     */
    float downPreciseX = 0.0f,downPreciseY = 0.0f,upPreciseX = 0.0f,upPreciseY = 0.0f;

    /**
     * Tap positions and times are saved before super.onTouchEvent(), which goes on to run the
     * click listener. So the macros built for a click already carry that tap's coordinates.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Only DOWN and UP are stored. MOVE leaves the values alone, and after a CANCEL the down
        // values of this gesture sit beside the up values of an earlier tap.
        switch (motionEvent.getAction()) {
            // 保存按下信息
            case MotionEvent.ACTION_DOWN:
                // getX and getY are relative to this view, while getRawX and getRawY are relative
                // to the screen. The int casts truncate, so 12.9 becomes 12.
                downX = (int) motionEvent.getX();
                downY = (int) motionEvent.getY();
                downRawX = (int)motionEvent.getRawX();
                downRawY = (int)motionEvent.getRawY();
                downPreciseX = motionEvent.getRawX();
                downPreciseY = motionEvent.getRawY();
                downTime = System.currentTimeMillis();
                AppLogger.logDebug(LOG_TAG, "down_y="+downY+"down_absy="+downRawY+"down_y_f"+downPreciseY);
                break;
            // 保存放开信息
            case MotionEvent.ACTION_UP:
                upX = (int) motionEvent.getX();
                upY = (int) motionEvent.getY();
                upRawX = (int)motionEvent.getRawX();
                upRawY = (int)motionEvent.getRawY();
                clickUpTime = System.currentTimeMillis();
                upPreciseX = motionEvent.getRawX();
                upPreciseY = motionEvent.getRawY();
                AppLogger.logDebug(LOG_TAG, "up_x="+upX+"click_up_time="+clickUpTime);
                break;
            default:
                break;
        }

        return super.onTouchEvent(motionEvent);
    }

    /**
     * A new MacroValues object is built on every call, so it reflects the latest touch. Measured
     * width and height are 0 until the view has been measured.
     */
    private MacroValues getMacroReplaceBean() {
        AppLogger.logDebug(LOG_TAG, "getMacroReplaceBean");
        MacroValues macros = new MacroValues();
        macros.setWidth(String.valueOf(this.getMeasuredWidth()));//先设置View的大小，再设置坐标值
        macros.setHeight(String.valueOf(this.getMeasuredHeight()));
        macros.setRqWidth(String.valueOf(this.getMeasuredWidth()));
        macros.setRqHeight(String.valueOf(this.getMeasuredHeight()));
        macros.setDownX(String.valueOf(downX));
        macros.setDownY(String.valueOf(downY));
        macros.setDownAx(String.valueOf(downRawX));
        macros.setDownAy(String.valueOf(downRawY));
        macros.setUpX(String.valueOf(upX));
        macros.setUpY(String.valueOf(upY));
        macros.setUpAx(String.valueOf(upRawX));
        macros.setUpAy(String.valueOf(upRawY));
        //支持浮点数的宏替
        macros.setDownXF(downPreciseX);
        macros.setDownYF(downPreciseY);
        macros.setUpXF(upPreciseX);
        macros.setUpYF(upPreciseY);
        // UtcTs carries the down time and ClickUpTs the up time, both in milliseconds. Seconds is
        // the up time passed through toSeconds.
        macros.setUtcTs(String.valueOf(downTime));
        macros.setClickUpTs(String.valueOf(clickUpTime));
        //click_ts_seconds
        macros.setSeconds(String.valueOf(toSeconds(clickUpTime)));
        // Latitude and longitude are read from LocationHelper on every call, not cached in this
        // view.
        macros.setLat(LocationHelper.getInstance().getLatitude(this.getContext()));
        macros.setLon(LocationHelper.getInstance().getLongitude(this.getContext()));
        return macros;
    }

    //毫秒时间戳转换为秒，转换失败时返回原值
    public static long toSeconds(long time) {

        Long timelog = new Long(time);
        double i = timelog * 1.0 / 1000 * 1.0;
        // For 12345678900 ms, i is 12345678.9. Math.round gives 12345679, Double.toString prints
        // that as 1.2345679E7, and BigDecimal's plain string turns it back into 12345679. A
        // fraction of .5 or more rounds up, so 12345678500 ms also gives 12345679.
        try {
            //四舍五入
            double ii = (int) Math.rint(Math.round(i));

            //convert scientific notation to normal format(1.6E9 -->1600000000)
            BigDecimal bb=new BigDecimal(ii+"");
            // Below ten million seconds, Double.toString writes plain form with a fraction, such
            // as 0.0 for a time of 0. Long.valueOf rejects that, so the catch returns the input
            // unchanged, which for 0 is still 0.
            timelog=Long.valueOf(bb.toPlainString());
        }catch (Exception e){
        }
        return timelog;
    }
    /************************************************************************************
     ***************************      暴露接口             ***************************
     ************************************************************************************/
    public void setJJExpressAdInteractionListener(AdData.AdInteractionListener listener){
        interactionListener = listener;
    }

    public void setJJExpressDownloadListener(DownloadListener listener){
        downloadListener = listener;
        // clickHandler receives the same listener, so both always hold the same value.
        clickHandler.setListener(downloadListener);
    }

    /**********************  下载安装  ************************/
    @Override
    public void onPackageInstalled(String installedPackageName) {
        // Every registered view receives every install broadcast and acts only for interaction
        // types 2 and 3.
        if(adInfo!=null&&adInfo.getAdInfo().getInteractionType()==2|| adInfo.getAdInfo().getInteractionType()==3)
        {
            AppLogger.logDebug(LOG_TAG,"onPackageInstalled"+installedPackageName);
            // Matching is an exact comparison with the ad's package name, and an empty name on
            // either side never matches.
            if ((!TextUtils.isEmpty(installedPackageName)) && (!TextUtils.isEmpty(adInfo.getAdInfo().getPackageName()))
                    && installedPackageName.equals(adInfo.getAdInfo().getPackageName())) {
                // Install URLs are reported once per view. Both timestamps are set to now because
                // no touch caused the install. This also overwrites the stored touch times that
                // later macros use.
                if (!installHandled && clickHandler != null) {
                    downTime = System.currentTimeMillis();
                    clickUpTime = System.currentTimeMillis();
                    // The seconds value is derived from the same clickUpTime, so all three time
                    // fields agree.
                    long clickUptimeSecond = toSeconds(clickUpTime);
                    MacroValues macroValues=getMacroReplaceBean();
                    macroValues.setUtcTs(String.valueOf(downTime));
                    macroValues.setClickUpTs(String.valueOf(clickUpTime));
                    macroValues.setSeconds(String.valueOf(clickUptimeSecond));
                    clickHandler.sendTrackingUrls(getContext(),adInfo,adInfo.getAdInfo().getInstalledTrackers(), macroValues);
                    installHandled = true;
                }
                // This callback fires on every matching install, including after the install
                // report has already been sent.
                DownloadListener dlListener = this.downloadListener;
                if (dlListener != null) {
                    dlListener.onDownloadFinished(adInfo.getAdInfo().getPackageName(), adInfo.getAdInfo().getAppName());
                }
            }
        }

    }

}

/*
 * Shows one ad item in one of five card layouts, chosen by the item's style, and sends its
 * tracking URLs. The constructor inflates the layout and caches the child views. resetLayoutParams
 * sizes those views from an expected width and height. renderAdView picks the layout, loads images
 * with Glide, and wires the download, dislike and click actions. Touch handling records
 * coordinates and timestamps, and getMacroReplaceBean packs them into a MacroValues for every
 * tracking call. Impression, dislike and install trackers each fire at most once per view, guarded
 * by the attachReported, dislikeReported and installReported flags.
 */
package com.smart.jjadsdk.apiad.view;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.smart.jjadsdk.AdData;
import com.smart.jjadsdk.DownloadListener;
import com.smart.jjadsdk.R;
import com.smart.jjadsdk.activity.PackageInstallListener;
import com.smart.jjadsdk.activity.SmartAppPackageReceiver;
import com.smart.jjadsdk.common.base.DeviceInfo;
import com.smart.jjadsdk.common.util.DisplayUtils;
import com.smart.jjadsdk.debug.AppLogger;
import com.smart.jjadsdk.macro.MacroValues;
import com.smart.jjadsdk.manager.AdConfigLoader;
import com.smart.jjadsdk.manager.LocationHelper;
import com.smart.jjadsdk.request.model.AdItem;

import java.util.List;

/**
 * Implements PackageInstallListener so that renderAdView can register the view with
 * SmartAppPackageReceiver and receive onPackageInstalled for download ads.
 */
public class ExpressFeedAdView extends RelativeLayout implements PackageInstallListener {

    private static final String TAG = "a";

    /**
     * Outer container; it is resized only when a positive expected width was given.
     */
    private FrameLayout adContainer;

    private RelativeLayout leftTextLayout;
    private RelativeLayout rightTextLayout;
    private RelativeLayout threeImageLayout;
    private RelativeLayout miniLayout;
    private RelativeLayout bigImageLayout;

    /**
     * These three references are reassigned on each render to the copies inside the visible
     * layout. Style 4 does not reassign downloadButton, so it keeps whatever an earlier render
     * set, or null.
     */
    private ImageView dislikeButton;
    private ImageView sourceIcon;
    private ImageView downloadButton;

    private ImageView rightTextImage;
    private ImageView leftTextImage;
    private TextView leftTextTitle;
    private TextView rightTextTitle;
    private TextView miniTitle;
    private ImageView miniImage;
    private TextView bigImageTitle;
    private ImageView bigImage;
    private TextView threeImageTitle;
    private ImageView threeImageFirst;
    private ImageView threeImageSecond;
    private ImageView threeImageThird;

    /**
     * The ad currently shown. It is set by renderAdView and can be replaced by the first item
     * fetched on a type 3 click, so later dislike and install trackers use that replacement.
     */
    private AdItem adInfo;
    private AdData.AdInteractionListener interactionListener;
    private DownloadListener downloadListener;

    /**
     * Expected size in pixels. A value of 0 or less means no size was requested, and
     * resetLayoutParams then falls back to defaults.
     */
    private int viewWidth = 0;
    private int viewHeight = 0;
    private long loadTime = 0;
    /**
     * One-shot guards, so the dislike, impression and install trackers are each sent at most once
     * for the lifetime of this view.
     */
    private boolean dislikeReported = false;
    private boolean attachReported = false;
    private boolean installReported = false;
    /**
     * Set false on attach and true on detach.
     */
    boolean detached = false;

    /**
     * Touch coordinates stay at -999 until the first touch, so any tracker sent earlier carries
     * -999 in its coordinate macros.
     */
    int downX = -999;
    int downY = -999;
    int downRawX = -999;
    int downRawY = -999;
    int upX = -999;
    int upY = -999;
    int upRawX = -999;
    int upRawY = -999;

    /**
     * Millisecond timestamps of the last down and up. Impression, dislike and install reports
     * overwrite both with the current time before sending.
     */
    long upTime = 0;
    long downTime = 0;
    /**
     * Unrounded screen coordinates, kept next to the int copies above for the float macros.
     */
    float downRawXPrecise = 0;
    float downRawYPrecise = 0;
    float upRawXPrecise = 0;
    float upRawYPrecise = 0;

    private AdActionHandler adActionHandler;

    /**
     * Delegates first, so the layout is inflated with a size of 0. It then stores the expected
     * size and applies it.
     */
    public ExpressFeedAdView(Context context, int expectWidth, int expectHeight) {
        this(context, null);
        viewHeight = expectHeight;
        viewWidth = expectWidth;
        resetLayoutParams();
    }

    /**
     * All constructors end in the four-argument RelativeLayout constructor, which the platform
     * provides only from API 21.
     */
    public ExpressFeedAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpressFeedAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ExpressFeedAdView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        // Inflating with attachToRoot true makes the layout's views children of this view, which
        // every findViewById below depends on.
        LayoutInflater.from(context).inflate(R.layout.jj_express_banner_ad, this, true);


        AppLogger.logDebug(TAG, "JJAPIExpressFeedAdView");
        adContainer = findViewById(R.id.jj_ad_contaner);
        bigImageLayout = findViewById(R.id.samrt_ad_bigimage);
        leftTextLayout = findViewById(R.id.samrt_ad_lefttext);
        rightTextLayout = findViewById(R.id.samrt_ad_righttext);
        threeImageLayout = findViewById(R.id.samrt_ad_threeimage);
        miniLayout = findViewById(R.id.samrt_ad_mini);

        // The left-text, right-text and mini layouts reuse the same child ids, so each lookup must
        // be scoped to its own layout to get the right view.
        rightTextImage = rightTextLayout.findViewById(R.id.cards_item_leftText_rightImage_image);
        leftTextImage = leftTextLayout.findViewById(R.id.cards_item_leftText_rightImage_image);
        leftTextTitle = leftTextLayout.findViewById(R.id.cards_item_leftText_rightImage_title);
        rightTextTitle = rightTextLayout.findViewById(R.id.cards_item_leftText_rightImage_title);
        miniTitle = miniLayout.findViewById(R.id.cards_item_leftText_rightImage_title);
        miniImage = miniLayout.findViewById(R.id.cards_item_leftText_rightImage_image);

        bigImageTitle = bigImageLayout.findViewById(R.id.cards_item_title_bigImage_Title);
        bigImage = bigImageLayout.findViewById(R.id.cards_item_title_bigImage_Image);

        threeImageTitle = threeImageLayout.findViewById(R.id.cards_item_title_threeImage_title);
        threeImageFirst = threeImageLayout.findViewById(R.id.cards_item_title_threeImage_firstImage);
        threeImageSecond = threeImageLayout.findViewById(R.id.cards_item_title_threeImage_secondImage);
        threeImageThird = threeImageLayout.findViewById(R.id.cards_item_title_threeImage_threeImage);

        adActionHandler = new AdActionHandler();
    }

    /**
     * Sizes the container and the images of every layout from viewWidth and viewHeight; it must
     * run after both are set. Example at density 2 with viewHeight 200px (100dp): the big image
     * gets 200-102=98px of height. The side images get 200-48=152px high and 228px wide. The mini
     * image gets 200px high and 354px wide, and the three images get 46px of height. Because the
     * height is 100dp, the big-image title is set to 14dp and one line.
     */
    public void resetLayoutParams() {
        AppLogger.logDebug(TAG, "resetParams....viewWidth=" + viewWidth + "height=" + viewHeight);
        // With no expected width, only the big image is adjusted, to a fixed 328dp width with
        // wrapping height, and the container keeps its inflated size.
        if (viewWidth <= 0) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) bigImage.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.width = DisplayUtils.dpToPx(getContext(), 328);
            bigImage.setLayoutParams(params);
            return;
        }

        RelativeLayout.LayoutParams paramsContainer = (RelativeLayout.LayoutParams) adContainer.getLayoutParams();
        paramsContainer.width = viewWidth;
        if (viewHeight <= 0) {
            paramsContainer.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            paramsContainer.height = viewHeight;
        }
        adContainer.setLayoutParams(paramsContainer);

        int bigImageHeight = 0;
        int bigImageWidth = 0;
        // Below 240dp of height the big image gets a fixed height that leaves 51dp for the rest of
        // the card. Otherwise it wraps its content. In both cases it is 32dp narrower than the
        // view.
        if (viewHeight > 0 && viewHeight < DisplayUtils.dpToPx(getContext(), 240)) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) bigImage.getLayoutParams();
            bigImageHeight = viewHeight - DisplayUtils.dpToPx(getContext(), 51);
            params.height = bigImageHeight;

            bigImageWidth = viewWidth - DisplayUtils.dpToPx(getContext(), 32);
            params.width = bigImageWidth;
            bigImage.setLayoutParams(params);
        } else {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) bigImage.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.width = viewWidth - DisplayUtils.dpToPx(getContext(), 32);
            bigImage.setLayoutParams(params);
        }


        // Up to 150dp, the side images fill the height less 24dp at a 3:2 ratio. The mini image
        // fills the full height at roughly 16:9, and the three images keep 77dp free for the title
        // and bottom row.
        if (viewHeight > 0 && viewHeight <= DisplayUtils.dpToPx(getContext(), 150)) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rightTextImage.getLayoutParams();
            params.height = viewHeight - DisplayUtils.dpToPx(getContext(), 24);
            params.width = params.height * 3 / 2;
            rightTextImage.setLayoutParams(params);

            RelativeLayout.LayoutParams leftImageparams = (RelativeLayout.LayoutParams) leftTextImage.getLayoutParams();
            leftImageparams.height = viewHeight - DisplayUtils.dpToPx(getContext(), 24);
            leftImageparams.width = params.height * 3 / 2;
            leftTextImage.setLayoutParams(leftImageparams);


            FrameLayout.LayoutParams miniParams = (FrameLayout.LayoutParams) miniImage.getLayoutParams();
            miniParams.height = viewHeight;
            miniParams.width = (int) (viewHeight * 1.77);
            miniImage.setLayoutParams(miniParams);

            LinearLayout.LayoutParams paramsFirst = (LinearLayout.LayoutParams) threeImageFirst.getLayoutParams();
            paramsFirst.height = viewHeight - DisplayUtils.dpToPx(getContext(), 77);
            paramsFirst.width = ViewGroup.LayoutParams.MATCH_PARENT;
            threeImageFirst.setLayoutParams(paramsFirst);

            LinearLayout.LayoutParams paramsSecond = (LinearLayout.LayoutParams) threeImageSecond.getLayoutParams();
            paramsSecond.height = viewHeight - DisplayUtils.dpToPx(getContext(), 77);
            paramsSecond.width = ViewGroup.LayoutParams.MATCH_PARENT;
            threeImageSecond.setLayoutParams(paramsSecond);

            LinearLayout.LayoutParams paramsThree = (LinearLayout.LayoutParams) threeImageThird.getLayoutParams();
            paramsThree.height = viewHeight - DisplayUtils.dpToPx(getContext(), 77);
            paramsThree.width = ViewGroup.LayoutParams.MATCH_PARENT;
            threeImageThird.setLayoutParams(paramsThree);
        }
        // Above 150dp the side and mini images are capped at the 150dp sizes. The three-image
        // heights are not touched in this branch.
        if (viewHeight > DisplayUtils.dpToPx(getContext(), 150)) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rightTextImage.getLayoutParams();
            params.height = DisplayUtils.dpToPx(getContext(), 150) - DisplayUtils.dpToPx(getContext(), 24);
            params.width = params.height * 3 / 2;
            rightTextImage.setLayoutParams(params);

            RelativeLayout.LayoutParams leftImageparams = (RelativeLayout.LayoutParams) leftTextImage.getLayoutParams();
            leftImageparams.height = DisplayUtils.dpToPx(getContext(), 150) - DisplayUtils.dpToPx(getContext(), 24);
            leftImageparams.width = params.height * 3 / 2;
            leftTextImage.setLayoutParams(leftImageparams);


            FrameLayout.LayoutParams miniParams = (FrameLayout.LayoutParams) miniImage.getLayoutParams();
            miniParams.height = DisplayUtils.dpToPx(getContext(), 150);
            miniParams.width = (int) (DisplayUtils.dpToPx(getContext(), 150) * 1.77);
            miniImage.setLayoutParams(miniParams);

        }
        // Each title shrinks to one line at a smaller text size below its own height threshold:
        // 100dp for the big image, under 60dp for the side and three-image layouts, and 30dp for
        // the mini layout.
        if (viewHeight > 0 && DisplayUtils.pxToDp(getContext(), viewHeight) <= 100) {
            bigImageTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            bigImageTitle.setMaxLines(1);

        }
        if (viewHeight > 0 && DisplayUtils.pxToDp(getContext(), viewHeight) < 60) {
            leftTextTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            leftTextTitle.setMaxLines(1);

            rightTextTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            rightTextTitle.setMaxLines(1);

            threeImageTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            threeImageTitle.setMaxLines(1);
        }

        if (viewHeight > 0 && DisplayUtils.pxToDp(getContext(), viewHeight) <= 30) {
            miniTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            miniTitle.setMaxLines(1);
        }
    }

    /**
     * Treats a null or finishing activity as destroyed. isDestroyed is only checked on API 17 and
     * later, so on older devices only finishing is detected.
     */
    public static boolean isActivityDestroyed(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return true;
        }

        if (Build.VERSION.SDK_INT >= 17) {
            return activity.isDestroyed();
        }
        return false;
    }

    /**
     * Returns early, without storing the item, if the hosting activity is already gone. A view
     * rendered that way never reports an impression. Style values other than 1 to 5 leave layout
     * visibility and button references as they were.
     */
    public void renderAdView(final AdItem adInfo, boolean showDislike) {
        if (getContext() instanceof Activity) {
            Activity activity = (Activity) getContext();
            if (isActivityDestroyed(activity)) {
                AppLogger.logDebug(TAG, "renderAdView  isDestroy");
                return;
            }
        }
        this.adInfo = adInfo;
        AppLogger.logDebug(TAG, "renderAdView=" + adInfo.getAdInfo().getStyle());
        // Every image load in this method shares these options: the same drawable is shown while
        // loading and on failure, and the same rounded-corner transform is applied.
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.ad_logo)
                .error(R.drawable.ad_logo)
                .transform(new RoundedCornerTransform(getContext(), 3));

        // style 1: title with a big image
        if (adInfo.getAdInfo().getStyle() == 1) {
            AppLogger.logDebug(TAG, "renderAdView=" + adInfo.getAdInfo().getStyle());

            bigImageLayout.setVisibility(VISIBLE);
            leftTextLayout.setVisibility(GONE);
            rightTextLayout.setVisibility(GONE);
            threeImageLayout.setVisibility(GONE);
            miniLayout.setVisibility(GONE);

            downloadButton = bigImageLayout.findViewById(R.id.samrt_ad_download);
            bigImageTitle.setText(adInfo.getAdInfo().getTitle());

            // The source icon is shown only when a URL is present. Otherwise it keeps the
            // visibility the layout gave it.
            sourceIcon = bigImageLayout.findViewById(R.id.cards_item_bottom_source);
            dislikeButton = bigImageLayout.findViewById(R.id.iv_listitem_dislike);
            if (!TextUtils.isEmpty(adInfo.getAdInfo().getSourceIconUrl())) {
                Glide.with(this).load(adInfo.getAdInfo().getSourceIconUrl()).apply(options).into(sourceIcon);
                sourceIcon.setVisibility(VISIBLE);
            }
            int minWidth = getScreenMinWidth(getContext());
            int height = Math.round((minWidth - DisplayUtils.dpToPx(getContext(), 10)) * 0.56f);

            // Only the first image is used. With an empty list no load starts and the view keeps
            // its current drawable.
            if (adInfo.getImages().size() > 0) {
                Glide.with(this).load(adInfo.getImages().get(0).getUrl()).apply(options).into(bigImage);
            }
        } else if (adInfo.getAdInfo().getStyle() == 5) {
            // style 5: text on the left, image on the right
            bigImageLayout.setVisibility(GONE);
            leftTextLayout.setVisibility(VISIBLE);
            rightTextLayout.setVisibility(GONE);
            threeImageLayout.setVisibility(GONE);
            miniLayout.setVisibility(GONE);

            downloadButton = leftTextLayout.findViewById(R.id.samrt_ad_download);
            dislikeButton = leftTextLayout.findViewById(R.id.iv_listitem_dislike);
            leftTextTitle.setText(adInfo.getAdInfo().getTitle());
            sourceIcon = leftTextLayout.findViewById(R.id.cards_item_bottom_source);
            if (!TextUtils.isEmpty(adInfo.getAdInfo().getSourceIconUrl())) {
                Glide.with(this).load(adInfo.getAdInfo().getSourceIconUrl()).apply(options).into(sourceIcon);
                sourceIcon.setVisibility(VISIBLE);
            }
            if (adInfo.getImages().size() > 0) {
                Glide.with(this).load(adInfo.getImages().get(0).getUrl()).apply(options).into(leftTextImage);
            }
        } else if (adInfo.getAdInfo().getStyle() == 3) {
            // style 3: image on the left, text on the right
            bigImageLayout.setVisibility(GONE);
            leftTextLayout.setVisibility(GONE);
            rightTextLayout.setVisibility(VISIBLE);
            threeImageLayout.setVisibility(GONE);
            miniLayout.setVisibility(GONE);

            downloadButton = rightTextLayout.findViewById(R.id.samrt_ad_download);
            rightTextTitle.setText(adInfo.getAdInfo().getTitle());
            dislikeButton = rightTextLayout.findViewById(R.id.iv_listitem_dislike);
            sourceIcon = rightTextLayout.findViewById(R.id.cards_item_bottom_source);
            if (!TextUtils.isEmpty(adInfo.getAdInfo().getSourceIconUrl())) {
                Glide.with(this).load(adInfo.getAdInfo().getSourceIconUrl()).apply(options).into(sourceIcon);
                sourceIcon.setVisibility(VISIBLE);
            }
            if (adInfo.getImages().size() > 0) {
                AppLogger.logDebug(TAG, "RIGHET_TEXTe...url=" + adInfo.getImages().get(0).getUrl());
                Glide.with(this).load(adInfo.getImages().get(0).getUrl()).apply(options).into(rightTextImage);
            }
        } else if (adInfo.getAdInfo().getStyle() == 2) {
            // style 2: title with three images
            bigImageLayout.setVisibility(GONE);
            leftTextLayout.setVisibility(GONE);
            rightTextLayout.setVisibility(GONE);
            threeImageLayout.setVisibility(VISIBLE);
            miniLayout.setVisibility(GONE);

            downloadButton = threeImageLayout.findViewById(R.id.samrt_ad_download);
            threeImageTitle.setText(adInfo.getAdInfo().getTitle());
            dislikeButton = threeImageLayout.findViewById(R.id.iv_listitem_dislike);
            sourceIcon = threeImageLayout.findViewById(R.id.cards_item_bottom_source);
            if (!TextUtils.isEmpty(adInfo.getAdInfo().getSourceIconUrl())) {
                Glide.with(this).load(adInfo.getAdInfo().getSourceIconUrl()).apply(options).into(sourceIcon);
                sourceIcon.setVisibility(VISIBLE);
            }

            // Worked example: with a 1080px minimum screen width at density 3, the width is
            // (1080-30-24)/3 = 342 and the height is round(342*0.67) = 229.
            int width;
            int height;
            if (viewWidth <= 0) {

                width = (getScreenMinWidth(getContext()) - DisplayUtils.dpToPx(getContext(), 10) - DisplayUtils.dpToPx(getContext(), 8)) / 3;
                height = (int) Math.round(width * 0.67);
            } else {
                width = (viewWidth - DisplayUtils.dpToPx(getContext(), 10) - DisplayUtils.dpToPx(getContext(), 8)) / 3;
                height = (int) Math.round(width * 0.67);
            }
            AppLogger.logDebug(TAG, "loadthreeImage ...width=" + width + "height=" + height);
            // Fewer than three images means none are loaded; the three slots are filled in list
            // order.
            if (adInfo.getImages().size() >= 3) {
                Glide.with(this).load(adInfo.getImages().get(0).getUrl()).apply(options).into(threeImageFirst);
                Glide.with(this).load(adInfo.getImages().get(1).getUrl()).apply(options).into(threeImageSecond);
                Glide.with(this).load(adInfo.getImages().get(2).getUrl()).apply(options).into(threeImageThird);
            }
        } else if (adInfo.getAdInfo().getStyle() == 4) {
            // style 4: mini layout without download button
            bigImageLayout.setVisibility(GONE);
            leftTextLayout.setVisibility(GONE);
            rightTextLayout.setVisibility(GONE);
            threeImageLayout.setVisibility(GONE);
            miniLayout.setVisibility(VISIBLE);

            dislikeButton = miniLayout.findViewById(R.id.iv_listitem_dislike);
            miniTitle.setText(adInfo.getAdInfo().getTitle());
            sourceIcon = miniLayout.findViewById(R.id.cards_item_bottom_source);
            if (!TextUtils.isEmpty(adInfo.getAdInfo().getSourceIconUrl())) {
                Glide.with(this).load(adInfo.getAdInfo().getSourceIconUrl()).apply(options).into(sourceIcon);
                sourceIcon.setVisibility(VISIBLE);
            }
            if (adInfo.getImages().size() > 0) {
                Glide.with(this).load(adInfo.getImages().get(0).getUrl()).apply(options).into(miniImage);
            }
        }

        // The download button appears for interaction type 2, or for type 3 only when both a
        // download URL and an app name are present. The callback is bound with macros taken at
        // render time, so touch fields may still be -999.
        if (adInfo.getAdInfo().getInteractionType() == 2 || (adInfo.getAdInfo().getInteractionType() == 3 && !TextUtils.isEmpty(adInfo.getAdInfo().getDownloadUrl()) && !TextUtils.isEmpty(adInfo.getAdInfo().getAppName()))) {
            if (downloadButton != null) {
                downloadButton.setVisibility(VISIBLE);
            }

            adActionHandler.bindDownloadCallback(adInfo, getMacroReplaceBean());
        } else {
            if (downloadButton != null) {
                downloadButton.setVisibility(GONE);
            }
        }

        if (dislikeButton != null) {
            if (showDislike) {
                dislikeButton.setVisibility(VISIBLE);
            } else {
                dislikeButton.setVisibility(GONE);
            }
            // Dislike removes all children and hides the view before reporting. reportDislike
            // reads only adInfo, so clearing the views first does not affect the trackers.
            dislikeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ExpressFeedAdView.this.removeAllViews();
                    ExpressFeedAdView.this.setVisibility(GONE);

                    ExpressFeedAdView.this.reportDislike();
                    if (interactionListener != null) {
                        interactionListener.onAdClosed();
                    }
                }
            });
        }

        // Registers the click handling and the install listener on every render, after the layout
        // and buttons have been prepared.
        bindClickListener(adInfo);
        if (interactionListener != null) {
            interactionListener.onAdRendered();
        }

        SmartAppPackageReceiver.addListener(this);
    }

    /**
     * On a click, interaction type 3 first fetches a fresh item through AdConfigLoader and acts on
     * the first returned item; a fetch error does nothing. Other types act on the rendered item
     * directly. The click fires from super.onTouchEvent after ACTION_UP was recorded, so the
     * macros carry this tap.
     */
    private void bindClickListener(final AdItem adItem) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLogger.logDebug(TAG, "JJExpressFeedAdView...onClick" + adItem.getAdInfo().getInteractionType());
                if (adItem.getAdInfo().getInteractionType() == 3) {
                    AdConfigLoader.getInstance().fetchGdtData(ExpressFeedAdView.this.getContext(), adItem, ExpressFeedAdView.this.getMacroReplaceBean(), new AdConfigLoader.AdConfigCallback() {
                        @Override
                        public void onSuccess(final List<AdItem> adItems) {
                            // Replaces the shown item, so the dislike and install trackers sent
                            // later use the fetched one.
                            adInfo = adItems.get(0);
                            adActionHandler.bindAd(adItems.get(0), ExpressFeedAdView.this.getContext(), interactionListener, ExpressFeedAdView.this.getMacroReplaceBean());
                        }

                        @Override
                        public void onError(int code, String errorMsg) {
                        }
                    });
                } else {
                    adActionHandler.bindAd(adItem, ExpressFeedAdView.this.getContext(), interactionListener, ExpressFeedAdView.this.getMacroReplaceBean());
                }
            }
        });
    }

    /**
     * Sends the dislike trackers once, guarded by dislikeReported. Both timestamps are set to the
     * current time, so the macros carry the report time rather than the time of a touch.
     */
    private void reportDislike() {
        if (!dislikeReported) {
            downTime = System.currentTimeMillis();
            upTime = System.currentTimeMillis();
            adActionHandler.sendTrackingUrls(getContext(), adInfo, adInfo.getAdInfo().getDislikeTrackers(), getMacroReplaceBean());
            dislikeReported = true;
        }
    }

    /**
     * Taking the smaller screen dimension gives the same value in portrait and landscape.
     */
    private int getScreenMinWidth(Context context) {
        int minWidth = Math.min(DeviceInfo.getScreenWidth(context), DeviceInfo.getScreenHeight(context));
        AppLogger.logDebug(TAG, "min width = " + minWidth);
        return minWidth;
    }

    /**
     * Sends impression trackers on the first attach after rendering. If the view is attached
     * before renderAdView runs, nothing is sent until a later attach.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        AppLogger.logDebug(TAG, "onAttachedToWindow");
        detached = false;
        if (!attachReported && adActionHandler != null && adInfo != null) {
            downTime = System.currentTimeMillis();
            upTime = System.currentTimeMillis();
            adActionHandler.sendTrackingUrls(getContext(), adInfo, adInfo.getAdInfo().getImpressionTrackers(), getMacroReplaceBean());
            attachReported = true;

            if (interactionListener != null) {
                interactionListener.onAdShown();
            }
        }
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        AppLogger.logDebug(TAG, "onStartTemporaryDetach=");
    }

    /**
     * Listeners and the install registration are released only when the hosting activity is gone.
     * A plain detach, such as a list recycling the view, keeps them, so a later reattach still
     * works.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detached = true;
        if (getContext() instanceof Activity) {
            Activity activity = (Activity) getContext();
            if (isActivityDestroyed(activity)) {
                AppLogger.logDebug(TAG, "onDetachedFromWindow  isDestroy");
                SmartAppPackageReceiver.removeListener(this);
                AppLogger.logDebug(TAG, "onDetachedFromWindow");

                setJJExpressDownloadListener(null);
                setJJExpressAdInteractionListener(null);
                adActionHandler.unregisterCallback();
                this.interactionListener = null;
            }
        }
    }

    /**
     * Records the coordinates and time of each down and up, then defers to the superclass so click
     * dispatch still happens. X and Y are relative to this view; the raw values are relative to
     * the screen.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX(); // 获得相对坐标
                downY = (int) event.getY(); // 获得相对坐标
                downRawX = (int) event.getRawX(); // 获得相对屏幕左上角的坐标
                downRawY = (int) event.getRawY(); // 获得相对屏幕左上角的坐标

                downRawXPrecise = event.getRawX();
                downRawYPrecise = event.getRawY();

                downTime = System.currentTimeMillis();
                AppLogger.logDebug(TAG, "down_y=" + downY + "down_absy=" + downRawY);
                break;
            case MotionEvent.ACTION_UP:
                upX = (int) event.getX(); // 获得相对坐标
                upY = (int) event.getY(); // 获得相对坐标
                upRawX = (int) event.getRawX(); // 获得相对屏幕左上角的坐标
                upRawY = (int) event.getRawY(); // 获得相对屏幕左上角的坐标
                upRawXPrecise = event.getRawX();
                upRawYPrecise = event.getRawY();

                upTime = System.currentTimeMillis();
                AppLogger.logDebug(TAG, "up_x=" + upX + "click_up_time=" + this.upTime);
                break;
            default:
                break;
        }

        return super.onTouchEvent(event);
    }

    /**
     * Builds a new MacroValues on each call from the current state. The width and height are
     * measured sizes, which are 0 before the first layout pass. The seconds value comes from
     * ExpressBannerAdView.toSeconds applied to upTime, and the location comes from LocationHelper.
     */
    private MacroValues getMacroReplaceBean() {
        MacroValues macroValues = new MacroValues();
        macroValues.setWidth(String.valueOf(getMeasuredWidth()));
        macroValues.setHeight(String.valueOf(getMeasuredHeight()));
        macroValues.setRqWidth(String.valueOf(getMeasuredWidth()));
        macroValues.setRqHeight(String.valueOf(getMeasuredHeight()));

        macroValues.setDownX(String.valueOf(this.downX));
        macroValues.setDownY(String.valueOf(this.downY));
        macroValues.setDownAx(String.valueOf(this.downRawX));
        macroValues.setDownAy(String.valueOf(this.downRawY));
        macroValues.setUpX(String.valueOf(this.upX));
        macroValues.setUpY(String.valueOf(this.upY));
        macroValues.setUpAx(String.valueOf(this.upRawX));
        macroValues.setUpAy(String.valueOf(this.upRawY));

        macroValues.setDownXF(downRawXPrecise);
        macroValues.setDownYF(downRawYPrecise);
        macroValues.setUpXF(upRawXPrecise);
        macroValues.setUpYF(upRawYPrecise);

        macroValues.setUtcTs(String.valueOf(downTime));
        macroValues.setClickUpTs(String.valueOf(upTime));
        macroValues.setSeconds(String.valueOf(ExpressBannerAdView.toSeconds(upTime)));

        macroValues.setLat(LocationHelper.getInstance().getLatitude(getContext()));
        macroValues.setLon(LocationHelper.getInstance().getLongitude(getContext()));

        return macroValues;
    }

    /**
     * Passing null clears the listener; callers must set it before renderAdView for onAdRendered
     * to be delivered.
     */
    public void setJJExpressAdInteractionListener(AdData.AdInteractionListener listener) {
        this.interactionListener = listener;
    }

    /**
     * The listener is also handed to AdActionHandler so download progress reaches the same object;
     * passing null clears both.
     */
    public void setJJExpressDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
        adActionHandler.setListener(downloadListener);
    }

    /**
     * Reacts to installs when the ad's interaction type is 2 or 3 and the installed package equals
     * the ad's non-empty package name. Install trackers go out once, with fresh timestamps. The
     * download listener is notified on every matching install.
     */
    @Override
    public void onPackageInstalled(String packageName) {
        if (adInfo != null && adInfo.getAdInfo().getInteractionType() == 2 || adInfo.getAdInfo().getInteractionType() == 3) {
            AppLogger.logDebug(TAG, "onPackageInstalled" + packageName);
            if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(adInfo.getAdInfo().getPackageName())) {
                if (packageName.equals(adInfo.getAdInfo().getPackageName())) {
                    if (!installReported && adActionHandler != null) {
                        downTime = System.currentTimeMillis();
                        upTime = System.currentTimeMillis();
                        long seconds = ExpressBannerAdView.toSeconds(upTime);

                        MacroValues replaceBean = getMacroReplaceBean();
                        replaceBean.setUtcTs(String.valueOf(downTime));
                        replaceBean.setClickUpTs(String.valueOf(upTime));
                        replaceBean.setSeconds(String.valueOf(seconds));
                        adActionHandler.sendTrackingUrls(getContext(), adInfo, adInfo.getAdInfo().getInstalledTrackers(), replaceBean);
                        installReported = true;
                    }
                    if (downloadListener != null) {
                        downloadListener.onDownloadFinished(adInfo.getAdInfo().getPackageName(), adInfo.getAdInfo().getAppName());
                    }
                }
            }
        }
    }
}

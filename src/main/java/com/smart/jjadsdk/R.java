package com.smart.jjadsdk;

public final class R {

    public static final class color {
        private color() {
        }

        public static final int banner_bg_color = 0x7f050025;
        public static final int banner_desc_color = 0x7f050026;
        public static final int banner_title_color = 0x7f050027;
        public static final int blackThemefeedCreateBgColorBlack = 0x7f050028;
        public static final int blackThemefeedDescribColor = 0x7f050029;
        public static final int blackThemefeedMediaViewBgColor = 0x7f05002a;
        public static final int blackThemefeedTitleColorBlack = 0x7f05002b;
        public static final int colorAccent = 0x7f050038;
        public static final int colorPrimary = 0x7f050039;
        public static final int colorPrimaryDark = 0x7f05003a;
        public static final int feedCreateBgColorBlack = 0x7f05004e;
        public static final int feedCreateButtonColorBlack = 0x7f05004f;
        public static final int feedDescribColorBlack = 0x7f050050;
        public static final int feedMediaViewBgColor = 0x7f050051;
        public static final int feedTitleColorBlack = 0x7f050052;
        public static final int inter_color = 0x7f050057;
        public static final int smart_info_card_item_background_color = 0x7f05008f;
        public static final int smart_info_card_item_bottom_source_color = 0x7f050090;
        public static final int smart_info_card_item_no_read_text = 0x7f050091;
    }

    public static final class drawable {
        public static final int ad_logo = 0x7f07005a;
        public static final int ad_source = 0x7f07005b;
        public static final int background_circle = 0x7f070065;
        public static final int background_download = 0x7f070066;
        public static final int bd_logo = 0x7f07006c;
        public static final int btn_bg_creative = 0x7f070074;
        public static final int btn_bg_download_dark = 0x7f070075;
        public static final int btn_bg_download_light = 0x7f070076;
        public static final int btn_bg_red = 0x7f070077;
        public static final int dislike_icon = 0x7f070083;
        public static final int float_close = 0x7f070084;
        public static final int gdt_ic_express_close = 0x7f07008b;
        public static final int jj_addownload = 0x7f0700a6;
        public static final int jjad_source = 0x7f0700a7;
        public static final int smart_jjad_back = 0x7f0700c9;
        public static final int tt_ad_cover_btn_begin_bg = 0x7f0700cf;

        private drawable() {
        }
    }

    public static final class id {
        public static final int ad_web_view = 0x7f080020;
        public static final int ad_web_view_back = 0x7f080021;
        public static final int card_item_title_bigImage_background_layout = 0x7f08004d;
        public static final int card_item_title_threeImage_background_layout = 0x7f08004e;
        public static final int cards_item_bottomLayout = 0x7f08004f;
        public static final int cards_item_bottom_source = 0x7f080050;
        public static final int cards_item_leftText_rightImage_image = 0x7f080051;
        public static final int cards_item_leftText_rightImage_title = 0x7f080052;
        public static final int cards_item_title_bigImage_Image = 0x7f080053;
        public static final int cards_item_title_bigImage_Title = 0x7f080054;
        public static final int cards_item_title_threeImage_contentImageLayout = 0x7f080055;
        public static final int cards_item_title_threeImage_firstImage = 0x7f080056;
        public static final int cards_item_title_threeImage_secondImage = 0x7f080057;
        public static final int cards_item_title_threeImage_threeImage = 0x7f080058;
        public static final int cards_item_title_threeImage_title = 0x7f080059;
        public static final int iv_listitem_dislike = 0x7f0800be;
        public static final int jj_ad_contaner = 0x7f0800c0;
        public static final int left_content = 0x7f0800c8;
        public static final int samrt_ad_bigimage = 0x7f080115;
        public static final int samrt_ad_download = 0x7f080116;
        public static final int samrt_ad_lefttext = 0x7f080117;
        public static final int samrt_ad_mini = 0x7f080118;
        public static final int samrt_ad_righttext = 0x7f080119;
        public static final int samrt_ad_threeimage = 0x7f08011a;
        public static final int smart_ad_source_icon = 0x7f080137;

        private id() {
        }
    }

    public static final class layout {
        public static final int jj_express_banner_ad = 0x7f0b0033;
        public static final int jj_express_feed_ad = 0x7f0b0035;
        public static final int smart_jjad_activity_detail = 0x7f0b004e;
        public static final int smart_jjad_banner_item_righttext_leftimage = 0x7f0b004f;
        public static final int smart_jjad_banner_item_title_bigimage = 0x7f0b0050;
        public static final int smart_jjad_banner_item_title_threeimage = 0x7f0b0051;
        public static final int smart_jjad_banner_mini_item_righttext_leftimage = 0x7f0b0052;
        public static final int smart_jjad_card_item_title_bigimage = 0x7f0b0053;
        public static final int smart_jjad_cards_item_bottom = 0x7f0b0054;
        public static final int smart_jjad_cards_item_lefttext_rightimage = 0x7f0b0055;
        public static final int smart_jjad_cards_item_righttext_leftimage = 0x7f0b0056;
        public static final int smart_jjad_cards_item_title_threeimage = 0x7f0b0057;

        private layout() {
        }
    }

    public static final class string {
        public static final int ad = 0x7f0d0027;
        public static final int app_name = 0x7f0d0028;
        public static final int click_to_skip = 0x7f0d0066;
        public static final int download_complete = 0x7f0d006a;
        public static final int download_continue = 0x7f0d006b;
        public static final int download_install = 0x7f0d0071;
        public static final int download_installing = 0x7f0d0073;
        public static final int download_open = 0x7f0d0079;
        public static final int download_pause = 0x7f0d007a;
        public static final int download_redownload = 0x7f0d007e;
        public static final int download_start = 0x7f0d0081;
        public static final int smart_ad_download = 0x7f0d00b0;
        public static final int smart_ads_api_api_path = 0x7f0d00b1;
        public static final int smart_ads_api_log_path = 0x7f0d00b2;
        public static final int smart_ads_api_spot_path = 0x7f0d00b3;
        public static final int smart_appstream_no_net = 0x7f0d00b6;
        public static final int smart_appstream_toast_download_fail = 0x7f0d00b7;
        public static final int smart_appstream_toast_downloading = 0x7f0d00b8;
        public static final int smart_appstream_toast_not_install = 0x7f0d00b9;
        public static final int smart_appstream_toast_pause = 0x7f0d00ba;
        public static final int smart_appstream_toast_resume = 0x7f0d00bb;

        private string() {
        }
    }

    public static final class style {
        private style() {
        }

        public static final int JJAPISmartInfoNoTitleTheme = 0x7f0e00ce;
    }
}

/*
 * Holds static ad settings shared across the app: the ad kinds, a cache value, string keys naming
 * each ad id setting, the scene names attached to ad requests, and per-network placement and unit
 * ids. Apart from the enum and the AdIdKeys constants, every field is public, static and
 * non-final, so code elsewhere may replace it at run time, and readers see whatever value was
 * assigned last.
 */
package com.welmetia.dualspace.ad;

/**
 * 广告相关配置
 */
public class AdConfig {

    /**
     * INSERT is the kind InsertAdHandlerActivity requests through getOrCreateAd.
     */
    public enum AdType {
        BANNER,
        INSERT,
        NATIVE
    }

    /**
     * Defaults to 120 and, being non-final, can be changed while the app runs.
     */
    public static int cacheSeconds=120;
    //广告配置
    public static interface AdIdKeys {
        //应用广告联盟ID
        public static final String APP_ID = "ads_id_app";
        /**
         * Interface fields are implicitly public static final, so these key names are fixed when
         * compiled, unlike the class-held values below.
         */
        public static final String MAIN_BANNER_ID = "ads_id_main_banner";

        //主界面插屏
        public static final String MAIN_INSERT_ID = "ads_id_main_insert";
        //启动和恢复插屏ID
        public static final String RESUME_INSERT_ID = "ads_id_resume_insert";
        //虚拟应用开屏插屏ID
        public static final String VAPP_SPLASH_INSERT_ID = "ads_id_vapp_splash_insert";
        //后台插屏ID
        public static final String BACKGROUND_INSERT_ID = "ads_id_background_insert";
        //快捷方式退出提示ID
        public static final String SHORTCUT_EXIT_ID = "ads_id_shortcut_exit";
        //虚拟应用内置广告ID
        public static final String VA_APP_INNER_ID = "ads_id_va_app_inner";
        //主界面插屏（FB)
        public static final String MAIN_INSERT_FB_ID = "ads_id_main_insert_fb";
        //启动和恢复插屏ID（FB)
        public static final String RESUME_INSERT_FB_ID = "ads_id_resume_insert_fb";
        //后台插屏ID(FB)
        public static final String BACKGROUND_INSERT_FB_ID = "ads_id_background_insert_fb";
        //快捷方式插屏(FB)
        public static final String SHORTCUT_INSERT_FB_ID = "ads_id_shortcut_insert_fb";
        //虚拟应用开屏插屏ID(FB)
        public static final String VAPP_SPLASH_INSERT_FB_ID = "ads_id_vapp_splash_insert_fb";
    }

    /**
     * A scene name travels with an ad request, as InsertAdHandlerActivity.start(scene, posId)
     * shows; because these strings are not final, a caller may replace a scene name at run time.
     */
    public static class AdSceneKeys {
        //主界面Banner广告
        public static String sceneMainBanner = "ad_scene_main_banner";
        //主界面Banner原生广告
        public static String sceneMainBannerNative = "ad_scene_main_banner_native";
        //主界面插屏广告
        public static String sceneMainInsert = "ad_scene_main_insert";
        //冷热启动插屏
        public static String sceneResumeInsert = "ad_scene_resume_insert";
        //虚拟应用开屏插屏
        public static String sceneVappSplashInsert = "ad_scene_vapp_splash_insert";
        //虚拟应用加载原生广告
        public static String sceneVappSplashNative = "ad_scene_vapp_splash_native";
        //快捷方式插屏
        public static String sceneShortcutInsert= "ad_scene_shortcut_insert";
        //屏幕亮屏后台弹出插屏
        public static String sceneBgScreenOnInsert= "ad_scene_bg_screen_on_insert";

        //wa会话列表界面弹原生
        public static String sceneWhatsappConversationNative= "ad_scene_whatsapp_conversation_native";
    }


    /**
     * The numeric suffixes do not follow field order (insert ends in 3, native in 4), so look
     * these up by field name rather than position.
     */
    public static class FacebookAdIds {
        public static String bannerPlacementId = "YOUR_FACEBOOK_PLACEMENT_ID_1";
        public static String bannerNativePlacementId = "YOUR_FACEBOOK_PLACEMENT_ID_2";
        public static String nativePlacementId = "YOUR_FACEBOOK_PLACEMENT_ID_4";
        public static String insertPlacementId = "YOUR_FACEBOOK_PLACEMENT_ID_3";
        public static String splashPlacementId = "YOUR_FACEBOOK_PLACEMENT_ID_5";//虚拟应用开屏
    }

    /**
     * Twenty fields hold only five distinct values: 6 to 10 and 11 to 15 repeat 1 to 5 in order,
     * and 16 to 20 reuse the same five in a different order, so two field names can resolve to the
     * same unit.
     */
    public static class AdmobAdIds {
        public static String adUnitId1 = "ca-app-pub-0000000000000000/0000000001";
        public static String adUnitId2 = "ca-app-pub-0000000000000000/0000000002";
        public static String adUnitId3 = "ca-app-pub-0000000000000000/0000000003";
        public static String adUnitId4 = "ca-app-pub-0000000000000000/0000000004";
        public static String adUnitId5 = "ca-app-pub-0000000000000000/0000000005";
        public static String adUnitId6 = "ca-app-pub-0000000000000000/0000000001";
        public static String adUnitId7 = "ca-app-pub-0000000000000000/0000000002";
        public static String adUnitId8 = "ca-app-pub-0000000000000000/0000000003";
        public static String adUnitId9 = "ca-app-pub-0000000000000000/0000000004";
        public static String adUnitId10 = "ca-app-pub-0000000000000000/0000000005";
        public static String adUnitId11 = "ca-app-pub-0000000000000000/0000000001";
        public static String adUnitId12 = "ca-app-pub-0000000000000000/0000000002";
        public static String adUnitId13 = "ca-app-pub-0000000000000000/0000000003";
        public static String adUnitId14 = "ca-app-pub-0000000000000000/0000000004";
        public static String adUnitId15 = "ca-app-pub-0000000000000000/0000000005";
        public static String adUnitId16 = "ca-app-pub-0000000000000000/0000000001";
        public static String adUnitId17 = "ca-app-pub-0000000000000000/0000000003";
        public static String adUnitId18 = "ca-app-pub-0000000000000000/0000000002";
        public static String adUnitId19 = "ca-app-pub-0000000000000000/0000000005";
        public static String adUnitId20 = "ca-app-pub-0000000000000000/0000000004";
    }

    /**
     * Six more unit ids, one per field, each value distinct.
     */
    public static class UuidAdIds {
        public static String unitId1 = "YOUR_AD_UNIT_ID_1";
        public static String unitId2 = "YOUR_AD_UNIT_ID_2";
        public static String unitId3 = "YOUR_AD_UNIT_ID_3";
        public static String unitId4 = "YOUR_AD_UNIT_ID_4";
        public static String unitId5 = "YOUR_AD_UNIT_ID_5";
        public static String unitId6 = "YOUR_AD_UNIT_ID_6";
    }
}

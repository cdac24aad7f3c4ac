/*
 * Holds the app's fixed settings as static fields: each operator's server addresses, chat domains,
 * social links and image URLs, the API endpoint paths, preference and extra key names, phone
 * patterns and country codes, currencies, mobile money names, timeouts and feature switches.
 * Nothing is computed at run time except the welcome image URLs and the fields copied from others
 * at the end, and all of these are set once, when the class is initialized. Only ReportUrl is
 * final, so any code may reassign the rest, and a field copied from another keeps the value it had
 * at initialization.
 */
package apli.tv.yabadoo.classes;

public class AppConfig {

    /**
     * Country indexes are kept as text, not numbers, so they compare as strings; CountryIndex
     * further down holds "0", the same text as CountryIndexMtn.
     */
    public static String CountryIndexMtn = "0";
    public static String CountryIndexExpresso = "1";
    /**
     * ReportUrl is the only final field and, being set from a string literal, a compile-time
     * constant: the compiler copies its text into the code that reads it, so reading it does not
     * initialize the class, and a change here only reaches code that is compiled again.
     */
    public static final String ReportUrl = "http://platform.example/mabl/report/report.php";

    static String MtnBaseUrl = "https://operator1.example/";
    public static String MtnApiUrl = "https://operator1.example/crudAPI_mobile/";
    public static String MtnDomain = "operator1.example";
    public static String MtnConferenceDomain = "@conference.operator1.example";
    /**
     * Port kept as text; 5222 is the standard XMPP client port, and every operator group here uses
     * the same value.
     */
    public static String MtnXmppPort = "5222";
    public static String MtnMessengerUrl = "https://m.me/examplepage1";
    public static String MtnFacebookUrl = "https://www.facebook.com/examplepage1";
    public static String MtnInstagramUrl = "https://www.instagram.com/examplepage1/";
    /**
     * Math.random() runs once, at class initialization, so the query value, e.g. ?i=0.7316...,
     * stays the same for the life of the process and differs from one launch to the next; each
     * WelcomeImageUrl calls it separately and so gets its own number.
     */
    public static String MtnWelcomeImageUrl = MtnBaseUrl + "media/Ivy/ivy_welcome.png?i="
            + Math.random();
    public static String MtnOperatorName = "MTN";

    /**
     * Prefix ending in '/', so a picture's file name appended to it gives the full picture
     * address.
     */
    public static String MtnProfileImageUrl = MtnBaseUrl + "media/profiles/";

    // second operator

    static String ExpressoBaseUrl = "https://operator2.example/";
    /**
     * Same set of fields as the first operator's group, on the second operator's host.
     */
    public static String ExpressoApiUrl = "https://operator2.example/crudAPI_mobile/";
    public static String ExpressoDomain = "operator2.example";
    public static String ExpressoConferenceDomain = "@conference.operator2.example";
    public static String ExpressoXmppPort = "5222";
    public static String ExpressoMessengerUrl = "https://m.me/examplepage2";
    public static String ExpressoFacebookUrl = "https://www.facebook.com/examplepage2";
    public static String ExpressoInstagramUrl = "https://www.instagram.com/examplepage2/";
    public static String ExpressoWelcomeImageUrl = ExpressoBaseUrl + "media/Ivy/ivy_welcome.png?i="
            + Math.random();
    public static String ExpressoOperatorName = "Expresso";
    public static String ExpressoProfileImageUrl = ExpressoBaseUrl + "media/profiles/";


    // third operator

    static String OrangeBaseUrl = "https://operator3.example/";
    /**
     * Third operator's group; its messenger, Facebook and Instagram links hold the same text as
     * the first operator's.
     */
    public static String OrangeApiUrl = "https://operator3.example/crudAPI_mobile/";
    public static String OrangeDomain = "operator3.example";
    public static String OrangeConferenceDomain = "@conference.operator3.example";
    public static String OrangeXmppPort = "5222";
    public static String OrangeMessengerUrl = "https://m.me/examplepage1";
    public static String OrangeFacebookUrl = "https://www.facebook.com/examplepage1";
    public static String OrangeInstagramUrl = "https://www.instagram.com/examplepage1/";
    public static String OrangeWelcomeImageUrl = OrangeBaseUrl + "media/Ivy/ivy_welcome.png?i="
            + Math.random();
    public static String OrangeOperatorName = "Orange";

    public static String OrangeProfileImageUrl = OrangeBaseUrl + "media/profiles/";

    /**
     * Shared platform host: the Cote d'Ivoire group, the Lebanon test group and the Alfa group all
     * build their image URLs on this address, and AlfaApiUrl holds the same text as ApliApiUrl.
     */
    static String ApliBaseUrl = "https://platform.example/";
    public static String ApliApiUrl = "https://platform.example/crudAPI_mobile/";
    public static String ApliDomain = "platform.example";
    public static String ApliConferenceDomain = "@conference.platform.example";
    public static String ApliXmppPort = "5222";
    /**
     * The Cote d'Ivoire group declares no API URL, domain or port of its own; beside the Apli
     * fields it adds only links, a welcome image, an operator name and a profile image prefix.
     */
    public static String CoteDivoireMessengerUrl = "https://m.me/examplepage3";
    public static String CoteDivoireFacebookUrl = "https://m.me/examplepage3";
    public static String CoteDivoireMessengerAltUrl = "https://m.me/examplepage3";
    public static String CoteDivoireWelcomeImageUrl = ApliBaseUrl + "media/Ivy/ivy_welcome.png?i="
            + Math.random();
    /**
     * Same text as MtnOperatorName.
     */
    public static String CoteDivoireOperatorName = "MTN";

    public static String CoteDivoireProfileImageUrl = ApliBaseUrl + "media/profiles/";

    // fourth operator

    static String TmcelBaseUrl = "https://operator4.example/";
    /**
     * Fourth operator's group; its messenger, Facebook and Instagram links hold the same text as
     * the fifth operator's below.
     */
    public static String TmcelApiUrl = "https://operator4.example/crudAPI_mobile/";
    public static String TmcelDomain = "operator4.example";
    public static String TmcelConferenceDomain = "@conference.operator4.example";
    public static String TmcelXmppPort = "5222";
    public static String TmcelMessengerUrl = "https://m.me/examplepage4";
    public static String TmcelFacebookUrl = "https://www.facebook.com/examplepage4";
    public static String TmcelInstagramUrl = "https://www.instagram.com/examplepage4/";
    public static String TmcelWelcomeImageUrl = TmcelBaseUrl + "media/Ivy/ivy_welcome.png?i="
            + Math.random();
    public static String TmcelOperatorName = "TMCEL";
    public static String TmcelProfileImageUrl = TmcelBaseUrl + "media/profiles/";

    // fifth operator

    static String VodacomBaseUrl = "https://operator5.example/";
    public static String VodacomApiUrl = "https://operator5.example/crudAPI_mobile/";
    public static String VodacomDomain = "operator5.example";
    public static String VodacomConferenceDomain = "@conference.operator5.example";
    public static String VodacomXmppPort = "5222";
    public static String VodacomMessengerUrl = "https://m.me/examplepage4";
    public static String VodacomFacebookUrl = "https://www.facebook.com/examplepage4";
    public static String VodacomInstagramUrl = "https://www.instagram.com/examplepage4/";
    public static String VodacomWelcomeImageUrl = VodacomBaseUrl + "media/Ivy/ivy_welcome.png?i="
            + Math.random();
    public static String VodacomOperatorName = "Vodacom";
    public static String VodacomProfileImageUrl = VodacomBaseUrl + "media/profiles/";

    // Lebanon (test API)

    static String LebanonBaseUrl = "https://platform.example/";
    public static String LebanonApiUrl = "https://platform.example/crudAPI_mobile_test/";
    public static String LebanonDomain = "platform.example";
    public static String LebanonConferenceDomain = "@conference.platform.example";
    public static String LebanonXmppPort = "5222";
    public static String LebanonMessengerUrl = "https://m.me/examplepage5";
    public static String LebanonFacebookUrl = "https://m.me/examplepage5";
    public static String LebanonInstagramUrl = "https://m.me/examplepage5";
    public static String LebanonWelcomeImageUrl = LebanonBaseUrl + "media/Ivy/ivy_welcome.png?i="
            + Math.random();

    /**
     * Sits among the Lebanon fields but is not built from them; it holds only the text "touch".
     */
    public static String TouchMode = "touch";
    public static String LebanonProfileImageUrl = LebanonBaseUrl + "media/profiles/";

    // Lebanon
    static String AlfaBaseUrl = "https://platform.example/";
    /**
     * Same text as ApliApiUrl; only the links and operator name set the Alfa group apart from the
     * Apli one.
     */
    public static String AlfaApiUrl = "https://platform.example/crudAPI_mobile/";
    public static String AlfaDomain = "platform.example";
    public static String AlfaConferenceDomain = "@conference.platform.example";
    public static String AlfaXmppPort = "5222";
    public static String AlfaMessengerUrl = "https://m.me/examplepage6";
    public static String AlfaFacebookUrl = "https://m.me/examplepage5";
    public static String AlfaInstagramUrl = "https://m.me/examplepage5";
    public static String AlfaWelcomeImageUrl = AlfaBaseUrl + "media/Ivy/ivy_welcome.png?i="
            + Math.random();
    public static String AlfaOperatorName = "alfa";
    public static String AlfaProfileImageUrl = AlfaBaseUrl + "media/profiles/";


    /**
     * Endpoint paths, each appended to an API base URL to form one request address. They are used
     * exactly as written, so the letter case of the aplitv_ and apliTV_ prefixes is part of each
     * path.
     */
    static public String BootstrapEndpointPath = "aplitv_bootstrap/";
    static public String UserProfileEndpointPath = "aplitv_getUserProfile/";
    static public String ContentLinkEndpointPath = "aplitv_getContentLink/";
    static public String ContentPlaylistEndpointPath = "aplitv_getcontentplaylist/";
    static public String PrepaidCardEndpointPath = "aplitv_usePrepaidCard/";
    static public String NewOrderEndpointPath = "aplitv_processNewOrder/";
    static public String TransactionLogsEndpointPath = "aplitv_getUserTransactionLogs/";
    static public String ServiceVideosEndpointPath = "aplitv_getVideosOfService/";
    static public String ChannelEpgEndpointPath = "aplitv_getChannelEPG/";
    static public String SeriesPlaylistEndpointPath = "aplitv_getSeriesPlaylist/";
    static public String ReleaseDeviceEndpointPath = "aplitv_releaseUserDevice/";
    static public String SaveBookmarkEndpointPath = "aplitv_saveVideoBookmark/";
    static public String LinkDeviceEndpointPath = "aplitv_linkUserDevice/";
    static public String UserSettingsEndpointPath = "aplitv_getSetUserSettings/";
    static public String ToggleOrderRenewEndpointPath = "aplitv_toggleOrderRenew/";
    static public String ConnectedDevicesEndpointPath = "aplitv_getConnectedDevices/";
    static public String LoadMoreBundlesEndpointPath = "aplitv_loadMoreBundles/";
    static public String BundleServicesEndpointPath = "aplitv_getServicesOfBundle/";
    static public String LoadMoreServicesEndpointPath = "apliTV_loadMoreServices/";
    /**
     * Differs from ServiceVideosEndpointPath only in the case of its prefix, so the two are
     * distinct strings and build distinct URLs.
     */
    static public String ServiceVideosAltEndpointPath = "apliTV_getVideosOfService/";
    static public String SearchBundlesEndpointPath = "aplitv_searchAvailableBundles/";
    static public String SearchServicesEndpointPath = "apliTV_searchAvailableServices/";
    static public String SearchVideosEndpointPath = "aplitv_searchAvailableVideos/";
    static public String SearchAllVideosEndpointPath = "aplitv_searchAllAvailableVideos/";
    /**
     * ContentInfoTask2 posts auth, content_type, content_id and, when given, service_id to this
     * path.
     */
    static public String ContentInfoEndpointPath = "aplitv_getContentInfo/";
    static public String FeedbackEndpointPath = "aplitv_saveUserFeedback/";
    static public String AddFavoritesEndpointPath = "aplitv_addUserFavorites/";
    static public String RemoveFavoritesEndpointPath = "aplitv_removeUserFavorites/";
    static public String UserFavoritesEndpointPath = "aplitv_getUserFavorites/";
    static public String StoreProfilePictureEndpointPath = "aplitv_storeProfilePicture/";
    static public String NotificationClicksEndpointPath = "aplitv_incrementNotificationClicks/";
    static public String UserNotificationsEndpointPath = "apliTV_getUserNotifications/";
    static public String ClearNotificationEndpointPath = "apliTV_clearNotification/";
    static public String WatchVodEndpointPath = "aplitv_watchVodFromPackage/";
    static public String ParentServicesEndpointPath = "aplitv_getServicesOfParent/";
    static public String ContentPreviewEndpointPath = "aplitv_contentPreview/";
    static public String NextContentEndpointPath = "aplitv_getNextContent/";
    /**
     * IvySearch and ContinueWatching are the only two paths here without an aplitv_ or apliTV_
     * prefix.
     */
    static public String IvySearchEndpointPath = "ivy_search/";
    static public String ContinueWatchingEndpointPath = "continue_watching/";
    static public String SaveNickNameEndpointPath = "aplitv_saveNickName/";
    static public String NickNameEndpointPath = "aplitv_getNickName/";
    static public String BehaviorStatisticsEndpointPath = "aplitv_getBehaviorStatistics/";
    static public String UserInfoEndpointPath = "aplitv_getuserinfo_pwa/";
    static public String PredictionEndpointPath = "aplitv_getPrediction/";
    static public String AddPredictionEndpointPath = "aplitv_addUserPrediction/";
    static public String GoLiveEndpointPath = "aplitv_userGoLive/";
    static public String GoLivePermissionEndpointPath = "aplitv_requestGoLivePermission/";
    static public String LiveViewerCountEndpointPath = "aplitv_liveViewerCount/";
    static public String FollowChannelEndpointPath = "aplitv_followUnfollowChannel/";
    static public String FollowStatusEndpointPath = "aplitv_checkFollowStatus/";
    static public String SessionReportOptionsEndpointPath = "aplitv_getSessionReportOptions/";
    static public String ReportLiveSessionEndpointPath = "aplitv_reportLiveSession/";
    /**
     * Same text as LiveViewerCountEndpointPath, so both build the same URL.
     */
    static public String LiveViewerCountAltEndpointPath = "aplitv_liveViewerCount/";
    /**
     * A full address on its own host, not a path to append to an API URL like its neighbours.
     */
    static public String WaaatBaseUrl = "https://portal.example/app/";
    static public String FollowersEndpointPath = "aplitv_getFollowersFollowing";




    /**
     * Database file name; DatabaseName at the end copies it at initialization, so reassigning this
     * field later leaves DatabaseName unchanged.
     */
    static public String MtnDatabaseName = "mtncameroondb";
    public static int DatabaseVersion = 78;
    /**
     * Name of the SharedPreferences file that SubscriptionManager and ContentInfoTask2 open in
     * private mode to read the auth token and the API URL; renaming it makes the app open a new,
     * empty file, so every stored value appears lost.
     */
    static public String PreferencesName = "mtncameroonprefs";
    /**
     * Preference key names: a stored value is found only under the exact key it was saved with, so
     * changing a key's text strands whatever was saved under the old one.
     */
    static public String MobileVersionKey = "mtncameroonmobileversion";
    static public String MobileUrlKey = "mtncameroonmobileurl";
    static public String TutorialFlagKey = "MtnCameroonTutorialFlag";
    static public String LanguagesKey = "mtncameroonmobileLanguagess";
    static public String BlueThemeKey = "mtncameroonmobileblue";
    static public String IsRenewKey = "mtncameroonis_renew";
    static public String NotificationCountKey = "notification_count_MTN_Cameroon";
    static public String NotificationPrefKey = "MTNCameroonnotification_pref";
    static public String CountryNameKey = "YabadooCountryNamePref";
    static public String OperatorNameKey = "YabadooOpratorNamePref";
    /**
     * Key of the stored API base URL; ContentInfoTask2 appends an endpoint path to its value, and
     * when nothing is stored the URL is the bare path, which has no protocol and is rejected as
     * malformed.
     */
    static public String ApiUrlKey = "YabadooAPIURL_pref";
    static public String IvyUrlKey = "YabadooIvyURL_pref";
    static public String ProfileImageKey = "YabadooProfileImage_pref";
    static public String SupportLinkKey = "YabadooSupportLink_pref";
    static public String FacebookLinkKey = "YabadooFacebookLink_pref";
    static public String InstagramLinkKey = "YabadooInstagramLink_pref";
    static public String XmppServiceNameKey = "YabadooXMPPServiceName_pref";
    static public String ChatHostIpKey = "YabadooChatHostIP_pref";
    static public String ChatPortKey = "YabadooChatPort_pref";
    static public String CountryFullNameKey = "YabadooCountryFullName_pref";
    static public String PhoneRegexKey = "YabadooregexStr_pref";
    static public String CountryCodeKey = "YabadoocountryCode_pref";
    static public String PhoneMaxLengthKey = "YabadooregxMaxLength_pref";
    static public String GiftPhoneLengthKey = "YabadoophoneNumberGiftLength_pref";
    static public String CustomerNameKey = "YabadooCustomerName_pref";
    static public String CustomerDescriptionKey = "YabadooCustomerDescription_pref";
    static public String PermissionPolicyKey = "YabadooPermissionMobilePolicy";
    static public String LiveEventTutorialKey = "YabadooLiveEventPlayerTutorial";
    static public String InAppRateDateKey = "YabadooInAppRateFirstDateSharePref";
    static public String EnabledValue = "1"; // to indicate a module is enabled
    /**
     * Module switches are text, "1" or "0", so they are compared as strings, not numbers.
     */
    static public String DisabledValue = "0";
    static public String AppName = "Yabadoo";
    static public boolean DefaultFlag = false;





    // FONT
    public static String MtnFontPath = "fonts/MTNBrighterSans-Regular.ttf";
    /**
     * Both font paths are relative, with no leading slash; MainFontPath and OperatorFontPath at
     * the end both copy MtnFontPath, and neither copies this one.
     */
    public static String AltFontPath = "fonts/andlso.ttf";

    // Phone Regex and country codes


    //    Cameroon
    public static String CameroonPhoneRegex = "^(237)[0-9]{9}$";
    public static String CameroonCountryCode = "237";
    /**
     * Two-letter ISO 3166 country codes; ReferralCountryCode at the end copies CameroonIsoCode.
     */
    public static String CameroonIsoCode = "cm";

    //    Senegal
    public static String SenegalPhoneRegex = "^(221)[0-9]{9}$";
    /**
     * Same form as Cameroon: 221 and nine digits, 12 digits in all.
     */
    public static String SenegalCountryCode = "221";
    public static String SenegalIsoCode = "sn";


    //    Cote divoire
    public static String CoteDivoirePhoneRegex = "^(225)[0-9]{8}$";
    public static String CoteDivoireCountryCode = "225";
    public static String CoteDivoireIsoCode = "ci";

    //    Mozambique
    public static String MozambiquePhoneRegex = "^(258)[0-9]{9}$";
    public static String MozambiqueCountryCode = "258";
    public static String MozambiqueIsoCode = "mz";

    //    Lebanon
    public static String LebanonPhoneRegex = "^(961)[0-9]{8}$";
    public static String LebanonCountryCode = "961";
    public static String LebanonIsoCode = "lb";

    // Currency of each country, and each operator's mobile money and the number its users call
    // for help with a payment (sample values, to be replaced by the operator's own)
    public static String CameroonCurrency = "FCFA";
    public static String CoteDivoireCurrency = "FCFA";
    public static String SenegalCurrency = "FCFA";
    public static String MozambiqueCurrency = "MT";
    public static String LebanonCurrency = "LBP";
    public static String MtnMobileMoneyName = "MTN Mobile Money";
    public static String MtnSupportNumber = "*126#";
    public static String OrangeMobileMoneyName = "Orange Money";
    public static String OrangeSupportNumber = "#150#";
    public static String CoteDivoireMobileMoneyName = "MTN Mobile Money";
    public static String CoteDivoireSupportNumber = "*133#";
    public static String ExpressoMobileMoneyName = "E-money";
    public static String ExpressoSupportNumber = "*222#";
    public static String TmcelMobileMoneyName = "mKesh";
    public static String TmcelSupportNumber = "*898#";
    public static String VodacomMobileMoneyName = "M-Pesa";
    public static String VodacomSupportNumber = "*150#";
    // Preferences Names
    public static String LiveChannelPreviewName = "LiveChannelPreview";
    public static String VodPreviewName = "VODPriview";
    public static String MultilayerServicesName = "YabadooMultilayerServices"; // name of preference
    public static String VodPackagesName = "Yabadoo_VOD_Packages"; // name of preference


    /**
     * Booleans kept as text, "true" and "false", for settings stored as strings.
     */
    public static String FalseString = "false";
    /**
     * Durations in milliseconds: 20000 is 20 s and 9999 just under 10 s.
     */
    public static int DefaultTimeoutMs = 20000;
    public static int ShortIntervalMs = 9999;
    /**
     * One minute; ContentInfoTask2 uses it for both its connect and read timeouts, so each of
     * those two waits may last up to a minute before the request ends with status 105.
     */
    public static int LongIntervalMs = 60000;
    public static String TrueString = "true";


    public static String BitrateKey = "YabadooBitratePref";
    public static String SubtitleKey = "YabadooSubtitlePref";
    public static Boolean DefaultBoolFalse = false;
    /**
     * Three-letter ISO 639-2 language code for Arabic, unlike the two-letter country codes above.
     */
    public static String ArabicLanguageCode = "ara";
    public static String IsTestKey = "Yabadoo_IsTest";
    public static String GoLivePermissionKey = "Yabadoo_GoLivePermission";
    public static String GoLiveModuleKey = "Yabadoo_GoLiveModule";

    public static String PrivacyPolicyUrl = "https://www.platform.example/privacypolicy.htm";
    public static String VodacomPrivacyPolicyUrl = "https://www.platform.example/operator5privacypolicy.htm";
    public static String PlayStoreUrl = "https://play.google.com/store/apps/details?id=com.example.app";
    public static String ReferralUrl = "https://referral.example/referral/?referralCode=";

    public static String StoreLinkKey = "Yabadoo_StoreLink";
    public static String ItemsIntervalKey = "Yabadoo_items_interval";
    public static String FirebaseTokenKey = "Consolidated_Yabadoo_FIREBASE_TOKEN";


    public static String ChannelsStatusKey = "Yabadoo_arraySizeChannelsStatus";
    public static String BundlesStatusKey = "Yabadoo_arraySizeBundlesStatus";
    public static String MovieStatusKey = "Yabadoo_arraySizeMovieStatus";
    public static String SeriesStatusKey = "Yabadoo_arraySizeSeriesStatus";
    public static String ClipsStatusKey = "Yabadoo_arraySizeClipsStatus";
    public static String PlaysStatusKey = "Yabadoo_arraySizePlaysStatus";

    public static String LastRadioChannelKey = "lastradiochannelname_YABADOO"; // extra key to get last number of radio channel
    public static String RadioSubtitleTitleKey = "RadioSubtitleTitle_YABADOO"; // extra key to get radio subtitle
    public static String RadioTitleKey = "RadioTitle_YABADOO"; // extra key to get radio title
    public static String RadioLogoKey = "RadioLogo_YABADOO"; // extra key to get radio logo
    public static String RadioLinkKey = "RadioLink_YABADOO"; // extra key to get radio link
    public static String RadioPlayerStatusKey = "RadioPlayerStatus_YABADOO"; // extra key to get radio status


    public static String ReferralMessageOptionKey = "EnableReferalMessageOption_YABADOO";


    public static String LoginCounterKey = "Yabadoo_Login_Counter";
    public static String LoyaltyStreakModuleKey = "Yabadoo_Loyality_Streak_Module";
    public static String MobileMoneyKey = "Mobile_Money_Yabadoo";
    public static String AsyncChargingFlowKey = "Async_Charging_Flow_Yabadoo";
    public static String PredictionKey = "Prediction_Yabadoo";
    public static String LiveStreamEventUrlKey = "LiveStreamEventURL_Yabadoo";
    public static String PrivacyPolicyKey = "PrivacyPolicy_Yabadoo";
    public static String FollowersCountKey = "NumberOfFollowers_Yabadoo";
    public static String FixedIdentifier = "111111111cw";
    public static String ZeroSettingOne = "0";
    public static String ZeroSettingTwo = "0";
    public static String ZeroSettingThree = "0";
    public static String ZeroSettingFour = "0";
    public static String TestKeyOne = "KEY_PLACEHOLDER1";
    public static String TestKeyTwo = "KEY_PLACEHOLDER2";

    // "1": a user with no stored phone number is sent to registration before any start-up call
    public static String AuthenticationSetting = "1";
    public static String DefaultTestMode = "0"; // first is_test value sent
    // Balance flags: "1" means no balance is stored, shown or compared, and requests send
    // device_appversion instead of device_version. They must agree.
    public static String HideBalance = "0";
    public static String HideBalanceFlag = "0";
    /**
     * Same text as CountryIndexMtn.
     */
    public static String CountryIndex = "0";
    public static String CountryIndexFlag = "0";
    public static String OperatorFlag = "0";
    public static String OperatorVariantFlag = "0";
    public static String CarrierBillingFlag = "0";
    public static String PhoneBillingMode = "0";

    /**
     * Static fields are initialized in the order written, so each copy here must stay below the
     * field it reads; moving one above its source is an illegal forward reference and does not
     * compile.
     */
    static public String DatabaseName = MtnDatabaseName;
    public static String DefaultOperatorName = MtnOperatorName; // goes with CameroonIsoCode
    /**
     * The partner name and privacy page take the fifth operator's values.
     */
    public static String PartnerOperatorName = VodacomOperatorName;
    public static String PartnerPrivacyPolicyUrl = VodacomPrivacyPolicyUrl;
    /**
     * A full URL, used as is in place of ApiUrl + UserInfoEndpointPath.
     */
    public static String PartnerUserInfoUrl = "https://partner.example/aplitv_getuserinfo_pwa/";
    /**
     * The referral and font settings copy Cameroon and first-operator values, so pointing them at
     * another operator means changing these assignments, not the fields they copy.
     */
    public static String ReferralCountryCode = CameroonIsoCode;
    public static String ReferralOperatorName = MtnOperatorName;
    public static String MainFontPath = MtnFontPath;
    public static String OperatorFontPath = MtnFontPath;

}

/*
 * Holds app-wide constants: server base URLs, endpoints built from those bases, display ratios,
 * cache paths, handler tags and reply status codes. Each is a static final primitive or String
 * with a constant initializer, so the compiler copies the value into every class that reads it.
 * For example, SyncService compares reply status with SUCCESS and posts to SYNC_ADDRESS_LIST. A
 * changed value reaches such callers only after they are recompiled.
 */
package com.lordero.bus.utils;

public class Constants {

    /**
     * Because this is a constant false, code guarded only by if (DEBUG_MODE) is compiled out of
     * callers; setting it true has effect only once those callers are rebuilt.
     */
    public static final boolean DEBUG_MODE = false;

    ////////////// BASIC ///////////////
    public static final String GENERAL_NAME = "BusLife";
    /**
     * HOST and PORT stand alone; BASE_BUS_URL below spells out its own host, port and path in one
     * literal, so editing these two changes no endpoint URL.
     */
    public static final String HOST = "app.transit-service.example";
    public static final int PORT = 3213;
    /**
     * These scale ratios need the F suffix, since a bare decimal literal is a double and will not
     * assign to a float field without a cast.
     */
    public static final float BANNER_SCALE = 0.652F;
    public static final float AREA_SCALE = 0.5972803F;
    public static final float DISCOVERY_BANNER_SCALE = 0.53333336F;
    public static final String MESSAGE_DELIMITER = "$_$";

    /**
     * SyncService sends this through String.valueOf as the clientType parameter, so the server
     * receives the text 1 with each uploaded statistics list.
     */
    public static final int CLIENT_TYPE = 1;

    ////////////// QR CODE //////////////
    public static final String QR_CODE_BASE_URL = "http://qr.transit-service.example";

    ////////////// WEB //////////////////
    public static final String WEB_BASE_URL = "http://admin.transit-service.example";

    ///////////// BUS CIRCLE ///////////
    public static final String BUS_CIRCLE_URL = "http://forum.transit-service.example";

    //////////// ACTIVITY ////////////
    public static final String BUS_ACTIVITY_URL = "http://promo.transit-service.example";

    ///////////// WEB ACTION //////////
    public static final String BASE_BUS_URL = "http://app.transit-service.example:8182/msgj";

    /**
     * Each endpoint is a base URL plus a path starting with a slash; INIT_DATA, for example, is
     * BASE_BUS_URL followed by /init_data. A base ending in a slash would produce a double slash.
     * Bases must stay declared above the endpoints that name them, because Java rejects a
     * simple-name forward reference in a field initializer.
     */
    public static final String INIT_DATA = BASE_BUS_URL + "/init_data";

    public static final String FIND_USER = BASE_BUS_URL + "/user/findUser";

    public static final String USER_SIGNIN = BASE_BUS_URL + "/signin";

    public static final String USER_LOGIN = BASE_BUS_URL + "/user/login";

    public static final String USER_UPDATE = BASE_BUS_URL + "/user/update";

    public static final String FIND_ROUSE_URL = BASE_BUS_URL + "/Rouse/getUrl";

    public static final String FIND_VERSION = BASE_BUS_URL + "/version";

    public static final String LINE_BYID_URL = BASE_BUS_URL + "/line/byId";

    public static final String LINE_BYNAME_URL = BASE_BUS_URL + "/line/byName";

    public static final String LINE_CORD_LIST = BASE_BUS_URL + "/Line/allCord";

    public static final String LINE_SITE_URL = BASE_BUS_URL + "/line/site";

    public static final String LINE_LIST = BASE_BUS_URL + "/line/list";

    /**
     * This endpoint and DELETE_USER are built on QR_CODE_BASE_URL rather than BASE_BUS_URL, so
     * they go to a different host than the payment and user endpoints around them.
     */
    public static final String FIND_RIDE_QR_CODE_URL = QR_CODE_BASE_URL + "/Device/ScanCode/CreatePhoneCode";

    public static final String DELETE_USER = QR_CODE_BASE_URL + "/Device/ScanCode/UserCacelInfo";

    public static final String FREE_RIDE = BASE_BUS_URL + "/Npay/freeRideN";

    public static final String FIND_MY_WALLET = BASE_BUS_URL + "/Npay/getUserInfoN";

    public static final String FIND_BUS_PRICE = BASE_BUS_URL + "/Npay/deductionN";

    public static final String WX_PAY = BASE_BUS_URL + "/pay/placeOrder";

    public static final String GET_REDPACKET = BASE_BUS_URL + "/Npay/getRedEnvelopes";

    /**
     * The message-list endpoints from here through FIND_MESSAGE_TYPE share BUS_CIRCLE_URL as their
     * base, as do the bill endpoint and the bus circle group further down.
     */
    public static final String FIND_RIDE_MSG = BUS_CIRCLE_URL + "/Bbs/MessageInfo/GetScanAnoardMessageInfo";

    public static final String FIND_INTEGRAL_MSG = BUS_CIRCLE_URL + "/Bbs/MessageInfo/GetIntegralMessageInfo";

    public static final String FIND_THUMBS_UP_MSG = BUS_CIRCLE_URL + "/Bbs/MessageInfo/GetThumbsUpMessageInfo";

    public static final String FIND_FOLLOW_MSG = BUS_CIRCLE_URL + "/Bbs/MessageInfo/GetFollowMessageInfo";

    public static final String FIND_NOTICE_MSG = BUS_CIRCLE_URL + "/Bbs/MessageInfo/GetNoticeMessageInfo";

    public static final String FIND_COMMENT_MSG = BUS_CIRCLE_URL + "/Bbs/MessageInfo/GetCommentMessageInfo";

    public static final String FIND_REPLY_MSG = BUS_CIRCLE_URL + "/Bbs/MessageInfo/GetCommentReplyMessageInfo";

    public static final String FIND_RECHARGE_MSG = BUS_CIRCLE_URL + "/Bbs/MessageInfo/GetRechargeMessageInfo";

    public static final String FIND_MESSAGE_TYPE = BUS_CIRCLE_URL + "/Bbs/MessageInfo/GetAllMessageInfoList";

    public static final String FIND_MS_BILL_URL = BUS_CIRCLE_URL + "/Rsc/ScanCode/GetScanPayInfo";

    public static final String FIND_COUPON_BY_USER = BUS_ACTIVITY_URL + "/Coupon/getCouponByUser";

    /**
     * Unlike the other endpoints, this one ends with a slash, so text appended to it forms a
     * further path segment without an added separator.
     */
    public static final String USER_ICON_URL = BASE_BUS_URL + "/upload/";

    public static final String USER_ICON_UPLOAD = BASE_BUS_URL + "/user/icon_upload_new";

    public static final String GET_CONSUME_BILL_LIST = BASE_BUS_URL + "/Record/findBillConsumeRecord";

    public static final String GET_RECHARGE_BILL_LIST = BASE_BUS_URL + "/Record/findBillRechargeRecord";

    public static final String GET_CARD_BILL_LIST = BASE_BUS_URL + "/Record/carrollRecord";

    public static final String SHARE_FREE_RIDE = BASE_BUS_URL + "/user/findShareCard";

    public static final String FIND_STS_AUTH = BASE_BUS_URL + "/findAliAuthRes";

    public static final String FIND_RECRUITMENTS = BUS_ACTIVITY_URL + "/Recruit/getRecruitByApp";

    public static final String FIND_RECRUITMENT_BYID = BUS_ACTIVITY_URL + "/Recruit/getRecruitInfoById";

    public static final String FIND_FAQS = BUS_ACTIVITY_URL + "/Problem/getProblemByApp";

    public static final String RECORDS_CONSUMPTION = BUS_ACTIVITY_URL + "/Coupon/recordsConsumption";

    public static final String SET_COUPON_BY_USER = BUS_ACTIVITY_URL + "/Coupon/setCouponByUser";

    public static final String INTEGRAL_CONVERT = BASE_BUS_URL + "/user/integralConvert";

    public static final String FIND_SITE_REDPACKET = BASE_BUS_URL + "/find/siteAndRedPacket";

    public static final String ACCEPT_BUS_CLAUSE = BASE_BUS_URL + "/udateUserReadState";

    public static final String FIND_THESE_UP_CAR = BASE_BUS_URL + "/Record/latelyRecord";

    public static final String COLLECT_FIND = BASE_BUS_URL + "/collect/find";

    public static final String COLLECT_SAVE = BASE_BUS_URL + "/collect/save";

    public static final String COLLECT_DELETE = BASE_BUS_URL + "/collect/delete";

    /**
     * SyncService posts the JSON address and line-site statistics to these two endpoints with the
     * tags syncAddressList and syncLineSiteList. It clears local data only when the reply has
     * status SUCCESS and code 101.
     */
    public static final String SYNC_ADDRESS_LIST = BASE_BUS_URL + "/sync/addressLists";

    public static final String SYNC_LINE_SITE_LIST = BASE_BUS_URL + "/sync/lineSiteLists";

    public static final String COUPON_CATEGORY = BUS_ACTIVITY_URL + "/Coupon/getCouponType";

    public static final String FIND_COUPON = BUS_ACTIVITY_URL + "/Coupon/getCouponByApp";

    public static final String DEDUCTIONS_BY_COUPON = BUS_ACTIVITY_URL + "/Coupon/deductionsByCoupon";

    ///////////// SHOP /////////////
    public static final String SHOP_BASE_URL = "http://store.transit-service.example";

    ///////////// BUS CIRCLE ///////////
    public static final String FIND_FOLLOW_THUMBS_UP_INFO = BUS_CIRCLE_URL + "/Bbs/FollowThumbsUp/GetIsFollowThumbsUpInfo";

    public static final String NEW_CANCEL_THUMBS = BUS_CIRCLE_URL + "/Bbs/FollowThumbsUp/NewCancelThumbsUpInfo";

    public static final String NEW_CANCEL_FOLLOW = BUS_CIRCLE_URL + "/Bbs/FollowThumbsUp/NewCancelFollowInfo";

    public static final String FIND_PERSONAL_PAGE_INFO = BUS_CIRCLE_URL + "/Bbs/PersonalHomepage/GetPersonalPageInfo";

    public static final String FIND_USER_BYWX = BASE_BUS_URL + "/user/loginByWx";

    public static final String FIND_COMMUNITY_TYPE = BUS_CIRCLE_URL + "/Bbs/Category/GetCommunityType";

    public static final String FIND_PAGE_POST_LIST = BUS_CIRCLE_URL + "/Bbs/PersonalHomepage/GetPagePostListInfo";

    public static final String FIND_ATTENTION_THUMBS = BUS_CIRCLE_URL + "/Bbs/PersonalHomepage/GetThumbsUpListInfo";

    public static final String FIND_ATTENTION_FANS = BUS_CIRCLE_URL + "/Bbs/PersonalHomepage/GetUserFansListInfo";

    public static final String FIND_PARTICIPATE_BUS_CIRCLE = BUS_CIRCLE_URL + "/Bbs/PersonalHomepage/GetUserCommentListInfo";

    public static final String FIND_BBS_LIST = BUS_CIRCLE_URL + "/Bbs/Article/BbsList";

    public static final String FIND_ESSENCE_LIST = BUS_CIRCLE_URL + "/Bbs/Discover/GetEssenceListInfo";

    public static final String FIND_PHOTO_GRAPH_LIST = BUS_CIRCLE_URL + "/Bbs/Discover/GetPhotographListInfo";

    public static final String ADD_POST_PUSH = BUS_CIRCLE_URL + "/Bbs/Article/AddPost";

    public static final String CHANGE_COVER_IMG_INFO = BUS_CIRCLE_URL + "/Bbs/PersonalHomepage/ChangeCoverImgInfo";

    public static final String CHECK_BUS_CIRCLE_MSG = BUS_CIRCLE_URL + "/Bbs/category/GetUserThumbsUpFollowReplyInfo";

    public static final String FIND_COMMENT_LIST = BUS_CIRCLE_URL + "/Bbs/Article/GetPostReplyInfo";

    public static final String ADD_POST_REPLY = BUS_CIRCLE_URL + "/Bbs/Article/AddPostReplyInfo";

    //////////// ACTIVITY ////////////
    public static final String ACTIVITY_CATEGORY = BUS_ACTIVITY_URL + "/Category/getActivityType";

    /**
     * The merchant lookups and the coupon-by-merchant endpoint in this group all use
     * BUS_ACTIVITY_URL as their base.
     */
    public static final String MERCHANT_LIST = BUS_ACTIVITY_URL + "/Merchant/getMerchantByApp";

    public static final String MERCHANT_BYQRCODE = BUS_ACTIVITY_URL + "/Merchant/getMerchantByQrcode";

    public static final String MERCHANT_BYID = BUS_ACTIVITY_URL + "/Merchant/getMerchantById";

    public static final String GET_COUPON_BY_MID = BUS_ACTIVITY_URL + "/Coupon/getCouponByMid";

    ////////// PUSH ACTION //////////
    public static final String JPUSH_ACTION = "com.lordero.bus.jpush.action";

    //////////// CACHE PATH ///////////
    public static final String CACHE_IMG_PATH = "/BusLife/img/";
    /**
     * The cache paths begin and end with a slash, so they join onto a root directory path with no
     * trailing slash and can take a file name directly after.
     */
    public static final String CACHE_APK_PATH = "/BusLife/apk/";
    public static final String CACHE_VIDEO_PATH = "/BusLife/video/";

    //////////// HANDLE TAGS  ////////////
    public static final int PUSH = 0;
    /**
     * The handler tags are distinct consecutive ints from 0 to 5. As constants they can serve as
     * switch case labels, and a new tag needs a value not already in use.
     */
    public static final int PING = 1;
    public static final int LINETAG = 2;
    public static final int CREATECHANNER = 3;
    public static final int CREATECHANNERSUCCESS = 4;
    public static final int RESTARTCREATECHANNER = 5;

    //////////// RETURN STATUS ///////////
    public static final int ERROR = 291;
    /**
     * SyncService treats a reply as successful only when its status equals SUCCESS. Any other
     * status, ERROR included, leaves local statistics in place while still counting that upload as
     * finished.
     */
    public static final int SUCCESS = 292;

    /////////// private key //////////////
    public static final String PRIVATE_KEY = "YOUR_PRIVATE_KEY";
    /**
     * Like every other constant here, these keys are compile-time strings copied into each class
     * that reads them.
     */
    public static final String ACTIVITY_KEY = "YOUR_ACTIVITY_KEY";

}

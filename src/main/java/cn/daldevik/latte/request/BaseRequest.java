/*
 * Central table of the app's server addresses, kept as static String fields with no methods or
 * instance state. Most endpoints append a path to BaseRequest.BASEURL. Because that field is a
 * static final String set from a literal, each such sum is a compile-time constant folded into one
 * literal, so where BASEURL sits in the file does not change them. The upload endpoints are the
 * exception: they are built from the non-final UPLOADSERVERPREFIX when the class initializes.
 * Several other values are not complete addresses but prefixes ending in a slash, an underscore or
 * "?id=", ready for a file name or id to be appended.
 */
package cn.daldevik.latte.request;

/**
 * Nothing here needs an instance, since every member is static. Reading one of the folded BASEURL
 * constants does not even initialize this class, while reading CHECK_UPDATE or an upload field
 * does.
 */
public class BaseRequest {
	
	/**
	 * Not final, so it is read from the field at each use rather than inlined, and any code may
	 * reassign it at run time. It points at a different host than BASEURL and is not derived from
	 * it.
	 */
	public static String CHECK_UPDATE = "http://www.service.example/html/app_check_update";

	/**
	 * Base of the UPLOAD* group below. Each of those is concatenated once while the class
	 * initializes, so reassigning this prefix later leaves them with the old host. It has to stay
	 * above them: static initializers run in textual order, and the group reads it as it is being
	 * built.
	 */
	public static String UPLOADSERVERPREFIX = "http://ds.service.example/ds";
	
	/**
	 * The prefix ends without a slash, so every suffix in this group begins with one; dropping it
	 * would join the path onto the prefix's last segment, as in .../dsds/index/keepalived.do.
	 */
	public static String UPLOADAPPINIT =  UPLOADSERVERPREFIX + "/ds/index/keepalived.do";
	public static String UPLOADM3U8 =  UPLOADSERVERPREFIX + "/ds/uploading/uploadm3u8.do"; 				//上传M3U8压缩包
	public static String UPLOADIMAGE =  UPLOADSERVERPREFIX + "/upload/upload.do"; 						//比赛作品上传封面
	public static String UPLOADSUCCESS =  UPLOADSERVERPREFIX + "/ds/uploading/uploadSuccess.do"; 		//上传成功
	public static String UPLOADFAILED =  UPLOADSERVERPREFIX + "/ds/uploading/uploadfailed.do"; 			//上传失败
	public static String UPLOADCANCEL =  UPLOADSERVERPREFIX + "/ds/uploading/cancelUpload.do"; 			//取消上传
	public static String UPLOADUSERIMAGE =  UPLOADSERVERPREFIX + "/ds/uploading/upload.do"; 				//用户视频，封面上传
	
	/**
	 * 短信验证码获得
	 */
	public static final String GET_SMS_CODE = BaseRequest.BASEURL + "app/user/sendcode.do";
	/**
	 * 注册第一步
	 */
	public static final String RG_YZ_TELVAL = BaseRequest.BASEURL + "app/user/validatemsgcode.do";
	/**
	 * 图形验证码
	 */
	public static final String RG_GET_IMAGEVAL = BaseRequest.BASEURL + "app/code/validateimage.do";
	/**
	 * 图形验证码验证
	 */
	public static final String RG_YZ_IMAGEVAL = BaseRequest.BASEURL + "app/user/validateimgcode.do";
	/**
	 * 手机号验证
	 */
	public static final String RG_PHONE = BaseRequest.BASEURL + "app/user/validatephone.do";
	/**
	 * 注册第二步
	 */
	public static final String RG_DO= BaseRequest.BASEURL + "app/user/add.do";
	
	/**
	 * 找回密码
	 */
	public static final String FIND_PASSWORD = BaseRequest.BASEURL + "app/user/getbackpassword.do";
	/**
	 * 创建用户凭据
	 */
	public static final String CREATE_CREDENTIAL = BaseRequest.BASEURL + "ci/userinfo/createCredential.do";

	/**
	 * 我的关注
	 */
	public static final String URL_MYP_SEARCH_FF = BaseRequest.BASEURL + "sn/focusinfo/search.do";
	
	/**
	 * 他人列表
	 */
	public static final String URL_OTHER_LIST = BaseRequest.BASEURL + "ci/userinfo/list.do";
	
	/**
	 * IM帐号维持
	 */
	public static final String URL_IM_LOGIN = "http://www.service.example/im_account_keepalived.html";
	/**
	 * 获取省市级
	 */
	public static final String URL_MYP_SEPROVINCECITY = BaseRequest.BASEURL + "gd/provincecityinfo/search.do";
	
	/**
	 * 搜索城市
	 */
	public static final String URL_MYP_SECITY = BaseRequest.BASEURL + "gd/provincecityinfo/searchcity.do";
	/**
	 * 个人信息
	 */
	public static final String URL_MYP_USERINFO =BaseRequest.BASEURL + "ci/userinfo/load.do";
	/**
	 * 更新信息
	 */
	public static final String URL_MYP_UPDA_USERINFO =BaseRequest.BASEURL + "ci/userinfo/merge.do";
	
	/**
	 * 他人信息
	 */
	public static final String URL_MYP_SEARCH_USERINFO = BaseRequest.BASEURL + "ci/userinfo/search.do";
	
	/**
	 * 课程状态
	 */
	public static final String SUB_STATUS = BaseRequest.BASEURL + "cm/course/validatebuystatus.do";
	
	
	
	/**
	 * 取消关注		Y
	 */
	public static final String CANCAL_GUANZHU = BaseRequest.BASEURL + "sn/focusinfo/remove.do";
	
	/**
	 * 关注			Y
	 */
	public static final String GUZNZHU = BaseRequest.BASEURL + "sn/focusinfo/add.do";
	/**
	 * 课程评论		Y
	 */
	public static final String MYSUB_COURSE_PL = BaseRequest.BASEURL + "sn/coursecomment/search.do";
	/**
	 * 获取公开课录播课视频列表		Y 
	 */
	public static final String MYSUB_RECORD_KS = BaseRequest.BASEURL + "cm/mycourse/loadvideocourselesson.do";
	
	/**
	 * 获取公开课直播课视频列表		Y 
	 */
	public static final String MYSUV_ZB_KS = BaseRequest.BASEURL + "cm/mycourse/loadlivecourselivelesson.do";
	/**
	 * 获取公开直播课聊天室		Y 
	 */
	public static final String MYSUV_ZB_KS_ROOM = BaseRequest.BASEURL + "im/immultichat/haschatroom.do";
	
	/**
	 * 获取公开课直播课信息		Y	
	 */
	public static final String MYSUB_PUBDETAIL= BaseRequest.BASEURL + "cm/mycourse/loadlivecourse.do";
	
	/**
	 * 获取公开课列表		Y
	 */
	public static final String MYSUB_PUB_KS= BaseRequest.BASEURL + "cm/mycourse/loadlivecourselesson.do";
	
	/**
	 * 课程添加评论		Y
	 */
	public static final String MYSUB_COURSE_ADDPL = BaseRequest.BASEURL + "sn/coursecomment/add.do";
	
	/**
	 * 获取我的一对一列表		T
	 */
	public static final String MySUB_OTO = BaseRequest.BASEURL + "cm/mycourse/searchmyo2ocourse.do";
	
	/**
	 * 获取我的一对一详情		T
	 */
	public static final String MySUB_OTOTAIL = BaseRequest.BASEURL + "cm/mycourse/loado2ocourse.do";
	/**
	 * 获取某老师的课程		Y
	 */
	public static final String ID_TE_COURSES = BaseRequest.BASEURL + "cm/course/searchsometeachercourse.do";
	/**
	 * 获取我的录播课		Y
	 */
	public static final String MySUB_RECORD = BaseRequest.BASEURL + "cm/mycourse/searchmyvideocourse.do";
	
	/**
	 * 获取录播课详情 		Y
	 */
	public static final String MySUB_RECORDETAIL = BaseRequest.BASEURL + "cm/mycourse/loadvideocourse.do";
	
	/**
	 * 获取我的公开课		Y
	 */
	public static final String MySUB_PUB = BaseRequest.BASEURL + "cm/mycourse/searchmylivecourse.do";
	
	/**
	 * 获取首页1v1		Y
	 */
	public static final String HOME_MYCOURSE_OTO = BaseRequest.BASEURL + "cm/course/searcho2ocourse.do";

	/**
	 * 获取首页公开课		Y
	 */
	public static final String HOME_MYCOURSE_PUB = BaseRequest.BASEURL + "cm/course/searchlivecourse.do";
	
	/**
	 * 获取首页录播课		Y
	 */
	public static final String HOME_MYCOURSE_RECORD = BaseRequest.BASEURL + "cm/course/searchvideocourse.do";
	
	/**
	 * 获取首页我的全部        Y
	 */
	public static final String HOME_MYCOURSE = BaseRequest.BASEURL + "cm/course/home.do";
	
	/***
	 * 课程点赞
	 */
	public static final String COURSE_DO_ZAN = BaseRequest.BASEURL + "cm/coursepraise/add.do";
	/***
	 * 课程取消点赞
	 */
	public static final String COURSE_CANCAL_ZAN = BaseRequest.BASEURL + "cm/coursepraise/remove.do";
	/***
	 * 验证课程是否已点赞
	 */
	public static final String COURSE_YZ_ZAN = BaseRequest.BASEURL + "cm/coursepraise/validate.do";
	/***
	 * 我的关注老师课程状态
	 */
	public static final String MYSUB_YZ_COURSE_STATE = BaseRequest.BASEURL + "sn/coursecomment/validate.do";
	
	/**
	 * 我的购物车列表
	 */
	public static final String CART_LIST = BaseRequest.BASEURL + "po/shoppingcard/search.do";
	/**
	 * 我的购物车添加课程信息
	 */
	public static final String CART_ADD = BaseRequest.BASEURL + "po/shoppingcard/add.do";
	/**
	 * 我的购物车删除课程信息
	 */
	public static final String CART_DELETE_COURSE = BaseRequest.BASEURL + "po/shoppingcard/remove.do";
	/**
	 * 我的购物车课程结算
	 */
	public static final String CART_CHECK_ORDER = BaseRequest.BASEURL + "po/courseorder/search.do";
	/**
	 * 我的购物车课程详情
	 */
	public static final String CART_DETAIL_ORDER = BaseRequest.BASEURL + "po/courseorder/load.do";
	/**
	 * URL地址获取状态
	 */
	public static final String GET_STREAM_PLAYURL_REQ = "http://accesssvr.service.example/GetStreamPlayURLReq";
	public static final String BUY_GET_TRADEID = BaseRequest.BASEURL +"ac/payment/trade.do";
	/**
	 * Being a compile-time constant, this value is copied into each class that reads it when that
	 * class is compiled. After editing BASEURL or any folded path, those classes must be
	 * recompiled or they keep the old address.
	 */
	public static final String CART_LIJI_BUY = BaseRequest.BASEURL +"po/courseorder/toorderbyonecourse.do";


	
	/**
	 * Written out as a full literal instead of BASEURL plus a path, so it keeps its host and path
	 * if BASEURL is changed.
	 */
	public static final String ADD_FIREND = "http://app.service.example/app//im/roster/addroster.do";
	
	
/***********************************************曲谱资料库******************************************************/
	
	/**
	 * BaseUrl
	 */
	public static final String BASEURL = "http://app.service.example/app/";
	/**
	 * 直播室状态请求
	 */
	public static final String LIVE_ROOM_STREAM_STATE = "http://www.service.example/rs/livestreamroomstreamstate/search.do";
	
	/**
	 * 首页广告大图 
	 */
	public static final String ADIMG = "http://static.service.example/advert/";
	/**
	 * 曲谱列表 Y
	 */
	public static final String URL_QUPU_LIST = BaseRequest.BASEURL + "mp/musicpaper/search.do";
	/**
	 * 曲谱详情 Y
	 */
	public static final String URL_QUPU_DETAIL = BaseRequest.BASEURL + "mp/musicpaper/load.do";
	
	/**
	 * 从文件库选取视频 Y
	 */
	public static final String UPLOAD_MY_VIDEO = BaseRequest.BASEURL + "ab/uservideo/searchsomeonevideo.do";
	
	/**
	 * 从文件库上传曲谱视频
	 */
	public static final String URL_VIDEO_UPLOAD = BaseRequest.BASEURL +"/ab/uservideo/add.do";
	
	/**
	 * 上传曲谱
	 */
	public static final String MUSICPAPER_ADD = BaseRequest.BASEURL + "mp/musicpaper/add.do";
	
	/**
	 * 点赞  Y
	 */
	public static final String URL_DO_ZAN = BaseRequest.BASEURL + "mp/musicpaperpraise/add.do";
	
	/**
	 * 取消点赞  Y
	 */
	public static final String URL_CANCLE_ZAN = BaseRequest.BASEURL + "mp/musicpaperpraise/remove.do";
	
	/**
	 * 验证点赞状态  Y
	 */
	public static final String URL_ZAN_STATE = BaseRequest.BASEURL + "mp/musicpaper/validate.do";
	
	/**
	 * 曲谱标签获取  Y
	 */
	public static final String URL_QUPU_BIAOQIAN = BaseRequest.BASEURL + "gd/operncategory/search.do";
	/**
	 * 曲谱纯文字搜索  Y
	 */
	public static final String SEARCH = BaseRequest.BASEURL + "app/common/search.do";
	/**
	 * 视频/曲谱搜索  Y
	 */
	public static final String SEARCH_MT_VIDEO = BaseRequest.BASEURL + "app/common/searchmtopus.do";
	/**
	 * 老师搜索  Y
	 */
	public static final String SEARCH_USER = BaseRequest.BASEURL + "app/common/searchusers.do";
	/**
	 * 课程搜索  Y
	 */
	public static final String SEARCH_COURSE = BaseRequest.BASEURL + "app/common/searchcourses.do";


	public static final String UPLOAD_MY_YUEPU = BaseRequest.BASEURL + "mp/musicpaper/searchmine.do";

	public static final String IMG_ONE = "http://dss.service.example/occover/";
	public static final String IMG_LCC = "http://dss.service.example/lccover/";
	public static final String IMG_VCC = "http://dss.service.example/vccover/";
	/**
	 * Like the three cover prefixes above, it repeats the dss host as its own literal, so moving
	 * that host means editing each prefix, and kUploadMusicPaperUrl, separately.
	 */
	public static final String IMG_USERINFO = "http://dss.service.example/logo/";
	
	/**
	 * 曲谱图片上传地址
	 */
	public static final String kUploadMusicPaperUrl = "http://dss.service.example/mppic/";
	
	/**
	 * 我的云指典相关协议
	*/
	/**
	 * 添加视频评论
	 */
	public static final String MT_COMMENT_ADD = BaseRequest.BASEURL + "mt/videocomment/add.do";
	/**
	 * 删除视频评论
	 */
	public static final String MT_COMMENT_DELETE = BaseRequest.BASEURL + "mt/videocomment/delete.do";
	/**
	 * 获取视频评论
	 */
	public static final String MT_COMMENT_SEARCH = BaseRequest.BASEURL + "mt/videocomment/search.do";
	/**
	 * 设置评论回复
	 */
	public static final String MT_COMMENT_ADD_DETAIL = BaseRequest.BASEURL + "mt/videocomment/adddetail.do";
	/**
	 * 获取视频标签
	 */
	public static final String MT_GET_LABEL = BaseRequest.BASEURL + "mt/videolabel/search.do";
	/**
	 * 获取单个视频信息
	 */
	public static final String MT_DETAIL_LOAD = BaseRequest.BASEURL + "mt/videoopus/load.do";
	/**
	 * 添加视频花赞
	 */
	public static final String MT_VIDEO_PRAISE_ADD = BaseRequest.BASEURL + "mt/videopraise/add.do";
	/**
	 * 取消视频花赞
	 */
	public static final String MT_VIDEO_PRAISE_REMOVE = BaseRequest.BASEURL + "mt/videopraise/remove.do";
	/**
	 * 视频花赞状态
	 */
	public static final String MT_VIDEO_PRAISE_HAS = BaseRequest.BASEURL + "mt/videopraise/haspraise.do";
	/**
	 * 查询个人的视频
	 */
	public static final String MT_PER_VIDEO_SEARCH = BaseRequest.BASEURL + "mt/videoopus/search.do";
	/**
	 * 视频上传
	 */
	public static final String MT_VIDEO_UPLOAD_URL = BaseRequest.BASEURL + "mt/videoopus/add.do";
	
	/**
	 * 视频播放路径
	 */
	public static final String MT_VIDEO_PLAY_URL = "http://vod.service.example/mt/video/";

	/**
	 * 获取云指典视频推荐列表
	 */
	public static final String MT_RECOMMEND = BaseRequest.BASEURL + "mt/videoopus/recommend.do";
	/**
	 * 云指典图片地址
	 */
	public static final String MT_IMAGE_URL = "http://static.service.example/mt/image/";

	/**
	 * 自己编辑的协议地址
	 */
	public static final String MT_FIND_URL = BaseRequest.BASEURL + "mt/find.html";
	
	/**
	 * 添加挑战作品
	 */
	public static final String MASKER_ADD_CHALLENGE = BaseRequest.BASEURL + "ct/cvc/cvcopus/add.do";
	/**
	 * 发送鲜花
	 */
	public static final String MASKER_SEND_FLOWER = BaseRequest.BASEURL + "ct/cvc/cvcopusflowers/add.do";
	/**
	 * 添加评论
	 */
	public static final String MASKER_ADD_COMMENT = BaseRequest.BASEURL + "ct/cvc/cvcopuscomment/add.do";
	/**
	 * 获取模仿秀course作品列表
	 */
	public static final String MASKER_TEACHER_SING = BaseRequest.BASEURL + "ct/cvc/cvcmusiccomment/loadbytermid.do";
	
	/**
	 * 获取模仿秀course推荐作品
	 */
	public static final String MASKER_TEACHER_SING_COURSE = BaseRequest.BASEURL + "ct/cvc/cvcmusiccomment/loadrecommend.do";
	/**
	 * 获取单个挑战的视频信息 
	 */
	public static final String MASKER_GET_CHALLENGE = BaseRequest.BASEURL + "ct/cvc/cvcopus/load.do";
	/**
	 * 删除单个评论
	 */
	public static final String MASKER_DELETE_COMMENT = BaseRequest.BASEURL + "ct/cvc/cvcopuscomment/remove.do";
	/**
	 * 回复评论
	 */
	public static final String MASKER_REPLY_COMMENT = BaseRequest.BASEURL + "ct/cvc/cvcopuscomment/adddetail.do";
	/**
	 * 获取挑战评论列表
	 */
	public static final String MASKER_CHALLENGE_COMMENT_LIST = BaseRequest.BASEURL + "ct/cvc/cvcopuscomment/search.do";
	/**
	 * 图片地址定义
	 */
	public static final String CVVO_IMAGE_URL = "http://static.service.example/cvc/image/";
	/**
	 * 视频播放
	 */
	public static final String EVENT_PLAY_URL = "http://vod.service.example/ct/video/";
	/**
	 * 视频截图
	 */
	public static final String EVENT_PIC_URL = "http://static.service.example/ct/image/";
	/**
	 * 分享地址
	 */
	public static final String EVENT_SHARE_URL = "http://www.service.example/ct/m/k12/opus/load_";
	/**
	 * 首页界面模块
	 */
	public static final String EVENT_HOME_UPDATE_COMPETITIONINFO = "http://app.service.example/app/ct/competitioninfo/searchex01.do";
	/**
	 * 作品详情地址
	 */
	public static final String EVENT_INFO = "http://app.service.example/app/ct/opus/load.do?id=";
	/**
	 * 添加投票
	 */
	public static final String EVENT_ADD_VOTE = "http://app.service.example/app/ct/vote/addvote.do";
	/**
	 * 是否投票
	 */
	public static final String EVENT_GET_ISVOTE = "http://app.service.example/app/ct/vote/hasvote.do";
	/**
	 * 图片，地址
	 */
	public static final String EVENT_IMGURL = "http://static.service.example/ct/image/";

	
	/**
	 * 比赛详情
	 */
	public static final String HUCM_EVENT_DETAILS = "http://app.service.example/app/ct/hzycompetitor/load.do";
	
	/**
	 * 比赛头像    图片
	 */
	public static final String HUCM_EVENT_ICON_URL ="http://static.service.example/ct/logo/";
	
	/**
	 * 分享地址
	 */
	public static final String HUCM_SHARE = "http://www.service.example/ct/wap/hzy/competitor/load_";
	

	
	/**
	 * 添加投票
	 */
	public static final String HUCM_EVENT_ADD_VOTE = "http://app.service.example/app/ct/hzyvoterecords/addvote.do";
	
	

}

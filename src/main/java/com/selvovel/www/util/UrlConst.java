/*
 * Holds the full address of every server endpoint the app calls, each built by appending a path to
 * one shared domain. Because domain and every address are constant expressions, the compiler
 * inlines them into callers, so changing the domain means recompiling the classes that use them.
 * Paths are grouped by their first segment, such as /sch for buildings, floors and rooms, /exc for
 * beds and plan execution, /res for shared documents and /api for login and messages.
 */
package com.selvovel.www.util;

public class UrlConst {

	/**
	 * Must not end with a slash: every path below starts with one, so a trailing slash would
	 * produce a double slash in each address.
	 */
	public static final String domain = "http://server.example";
	
	/**
	 * The /mn, /mt and /ma prefixes are three different segments; /mn/find.do here is not the same
	 * endpoint as URL_findTaskMessage's /mt/find.do.
	 */
	public static final String URL_findnotice = domain+"/mn/find.do";// 公告
	
	/**
	 * URL_downloadapk and URL_findVersion both sit under /sys/apk; together with the /sys/auth
	 * entries for SMS, verify codes, password change and reset, they form the system group.
	 */
	public static final String URL_downloadapk = domain+"/sys/apk/download.do"; // apk下载地址
	
	public static final String URL_sms = domain+"/sys/auth/sms.do";// 发送短信
	
	/**
	 * Sale requests live under /sale; URL_FINDSALEBYID points at findSaleAmountById.do, not
	 * findSaleById.do, which belongs to URL_findSaleDetailById.
	 */
	public static final String URL_findSales = domain+"/sale/findSales.do";// 销售申请列表
	
	public static final String URL_findSaleDetailById = domain+"/sale/findSaleById.do";// 销售申请单个详情
	
	public static final String URL_feedBack = domain+"/sale/feedBack.do";// 客户反馈
	
	public static final String URL_FINDSALEBYID = domain+"/sale/findSaleAmountById.do";// find销售数据 by销售申请id
	
	public static final String URL_findUsersByDeptId = domain+"/user/users.do";//find部门成员帐号信息 by部门id
	
	public static final String URL_reject= domain+"/sale/reject.do";// 驳回
	
	/**
	 * URL_findShareFiles and URL_findFiles carry the same comment but call different paths,
	 * findShareByMobile.do and findByMobile.do.
	 */
	public static final String URL_findShareFiles = domain+"/res/findShareByMobile.do";//共享文档
	
	public static final String URL_findMyCreateUser = domain+"/user/findMyCreateUser.do";// 查找我创建的人员
	
	/**
	 * URL_MYSENDSCORE and URL_MYSCORE use /sale paths, while the other score entries use /score.
	 */
	public static final String URL_MYSENDSCORE = domain+"/sale/mySendScore.do";// 我发起的积分
	
	public static final String URL_findUserStatistic = domain+"/dept/findStatic.do";//部门下统计
	
	/**
	 * The /score group covers find, update, save and findScoreBiz; its save endpoint is exposed as
	 * URL_scoreApply.
	 */
	public static final String URL_find = domain+"/score/find.do";// 我看到的积分和2发起的积分
	
	public static final String URL_update = domain+"/score/update.do";// 积分更新
	
	/**
	 * URL_findStatistic maps to getStatistic.do under /tool, the same prefix as URL_findNumber and
	 * URL_findSort.
	 */
	public static final String URL_findStatistic = domain+"/tool/getStatistic.do";// 统计
	
	public static final String URL_MYSCORE = domain+"/sale/myScore.do";// 我看到的积分
	
	public static final String URL_findUserByMobile = domain+"/user/findUserByMobile.do";//我的资料
	
	public static final String URL_getDepts = domain+"/dept/depts.do";// 部门
	
	public static final String URL_findFiles = domain+"/res/findByMobile.do";//共享文档
	
	/**
	 * Upload, download, delete, reverse and save share /res, the same prefix as the document list
	 * addresses above.
	 */
	public static final String URL_res_upload = domain+"/res/upload.do";// 上传
	
	public static final String URL_res_download = domain+"/res/download.do";// 下载
	
	public static final String URL_deleteFile = domain+"/res/deleteById.do";// 删除文档
	
	public static final String URL_reverse = domain+"/res/reverse.do";// 取消
	
	public static final String URL_saveFile = domain+"/res/save.do";// 添加文档
	
	public static final String URL_findVersion = domain+"/sys/apk/findVersion.do";// 检查更新
	
	public static final String URL_findResMessages = domain+"/res/findResMessages.do";//审核
	
	/**
	 * URL_verify and URL_findApplies use /ut, while URL_findResMessages, with the same comment,
	 * uses /res.
	 */
	public static final String URL_verify = domain+"/ut/verify.do";// 审核
	
	public static final String URL_findApplies = domain+"/ut/findApplies.do";//审核
	
	public static final String URL_scoreApply = domain+"/score/save.do";//积分 申请
	
	public static final String URL_getCode = domain+"/sys/auth/sendVerifyCode.do";//获取验证码
	
	public static final String URL_resetpasswd = domain+"/sys/auth/changePass.do";//修改密码
	
	/**
	 * Addresses under /user cover deletion, the QR code download, upload, profile update and save;
	 * URL_UserSave has no comment of its own.
	 */
	public static final String URL_deleteUser = domain+"/user/delUser.do";//删除人员
	
	public static final String URL_download = domain+"/user/doDownload.do";//下载二维码地址

	public static final String URL_upload = domain+"/user/upload.do";//上传上传文件
	
	public static final String URL_updateShow = domain+"/user/updateShow.do";//个人资料
	
	public static final String URL_UserSave = domain+"/user/save.do";
	
	public static final String URL_findCount = domain+"/mt/findCount.do";//bubble
	
	public static final String URL_resetPwd = domain+"/sys/auth/resetPwd.do";// 重置密码
	
	public static final String URL_findTaskMessage = domain+"/mt/find.do";// 词条内容
		
	public static final String URL_findScoreBiz = domain+"/score/findScoreBiz.do";// 商务码和最新价格
	
	public static final String URL_acceptTask = domain+"/sch/acceptTask.do";// 接受任务
	
	public static final String URL_saveTask = domain+"/sch/saveTask.do";// 保存任务
	
	/**
	 * URL_separateTask is the only /st address; the other task endpoints use /sch.
	 */
	public static final String URL_separateTask = domain+"/st/separateTask.do";// 分配任务
		
	/**
	 * URL_del and URL_delete differ by one word and hit /sch/del.do and /sch/delete.do
	 * respectively, so pick by the path, not the name.
	 */
	public static final String URL_del = domain+"/sch/del.do";// 团队管理列表item删除
	
	public static final String URL_delete = domain+"/sch/delete.do";// 资产删除
	
	public static final String URL_editRoom = domain+"/sch/editRoom.do";// 修改房间	
	
	public static final String URL_deleteFloor = domain+"/sch/deleteFloor.do";// 楼层删除	
	
	public static final String URL_updateFloor = domain+"/sch/updateFloor.do";// 楼层修改	
	
	public static final String URL_search_school = domain+"/sch/search.do";// 学校查询
	
	public static final String URL_findSchools = domain+"/sch/find.do";// 陪护端学校
	
	/**
	 * The next three save addresses share the same comment and differ by path: /ac/save.do,
	 * /sale/save.do and /sch/saveSelf.do.
	 */
	public static final String URL_SAVE = domain+"/ac/save.do";// 保存
	
	public static final String URL_SALE_SAVE = domain+"/sale/save.do";// 保存
	
	public static final String URL_saveSelf = domain+"/sch/saveSelf.do";// 保存
	
	public static final String URL_findMySchoolsSuvery = domain+"/sch/findMySchoolsSuvery.do";  // 共享机构
	
	public static final String URL_findRooms = domain+"/sch/findRooms.do";// 楼层房间
	
	public static final String URL_saveRoom = domain+"/sch/saveRoom.do";// 新增房间
	
	public static final String URL_saveRooms = domain+"/sch/saveRooms.do";// 新增楼层房间
	
	public static final String URL_findRoomsLost = domain+"/sch/findRoomsLost.do";// 查找空床
	
	public static final String URL_findBuilds = domain+"/sch/findBuilds.do";// 机构列表
	
	public static final String URL_findBuild = domain+"/sch/findBuild.do";// 机构单个
	
	public static final String URL_findFloors = domain+"/sch/findFloors.do";// 楼层
	
	public static final String URL_saveBuidUsers = domain+"/sch/saveBuidUsers.do";// 新增机构成员
	
	public static final String URL_saveBuild = domain+"/sch/saveBuild.do";// 新增、编辑机构
	
	public static final String URL_saveFloors = domain+"/sch/saveFloors.do";// 新增表头
	
	public static final String URL_saveFloor = domain+"/sch/saveFloor.do";// 新增楼层
	
	public static final String URL_delRoom = domain+"/sch/delRoom.do";// 删除房间
	
	public static final String URL_deleteBuild = domain+"/sch/deleteBuild.do";// 删除机构
	
	public static final String URL_deleteBuildUser = domain+"/sch/deleteBuildUser.do";// 删除机构成员
	
	/**
	 * URL_save is /sch/save.do, distinct from URL_SAVE at /ac/save.do; Java names are
	 * case-sensitive, so both constants coexist.
	 */
	public static final String URL_save = domain+"/sch/save.do";// 保存学校
	
	public static final String URL_findRms = domain+"/exc/findRms.do";// 陪护——床
	
	public static final String URL_findMessageTask = domain+"/mt/findMessageTask.do";// 词条列表
	
	public static final String URL_excutePlan = domain+"/exc/exec.do";// 开始执行方案
	
	public static final String URL_saveInfo = domain+"/exc/saveInfo.do";// 保存信息(学生\手表)
	
	public static final String URL_findBeds = domain+"/exc/findBeds.do";// 床铺
	
	public static final String URL_findBed = domain+"/exc/findBed.do";// 床内	
	
	public static final String URL_findTask = domain+"/sch/findTask.do";// 团队管理
	
	public static final String URL_findTaskList = domain+"/sch/findTaskList.do";
	
	public static final String URL_getTaskList = domain+"/sch/getTaskList.do"; // 任务列表
	
	public static final String URL_findStatisic = domain+"/exc/findStatisic.do";// 陪护端统计
	
	public static final String URL_findNumber = domain+"/tool/findNumber.do";// 我的：统计&&排行
	
	/**
	 * Login and several message lists use /api with a second segment, such as /api/login or
	 * /api/aa.
	 */
	public static final String URL_LOGIN= domain+"/api/login/login.do";// 登陆
	
	public static final String URL_findMessages= domain+"/api/aa/findMessages.do";// 消息
	
	public static final String URL_findJoinMsg= domain+"/api/map/findMsg.do";// 消息
	
	public static final String URL_findBizMsg = domain+"/ma/findBizMsg.do";// 消息
	
	public static final String URL_shareBiz= domain+"/ac/shareBiz.do";// 分享二维码
	
	public static final String URL_GETMYSCORE = domain+"/ac/getMyScore.do";// 获取账户积分
	
	public static final String URL_APIMESSAGESCOREACTION = domain+"/api/msc/find.do";// 积分活动列表
		
	public static final String URL_BIZ_MSG = domain+"/api/aa/getMessageActivity.do"; // 活动信息
	
	public static final String URL_BIZ_JOIN = domain+"/ac/joinActivity.do"; // 参加活动
	
	/**
	 * Unlike every other entry, URL_BIZ_SHOW points to an .html page, not a .do endpoint.
	 */
	public static final String URL_BIZ_SHOW = domain+"/proj/activity/activitejoin.html"; // 参加活动
	
	public static final String URL_FINDACTIVITIE = domain+"/api/ac/find.do"; // 活动id获取
	
	public static final String URL_products = domain+"/pro/products.do"; // 产品列表
	
	public static final String URL_getProductByAct = domain+"/ac/getProductByAct.do"; // 活动商品 列表
	
	public static final String URL_getPrds = domain+"/pro/getPrds.do"; // 活动产品 列表
	
	public static final String URL_deleteProduct = domain+"/pro/deleteProduct.do"; // 活动商品删除
	
	public static final String URL_saveProduct = domain+"/pro/save.do"; // 活动保存
	
	public static final String URL_findSort = domain+"/tool/findSort.do"; // 我的：统计&&排行
	
	public static final String URL_FINDACTIVITIE_OFJOIN = domain+"/ac/getActivitiesOfJoin.do"; // 我参加的活动
	
	public static final String URL_GETPRODUCTS = domain+"/pro/getProducts.do"; // 活动参加 产品列表
	
	public static final String URL_SALES2ME = domain+"/sale/sales2me.do";// 我看到的申请
	
	public static final String URL_SALESOFME = domain+"/sale/mysales.do";// 我的申请
	
	public static final String URL_FINDMESSAGEOFSALEAPPLY = domain+"/api/ms/findMsgOfNoRead.do";// 未读消息
	
	/**
	 * URL_CHANGETOREADOFSALEAPPLY and URL_CHANGETOREAD share a file name but sit under /api/ms and
	 * /api/ma.
	 */
	public static final String URL_CHANGETOREADOFSALEAPPLY= domain+"/api/ms/changeToRead.do";// 变已读
	
	public static final String URL_CHANGETOREAD= domain+"/api/ma/changeToRead.do";// 变已读
	
	/**
	 * URL_SALES is under /ac, not /sale like URL_SALES2ME and URL_SALESOFME.
	 */
	public static final String URL_SALES = domain+"/ac/sales.do";//同意、拒绝
}

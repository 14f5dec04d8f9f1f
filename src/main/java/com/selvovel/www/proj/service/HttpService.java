/*
 * Wraps each server operation the mobile client needs as a blocking call that returns the raw
 * response text: login, activities, sales orders, scores, messages, files, users, schools with
 * their buildings, floors, rooms and beds, tasks, and statistics. Every method builds a fresh
 * key/value map with the form field names the endpoint expects and hands it to HttpUtil.doGet,
 * doPost or upload together with the stored Context. No method parses the response or catches
 * exceptions, so network and server failures reach the caller as thrown exceptions. The instances
 * keep no per-request state, so calls can be made in any order.
 */
package com.selvovel.www.proj.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.selvovel.www.proj.saolou.Floor;
import com.selvovel.www.proj.saolou.Room;
import com.selvovel.www.proj.saolou.SchoolBuild;
import com.selvovel.www.proj.saolou.SchoolBuildUser;
import com.selvovel.www.proj.saolou.SchoolInfo;
import com.selvovel.www.proj.v1.biz.Score;
import com.selvovel.www.util.CommUtils;
import com.selvovel.www.util.DES;
import com.selvovel.www.util.FormFile;
import com.selvovel.www.util.HtmlUtil;
import com.selvovel.www.util.HttpUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求类
 */
public class HttpService {
	private SharedPreferences preferences;

	/**
	 * Context given to HttpUtil on every request; findSchools is the only method that passes a
	 * caller-supplied Context instead.
	 */
	private Context context;

	public HttpService(Context context) {
		this.context = context;
		// Opens a private preferences store under a fixed name once per instance; the methods
		// shown here never read or write it.
		preferences = context.getSharedPreferences("_XIN", Context.MODE_PRIVATE);
	}

	/**
	 * 登陆
	 * 
	 * @param userName
	 * @param passwd
	 * @return
	 * @throws Exception
	 */
	public String login(String userName, String passwd) throws Exception {
		// Credentials go out as plain form fields under the "u." prefix; the caller gets back
		// whatever text the login endpoint returns.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("u.userName", userName);
		params.put("u.userPasswd", passwd);
		return HttpUtil.doPost(context, "http://api.example/api/login/login.do", params);
	}

	/**
	 * 获取活动列表
	 * 
	 * @return
	 * @throws Exception
	 */
	public String findActivities(int currno) throws Exception {
		// Always sends an empty title and a fixed page size of 10, so only the page number varies
		// between calls; currno is sent as an Integer because doPost takes an Object-valued map.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("a.title", "");
		params.put("p.pageSize", 10);
		params.put("crrno", currno);
		return HttpUtil.doPost(context, "http://api.example/api/ac/find.do", params);
	}

	/**
	 * 获取参加的活动
	 * 
	 * @return
	 * @throws Exception
	 */
	public String getActiviteOfJoin(int currno) throws Exception {
		// Same fields as findActivities, but the GET helper takes a String-valued map, so the page
		// size and page number are turned into text first (page 3 becomes "3").
		Map<String, String> params = new HashMap<String, String>();
		params.put("a.title", "");
		params.put("p.pageSize", "10");
		params.put("crrno", currno + "");
		return HttpUtil.doGet(context, "http://api.example/ac/getActivitiesOfJoin.do", params);
	}

	/**
	 * 获取最新的活动
	 * 
	 * @return
	 * @throws Exception
	 */
	public String findActivitiMsg(int maxId) throws Exception {
		// maxId is passed through unchanged and is the only field, so the server's reply depends
		// on this one value.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("maxId", maxId);
		return HttpUtil.doPost(context, "http://api.example/api/aa/getMessageActivity.do", params);
	}

	/**
	 * 参加活动
	 * 
	 * @param activityId
	 * @return
	 * @throws Exception
	 */
	public String joinActivity(int activityId) throws Exception {
		// Sent over GET, so the activity id goes out as text under the "ua." prefix.
		Map<String, String> params = new HashMap<String, String>();
		params.put("ua.activityId", activityId + "");
		return HttpUtil.doGet(context, "http://api.example/ac/joinActivity.do", params);
	}

	/**
	 * 消息设置已读
	 * 
	 * @param msgId
	 * @return
	 * @throws Exception
	 */
	public String change2Read(int msgId) throws Exception {
		// Marks a single message through the same endpoint that changeToRead uses; the two differ
		// only in sending "ma.id" here and "ma.acId" there.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("ma.id", msgId);
		return HttpUtil.doPost(context, "http://api.example/api/ma/changeToRead.do", params);
	}

	/**
	 * 按活动设置消息已读
	 * 
	 * @param acId
	 * @return
	 * @throws Exception
	 */
	public String changeToRead(int acId) throws Exception {
		// Uses the same endpoint as change2Read but keys the request by activity id, so one call
		// can affect every message tied to that activity.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("ma.acId", acId);
		return HttpUtil.doPost(context, "http://api.example/api/ma/changeToRead.do", params);
	}

	/**
	 * 获取给我的销售记录
	 * 
	 * @return
	 * @throws Exception
	 */
	public String findSale2me(int currno) throws Exception {
		// The page size of "1000" is sent as text; with pages that large a single page usually
		// covers the whole list.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("p.pageSize", "1000");
		params.put("crrno", currno + "");
		return HttpUtil.doPost(context, "http://api.example/sale/sales2me.do", params);
	}

	/**
	 * 我的报单
	 * 
	 * @return
	 * @throws Exception
	 */
	public String findSaleOfme(int currno) throws Exception {
		// Same paging fields as findSale2me, sent to the endpoint for the caller's own orders.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("p.pageSize", "1000");
		params.put("crrno", currno + "");
		return HttpUtil.doPost(context, "http://api.example/sale/mysales.do", params);
	}

	/**
	 * 查询订单详情
	 * 
	 * @return
	 * @throws Exception
	 */
	public String findSaleById(int saleId) throws Exception {
		// Sends the sale id as an Integer; findSaleDetailById sends the same key as text to a
		// different endpoint.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sa.id", saleId);
		return HttpUtil.doPost(context, "http://api.example/sale/findSaleAmountById.do", params);
	}

	/**
	 * 获取报单消息
	 * 
	 * @return
	 * @throws Exception
	 */
	public String findMessageOfSaleApply(int maxId) throws Exception {
		// Fetches sale-application messages using the same maxId field as findActivitiMsg, on its
		// own endpoint.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("maxId", maxId);
		return HttpUtil.doPost(context, "http://api.example/api/ms/findMsgOfNoRead.do", params);
	}

	/**
	 * 报单消息设置已读
	 * 
	 * @param saleId
	 * @return
	 * @throws Exception
	 */
	public String changeToReadOfSaleApply(int saleId) throws Exception {
		// Keyed by sale id, so every sale-application message for that sale is targeted in one
		// call.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("ms.saleId", saleId);
		return HttpUtil.doPost(context, "http://api.example/api/ms/changeToRead.do", params);
	}

	/**
	 * 获取消息
	 * 
	 * @return
	 * @throws Exception
	 */
	public String findMessageScore(int maxId) throws Exception {
		// maxId is converted to text here, unlike the other maxId methods; the empty title is
		// always included.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("ms.title", "");
		params.put("maxId", maxId + "");
		return HttpUtil.doPost(context, "http://api.example/api/msc/find.do", params);
	}

	/**
	 * 查看活动的参与人员
	 * 
	 * @return
	 * @throws Exception
	 */
	public String findSalesByAcId(int acId, int flag) throws Exception {
		// Both the activity id and the flag are sent as text; flag is passed through without any
		// check on its value.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("a.id", acId + "");
		params.put("flag", flag + "");
		return HttpUtil.doPost(context, "http://api.example/ac/sales.do", params);
	}

	/**
	 * 获得我的积分
	 * 
	 * @return
	 * @throws Exception
	 */
	public String getMyScore() throws Exception {
		// A GET with null parameters, so the request carries no query fields of its own.
		return HttpUtil.doGet(context, "http://api.example/sale/myScore.do", null);
	}

	/**
	 * 获得赠送的积分
	 * 
	 * @return
	 * @throws Exception
	 */
	public String getSendScore() throws Exception {
		// Another parameterless GET, against the endpoint for sent scores.
		return HttpUtil.doGet(context, "http://api.example/sale/mySendScore.do", null);
	}

	/**
	 * 获得活动中我的积分
	 * 
	 * @return
	 * @throws Exception
	 */
	public String getMyScore(int acId) throws Exception {
		// This overload posts the activity id, while the no-argument getMyScore uses a
		// parameterless GET on another endpoint.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("a.id", acId + "");
		return HttpUtil.doPost(context, "http://api.example/ac/getMyScore.do", params);
	}

	/**
	 * 获取产品列表
	 * 
	 * @return
	 * @throws Exception
	 */
	public String getProducts(int acId) throws Exception {
		// The key here is the lowercase "acid", not the "a.id" that other activity calls use.
		Map<String, String> params = new HashMap<String, String>();
		params.put("acid", acId + "");
		return HttpUtil.doGet(context, "http://api.example/pro/getPrds.do", params);
	}

	/**
	 * 保存活动
	 * 
	 * @return
	 * @throws Exception
	 */
	public String saveBiz(String contentHtml, String contentText, String startTime, String endTime, String title,
						  String prds, String userId, String id) throws Exception {

		Map<String, Object> params = new HashMap<String, Object>();
		// HTML tags are removed first so the summary holds plain text; a null result is left as
		// null.
		String txt = HtmlUtil.delHTMLTag(contentText);
		// Text longer than 20 characters is cut to its first 15 plus " ...": a 30-character text
		// becomes 19 characters. Text of exactly 20 characters is sent whole, and the null check
		// runs before length() to avoid a NullPointerException.
		if (CommUtils.isNotNull(txt) && txt.length() > 20) {
			txt = txt.substring(0, 15) + " ...";
		}
		// The id is passed through as given; this method does not decide between creating and
		// updating.
		params.put("a.id", id);
		params.put("a.contentHtml", contentHtml);
		params.put("a.contentTxt", txt);
		params.put("a.startTimeStr", startTime);
		params.put("a.endTimeStr", endTime);
		params.put("a.title", title);
		// "a.isUse" is always "0"; no argument can change it.
		params.put("a.isUse", "0");
		params.put("a.productIds", prds);
		// userId is sent under "user_ids" unchanged, so the caller must already have joined
		// several ids into one string.
		params.put("user_ids", userId);
		return HttpUtil.doPost(context, "http://api.example/ac/save.do", params);
	}

	/**
	 * 提交销售记录
	 * 
	 * @return
	 * @throws Exception
	 */
	public String saveSale(Map<String, Object> params) throws Exception {
		// Posts the caller's map unchanged, so the caller owns every field name and value.
		return HttpUtil.doPost(context, "http://api.example/sale/save.do", params);
	}

	/**
	 * 获取产品
	 * 
	 * @return
	 * @throws Exception
	 */
	public String products(int acid) throws Exception {
		// Always asks for page "1" with a page size of "1000", filtered by activity id.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("p.pageSize", "1000");
		params.put("crrno", "1");
		params.put("acid", acid);
		return HttpUtil.doPost(context, "http://api.example/pro/products.do", params);
	}

	/**
	 * 查找产品
	 * 
	 * @return
	 * @throws Exception
	 */
	public String products(String prdName) throws Exception {
		// Same paging as the acid overload, but filters by product name on the same endpoint.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("p.pageSize", "1000");
		params.put("crrno", "1");
		params.put("pro.proName", prdName);
		return HttpUtil.doPost(context, "http://api.example/pro/products.do", params);
	}

	/**
	 * 查看订单详情
	 */
	public String findSaleDetailById(int saleId) throws Exception {
		// Sends the sale id as text to the detail endpoint, not the amount endpoint used by
		// findSaleById.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sa.id", saleId + "");
		return HttpUtil.doPost(context, "http://api.example/sale/findSaleById.do", params);
	}

	/**
	 * 审核不通过
	 * 
	 * @param id
	 * @param content
	 * @return
	 */
	public String reject(int id, String content) throws Exception {

		Map<String, Object> params = new HashMap<String, Object>();
		// The id becomes text and the rejection note goes out under "sa.memo" without trimming or
		// a length check.
		params.put("sa.id", id + "");
		params.put("sa.memo", content);
		return HttpUtil.doPost(context, "http://api.example/sale/reject.do", params);

	}

	/**
	 * 订单查询
	 * @param crrno
	 * @param saleNo
	 * @return
	 */
	public String findSales(int crrno, String saleNo) throws Exception {
		// The page number is sent as text while the page size is the Integer 1000; doPost receives
		// both kinds of value in one map.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("crrno", crrno + "");
		params.put("p.pageSize", 1000);
		params.put("s.saleNo", saleNo);
		return HttpUtil.doPost(context, "http://api.example/sale/findSales.do", params);
	}

	/**
	 * 反馈提交
	 * @param params
	 * @return
	 */
	public String feedBack(HashMap<String, Object> params) throws Exception {
		// Requires a HashMap rather than any Map and posts it unchanged.
		return HttpUtil.doPost(context, "http://api.example/sale/feedBack.do", params);
	}
	
	/**
	 * Sends maxId as text to the map-message endpoint.
	 */
	public String findJoinMessge(int maxId) throws Exception{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("maxId", maxId+"");
		return HttpUtil.doPost(context, "http://api.example/api/map/findMsg.do", params);
	}
	
	/**
	 * 获取申请列表
	 */
	public String findApplies() throws Exception{
		// A GET with null parameters that lists the pending applications.
		return HttpUtil.doGet(context, "http://api.example/ut/findApplies.do", null);
	}
	
	/**
	 * 校验请求
	 */
	public String verify(int id,int apply) throws Exception{
		// Both values become text; apply is sent as "ut.status" without any check on which numbers
		// are allowed.
		Map<String, String> params = new HashMap<String, String>();
		params.put("ut.id", id+"");
		params.put("ut.status",apply+"");
		return HttpUtil.doGet(context, "http://api.example/ut/verify.do", params);
	}
	
	/**
	 * 上传用户头像
	 * @param params
	 * @param form
	 * @return
	 * @throws Exception
	 */
	public String uploadInfo(Map<String, Object> params,FormFile[] form) throws Exception{
		// HttpUtil.upload takes the files before the form fields, the reverse of this method's
		// parameter order.
		return HttpUtil.upload(context, "http://api.example/user/upload.do", form,params);
	}

	/**
	 * The mobile number is sent as given; a null value goes into the map as null.
	 */
	public String findUserByMobile(String mobile) throws Exception{
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile",mobile);
		return HttpUtil.doGet(context, "http://api.example/user/findUserByMobile.do", params);
	}

	/**
	 * A parameterless GET listing the users the caller created.
	 */
	public String findMyCreateUser() throws Exception{
		return HttpUtil.doGet(context, "http://api.example/user/findMyCreateUser.do", null);
	}


	/**
	 * ids is sent unchanged, so any list of several users must already be joined into one string.
	 */
	public String shareBiz(int bizId,String ids) throws Exception{
		Map<String, String> params = new HashMap<String, String>();
		params.put("bizId",bizId+"");
		params.put("ids",ids);
		return HttpUtil.doGet(context, "http://api.example/ac/shareBiz.do", params);
	}

	/**
	 * 下级用户新增
	 * @param realName
	 * @param userMobile
	 * @param userEmail
	 * @param userAuth
	 * @param employeeNo
	 * @param deptId
	 * @param deptLevel
	 * @param parentDeptId
	 * @return
	 * @throws Exception
	 */
	public String saveUser(String realName, String userMobile,
			String userEmail,boolean userAuth,String employeeNo,String deptId,String deptLevel, String parentDeptId) throws Exception {
		// Default values are filled in locally before posting; nothing is checked against the
		// server first.
		Map<String, Object> params = new HashMap<String, Object>();
		String timestamp = System.currentTimeMillis() + "";

		// 初始密码取手机号第6位起的部分
		String passwd = userMobile.substring(5,userMobile.length());

		params.put("u.realName", realName);
		params.put("u.mobile", userMobile);
		params.put("u.email", userEmail);
		params.put("u.userName", userMobile);
		params.put("u.employeeNo", employeeNo);
		params.put("u.userPasswd", DES.ecodeDefault(passwd));
		// An empty department id, level or parent id is replaced by the Integer 0. The (Object)
		// cast gives the conditional the type Object so that 0 and the String branch can share one
		// expression: deptId null gives 0, deptId "7" gives "7".
		params.put("u.deptId",CommUtils.isNull(deptId)?(Object) 0:deptId);
		params.put("u.deptLevel", CommUtils.isNull(deptLevel)?(Object) 0:deptLevel);
		params.put("u.parentDeptId",CommUtils.isNull(parentDeptId)?(Object) 0:parentDeptId);
		// The boolean becomes 1 or 0 because the form field carries a number.
		params.put("u.toAuth",userAuth?1:0);

		return HttpUtil.doPost(context, "http://api.example/user/save.do", params);
	}

	/**
	 * 获取消息列表
	 * @param params
	 * @return
	 * @throws Exception
	 */
	public String findMessages(Map<String, Object> params) throws Exception {
		// Posts the caller's map unchanged to the message-list endpoint.
		return HttpUtil.doPost(context, "http://api.example/api/aa/findMessages.do", params);
	}

	/**
	 * 获取文件列表
	 * @param fileName
	 * @param parentId
	 * @return
	 * @throws Exception
	 */
	public String findFiles(String fileName, int parentId) throws Exception {
		// Always asks for page 1 with 1000 entries; parentId goes out as "f.id", naming the folder
		// whose contents are listed.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("crrno", 1);
		params.put("p.pageSize", 1000);
		params.put("f.fileName", fileName);
		params.put("f.id", parentId);
		return HttpUtil.doPost(context, "http://api.example/res/findByMobile.do", params);
	}

	/**
	 * 获取共享文件列表
	 * @param fileName
	 * @param parentId
	 * @return
	 * @throws Exception
	 */
	public String findShareFiles(String fileName, int parentId)
			throws Exception {
		// Same fields as findFiles, sent to the endpoint for shared files.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("crrno", 1);
		params.put("p.pageSize", 1000);
		params.put("f.fileName", fileName);
		params.put("f.id", parentId);
		return HttpUtil.doPost(context, "http://api.example/res/findShareByMobile.do", params);
	}

	/**
	 * 创建文件夹
	 * @param fileId
	 * @param parentId
	 * @param fileName
	 * @param isShare
	 * @return
	 * @throws Exception
	 */
	public String saveFile(int fileId, int parentId, String fileName,boolean isShare)
			throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		String json = null;
		// The share flag is sent as 1 or 0, matching the numeric form used in saveUser.
		int isToShare = isShare?1:0;
		// fileId is passed through unchanged; parentId goes under "f.parentId" here, while the
		// find methods put the parent under "f.id".
		params.put("f.id", fileId);
		params.put("f.fileName", fileName);
		params.put("f.toShare", isToShare);
		params.put("f.parentId", parentId);
		json = HttpUtil.doPost(context, "http://api.example/res/save.do", params);
		return json;
	}

	/**
	 * 删除文件或文件夹
	 * @param id
	 * @return
	 * @throws Exception
	 */
	public String deleteFile(int id) throws Exception {
		// Sent over GET, so the id becomes text.
		Map<String, String> params = new HashMap<String, String>();
		params.put("f.id", id+"");
		return HttpUtil.doGet(context, "http://api.example/res/deleteById.do", params);
	}

	/**
	 * 获取工作信息
	 * @return
	 */
	public String findResMessages() throws Exception {
		// A parameterless GET for the work-message list.
		return HttpUtil.doGet(context, "http://api.example/res/findResMessages.do", null);
	}

	/**
	 * 上传文件
	 * @param params
	 * @param uploadFiles
	 * @return
	 */
	public String uploadFile(Map<String, Object> params, FormFile[] uploadFiles)  throws Exception {
		// As in uploadInfo, the files come before the fields in the call to HttpUtil.upload.
		return HttpUtil.upload(context, "http://api.example/res/upload.do", uploadFiles,params);
	}

	/**
	 * 修改密码
	 * @param oldPasswd
	 * @param newpasswd1
	 * @param newpasswd2
	 * @return
	 */
	public String resetPasswd(String oldPasswd, String newpasswd1,
							  String newpasswd2) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		// Both new-password entries are sent as typed; this method does not compare them, so any
		// mismatch is left for the server to report.
		params.put("oldPasswd", oldPasswd);
		params.put("passwd", newpasswd1);
		params.put("passwdAgain", newpasswd2);
		return HttpUtil.doPost(context, "http://api.example/sys/auth/changePass.do", params);
	}

	/**
	 * 获取验证码
	 * @param phonenum
	 * @return
	 */
	public String getCode(String phonenum)throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		// Concatenating with "" turns a null number into the text "null" instead of leaving a null
		// in the map.
		params.put("phonenumber", phonenum+"");
		return HttpUtil.doGet(context, "http://api.example/sys/auth/sendVerifyCode.do", params);
	}

	/**
	 * 忘记密码
	 * @param mobile
	 * @param num
	 * @param passwd
	 * @return
	 */
	public String forgetPassw(String mobile, String num,String passwd)throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		// Each value is concatenated with "", so a null argument reaches the server as the text
		// "null".
		params.put("phonenumber", mobile+"");
		params.put("passwd", passwd+"");
		params.put("phonecode", num+"");
		return HttpUtil.doGet(context, "http://api.example/sys/auth/resetPwd.do", params);
	}

	/**
	 * 获取更新版本的信息
	 * @return
	 */
	public String findVersion()throws Exception {

		// A parameterless GET that returns the server's version information for the caller to
		// compare.
		return HttpUtil.doGet(context, "http://api.example/sys/apk/findVersion.do", null);
	}

	/**
	 * 获取业务评分列表
	 * @param businessId
	 * @return
	 */
	public String findBizScore(int businessId)throws Exception {
		// The business id is sent under the key "s.acId".
		Map<String, String> params = new HashMap<String, String>();
		params.put("s.acId", businessId+"");
		return HttpUtil.doGet(context, "http://api.example/score/findScoreBiz.do", params);
	}

	/**
	 * 提交积分申请
	 * @param id
	 * @param sc
	 * @return
	 */
	public String saveScoreApply( int id,String sc)throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		// Both values are converted to text; a null sc becomes "null".
		params.put("s.acId", id+"");
		params.put("s.changeScore", sc+"");
		return HttpUtil.doPost(context, "http://api.example/score/save.do", params);
	}

	/**
	 * 获取业务积分列表
	 * @param me
	 * @return
	 */
	public String findScore(int me)throws Exception  {
		Map<String, String> params = new HashMap<String, String>();
		// The int me is sent as text and passed through without any check on its value.
		params.put("me", me+"");
		return HttpUtil.doGet(context, "http://api.example/score/find.do", params);
	}

	/**
	 * 点击消息
	 * @param aboutScore
	 * @return
	 */
	public String update(Score aboutScore)throws Exception  {
		Map<String, Object> params = new HashMap<String, Object>();
		// Only the id of the Score is read; a null Score throws NullPointerException before any
		// request goes out.
		params.put("s.id", aboutScore.getId()+"");
		return HttpUtil.doPost(context, "http://api.example/score/update.do", params);
	}

	/**
	 * 转发文件
	 * @param fileId
	 * @param touserids
	 * @return
	 */
	public String shareFile(int fileId, String touserids)throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		// touserids is concatenated with "", so null becomes "null"; several users must already be
		// joined into one string.
		params.put("f.id", fileId+"");
		params.put("touserids", touserids+"");
		return HttpUtil.doGet(context, "http://api.example/res/reverse.do", params);
	}

	/**
	 * 验证短信
	 * @param phoneNumber
	 * @return
	 */
	public String sendSms(String phoneNumber) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		// Sends the number under "mobile", while getCode uses "phonenumber" for the same kind of
		// value.
		params.put("mobile", phoneNumber+"");
		return HttpUtil.doGet(context, "http://api.example/sys/auth/sms.do", params);
	}

	/**
	 * 获取通知列表
	 * @return
	 */
	public String findNotices()throws Exception {
		// Always fetches page 1 with up to 1000 notices and an empty title.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("crrno","1");
		params.put("p.pageSize","1000");
		params.put("mn.title","");
		return HttpUtil.doPost(context, "http://api.example/mn/find.do", params);
	}

	/**
	 * 删除用户
	 * @param userId
	 * @return
	 */
	public String deleteUser(int userId)throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		// Sent over GET, so the user id becomes text.
		params.put("u.userId",userId+"");
		return HttpUtil.doGet(context, "http://api.example/user/delUser.do", params);
	}

	/**
	 * 获取任务,消息列表
	 * @return
	 */
	public String findBizMsg()throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		// The fixed paging values are written as text because doGet takes a String-valued map.
		params.put("crrno","1");
		params.put("p.pageSize","1000");
		params.put("ma.title","");
		return HttpUtil.doGet(context, "http://api.example/ma/findBizMsg.do", params);
	}

	/**
	 * 移动标识
	 * @param showId
	 * @return
	 */
	public String updateShow(int showId)throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		// The int goes out as text under "u.mobileTitle".
		params.put("u.mobileTitle",showId+"");
		return HttpUtil.doGet(context, "http://api.example/user/updateShow.do", params);
	}

	/**
	 * 工具箱的查询
	 * @param mobile
	 * @param startTime
	 * @param endTime
	 * @return
	 */
	public String findStatistic(String mobile, String startTime, String endTime) throws Exception{
		Map<String, Object> params = new HashMap<String, Object>();
		// The date strings are passed through in whatever format the caller uses; none are parsed
		// or checked here.
		params.put("startTime", startTime);
		params.put("endTime", endTime);
		params.put("mobile", mobile);
		return HttpUtil.doPost(context, "http://api.example/tool/getStatistic.do", params);
	}

	/**
	 * 保存产品
	 * @param products
	 * @return
	 */
	public String saveProduct(Map<String, Object> products) throws Exception{

		// Posts the caller's product map unchanged.
		return HttpUtil.doPost(context, "http://api.example/pro/save.do", products);
	}

	/**
	 * 删除产品
	 * @param proId
	 * @return
	 */
	public String deleteProduct(int proId) throws Exception{
		Map<String, Object> products = new HashMap<String, Object>();
		// The product id is posted as an Integer under "pro.proId".
		products.put("pro.proId", proId);
		return HttpUtil.doPost(context, "http://api.example/pro/deleteProduct.do", products);
	}

	/**
	 * 获取活动的产品
	 * @param bizId
	 * @return
	 */
	public String getProductByAct(int bizId) throws Exception{
		Map<String, String> params = new HashMap<String, String>();
		// A GET keyed by activity id, converted to text.
		params.put("a.id",bizId+"");
		return HttpUtil.doGet(context, "http://api.example/ac/getProductByAct.do", params);
	}

	/**
	 * 本月业务/订单
	 * @param deptId
	 * @param type
	 * @return
	 */
	public String findUserStatistic(int deptId, String type) throws Exception{
		Map<String, Object> products = new HashMap<String, Object>();
		// The department id stays an Integer while type is passed through as given.
		products.put("u.deptId", deptId);
		products.put("type", type);
		return HttpUtil.doPost(context, "http://api.example/dept/findStatic.do", products);
	}

	public String findSchools(Context context) throws Exception{
		// The Context argument shadows the field, so this request uses the caller's Context rather
		// than the one given to the constructor.
		return HttpUtil.doGet(context, "http://api.example/sch/find.do", null);
	}

	/**
	 * 删除高校的用户关联
	 * @param schoolInfo
	 * @return
	 * @throws Exception
	 */
	public String del(SchoolInfo schoolInfo) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		// Reads schId and userId from the SchoolInfo; a null argument throws NullPointerException
		// before the request.
		params.put("us.schId", schoolInfo.getSchId()+"");
		params.put("us.userId",schoolInfo.getUserId()+"");
		return HttpUtil.doGet(context, "http://api.example/sch/del.do", params);
	}

	/**
	 * 删除高校
	 * @param schoolInfo
	 * @return
	 */
	public String deleteSchool(SchoolInfo schoolInfo) throws Exception{
		Map<String, String> params = new HashMap<String, String>();
		// Uses the record's own id, unlike del, which uses the school and user ids.
		params.put("us.id", schoolInfo.getId()+"");
		return HttpUtil.doGet(context, "http://api.example/sch/delete.do", params);
	}

	/**
	 * 查询高校
	 * @param schoolName
	 * @return
	 */
	public String searchSchool(String schoolName) throws Exception{
		Map<String, Object> params = new HashMap<String, Object>();
		// The school name is sent unchanged; an empty or null name is not filtered here.
		params.put("sch.sname", schoolName);
		return HttpUtil.doPost(context, "http://api.example/sch/search.do", params);
	}

	/**
	 * 自己添加
	 * @param newId
	 * @return
	 * @throws Exception
	 */
	public String saveSelf(String newId) throws Exception{
		Map<String, Object> params = new HashMap<String, Object>();
		// newId is a String and goes under the lowercase key "schid".
		params.put("schid", newId);
		return HttpUtil.doPost(context, "http://api.example/sch/saveSelf.do", params);
	}

	/**
	 * 分享高校
	 * @param schId
	 * @param userId
	 * @return
	 */
	public String save(int schId, String userId) throws Exception{
		Map<String, Object> params = new HashMap<String, Object>();
		// The school id is an Integer while the target user ids go out as one string under
		// "touserids".
		params.put("schid", schId);
		params.put("touserids", userId);
		return HttpUtil.doPost(context, "http://api.example/sch/save.do", params);
	}

	/**
	 * 添加楼栋
	 * @param name
	 * @param ceng
	 * @param schoolId
	 * @return
	 */
	public String saveBuild(String name, String ceng, int schoolId) throws Exception{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("b.name", name);
		// The floor count ceng is sent under "b.acount" as the caller's text, without converting
		// it to a number.
		params.put("b.acount", ceng);
		params.put("b.schId", schoolId);
		return HttpUtil.doPost(context, "http://api.example/sch/saveBuild.do", params);
	}

	public String findBuilds(Context context, int idSch) throws Exception{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sch.id", idSch);
		// The request goes through this.context, the Context given to the constructor.
		return HttpUtil.doPost(this.context, "http://api.example/sch/findBuilds.do", params);
	}

	/**
	 * 删除用户
	 * @param build
	 * @return
	 */
	public String deleteBuildUser(SchoolBuildUser build) throws Exception{
		Map<String, Object> params = new HashMap<String, Object>();
		// Both ids come from the SchoolBuildUser object; a null argument throws
		// NullPointerException.
		params.put("bu.buildId", build.getBuildId());
		params.put("bu.userId",build.getUserId());
		return HttpUtil.doPost(context, "http://api.example/sch/deleteBuildUser.do", params);
	}


	/**
	 * 添加楼管可见范围
	 * @param buildId
	 * @param userId
	 * @return
	 */
	public String saveBuildUsers(int buildId, String userId) throws Exception{
		Map<String, Object> params = new HashMap<String, Object>();
		// userId may carry several ids in one string, sent under "userIds".
		params.put("bu.buildId", buildId);
		params.put("userIds", userId);
		return HttpUtil.doPost(context, "http://api.example/sch/saveBuidUsers.do", params);
	}

	/**
	 * 删除楼栋
	 * @param build
	 * @return
	 */
	public String deleteBuild(SchoolBuild build) throws Exception{
		Map<String, Object> params = new HashMap<String, Object>();
		// Only the id of the SchoolBuild is read.
		params.put("b.id", build.getId());
		return HttpUtil.doPost(context, "http://api.example/sch/deleteBuild.do", params);
	}

	/**
	 * 找楼管
	 * @param buildId
	 * @return
	 */
	public String findBuild(int buildId) throws Exception{
		Map<String, Object> params = new HashMap<String, Object>();
		// A lookup by building id, posted as an Integer.
		params.put("b.id", buildId);
		return HttpUtil.doPost(context, "http://api.example/sch/findBuild.do", params);
	}

	/**
	 * 添加楼层
	 * @param startFloor
	 * @param endFloor
	 * @param num
	 * @param prefix
	 * @param idBud
	 * @return
	 */
	public String saveFloors(String startFloor, String endFloor, String num, String prefix,
							 int idBud) throws Exception{
		Map<String, Object> params = new HashMap<String, Object>();
		// Sends a start and end floor for a range, together with the room count and a room-name
		// prefix. saveFloor sends the same fields without an end, to a separate endpoint.
		params.put("flr.start",startFloor);
		params.put("flr.end", endFloor);
		params.put("flr.prefix",prefix);
		params.put("flr.buildId", idBud);
		params.put("flr.roomNum", num);
		return HttpUtil.doPost(context, "http://api.example/sch/saveFloors.do", params);
	}


	public String saveFloor(String startFloor, String num, String prefix, int idBud) throws Exception{
		// The single-floor form of saveFloors: there is no "flr.end" field.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("flr.start",startFloor);
		params.put("flr.prefix",prefix);
		params.put("flr.buildId", idBud);
		params.put("flr.roomNum", num);
		return HttpUtil.doPost(context, "http://api.example/sch/saveFloor.do", params);
	}

	/**
	 * 查询楼层
	 * @param idBud
	 * @return
	 */
	public String findFloors(int idBud)throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		// Lists floors by building id.
		params.put("flr.buildId", idBud);
		return HttpUtil.doPost(context, "http://api.example/sch/findFloors.do", params);

	}

	/**
	 * 添加寝室
	 * @param rmInt
	 * @param floor
	 * @return
	 */
	public String saveRooms(int rmInt, Floor floor)throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		// Reads the floor id from the Floor object, while the bed count rmInt goes under "bednum".
		params.put("flr.id",floor.getId());
		params.put("bednum", rmInt);
		return HttpUtil.doPost(context, "http://api.example/sch/saveRooms.do", params);
	}

	public String deleteFloor(Floor floor)throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		// Only the id of the Floor is read; a null Floor throws NullPointerException.
		params.put("flr.id",floor.getId());
		return HttpUtil.doPost(context, "http://api.example/sch/deleteFloor.do", params);
	}

	/**
	 * 编辑楼层
	 * @param id
	 * @param flNum
	 * @param prefix
	 * @param roomNum
	 * @return
	 */
	public String editFloor(int id, String flNum, String prefix, String roomNum)throws Exception {

		Map<String, Object> params = new HashMap<String, Object>();
		// The floor number goes under "flr.floorNum", not the "flr.start" used when floors are
		// created.
		params.put("flr.id",id);
		params.put("flr.prefix", prefix);
		params.put("flr.floorNum", flNum);
		params.put("flr.roomNum",roomNum);
		return HttpUtil.doPost(context, "http://api.example/sch/updateFloor.do", params);
	}

	/**
	 * 寝室查询
	 * @param id
	 * @return
	 */
	public String findRooms(int id)throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		// Keyed as "flr.id"; findRoomsLost sends the same floor id as "rm.flrId".
		params.put("flr.id",id);
		return HttpUtil.doPost(context, "http://api.example/sch/findRooms.do", params);
	}
	public String findRoomsLost(int id)throws Exception {
		// Takes the same floor id as findRooms but sends it under the room-side key to another
		// endpoint.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("rm.flrId",id);
		return HttpUtil.doPost(context, "http://api.example/sch/findRoomsLost.do", params);
	}

	/**
	 * 添加寝室
	 * @param name
	 * @param num
	 * @param id
	 * @return
	 */
	public String saveRoom(String name, String num,int id)throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		// The bed count is passed as the caller's text, without checking it.
		params.put("rm.flrId",id);
		params.put("rm.rmName",name);
		params.put("rm.bedNum",num);
		return HttpUtil.doPost(context, "http://api.example/sch/saveRoom.do", params);
	}

	/**
	 * 删除寝室
	 * @param room
	 * @return
	 */
	public String deleteRoom(Room room)throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		// Only the id of the Room is read.
		params.put("rm.id",room.getId());
		return HttpUtil.doPost(context, "http://api.example/sch/delRoom.do", params);
	}

	/**
	 * 编辑寝室
	 * @param id
	 * @param bedNums
	 * @return
	 */
	public String updateRoom(int id, String bedNums)throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		// Updates the bed count only; the room name is not sent.
		params.put("rm.id",id);
		params.put("rm.bedNum",bedNums);
		return HttpUtil.doPost(context, "http://api.example/sch/editRoom.do", params);
	}

	/**
	 * 获取任务列表
	 */
	public String findTaskMessage() throws Exception{
		Map<String, Object> params = new HashMap<String, Object>();
		// Always asks for page 1 with up to 1000 entries and an empty title.
		params.put("crrno","1");
		params.put("p.pageSize","1000");
		params.put("mt.title","");
		return HttpUtil.doPost(context, "http://api.example/mt/find.do", params);
	}

	/**
	 * 消息查找
	 * @param id
	 * @return
	 */
	public String findMessageTask(int id)throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		// Sent over GET, so the id becomes text.
		params.put("mt.id",id+"");
		return HttpUtil.doGet(context, "http://api.example/mt/findMessageTask.do", params);
	}

	/**
	 * 任务分配查找
	 * @param id
	 * @return
	 */
	public String findTask(int id)throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		// A task lookup on the school endpoints, keyed "t.id".
		params.put("t.id",id+"");
		return HttpUtil.doGet(context, "http://api.example/sch/findTask.do", params);
	}

	/**
	 * 任务分配
	 * @param id
	 * @return
	 */
	public String acceptTask(int id)throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		// Sends the id under "msgId", so callers pass the message id here.
		params.put("msgId",id+"");
		return HttpUtil.doGet(context, "http://api.example/sch/acceptTask.do", params);
	}

	public String findMySchoolsSuvery(String schName)throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		// The school name is sent under the lowercase key "schname".
		params.put("schname",schName);
		return HttpUtil.doPost(context, "http://api.example/sch/findMySchoolsSuvery.do", params);
	}

	public String saveTask(String title, String contentHtml, String startTime, String endTime,
						   String schoolIds)throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		// The dates are passed as strings and schoolIds as one joined string; none of them are
		// checked here.
		params.put("t.title",title);
		params.put("t.contentHtml",contentHtml);
		params.put("t.startTimeStr",startTime);
		params.put("t.endTimeStr",endTime);
		params.put("t.schoolIds",schoolIds);
		return HttpUtil.doPost(context, "http://api.example/sch/saveTask.do", params);
	}

	/**
	 * 查找任务列表
	 * @return
	 * @throws Exception
	 */
	public String findTaskList()throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		// Same fixed fields as getTaskList; only the endpoint differs.
		params.put("crrno","1");
		params.put("p.pageSize","1000");
		params.put("title","");
		return HttpUtil.doPost(context, "http://api.example/sch/findTaskList.do", params);
	}

	/**
	 * 查找任务列表
	 * @return
	 * @throws Exception
	 */
	public String getTaskList()throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		// Mirrors findTaskList, including the page size of 1000 and the empty title.
		params.put("crrno","1");
		params.put("p.pageSize","1000");
		params.put("title","");
		return HttpUtil.doPost(context, "http://api.example/sch/getTaskList.do", params);
	}

	/**
	 * 执行计划
	 * @param taskId
	 * @return
	 */
	public String excutePlan(int taskId) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		// Posts only the task id to the execute endpoint.
		params.put("t.id",taskId);
		return HttpUtil.doPost(context, "http://api.example/exc/exec.do", params);
	}

	/**
	 * 查询床位
	 * @param idT
	 * @param idR
	 * @return
	 */
	public String findBeds(int idT, int idR) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		// Room and task ids are both needed; both are sent as Integers.
		params.put("t.id",idT);
		params.put("r.id",idR);
		return HttpUtil.doPost(context, "http://api.example/exc/findBeds.do", params);
	}

	/**
	 * 提交学生信息
	 * @param params
	 * @return
	 */
	public String saveStuInfo(Map<String, Object> params) throws Exception {
		// Posts the caller's student-info map unchanged.
		return HttpUtil.doPost(context, "http://api.example/exc/saveInfo.do", params);
	}

	/**
	 * 查询学生信息
	 * @param idT
	 * @param idR
	 * @param bedNo
	 * @return
	 */
	public String findBed(int idT, int idR, int bedNo) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("t.id",idT);
		params.put("r.id",idR);
		// The bed number goes under the key "b.benNm" exactly as written.
		params.put("b.benNm",bedNo);
		return HttpUtil.doPost(context, "http://api.example/exc/findBed.do", params);
	}

	/**
	 * 查询已经执行完的寝室列表
	 * @param id
	 * @param idT
	 * @return
	 */
	public String findRms(int id, int idT) throws Exception {

		Map<String, Object> params = new HashMap<String, Object>();
		// The floor id goes under "fl.id", not the "flr.id" used by the floor endpoints.
		params.put("fl.id",id);
		params.put("t.id",idT);
		return HttpUtil.doPost(context, "http://api.example/exc/findRms.do", params);
	}

	/**
	 * 工作中转
	 * @param params
	 * @return
	 */
	public String separateTask(Map<String, Object> params)  throws Exception {
		// Posts the caller's map unchanged to the task-transfer endpoint.
		return HttpUtil.doPost(context, "http://api.example/st/separateTask.do", params);
	}

	public String getDepts()throws Exception {
		// Posts an empty map rather than null, so doPost always receives a map.
		Map<String, Object> params = new HashMap<String, Object>();
		return HttpUtil.doPost(context, "http://api.example/dept/depts.do", params);
	}

	public String findUsersByDeptId(int deptId)throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		// Fixed first page of 1000 users, filtered by department.
		params.put("crrno","1");
		params.put("p.pageSize","1000");
		params.put("u.deptId",deptId);
		return HttpUtil.doPost(context, "http://api.example/user/users.do", params);

	}

	/**
	 * 查询任务进度
	 * @param taskId  
	 * @return
	 */
	public String findTaskStatistic(int taskId)throws Exception  {
		Map<String, Object> params = new HashMap<String, Object>();
		// The task id is sent as text.
		params.put("t.id",taskId+"");
		return HttpUtil.doPost(context, "http://api.example/exc/findStatisic.do", params);
	}

	/**
	 * 订单统计
	 * @param crrno 
	 * @param startTime
	 * @param endTime
	 * @return
	 */
	public String findNumber(int crrno, String startTime,String endTime)throws Exception  {
		Map<String, Object> params = new HashMap<String, Object>();
		// Paging uses a page size of 10, so the caller moves through results by raising crrno;
		// page 2 covers the second group of 10.
		params.put("crrno",crrno+"");
		params.put("p.pageSize", "10");
		params.put("startTime", startTime);
		params.put("endTime", endTime);
		return HttpUtil.doPost(context, "http://api.example/tool/findNumber.do", params);
	}

	/**
	 * 业务统计
	 * @param startTime
	 * @param endTime
	 * @return
	 */
	public String findSort(String startTime, String endTime)throws Exception  {
		Map<String, Object> params = new HashMap<String, Object>();
		// Only the time range is sent; there are no paging fields.
		params.put("startTime", startTime);
		params.put("endTime", endTime);
		return HttpUtil.doPost(context, "http://api.example/tool/findSort.do", params);
	}


	public String getCount() throws Exception{
		// Passes an empty map where other parameterless GETs in this class pass null.
		Map<String, String> params = new HashMap<String, String>();
		return HttpUtil.doGet(context, "http://api.example/mt/findCount.do", params);
	}


}

/*
 * Holds one customer record parsed from JSON: region, school, salesperson, customer, package,
 * time, location and upload fields, each with a getter and setter. validate checks the customer
 * name, mobile number, package, creation time and devepNo. It counts each failure and joins the
 * messages, each ending in a <br> tag, into resion. isValidation stores the result of validate,
 * and isNull reports a row as blank when all five checked fields are empty. The list adapter uses
 * only the name, mobile number and creation time.
 */
package com.selvovel.www.proj.title;

import com.selvovel.www.util.CommUtils;
import com.selvovel.www.util.DateUtil;

import java.io.Serializable;

/**
 * 营销计划包实体类
 */
public class Tool implements Serializable {

	/** 营销计划信息 */
	private int rowNum;
	private int id;
	/**
	 * Starts as "" rather than null.
	 */
	private String devepNo = "";

	private String regionalName;// 区域经理姓名
	private String regionalMobile;// 区域经理手机号码

	private String schoolnalName;// 学院经理姓名
	private String schoolnalMobile;// 学院经理手机号码

	private String stuSaleMan;// 学生营销人员 发展人
	private String stuSaleManMobile;// 学生营销人员手机号码 发展人手机号

	private String stuCustomer;// 学生客户-姓名
	private String stuCustomerMobile;// 学生客户-手机号码

	private String pakage;// 购买的套餐名字
	/**
	 * Defaults to "0" when no value is set.
	 */
	private String pakageScore = "0";// 该套餐商品金额

	private String createTime;// 成为消费者时间
	private String useStatus;// 使用状态

	private String colleageName;// 所属院校
	private String province;// 所属省
	private String city;// 所属市
	private String area;// 所属县区

	private String uploadTime;// 上传时间
	private int userId;// 用户id
	private int fileId;// 文件id

	/**
	 * Changes only inside isValidation; toString prints whatever it last held.
	 */
	private boolean validation;// 校验信息
	/**
	 * Filled by validate, and null until validate has run.
	 */
	private String resion;
	/**
	 * Holds "true" or "false" as text, set by isNull; null until isNull runs.
	 */
	private String isnull;

	public String getDevepNo() {
		return devepNo;
	}

	public void setDevepNo(String devepNo) {
		this.devepNo = devepNo;
	}

	public int getRowNum() {
		return rowNum;
	}

	public void setRowNum(int rowNum) {
		this.rowNum = rowNum;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getRegionalName() {
		return regionalName;
	}

	public void setRegionalName(String regionalName) {
		this.regionalName = regionalName;
	}

	public String getRegionalMobile() {
		return regionalMobile;
	}

	public void setRegionalMobile(String regionalMobile) {
		this.regionalMobile = regionalMobile;
	}

	public String getSchoolnalName() {
		return schoolnalName;
	}

	public void setSchoolnalName(String schoolnalName) {
		this.schoolnalName = schoolnalName;
	}

	public String getSchoolnalMobile() {
		return schoolnalMobile;
	}

	public void setSchoolnalMobile(String schoolnalMobile) {
		this.schoolnalMobile = schoolnalMobile;
	}

	public String getStuSaleMan() {
		return stuSaleMan;
	}

	public void setStuSaleMan(String stuSaleMan) {
		this.stuSaleMan = stuSaleMan;
	}

	public String getStuSaleManMobile() {
		return stuSaleManMobile;
	}

	public void setStuSaleManMobile(String stuSaleManMobile) {
		this.stuSaleManMobile = stuSaleManMobile;
	}

	public String getStuCustomer() {
		return stuCustomer;
	}

	public void setStuCustomer(String stuCustomer) {
		this.stuCustomer = stuCustomer;
	}

	/**
	 * Writes the stripped value back into the field, so the first call changes stored state. For
	 * example, "1,234" becomes "1234". validate calls this getter; isNull reads the field directly
	 * and sees commas unless this getter ran first.
	 */
	public String getStuCustomerMobile() {
		//去掉学生客户手机号码中的逗号
		if(CommUtils.isNotNull(stuCustomerMobile)){
			this.stuCustomerMobile = stuCustomerMobile.replaceAll(",", "");
		}
		return stuCustomerMobile;
	}

	public void setStuCustomerMobile(String stuCustomerMobile) {
		this.stuCustomerMobile = stuCustomerMobile;
	}

	public String getPakage() {
		return pakage;
	}

	public void setPakage(String pakage) {
		this.pakage = pakage;
	}

	public String getPakageScore() {
		return pakageScore;
	}

	public void setPakageScore(String pakageScore) {
		this.pakageScore = pakageScore;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getUseStatus() {
		return useStatus;
	}

	public void setUseStatus(String useStatus) {
		this.useStatus = useStatus;
	}

	public String getColleageName() {
		return colleageName;
	}

	public void setColleageName(String colleageName) {
		this.colleageName = colleageName;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getUploadTime() {
		return uploadTime;
	}

	public void setUploadTime(String uploadTime) {
		this.uploadTime = uploadTime;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getFileId() {
		return fileId;
	}

	public void setFileId(int fileId) {
		this.fileId = fileId;
	}

	/**
	 * Reruns validate on every call, which also refreshes resion and may strip commas from the
	 * mobile number.
	 */
	public boolean isValidation() {
		this.validation = validate();
		return validation;
	}

	public String getResion() {
		return resion;
	}

	// 数据校验
	public boolean validate() {
		// cnt counts failed checks, at most one per field, and the result is true only when it is
		// 0. For example, an empty name plus a badly formed mobile number gives cnt 2, two
		// messages in resion, and false.
		int cnt = 0;
		StringBuffer buffer = new StringBuffer();
		/** -------------- 学生客户信息 -----------------*/
		// 用户名称 姓名
		if (CommUtils.isNull(stuCustomer)) {
			cnt++;
			buffer.append("用户名称不能为空<br> ");
		} else if (stuCustomer.length() > 30) {
			cnt++;
			buffer.append("用户名称不能大于30 <br>");
		}

		// 用户手机号码 手机号
		if (CommUtils.isNull(getStuCustomerMobile())) {
			cnt++;
			buffer.append("手机号不能为空<br> ");
		} else if (!CommUtils.isMobilePhone(stuCustomerMobile)) {
			cnt++;
			buffer.append("手机号格式不正确 <br>");
		}

		// 营销计划
		if (CommUtils.isNull(pakage)) {
			cnt++;
			buffer.append("营销计划不能为空<br> ");
		}

		// 创建时间
		if (CommUtils.isNull(createTime)) {
			cnt++;
			buffer.append("入网时间不能为空<br> ");
		} else if (createTime.length() > 40) {
			cnt++;
			buffer.append("学生客户套餐长度不能大于40");
		} else {
			// 验证时间正确性
			try {
				// Only whether this throws matters; the formatted result is discarded. Any
				// exception from parsing with "yyyy-MM-dd" counts as one failure.
				DateUtil.formatDate(
						DateUtil.parseDate(createTime, "yyyy-MM-dd"),
						"yyyy-MM-dd");
			} catch (Exception e) {
				e.printStackTrace();
				buffer.append("入网时间格式不正确，格式应为2016-01-01<br>");
				cnt++;
			}
		}

		//验证发展人编码
		if (CommUtils.isNull(devepNo)) {
			cnt++;
			buffer.append("发展人编码不能为空<br> ");
		} else if (devepNo.length() > 30) {
			cnt++;
			buffer.append("发展人编码不能大于30 <br>");
		}
		
		// Overwritten on each run, so it holds only the messages from the latest call.
		resion = buffer.toString();
		return cnt == 0;
	}

	// 是否空白行
	public String isNull() {
		// The row is blank only when all five fields are empty by CommUtils.isNull; any one filled
		// field gives "false". The result is also cached in isnull.
		if (CommUtils.isNull(createTime) && CommUtils.isNull(stuCustomer)
				&& CommUtils.isNull(stuCustomerMobile) && CommUtils.isNull(pakage)
				&& CommUtils.isNull(devepNo)) {
			isnull = "true";
		} else {
			isnull = "false";
		}
		return isnull;
	}

	@Override
	public String toString() {
		// Prints the cached validation and isnull values without recomputing them. rowNum and
		// devepNo are not printed.
		return "Tool [id=" + id + ", regionalName=" + regionalName
				+ ", regionalMobile=" + regionalMobile + ", schoolnalName="
				+ schoolnalName + ", schoolnalMobile=" + schoolnalMobile
				+ ", stuSaleMan=" + stuSaleMan + ", stuSaleManMobile="
				+ stuSaleManMobile + ", stuCustomer=" + stuCustomer
				+ ", stuCustomerMobile=" + stuCustomerMobile + ", pakage="
				+ pakage + ", pakageScore=" + pakageScore + ", createTime="
				+ createTime + ", useStatus=" + useStatus + ", colleageName="
				+ colleageName + ", province=" + province + ", city=" + city
				+ ", area=" + area + ", uploadTime=" + uploadTime + ", userId="
				+ userId + ", fileId=" + fileId + ", validation=" + validation
				+ ", resion=" + resion + ", isnull=" + isnull + "]";
	}

}

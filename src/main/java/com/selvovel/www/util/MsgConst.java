/*
 * Groups the constants the app passes around for results: integer exception codes 1 to 4, string
 * keys for login values, and integer save-result codes 100 to 103. Each group sits in its own
 * nested class, so callers write the group name before the constant.
 */
package com.selvovel.www.util;

/**
 * 接口返回的message。前台获取相应常量，然后显示相应描述
 *
 */
public class MsgConst {

	/**
	 * 异常信息
	 * 
	 */
	public class exception {
		/**
		 * 请求时间超时异常
		 */
		public static final int EXCEPTION_TIME_OUT = 1;
		
		/**
		 * 返回数据解析异常
		 */
		public static final int EXCEPTION_PARSER_DATA_ERR = 2;
		
		/**
		 * 请求异常
		 */
		public static final int EXCEPTION_NETWORK_ERR = 3;
		
		/**
		 * 网络类型是wifi
		 */
		public static final int EXCEPTION_NETWORK_TYPE_WIFI = 4;
	}
	
	/**
	 * Each key's value is its own name spelled out.
	 */
	public class login {
		/**
		 * 登陆-用户名
		 */
		public static final String LOGIN_USER_NAME = "LOGIN_USER_NAME";
		
		/**
		 * 登陆-密码
		 */
		public static final String LOGIN_PASSWORD = "LOGIN_PASSWORD";
		
		/**
		 * 登陆-标识
		 */
		public static final String LOGIN = "LOGIN";
	}
	
	public class hangupset {
		/**
		 * 选中后返回
		 */
		public static final int SAVE_DATA_2_SERVER_SEL = 100;
		
		/**
		 * 保存数据到服务器失败后返回
		 */
		public static final int SAVE_DATA_2_SERVER_FAIL = 101;
		
		/**
		 * 保存数据到服务器成功后返回
		 */
		public static final int SAVE_DATA_2_SERVER_OK = 102;
		
		/**
		 * 没选中后返回
		 */
		public static final int SAVE_DATA_2_SERVER_NO_SEL = 103;
	}

}

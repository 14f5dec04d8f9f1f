package com.selvovel.www.util;

import com.selvovel.www.R;

/**
 * 图片资源id util
 */
public final class ImageSourceIdUtil {
	// 头像列表显示背景数据
	public static final Integer[] imageSourceId = { R.drawable.v7_name_bg_0,
			R.drawable.v7_name_bg_1, R.drawable.v7_name_bg_2,
			R.drawable.v7_name_bg_3, R.drawable.v7_name_bg_4,
			R.drawable.v7_name_bg_5 };

	// 文件列表显示文件类型对应图标
	public static final Integer[] myFileSourceId = { R.drawable.res_bao,
			R.drawable.res_excel, R.drawable.res_file,
			R.drawable.res_iamge_default, R.drawable.res_normal,
			R.drawable.res_pdf_flash, R.drawable.res_ppt, R.drawable.res_txt,
			R.drawable.res_word };

}

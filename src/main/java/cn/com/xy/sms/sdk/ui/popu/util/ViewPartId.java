/*
 * Holds integer ids for popup view parts, where the hundreds digit follows the part's place: 1 for
 * head, 5 for body and 9 for bottom.
 */
package cn.com.xy.sms.sdk.ui.popu.util;

public class ViewPartId {
	
	public static final int PART_HEAD_CODE 					= 101; 	//- 验证码 
	
	/**
	 * Body ids run from 501 to 508 with no gaps, and each value is distinct.
	 */
	public static final int PART_BODY_TWO_TEXT 				= 501; 	//- 物流    -- (2)两行展示
	
	public static final int PART_BODY_DOUBLE_VER_TABLE 		= 502; 	//- 外卖    -- (1)2列N行
	
	public static final int PART_BODY_HORIZ_TABLE 			= 503; 	//- 航班    -- (1)1行N列
	
	public static final int PART_BODY_POST_TEXT 			= 504; 	//- -- (2)单行展示（特殊符号分割）
	
	public static final int PART_BODY_ORIGIN_SMS_TEXT 		= 505; 	//- -- (2)原短信内容
	
	public static final int PART_BODY_AIR_SEC 				= 506; 	//- 航班    -- (2)多行展示
	
	public static final int PART_BODY_TRAIN_TABLE 			= 507; 	//- 车次    -- (1)2列N行（固定展示数目）
	
	public static final int PART_BODY_REMOTE_ASSISTANCE 	= 508; 	//- 远程协助      
	
	public static final int PART_BOTTOM_TWO_BUTTON 			= 901; 	//- 底栏                        
}

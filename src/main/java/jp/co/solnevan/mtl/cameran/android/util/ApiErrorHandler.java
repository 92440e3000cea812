/*
 * Turns an API response into a pass or fail decision and, on failure, into a localized message.
 * isSuccess accepts only status "1"; getErrorCode reduces the server error code to its last three
 * digits, getErrorMessage maps that number through a switch to a string resource, and
 * showErrorMessage passes any non-empty message to LayoutUtil. handleErrorResponse chains these,
 * so callers get true whenever the response failed, whether or not a message was shown.
 */
package jp.co.solnevan.mtl.cameran.android.util;

import android.content.Context;
import android.text.TextUtils;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.LayoutUtil;

public class ApiErrorHandler {
	
	/**
	 * Means no usable code: getErrorCode returns it on any parse failure and for codes ending in
	 * 000, and getErrorMessage then produces no message.
	 */
	public static final int ERR_COMMON  = 0;
	
	/**
	 * Each constant equals the last three digits of a server error code read as a number, e.g. a
	 * code ending in 057 becomes 57 and matches ERR_057.
	 */
	public static final int ERR_003   =3;
	public static final int ERR_004   =4;
	public static final int ERR_005   =5;
	public static final int ERR_012   =12;
	
	public static final int ERR_024   =24;
	public static final int ERR_028   =28;
	public static final int ERR_042   =42;
	public static final int ERR_050   =50;
	public static final int ERR_051   =51;
	public static final int ERR_054   =54;
	
	public static final int ERR_056   =56;
	public static final int ERR_057   =57;
	public static final int ERR_058   =58;

	public static final int ERR_059   =59;
	

	public static final int ERR_060   =60;
	public static final int ERR_061   =61;
	

	public static final int ERR_064   =64;
    public static final int ERR_065   =65;

    public static final int ERR_075   =75;
    public static final int ERR_076   =76;
    public static final int ERR_077   =77;

    public static final int ERR_078   =78;
    public static final int ERR_079   =79;

	
	
    public static final int ERR_094   =94;
    public static final int ERR_095   =95;

    public static final int ERR_105   =105;
    
    public static final int ERR_113   =113;
    
    public static final int ERR_137   =137;
    public static final int ERR_138   =138;
    public static final int ERR_139   =139;
    public static final int ERR_140   =140;
    public static final int ERR_142   =142;
    public static final int ERR_144   =144;
    public static final int ERR_145   =145;
    
    public static final int ERR_150   =150;
    public static final int ERR_151   =151;
    public static final int ERR_152   =152;
	

  /** エラーかどうか判定するする
	 * @param res
	 * @return true:エラーあり false:エラーなし
	 */
	public static boolean handleErrorResponse(Context context,ApiResponseDto res){
		// A null response or any status other than "1" counts as failure, and the result is then
		// true because showErrorMessage always returns true.
		if (!isSuccess(res)) {
			return showErrorMessage(context,res);
		}
		return false;				
	}	
	
	
	/**
	 * サーバーがレスポンスを返却し処理が成功したか判定します
	 * @param res
	 * @return true:成功
	 */
	public static boolean isSuccess(ApiResponseDto res){
		
		// The status is compared as the exact string "1", so a null status or "01" is not success.
		if(res != null && "1".equals(res.status)){
			return true;
		}
		return false;

	}
	
	 /**	
	  * サーバレスポンスのエラーコード末尾3桁を数値で取得する
	  * @param res
	  * @return エラーコード(取得できない場合は0)
	  */
	 public static int getErrorCode(ApiResponseDto res){ 
			int errCode = ERR_COMMON;
			try{
				 // Any failure here, such as a null response, error or code, a code shorter than
				 // three characters, or non-digit last characters, is caught and gives ERR_COMMON.
				 // Example: "E10042" yields substring "042", parsed as 42.
				 String strErrorCode = res.error.code;
				 errCode =  Integer.parseInt(strErrorCode.substring(strErrorCode.length()-3));
			}catch(Exception e){
				return ERR_COMMON;
			}
			return errCode;
	 }	 
	 
	 /**
	  * サーバのエラーコードからエラーメッセージを表示する
	  *
      * @return 常にtrue
	  */
	 public static boolean showErrorMessage(Context context,ApiResponseDto res){
		// With a null context nothing is shown, yet true is still returned so callers treat the
		// response as failed.
		if (context != null) {
		
			String strResponse = ApiErrorHandler.getErrorMessage(context, res);
			// An empty or null message, as getErrorMessage gives for unparseable codes, shows
			// nothing.
			if (!TextUtils.isEmpty(strResponse)) {
				LayoutUtil.setContentLayoutByName(context,strResponse);
			}	
		}
		return true;
	 }
	 
		/**
		 * サーバのエラーコードからエラーメッセージを表示する
		 * 
		 * 表示せず、メッセージのみを返す
		 */	
		public static String getErrorMessage(Context context,ApiResponseDto res) {
			// Null is returned for a null context or ERR_COMMON, so callers must handle a null
			// message.
			String strResponse  = null;
			if (context != null) {				
				// getErrorCode turns every parse failure into ERR_COMMON, so the switch below only
				// sees codes that parsed to a nonzero number.
				int  errCode = getErrorCode(res);
				// エラーコードが取得できない場合はメッセージなし
				if (errCode != ERR_COMMON) {
		        switch (errCode) {		            
		            case ERR_COMMON:
		            	strResponse = context.getString(R.string.msg_try_again);
		                break;
		                
		            case  ERR_003:
		            	strResponse = context.getString(R.string.msg_sns_server_err_003); 
		                break;
		            case  ERR_004:
		            	strResponse = context.getString(R.string.msg_sns_server_err_004); 
		                break;
		            case  ERR_005:
		            	strResponse = context.getString(R.string.msg_sns_server_err_005); 
		                break;
		            case  ERR_012:
		            	strResponse = context.getString(R.string.msg_sns_server_err_012); 
		                break;		                
		                
		            case  ERR_024:
		            	strResponse = context.getString(R.string.msg_err_024); 
		                break;	
		            case  ERR_028:
		            	strResponse = context.getString(R.string.msg_sns_server_err_028); 
		                break;	
		                
		            // Codes 042 and 095 share one message, as do 094 with 057, 050 with 051, and
		            // 078 with 079; 054, 144 and 145 all use msg_err_000.
		            case  ERR_042:
		            case  ERR_095:
		            	strResponse = context.getString(R.string.msg_sns_server_err_042); 
		                break;
		            case  ERR_094:
		            case  ERR_057:
		            	strResponse = context.getString(R.string.msg_sns_server_err_057); 
		                break;		                
		                
		            case  ERR_050:
		            case  ERR_051:
		            	strResponse = context.getString(R.string.msg_err_050_051); 
		                break;	
		                
		            case  ERR_054:
		            	strResponse = context.getString(R.string.msg_err_000); 
		                break;	
		                
		            case  ERR_056:
		            	strResponse = context.getString(R.string.msg_err_056); 
		                break;		                
		                
		            case  ERR_058:
		            	strResponse = context.getString(R.string.msg_err_058); 
		                break;	
		                
		            case  ERR_059:
		            	strResponse = context.getString(R.string.msg_err_059); 
		                break;	
		                
		            case  ERR_060:
		            	strResponse = context.getString(R.string.msg_err_060); 
		                break;		                

		            case  ERR_061:
		            	strResponse = context.getString(R.string.msg_err_061); 
		                break;		                

		            case  ERR_064:
		            	strResponse = context.getString(R.string.msg_err_064); 
		                break;		                

		            case  ERR_065:
		            	strResponse = context.getString(R.string.msg_err_065); 
		                break;		                
		                

		            case  ERR_075:
		            	strResponse = context.getString(R.string.msg_err_075); 
		                break;		                
		            case  ERR_076:
		            	strResponse = context.getString(R.string.msg_err_076); 
		                break;		                
		            case  ERR_077:
		            	strResponse = context.getString(R.string.msg_err_077); 
		                break;		                		                
		                
		                
		            case  ERR_105:
		            	strResponse = context.getString(R.string.msg_err_105); 
		                break;		                
		                
		            case  ERR_113:
		            	strResponse = context.getString(R.string.msg_sns_server_err_113);
		                break;		                
		            	
		            case  ERR_078:
		            case  ERR_079:
		            	strResponse = context.getString(R.string.msg_sns_block_operation_blocked);
		                break;		                
		                
		                
		            case  ERR_137:
		            	strResponse = context.getString(R.string.msg_err_137);
		                break;			                
		            case  ERR_138:
		            	strResponse = context.getString(R.string.msg_err_138);
		                break;			                
		            case  ERR_139:
		            	strResponse = context.getString(R.string.msg_err_139);
		                break;			                
		            case  ERR_140:
		            	strResponse = context.getString(R.string.msg_err_140);
		                break;			                
		            case  ERR_142:
		            	strResponse = context.getString(R.string.msg_err_142);
		                break;			                
		            case  ERR_144:
		            case  ERR_145:
		            	strResponse = context.getString(R.string.msg_err_000); 
		                break;	
		                
		                 
		            case  ERR_150:
		                strResponse = context.getString(R.string.msg_err_150);
		                break;		               
		            case  ERR_151:
		                strResponse = context.getString(R.string.msg_err_151);
		                break;		               
		            case  ERR_152:
		                strResponse = context.getString(R.string.msg_err_152);
		                break;		    		                

		            default:
		            	
		    			// Any other nonzero code lands here, and the full server code string, not
		    			// just its last three digits, is formatted into the default message.
		    			if(res.error != null){
		    				strResponse = context.getString(R.string.msg_sns_server_err_default,res.error.code);	
		    			}else{
		    				strResponse = context.getString(R.string.msg_try_again);
		    			}
		    			
		                break;
		        }			
				}
			}
			return strResponse;
		}	   
	 

	
}

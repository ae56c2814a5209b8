/*
 * Shows long toasts and turns map-service result codes into readable Chinese messages. showerror
 * matches each known code and throws an AMapException with its message. The method's own catch
 * then toasts that message and writes it to the log. Codes not listed get a generic "查询失败：" toast
 * with the number. Logging prints a block of lines under TAG, with an 80-character "=" divider
 * that the static block builds once when the class loads.
 */
package com.az.kycfdc.tool;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.amap.api.services.core.AMapException;

/**
 * Toast工具类
 */

public class ToastUtil {
	static final String BOARD_CHAR = "|";
	static final String LINE_CHAR = "=";
	static final int LENGTH = 80;
	/**
	 * This holds the 80 "=" characters built in the static block. It is not final, because it is
	 * assigned there.
	 */
	static String LINE;
	
	static{
		StringBuilder sb = new StringBuilder();
		for(int i=0; i<LENGTH; i++){
			sb.append(LINE_CHAR);
		}
		LINE = sb.toString();
	}
	
    public static void show(Context mContext, String text) {
        Toast.makeText(mContext, text, Toast.LENGTH_LONG).show();
    }

    public static void show(Context mContext, int resId) {
        Toast.makeText(mContext, resId, Toast.LENGTH_LONG).show();
    }
	
	public static final String TAG = "AMAP_ERROR";
	/**
	 * The thrown exception never leaves this method, because the catch below handles it. For
	 * example, rCode 1002 throws, is caught, toasts its message, and calls logError with that
	 * message and 1002.
	 */
	public static void showerror(Context context,int rCode) {
		try {
			// These four codes are tested before the switch but end the same way as its cases.
			if (rCode == 2100) {
				throw new AMapException("找不到对应的userid信息,请检查您提供的userid是否存在");
			} else if (rCode == 2101) {
				throw new AMapException("App key未开通“附近”功能,请注册附近KEY");
			} else if (rCode == 4000) {
				throw new AMapException("短串分享认证失败");
			} else if (rCode == 4001) {
				throw new AMapException("短串请求失败");
			} else {
				// Every case throws, so no case falls through to the next, and none needs a break.
				switch (rCode) {
	
				case 1001:
					throw new AMapException("用户签名未通过");
				case 1002:
					throw new AMapException("用户key不正确或过期");
				case 1003:
					throw new AMapException("请求服务不存在");
				case 1004:
					throw new AMapException("访问已超出日访问量");
				case 1005:
					throw new AMapException("用户访问过于频繁");
				case 1006:
					throw new AMapException("用户IP无效");
				case 1007:
					throw new AMapException("用户域名无效");
				case 1008:
					throw new AMapException("用户MD5安全码未通过");
				case 1009:
					throw new AMapException("请求key与绑定平台不符");
				case 1010:
					throw new AMapException("IP访问超限");
				case 1011:
					throw new AMapException("服务不支持https请求");
				case 1012:
					throw new AMapException("权限不足，服务请求被拒绝");
				case 1013:
					throw new AMapException("开发者删除了key，key被删除后无法正常使用");
				case 1806:
					throw new AMapException("http或socket连接失败 - ConnectionException");
	
				case 1100:
					throw new AMapException("请求服务响应错误");
				case 1101:
					throw new AMapException("引擎返回数据异常");
				case 1102:
					throw new AMapException("服务端请求链接超时");
				case 1103:
					throw new AMapException("读取服务结果超时");
	
				case 1200:
					throw new AMapException("请求参数非法");
				case 1201:
					throw new AMapException("缺少必填参数");
				case 1202:
					throw new AMapException("请求协议非法");
				case 1203:
					throw new AMapException("其他未知错误");
	
				case 1800:
					throw new AMapException("没有对应的错误");
				case 1801:
					throw new AMapException("协议解析错误 - ProtocolException");
				case 1802:
					throw new AMapException("socket 连接超时 - SocketTimeoutException");
				case 1803:
					throw new AMapException("url异常 - MalformedURLException");
				case 1804:
					throw new AMapException("未知主机 - UnKnowHostException");
	
				case 1900:
					throw new AMapException("未知错误");
				case 1901:
					throw new AMapException("无效的参数 - IllegalArgumentException");
				case 1902:
					throw new AMapException("IO 操作异常 - IOException");
				case 1903:
					throw new AMapException("空指针异常 - NullPointException");
	
				case 2000:
					throw new AMapException("tableID格式不正确不存在");
				case 2001:
					throw new AMapException("ID不存在");
				case 2002:
					throw new AMapException("服务器维护中");
				case 2003:
					throw new AMapException("key对应的tableID不存在");
	
				case 2200:
					throw new AMapException("已开启自动上传");
				case 2201:
					throw new AMapException("USERID非法");
				case 2202:
					throw new AMapException("NearbyInfo对象为空");
				case 2203:
					throw new AMapException("两次单次上传的间隔低于7秒");
				case 2204:
					throw new AMapException("Point为空，或与前次上传的相同");
	
				case 3000:
					throw new AMapException("规划点（包括起点、终点、途经点）不在中国陆地范围内");
				case 3001:
					throw new AMapException("规划点（起点、终点、途经点）附近搜不到路");
				case 3002:
					throw new AMapException("路线计算失败，通常是由于道路连通关系导致");
				case 3003:
					throw new AMapException("起点终点距离过长");
				// For example, rCode 0 or 9999 reaches here. It toasts "查询失败：0" or "查询失败：9999"
				// directly and logs it without going through the catch.
				default:// 其他错误

					Toast.makeText(context,
									 "查询失败：" + rCode,
									Toast.LENGTH_LONG).show();
					logError("查询失败", rCode);
					break;
				}
			}
		} catch (Exception e) {
			Toast.makeText(context, e.getMessage(),Toast.LENGTH_LONG)
					.show();
			logError(e.getMessage(), rCode);
		}
	}
	
	/**
	 * Each print call writes one info-level line. The block is the divider, a title, the divider
	 * again, the message and code, help text, and a closing divider.
	 */
	private static void logError(String info, int errorCode){
		print(LINE);
		print("                                   错误信息                                     ");
		print(LINE);
		
		print(info);
		print("错误码: "+errorCode);
		
		print("                                                                               ");
		print("如果需要更多信息，请根据错误码到以下地址进行查询");
		print("  http://lbs.amap.com/api/android-sdk/guide/map-tools/error-code/");
		print("如若仍无法解决问题，请将全部log信息提交到工单系统，多谢合作");

		print(LINE);
		
	}
	
	
	/**
	 * Frames text in rows 80 characters wide. Text shorter than 78 characters is padded with
	 * spaces between "|" borders. Longer text is cut at 78 characters and the rest is handled
	 * recursively. For example, 100 characters give a 78-character row, then the 22-character
	 * remainder padded with 56 spaces. Exactly 78 characters give one full row, then an all-space
	 * row for the empty remainder.
	 */
	private static void printLog(String info){
		if(info.length() < LENGTH-2){
			StringBuilder sb = new StringBuilder();
			sb.append(BOARD_CHAR);
			sb.append(info);
			
			for(int i=0; i<LENGTH-2-info.length(); i++){
				sb.append(" ");
			}
			sb.append(BOARD_CHAR);
			print(sb.toString());
		}else{
			String sub = info.substring(0, LENGTH-2);
			print(BOARD_CHAR+sub+BOARD_CHAR);
			printLog(info.substring(LENGTH-2));
		}
	}
    
    private static void print(String value){
    	Log.i(TAG,value);
    }


}

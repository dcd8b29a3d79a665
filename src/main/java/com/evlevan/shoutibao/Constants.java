/*
 * Holds process-wide static values. The screen size is filled in at run time and read by the
 * activities to scale their layouts. The class also keeps a network flag, server base addresses,
 * format templates for request URLs, the database file name and a device token for push messages.
 */
package com.evlevan.shoutibao;

public class Constants
{

	public static int displayWidth;    			//  手机屏幕宽
	public static int displayHeight;    		//  手机屏幕高	
	public static boolean HasNet = false;
	public static String BaseUri = "http://testapi.example/";  // 测试服务器			
	
	public static String BasePOSTUri = "http://media.example/";				//  图片上传服务器
	public static String VideoUri = "http://www.example/video_list.php";	
	public static String VideoFreeUri = "http://www.example/video_freelist.php";
	/**
	 * This is a String.format template: three %d ints (subject, period, paper) followed by a %s
	 * token.
	 */
	public static String PaperUri = "http://testapi.example/paper/queslist?subjectId=%d&periodId=%d&paperId=%d&token=%s";
	/**
	 * The arguments must follow this order and type: six ints, then year, number and token as
	 * strings. A mismatch makes String.format throw.
	 */
	public static String TestUri = "http://testapi.example/question/queslist?subjectId=%d&periodId=%d&typeId=%d&cateID=%d&quesDiff=%d&quesType=%d&quesYear=%s&quesNum=%s&token=%s";
	
	public static String DBName = "stb.db";
	public static String DEVICE_TOKEN = "";		// 用来接收手机推送设备Id
	
	public static class SystemConfig
	{					
		public static String APP_VERNAME = "";		
	}
	public static class FileRoot
	{
		public static String Root = "";
	}
}

/*
 * Public static fields hold process-wide settings that any code can change: a service host,
 * identifiers, a key and a shared list.
 */
package com.evrifen.djsongmixer.moreapps;

import java.util.ArrayList;

public class Apis {
	public static String Host = "http://moreapps.example/diversity/service/app_link/";
	public static String GLOB_ID = "YOUR_APP_ID";
	public static String DEVICE_ID = "";
	public static String APIKEY = "YOUR_API_KEY";
	/**
	 * Only one list exists per process, and nothing here fills it, so it starts empty.
	 */
	public static ArrayList<MoreHolder> apps_list = new ArrayList<MoreHolder>();
	
	public static String PRIVACY_POLICY = "";
	public static String MORE_APPS = "";
}

/*
 * Gson models for the version check call. VersionCheckData reads the response's data object, and
 * Input is filled through setters and serialized as the request body.
 */
package com.zenvivel.hgame.model;

/**
 * 版本检查接口的请求与返回
 */
public class VersionCheck
{
	public VersionCheckData data;

	public static class VersionCheckData
	{
		private int isNew;

		private String updateurl;

		private String xwalk_url;

		/**
		 * Public and read directly, unlike updateurl, which has a getter. The two map to different
		 * JSON keys.
		 */
		public String update_url;

		public int getIsNew()
		{
			return isNew;
		}

		public String getUpdateurl()
		{
			return updateurl;
		}

		public String getXwalk_url()
		{
			return xwalk_url;
		}
	}

	public static class Input
	{
		private int appid;

		private String applicationversion;

		private int gameid;

		private String type;

		public void setAppid(int appid)
		{
			this.appid = appid;
		}

		public void setApplicationversion(String applicationversion)
		{
			this.applicationversion = applicationversion;
		}

		public void setGameid(int gameid)
		{
			this.gameid = gameid;
		}

		public void setType(String type)
		{
			this.type = type;
		}
	}
}

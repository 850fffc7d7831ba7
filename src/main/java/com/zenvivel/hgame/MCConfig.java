/*
 * Process-wide singleton holding the micro client settings read from config.xml: the root
 * element's attributes, share entries keyed by name, and free-form named settings. Fields are
 * package-private so MCConfigXmlParser in the same package fills them directly, and other code
 * reads them through getters. Until parse has run, the getters return null and getString returns
 * its default.
 */
package com.zenvivel.hgame;

import java.util.HashMap;
import java.util.Map;

/**
 * 微客户端配置，由 MCConfigXmlParser 从 res/xml/config.xml 读入
 */
public class MCConfig
{
	/**
	 * One share entry. MCConfigXmlParser fills it and stores it in shareItems under the element's
	 * name attribute.
	 */
	public static class MCShareItem
	{
		String id;

		String key;

		String callback;

		String scope;

		public String getId()
		{
			return id;
		}

		public String getKey()
		{
			return key;
		}

		public String getCallback()
		{
			return callback;
		}

		public String getScope()
		{
			return scope;
		}
	}

	private static final MCConfig INSTANCE = new MCConfig();

	String mcName;

	String mcAppVersion;

	String mcGameId;

	String mcAppId;

	String mcCoreType;

	String mcOpenGameType;

	String mcIndexUrl;

	String iconName;

	String iconSuffix;

	String iconType;

	/**
	 * Keyed by a share element's name attribute. A later element with the same name replaces the
	 * earlier one.
	 */
	final Map<String, MCShareItem> shareItems = new HashMap<String, MCShareItem>();

	final Map<String, String> settings = new HashMap<String, String>();

	public static MCConfig getInstance()
	{
		return INSTANCE;
	}

	public String getMcName()
	{
		return mcName;
	}

	public String getMcAppVersion()
	{
		return mcAppVersion;
	}

	public String getMcGameId()
	{
		return mcGameId;
	}

	public String getMcAppId()
	{
		return mcAppId;
	}

	public String getMcCoreType()
	{
		return mcCoreType;
	}

	public String getMcOpenGameType()
	{
		return mcOpenGameType;
	}

	public String getMcIndexUrl()
	{
		return mcIndexUrl;
	}

	public String getIconName()
	{
		return iconName;
	}

	public String getIconSuffix()
	{
		return iconSuffix;
	}

	public String getIconType()
	{
		return iconType;
	}

	public MCShareItem getShareItem(String name)
	{
		return shareItems.get(name);
	}

	public String getString(String name, String defaultValue)
	{
		String value = settings.get(name);
		// A setting whose value attribute was absent is stored as null, so it also yields
		// defaultValue. For example, getString("wdjAppKey", "0") gives "0" when the setting is
		// unset.
		return value != null ? value : defaultValue;
	}
}

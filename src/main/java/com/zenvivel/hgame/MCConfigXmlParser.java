/*
 * Fills the MCConfig singleton from the compiled config.xml resource in one pass of the pull
 * parser. Each start tag is matched by name alone, whatever its nesting: config sets the top-level
 * attributes, share adds an MCShareItem, setting adds a name/value pair, and any other tag is
 * skipped. parse has to run before code that reads MCConfig, such as WandoujiaLoginHandler.init,
 * or that code sees nulls and defaults.
 */
package com.zenvivel.hgame;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.zenvivel.hgame.wdj.R;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * 解析 res/xml/config.xml：根节点 config 的属性是微客户端信息，
 * share 节点是分享配置，setting 节点是其他命名配置（如 apkUpdateUrl）
 */
public class MCConfigXmlParser
{
	private static final String TAG = "MCConfigXmlParser";

	public void parse(Context context)
	{
		MCConfig config = MCConfig.getInstance();
		// Clearing first makes a repeated parse replace the maps rather than merge into them. The
		// scalar fields are overwritten only when a config tag is found again.
		config.shareItems.clear();
		config.settings.clear();
		XmlResourceParser parser = context.getResources().getXml(R.xml.config);
		try
		{
			// Starts from the current event (START_DOCUMENT for a fresh parser) and advances with
			// next() until END_DOCUMENT.
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next())
			{
				if (event != XmlPullParser.START_TAG)
				{
					continue;
				}
				String tag = parser.getName();
				if ("config".equals(tag))
				{
					// getAttributeValue returns null for a missing attribute, so a field absent
					// from the XML becomes null here.
					config.mcName = parser.getAttributeValue(null, "name");
					config.mcAppVersion = parser.getAttributeValue(null, "appVersion");
					config.mcGameId = parser.getAttributeValue(null, "gameId");
					config.mcAppId = parser.getAttributeValue(null, "appId");
					config.mcCoreType = parser.getAttributeValue(null, "coreType");
					config.mcOpenGameType = parser.getAttributeValue(null, "openGameType");
					config.mcIndexUrl = parser.getAttributeValue(null, "indexUrl");
					config.iconName = parser.getAttributeValue(null, "iconName");
					config.iconSuffix = parser.getAttributeValue(null, "iconSuffix");
					config.iconType = parser.getAttributeValue(null, "iconType");
				}
				else if ("share".equals(tag))
				{
					MCConfig.MCShareItem item = new MCConfig.MCShareItem();
					item.id = parser.getAttributeValue(null, "id");
					item.key = parser.getAttributeValue(null, "key");
					item.callback = parser.getAttributeValue(null, "callback");
					item.scope = parser.getAttributeValue(null, "scope");
					// A share element without a name is stored under the null key, which HashMap
					// allows.
					config.shareItems.put(parser.getAttributeValue(null, "name"), item);
				}
				else if ("setting".equals(tag))
				{
					config.settings.put(parser.getAttributeValue(null, "name"),
					        parser.getAttributeValue(null, "value"));
				}
			}
		}
		catch (XmlPullParserException e)
		{
			// A parse error is only logged. Whatever was read before it stays in MCConfig, so the
			// config may be partly filled.
			Log.e(TAG, "config.xml", e);
		}
		catch (IOException e)
		{
			Log.e(TAG, "config.xml", e);
		}
		finally
		{
			// Releases the resource parser on every path, including after an exception.
			parser.close();
		}
	}
}

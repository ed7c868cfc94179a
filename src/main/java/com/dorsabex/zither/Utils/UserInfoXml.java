/*
 * Converts the user's ConfData to and from its XML file with the platform pull parser and
 * serializer; both methods take over the stream and close it whether or not they succeed.
 */
package com.dorsabex.zither.Utils;

import android.util.Xml;

import com.dorsabex.zither.bean.ConfData;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes the user's config file, a small XML file:
 * {@code <config><nickName>..</nickName><photoPath>..</photoPath></config>}.
 * An empty file reads as an empty config.
 */
public class UserInfoXml {

	public static ConfData readUserInfo(InputStream in) throws Exception {
		ConfData config = new ConfData();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			// Walks every parse event and acts only on start tags; elements that are absent keep
			// ConfData's empty-string defaults, and unknown tags are skipped.
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event != XmlPullParser.START_TAG) {
					continue;
				}
				if ("nickName".equals(parser.getName())) {
					// nextText reads the element's text and leaves the parser on its end tag, so
					// the loop goes on after the element.
					config.nickName = parser.nextText();
				} else if ("photoPath".equals(parser.getName())) {
					config.photoPath = parser.nextText();
				}
			}
		} finally {
			in.close();
		}
		return config;
	}

	public static void writeUserInfo(ConfData config, OutputStream out) throws Exception {
		try {
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(out, "UTF-8");
			serializer.startDocument("UTF-8", true);
			serializer.startTag(null, "config");
			serializer.startTag(null, "nickName").text(config.nickName).endTag(null, "nickName");
			serializer.startTag(null, "photoPath").text(config.photoPath).endTag(null, "photoPath");
			serializer.endTag(null, "config");
			serializer.endDocument();
		} finally {
			out.close();
		}
	}
}

/*
 * Resolves the distribution channel string once per process and keeps it in a static cache. On a
 * cache miss it tries several sources in order: a value saved in shared preferences,
 * ChannelProvider, the first column of a content provider query, TicketStore, and finally a
 * meta-data value parsed from another installed package's binary manifest. The first non-empty
 * answer is written back to preferences, so later launches stop at the first step. When every
 * source is empty, "default" is returned and cached in memory but not saved.
 */
package com.selrovan.usersdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;

class ChannelUtils {
    /**
     * Process-wide memo of the resolved channel. Only getChannel sets it, and nothing here clears
     * it.
     */
    private static String channelCache;

    static String getChannel(Context context) {
        String channelNoFilter = channelCache;
        if (!TextUtils.isEmpty(channelNoFilter)) {
            return channelNoFilter;
        }

        channelNoFilter = resolveChannel(context);
        if (TextUtils.isEmpty(channelNoFilter)) {
            channelNoFilter = "default";
        }

        LogUtils.d(String.format("channel: %s", channelNoFilter));

        channelCache = channelNoFilter;
        return channelNoFilter;
    }

    private static synchronized String resolveChannel(Context context) {
        // A previously saved value wins over every other source, so once a channel is saved it no
        // longer changes, even if the other sources later report something different.
        String channelNo = readSavedChannel(context);
        if (!TextUtils.isEmpty(channelNo)) {
            return channelNo;
        }

        channelNo = readStoredChannel(context);
        if (TextUtils.isEmpty(channelNo)) {
            channelNo = queryChannelProvider(context);
        }
        if (TextUtils.isEmpty(channelNo)) {
            channelNo = TicketStore.getChannel();
        }
        if (TextUtils.isEmpty(channelNo)) {
            channelNo = readChannelFromManifest(context);
        }

        // Only a non-empty result is persisted, so when no source answered, a later process
        // retries all of them.
        if (!TextUtils.isEmpty(channelNo)) {
            saveChannel(context, channelNo);
        }

        return channelNo;
    }

    private static String readSavedChannel(Context context) {
        return SpUtils.getString(context, "yyh_saved_channel_no", "");
    }

    private static void saveChannel(Context context, String channel) {
        SpUtils.putString(context, "yyh_saved_channel_no", channel);
    }

    private static String readStoredChannel(Context context) {
        return ChannelProvider.getInstance(context).getChannel();
    }

    private static String queryChannelProvider(Context context) {
        // Returns null when the provider is absent (null cursor) or has no rows. Otherwise it
        // returns the first column of the first row, and the cursor is closed in either case.
        Cursor cursor = context.getContentResolver().query(Uri.parse("content://com.yingyonghui.provider.PAY"), null, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    private static String readChannelFromManifest(Context context) {
        AssetManager assets;
        try {
            // A package context with code included and security checks ignored gives access to the
            // other package's assets. If that package is not installed, the lookup stops with
            // null.
            assets = context.createPackageContext("com.yingyonghui.market", Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY).getAssets();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }

        // Resources built over the foreign assets let resolveResourceRef turn numeric @ references
        // in manifest attributes into their string values.
        Resources res = new Resources(assets, context.getResources().getDisplayMetrics(), null);
        XmlResourceParser parser;
        try {
            parser = assets.openXmlResourceParser("AndroidManifest.xml");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        String xmlText = parseManifestXml(parser, res);
        parser.close();
        int len = xmlText.length();
        String keyWord = "SELROVAN_CHANNEL";
        int begin = xmlText.indexOf(keyWord);
        if (begin < 0) {
            return null;
        }
        // Skipping one character past the keyword also skips its closing quote. For text like
        // name="<keyword>" followed by value="abc", the next quote opens the value, and the
        // substring up to the following quote is abc.
        String rest = xmlText.substring(begin + keyWord.length() + 1, len);
        int openQuote = rest.indexOf("\"");
        rest = rest.substring(openQuote + 1, rest.length());
        int closeQuote = rest.indexOf("\"");
        // Null when either quote is missing after the keyword.
        if (openQuote < 0 || closeQuote < 0) {
            return null;
        }

        return rest.substring(0, closeQuote);
    }

    /**
     * Walks the parser's tokens and rebuilds an indented text form of the XML, so the channel can
     * be found by plain string search. Any exception is printed, and the text gathered so far is
     * still returned.
     */
    private static String parseManifestXml(XmlResourceParser xml, Resources res) {
        StringBuffer tags = new StringBuffer();
        try {
            int token = xml.getEventType();
            int depth = 0;
            while (token != XmlPullParser.END_DOCUMENT) {
                switch (token) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.COMMENT:
                        tags.append("<!--").append(xml.getText()).append("-->");
                        break;
                    case XmlPullParser.START_TAG:
                        // Depth rises before a start tag is indented and falls before its end tag
                        // is indented, so both line up; a top-level tag gets one space.
                        depth++;
                        tags.append("\n");
                        appendIndent(tags, depth);
                        tags.append("<").append(xml.getName());
                        tags.append(buildAttributes(xml, res));
                        tags.append(">");
                        break;
                    case XmlPullParser.TEXT:
                        tags.append("").append(xml.getText());
                        break;
                    case XmlPullParser.END_TAG:
                        depth--;
                        tags.append("\n");
                        appendIndent(tags, depth);
                        tags.append("</").append(xml.getName()).append(">");
                        break;
                    case XmlPullParser.PROCESSING_INSTRUCTION:
                        tags.append("<?").append(xml.getText()).append("?>");
                        break;
                    case XmlPullParser.CDSECT:
                        tags.append("<!CDATA[").append(xml.getText()).append("]]>");
                        break;
                }
                token = xml.nextToken();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return tags.toString();
    }

    private static void appendIndent(StringBuffer tags, int depth) {
        if (tags == null) {
            return;
        }
        for (int i = 0; i < depth; i++) {
            tags.append(" ");
        }
    }


    /**
     * Each attribute becomes a new line of the form name="value", with @ references resolved.
     * readChannelFromManifest's quote search depends on this layout.
     */
    private static CharSequence buildAttributes(XmlResourceParser xml, Resources res) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < xml.getAttributeCount(); i++) {
            sb.append("\n").append(xml.getAttributeName(i)).append("=\"")
                    .append(resolveResourceRef(xml.getAttributeValue(i), res)).append("\"");
        }
        return sb;
    }

    private static String resolveResourceRef(String value, Resources res) {
        // Only values starting with @ are treated as references. "@123" is parsed and looked up.
        // "@string/x" fails to parse, and an unknown id throws a RuntimeException; in both cases
        // the raw value is kept.
        if (value != null && value.startsWith("@") && res != null) {
            String resId = value.substring(1);
            try {
                return res.getString(Integer.parseInt(resId));
            } catch (NumberFormatException ex) {
                return value;
            } catch (RuntimeException ex) {
                return value;
            }
        }
        return value;
    }
}

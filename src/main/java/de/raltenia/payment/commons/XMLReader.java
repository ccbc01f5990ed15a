/*
 * Loads reference data into static fields. initMaps parses two XML assets into HashMaps through
 * parse, reads the country code list with PropertyListParser, and hands the card scheme mapping
 * from an ExternalResourceCache to CardScheme.init. parse walks a plist-style document with a pull
 * parser, tracking the current map, array and key, while a stack of parent maps lets each nested
 * dict return to its parent. Parse errors are printed and swallowed, so a bad asset leaves a
 * partly filled or empty map and raises no exception.
 */
package de.raltenia.payment.commons;

import android.content.Context;
import android.util.Xml;

import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;

import de.raltenia.payment.logic.cards.CardScheme;
import de.raltenia.payment.resources.ExternalResourceCache;
import de.raltenia.payment.resources.ResourceException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * This class is used to create the different hashmaps by reading in the corresponding xml files
 */
public class XMLReader {
    /**
     * Each map also serves as the lock for its own initialization.
     */
    private static HashMap<String, Object> mBlzToBanknamePlistHashMap = new HashMap<String, Object>();
    private static HashMap<String, Object> mPanToBlzPlistHashMap = new HashMap<String, Object>();
    private static NSObject mCountryCodeList;

    private static void initBlzToBanknamePlistHashMap(Context context)
            throws IOException {
        synchronized (mBlzToBanknamePlistHashMap) {
            // A filled map makes later calls skip the asset; a map that parsed empty is read again
            // on the next call.
            if (mBlzToBanknamePlistHashMap.isEmpty()) {
                InputStream istr = context.getAssets().open("de_bank.xml");
                try {
                    parse(istr, mBlzToBanknamePlistHashMap);
                } finally {
                    istr.close();
                }
            }
        }

    }

    private static void initCardSchemes(ExternalResourceCache store) throws ResourceException, IOException {
        synchronized (CardScheme.class) {
            try {
                // Only XmlPullParserException is caught here; ResourceException and IOException
                // reach the caller of initMaps.
                CardScheme.init(store.getCardSchemeMappingRaw());
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }
        }
    }

    private static void initCountries(Context context) throws IOException {
        // Unlike the maps, the country list is parsed again on every call; if parsing fails, the
        // previous list is kept because the assignment never happens.
        InputStream istr = context.getAssets().open("country_codes.xml");

        try {
            mCountryCodeList = PropertyListParser.parse(istr);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            istr.close();
        }
    }

    /**
     * Init the maps with the models
     */
    public static void initMaps(Context context, ExternalResourceCache store) throws IOException, ResourceException {
        // The steps run in this order, and an IOException in one skips all later ones.
        initPanToBlzPlistHashMap(context);
        initBlzToBanknamePlistHashMap(context);
        initCountries(context);
        initCardSchemes(store);
    }

    private static void initPanToBlzPlistHashMap(final Context context)
            throws IOException {
        synchronized (mPanToBlzPlistHashMap) {
            if (mPanToBlzPlistHashMap.isEmpty()) {
                InputStream istr = context.getAssets().open("pan_blz.xml");
                try {
                    parse(istr, mPanToBlzPlistHashMap);
                } finally {
                    istr.close();
                }
            }
        }
    }


    /**
     * Parses InputStream in Xml-Format, stores its preferences in HashMap.
     *
     * @param inputStream InputStream of Xml
     * @param aMap        Map in which to store Xml-Preferences
     */
    static void parse(InputStream inputStream, HashMap<String, Object> aMap) {
        // Set at the closing plist tag, so parsing stops before END_DOCUMENT.
        boolean done = false;
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(inputStream, null);
            int eventType = parser.getEventType();
            HashMap<String, Object> currentMap = null;
            ArrayList<Object> currentArray = null;
            boolean inArray = false;
            String currentKey = null;
            String tagName;
            int arrayDepth = 0;
            Stack<HashMap<String, Object>> mapsStack = new Stack<HashMap<String, Object>>();
            while ((eventType != XmlPullParser.END_DOCUMENT) && !done) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        tagName = parser.getName();
                        if (tagName.equalsIgnoreCase("dict")) {
                            // The first dict, met before any key, is the root: it becomes aMap,
                            // which is cleared so a reparse does not keep old entries.
                            if (currentKey == null) {
                                currentMap = aMap;
                                currentMap.clear();
                            } else if (inArray) {
                                HashMap<String, Object> newMap = new HashMap<String, Object>();
                                currentArray.add(newMap);
                                mapsStack.push(currentMap);
                                currentMap = newMap;
                            } else {
                                // A nested dict is stored under the last key read, and its parent
                                // is pushed for the matching end tag.
                                HashMap<String, Object> newMap = new HashMap<String, Object>();
                                currentMap.put(currentKey, newMap);
                                mapsStack.push(currentMap);
                                currentMap = newMap;
                            }
                        } else if (tagName.equalsIgnoreCase("key")) {
                            currentKey = parser.nextText();
                        } else if (tagName.equalsIgnoreCase("integer")) {
                            // A non-numeric integer value throws NumberFormatException, which ends
                            // the parse through the outer catch.
                            currentMap.put(currentKey,
                                    Integer.valueOf(parser.nextText()));
                        } else if (tagName.equalsIgnoreCase("string")) {
                            // Only strings directly inside the array, one level below it, go into
                            // the list. E.g. an array at depth 3 takes strings at depth 4, while
                            // strings in a dict inside that array go into that dict.
                            if (inArray && (parser.getDepth() == arrayDepth + 1)) {
                                currentArray.add(parser.nextText());
                            } else {
                                currentMap.put(currentKey, parser.nextText());
                            }
                        } else if (tagName.equalsIgnoreCase("array")) {
                            inArray = true;
                            currentArray = new ArrayList<Object>();
                            currentMap.put(currentKey, currentArray);
                            // The array's depth is recorded for the string check above.
                            arrayDepth = parser.getDepth();
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        tagName = parser.getName();
                        if (tagName.equalsIgnoreCase("dict")) {
                            // The root dict was never pushed, so its end tag finds an empty stack
                            // and leaves currentMap as it is.
                            if (!mapsStack.empty())
                                currentMap = mapsStack.pop();
                        } else if (tagName.equalsIgnoreCase("array")) {
                            inArray = false;
                            currentArray = null;
                        } else if (tagName.equalsIgnoreCase("plist")) {
                            done = true;
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}

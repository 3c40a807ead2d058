/*
 * Downloads the RSS document at the URL given at construction and turns each item element into a
 * map holding its title and link text, keyed by PortadaActivity's DATA_TITLE and DATA_LINK.
 */
package garnonix.com.gvajobsRss;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;

import javax.xml.parsers.DocumentBuilderFactory;

public class Parser1 {
    private final String feedUrl;

    public Parser1(String feedUrl) {
        this.feedUrl = feedUrl;
    }

    // una entrada (título y enlace) por cada <item> del rss, en su orden;
    // null si no se puede leer
    public LinkedList<HashMap<String, String>> parse() {
        // The try-with-resources closes the connection's stream even when parsing or reading an
        // item throws.
        try (InputStream in = new URL(feedUrl).openStream()) {
            NodeList items = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(in).getElementsByTagName("item");
            LinkedList<HashMap<String, String>> entries = new LinkedList<HashMap<String, String>>();
            for (int i = 0; i < items.getLength(); i++) {
                Element item = (Element) items.item(i);
                HashMap<String, String> entry = new HashMap<String, String>();
                entry.put(PortadaActivity.DATA_TITLE, text(item, "title"));
                entry.put(PortadaActivity.DATA_LINK, text(item, "link"));
                entries.add(entry);
            }
            return entries;
        } catch (Exception e) {
            return null;
        }
    }

    private static String text(Element item, String tag) {
        // The search covers descendants at any depth inside this item only, so the channel's own
        // title is never picked up; getTextContent joins all nested text.
        return item.getElementsByTagName(tag).item(0).getTextContent();
    }
}

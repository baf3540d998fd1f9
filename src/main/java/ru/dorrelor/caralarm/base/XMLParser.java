/*
 * Reads XML answers over HTTP in two steps that callers chain. The first fetches the response body
 * as a string, and the second parses that string into a DOM document. Each step returns null on
 * failure, so the caller checks before going on. A third helper reads one element's text from the
 * parsed tree.
 */
package ru.dorrelor.caralarm.base;

import java.io.StringReader;
import java.util.logging.Level;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import ru.dorrelor.caralarm.utils.ErrLogger;

/**
 * Fetches an XML answer and reads it. Failures are logged and give null, so callers need no try.
 */
public class XMLParser {

	public String getXmlFromUrl(String url) {
		try {
			HttpResponse response = new DefaultHttpClient().execute(new HttpGet(url));
			// The UTF-8 argument is only the default: EntityUtils applies it when the response
			// does not name a charset of its own.
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (Exception e) {
			ErrLogger.getLog().log(Level.WARNING, "Error in XMLParser.getXmlFromUrl() " + e.getMessage());
			return null;
		}
	}

	public Document getDomElement(String xml) {
		try {
			// A new default factory is made on every call. Malformed text, or a null string, ends
			// in the catch and yields null.
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			ErrLogger.getLog().log(Level.WARNING, "Error in XMLParser.getDomElement() " + e.getMessage());
			return null;
		}
	}

	/** The text of the first child element of item named str, or "" when there is none. */
	public String getValue(Element item, String str) {
		NodeList nodes = item.getElementsByTagName(str);
		// getElementsByTagName searches all descendants in document order, not only direct
		// children, so the first match at any depth is taken.
		return nodes.getLength() > 0 ? nodes.item(0).getTextContent() : "";
	}
}

/*
 * Stand-in of the CRM REST server for tests (not the real server): the XML documents it sends.
 * Started in-process through CrmServer.start(port, office365) by the tests and by the README's
 * start command.
 */
package crmserver;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

/**
 * A small XML writer and the Base64-of-UTF-16 wrapping the app decodes (Java "UTF-16" writes a
 * big-endian byte order mark, which the app's decoder honours).
 */
class Xml {

	private final StringBuilder mText = new StringBuilder();

	/** Opens an element with attributes given as name, value pairs; empty closes it at once. */
	Xml open(String name, boolean empty, Object... attributes) {
		mText.append('<').append(name);
		for (int i = 0; i + 1 < attributes.length; i += 2) {
			Object value = attributes[i + 1];
			mText.append(' ').append(attributes[i]).append("=\"").append(escape(value == null ? "" : Store.str(value))).append('"');
		}
		mText.append(empty ? "/>" : ">");
		return this;
	}

	/** Opens an element whose attributes are the entries of a map. */
	Xml open(String name, boolean empty, Map<String, String> attributes) {
		Object[] pairs = new Object[attributes.size() * 2];
		int i = 0;
		for (Map.Entry<String, String> e : attributes.entrySet()) {
			pairs[i++] = e.getKey();
			pairs[i++] = e.getValue();
		}
		return open(name, empty, pairs);
	}

	Xml close(String name) {
		mText.append("</").append(name).append('>');
		return this;
	}

	/** An element holding only text. */
	Xml element(String name, Object text) {
		mText.append('<').append(name).append('>').append(escape(text == null ? "" : Store.str(text)))
				.append("</").append(name).append('>');
		return this;
	}

	@Override
	public String toString() {
		return mText.toString();
	}

	/** The document as Base64 of its UTF-16 bytes (with byte order mark). */
	String base64() {
		return Base64.getEncoder().encodeToString(toString().getBytes(StandardCharsets.UTF_16));
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}

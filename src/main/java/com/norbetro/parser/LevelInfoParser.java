/*
 * Builds one Stage from an XML string with a SAX content handler. parse feeds the text to the
 * parser. startElement clears the text buffer, characters collects the element's text, and
 * endElement turns that text into a Stage field, using the element's local name. The Stage lives
 * in a field, so the parsing callbacks share it.
 */
package com.norbetro.parser;

import android.content.Context;

import com.norbetro.model.Stage;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.Charset;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.ParserAdapter;

public class LevelInfoParser extends DefaultHandler {

	StringBuffer text = null;
	Stage stage;
	Context context;

	public LevelInfoParser(Context context) {
		this.context = context;
	}

	public void startElement(String uri, String localName, String name,
			Attributes attributes) {
		text = new StringBuffer();
	}

	public void endElement(String uri, String localName, String name) {

		// The name is matched case-sensitively. Each index element creates a new Stage, so index
		// must come before isLocked and needToUnlock, or they would call methods on a null stage.
		// A later index element throws away the fields set before it.
		if (localName.equals("index")) {
			stage = new Stage();
			stage.setIndex(Integer.valueOf(text.toString()).intValue());
		} else if (localName.equalsIgnoreCase("isLocked")) {
			// Only the exact text "YES" counts as locked; "yes" or " YES" gives false.
			stage.setLocked(text.toString().equals("YES"));
		} else if (localName.equalsIgnoreCase("needToUnlock")) {
			// Integer.valueOf throws NumberFormatException on whitespace or non-numeric text, for
			// example "3 " instead of "3".
			stage.setStarsNeeded(Integer.valueOf(text.toString()).intValue());
		}
	}

	public void characters(char ch[], int start, int length) {
		text.append(ch, start, length);
	}

	/**
	 * The string is encoded as UTF-8 bytes, and the source is declared UTF-8 to match. The method
	 * returns null if no index element was seen, or the previous call's Stage when the handler is
	 * reused.
	 */
	public Stage parse(String xml) throws IOException,
			ParserConfigurationException, SAXException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		SAXParser parser = factory.newSAXParser();
		ParserAdapter adapter = new ParserAdapter(parser.getParser());
		adapter.setContentHandler(this);
		ByteArrayInputStream stream = new ByteArrayInputStream(
				xml.getBytes(Charset.forName("UTF-8")));
		InputSource inputSource = new InputSource(stream);
		inputSource.setEncoding("UTF-8");
		adapter.parse(inputSource);
		return stage;

	}

}

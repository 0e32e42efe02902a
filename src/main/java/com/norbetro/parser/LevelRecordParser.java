/*
 * Builds one GameRecord from an XML string with a SAX content handler. parse feeds the text to the
 * parser. startElement clears the text buffer, characters collects the element's text, and
 * endElement converts that text into a GameRecord field, chosen by the element's local name. The
 * record lives in a field, so the callbacks share it, and the element order in the XML decides
 * when that record is created.
 */
package com.norbetro.parser;

import android.content.Context;

import com.norbetro.model.GameRecord;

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

public class LevelRecordParser extends DefaultHandler {

	StringBuffer text = null;
	GameRecord record;
	Context context;

	public LevelRecordParser(Context context) {
		this.context = context;
	}

	public void startElement(String uri, String localName, String name,
			Attributes attributes) {
		text = new StringBuffer();
	}

	public void endElement(String uri, String localName, String name) {
		// The name is matched case-sensitively, unlike the other names here. isLocked creates the
		// record, so it must come first; any earlier record element would call methods on a null
		// record.
		if (localName.equals("isLocked")) {
			record = new GameRecord();
			record.setLocked(text.toString().equals("YES"));
		} else if (localName.equalsIgnoreCase("bestTimeInMilliSeconds")) {
			// Both this value and the move count are parsed as int, so text above 2147483647
			// throws NumberFormatException.
			record.setBestTime(Integer.valueOf(text.toString()).intValue());
		} else if (localName.equalsIgnoreCase("numOfMoves")) {
			record.setMoves(Integer.valueOf(text.toString()).intValue());
		} else if (localName.equalsIgnoreCase("starsEarned")) {
			record.setStars(Integer.valueOf(text.toString()).intValue());
		} else if (localName.equalsIgnoreCase("levelPast")) {
			// Only the exact text "YES" marks the level as passed.
			record.setLevelPast(text.toString().equals("YES"));
		} else if (localName.equalsIgnoreCase("solvedGameMovesLeft")) {
			record.setMovesLeft(Integer.valueOf(text.toString()).intValue());
		} else if (localName.equalsIgnoreCase("solvedGameTimeLeft")) {
			// This is the only field parsed as long, so a value such as "3000000000" is accepted
			// here but would fail in the int fields above.
			record.setTimeLeft(Long.valueOf(text.toString()).longValue());
		}
	}

	/**
	 * The SAX parser may deliver one element's text in several chunks, so the text is appended,
	 * not replaced.
	 */
	public void characters(char ch[], int start, int length) {
		text.append(ch, start, length);
	}

	public GameRecord parse(String xml) throws IOException,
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
		// The result is null if no isLocked element appeared, or the record from the previous call
		// when this handler is reused.
		return record;

	}

}

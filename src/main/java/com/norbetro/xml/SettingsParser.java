package com.norbetro.xml;

import android.content.Context;

import com.norbetro.model.DataCache;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.ParserAdapter;

/**
 * 
 * Parsing the settings XML.
 *
 */
public class SettingsParser extends DefaultHandler {

	/** the text buffer for parsing */ 
	StringBuffer textBuffer = null;
	
	/** the calling context */
	Context context;

	/** CTOR **/
	public SettingsParser(Context context) {
		this.context = context; 
	}

	/**
	 * Called when the parser reach an opening tag.
	 */
	@Override
	public void startElement(String namespaceURI, String localName, String qName,
			Attributes atts) {

		// create the text buffer for the current element
        textBuffer = new StringBuffer();
	}

	/**
	 * Called when the parser reach a closing tag.
	 */
	@Override
	public void endElement(String namespaceURI, String localName, String qName) {

		// Every element except the root "settings" is stored under its local name with its text.
		// The values read by ShopDialog.updateTextStyles come from here. Child elements reset the
		// buffer, so the file is expected to be flat.
		if (!localName.equals("settings")) {
			DataCache.getInstance(context).put(localName, textBuffer.toString());
		}
	}

	/**
	 * Called when the parser reads a string in an element.
	 */
	@Override
	public void characters(char ch[], int start, int length) {
		// Text can arrive in several chunks per element, so the chunks are appended.
		textBuffer.append(ch, start, length);
	}

	/**
	 * Start parsing the XML file.
	 */
	public void parse() throws IOException, ParserConfigurationException,
			SAXException {

    	SAXParserFactory mySAXParserFactory = SAXParserFactory.newInstance();
    	  
    	SAXParser mySAXParser = mySAXParserFactory.newSAXParser();
    	
	    ParserAdapter pa = new ParserAdapter(mySAXParser.getParser());
	    pa.setContentHandler(this);
	    
	    InputSource is = new InputSource(context.getResources().getAssets().open("settings.xml"));
		is.setEncoding("UTF-8");
		pa.parse(is);
	  	
	}
}

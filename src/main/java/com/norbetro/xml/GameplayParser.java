package com.norbetro.xml;

import android.content.Context;

import com.norbetro.model.GameManager;
import com.norbetro.model.Level;
import com.norbetro.util.PrefManager;

import java.io.IOException;
import java.io.InputStream;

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
 * Parsing the gameplay XML.
 *
 */
public class GameplayParser extends DefaultHandler {

	/** the current level to parse */
	public Level currentLevel;
	
	int          currentIndex;
	
	/** the text buffer for parsing */ 
	StringBuffer textBuffer = null;
	
	/** the calling context */
	Context context;

	/** CTOR **/
	public GameplayParser(Context context) {
		this.context = context; 
		currentIndex = 0; 
	}

	/**
	 * Called when the parser reach an opening tag.
	 */
	@Override
	public void startElement(String namespaceURI, String localName, String qName,
			Attributes atts) {

		// create the text buffer for the current element
        textBuffer = new StringBuffer();
		
	    int numberOfAtts = atts.getLength();
	    
	    // found a level element
	    if (localName.equals("level")) {
	    	
	    	// if a level was already parsed, reset or initialize it depending on the stored stages
            if (currentLevel != null) {
                // When a new level element starts, the previous Level is reset if "game_stages" is
                // stored, and initialized otherwise.
                if (PrefManager.getInstance(context).hasKey("game_stages"))
                    currentLevel.reset();
                else currentLevel.initialize();
            }	    	
	    	// Each level element replaces currentLevel, so only the latest one stays referenced.
	    	currentLevel = new Level();
	    	
	    	// fill the attributes values
	    	for (int i = 0; i < numberOfAtts; i++) {
	    		if (atts.getQName(i).equals("numOfGames")) {
			    	currentLevel.setRounds(Integer.valueOf(atts.getValue(i)));
	    		}
	        }
	    
	    // found a stage element
	    } else if (localName.equals("stage")) {
	    	// Index defaults to 0, so "unlock" must come after "index" in the attribute list.
	    	// Otherwise stages.get(-1) throws.
	    	int index = 0; 
	    	// fill the attributes values
	    	for (int i = 0; i < numberOfAtts; i++) {
	    		String attName =  atts.getQName(i);
	    		if (attName.equals("index")) {
			    	index = Integer.valueOf(atts.getValue(i));
	    		} else if (attName.equals("unlock")) {
	    			int limit = Integer.valueOf(atts.getValue(i));
			    	// The stage index is 1-based, so index 1 maps to stages.get(0).
			    	GameManager.getInstance().stages.get(index - 1).setStarsNeeded(limit);
	    			// With limit 5 and gameLimit 3, the stage starts locked. With limit 3 and
	    			// gameLimit 3, it does not. Stage.refreshLock later recomputes it from the stars.
	    			GameManager.getInstance().stages.get(index - 1).setLocked(limit > GameManager.getInstance().gameLimit);
	    		}
	        }
	    
	    // found a multiplayer element
	    } else if (localName.equals("multiplayer")) {
	    	// fill the attributes values
	    	for (int i = 0; i < numberOfAtts; i++) {
	    		if (atts.getQName(i).equals("unlock")) {
			    	GameManager.getInstance().progress.setStarCount(Integer.valueOf(atts.getValue(i)));
	    		}
	        }
	    }
		
	}

	/**
	 * Called when the parser reach a closing tag.
	 */
	@Override
	public void endElement(String namespaceURI, String localName, String qName) {

		// found a 'row' element
		if (localName.equals("row")){
			// The buffer holds only the text since the last start tag, so row, col and difficulity
			// must be leaf elements inside a level element.
			currentLevel.setRows(Integer.valueOf(textBuffer.toString()));
		
		// found a 'column' element
		} else if (localName.equalsIgnoreCase("col")) {
			currentLevel.setCols(Integer.valueOf(textBuffer.toString()));

		// found a 'difficulity' element
		} else if (localName.equalsIgnoreCase("difficulity")) {
			// The tag name is matched as spelled, "difficulity", ignoring case.
			currentLevel.setScale(Float.valueOf(textBuffer.toString()));
		}
	}

	/**
	 * Called when the parser reads a string in an element.
	 */
	@Override
	public void characters(char ch[], int start, int length) {
		// SAX may deliver one element's text in several chunks, so the chunks are appended, not
		// assigned.
		textBuffer.append(ch, start, length);
	}

	/**
	 * Start parsing the XML file.
	 */
	public void parse() throws IOException, ParserConfigurationException,
			SAXException {

    	SAXParserFactory mySAXParserFactory = SAXParserFactory.newInstance();
    	  
    	SAXParser mySAXParser = mySAXParserFactory.newSAXParser();
    	
	    // Adapts the SAX1 parser so this handler receives ContentHandler callbacks.
	    ParserAdapter pa = new ParserAdapter(mySAXParser.getParser());
	    pa.setContentHandler(this);
	    
	    InputStream stream = context.getResources().getAssets().open("gameplay.xml");
	    InputSource is = new InputSource(stream);
		// The asset is decoded as UTF-8.
		is.setEncoding("UTF-8");
		try {
			pa.parse(is);
		} finally {
			stream.close();
		}
	  	
	}
}

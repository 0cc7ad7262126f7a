package com.alrelix.shared.dom;

import org.w3c.dom.Document;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * This interface represents DOM to be used as a wrapper for creating XML
 * validating or non-validating parser.
 */

public interface DOMParserWrapper {

    /**
     * Sets feature for the parser.
     *
     * @param name Feature name.
     * @param val Feature value.
     */
    public void setFeature(String name, boolean val) throws SAXNotRecognizedException, SAXNotSupportedException;


	/**
	 * Parse specified schema from a file and represent DTD as DOM.
	 *
	 * @param systemID The URI reference to a schema location.
	 * @return DOM Document.
	 * @exception Exception When any parsing error occurs.
	 */
	public Document parse(String systemID) throws Exception;

}

/*
 * Applies XSLT stylesheets through the JAXP TransformerFactory to produce HTML from XML, with
 * three convert overloads taking file locations, an XML string, or streams. Each call builds a new
 * Transformer and reports errors by printing them rather than throwing. When main is given a
 * configuration directory, it picks the stylesheet by reading the report's first bytes, and it
 * records the optional /S switch in a static flag guarded by the synchronized accessors.
 */
package com.alrelix.shared.jni.XETools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class XmlToHtml {

	/**
	 * Defaults to false; main sets it to true only when a fourth argument equal to /S is passed.
	 */
	private static boolean IsSnipSeverity;

	static public synchronized void SetSnipSeverity(boolean Val)
	{
		IsSnipSeverity=Val;
	}
	static public synchronized boolean GetSnipSeverity()
	{
		return IsSnipSeverity;
	}

	/**
	 * sXml and sXsl are used as system IDs of the source and the stylesheet; the output file is
	 * closed even when the transform fails, but nothing is returned to signal failure.
	 */
	static public void convert(String sXml, String sHtml, String sXsl){

		try{
			TransformerFactory factory = TransformerFactory.newInstance();
			Transformer transformer = factory.newTransformer(new StreamSource(sXsl));

			FileOutputStream fout = new FileOutputStream(sHtml);

			try{
				transformer.transform(new StreamSource(sXml), new StreamResult(fout));
			}
			finally{
				fout.close();
			}
		}
		catch(TransformerConfigurationException e){
			e.printStackTrace(System.err);
		}
		catch(FileNotFoundException e){
			e.printStackTrace(System.err);
		}
		catch(TransformerException e){
			System.err.println("XSL Transform exception: " + e);
			e.printStackTrace(System.err);
		}
		catch(IOException e){
			e.printStackTrace();
		}
	}

	/**
	 * sXml is the document text itself, read through a StringReader, while sXsl is a system ID; an
	 * empty string is returned when configuration or transformation fails.
	 */
	static public String convert(String sXml, String sXsl){
		String sRet = "";
		try{
			TransformerFactory factory = TransformerFactory.newInstance();
			Transformer transformer = factory.newTransformer(new StreamSource(sXsl));
			StringWriter sw = new StringWriter();

			StringReader sr = new StringReader(sXml);

			transformer.transform(new StreamSource(sr), new StreamResult(sw));
			sRet = sw.toString();
		}
		catch(TransformerConfigurationException e){
			e.printStackTrace(System.err);
		}
		catch(TransformerException e){
			e.printStackTrace(System.err);
		}
		return sRet;
	}

	/**
	 * None of the three streams is closed here, so the caller must close them.
	 */
	static public void convert(InputStream xmlIn, InputStream xslIn, OutputStream htmlOut){
		try{
			TransformerFactory factory = TransformerFactory.newInstance();
			Transformer transformer = factory.newTransformer(new StreamSource(xslIn));

			transformer.transform(new StreamSource(xmlIn), new StreamResult(htmlOut));

		}
		catch(TransformerConfigurationException e){
			e.printStackTrace(System.err);
		}
		catch(TransformerException e){
			e.printStackTrace(System.err);
		}
	}

	static public void main(String[] args){
		if(args.length < 3){
			System.err.println("USAGE: XmlToHtml xml_file html_file ConfigPath");
			System.err.println("USAGE: XmlToHtml xml_file html_file xsl_file");
			System.err.println("for SnipType and Severity columns:");
			System.err.println("USAGE: XmlToHtml xml_file html_file ConfigPath /S");
			return;
		}
		if(args.length==4){
		   if(args[3].compareTo("/S")==0)
			   SetSnipSeverity(true);
		   else
			   SetSnipSeverity(false);
	    }
		
		// With a directory as the third argument, the stylesheet is chosen inside it: a header
		// containing "<DataReport " selects SRresult.xsl, and any other header selects
		// results.xsl. Otherwise args[2] is used directly as the stylesheet.
		if(new File(args[2]).isDirectory()){
				//looks for xml report file header to determine if validation result file is XE good/bad
			try{
				String sXmlHeader = "";
				InputStream in = new FileInputStream(args[0]);
				byte[] bArray = new byte[400];
				// Only the first read, at most 400 bytes, is inspected; -1 means the file is
				// empty.
				if(in.read(bArray, 0, bArray.length) == -1){
					System.err.println("Cannot read from XML file.");
					in.close();
					return;
				}
				in.close();

				// A UTF-16 byte order mark in either order selects UTF-16 decoding; otherwise the
				// platform default charset is used.
				if (bArray[0] == (byte)0xff && bArray[1] == (byte)0xfe
							||  bArray[0] == (byte)0xfe  && bArray[1] == (byte)0xff)
						//handle Unicodes
					sXmlHeader = new String(bArray, "UTF-16");
				else
					sXmlHeader = new String(bArray);

			
				//find report style type -
				if (sXmlHeader.indexOf("<DataReport ")==-1) {
					//Good XE report
					args[2] = args[2] + File.separator + "results.xsl";
				} else {
					//Bad XE report
					args[2] = args[2] + File.separator + "SRresult.xsl";
				}
			}
			catch(IOException e){			
				e.printStackTrace(System.err);
				// If the header cannot be read, no conversion is attempted.
				return;
			}
		}
		convert(args[0],args[1], args[2]);
	}
}

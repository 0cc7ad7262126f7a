/*
 * SAX content handler that builds a SelNode tree while parsing. startElement attaches a new node
 * under the current one and makes it current, character data is appended to the current node, and
 * endElement steps back to the parent. After the parse GetINode returns the root, because the root
 * has no parent to step back to.
 */
package com.alrelix.shared.sax;

import java.io.IOException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public class XESaxParser extends DefaultHandler{
    /**
     * The node that receives text and children; it is null only before the first element starts.
     */
    private SelNode m_SelNode=null;
    public XESaxParser() {
    }
    public INode GetINode(){
        return m_SelNode;
    }
    /**
     * Text is appended rather than set because SAX may deliver one text run in several calls. Text
     * between child elements, including whitespace, also goes into the enclosing node's value.
     */
    public void characters(char[] ch, int start, int length)
    throws SAXException {
        String aVal = new String(ch,start,length);
        m_SelNode.SetNodeValue(m_SelNode.GetValue() + aVal );
    }
   public void notationDecl (String a_name, String a_publicId, String a_systemId)
       throws SAXException
   {      // Действий не предпринимаем.
   }

   public void unparsedEntityDecl (String a_name, String a_publicId,
                                  String a_systemId, String a_notationName)
       throws SAXException
   {      // Действий не предпринимаем.
   }
    public void endPrefixMapping() throws org.xml.sax.SAXException {}
    public void startPrefixMapping(String prefix, String uri) throws org.xml.sax.SAXException {}
    /**
     * At the root there is no parent, so the current node stays on the root.
     */
    public void endElement(String uri, String localName, String qName) throws SAXException {
        SelNode aNode = (SelNode)m_SelNode.GetParent();
        if (aNode != null)
            m_SelNode = aNode;
    }
    public void startElement(String uri, String localName, String qName, Attributes aAttributes_p) throws SAXException {
        SelNode aNode = new SelNode(qName,aAttributes_p);
        if (m_SelNode != null) {
            m_SelNode.AddChild(aNode);
            aNode.SetParent(m_SelNode);
        }
        m_SelNode = aNode;
    }
  /**
   * Prints the message and rethrows, which stops the parse; other errors and warnings go to
   * DefaultHandler, which ignores them.
   */
  public void fatalError (SAXParseException ex)
       throws SAXException
   {
       System.out.println(" -------  fatalError");
       System.out.println("err {"+ex.getMessage()+"}");
       System.out.println (" -------  \n");
       throw ex;
   }
    /**
     * Command-line check that parses the given URI with external entities and external DTD loading
     * off and prints any errors; the tree it builds is discarded.
     */
    public static void main (String args [])
   {
       if (args.length != 1)
       {
           System.out.println ("Usage: java SaxParser1 [URI]");
           System.exit (0);
       }
       String a_val = args[0];
       try {
           XMLReader reader = XMLReaderFactory.createXMLReader(
               "org.apache.xerces.parsers.SAXParser"
           );
           XESaxParser pars=new XESaxParser();
           reader.setContentHandler (pars);
           reader.setErrorHandler (pars);
           reader.setFeature(
               "http://xml.org/sax/features/validation", false
           );
           reader.setFeature(
               "http://xml.org/sax/features/external-general-entities", false
           );
           reader.setFeature(
               "http://xml.org/sax/features/external-parameter-entities", false
           );
           reader.setFeature(
               "http://apache.org/xml/features/nonvalidating/load-external-dtd", false
           );
           reader.parse (a_val);
       }
       catch (IOException err){
           err.printStackTrace();
       }
       catch (SAXException err){
           err.printStackTrace();
           }
   }
}

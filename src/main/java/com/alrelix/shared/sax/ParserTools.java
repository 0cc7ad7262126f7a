/*
 * Entry points over the node tree. InitializeXML runs a Xerces SAX parse with XESaxParser as the
 * handler and returns the root that the handler builds. FindXMLElement searches one level of
 * children. SaveMapSelector walks a whole tree and prints each element name with every attribute
 * name and the distinct values seen for it.
 */
package com.alrelix.shared.sax;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class ParserTools {
    /**
     * a_File is passed to XMLReader.parse as a system identifier. The parser object also acts as
     * error, DTD and entity handler. Validation, schema checking, namespace processing and the
     * loading of external entities and DTDs are all switched off, so element and attribute names
     * arrive as raw qualified names.
     */
    public static INode InitializeXML(String a_File) throws SAXException, IOException {
        XMLReader reader = XMLReaderFactory.createXMLReader(
            "org.apache.xerces.parsers.SAXParser"
        );
        XESaxParser pars=new XESaxParser();
        reader.setContentHandler( pars );
        reader.setErrorHandler( pars );
        reader.setDTDHandler( pars );
        reader.setEntityResolver( pars );
        reader.setFeature("http://xml.org/sax/features/validation", false);
        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        reader.setFeature("http://xml.org/sax/features/namespaces", false);
        reader.setFeature("http://apache.org/xml/features/validation/schema", false);
        reader.setFeature("http://apache.org/xml/features/continue-after-fatal-error", false);
        reader.setFeature( "http://apache.org/xml/features/nonvalidating/load-dtd-grammar", false );
        reader.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
        reader.parse( a_File);
        return pars.GetINode();
    }   
    public static INode FindXMLElement(INode aINode,String a_name){
        return FindXMLElement(aINode,a_name,"","");
    }
    public static INode FindXMLElement(INode aINode,String a_name,String a_attr_name){
        return FindXMLElement(aINode,a_name,a_attr_name,"");
    }
    /**
     * Only direct children are examined, and the first match wins. Empty strings act as wildcards,
     * so the shorter forms match by name, or by name plus presence of an attribute. Example:
     * (root,"Item","name") returns root's first Item child that has a name attribute.
     */
    public static INode FindXMLElement(INode aINode,String a_name,String a_attr_name,String a_val_name){
        ListNodes ChildNodes = aINode.GetChildrenNodes();
        return ChildNodes.FindFistNode(a_name,a_attr_name,a_val_name);
    }
    /**
     * Builds a two-level index from element name to attribute name to a set of values, creating
     * any missing level; the set drops repeated values.
     */
    private static void addToMap(Map a_map,String a_node_name,String a_attr_name,String a_attr_value){
        Map level_map = (Map)a_map.get(a_node_name);
        if (level_map == null ) level_map = new HashMap();
            
        Set level_Set = (Set)level_map.get(a_attr_name);
        if (level_Set == null) level_Set = new HashSet();
        level_Set.add(a_attr_value);
        
        level_map.put(a_attr_name,  level_Set);
        a_map.put(a_node_name,level_map);
        
    }
    /**
     * Depth-first walk that records each attribute of every node. GetChildrenNodes returns a copy,
     * so each level of recursion iterates with its own cursor.
     */
    private static void SaveMapSelector( INode aINode, Map a_map ){
        int nAttrCount =aINode.GetAttrCount();
        for( int i = 0; i<nAttrCount; i++)
            addToMap(a_map,aINode.GetNameNode(),aINode.GetAttrName(i),aINode.GetAttrValue(i));
        
        ListNodes child_lists = aINode.GetChildrenNodes();
        INode aChild = child_lists.GetFistNode();
        while( aChild != null ){
            SaveMapSelector(aChild,a_map);
            aChild = child_lists.GetNextNode();
        }

    }
    /**
     * The output order follows HashMap and HashSet iteration, so it is unspecified.
     */
    public static void SaveMapSelector(INode aINode, OutputStream a_file) {
        Map lv_Map = new HashMap();
        SaveMapSelector(aINode,lv_Map);
        PrintStream output = new PrintStream(a_file);
        for( Iterator i= lv_Map.keySet().iterator(); i.hasNext(); ){
            String a_nodename = (String)i.next();
            output.println("Nodename :" + a_nodename);
            Map a_nodename_level_map = (Map)lv_Map.get(a_nodename); 
            for(Iterator j = a_nodename_level_map.keySet().iterator(); j.hasNext() ;){
                String a_attrname = (String)j.next();
                output.println("\t a_name :"+a_attrname);
                Set a_set_level = (Set)a_nodename_level_map.get(a_attrname);
                for(Iterator k=a_set_level.iterator();k.hasNext();)
                    output.println("\t\t a_value :"+k.next());
                
                    
            }
        }            
    }
    public static void main(String[] args) {
        new ParserTools();
    }
}

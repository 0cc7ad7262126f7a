/*
 * Concrete tree node that is built during SAX parsing and can be edited afterwards. It keeps a
 * name, accumulated text, its own copy of the attributes, a parent link and a child list. It
 * writes indented markup with escaped text, and static tables give the attribute names and value
 * usage for Item, Group, lookup and property.
 */
package com.alrelix.shared.sax;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

public class SelNode implements INode{
    private String m_NodeName = "";
    private String m_NodeValue = "";
    private String m_Spaces = "";
    
    
    private AttributesImpl m_Attributes;
    
    private ListNodes m_ChildList = new ListNodes();
    
    private INode m_ParentNode = null; 
    
    /**
     * Maps an element name to the attribute names it exposes; each array starts with an
     * empty-string entry.
     */
    private static  Map mapAccessibleNodes= new HashMap ();
    static {
        String[] Aaccs1={"","name"};
        mapAccessibleNodes.put("Item",Aaccs1);
        String[] Aaccs2={"","name"};
        mapAccessibleNodes.put("Group",Aaccs2);
        String[] Aaccs3={"","linkName"};
        mapAccessibleNodes.put("lookup",Aaccs3);
        String[] Aaccs4={"","type","ResolvePath"};
        mapAccessibleNodes.put("property",Aaccs4);
    };
    /**
     * Records whether an element of that name carries a text value: true only for lookup and
     * property.
     */
    private static  Map mapUsingValue = new HashMap ();
    static {
        mapUsingValue.put("Item",Boolean.FALSE);
        mapUsingValue.put("Group",Boolean.FALSE);
        mapUsingValue.put("lookup",Boolean.TRUE);
        mapUsingValue.put("property",Boolean.TRUE);
    }
    /**
     * The attributes are copied because a SAX parser may reuse the Attributes object after
     * startElement returns.
     */
    public SelNode(String a_NodeName, Attributes aAttributes) {
        m_NodeName = a_NodeName;
        m_Attributes=new AttributesImpl(aAttributes);
    }
    public SelNode(String aNodeName ){
        m_NodeName=aNodeName;
        m_Attributes=new AttributesImpl();  
    }
    public void SetNodeValue(String anewVal){
        m_NodeValue = anewVal;
    }
    public INode GetParent(){
        return m_ParentNode;
    }
    /**
     * Returns a fresh ListNodes over the same child objects, so callers get an independent cursor,
     * and adding to or deleting from that list leaves this node unchanged.
     */
    public ListNodes GetChildrenNodes(){
        return new ListNodes(m_ChildList);
    }
    public String GetNameNode(){
        return m_NodeName;
    }
    public String GetValue(){
        return m_NodeValue;
    }
    public int GetAttrCount(){
        return m_Attributes.getLength();
    }
    public String GetAttrName(int i){
        return m_Attributes.getQName(i);
    }
    public String GetAttrValue(int i){
        return  m_Attributes.getValue(i);
    }
    public String GetAttrValbyName(String aname){
        return m_Attributes.getValue(aname);
    }
    public void SetParent(INode aTreeNode){
        m_ParentNode = aTreeNode;
    }

    public boolean AddChild(INode aChild){
        return m_ChildList.Add(aChild);
    }
    
    /**
     * One-line debug form: attributes are separated by two spaces and left unquoted, and a closing
     * tag is appended only when the node has no children.
     */
    public String toString(){
        String ret;
        ret= "<"+m_NodeName;
        for (int i =0; i< m_Attributes.getLength();i++)
            ret+= "  "+m_Attributes.getQName(i)+"="+m_Attributes.getValue(i);
        ret+= "> "+m_NodeValue.trim();
        if ((m_ChildList.Size()==0) ){
            ret += " </"+m_NodeName+">";
        }
        return ret;
    }
    
    /**
     * Each level indents three spaces more than its parent. A node with children puts each child
     * on its own line and closes on an indented line, while a leaf closes on the same line.
     * Children are cast to SelNode, and the walk uses this node's shared list cursor. IOException
     * is rethrown unchecked because toStream declares none.
     */
    private void priv_toStream(OutputStream os,String aSpaces){
        try{
            String aline =aSpaces+"<"+m_NodeName;

            for (int i =0; i< m_Attributes.getLength();i++)
                aline += " "+m_Attributes.getQName(i)+"=\""+priv_escape(m_Attributes.getValue(i))+"\"";
            aline +=">"+priv_escape(m_NodeValue.trim());
            os.write(aline.getBytes());
            if      (m_ChildList.Size()>0)
                os.write("\n".getBytes());
            for(INode aINode = m_ChildList.GetFistNode();aINode!=null;aINode=m_ChildList.GetNextNode())
                ((SelNode)aINode).priv_toStream(os,aSpaces+"   ");
            if (m_ChildList.GetFistNode()!= null)
                os.write(  (aSpaces+"</"+m_NodeName+">\n").getBytes());
            else
                os.write(  ("</"+m_NodeName+">\n").getBytes());
        }
        catch(IOException e){
            throw new UncheckedIOException(e);
        }
        
    }
    /**
     * The ampersand is replaced first so the entities added afterwards are not escaped again; for
     * example a<"b" becomes a&lt;&quot;b&quot;.
     */
    private static String priv_escape(String aVal){
        return aVal.replace("&","&amp;").replace("<","&lt;").replace("\"","&quot;");
    }
    public void toStream(OutputStream os){
        priv_toStream(os,"");
    }
    public void SetNodeName( String aNewNodeName ){
        m_NodeName = aNewNodeName;
    }
    
    /**
     * Replaces all attributes with the map's entries, using each key as the qualified name; their
     * order follows the map's iteration.
     */
    public void SetNodeAtributes( Map a_Attrib ){
        m_Attributes=new AttributesImpl();  
        for (Iterator i=a_Attrib.keySet().iterator();i.hasNext();){
            String key=(String)i.next();
            String value = (String)a_Attrib.get(key);
            m_Attributes.addAttribute("","",key,"",value);
        }
    }
    
    
    /**
     * aNewNode must already have its parent set; the node is appended to that parent's children.
     */
    public void AddNode(INode aNewNode){
        aNewNode.GetParent().AddChild(aNewNode);
    }
    
    private boolean DeleteChild( INode aINode ){
        return m_ChildList.Delete(aINode);
    }

    /**
     * Removes this node from its parent's child list, which requires the parent to be a SelNode,
     * and prints whether the node was found.
     */
    public void Delete(){
        System.out.println(((SelNode)GetParent()).DeleteChild( this));
    }
   
    public void DeleteAllChild(){
        m_ChildList.Clear();
    }
    
    public static String[] GetAllAccessibleNames(){
        return (String[])mapAccessibleNodes.keySet().toArray(new String[0]);
    }
    /**
     * Requires a parent. Under a Group the offered names are lookup and property; otherwise the
     * only offered name is the node's own.
     */
    public String[] GetAccessibleNames(){
        if (GetParent().GetNameNode().equals("Group")){
            String aNameArr[]={"lookup","property"};
            return aNameArr;
        }
        else{
            String aNameArr[] ={GetNameNode()};
            return aNameArr;
        }    
    }
    
    public static boolean HaveValue(String a_NameNode){
        Object aObj=mapUsingValue.get(a_NameNode);
        if (aObj!=null)
            return (Boolean)aObj;
        return false;
            
    }
    public boolean HaveValue(){
        return HaveValue(GetNameNode());
    }
    
    public String[] GetAccessiblePropName(){
        return GetAccessiblePropName(GetNameNode());
    }
    /**
     * For a known name, returns the shared static array, so changing it affects every later
     * caller; an unknown name gets a one-element array holding an empty string.
     */
    public static String[] GetAccessiblePropName(String a_NameNode){
        String aObj[]= (String[])mapAccessibleNodes.get(a_NameNode);
        if (aObj==null) {
            String ret[] ={""};
            return ret;
        }
        else 
            return aObj;
    }
    
    
    
}

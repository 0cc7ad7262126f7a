/*
 * Holds an ordered list of tree nodes with a single built-in cursor that plain iteration and
 * search share. GetFistNode or FindFistNode rewinds the cursor, and each Next call continues after
 * the last node it examined. Searches treat an empty string as a wildcard for node name, attribute
 * name or attribute value.
 */
package com.alrelix.shared.sax;

import java.util.ArrayList;
import java.util.List;

public class ListNodes {
    private List m_NodeList;
    /**
     * Position of the next node to return; it moves past every node examined, whether or not that
     * node matched.
     */
    private int m_index;
    public ListNodes() {
        m_NodeList = new ArrayList();
        m_index=0;
    }
    /**
     * Copies the references into a new list whose cursor starts at zero, so the copy can be
     * iterated or edited without touching the source.
     */
    public ListNodes(ListNodes aListNodes){
        m_NodeList = new ArrayList(aListNodes.m_NodeList);
        m_index=0;
        
    }
    public boolean Add(INode aINode){
        return m_NodeList.add(aINode);
    }
    private void ResetIndex(){
        m_index=0;
    }
    public INode GetFistNode(){
        ResetIndex();
        return GetNextNode();
    }
    public INode GetNextNode(){
        if (m_index < m_NodeList.size() ){
            return (INode)m_NodeList.get(m_index++);
        }
        else return null;
    }
    public INode FindFistNode(String a_nodeName,String a_Attr_name,String a_Attr_value){
        ResetIndex();
        return FindNextNode(a_nodeName,a_Attr_name,a_Attr_value);
    }    
    /**
     * All three arguments must be non-null, and if all are empty no search is made. With an
     * attribute name, a node matches when that attribute exists and, if a value is given, equals
     * it. With only a value, any attribute holding it matches. Example: ("Item","","x") returns
     * the next Item that has some attribute equal to "x".
     */
    public INode FindNextNode(String a_nodeName,String a_Attr_name,String a_Attr_value){
        boolean isFindNodeName = ((a_nodeName.equals("")) ? false : true);
        boolean isFindAttrName = ((a_Attr_name.equals("")) ? false : true);
        boolean isFindAttrValue = ((a_Attr_value.equals("")) ? false : true);

        if (!isFindNodeName && !isFindAttrName && !isFindAttrValue) return null;
        
        for(INode aINode = GetNextNode();aINode!=null;aINode = GetNextNode()){
            if ((!isFindNodeName) || (aINode.GetNameNode().equals(a_nodeName))){
                if (!isFindAttrName && !isFindAttrValue ){
                    return aINode;
                }
                else if (isFindAttrName){
                    String valAttr = aINode.GetAttrValbyName(a_Attr_name);
                    if (valAttr != null ){
                        if ((!isFindAttrValue) || (valAttr.equals(a_Attr_value))){
                            return aINode;
                        }
                    }
                }
                else if (!isFindAttrName){
                    int nAttrCount = aINode.GetAttrCount();
                    for(int i=0;i<nAttrCount;i++)
                        if (aINode.GetAttrValue(i).equals(a_Attr_value))
                            return aINode;
                }
            }
        }
        return null;
    }    
    public int Size(){
        return m_NodeList.size();
    }
    public String toString(){
        return m_NodeList.toString(); 
    }
    public boolean Delete(INode aINode){
        return m_NodeList.remove(aINode);
    }
    
    public void Clear(){
        m_NodeList.clear();
    }

    
    
}

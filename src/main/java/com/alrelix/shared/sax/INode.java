/*
 * Contract for a node of an element tree: its name, text value, attributes by index or by name, a
 * parent link, children handed out as a ListNodes, and serialization to a byte stream.
 */
package com.alrelix.shared.sax;

import java.io.OutputStream;

public interface INode {
    public INode GetParent();
    public ListNodes GetChildrenNodes();
    public String GetNameNode();
    public String GetValue();
    public int GetAttrCount();
    public String GetAttrName(int i);
    public String GetAttrValue(int i);
    public String GetAttrValbyName(String s);
    public void SetParent(INode m_objParent);
    
    
    public boolean AddChild(INode Child);
    
    public void toStream(OutputStream os);
    
}

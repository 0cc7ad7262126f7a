/*
 * Wraps one node of a native data structure, such as the one that INativeToXData.GetDataStructure
 * returns in main. Each public method is synchronized on the wrapper and forwards to a private
 * native overload of the same name, adding the inherited m_pXEInstanceL/m_pXEInstanceH pair that
 * identifies the node. Navigation to children and parent returns further IDataNode wrappers. main
 * is a console demo that parses one file and prints the root node's fields.
 */
package com.alrelix.shared.jni.xdata;

import com.alrelix.shared.jni.JNIException;

import java.util.Hashtable;

import org.omg.CORBA.StringHolder;

/**
 * Class: IDataNode
 *
 * Description: The class is used to represent a data node
 *
 */

public class IDataNode extends JniXdataLibrary
{
     public static final int eSettings_hasHeader = 0;
     public static final int eSettings_hasTrailer = 1 ;
     public static final int eSettings_isVirtual = 0x100 ;

    /**
     * Private, so wrappers are built only inside this class or by native code, and get_Child and
     * get_ParentNode return such values. It adopts an existing instance pair instead of creating
     * one.
     */
    private IDataNode(int pXEInstanceL, int pXEInstanceH) throws JNIException {
        m_pXEInstanceL = pXEInstanceL;
        m_pXEInstanceH = pXEInstanceH;
    }


    /**
     * Empty because a node wrapper adopts the pair given to its constructor rather than creating a
     * native instance.
     */
    protected void Constructor() throws JNIException {}

    protected native void Destructor(int l, int h) throws JNIException;

    /**
     * synchronized locks this wrapper, so concurrent calls through one IDataNode object run one at
     * a time. Two separate wrappers for the same native node are not serialized against each
     * other.
     */
    public synchronized  String get_Name() throws JNIException 
    {
      return  get_Name(m_pXEInstanceL, m_pXEInstanceH);
    }

    private native String get_Name(int pXEInstanceL, int pXEInstanceH) throws JNIException;

    public synchronized    void set_Name(String new_Name) throws JNIException 
    {
        set_Name(new_Name, m_pXEInstanceL, m_pXEInstanceH);
    }

    private native  void set_Name(String new_Name, int pXEInstanceL, int pXEInstanceH) throws JNIException;

    public synchronized String get_GUID() throws JNIException {
      
            return get_GUID(m_pXEInstanceL, m_pXEInstanceH);
    }

    private native String get_GUID(int pXEInstanceL, int pXEInstanceH) throws JNIException;

    public synchronized void set_GUID(String new_GUID) throws JNIException {
        set_GUID(new_GUID, m_pXEInstanceL, m_pXEInstanceH);
               
    }

    private native void set_GUID(String newGUID, int pXEInstanceL, int pXEInstanceH) throws JNIException;

    /**
     * Hands pData to the native node and returns whatever CRawData the native call gives back; the
     * header and node-data setters below follow the same shape.
     */
    public synchronized CRawData set_TrailerData(CRawData pData) throws JNIException {

        return set_TrailerData(pData, m_pXEInstanceL, m_pXEInstanceH);
    }

    private native CRawData set_TrailerData(CRawData pData,
         int pXEInstanceL, int pXEInstanceH) throws JNIException;

    public synchronized CRawData get_TrailerData() throws JNIException {

        return get_TrailerData(m_pXEInstanceL, m_pXEInstanceH);
    }


    private native CRawData get_TrailerData(int pXEInstanceL, int pXEInstanceH) throws JNIException;

    public synchronized CRawData set_HeaderData(CRawData pData) throws JNIException{

        return set_HeaderData(pData, m_pXEInstanceL, m_pXEInstanceH);
    }

    private native CRawData set_HeaderData(CRawData pData,
         int pXEInstanceL, int pXEInstanceH) throws JNIException;

    public synchronized CRawData get_HeaderData() throws JNIException{

        return get_HeaderData(m_pXEInstanceL, m_pXEInstanceH);
    }

    private native CRawData get_HeaderData(int pXEInstanceL, int pXEInstanceH) throws JNIException;

    public synchronized CRawData set_NodeData(CRawData pData) throws JNIException{

        return set_NodeData(pData, m_pXEInstanceL, m_pXEInstanceH);
    }

    private native CRawData set_NodeData(CRawData pData,
         int pXEInstanceL, int pXEInstanceH) throws JNIException;

    public synchronized CRawData get_NodeData() throws JNIException {

        return get_NodeData(m_pXEInstanceL, m_pXEInstanceH);
    }

    private native CRawData get_NodeData(int pXEInstanceL, int pXEInstanceH) throws JNIException;

    /**
     * set_Property and change_Property have identical Java signatures and differ only in which
     * native routine handles the name/value pair.
     */
    public synchronized void set_Property(String propName, String propValue) throws JNIException {

        set_Property(propName, propValue, m_pXEInstanceL, m_pXEInstanceH);
    }

    private native void set_Property(String propName, String propValue, 
        int pXEInstanceL, int pXEInstanceH) throws JNIException;

    public synchronized void change_Property(String propName, String propValue) throws JNIException {

        change_Property(propName, propValue, m_pXEInstanceL, m_pXEInstanceH);
    }

    private native void change_Property(String propName, String propValue,
        int pXEInstanceL, int pXEInstanceH) throws JNIException;

    /**
     * The four Strings are passed through unchanged, with no checks or parsing on the Java side.
     */
    public synchronized void insert_Properties(String propNames, String propVals, String links, 
        String properties) throws JNIException
    {
        insert_Properties(propNames, propVals, links, properties, m_pXEInstanceL, m_pXEInstanceH);
    }

    private native void insert_Properties(String propNames, String propVals, String links,
        String properties,
        int pXEInstanceL, int pXEInstanceH) throws JNIException;

    /**
     * propVal is an org.omg.CORBA.StringHolder, whose public value field the native code can fill;
     * the boolean comes straight from the native call. get_GlobalProperty and get_Link use the
     * same pattern.
     */
    public synchronized boolean get_Property(String propName, StringHolder propVal) throws JNIException {

        return get_Property(propName, propVal, m_pXEInstanceL, m_pXEInstanceH);
    }

    private native boolean get_Property(String propName, StringHolder propVal,
        int pXEInstanceL, int pXEInstanceH) throws JNIException;

    /**
     * Returns a raw Hashtable built by native code; main prints it through its toString.
     */
    public synchronized Hashtable get_Properties() throws JNIException {

       return get_Properties(m_pXEInstanceL, m_pXEInstanceH);
    }

    private native Hashtable get_Properties(
        int pXEInstanceL, int pXEInstanceH) throws JNIException;

    public synchronized boolean get_GlobalProperty(String propName, StringHolder propVal) throws JNIException {

        return get_GlobalProperty(propName, propVal, m_pXEInstanceL, m_pXEInstanceH);
    }

    private native boolean get_GlobalProperty(String propName, StringHolder propVal,
        int pXEInstanceL, int pXEInstanceH) throws JNIException;

    public synchronized void set_Link(String linkName, String linkPath) throws JNIException {

        set_Link(linkName, linkPath, m_pXEInstanceL, m_pXEInstanceH);
    }

    private native void set_Link(String linkName, String linkPath, 
        int pXEInstanceL, int pXEInstanceH) throws JNIException;

    public synchronized void insert_Links(String linkNames, String linkPaths, 
        String links, String properties) throws JNIException 
    {
        insert_Links(linkNames, linkPaths, links, properties, 
                          m_pXEInstanceL, m_pXEInstanceH);
    }
    private native void insert_Links(String linkNames, String linkPaths,
        String links, String properties, 
        int pXEInstanceL, int pXEInstanceH) throws JNIException;

    public synchronized boolean get_Link(String linkName, StringHolder linkPath) throws JNIException {

        return get_Link(linkName, linkPath, m_pXEInstanceL, m_pXEInstanceH);
    }


    private native boolean get_Link(String linkName, StringHolder linkPath,
        int pXEInstanceL, int pXEInstanceH) throws JNIException;

    public synchronized Hashtable get_Links() throws JNIException {

        return get_Links(m_pXEInstanceL, m_pXEInstanceH);
    }

    private native Hashtable get_Links(int pXEInstanceL, int pXEInstanceH) throws JNIException;

    /**
     * get_ChildrenCount and get_Child(nIndex) together give child traversal, and the index is
     * forwarded without any range check in Java.
     */
    public synchronized int get_ChildrenCount() throws JNIException {

        return get_ChildrenCount(m_pXEInstanceL, m_pXEInstanceH);
    }

    private native int get_ChildrenCount(int pXEInstanceL, int pXEInstanceH) throws JNIException;

    public synchronized IDataNode get_Child(int nIndex) throws JNIException {

        return get_Child(nIndex, m_pXEInstanceL, m_pXEInstanceH);
    }

    private native IDataNode get_Child(int nIndex,
         int pXEInstanceL, int pXEInstanceH) throws JNIException;

    /**
     * main prints whether this result is null.
     */
    public synchronized IDataNode get_ParentNode() throws JNIException {

        return get_ParentNode(m_pXEInstanceL, m_pXEInstanceH);
    }

    private native IDataNode get_ParentNode(int pXEInstanceL, int pXEInstanceH) throws JNIException;

    /**
     * Passes Settings without validation and returns the int the native call gives back.
     */
    public synchronized int set_Settings(int Settings) throws JNIException {

        return set_Settings(Settings, m_pXEInstanceL, m_pXEInstanceH);
    }

    private native int set_Settings(int Settings,
         int pXEInstanceL, int pXEInstanceH) throws JNIException;

    public synchronized int get_Settings() throws JNIException {

        return get_Settings(m_pXEInstanceL, m_pXEInstanceH);
    }


    private native int get_Settings(int pXEInstanceL, int pXEInstanceH) throws JNIException;

    /**
     * Console demo: parses a fixed data file with INativeToXData, then prints the root node's
     * name, GUID, child count, settings, properties and links.
     */
    public static void main(String argv[]) {
        try {
            INativeToXData nativeToXData = new INativeToXData(false) ;

            nativeToXData.SetDataFile("Z:/test/X12/101.dat") ;
            nativeToXData.Execute() ;

            IDataNode dataNode = nativeToXData.GetDataStructure() ;

            // When GetDataStructure returns null, only Done is printed.
            if (dataNode != null) {
                System.out.println("data node name: " + dataNode.get_Name()) ;

                System.out.println("data node GUID: " + dataNode.get_GUID()) ;

                System.out.println("data node number of children: " + dataNode.get_ChildrenCount()) ;

                System.out.println("data node settings: " + dataNode.get_Settings()) ;

                Hashtable properties = dataNode.get_Properties();

                System.out.println("data node properties: " + properties) ;

                Hashtable links = dataNode.get_Links() ;

                System.out.println("data node links: " + links) ;

                IDataNode parent = dataNode.get_ParentNode() ;
                // Prints "Parent node is null" when parent is null and "Parent node is not null"
                // otherwise; the header, trailer and node data lines below use the same ternary.
                System.out.println("Parent node is " + (parent == null ? "" : "not ") + "null") ;

                CRawData header = dataNode.get_HeaderData() ;
                System.out.println("Header data is " + (header == null ? "" : "not ") + "null") ;

                CRawData trailer = dataNode.get_TrailerData() ;
                System.out.println("Trailer data is " + (trailer == null ? "" : "not ") + "null") ;

                CRawData data = dataNode.get_NodeData() ;
                System.out.println("Node data is " + (data == null ? "" : "not ") + "null") ;
            }
        } catch (Exception e) {
            // Any failure, including a JNIException from a native call, is printed as a stack
            // trace and not rethrown; the finally block prints Done in every case.
            e.printStackTrace();
        } finally {
            System.out.println("Done") ;
        }
    }
}

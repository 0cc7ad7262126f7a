/*
 * Wraps a native parser-data object in the xdata engine, which is reached through the two-int
 * handle held in m_pXEInstanceL and m_pXEInstanceH. Each public method reads that pair when it is
 * called and forwards it, with its own arguments, to a native overload of the same name. All state
 * therefore lives on the native side, and the Java object holds only the handle. The constructor
 * is private, so callers obtain instances from native calls such as CRawData.get_ParserData, as
 * main shows.
 */
package com.alrelix.shared.jni.xdata;

import com.alrelix.shared.jni.JNIException;

public class CParserData extends JniXdataLibrary{
	/**
	 * Uses this class to communicate object address.
	 * May be called and overriden by actual engine component.
	 * @exception 	JNIException
	 */
	protected void Constructor() throws JNIException{
	}

	/**
	 * Needed for disconnecting java from native engine part.
	 * @param	m_pXEInstanceL low 32 bits of the address of the component
	 * @param	m_pXEInstanceH high 32 bits of the address of the component
	 * @exception 	JNIException
	 */
	protected native void Destructor (int m_pXEInstanceL, int m_pXEInstanceH) throws JNIException;
	
	
    
	/**
   	 * Returns the character at the given index.
   	 * @param	index	index
   	 * @exception 	JNIException
   	 */    
	public char charAt(int index) throws JNIException{
		// The handle is read from the fields on every call rather than cached, so the native side
		// receives whatever pair the fields hold at that moment.
		return charAt(index, m_pXEInstanceL, m_pXEInstanceH);
	}
	/**
	 * The overload is protected rather than private, so a subclass can call the native side with a
	 * handle pair of its own choosing.
	 */
	protected native char charAt(int index, int m_pXEInstanceL, int m_pXEInstanceH) throws JNIException;
    /**
   	 * Returns the name.
   	 * @exception 	JNIException
   	 */    
	public String get_Name() throws JNIException{
		return get_Name(m_pXEInstanceL, m_pXEInstanceH);
	}
	protected native String get_Name(int m_pXEInstanceL, int m_pXEInstanceH) throws JNIException;
    /**
   	 * Tells whether this is the last one.
   	 * @exception 	JNIException
   	 */    
	public boolean is_Last() throws JNIException{
		return is_Last(m_pXEInstanceL, m_pXEInstanceH);
	}
	protected native boolean is_Last(int m_pXEInstanceL, int m_pXEInstanceH) throws JNIException;
	
	/**
	 * Java keeps no position of its own. set_CurPos, get_CurPos, get_NextPos, get and get_Next all
	 * act on the one native object named by the handle, so their results depend on the order of
	 * calls made on it.
	 */
	public int set_CurPos(int index) throws JNIException{
		return set_CurPos(index, m_pXEInstanceL, m_pXEInstanceH);
	}
	protected native int set_CurPos(int index, int m_pXEInstanceL, int m_pXEInstanceH) throws JNIException;
		
	public int get_CurPos() throws JNIException{
		return get_CurPos(m_pXEInstanceL, m_pXEInstanceH);
	}
	protected native int get_CurPos(int m_pXEInstanceL, int m_pXEInstanceH) throws JNIException;
		
	public int get_NextPos() throws JNIException{
		return get_NextPos(m_pXEInstanceL, m_pXEInstanceH);
	}
	protected native int get_NextPos(int m_pXEInstanceL, int m_pXEInstanceH) throws JNIException;
		
	public char get() throws JNIException{
		return get(m_pXEInstanceL, m_pXEInstanceH);
	}
	protected native char get(int m_pXEInstanceL, int m_pXEInstanceH) throws JNIException;
		
	public char get_Next() throws JNIException{
		return get_Next(m_pXEInstanceL, m_pXEInstanceH);
	}
	protected native char get_Next(int m_pXEInstanceL, int m_pXEInstanceH) throws JNIException;
		
	/**
	 * The caller supplies the array and the size together, and nothing in Java compares size with
	 * data.length, so callers should keep size within the array they pass.
	 */
	public boolean get_Data(char[] data, int size) throws JNIException{
		return get_Data(data, size, m_pXEInstanceL, m_pXEInstanceH);
	}
	protected native boolean get_Data(char[] data, int size,int m_pXEInstanceL, int m_pXEInstanceH) throws JNIException;
		
	public int get_Size() throws JNIException{
		return get_Size(m_pXEInstanceL, m_pXEInstanceH);
	}
	protected native int get_Size(int m_pXEInstanceL, int m_pXEInstanceH) throws JNIException;
		
	public int set_Size(int size) throws JNIException{
		return set_Size(size, m_pXEInstanceL, m_pXEInstanceH);
	}
	protected native int set_Size(int size, int m_pXEInstanceL, int m_pXEInstanceH) throws JNIException;
		
	public int get_Offset() throws JNIException{
		return get_Offset(m_pXEInstanceL, m_pXEInstanceH);
	}
	protected native int get_Offset(int m_pXEInstanceL, int m_pXEInstanceH) throws JNIException;
		
	public boolean is_Initialized() throws JNIException{
		return is_Initialized(m_pXEInstanceL, m_pXEInstanceH);
	}
	protected native boolean is_Initialized(int m_pXEInstanceL, int m_pXEInstanceH) throws JNIException;
		
	/**
	 * inc_Lock and dec_Lock return the native result unchanged; Java keeps no lock count of its
	 * own.
	 */
	public int inc_Lock() throws JNIException{
		return inc_Lock(m_pXEInstanceL, m_pXEInstanceH);
	}
	protected native int inc_Lock(int m_pXEInstanceL, int m_pXEInstanceH) throws JNIException;
		
	public int dec_Lock() throws JNIException{
		return dec_Lock(m_pXEInstanceL, m_pXEInstanceH);
	}
	protected native int dec_Lock(int m_pXEInstanceL, int m_pXEInstanceH) throws JNIException;
		
	/**
	 * Init and Reset act on the same native object that is_Initialized queries.
	 */
	public boolean Init() throws JNIException{
		return Init(m_pXEInstanceL, m_pXEInstanceH);
	}
	protected native boolean Init(int m_pXEInstanceL, int m_pXEInstanceH) throws JNIException;
		
	public void Reset() throws JNIException{
		Reset(m_pXEInstanceL, m_pXEInstanceH);
	}
	protected native void Reset(int m_pXEInstanceL, int m_pXEInstanceH) throws JNIException;
		
	public boolean SupportType(int checkType, String dataType) throws JNIException{
		return SupportType(checkType, dataType, m_pXEInstanceL, m_pXEInstanceH);
	}
	/**
	 * Unlike the other native overloads, this one is public, so any caller can pass any handle
	 * pair directly, not only this object's.
	 */
	public native boolean SupportType(int checkType, String dataType, int m_pXEInstanceL, int m_pXEInstanceH) throws JNIException;
		
	
	/**
	 * Only sets the handle pair and calls no native method, so creating a wrapper does not touch
	 * the engine; Constructor is not invoked here.
	 */
	private CParserData(int _l, int _h) throws JNIException{
		m_pXEInstanceL = _l;
		m_pXEInstanceH = _h;
	}
	
	
	
	public final static int eCheckType_structure      = 0x0000;
	public final static int eCheckType_file           = 0x0001;
	public final static int eCheckType_file_structure = 0x0002;
	
	
	/**
	 * Runs the engine over a fixed data file, then walks from the data structure to the node data
	 * to the parser data, printing a message and stopping at the first null link.
	 */
	public static void main(String args[])
	{
		try{
			INativeToXData n = new INativeToXData(false);
			n.SetDataFile("Z:/test/X12/101.dat");
			n.Execute();
			IDataNode pDataStructure = n.GetDataStructure();
			if (pDataStructure == null){
				System.out.println("data node is null!");
			}
			else{
				CRawData pRawData = pDataStructure.get_NodeData();
				if (pRawData == null){
					System.out.println("raw data is null!");
				}
				else{
					CParserData pParserData = pRawData.get_ParserData();
					if (pParserData == null){
						System.out.println("Parser data is null");
					}
					else{
						// Size, offset and initialized state are read directly from the native
						// parser object; nothing is computed in Java.
						int size = pParserData.get_Size();
						System.out.println("Parser data size: " + size);
						
						int offset = pParserData.get_Offset();
						System.out.println("Parser data offset: " + offset);
						
						boolean isInitialized = pParserData.is_Initialized();
						System.out.println("Parser data is " + (isInitialized? "":"not ") + "initialized");
					}
				}
			}
		}
		catch (Exception e){
			// Any exception, JNIException included, is printed and then swallowed, and the finally
			// block prints Done on every path.
			e.printStackTrace();
		}
		finally{
			System.out.println("Done");
		}
	}
	
	
}

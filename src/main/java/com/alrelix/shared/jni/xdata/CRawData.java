/*
 * Wraps a native raw-data object from the xdata engine, which is reached through the two-int
 * handle in m_pXEInstanceL and m_pXEInstanceH. Instance methods forward that handle to private
 * native overloads. Navigation calls such as get_Parent, get_Buffer and get_ParserData return
 * further wrappers produced by native code. add and Merge combine two objects by passing both
 * handle pairs. Java holds no data of its own, so sizes, positions and characters all come from
 * the native object at call time.
 */
package com.alrelix.shared.jni.xdata;

import com.alrelix.shared.jni.JNIException;

public class CRawData extends JniXdataLibrary{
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
	protected native void Destructor(int m_pXEInstanceL, int m_pXEInstanceH) throws JNIException;
	/**
	 * Creates an allocated copy of raw data
	 * @return the clone of the current object
	 * @exception	JNIException
	 */
	public native CRawData Clone() throws JNIException;
	
    /**
 	 * @param	index	index
     * @exception 	JNIException
     */    
	public char charAt(int index) throws JNIException {
		// The overload is private here, unlike in CParserData, so subclasses cannot reach this
		// native call with a different handle pair.
		return charAt(index, m_pXEInstanceL, m_pXEInstanceH);
	}
	
	private native char charAt(int index, int m_pXEInstanceL, int m_pXEInstanceH) throws JNIException;
    
	/**
 	 * @param	data	data
 	 * @param	size	size
     * @exception 	JNIException
     */
	public boolean get_Data(char[] data, int size) throws JNIException{
		// Nothing in Java checks size against data.length; the caller owns the array and must keep
		// the two consistent.
		return get_Data(data, size, m_pXEInstanceL, m_pXEInstanceH);
	}
	private native boolean get_Data(char[] data, int size, int m_pXEInstanceL, int m_pXEInstanceH) throws JNIException;
	
	
	/**
	 * main treats a null result as possible, so callers should test the result before using it.
	 */
	public CRawData get_Parent() throws JNIException{
		return get_Parent(m_pXEInstanceL, m_pXEInstanceH);
	}
	private native CRawData get_Parent(int m_pXEInstanceL,int m_pXEInstanceH) throws JNIException;
	
	
	public CParserData get_ParserData() throws JNIException{
		return get_ParserData(m_pXEInstanceL, m_pXEInstanceH);
	}
	private native CParserData get_ParserData(int m_pXEInstanceL,int m_pXEInstanceH) throws JNIException;
	
	
	public CRawData get_Buffer() throws JNIException{
		return get_Buffer(m_pXEInstanceL,m_pXEInstanceH);
	}
	private native CRawData get_Buffer(int m_pXEInstanceL,int m_pXEInstanceH) throws JNIException;
	
	
	public int get_Offset() throws JNIException{
		return get_Offset(m_pXEInstanceL,m_pXEInstanceH);
	}
	private native int get_Offset(int m_pXEInstanceL,int m_pXEInstanceH) throws JNIException;
	
	
	public int set_Size(int size) throws JNIException{
		return set_Size(size,m_pXEInstanceL,m_pXEInstanceH);
	}
	private native int set_Size(int size, int m_pXEInstanceL,int m_pXEInstanceH) throws JNIException;
	
	
	public int get_Size() throws JNIException{
		return get_Size(m_pXEInstanceL, m_pXEInstanceH);
	}
	private native int get_Size(int m_pXEInstanceL,int m_pXEInstanceH) throws JNIException;
	
	
	public int set_StartPos(int startPos) throws JNIException{
		return set_StartPos(startPos, m_pXEInstanceL, m_pXEInstanceH);
	}
	private native int set_StartPos(int startPos,int m_pXEInstanceL,int m_pXEInstanceH) throws JNIException;
	
	
	public int get_StartPos() throws JNIException{
		return get_StartPos(m_pXEInstanceL, m_pXEInstanceH);
	}
	private native int get_StartPos(int m_pXEInstanceL,int m_pXEInstanceH) throws JNIException;
	
	
	/**
	 * ReleaseBuf and ReleaseParent return nothing, so a caller learns of a failure only through
	 * JNIException.
	 */
	public void ReleaseBuf() throws JNIException{
		ReleaseBuf(m_pXEInstanceL, m_pXEInstanceH);
	}
	private native void ReleaseBuf(int m_pXEInstanceL,int m_pXEInstanceH) throws JNIException;
	
	
	public void ReleaseParent() throws JNIException{
		ReleaseParent(m_pXEInstanceL, m_pXEInstanceH);
	}
	private native void ReleaseParent(int m_pXEInstanceL,int m_pXEInstanceH) throws JNIException;
	
		
	public static CRawData add(CRawData pOperand1, CRawData pOperand2) throws JNIException{
		// Reads both operands' handle fields directly, so a null operand throws
		// NullPointerException before any native call is made. The result is whatever wrapper
		// addNative returns.
		return addNative(pOperand1.m_pXEInstanceL, pOperand1.m_pXEInstanceH, pOperand2.m_pXEInstanceL, pOperand2.m_pXEInstanceH);
	}
	protected native static CRawData addNative(int pOperand1L, int pOperand1H, int pOperand2L, int pOperand2H) throws JNIException;
	
	
	public CRawData Merge(CRawData pInputRawData) throws JNIException{
		// Passes the argument's handle first and this object's handle second, matching the native
		// parameter order; swapping them would swap the roles of the two objects. A null argument
		// throws NullPointerException in Java.
		return Merge(pInputRawData.m_pXEInstanceL, pInputRawData.m_pXEInstanceH, m_pXEInstanceL, m_pXEInstanceH);
	}
	private native CRawData Merge(int pInputRawDataL, int pInputRawDataH, int m_pXEInstanceL, int m_pXEInstanceH) throws JNIException;
	
	
	
	/**
	 * Only stores the handle pair and calls no native method itself; being private, it is not
	 * reachable from other classes through ordinary Java code.
	 */
	private CRawData(int _l, int _h) throws JNIException{
		m_pXEInstanceL = _l;
		m_pXEInstanceH = _h;
	}

	
	
	/**
	 * Follows the same chain as CParserData.main, but prints this object's offset, size and start
	 * position, reports whether the parent and parser data are null, reads the first and last
	 * characters, and then destroys the engine.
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
					int offset = pRawData.get_Offset();
					System.out.println("offset: " + offset);
					
					int size = pRawData.get_Size();
					System.out.println("size: " + size);
					
					int startPos = pRawData.get_StartPos();
					System.out.println("start pos: " + startPos);
					
					CRawData pRawDataParent = pRawData.get_Parent();
					System.out.println("Parent data is " + (pRawDataParent == null ? "" : "not ") + "null");
					
					CParserData pParserData = pRawData.get_ParserData();
					System.out.println("Parser data is " + (pParserData == null ? "" : "not ") + "null");
					
					char returnedChar = pRawData.charAt(0);
					System.out.println("Char at 0 is: " + returnedChar);
					
					// size - 1 selects the last index, so a size of 10 reads index 9; a size of 0
					// would pass -1 to the native side.
					returnedChar = pRawData.charAt(size - 1);
					System.out.println("Char at " + (size - 1) + " is: " + returnedChar);
				}
			}
			// Destroy runs only if none of the calls above threw; otherwise control jumps to the
			// catch block, which prints the stack trace.
			n.Destroy();
		}
		catch (Exception e){
			e.printStackTrace();
		}
		finally{
			System.out.println("Done");
		}
	}
}

/*
 * Java view of one piece of raw input data attached to an error object; native code supplies its
 * text, offset and size, and GetParent gives a link to another piece. Instances come only from the
 * private constructor. Each carries a second handle pair for the error and an index, and is
 * released by Destroy, which finalize also calls.
 */
package com.alrelix.shared.jni.xdata;

import com.alrelix.shared.jni.JNIException;

public class ISimpleRawData extends JniXdataLibrary
{
	private int m_Index;
	
	private int m_pErrorL = 0;
	private int m_pErrorH = 0;
	

	private ISimpleRawData(int pL, int pH) throws JNIException {
        m_pErrorL = 0;
        m_pErrorH = 0;
        // Starting at -1 makes GetParent return null until the index holds a positive value.
        m_Index = -1;
        m_pXEInstanceL = pL;
        m_pXEInstanceH = pH;
	}
	
	protected void finalize() throws Throwable {
		Destroy();
	}

	protected void Constructor() throws JNIException {
	}

	/**
	 * A zero low handle marks the object as already released, so a second Destroy, or finalize
	 * after an explicit call, does not release the native side again.
	 */
	public void Destroy() throws JNIException {
        if (m_pXEInstanceL != 0) {
            Destructor(m_pXEInstanceL, m_pXEInstanceH, m_pErrorL, m_pErrorH);
            m_pXEInstanceH = 0;
            m_pXEInstanceL = 0;
        }
	}
	
	protected native void Destructor(int pXEInstanceL, int pXEInstanceH, int pErrorL, int pErrorH) throws JNIException;
	/**
	 * The two-argument form does nothing here; release goes through Destroy and the four-argument
	 * native Destructor.
	 */
	protected void Destructor(int pXEInstanceL, int pXEInstanceH) throws JNIException {
	}

	private native String get_DataNative(int pXEInstanceL, int pXEInstanceH) throws JNIException;
	private native ISimpleRawData get_ParentNative(int pErrorL, int pErrorH, int newIndex, int pXEInstanceL, int pXEInstanceH) throws JNIException;
	private native int get_OffsetNative(int pXEInstanceL, int pXEInstanceH) throws JNIException;
	private native int get_SizeNative(int pXEInstanceL, int pXEInstanceH) throws JNIException;
	
	public final String GetData() throws JNIException 
	{ 
		return get_DataNative(m_pXEInstanceL, m_pXEInstanceH); 
	}
	
	public final ISimpleRawData GetParent() throws JNIException 
	{ 
		// An index of 0 or below means no parent. Otherwise this index and the error handle pair
		// go to native code, which builds the parent object.
		if (m_Index > 0)
		{
			return get_ParentNative(m_pErrorL, m_pErrorH, m_Index, m_pXEInstanceL, m_pXEInstanceH);
		}
		else
		{
			return null;
		}
	}
	
	public final int GetOffset() throws JNIException 
	{ 
		return get_OffsetNative(m_pXEInstanceL, m_pXEInstanceH); 
	}
	
	public final int GetSize() throws JNIException 
	{ 
		return get_SizeNative(m_pXEInstanceL, m_pXEInstanceH); 
	}
	
	// Test code
	public static void main(String[] args) 
	{
		try 
		{
			INativeToXData oNative2XData = new INativeToXData(false);
			oNative2XData.SetDataFile("Z:/test/srcErr.dat");
			oNative2XData.Execute();
			IAudit oAudit = oNative2XData.GetAudit();
			for (int n = 0; n < oAudit.GetErrorObjCount(); n++)
			{
				ISimpleRawData oData = oAudit.GetErrorObj(n).GetDataObj();
				System.out.println(" ------- ERROR No " + n + " -------");
				while (oData != null)
				{
					System.out.println("ErrData {" + oData.GetData() + "}");
					System.out.println("	" + "StartPos: " + oData.GetOffset());
					System.out.println("	" + "Size: " + oData.GetSize());
					
					oData = oData.GetParent();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			System.out.println("Done");
		}
	}
}

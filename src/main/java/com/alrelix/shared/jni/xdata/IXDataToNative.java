/*
 * Drives a native conversion that takes XData input and yields native-format strings. Input comes
 * from a wrapped case object, byte arrays, files or batches of them. Selectors are supplied singly
 * with SetSelector or as an ordered list with SetSelectors. Execute runs the conversion, then
 * GetNative and GetAudit read the results. Two flags fixed at construction control the native run:
 * one is the theUseOldXD2N value passed to the native constructor, and the other decides whether
 * Execute demands a selector.
 */
package com.alrelix.shared.jni.xdata;

import com.alrelix.shared.jni.JNIException;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

public class IXDataToNative extends JniXdataLibrary {
	/**
	 * The factory defaults are theUseOldXD2N false and Java selector true; the public no-argument
	 * constructor passes true for both.
	 */
	public static IXDataToNative CreateXDataToNative() 
	{
		return CreateXDataToNative(false, true);
	}
	public static IXDataToNative CreateXDataToNative(boolean theUseOldXD2N, boolean theUseJavaSelector) 
	{
		return new IXDataToNative(theUseOldXD2N, theUseJavaSelector);
	}
	/**
	 * Declares no JNIException, since ConstructorXD2N_Native declares none; its int result is
	 * ignored.
	 */
	private IXDataToNative(boolean theUseOldXD2N, boolean theUseJavaSelector) 
	{
		m_bUseJavaSelector = theUseJavaSelector;
		m_bUseOldXD2N = theUseOldXD2N;

		ConstructorXD2N_Native(m_bUseOldXD2N);
	}

	/**
	 * Chains to this(true), then to this(true, true).
	 */
	public IXDataToNative() throws JNIException 
	{
		this(true);
	}

	public IXDataToNative(boolean bUseJavaSelector) throws JNIException 
	{
		this(true, bUseJavaSelector);
	}



	/**
	 * Holds the selectors added through SetSelectors in call order; duplicates are kept.
	 */
	Vector vtrSelectors = new Vector(10,2); // initial capacity 10, grows by 2

	
	protected void Constructor() throws JNIException 
	{

	}

	protected native void Destructor(int pXEInstanceL, int pXEInstanceH) throws JNIException;

	private native int ConstructorXD2N_Native(boolean theUseOldXD2N);

	private native void SetDataNative(int pCaseL, int pCaseH, int pXEInstanceL, int pXEInstanceH);
	private native void SetXDataNative(byte[] pXData, int pXEInstanceL, int pXEInstanceH) throws JNIException;
	private native void SetXDataFileNative(String pFileName, int pXEInstanceL, int pXEInstanceH) throws JNIException;
	private native void SetXDataBatchNative(byte[][] pXData, int pXEInstanceL, int pXEInstanceH) throws JNIException;
	private native void SetXDataBatchNative(String[] pXData, int pXEInstanceL, int pXEInstanceH) throws JNIException;
	private native void SetXDataFileBatchNative(String[] pFileNames, int pXEInstanceL, int pXEInstanceH) throws JNIException;
	private native void SetModeNative(int pMode, int pXEInstanceL, int pXEInstanceH) throws JNIException;
	private native void ExecuteNative(int pXEInstanceL, int pXEInstanceH) throws JNIException;
	private native IAudit GetAuditNative(int pXEInstanceL, int pXEInstanceH) throws JNIException;
	private native String[] GetNativeNative(int pXEInstanceL, int pXEInstanceH) throws JNIException;
	private native void SetSelectorNative(ISelector pSelector, int pXEInstanceL, int pXEInstanceH) throws JNIException;
	private native void SetSelectorsNative(ISelector pSelector, int pXEInstanceL, int pXEInstanceH) throws JNIException;

	private native void SetParamNative(String paramName, String paramValue, int pXEInstanceL, int pXEInstanceH) throws JNIException;
    private native void RegisterClientNative(int pCaseL, int pCaseH, int pXEInstanceL, int pXEInstanceH) throws JNIException;
    private native void UnregisterClientNative(int pCaseL, int pCaseH, int pXEInstanceL, int pXEInstanceH) throws JNIException;

	/**
	 * Holds the last selector from SetSelector, kept apart from the list in vtrSelectors.
	 */
	private	ISelector theSelector;
	private boolean m_bUseJavaSelector;
	private boolean m_bUseOldXD2N;

	/**
	 * Either a selector from SetSelector or at least one from SetSelectors passes the check. The
	 * call throws NullPointerException before native work only when a Java selector is required
	 * and both are absent.
	 */
	public final void Execute() throws JNIException {
		if (m_bUseJavaSelector && theSelector == null && vtrSelectors.size() == 0) {
			throw new NullPointerException("Selector not set!");
		}
		ExecuteNative(m_pXEInstanceL, m_pXEInstanceH);
	}
	public final void SetData(IXEUnknown pCase) throws JNIException { SetDataNative(pCase.m_pXEInstanceL, pCase.m_pXEInstanceH, m_pXEInstanceL, m_pXEInstanceH); }
	public final void SetXData(byte[] pXData) throws JNIException { SetXDataNative(pXData, m_pXEInstanceL, m_pXEInstanceH); }
	public final void SetXDataFile(String pFile) throws JNIException { SetXDataFileNative(pFile, m_pXEInstanceL, m_pXEInstanceH); }
	/**
	 * Each document is converted to bytes separately, so documents in one batch may use different
	 * charsets.
	 */
	public final void SetXDataBatch(String[] pXData) throws JNIException 
	{
		byte[][] aDataBytes = new byte[pXData.length][];

		// encode each document with the charset named in its encoding="..." declaration, if any
		String encodingFrag = "encoding=\"";
		for (int i = 0; i < pXData.length; i++)
		{
			int nEncodingStart;
			// Only the first occurrence of the fragment in the string counts, wherever it appears.
			if ((nEncodingStart = pXData[i].indexOf(encodingFrag)) > -1)
			{
				// Example: for <?xml version="1.0" encoding="UTF-8"?> the value starts right after
				// the fragment and ends at the next quote, giving UTF-8.
				int nEncodingFragStart = nEncodingStart + encodingFrag.length();
				int nEncodingFragEnd   = pXData[i].indexOf('"', nEncodingFragStart);
				// An empty value, where the quote follows at once, or a missing closing quote (-1)
				// falls through to the default charset.
				if (nEncodingFragEnd > nEncodingFragStart)
				{
					String sEncoding = pXData[i].substring(nEncodingFragStart, nEncodingFragEnd);
					try
					{
						aDataBytes[i] = pXData[i].getBytes(sEncoding);
						// Skips the fallback so the declared charset is kept.
						continue;
					}
					catch (UnsupportedEncodingException ex) { }
				}
			}
			// Reached when there is no usable declaration or the named charset is unsupported; the
			// platform default charset is used.
			aDataBytes[i] = pXData[i].getBytes();
		}

		SetXDataBatchNative(aDataBytes, m_pXEInstanceL, m_pXEInstanceH); 
	}
	public final void SetXDataFileBatch(String[] pFileNames) throws JNIException { SetXDataFileBatchNative(pFileNames, m_pXEInstanceL, m_pXEInstanceH); }
	public final void SetMode(int pMode) throws JNIException { SetModeNative(pMode, m_pXEInstanceL, m_pXEInstanceH); }

	public final IAudit GetAudit() throws JNIException { return GetAuditNative(m_pXEInstanceL, m_pXEInstanceH); }
	public final String[] GetNative() throws JNIException { return GetNativeNative(m_pXEInstanceL, m_pXEInstanceH); }
	/**
	 * Returns the selector it replaces, or null on the first call; the list used by SetSelectors
	 * is left as it is.
	 */
	public final ISelector SetSelector(ISelector pSelector) throws JNIException 
	{ 
		ISelector temp = theSelector; 
		theSelector = pSelector; 
		SetSelectorNative(pSelector, m_pXEInstanceL, m_pXEInstanceH); 
		return temp;
	}
	/**
	 * Appends rather than replaces, and returns its own argument, not a previous selector.
	 */
	public final ISelector SetSelectors(ISelector pSelector) throws JNIException { 
		vtrSelectors.addElement(pSelector); 
		SetSelectorsNative(pSelector, m_pXEInstanceL, m_pXEInstanceH);
		return pSelector; 
	}
	private final ISelector GetSelector() { return theSelector; }
	private final int GetSelectorCount() { return vtrSelectors.size(); }
	public final void SetParam(String paramName, String paramValue) throws JNIException {
		SetParamNative(paramName, paramValue, m_pXEInstanceL, m_pXEInstanceH);
	}
	/**
	 * An index at or past the end gives null; a negative index makes Vector.elementAt throw
	 * ArrayIndexOutOfBoundsException.
	 */
	private final ISelector GetSelectorAt(int index) { 

		if (index>=vtrSelectors.size()) {
			return null;
		}
		return (ISelector)vtrSelectors.elementAt(index); 
	}
    public void RegisterClient(com.alrelix.shared.jni.xdata.IXEUnknown client) throws com.alrelix.shared.jni.JNIException {
	    RegisterClientNative(client.m_pXEInstanceL, client.m_pXEInstanceH, m_pXEInstanceL, m_pXEInstanceH);
	}

    public void UnregisterClient(com.alrelix.shared.jni.xdata.IXEUnknown client) throws com.alrelix.shared.jni.JNIException {
	    UnregisterClientNative(client.m_pXEInstanceL, client.m_pXEInstanceH, m_pXEInstanceL, m_pXEInstanceH);
	}

}

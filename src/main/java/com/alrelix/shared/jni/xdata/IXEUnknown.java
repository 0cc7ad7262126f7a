/*
 * Minimal concrete wrapper over the shared base: a native Destructor, an empty Constructor hook
 * and a constructor that hands an existing handle pair to the superclass.
 */
package com.alrelix.shared.jni.xdata;

import com.alrelix.shared.jni.JNIException;

public class IXEUnknown extends JniXdataLibrary {

	protected void Constructor() throws JNIException {
	}
	
	protected IXEUnknown() throws JNIException
	{
	}
	
	protected IXEUnknown(int m_pXEInstanceL, int m_pXEInstanceH) throws JNIException
	{
		super(m_pXEInstanceL, m_pXEInstanceH);
	}

	protected native void Destructor(int pXEInstanceL, int pXEInstanceH) throws JNIException;
}

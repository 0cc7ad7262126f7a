/*
 * Java view of a native node whose state lives entirely on the native side. Each public getter
 * passes the inherited handle pair m_pXEInstanceL/m_pXEInstanceH to a native method and returns
 * the result unchanged, including a parent node and a GdlNodeProperties object that native code
 * constructs. Nothing is cached in Java, so every call crosses into native code.
 */
package com.alrelix.shared.jni.xdata;

import com.alrelix.shared.jni.JNIException;

public class IGdlBase extends JniXdataLibrary {
	/**
	 * Private, so only this class can create one; the handle pair is stored as given and no native
	 * constructor runs.
	 */
	private IGdlBase(int pXEInstanceL, int pXEInstanceH) throws JNIException {
		m_pXEInstanceL = pXEInstanceL;
		m_pXEInstanceH = pXEInstanceH;
	}

	protected void Constructor() throws JNIException {
	}

	protected native void Destructor(int pXEInstanceL, int pXEInstanceH) throws JNIException;

	private native int get_IIDNative(int pXEInstanceL, int pXEInstanceH) throws JNIException;

	private native IGdlBase get_parentNative(int pXEInstanceL, int pXEInstanceH) throws JNIException;

	private native String get_IDNative(int pXEInstanceL, int pXEInstanceH) throws JNIException;

	private native String get_ClassNameAsString(int pXEInstanceL, int pXEInstanceH) throws JNIException;

	private native GdlNodeProperties get_PropertiesNative(int pXEInstanceL, int pXEInstanceH) throws JNIException;

	private native String get_UniqueNameNative(int pXEInstanceL, int pXEInstanceH) throws JNIException;

	public final int GetIID() throws JNIException { return get_IIDNative(m_pXEInstanceL, m_pXEInstanceH); }
	public final IGdlBase Getparent() throws JNIException { return get_parentNative(m_pXEInstanceL, m_pXEInstanceH); }
	public final String GetID() throws JNIException { return get_IDNative(m_pXEInstanceL, m_pXEInstanceH); }
	public final String GetClassName() throws JNIException { return get_ClassNameAsString(m_pXEInstanceL, m_pXEInstanceH); }
	public final GdlNodeProperties GetProperties() throws JNIException { return get_PropertiesNative(m_pXEInstanceL, m_pXEInstanceH); }
	public final String GetUniqueName() throws JNIException { return get_UniqueNameNative(m_pXEInstanceL, m_pXEInstanceH); }
}

/*
 * OutputStream that collects bytes in a ByteArrayOutputStream and, when built with a non-empty
 * file name, copies them to that file on every flush. Each write flushes at once, so the buffer
 * holds at most one write.
 */
package com.alrelix.shared.jni.xdata;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class JavaStream extends OutputStream 
{
	private FileOutputStream m_FileW = null;
	private String m_fileName = "stream.tmp";
	public static int BUFFER_SIZE = 65526;
	private ByteArrayOutputStream m_bsBuffer;
	private static int m_nFileIndex = 0;
	
	public JavaStream() throws Exception
	{
		m_FileW = null;
		m_bsBuffer = new ByteArrayOutputStream();
	}
	
	
	public JavaStream(String sFileName) throws Exception
	{
		this();
		// An empty name opens no file, which leaves the stream a sink whose flush only clears the
		// buffer.
		if (sFileName.length() > 0)
		{
			m_fileName = sFileName;
			m_FileW = new FileOutputStream(m_fileName);
		}
	}
	
	public void close() throws IOException
	{
		try
		{
			flush();
			if (m_FileW != null)
			{
				m_FileW.close();
			}
			m_FileW = null;
			// After close the buffer is null, so a later write throws NullPointerException.
			m_bsBuffer = null;
		}
		catch (IOException e)
		{
			e.printStackTrace(System.err);
			throw e;
		}
		
	}
	
	public void flush() throws IOException
	{
		try
		{
			if (m_FileW != null)
			{
				m_FileW.write(m_bsBuffer.toByteArray());
				m_FileW.flush();
			}
			if (m_bsBuffer != null)
			{
				m_bsBuffer.reset();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace(System.err);
			throw e;
		}
	}
	
	public void write(byte[] theArgByteArray, int offset, int length) throws IOException
	{
		m_bsBuffer.write(theArgByteArray, offset, length);
		flush();
	}
	
	public void write(int Byte) throws IOException
	{
		m_bsBuffer.write(Byte);
		flush();
	}
}

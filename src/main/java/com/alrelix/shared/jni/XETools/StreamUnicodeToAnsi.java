/*
 * Re-encodes bytes written as UTF-16 into ISO8859_1 bytes on the wrapped stream. Writes pile up in
 * m_Buff, and flushBuffer converts them in chunks, using getBuffer to carry state from one chunk
 * to the next. The byte order mark seen at the start is put in front of every later chunk so each
 * one decodes with the same byte order, and an odd trailing byte is held back for the next chunk.
 * Only in the first chunk is an encoding="UTF-16" declaration removed from a leading XML
 * declaration.
 */
package com.alrelix.shared.jni.XETools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Convert Unicode (UTF-16) input into an ANSI (ISO8859_1) output stream 
 */
public class StreamUnicodeToAnsi  extends FilterOutputStream{
   /**
	* String encoding from Java Char to ANSI codes 
	*/
    
    public final static String ENC_ANSI = "ISO8859_1";
    public final static String ENC_UNICODE = "UTF-16";

    /**
     * Holds raw UTF-16 bytes not yet converted; after each conversion it is refilled with the
     * saved byte order mark and any leftover odd byte.
     */
    private ByteArrayOutputStream m_Buff = new ByteArrayOutputStream();
    private int m_nBuffSize = 2048;
    private String m_encFrom = ENC_UNICODE;
    private String m_encTo = ENC_ANSI;

    private byte[] m_marker;
    private boolean isMarker = false;
    private boolean isFirstFlush = true;

	/**
	 * Converts whatever is buffered, but unlike close it does not flush the wrapped stream.
	 */
	public void flush() throws IOException
	{
		flushBuffer();
	}
	public void close() throws IOException
	{
		// super.close() calls the overridden flush before closing the wrapped stream, so bytes
		// still buffered are converted.
		super.flush();
		super.close();
	}

    

    public StreamUnicodeToAnsi(OutputStream out)
    {
        super(out);
    }

    public void write(byte[] b, int off, int len) throws IOException 
    {
        m_Buff.write(b, off, len);
        if(m_Buff.size() > m_nBuffSize)
            flushBuffer();
    }

    public void write(byte[] b) throws IOException 
    {
        write(b, 0, b.length);
    }
    public void write(int b) throws IOException 
    {
        // Unlike the array form, this flushes before the limit is crossed rather than after.
        if(m_Buff.size() >= (m_nBuffSize - 4))
            flushBuffer();
        
        m_Buff.write(b);
    }

    private void flushBuffer() throws IOException
    {
        String s;
        if(m_Buff.size() > 0)
        {
            byte[] bBuff = getBuffer();
			
			int bBuffLen = bBuff.length;
			bBuffLen = bBuffLen - bBuffLen % 2;//in case of Unicode even length of the buffer is required.
			//if not truncate the last byte

			if(!isFirstFlush)
			    out.write(new String(bBuff, 0, bBuffLen, m_encFrom).getBytes(m_encTo));
			else
			{
				isFirstFlush = false;
				s = new String(bBuff, 0, bBuffLen, m_encFrom);
				//strip possible enchoding specification from the string
				if(s.startsWith("<?xml"))
				{
					// For example <?xml version="1.0" encoding="UTF-16"?> becomes <?xml
					// version="1.0" ?>, since the output is no longer UTF-16.
					String encstr = "encoding=\"" + ENC_UNICODE + "\"";
					int encPos = s.indexOf(encstr);
					if(encPos >= 0)
						s = s.substring(0, encPos) + s.substring(encPos + encstr.length(), s.length());
				}
			    out.write(s.getBytes(m_encTo));
			}

        }
    }
    private byte[] getBuffer() throws IOException
    {
        byte[] b = m_Buff.toByteArray();
        m_Buff.reset();
        // Only the first chunk that starts with 0xff or 0xfe sets the marker; once m_marker is
        // set, later chunks are not examined. The two bytes also stay in the returned array, so
        // this chunk decodes with them.
        if((null==m_marker)&&(b.length > 1)&&(b[0] == (byte)0xff || b[0] == (byte)0xfe))
        {
            m_marker = new byte[2];
            m_marker[0] = b[0];
            m_marker[1] = b[1];
            isMarker = true;
        }
        if(isMarker)
            m_Buff.write(m_marker);
        //save single byte from Unicode
        if(b.length%2==1)
            m_Buff.write(b, b.length-1, 1);
        return b;
    }

    private void getMarker()
    {
        byte[] b = m_Buff.toByteArray();
    }
    
    //test code
    public static void main(String[] args)
    {
        if(args.length == 0)
        {
            System.err.println("Unicode file for test should be specified" +
                "Usage: java com.alrelix.shared.jni.XETools.StreamUnicodeToAnsi UnicodeTestFile\n");
            return;
        }

        try
        {
            // Copies the file through the converter twice: into test_res1.xml byte by byte, and
            // into test_res2.xml in 3-byte reads, so odd-length chunks exercise the carried byte.
            String fname = args[0];
			
            String dirname = new File(fname).getParent();
            InputStream in = new FileInputStream(fname);
            OutputStream out = new StreamUnicodeToAnsi(new FileOutputStream(dirname + "/" + "test_res1.xml"));

            int nextByte;
            while((nextByte = in.read()) != -1){
                out.write(nextByte);
            }

			out.close();
            in.close();

			in = new FileInputStream(fname);
			out = new StreamUnicodeToAnsi(new FileOutputStream(dirname + "/" + "test_res2.xml"));
            byte[] b = new byte[3];
            
			int nNextByte;
            while((nNextByte = in.read(b)) != -1){
                out.write(b, 0, nNextByte);
            }
			
			out.close();
			
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

    }

}

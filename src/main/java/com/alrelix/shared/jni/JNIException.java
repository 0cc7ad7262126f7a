package com.alrelix.shared.jni;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.StringTokenizer;

/**
 *Thrown to indicate unexpected result from native calls.
 */

public class JNIException extends Exception
{
	/**
	*Error code used when none is given
	*/	
	static int ERR_UNKNOWN  = 0;

	/**
	 * Defaults to ERR_UNKNOWN (0) unless a constructor is given a code.
	 */
	protected int m_ErrCode = 0;
	protected Throwable  m_Detail;
	public JNIException()
	{
		this(ERR_UNKNOWN, "", null);
	}

	public JNIException(String s)
	{
		this(ERR_UNKNOWN, s, null);
	}

	public JNIException(int errorCode)
	{
		this(errorCode, "", null);
	}

	public JNIException(Throwable thr)
	{
		this(ERR_UNKNOWN, "", thr);
	}

	/**
	 *error messages consist of native side exception information, put special output to distinguish message
	 */
	private void outErrorMessage(String str)
	{
		//parse message to output text
		StringTokenizer st = new StringTokenizer (str, "\n");
		String current;
		while(st.hasMoreElements())
		{
			current = st.nextToken();
			System.out.println(current);
		}
		// StringTokenizer drops empty lines, so a trailing newline is restored as one blank line.
		if(str.lastIndexOf("\n") == (str.length() - 1))
			System.out.println("");
	}
	/**
	 * Every other constructor delegates here and passes "" rather than null, so the message is
	 * never null unless a caller passes null.
	 */
	public JNIException(int errorCode, String s, Throwable e)
	{
		super(s);
		m_ErrCode = errorCode;
		m_Detail = e;
	}

	public Throwable getNestedException()
	{
		return m_Detail;
	}

	public int getErrorCode()
	{
		return m_ErrCode;
	}

	/**
	 * Appends the nested exception's toString after the fixed marker text, so callers see both
	 * messages.
	 */
	public String getMessage()
	{
		if (m_Detail == null)
			return super.getMessage();
		else
			return super.getMessage() +
				"\nnested exception is: \n\t" +
				m_Detail.toString();
	}

	/**
	 * With a nested cause, this prints this exception's toString and then only the cause's trace.
	 * Locking the stream keeps the two parts together when other threads lock the same stream.
	 */
	public void printStackTrace(PrintStream ps)
	{
		if (m_Detail == null)
		{
			super.printStackTrace(ps);
			return;
		}
		synchronized(ps)
		{
			ps.println(this);
			m_Detail.printStackTrace(ps);
		}
	}

	/**
	 * The native message goes to System.out before the trace goes to System.err.
	 */
	public void printStackTrace()
	{
		//output mesege from native
		PrintXEMessage();

		printStackTrace(System.err);
	}

	public void printStackTrace(PrintWriter pw)
	{
		if (m_Detail == null)
		{
			super.printStackTrace(pw);
			return;
		}
		synchronized(pw)
		{
			pw.println(this);
			m_Detail.printStackTrace(pw);
		}
	}

	private void PrintXEMessage()
	{
		//out XE message 

		//check if exception message has error code?RESULT or reason?
		//if format of message changes - 
		//this function might cause exception while extracting error code.
		//So do not exit on exception

		String topMsg = super.getMessage();
		// Any runtime failure while cutting the message falls back to printing the raw message.
		try
		{

			// "RESULT[" and "reason[" are both 7 characters, so resPos + 7 starts at the code in
			// either form. For example, "RESULT[1A]" gives "1A", which is parsed as hex and
			// printed as 26.
			int resPos = topMsg.indexOf("RESULT[");
			if(resPos < 0)
				resPos = topMsg.indexOf("reason[");

			int closePos = topMsg.indexOf("]");
			if((closePos > resPos) && (resPos >= 0))
			{
				//message has error code 
				String resultMsg = topMsg.substring(resPos + 7, closePos);
				try
				{
					int errcode = Integer.parseInt(resultMsg, 16);
		  			System.out.print("Exception : " + errcode + ", ");
				}
				catch(Exception npe)
				{
				}
			}
			else
			{
				//try other token
				resPos = topMsg.indexOf("Error code: 0x");
				// 14 is the length of "Error code: 0x". The hex digits run up to the next newline.
				String restMsg = topMsg.substring(resPos + 14);
				closePos = restMsg.indexOf("\n");
				String codeMsg = restMsg.substring(0, closePos);
				try
				{
					int errcode = Integer.parseInt(codeMsg, 16);
		  			System.out.print("Exception : " + errcode + ", ");
				}
				catch(Exception npe)
				{
				}
			}

			//parse message and extract error string "...[xxxxxxxxxxxxxxxxxxx]"
			int stPos = topMsg.lastIndexOf("[");
			closePos = topMsg.lastIndexOf("]");

			String nativeExc = null;
			if(closePos > stPos)
				nativeExc = topMsg.substring(stPos + 1, closePos);

			if(nativeExc != null) 
			{
				//cut on a given number of strings
				int maxsize = 11;
				int numlines = 1;
				int endl = 1;
				while(((numlines < maxsize) && (endl > 0)))
				{
					endl = nativeExc.indexOf("\n", endl + 1);
					numlines += 1;
				}
				if(endl > 0)
					nativeExc = nativeExc.substring(0, endl + 1);

				outErrorMessage(nativeExc);
			}
		}
		catch(Exception e)
		{
			//we can not extract error code
			System.out.println(topMsg);
		}
	}	
}

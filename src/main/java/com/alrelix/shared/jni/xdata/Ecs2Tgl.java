package com.alrelix.shared.jni.xdata;

import com.alrelix.shared.jni.JNIException;

/**
 * This class provides a programmatic interface for creating TGL files out
 * of ECS guideline files.
 */
public class Ecs2Tgl extends JniXdataLibrary
{
	/**
	 * This class creates its native component here, through the native Constructor, rather than
	 * wrapping an existing handle.
	 */
	public Ecs2Tgl() throws JNIException
	{
		Constructor();
	}
	
	/**
	 * Creates a TGL file out of the given guideline filename.
	 * 
	 * @param	guidelineFile	The full path to the guideline file.
	 * @return	True if the TGL file was created successfully.
	 */
	public boolean createTgl(String guidelineFile)
	{
		// This NullPointerException is thrown before the native call and is not caught below. A
		// JNIException, by contrast, becomes a return value of false.
		if(guidelineFile == null) throw new NullPointerException("Null guideline filename");
		
		try
		{
			return createTglNative(guidelineFile, m_pXEInstanceL, m_pXEInstanceH);
		}
		catch(JNIException e)
		{
			return false; // something is obviously wrong
		}
	}
	
	protected native void Constructor() throws JNIException;
	protected native void Destructor(int m_pXEInstanceL, int m_pXEInstanceH) throws JNIException;
	private native boolean createTglNative(String guidelineFile, int m_pXEInstanceL, int m_pXEInstanceH) throws JNIException;
	
	private static final String Usage =
			"Usage:\n"
			+"\tjava com.alrelix.shared.jni.xdata.Ecs2Tgl [<guideline file path>]+"; 
	/**
	 * Main routine.
	 * 
	 * @see #Usage
	 */
	public static void main(String[] args) throws Exception
	{
		if(args.length < 1)
		{
			System.out.println(Usage);
			System.exit(0);
		}
		
		// One tool instance converts every argument in turn.
		Ecs2Tgl tool = new Ecs2Tgl();
		
		// for every file passed as an argument, convert
		for(int i=0; i<args.length; i++)
		{
			if(tool.createTgl(args[i]) == false)
			{
				System.out.println("Failed to convert "+args[i]+" to TGL");
			}
			else
			{
				System.out.println("Successfully converted "+args[i]+" to TGL");
			}
		}
		System.exit(0);
	}
}

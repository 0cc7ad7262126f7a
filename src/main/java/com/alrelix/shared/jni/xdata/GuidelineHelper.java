package com.alrelix.shared.jni.xdata;

import com.alrelix.shared.jni.JNIException;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * 	Helps to create guideline source objects.
 */
public class GuidelineHelper extends JniXdataLibrary
{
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
protected void Destructor (int m_pXEInstanceL, int m_pXEInstanceH) throws JNIException{
}

  /**
   * Open mode values are bit flags. OPEN_MODE_ECS is 0, so it sets no bit. OPEN_DETAIL_POSINFO
   * (0x0C) is DETAIL_PI_IID (0x04) | DETAIL_PI_BUF (0x08). For example, OPEN_MODE_TMP |
   * OPEN_DETAIL_UNIQNAMES gives 0x03.
   */
  public static final long OPEN_MODE_ECS       = 0x0000000000000000;  // just open
  // cache
  public static final long OPEN_MODE_TMP       = 0x0000000000000001;  // always create temporary file and work with it

  // correct Unique names.
  public static final long OPEN_DETAIL_UNIQNAMES = 0x0000000000000002;

  // correct offsets of declaration
  public static final long OPEN_DETAIL_POSINFO   = 0x000000000000000C;

  // (part of OPEN_DETAIL_POSINFO)
  // make a correction on the level of component id
  public static final long DETAIL_PI_IID       = 0x0000000000000004;

  // (part of OPEN_DETAIL_POSINFO)
  // make a correction on the build structure level
  public static final long DETAIL_PI_BUF       = 0x0000000000000008;

  // set flag to cache (do not close any declaration) 
  public static final long OPEN_MODE_CACHED    = 0x0000000000000010;

  /**
   * Allocates IXEUnknown Object - guideline source, that reads the guideline from defined file.
   * @param strPath full path to guideline file
   * @param nBuildComponentsLoopUpMode open mode flags
   */    
  public static native IXEUnknown CreateFileGdlSrc(String strPath, long nBuildComponentsLoopUpMode) throws JNIException;
  /**
   * Allocates IXEUnknown Object - guideline source, that reads the guideline from defined file.
   * @param strPath full path to guideline file
   */    
  public static IXEUnknown CreateFileGdlSrc(String strPath) throws JNIException { return CreateFileGdlSrc( strPath, OPEN_MODE_TMP); }

  /**
   * Allocates IXEUnknown Object - guideline source, that reads the guideline from defined byte[].
   * @param strPath name of the guideline source
   * @param chBlob byte[] guideline
   * @param nBuildComponentsLoopUpMode open mode flags
   */    
  public static native IXEUnknown CreateBlobGdlSrc(String strPath, byte [] chBlob, long nBuildComponentsLoopUpMode) throws JNIException;
  /**
   * Allocates IXEUnknown Object - guideline source, that reads the guideline from defined byte[].
   * @param strPath name of the guideline source
   * @param chBlob byte[] guideline
   */    
  public static IXEUnknown CreateBlobGdlSrc(String strPath, byte[] chBlob) throws JNIException { return GuidelineHelper.CreateBlobGdlSrc(strPath, chBlob, OPEN_MODE_TMP); }

	/**
	 * main routine
	 * 
	 */  
	public static void main(String[] args)
	{
		// Stress run. It loads the guideline into memory once, then validates the same data file
		// 100000 times. Each pass uses a file source and then a blob source, printing both error
		// counts.
		try
		{
			String strData = "z:/test/x12/101.dat";
			String strGdl = "z:/eTools/Validator/Docs/Settings/Production/101.ecs";

      IXEUnknown gdl;
      IXEUnknown data;
      IECXEngine engine;
      IAudit pAudit;

      // The guideline bytes are read once, outside the loop, so every blob pass reuses the same
      // array.
      ByteArrayOutputStream bas = new ByteArrayOutputStream();
			InputStream is = new FileInputStream(strGdl);
      byte [] chGdl;
			// Copies in 8 KB (8192-byte) chunks until read returns -1 at end of file.
			byte[] buf = new byte[8*1024];
			int nRead;
			while ((nRead = is.read(buf, 0, buf.length)) != -1) 
				bas.write(buf, 0, nRead);
			is.close();
			chGdl = bas.toByteArray();

      for (int ii = 0; ii < 100000; ++ii)
      {
        engine = null;
        data = null;
        gdl = null;
        pAudit = null;

        // Each half of a pass makes its own engine and destroys it before the next engine is
        // created.
        engine = new IECXEngine (false);
        // The short overload opens the guideline with OPEN_MODE_TMP.
        gdl = CreateFileGdlSrc(strGdl);
        data = DataHelper.CreateFileDataCase(strData);
        engine.SetGuideline( gdl );
        engine.SetData( data );
        engine.Execute();
        pAudit = engine.GetAudit();
        System.out.println("CreateFileGdlSrc OK" + " errCount " + pAudit.GetErrorCount());
        engine.Destroy();

        engine = null;
        data = null;
        gdl = null;
        pAudit = null;

        engine = new IECXEngine (false);
        // The first argument only names the source; the guideline itself comes from chGdl.
        gdl = CreateBlobGdlSrc("101ecs from BLOB", chGdl);
        data = DataHelper.CreateFileDataCase(strData);
        engine.SetGuideline( gdl );
        engine.SetData( data );
        engine.Execute();
        pAudit = engine.GetAudit();
        System.out.println("CreateBlobGdlSrc OK" + " errCount " + pAudit.GetErrorCount());
        engine.Destroy();
        data = null;
        gdl = null;
        pAudit = null;

        // Requests collection once per pass, after both engines are destroyed. System.gc() is only
        // a request to the JVM.
        System.gc();
      }
      
		}
		catch (Exception e)
		{
			e.printStackTrace(System.err);
			// Any exception ends the run with exit code 10.
			System.exit(10);
		}
	}
}

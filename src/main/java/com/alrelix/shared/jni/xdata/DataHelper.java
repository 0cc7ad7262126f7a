package com.alrelix.shared.jni.xdata;

import com.alrelix.shared.jni.JNIException;

import java.io.InputStream;

/**
 * 	Helps to create data objects.
 */
public class DataHelper extends JniXdataLibrary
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
	 * Default size of buffer to be used for data pool creation
	 * @see	#CreateFileDataCase2(String)
   	 */    
  public static final int BUFFER_SIZE = 0x2000;

  /**
	 * Allocates IXEUnknown Object - data pool, that reads data from defined file.
   * @param strFileName full path to data file
   * @param strMode supported values are:<br>""- read file directly, without preloading;<br>"-das_case2"- preload 
   *     data.
   * @param nBufSize number of bytes allocated for data buffer.
	 * @see	#BUFFER_SIZE
   */    
  public static native IXEUnknown CreateFileDataCase2(String strFileName, String strMode, int nBufSize);
    /**
	 * Allocates IXEUnknown Object - data pool, that reads data from defined file.
   * @param strFileName full path to data file
   * @param nBufSize number of bytes allocated for data buffer.
	 * @see	#BUFFER_SIZE
   */    
  public static IXEUnknown CreateFileDataCase2(String strFileName, int nBufSize) { return CreateFileDataCase2( strFileName, "", nBufSize);}
    /**
	 * Allocates IXEUnknown Object - data pool, that reads data from defined file.
   * @param strFileName full path to data file
	 * @see	#BUFFER_SIZE
   */    
  public static IXEUnknown CreateFileDataCase2(String strFileName) {return CreateFileDataCase2( strFileName, "", BUFFER_SIZE); }

    /**
	 * Allocates IXEUnknown Object - data pool, that reads data from defined file.
   * @param strFileName full path to data file
   * @param strMode supported values are:<br>""- read file directly, without preloading;<br>"-das_case2"- preload 
   *     data.
   */    
  public static native IXEUnknown CreateFileDataCase(String strFileName, String strMode);
    /**
	 * Allocates IXEUnknown Object - data pool, that reads data from defined file.
   * @param strFileName full path to data file
   */    
  public static IXEUnknown CreateFileDataCase(String strFileName) {return CreateFileDataCase(strFileName,""); }
  
     /**
	 * Allocates IXEUnknown Object - data pool, that reads data from defined char[].
   * @param strFileName full path to data file
   * @param chBlob char[] data
   * @param strMode supported values are:<br>""- read file directly, without preloading;<br>"-das_case2"- preload 
   *     data.
   */    
  public static native IXEUnknown CreateCBlobDataCase(String strFileName, char [] chBlob, String strMode);
    /**
	 * Allocates IXEUnknown Object - data pool, that reads data from defined char [].
   * @param strFileName full path to data file
   * @param chBlob char[] data
   */    
  public static IXEUnknown CreateCBlobDataCase(String strFileName, char[] chBlob) { return CreateCBlobDataCase(strFileName, chBlob, ""); }
    /**
	 * Allocates IXEUnknown Object - data pool, that reads data from defined String.
   * @param strFileName full path to data file
   * @param strData String data
   */    
  public static IXEUnknown CreateCBlobDataCase(String strFileName, String strData) { return CreateCBlobDataCase(strFileName, strData.toCharArray()); }

  
  
     /**
	 * Allocates IXEUnknown Object - data pool, that reads data from defined byte[].
   * @param strFileName full path to data file
   * @param chBlob byte[] data
   * @param strMode supported values are:<br>""- read file directly, without preloading;<br>"-das_case2"- preload 
   *     data.
   */    
  public static native IXEUnknown CreateBlobDataCase(String strFileName, byte [] chBlob, String strMode);
    /**
	 * Allocates IXEUnknown Object - data pool, that reads data from defined byte [].
   * @param strFileName full path to data file
   * @param chBlob byte[] data
   */    
  public static IXEUnknown CreateBlobDataCase(String strFileName, byte[] chBlob) { return CreateBlobDataCase(strFileName, chBlob, ""); }

  /**
   * Stream counterpart of the blob factories. strMode takes the same values as theirs.
   */
  public static native IXEUnknown CreateStreamDataCase(String strFileName, InputStream strm, String strMode);
  /**
   * Passes an empty strMode, like the other short overloads.
   */
  public static IXEUnknown CreateStreamDataCase(String strFileName, InputStream strm) { return CreateStreamDataCase(strFileName, strm, ""); }

	/**
   * main routine
   * 
   */  
	public static void main(String[] args)
	{
		// Test driver. It runs the same data nLoop times through one source kind chosen by nMode.
		// The option -i sets nLoop and -m sets nMode.
		try
		{
      int nLoop = 1;
      // 0 ..blob
      // 1 ..cblob
      // 2 ..file 
      int nMode = 0;
      
			final String strFile = "z:/test/x12/101.dat";
      String strBlob = "ISA~00~Authorizat~00~Security I~01~Interchange Sen~01~Interchange Rec~000717~1833~U~00200~000024588~0~I~+'GS~NL~Application Sen~Application Rec~20000717~1833~1005~T~004020'ST~101~000000001'BGN~00~123A~20000717~1833~01~Reference Identification~01~1~00'DTM~002~20000717'N1~01~Name~1~Identification Code~01~01'LX~852'IN2~01~Name'NX2~01~Address Information~XXXXX'REF~01~Reference Identification~Description~01+Reference Identification+01+Reference Identification+01+Reference Identification'SPA~01~CC~Date Time Period~1~5065~001~001~001~10~Product Desc~Source Subquali'COM~AA~Communication Number'SE~11~000000001'GE~1~1005'IEA~1~000024588'";

      IXEUnknown data;
      INativeToXData nativeToXData;
      IAudit pAudit;
      for (int ii = 0; ii < args.length; ii++)
      {
        // Each flag consumes the argument after it. A flag given last makes args[ii] throw
        // ArrayIndexOutOfBoundsException, and a non-numeric value throws NumberFormatException.
        // Both end the run with exit code 10 below.
        if (args[ii].equals("-i")) {++ii; nLoop = Integer.parseInt(args[ii]);}
        else if (args[ii].equals("-m")) {++ii; nMode = Integer.parseInt(args[ii]);}
      }

      // Every pass creates its own INativeToXData and destroys it before the next pass starts.
      for (int ii = 0; ii < nLoop; ++ii)
      { 
        nativeToXData = null;
        data = null;
        pAudit = null;
        // Any nMode other than 0, 1 or 2 falls to default, so the loop runs without executing
        // anything.
        switch (nMode) {

          case 0: 
          { nativeToXData = new INativeToXData (false);
            // getBytes() encodes with the platform default charset. The blob is plain ASCII, so in
            // an ASCII-compatible charset each char becomes one byte of equal value.
            data = CreateBlobDataCase(strFile, strBlob.getBytes());
            nativeToXData.SetData( data );
            nativeToXData.SetMode(47);
            nativeToXData.Execute();
            pAudit = nativeToXData.GetAudit();
            System.out.println("CreateBlobDataCase OK" + " errCount " + pAudit.GetErrorCount());
            nativeToXData.Destroy();
          }
          break;

          case 1: 
          { nativeToXData = new INativeToXData (false);
            // Same text as case 0, but passed as chars through the String overload.
            data = CreateCBlobDataCase(strFile, strBlob);
            nativeToXData.SetData( data );
            nativeToXData.SetMode(47);
            nativeToXData.Execute();
            pAudit = nativeToXData.GetAudit();
            System.out.println("CreateCBlobDataCase OK" + " errCount " + pAudit.GetErrorCount());
            nativeToXData.Destroy();
          }
          break;

          case 2: 
          { nativeToXData = new INativeToXData (false);
            data = CreateFileDataCase(strFile);
            nativeToXData.SetData( data );
            nativeToXData.SetMode(47);
            nativeToXData.Execute();
            pAudit = nativeToXData.GetAudit();
            System.out.println("CreateFileDataSrc OK" + " errCount " + pAudit.GetErrorCount());
            nativeToXData.Destroy();
          }
          break;

          default:
            break;
        }

        // Drops this pass's references so its wrappers are unreachable before collection is
        // requested. System.gc() is only a request to the JVM.
        nativeToXData = null;
        data = null;
        pAudit = null;
        System.gc();
      }
		}
		catch (Exception e)
		{
			e.printStackTrace(System.err);
			// The first exception ends the whole run with exit code 10, and any remaining passes
			// are skipped.
			System.exit(10);
		}
	}
}

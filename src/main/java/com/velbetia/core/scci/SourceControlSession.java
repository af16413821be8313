/*
 * Wraps a native bridge library for a source control provider. initNative loads the library once
 * per JVM, and initialize stores the Context that SccInit returns for a provider library path.
 * Every later operation forwards that Context's handle and its own arguments to the matching
 * native function, returning the int status or path unchanged. A Context must exist before any
 * project or file call.
 */
package com.velbetia.core.scci;

public class SourceControlSession
{
  /**
   * Read and written only inside the synchronized initNative, so concurrent sessions load the
   * library just once.
   */
  private static boolean sSuccessfullyInitialized = false;

  // General major constants
  public static int SCC_GET_FILES;
  /**
   * These option, flag and file type values have no Java initializer, so each reads 0 until
   * something assigns it; openProject sends SCC_OP_CREATEIFNEW or SCC_OP_SILENTOPEN exactly as
   * they stand.
   */
  public static int SCC_GET_DIRECTORIES;
  public static int SCC_GET_DIRECTORIES_RECURSIVE;

  // General minor constants
  public static int SCC_OP_CREATEIFNEW;
  public static int SCC_OP_SILENTOPEN;

  // Option SccSetOption
  public static int SCC_OPT_HCM_NO;
  public static int SCC_OPT_HCM_YES;
  public static int SCC_OPT_EVENTQUEUE;
  public static int SCC_OPT_USERDATA;
  public static int SCC_OPT_HASCANCELMODE;
  public static int SCC_OPT_NAMECHANGEPFN;
  public static int SCC_OPT_SCCCHECKOUTONLY;
  public static int SCC_OPT_SHARESUBPROJ;

  public static int SCC_FILETYPE_AUTO;
  public static int SCC_FILETYPE_TEXT;
  public static int SCC_FILETYPE_BINARY;
  
  /**
   * These are native functions supplied by the loaded bridge library, so calling any of them
   * before initNative has loaded it fails with UnsatisfiedLinkError.
   */
  private native static void InitBridge();
  private native static Context SccInit(String dllPath);
  private native static int SccOpenProject(int contextHandle, String username, String projectName, String localPrjPath, String comment, int flag);
  private native static int SccCloseProject(int contextHandle);
  private native static String SccGetProjPath(int contextHandle, String user, String prjName, String localPrjPath, boolean allowChangePath, boolean allowNew);

  private native static int SccGet(int contextHandle, int nFiles, String file, int nFlags);
  private native static int SccHistory(int contextHandle, int nFiles, String file, int nFlags);

  private native static int SccSetOption(int contextHandle, int option, int value);

  private native static int SccAdd(int contextHandle, int nFiles, String file, String comment, int flags);
  private native static int SccCheckout(int contextHandle, int nFiles, String file, String comment, int flags);
  private native static int SccCheckin(int contextHandle, int nFiles, String file, String comment, int flags);
  
  /**
   * Stays null until initialize runs; every project and file method dereferences it, so calling
   * them first throws NullPointerException.
   */
  private Context mContext = null;
  
  public static synchronized void initNative()
  {
    if (sSuccessfullyInitialized == false)
    {
      System.loadLibrary("perfScciBridge");
      // The flag is set before InitBridge, so a later call skips both loading and InitBridge even
      // if InitBridge threw.
      sSuccessfullyInitialized = true;

      SourceControlSession.InitBridge();
    }
  }

  public void initialize(String sccDllPath)
  {
    // Only the first call creates a context; later calls keep the existing one and ignore a
    // different sccDllPath.
    if (mContext == null)
    {
      mContext = SccInit(sccDllPath);
    }
  }

  /**
   * Creates no context, so initialize must be called before any project or file operation.
   */
  public SourceControlSession(String clientName)
  {
    initNative();
  }

  public SourceControlSession(String clientName, String dllPath)
  {
    initNative();
    initialize(dllPath);
  }

  /**
   * @return 0 successful completion
   */
  public int openProject(String username, String projectName,
                         String localPrjPath, String comment,
                         boolean createIfNotExisting)
  {
    int flag;

    if (createIfNotExisting)
    {
      flag = SCC_OP_CREATEIFNEW;
    }
    else
    {
      flag = SCC_OP_SILENTOPEN;
    }
    
    // The status comes straight from the native call; nothing on the Java side checks it or throws
    // SourceControlException.
    return SccOpenProject(mContext.getContextHandle(), username, projectName, localPrjPath, comment, flag);
  }

  public Context getContext()
  {
    return mContext;
  }

  /**
   * @return null = dialog cancelled, else project path
   */
  public String getProjectPath(String user, String prjName,
                               String localPrjPath,
                               boolean allowChangePath,
                               boolean allowNew)
  {
    return SccGetProjPath(mContext.getContextHandle(),user,prjName,localPrjPath, allowChangePath, allowNew);
  }

  /**
   * Retrieves files (from repository to project path in workspace)
   * @return 0 successful completion
   */
  public int get(int nFiles, String file, int nFlags)
  {
    return SccGet(mContext.getContextHandle(),nFiles,file,nFlags);
  }

  /**
   * Shows the history of one or more files
   * @return 0 successful completion
   */
  public int history(int nFiles, String file, int nFlags)
  {
    return SccHistory(mContext.getContextHandle(),nFiles,file,nFlags);
  }

  /**
   * Closes an opened project
   * @return 0 successful completion
   */
  public int closeProject()
  {
    return SccCloseProject(mContext.getContextHandle());
  }

  /**
   * Sets an option of the source control provider.
   * @return 0 successful completion
   */
  public int setOption(int option, int value)
  {
    return SccSetOption(mContext.getContextHandle(),option,value);
  }

  /**
   * Adds files to the project.
   * @return 0 successful completion
   */
  public int add(int nFiles, String file, String comment, int flags)
  {
    return SccAdd(mContext.getContextHandle(),nFiles,file,comment,flags);
  }

  /**
   * Checks out files from the repository.
   * @return 0 successful completion
   */
  public int checkout(int nFiles, String file, String comment, int flags)
  {
    return SccCheckout(mContext.getContextHandle(),nFiles,file,comment,flags);
  }

  /**
   * Checks files from the workspace into the repository.
   * @return 0 successful completion
   */
  public int checkin(int nFiles, String file, String comment, int flags)
  {
    return SccCheckin(mContext.getContextHandle(),nFiles,file,comment,flags);
  }
}

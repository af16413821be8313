/*
 * Profile is one profile entry of a project file, reached through the owning project file and an
 * int handle given at construction. Every read or write is forwarded to that project file as a
 * typed call carrying the handle and an int setting id taken from the static PROFSetting fields.
 * Each value kind (boolean, int stored as 4 bytes, String, boolean array, String array) has its
 * own setter and getter, and a setting should be read back with the getter for the kind it was
 * written with. The bandwidth and network-emulation helpers combine several of these settings into
 * a Bandwidth object or spread one over them. The browser helpers build Browser objects and list
 * browser names without touching the settings.
 */
package com.velbetia.core.projectfile;

import java.util.ArrayList;

/**
 *
 * This class represents a Profile element of a projectfile.
 * Profile settings can be changed as follows:<br><br>
 *
 * <code>
 * profile.putSetting(Profile.PROFSetting_LOGGING_Option_FunctionCalls, true);<br>
 * </code>
 */
public class Profile extends Projectfilepart
{
    /**
     * The project file and handle are passed on unchanged; every accessor below reaches them only
     * through the inherited getValidPrjf and getValidHandle, so this constructor itself stores
     * nothing and checks nothing.
     */
    public Profile(Projectfile prjf, String name, int handle)
    {
        super(prjf, name, handle);
    }

    // constants specifying validation status results
	/** Returned status code to indicate successful completion of the validation. */
    public static int STATUS_SEVERITY_SUCCESS = 0;
	/** Returned status code to indicate completion of validation with informational warnings. */
    public static int STATUS_SEVERITY_INFORMATIONAL = 1;
    /** Returned status code to indicate completion of validation with warnings. */
    public static int STATUS_SEVERITY_WARNING = 2;
    /** Returned status code to indicate completion of validation with errors. */
    public static int STATUS_SEVERITY_ERROR = 3;
    
    // constants specifying profile settings
	public static int PROFSetting_INTERNET_Option_AcceptCookies;
	/**
	 * These PROFSetting fields are static, non-final ints with no initializer in this class; the
	 * code below uses them only as the profsetting argument, which is handed unchanged to the
	 * project file. Because they are mutable, assigning one of them anywhere changes which setting
	 * every Profile reads or writes under that name.
	 */
	public static int PROFSetting_INTERNET_Option_AllowAutoRedirect;	
	public static int PROFSetting_INTERNET_Option_ClientIpAddress;	
	public static int PROFSetting_INTERNET_Option_FtpPassive;	
	public static int PROFSetting_INTERNET_Option_AutoLoadImages;
	public static int PROFSetting_INTERNET_Option_ResponseTitleVerification;
	public static int PROFSetting_INTERNET_Option_HtmlVerification;
	public static int PROFSetting_INTERNET_Option_XmlVerification;
	public static int PROFSetting_INTERNET_Option_TableVerification;
	public static int PROFSetting_INTERNET_Option_LinkChecking;
	public static int PROFSetting_INTERNET_Option_DigestVerification;
	public static int PROFSetting_INTERNET_Option_DataVerification;
	public static int PROFSetting_INTERNET_Option_ResponseTextVerification;
	public static int PROFSetting_INTERNET_Option_ResponseAllCharacters;
	public static int PROFSetting_INTERNET_Option_ResponsePrintableCharacters;
	public static int PROFSetting_INTERNET_Option_ResponseAlphanumericCharacters;
	public static int PROFSetting_INTERNET_Option_RecordTitleVerification;
	public static int PROFSetting_INTERNET_Option_RecordDigestVerification;
	public static int PROFSetting_INTERNET_Option_ConnectThroughProxy;
	public static int PROFSetting_INTERNET_Option_ForceSecureConnection;
	public static int PROFSetting_INTERNET_Option_GracefulShutdown;
	public static int PROFSetting_INTERNET_Option_DocumentCache;
	public static int PROFSetting_INTERNET_Option_EmulateDnsLookup;
	public static int PROFSetting_INTERNET_Option_HostnameCache;
	public static int PROFSetting_INTERNET_Option_SimulateBehaviourForEachTransaction;
	public static int PROFSetting_INTERNET_Option_FirstTimeUser;
	public static int PROFSetting_INTERNET_Option_RevisitingUser;
	public static int PROFSetting_INTERNET_Option_JavaScriptSimulation;
	public static int PROFSetting_INTERNET_Option_ConvertUrlToForm;
	public static int PROFSetting_INTERNET_Option_EnableSmtpData;
	public static int PROFSetting_INTERNET_Option_UseCustomServerCertificate;
	public static int PROFSetting_INTERNET_Option_SendRootCa;
	public static int PROFSetting_INTERNET_Option_JavaUseSystemSettings;
	public static int PROFSetting_INTERNET_Option_JavaUseSystemClasspath;
	public static int PROFSetting_INTERNET_Option_JavaDisableCompiler;
	public static int PROFSetting_INTERNET_Option_JavaVerbose;
	public static int PROFSetting_INTERNET_Option_EnablePersistenCookiesRecording;
	public static int PROFSetting_INTERNET_Option_EncapsulateConcurrentPagesUsingTimers;
	public static int PROFSetting_INTERNET_Option_Last;

	public static int PROFSetting_INTERNET_StandardHostAddress;
    public static int PROFSetting_INTERNET_StandardHostPort;
	public static int PROFSetting_INTERNET_LoginName;
	public static int PROFSetting_INTERNET_LoginPassword;
	public static int PROFSetting_INTERNET_UserAuthenticationName;
	public static int PROFSetting_INTERNET_UserAuthenticationPassword;
	/**
	 * Holds the bandwidth specifier string. setBandwidth and setNetworkEmulation write
	 * getSpecifier() into it, getBandwidth reads it back as a name for the project file lookup,
	 * and getNetworkEmulation passes it as the band argument of the Bandwidth constructor.
	 */
	public static int PROFSetting_INTERNET_Bandwidth;
	public static int PROFSetting_INTERNET_DocumentCacheCheck;
	/**
	 * This setting, ModemUpStream and ModemDuplex are written by both setBandwidth and
	 * setNetworkEmulation. getNetworkEmulation reads the two streams with getSetting_Int and the
	 * duplex flag with getSetting_Boolean.
	 */
	public static int PROFSetting_INTERNET_ModemDownStream;
	public static int PROFSetting_INTERNET_ModemUpStream;
	public static int PROFSetting_INTERNET_ModemDuplex;
	public static int PROFSetting_INTERNET_ModemCompressionRate;
	public static int PROFSetting_INTERNET_Browser;
	public static int PROFSetting_INTERNET_Browser_SingleThreaded;
	public static int PROFSetting_INTERNET_Browser_KeepAliveSemantics;
	public static int PROFSetting_INTERNET_Browser_ContentEncoding;
	public static int PROFSetting_INTERNET_Browser_UserAgent;
	public static int PROFSetting_INTERNET_Browser_Accept;
	public static int PROFSetting_INTERNET_Browser_AdditionalHttpHeaders;
	public static int PROFSetting_INTERNET_Browser_HttpVersion;
	public static int PROFSetting_INTERNET_Browser_Http2Fallback;
	public static int PROFSetting_INTERNET_Browser_LimitConcurrentConnects;
	public static int PROFSetting_INTERNET_Browser_LimitConnectionsPerServer;
	public static int PROFSetting_INTERNET_Browser_MaxConnectsPerHTTP10Server;
	public static int PROFSetting_INTERNET_Browser_MaxConnectsPerHTTP11Server;
	public static int PROFSetting_INTERNET_Browser_MaxTotalConnects;
	public static int PROFSetting_INTERNET_Browser_ReplaceUserAgent;
	public static int PROFSetting_INTERNET_Certificate;
	public static int PROFSetting_INTERNET_SslVersion;
	public static int PROFSetting_INTERNET_EncryptionStrength;
	public static int PROFSetting_INTERNET_LimitConnectAttempts;
	public static int PROFSetting_INTERNET_LimitCookies;
	public static int PROFSetting_INTERNET_LimitDocumentCache;
	public static int PROFSetting_INTERNET_LimitModemSimulationDelay;
	public static int PROFSetting_INTERNET_LimitRedirections;
	public static int PROFSetting_INTERNET_LimitShowLinesReceived;
	public static int PROFSetting_INTERNET_LimitShowLinesSent;
	public static int PROFSetting_INTERNET_LimitTolerance;
	public static int PROFSetting_INTERNET_LimitDigestVerificationTolerance;
	public static int PROFSetting_INTERNET_TimeoutConnect;
	public static int PROFSetting_INTERNET_TimeoutSend;
	public static int PROFSetting_INTERNET_TimeoutReceive;
	public static int PROFSetting_INTERNET_SocksVersion;
	public static int PROFSetting_INTERNET_WinsockBufferSize;
	public static int PROFSetting_INTERNET_WinsockNagle;

	public static int PROFSetting_HTTP_PageLevelAPI;
	public static int PROFSetting_HTTP_BrowserLevelAPI;
	public static int PROFSetting_HTTP_TcpipLevelAPI;

	public static int PROFSetting_INTERNET_AssumeClientSideScripting;

    public static int PROFSetting_INTERNET_AdvancedContextManagement;

	public static int PROFSetting_INTERNET_FuzzyFormDetection;

    public static int PROFSetting_INTERNET_AllowModifiedActionUrls;
	public static int PROFSetting_INTERNET_DynamicActionUrlParsing;
	public static int PROFSetting_INTERNET_DynamicLinkParsing;
	public static int PROFSetting_INTERNET_DynamicUrlParsing;
	public static int PROFSetting_INTERNET_AdditionalHttpHeaders;
	public static int PROFSetting_INTERNET_SslServerCertificate;
	public static int PROFSetting_INTERNET_PassPhrase;
	public static int PROFSetting_INTERNET_SslRecorderRootCa;
	public static int PROFSetting_INTERNET_ResponseVerificationList;
	public static int PROFSetting_INTERNET_ProxyAddressFtp;
	public static int PROFSetting_INTERNET_ProxyPortFtp;
	public static int PROFSetting_INTERNET_ProxyAddressHttp;
	public static int PROFSetting_INTERNET_ProxyPortHttp;
	public static int PROFSetting_INTERNET_ProxyAddressHttps;
	public static int PROFSetting_INTERNET_ProxyPortHttps;
	public static int PROFSetting_INTERNET_ProxyAddressSocks;
	public static int PROFSetting_INTERNET_ProxyPortSocks;
	public static int PROFSetting_INTERNET_ProxyUsageExceptions;
	public static int PROFSetting_INTERNET_JavaVersion;

	public static int PROFSetting_INTERNET_JavaHome;
	public static int PROFSetting_INTERNET_JavaClasspath;
	public static int PROFSetting_INTERNET_JavaCommandlineOptions;
	public static int PROFSetting_INTERNET_JavaDll;
	public static int PROFSetting_INTERVAL_TimeSeries;
	public static int PROFSetting_MEASURE_Option_First;
	public static int PROFSetting_MEASURE_Option_All;
	public static int PROFSetting_MEASURE_Option_Iiop;
	public static int PROFSetting_MEASURE_Option_CustomTimers;
	public static int PROFSetting_MEASURE_Option_CustomCounters;
	public static int PROFSetting_MEASURE_Option_PageTimer;
	public static int PROFSetting_MEASURE_Option_Sql;
	public static int PROFSetting_MEASURE_Option_Transactions;
	public static int PROFSetting_MEASURE_Option_WebForms;
	public static int PROFSetting_MEASURE_Option_Tuxedo;
	public static int PROFSetting_MEASURE_Option_Last;
	public static int PROFSetting_MEASURE_DetailedPageTimers;
	public static int PROFSetting_LOGGING_Option_First;
	public static int PROFSetting_LOGGING_Option_All;
	public static int PROFSetting_LOGGING_Option_Transactions;
	public static int PROFSetting_LOGGING_Option_Timers;
	public static int PROFSetting_LOGGING_Option_ApiCalls;
	public static int PROFSetting_LOGGING_Option_Data;
	public static int PROFSetting_LOGGING_Option_Info;
	public static int PROFSetting_LOGGING_Option_Warnings;
	public static int PROFSetting_LOGGING_Option_Errors;
	public static int PROFSetting_LOGGING_Option_NonPrintingCharacters;
	public static int PROFSetting_LOGGING_Option_HeaderReceived;
	public static int PROFSetting_LOGGING_Option_ResponseHeaderToClient;
	public static int PROFSetting_LOGGING_Option_PrintableDataReceived;
	public static int PROFSetting_LOGGING_Option_BinaryDataReceived;
	public static int PROFSetting_LOGGING_Option_HeaderSent;
	public static int PROFSetting_LOGGING_Option_PrintableDataSent;
	public static int PROFSetting_LOGGING_Option_BinaryDataSent;
	public static int PROFSetting_LOGGING_Option_ImagesAndApplets;
	public static int PROFSetting_LOGGING_Option_TcpIpConnectionInfo;
	public static int PROFSetting_LOGGING_Option_StoreHtmlDocuments;
	public static int PROFSetting_LOGGING_Option_Last;
	public static int PROFSetting_LOGGING_Option_HttpClientRequestHeader;
	/**
	 * The class example stores this option through the boolean overload, so the matching read is
	 * getSetting_Boolean; reading it with another getter asks the project file for a different
	 * stored kind.
	 */
	public static int PROFSetting_LOGGING_Option_FunctionCalls;
	public static int PROFSetting_LOGGING_Option_FunctionParameters;
	public static int PROFSetting_LOGGING_MaxRequestLines;
	public static int PROFSetting_LOGGING_MaxResponseLines;
	public static int PROFSetting_LOGGING_MaxRequestSize;
	public static int PROFSetting_LOGGING_MaxResponseSize;
	public static int PROFSetting_RESULTS_Option_First;
	public static int PROFSetting_RESULTS_Option_All;
	public static int PROFSetting_RESULTS_Option_LogFiles;
	public static int PROFSetting_RESULTS_Option_ErrorFiles;
	public static int PROFSetting_RESULTS_Option_ReportFiles;
	public static int PROFSetting_RESULTS_Option_OutputFiles;
	public static int PROFSetting_RESULTS_Option_XmlLogFiles;
	public static int PROFSetting_RESULTS_Option_XmlLogFilesRecord;
	public static int PROFSetting_RESULTS_Option_GenerateTimeSeriesData;
	public static int PROFSetting_RESULTS_Option_WriteToRepository;
	public static int PROFSetting_RESULTS_Option_GenerateTrueLogOnError;
	public static int PROFSetting_RESULTS_Option_StoreTrueLogMethod;
	public static int PROFSetting_RESULTS_Option_GenerateTrueLogOnErrorLevel;
	public static int PROFSetting_RESULTS_Option_ExcludeEmbeddedObjects;
	public static int PROFSetting_RESULTS_Option_LogLevelEmbeddedObjects;
	public static int PROFSetting_RESULTS_Option_Last;
	public static int PROFSetting_VU_Option_First;
	public static int PROFSetting_VU_Option_StressTest;
	public static int PROFSetting_VU_Option_CancelAfterSimTime;
	public static int PROFSetting_VU_Option_RandomWait;
	public static int PROFSetting_VU_Option_ThinkTimeLimited;
	public static int PROFSetting_VU_Option_ThinkTimeLimitValue;
	public static int PROFSetting_VU_Option_RandomTransactions;
	public static int PROFSetting_VU_Option_SmoothArrival;
	public static int PROFSetting_VU_Option_UsePriorityBoostProcess;
	public static int PROFSetting_VU_Option_UsePriorityBoostThread;
	public static int PROFSetting_VU_Option_TreatTuxViewsAsBinaries;
	public static int PROFSetting_VU_Option_CompleteTransaction;
	public static int PROFSetting_VU_Option_CallEndTransaction;
	public static int PROFSetting_VU_Option_CancelAfterErrorInBeginTrans;
	public static int PROFSetting_VU_Option_Last;
	public static int PROFSetting_VU_Timebound1;
	public static int PROFSetting_VU_Timebound2;
	public static int PROFSetting_VU_PriorityProcess;
	public static int PROFSetting_VU_PriorityThreadMeasure;
	public static int PROFSetting_VU_PriorityThreadWinsock;
	public static int PROFSetting_VM_Option_First;
	public static int PROFSetting_VM_Option_UseShmForCodeData;
	public static int PROFSetting_VM_Option_UseShmForConstData;
	public static int PROFSetting_VM_Option_UseShmForSqlData;
	public static int PROFSetting_VM_Option_Last;
	public static int PROFSetting_VM_LimitStackSize;
	public static int PROFSetting_VM_LimitSqlLen;
	public static int PROFSetting_CORBA_Option_First;
	public static int PROFSetting_CORBA_Option_Orbix;
	public static int PROFSetting_CORBA_Option_OrbixWeb;
	public static int PROFSetting_CORBA_Option_VisiBrokerCpp;
	public static int PROFSetting_CORBA_Option_VisiBrokerJava;
	public static int PROFSetting_CORBA_Option_M3Cpp;
	public static int PROFSetting_CORBA_Option_M3Java;
	public static int PROFSetting_CORBA_Option_Unicode;
	public static int PROFSetting_CORBA_Option_ByteOriented;
	public static int PROFSetting_CORBA_Option_CorbaCompliant;
	public static int PROFSetting_CORBA_Option_NoLengthEncoding;
	public static int PROFSetting_CORBA_Option_NullTerminated;
	public static int PROFSetting_CORBA_Option_UseFragmentation;
	public static int PROFSetting_CORBA_Option_Last;
	public static int PROFSetting_CORBA_IdlFileCorbaVersion;
	public static int PROFSetting_CORBA_IiopPreprocessor;
	public static int PROFSetting_CORBA_PreProcArgs;
	public static int PROFSetting_CORBA_WCharSize;
	public static int PROFSetting_CORBA_ScriptByteOrderBigEndian;
	public static int PROFSetting_CORBA_LengthIndicationWChar;
	public static int PROFSetting_CORBA_LimitChunkSize;
	public static int PROFSetting_CORBA_FragmentationSize;
	public static int PROFSetting_OracleForms_Option_First;
	public static int PROFSetting_OracleForms_Option_EnableHeartbeat;
	public static int PROFSetting_OracleForms_Option_MeasureAll;
	public static int PROFSetting_OracleForms_Option_Last;
	public static int PROFSetting_OracleForms_HeartbeatFrequency;
	public static int PROFSetting_OracleForms_Version;
	public static int PROFSetting_OracleForms_ConnectMode;
	public static int PROFSetting_OracleForms_SoTimeout;
	public static int PROFSetting_OracleForms_Keystore;
	public static int PROFSetting_OracleForms_ConnectThroughProxy;
	public static int PROFSetting_OracleForms_ProxyAddressHttp;
	public static int PROFSetting_OracleForms_ProxyAddressHttps;
	public static int PROFSetting_OracleForms_ProxyPortHttp;
	public static int PROFSetting_OracleForms_ProxyPortHttps;
	public static int PROFSetting_OracleForms_Loglevel;
	public static int PROFSetting_OracleForms_AdditionalProperties;
	public static int PROFSetting_OracleForms_Measure_ConnectLogon;
	public static int PROFSetting_OracleForms_Measure_MessageBlocks;
	public static int PROFSetting_OracleForms_Measure_Edit;
	public static int PROFSetting_OracleForms_Measure_Mouse;
	public static int PROFSetting_OracleForms_Measure_Window;
	public static int PROFSetting_OracleForms_Measure_Menu;
	public static int PROFSetting_OracleForms_Measure_Dialog;
	public static int PROFSetting_OracleForms_Measure_Button;
	public static int PROFSetting_OracleForms_Measure_Alert;
	public static int PROFSetting_OracleForms_Measure_CheckRadio;
	public static int PROFSetting_OracleForms_Measure_List;
	public static int PROFSetting_OracleForms_Measure_Scroller;
	public static int PROFSetting_OracleForms_Measure_Tab;
	public static int PROFSetting_OracleForms_Measure_Tree;
	public static int PROFSetting_OracleForms_Measure_Key;
	public static int PROFSetting_OracleForms_Measure_JavaContainer;
	public static int PROFSetting_OracleForms_Measure_Lov;
	public static int PROFSetting_ScrGen_Option_Comments;
	public static int PROFSetting_ScrGen_Option_CommentedFunctions;
	public static int PROFSetting_ScrGen_Option_GenerateIiopFunctions;
	public static int PROFSetting_ScrGen_Option_IncludeThinkTime;
	public static int PROFSetting_ScrGen_Option_SqlComment;
	public static int PROFSetting_ScrGen_Option_TrimSql;
	public static int PROFSetting_ScrGen_Option_FetchedData;
	public static int PROFSetting_ScrGen_MinThinkTime;
	public static int PROFSetting_ScrGen_MaxScriptLineLength;
	public static int PROFSetting_ScrGen_MaxFetchRowsCount;
	public static int PROFSetting_ScrGen_MaxFetchColWidth;
	public static int PROFSetting_ScrGen_ScriptNamespace;
	public static int PROFSetting_ScrGen_RedirectionAuthentication;
	public static int PROFSetting_ScrGen_HttpErrors;
	public static int PROFSetting_ScrGen_CustomSearchDetails;
	public static int PROFSetting_ScrGen_DetailedInfoForForms;
	public static int PROFSetting_ScrGen_CustomUrlParsingDetails;
	public static int PROFSetting_ScrGen_MinimizeFormsDisabled;
	public static int PROFSetting_ScrGen_MinimizeFormsExactMatch;
	public static int PROFSetting_ScrGen_MinimizeFormsFieldMatch;
	public static int PROFSetting_ODBC_Option_First;
	public static int PROFSetting_ODBC_Option_Autocommit;
	public static int PROFSetting_ODBC_Option_Reprepare;
	public static int PROFSetting_ODBC_Option_PiecewiseInputRandom;
	public static int PROFSetting_ODBC_Option_Last;
	public static int PROFSetting_ODBC_DSN;
	public static int PROFSetting_ODBC_UserID;
	public static int PROFSetting_ODBC_Password;
	public static int PROFSetting_ODBC_Isolation;
	public static int PROFSetting_ODBC_SQLConcurrency;
	public static int PROFSetting_ODBC_SQLCursorType;
	public static int PROFSetting_DotNET_Option_RedirectDotNet;
	public static int PROFSetting_DotNET_Option_EachVirtualUserContainer;
	public static int PROFSetting_DotNET_Option_EachVirtualUser;

	public static int PROFSetting_Sap_ShowSapGui;
	/**
	 * Holds the Bandwidth family string. In this class only setNetworkEmulation writes it, and
	 * setBandwidth leaves it alone. So after setBandwidth, getNetworkEmulation returns the family
	 * that was stored before together with the new band and stream values.
	 */
	public static int PROFSetting_INTERNET_WANE_ConnectionType;
	public static int PROFSetting_INTERNET_WANE_ServerDistance;
	public static int PROFSetting_INTERNET_WANE_BWUnit;
	/**
	 * Written from getLatency in setNetworkEmulation and read with getSetting_Int in
	 * getNetworkEmulation, where it becomes the delay argument of the Bandwidth constructor.
	 */
	public static int PROFSetting_INTERNET_WANE_Latency;
	/**
	 * The packet drop ratio is kept as the text of a float. setNetworkEmulation turns 0.25f into
	 * "0.25", and getNetworkEmulation parses that text back to 0.25f.
	 */
	public static int PROFSetting_INTERNET_WANE_PacketDrop; // read and write as a String
	public static int PROFSetting_INTERNET_WANE_AgentConnectTimeout;

	/** store boolean array setting */
    public void putSetting(int profsetting, boolean[] val)
    throws ProjectfileException
    {
        // Java picks one of the five putSetting overloads from the static type of val. A bare null
        // literal matches the boolean[], String[] and String versions at once and does not compile
        // without a cast. Each overload calls a different typed setter on the project file, and
        // the matching getSetting method is the one that reads the same kind.
        getValidPrjf().setProfileSetting_BoolArray(getValidHandle(), profsetting, val);
    }

    /** store String array setting */
    public void putSetting(int profsetting, String[] val)
    throws ProjectfileException
    {
        // Pairs with getSetting_StringArray. The array reference is passed straight to the project
        // file; this method neither checks nor copies it.
        getValidPrjf().setProfileSetting_StringArray(getValidHandle(), profsetting, val);
    }

    /** store String setting */
    public void putSetting(int profsetting, String val)
    throws ProjectfileException
    {
        // Pairs with getSetting_String. setNetworkEmulation stores the packet drop ratio through
        // this overload by turning the float into text first, so that setting must be read as a
        // String.
        getValidPrjf().setProfileSetting_String(getValidHandle(), profsetting, val);
    }

    /** store int setting */
    public void putSetting(int profsetting, int val)
    throws ProjectfileException
    {
        // the setting will consist of 4 bytes
        getValidPrjf().setProfileSetting_Byte4(getValidHandle(), profsetting, val);
    }

    /** store boolean setting */
    public void putSetting(int profsetting, boolean val)
    throws ProjectfileException
    {
        // Pairs with getSetting_Boolean. A Boolean wrapper argument is unboxed and lands here,
        // while an int argument goes to the 4-byte overload instead, so 1 and true reach different
        // setters.
        getValidPrjf().setProfileSetting_Boolean(getValidHandle(), profsetting, val);
    }

    /**
     * retrieve String array setting
     */
    public String[] getSetting_StringArray(int profsetting)
    throws ProjectfileException
    {
        // Each getter mirrors one putSetting overload and returns whatever the project file's
        // matching typed getter returns for this handle and setting id, with no conversion or
        // default applied here.
        return getValidPrjf().getProfileSetting_StringArray(getValidHandle(), profsetting);
    }

    /**
     * retrieve boolean array setting
     */
    public boolean[] getSetting_BoolArray(int profsetting)
    throws ProjectfileException
    {
        // Reads the kind stored by putSetting(int, boolean[]).
        return getValidPrjf().getProfileSetting_BoolArray(getValidHandle(), profsetting);
    }

    /**
     * retrieve String setting
     */
    public String getSetting_String(int profsetting)
    throws ProjectfileException
    {
        // getNetworkEmulation uses this getter for the connection type, the bandwidth specifier
        // and the packet drop text.
        return getValidPrjf().getProfileSetting_String(getValidHandle(), profsetting);
    }

    /**
     * retrieve int setting
     */
    public int getSetting_Int(int profsetting)
    throws ProjectfileException
    {
        // Reads the 4-byte kind written by putSetting(int, int). A byte, short or char argument to
        // putSetting widens to int and is stored through that same overload, so for example
        // putSetting(id, 'A') is read back here as 65.
        return getValidPrjf().getProfileSetting_Byte4(getValidHandle(), profsetting);
    }

    /**
     * retrieve boolean setting
     */
    public boolean getSetting_Boolean(int profsetting)
    throws ProjectfileException
    {
        // Reads the kind written by putSetting(int, boolean); getNetworkEmulation uses it for the
        // duplex flag.
        return getValidPrjf().getProfileSetting_Boolean(getValidHandle(), profsetting);
    }

	/**
	 * Returns the browser with the given name for this profile
	 *
	 * @param name the name of the browser
	 */
	public Browser getBrowser(String name)
	throws ProjectfileException
	{
		// A new Browser is built on every call from this profile and the name. Nothing here checks
		// the name against getAllBrowsers, and two calls with the same name return two distinct
		// objects.
		return new Browser(this, name);
	}

	/**
	 * Returns a list of the names of all the currently available browsers
	 */
	public ArrayList<String> getAllBrowsers()
	throws ProjectfileException
	{
        // A fresh list is built on each call, so callers may add to it or remove from it without
        // changing the array that BrowserCollection returned.
        ArrayList<String> lst = new ArrayList<String>();
        // The names come from BrowserCollection, not from this profile's settings. No profile
        // state is passed in, so the result does not depend on which Profile is asked.
        String[] names = BrowserCollection.getInstance()
                         .getAvailableBrowsers();
        // Copies the names in array order. An empty array gives an empty list.
        for(int i=0; i < names.length; i++) {
            lst.add(names[i]);
        }
        return lst;
	}

    /**
     * Returns the emulated bandwidth/speed of the profile
     */
    public Bandwidth getBandwidth() throws ProjectfileException
    {
        // Only the stored specifier is used. The returned object comes from the project file's
        // definition for that name, so stream, duplex or latency values changed directly in this
        // profile do not show up in it. getNetworkEmulation reads those stored values instead.
        String name = getSetting_String(Profile.PROFSetting_INTERNET_Bandwidth);
        return getValidPrjf().getBandwidth(name);
    }

    /**
     * Sets the emulated bandwidth
     */
    public void setBandwidth(String name) throws ProjectfileException
    {
        // The name is resolved through the project file before anything is written, so the
        // specifier, streams and duplex flag stored below are all taken from the same Bandwidth
        // definition.
        Bandwidth bw = getValidPrjf().getBandwidth(name);
        // The four settings are written one after another. If a later putSetting throws
        // ProjectfileException, the settings already written stay changed.
        putSetting(Profile.PROFSetting_INTERNET_Bandwidth, bw.getSpecifier());
        putSetting(Profile.PROFSetting_INTERNET_ModemUpStream, bw.getUpStream());
        putSetting(Profile.PROFSetting_INTERNET_ModemDownStream, bw.getDownStream());
        // Connection type, latency and packet drop are not touched here; only setNetworkEmulation
        // writes them.
        putSetting(Profile.PROFSetting_INTERNET_ModemDuplex, bw.isDuplex());
    }

    /**
     *  Reads the network emulation settings from the profile and returns them
     *  as a Bandwidth object. This object is not attached to the profile, so
     *  modifications do not affect the profile itself. A new call to getNetworkEmulation
     *  will be needed by the user if the profile itself is changed after a Bandwidth
     *  is retrieved via this method.
     * @see com.velbetia.core.projectfile.Bandwidth
     * @see com.velbetia.core.projectfile.Profile#setNetworkEmulation(Bandwidth)
     */
    public Bandwidth getNetworkEmulation()
    throws ProjectfileException
    {
        // Seven separate reads build one snapshot. The Bandwidth returned is a new object with
        // copied primitive and String values, so later setting changes do not reach it.
        String family = getSetting_String(PROFSetting_INTERNET_WANE_ConnectionType);
        String band = getSetting_String(PROFSetting_INTERNET_Bandwidth);
        int downStream=getSetting_Int(PROFSetting_INTERNET_ModemDownStream);
        int upStream=getSetting_Int(PROFSetting_INTERNET_ModemUpStream);
        int delay=getSetting_Int(PROFSetting_INTERNET_WANE_Latency);
        // Float.parseFloat throws NumberFormatException when the stored text is not a float and
        // NullPointerException when it is null, before any Bandwidth is built. Text written by
        // setNetworkEmulation, such as "1.0E-4", parses back to the same float.
        float dropRatio=Float.parseFloat(getSetting_String(PROFSetting_INTERNET_WANE_PacketDrop));
        boolean isDuplex = getSetting_Boolean(PROFSetting_INTERNET_ModemDuplex);

        // Setting values are passed in the order the Bandwidth constructor expects: family, band,
        // up, down, duplex, delay, drop ratio.
        return new Bandwidth(family, band,
                             upStream, downStream, isDuplex,
                             delay, dropRatio);
    }

    /**
     * Sets the network emulation values.
     * @see com.velbetia.core.projectfile.Bandwidth
     * @see com.velbetia.core.projectfile.Profile#getNetworkEmulation()
     */
    public void setNetworkEmulation(Bandwidth val)
    throws ProjectfileException
    {
        // Writes the same seven settings that getNetworkEmulation reads, unlike setBandwidth,
        // which writes four. As in setBandwidth, a ProjectfileException thrown partway leaves the
        // earlier writes in place.
        putSetting(PROFSetting_INTERNET_WANE_ConnectionType, val.getFamily());
        putSetting(PROFSetting_INTERNET_Bandwidth, val.getSpecifier());

        // The order of these writes does not matter to getNetworkEmulation, which reads each
        // setting by its own id.
        putSetting(PROFSetting_INTERNET_ModemDownStream, val.getDownStream());
        putSetting(PROFSetting_INTERNET_ModemUpStream, val.getUpStream());
        putSetting(PROFSetting_INTERNET_WANE_Latency, val.getLatency());
        // String concatenation formats the float with Float.toString, so 0.05f becomes "0.05" and
        // 0.0001f becomes "1.0E-4". Both forms are accepted by the Float.parseFloat call in
        // getNetworkEmulation.
        putSetting(PROFSetting_INTERNET_WANE_PacketDrop, "" + val.getPacketDrop());
        // The duplex flag goes through the boolean overload, matching the getSetting_Boolean read
        // in getNetworkEmulation.
        putSetting(PROFSetting_INTERNET_ModemDuplex, val.isDuplex());
    }
}

/*
 * Defines numeric ids for load-test data values, grouped by category into blocks that start at
 * multiples of ten. Each block has a _First marker equal to its first id and a _Last marker one
 * past its final id. A category's ids therefore run from First to Last minus one, and Last minus
 * First gives its count. The class is abstract and holds only static fields, so code reads them
 * through the class name.
 */
package com.velbetia.core.ltci;

/**
 * def data constants
 */
public abstract class AbstractLoadTestData
{
	/**
	 * General covers 20 to 26: First and ProcessedTransactions share 20, and Last is 27, so a loop
	 * from First while below Last visits seven ids. These fields are static but not final, so they
	 * can be reassigned at runtime and cannot serve as switch case labels.
	 */
	public static int DATA_General_First = 20;
    public static int DATA_General_ProcessedTransactions = 20;
    public static int DATA_General_Errors = 21;
    public static int DATA_General_Progress = 22;
    public static int DATA_General_Status = 23;
    public static int DATA_General_StatusProgress = 24;
    public static int DATA_General_LastError = 25;
    public static int DATA_General_TransactionsOk = 26;
    public static int DATA_General_Last = 27;
    /**
     * VuDetails spans 30 to 39, ten ids; its Last of 40 sits below the next block's start at 50,
     * leaving a gap, so the ranges of consecutive blocks are not contiguous.
     */
    public static int DATA_VuDetails_First = 30;
    public static int DATA_VuDetails_TotalTransactions = 30;
    public static int DATA_VuDetails_Progress = 31;
    public static int DATA_VuDetails_CurrentTransaction = 32;
    public static int DATA_VuDetails_CurrentTransactionCount = 33;
    public static int DATA_VuDetails_LastResponseTime = 34;
    public static int DATA_VuDetails_AverageResponseTime = 35;
    public static int DATA_VuDetails_Status = 36;
    public static int DATA_VuDetails_OverallTraBusyTime = 37;
    public static int DATA_VuDetails_OverallPageTime = 38;
    public static int DATA_VuDetails_ProcessId = 39;
    public static int DATA_VuDetails_Last = 40;
    /**
     * VuSummary holds thirteen ids, 50 to 62; OverallTraBusyTime and OverallPageTime reappear here
     * with different values than in VuDetails (61/62 versus 37/38), so the same suffix means a
     * different id in each block.
     */
    public static int DATA_VuSummary_First = 50;
    public static int DATA_VuSummary_CountVu = 50;
    public static int DATA_VuSummary_CountVuStarting = 51;
    public static int DATA_VuSummary_CountVuScheduled = 52;
    public static int DATA_VuSummary_CountVuStarted = 53;
    public static int DATA_VuSummary_CountVuRunning = 54;
    public static int DATA_VuSummary_CountVuSuspended = 55;
    public static int DATA_VuSummary_CountVuActive = 56;
    public static int DATA_VuSummary_CountVuActiveBDLT = 57;
    public static int DATA_VuSummary_CountVuActiveWeb = 58;
    public static int DATA_VuSummary_CountVuFinished = 59;
    public static int DATA_VuSummary_CountVuFailed = 60;
    public static int DATA_VuSummary_OverallTraBusyTime = 61;
    public static int DATA_VuSummary_OverallPageTime = 62;
    public static int DATA_VuSummary_Last = 63;
    public static int DATA_HealthControl_First = 70;
    public static int DATA_HealthControl_Cpu = 70;
    public static int DATA_HealthControl_Memory = 71;
    public static int DATA_HealthControl_Responsiveness = 72;
    public static int DATA_HealthControl_AppHealth = 73;
    public static int DATA_HealthControl_SystemHealth = 74;
    public static int DATA_HealthControl_Last = 75;
    public static int DATA_Database_First = 80;
    public static int DATA_Database_SqlStatements = 80;
    public static int DATA_Database_OpenLogins = 81;
    public static int DATA_Database_OpenCursors = 82;
    public static int DATA_Database_Last = 83;
    /**
     * Internet runs from 90 to 102, thirteen ids; its Last of 103 passes the next multiple of ten,
     * so a block is not limited to ten slots, and Http therefore begins at 110.
     */
    public static int DATA_Internet_First = 90;
    public static int DATA_Internet_Connects = 90;
    public static int DATA_Internet_ConnectsFailed = 91;
    public static int DATA_Internet_ConnectsRetried = 92;
    public static int DATA_Internet_Requests = 93;
    public static int DATA_Internet_RequestsFailed = 94;
    public static int DATA_Internet_Responses = 95;
    public static int DATA_Internet_ResponsesFailed = 96;
    public static int DATA_Internet_BytesSent = 97;
    public static int DATA_Internet_BytesReceived = 98;
    public static int DATA_Internet_KBytesSent = 99;
    public static int DATA_Internet_KBytesReceived = 100;
    public static int DATA_Internet_ConnectedSockets = 101;
    public static int DATA_Internet_OutstandingResponses = 102;
    public static int DATA_Internet_Last = 103;
    public static int DATA_Http_First = 110;
    public static int DATA_Http_Hits = 110;
    public static int DATA_Http_HitsFailed = 111;
    public static int DATA_Http_Pages = 112;
    public static int DATA_Http_Redirections = 113;
    public static int DATA_Http_Authentications = 114;
    public static int DATA_Http_RequestsRetried = 115;
    public static int DATA_Http_CookiesSent = 116;
    public static int DATA_Http_CookiesReceived = 117;
    public static int DATA_Http_CacheHits = 118;
    public static int DATA_Http_CacheReloads = 119;
    /**
     * These five ids count responses by HTTP status class, 1xx through 5xx, in ascending order
     * from 120 to 124, which gives Http fifteen ids in all.
     */
    public static int DATA_Http_StatusCode1xx = 120;
    public static int DATA_Http_StatusCode2xx = 121;
    public static int DATA_Http_StatusCode3xx = 122;
    public static int DATA_Http_StatusCode4xx = 123;
    public static int DATA_Http_StatusCode5xx = 124;
    public static int DATA_Http_Last = 125;
    /**
     * Iiop is the largest block, with sixteen ids from 130 to 145; its Last is 146, four below
     * Citrix at 150.
     */
    public static int DATA_Iiop_First = 130;
    public static int DATA_Iiop_Messages = 130;
    public static int DATA_Iiop_MessagesSent = 131;
    public static int DATA_Iiop_MessagesReceived = 132;
    public static int DATA_Iiop_MessageErrors = 133;
    public static int DATA_Iiop_Requests = 134;
    public static int DATA_Iiop_LocRequests = 135;
    public static int DATA_Iiop_RepliesOk = 136;
    public static int DATA_Iiop_RepliesException = 137;
    public static int DATA_Iiop_RepliesObjMoved = 138;
    public static int DATA_Iiop_RepliesTimedOut = 139;
    public static int DATA_Iiop_LocRepliesObjHere = 140;
    public static int DATA_Iiop_LocRepliesObjInvalid = 141;
    public static int DATA_Iiop_LocRepliesObjMoved = 142;
    public static int DATA_Iiop_LocRepliesTimedOut = 143;
    public static int DATA_Iiop_FragmentsSent = 144;
    public static int DATA_Iiop_FragmentsReceived = 145;
    public static int DATA_Iiop_Last = 146;
    /**
     * Citrix and SAPGUI each hold a single id, so Last is First plus one: 150/151 and 160/161.
     */
    public static int DATA_Citrix_First = 150;
    public static int DATA_Citrix_SyncPoints = 150;
    public static int DATA_Citrix_Last = 151;
    public static int DATA_SAPGUI_First = 160;
    public static int DATA_SAPGUI_Requests = 160;
    public static int DATA_SAPGUI_Last = 161;
    /**
     * VIDEO spans 170 to 176, seven ids, and its Last of 177 ends the final block.
     */
    public static int DATA_VIDEO_First = 170;
    public static int DATA_VIDEO_ActualDuration = 170;
    public static int DATA_VIDEO_TimeToFirstSegment = 171;
    public static int DATA_VIDEO_OverallDownloadTime = 172;
    public static int DATA_VIDEO_StreamDownloadPlayRatio = 173;
    public static int DATA_VIDEO_NumberOfSegmentsCritical = 174;
    public static int DATA_VIDEO_NumberOfSegments = 175;
    public static int DATA_VIDEO_StreamSize = 176;
    public static int DATA_VIDEO_Last = 177;
}

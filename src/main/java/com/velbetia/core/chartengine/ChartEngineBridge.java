package com.velbetia.core.chartengine;

/** Bridge to the native chart engine
 */
public class ChartEngineBridge
{

	/**
	 * Returns the handle for one native chart. Every other native method takes that handle first
	 * and acts only on that chart.
	 */
	private native int chartInit();

	private native void chartShutdown(int handle);

	private native void chartSetHeight(int handle, int height);

	private native void chartSetWidth(int handle, int width);

	private native void chartSetView3D(int handle, boolean mode);

	private native void chartSetExportXMLDataPointCoords(int handle, boolean export);

	private native void chartSetGridToFront(int handle, boolean toFront);

	private native void chartSetHorizontalGrid(int handle, boolean mode);

	private native void chartSetHorizontalGridLineStyle(int handle, String lineStyle);

	private native void chartSetHorizontalGridColour(int handle, int colour);

	private native void chartSetVerticalGrid(int handle, boolean mode);

	private native void chartSetVerticalGridLineStyle(int handle, String lineStyle);

	private native void chartSetVerticalGridColour(int handle, int colour);

	private native void chartSetNrOfPoints(int handle, int nrOfPoints);

	private native void chartSetNames(int handle, String names);

	private native void chartSetNames2(int handle, String names, int angle);

	private native void chartSetUpperSeries(int handle, int count);

	private native void chartSetLowerSeries(int handle, int count);

	private native void chartSetLowerScale(int handle, String type);

	private native void chartSetUpperScale(int handle, String type);

	private native void chartSetLegend(int handle, boolean mode);

	private native void chartSetLegendItemCount(int handle, int count);

	/**
	 * There are three series variants. addSeries has no border flag, addSeries2 adds one, and
	 * addSeriesEx also takes per-value colours and options.
	 */
	private native void chartAddSeries(int handle, char position, int colour, int width, int offset, String type, String fillPattern, int transparency, String values);

	private native void chartAddSeries2(int handle, char position, int colour, int width, boolean border, int offset,
	        String type, String fillPattern, int transparency, String values);

	private native void chartAddSeriesEx(int handle, char position, int colour, int width, boolean border, int offset,
	        String type, String fillPattern, int transparency, String values, String colors, String options);

	private native void chartSetPieColours(int handle, String colours);

	private native void chartAddLegendItem(int handle, int colour, String name);

	private native void chartSetUpperMaximum(int handle, int limit);

	private native void chartSetUpperMinimum(int handle, int limit);

	private native void chartSetLowerMaximum(int handle, int limit);

	private native void chartSetLowerMinimum(int handle, int limit);

	private native void chartSetLabelFontSize(int handle, int size);

	private native void chartSetTitleFontSize(int handle, int size);

	private native void chartSetXTitle(int handle, String title);

	private native void chartSetYTitle(int handle, char position, String title);

	private native void chartSetBgColour(int handle, int colour);

	private native void chartSetWallColour(int handle, int colour);

	private native void chartSetBackWallGradientActive(int handle, boolean state);

	private native void chartSetBackWallGradientColours(int handle, int startColour, int midColour, int endColour);

	private native void chartSetBackWallGradientDirection(int handle, String direction);

	private native void chartSetStreamExportFormat(int handle, String exportFormat);

	private native void chartSetLineCount(int handle, int count);

	private native void chartAddVerticalLine(int handle, double xPos, int width, String style, int colour);

	private native void chartAddHorizontalLine(int handle, double yPos, int width, String style, int colour);

	private native void chartAddCustomLine(int handle, double startXPos, double startYPos, double endXPos,
	        double endYPos, int width, String style, int colour);

	private native void chartSetNameRange(int handle, int nameRange);

	private native byte[] chartRender(int handle);

	private native byte[] chartGetXMLDataPointCoords(int handle);

	/**
	 * One flag for the whole class, shared by every instance.
	 */
	private static boolean sSuccessfullyInitialized = false;

	private int mhChart; // handle to chart object

	/**
	 * Series type names are passed unchanged to native code as strType in the addSeries methods.
	 */
	public static final String ST_LINE = "line";
	public static final String ST_STAIR_LINE = "stairLine";

	public static final String ST_BAR = "bar";
	public static final String ST_STACKED_BAR = "stackedBar";
	public static final String ST_BDL_BAR = "bdlBar";
	public static final String ST_STACKED_BDL_BAR = "stackedBdlBar";
	public static final String ST_CANDLE = "candle";

	public static final String ST_PIE = "pie";
	public static final String ST_HBAR = "hBar";
	public static final String ST_AREA = "area";
	public static final String ST_STAIR_AREA = "stairArea";

	/**
	 * Scale names for setLowerScale and setUpperScale.
	 */
	public static final String SC_STD = "standard";
	public static final String SC_LOG = "logarithmic";

	/**
	 * These chars select the lower or upper chart for a series or a vertical axis title.
	 */
	public static final char PO_LO = 'l'; // Position: Lower
	public static final char PO_UP = 'u'; // Position: Upper

	/**
	 * Int image format codes from 0 to 5.
	 */
	public static final int EXP_PNG = 0;
	public static final int EXP_GIF_LZW = 1;
	public static final int EXP_GIF_RLE = 2;
	public static final int EXP_JPEG = 3;
	public static final int EXP_BMP = 4;
	public static final int EXP_PCX = 5;

	/**
	 * Called by java code to initialize the native library once
	 */
	public synchronized static void initNative()
	{
		// Synchronized so concurrent first constructors load the library once. If loadLibrary
		// throws, the flag stays false and a later call retries.
		if( sSuccessfullyInitialized == false )
		{
			System.loadLibrary( "perfChartBridge" );
			sSuccessfullyInitialized = true;
		}
	}

	/**
	 * Constructor
	 */
	public ChartEngineBridge()
	{
		// The library must be loaded before chartInit, the first native call, otherwise the JVM
		// raises UnsatisfiedLinkError.
		ChartEngineBridge.initNative();
		this.initObject();
	}

	/**
	 * Called by java code to initialize object
	 */
	public void initObject()
	{
		// Overwrites mhChart without shutting down a chart already held, so call shutdown first
		// when reusing this object.
		this.mhChart = this.chartInit();
	}

	/**
	 * Render method
	 * @return byte[]
	 */
	public byte[] render()
	{
		// Makes the same native call as chartRender(), and both return the image bytes for the
		// settings applied so far.
		return this.chartRender( this.mhChart );
	}

	/**
	 * Shutdown and destroy method
	 */
	public void shutdown()
	{
		// The handle is zeroed only after the native shutdown, and any later call on this object
		// passes 0 to native code.
		this.chartShutdown( this.mhChart );
		this.mhChart = 0;
	}

	/**
	 * Set the image height
	 * @param iHeight Integer: height in pixels
	 */
	public void setHeight( int iHeight )
	{
		this.chartSetHeight( this.mhChart, iHeight );
	}

	/**
	 * Set the image width
	 * @param iWidth Integer: width in pixels
	 */
	public void setWidth( int iWidth )
	{
		this.chartSetWidth( this.mhChart, iWidth );
	}

	/**
	 * Set 3D view mode
	 * @param bMode Boolean: false = 2D mode, true = 3D mode
	 */
	public void setView3D( boolean bMode )
	{
		this.chartSetView3D( this.mhChart, bMode );
	}


	public void setExportXMLDataPointCoords( boolean bExp )
	{
		this.chartSetExportXMLDataPointCoords( this.mhChart, bExp );
	}


	/**
	 * Set the Grid to go to the front of the image
	 * (over the Series) or back (behind the series)
	 *
	 * @param toFront true sets grid to the
	 *                front otherwise to the back.
	 */
	public void setGridToFront( boolean toFront )
	{
		this.chartSetGridToFront( this.mhChart, toFront );
	}

	/**
	 * Set a horizontal grid
	 * @param bMode Boolean: false = off, true = on
	 */
	public void setHorizontalGrid( boolean bMode )
	{
		this.chartSetHorizontalGrid( this.mhChart, bMode );
	}

	/**
	 * Set a horizontal grid line style
	 * @param strLineStyle String: line style
	 */
	public void setHorizontalGridLineStyle( String strLineStyle )
	{
		this.chartSetHorizontalGridLineStyle( this.mhChart, strLineStyle );
	}

	/**
	 * Set colour of the horizontal grid
	 * @param iColour Integer: colour ordinal
	 */
	public void setHorizontalGridColour( int iColour )
	{
		// The colour ordinal goes to native code as is, with no range check on this side.
		this.chartSetHorizontalGridColour( this.mhChart, iColour );
	}

	/**
	 * Set a vertical grid
	 * @param bMode Boolean: false = off, true = on
	 */
	public void setVerticalGrid( boolean bMode )
	{
		this.chartSetVerticalGrid( this.mhChart, bMode );
	}

	/**
	 * Set a vertical grid line style
	 * @param strLineStyle String: line style
	 */
	public void setVerticalGridLineStyle( String strLineStyle )
	{
		this.chartSetVerticalGridLineStyle( this.mhChart, strLineStyle );
	}

	/**
	 * Set colour of the vertical grid
	 * @param iColour Integer: colour ordinal
	 */
	public void setVerticalGridColour( int iColour )
	{
		this.chartSetVerticalGridColour( this.mhChart, iColour );
	}

	/**
	 * Set how many points the chart will contain (horizontal axis)
	 * @param iNrOfPoints Integer: number of measurements
	 */
	public void setNrOfPoints( int iNrOfPoints )
	{
		this.chartSetNrOfPoints( this.mhChart, iNrOfPoints );
	}

	/**
	 * Set the horizontal axis item names
	 * @param strNames String: list of names
	 */
	public void setNames( String strNames )
	{
		// The names travel as one string, not as an array.
		this.chartSetNames( this.mhChart, strNames );
	}

	/**
	 * Set the horizontal axis item names and angle of text
	 * @param strNames String: list of names
	 * @param iAngle Integer: angle of horizontal axis text
	 */
	public void setNames2( String strNames, int iAngle )
	{
		this.chartSetNames2( this.mhChart, strNames, iAngle );
	}

	/**
	 * Set the number of series to display in the top chart
	 * @param iCount Integer: number of series - this is a count not an index
	 */
	public void setUpperSeries( int iCount )
	{
		// A count, not an index, so two series in the upper chart is 2.
		this.chartSetUpperSeries( this.mhChart, iCount );
	}

	/**
	 * Set the number of series to display in the lower chart
	 * @param iCount Integer: number of series - this is a count not an index
	 */
	public void setLowerSeries( int iCount )
	{
		this.chartSetLowerSeries( this.mhChart, iCount );
	}

	/**
	 * Set the labelling style for the lower chart
	 * @param strType String: SC_STD or SC_LOG
	 */
	public void setLowerScale( String strType )
	{
		this.chartSetLowerScale( this.mhChart, strType );
	}

	/**
	 * Set the labelling style for the upper chart
	 * @param strType String: SC_STD or SC_LOG
	 */
	public void setUpperScale( String strType )
	{
		this.chartSetUpperScale( this.mhChart, strType );
	}

	/**
	 * Set whether to display the legend
	 * @param bMode Boolean: false = off, true = on
	 */
	public void setLegend( boolean bMode )
	{
		this.chartSetLegend( this.mhChart, bMode );
	}

	/**
	 * Set how many items the legend will contain
	 * @param iCount Integer: number of items
	 */
	public void setLegendItemCount( int iCount )
	{
		this.chartSetLegendItemCount( this.mhChart, iCount );
	}

	/**
	 * Add a chart series to display on the chart
	 * @param position Chart position: PO_LO or PO_UP
	 * @param iColour Integer: colour ordinal
	 * @param iWidth Integer: line width
	 * @param iOffset Integer: series offset
	 * @param strType String: series type, one of the ST_ constants
	 * @param strFillPattern String: fill pattern
	 * @param iTransparency Integer: transparency
	 * @param pValues String: list of values to go on the vertical axis
	 */
	public void addSeries( char position, int iColour, int iWidth, int iOffset, String strType, String strFillPattern,
	        int iTransparency, String pValues )
	{
		// pValues is one string carrying the whole series, not an array, and native code decides
		// how it is split.
		this.chartAddSeries( this.mhChart, position, iColour, iWidth, iOffset, strType, strFillPattern, iTransparency,
		        pValues );
	}

	/**
	 * Add a chart series with border to display on the chart
	 * @param position Chart position: PO_LO or PO_UP
	 * @param colour Integer: colour ordinal
	 * @param width Integer: line width
	 * @param border Boolean: border on or off
	 * @param offset Integer: series offset
	 * @param strType String: series type, one of the ST_ constants
	 * @param strFillPattern String: fill pattern
	 * @param iTransparency Integer: transparency
	 * @param pValues String: list of values to go on the vertical axis
	 */
	public void addSeries2( char position, int colour, int width, boolean border, int offset, String strType, String strFillPattern,
	        int iTransparency, String pValues )
	{
		this.chartAddSeries2( this.mhChart, position, colour, width, border, offset, strType, strFillPattern, iTransparency,
		        pValues );
	}

	/**
	 * Add a chart series to display on the chart
	 * @param position Chart position: PO_LO or PO_UP
	 * @param colour Integer: colour ordinal
	 * @param width Integer: line width
	 * @param border Boolean: border on or off
	 * @param offset Integer: series offset
	 * @param strType String: series type, one of the ST_ constants
	 * @param strFillPattern String: fill pattern
	 * @param iTransparency Integer: transparency
	 * @param pValues String: list of values to go on the vertical axis
	 * @param strColours String: list of colour ordinals in same order as values
	 * @param strOptions String: list of options
	 */
	public void addSeriesEx( char position, int colour, int width, boolean border, int offset, String strType, String strFillPattern,
	        int iTransparency, String pValues, String strColours, String strOptions )
	{
		// strColours lists the colours in the same order as pValues.
		this.chartAddSeriesEx( this.mhChart, position, colour, width, border, offset, strType, strFillPattern,
		        iTransparency, pValues, strColours, strOptions );
	}

	/**
	 * Sets the colour of each pie in order
	 * @param colours String: list of colour ordinals in same order as values
	 */
	public void setPieColours( String colours )
	{
		this.chartSetPieColours( this.mhChart, colours );
	}

	/**
	 * Add an item to the legend
	 * @param iColour Integer: colour ordinal
	 * @param strName String: Name of legend item
	 */
	public void addLegendItem( int iColour, String strName )
	{
		this.chartAddLegendItem( this.mhChart, iColour, strName );
	}

	/**
	 * Render method
	 * @return byte[] rendered image data
	 */
	public byte[] chartRender()
	{
		// Identical to render().
		return this.chartRender( this.mhChart );
	}

	/**
	 * Set the upper chart's maximum vertical scale
	 * @param iLimit Integer: the limit
	 */
	public void setUpperMaximum( int iLimit )
	{
		// Vertical limits are ints while line positions are doubles, so a fractional limit cannot
		// be set.
		this.chartSetUpperMaximum( this.mhChart, iLimit );
	}

	/**
	 * Set the upper chart's minimum vertical scale
	 * @param iLimit Integer: the limit
	 */
	public void setUpperMinimum( int iLimit )
	{
		this.chartSetUpperMinimum( this.mhChart, iLimit );
	}

	/**
	 * Set the lower chart's maximum vertical scale
	 * @param iLimit Integer: the limit
	 */
	public void setLowerMaximum( int iLimit )
	{
		this.chartSetLowerMaximum( this.mhChart, iLimit );
	}

	/**
	 * Set the lower chart's minimum vertical scale
	 * @param iLimit Integer: the limit
	 */
	public void setLowerMinimum( int iLimit )
	{
		this.chartSetLowerMinimum( this.mhChart, iLimit );
	}

	/**
	 * Set chart label font size
	 * @param iSize font size
	 */
	public void setLabelFontSize( int iSize )
	{
		this.chartSetLabelFontSize( this.mhChart, iSize );
	}

	/**
	 * Set chart title font size
	 * @param iSize font size
	 */
	public void setTitleFontSize( int iSize )
	{
		this.chartSetTitleFontSize( this.mhChart, iSize );
	}

	/**
	 * Set the horizontal axis title
	 * @param strTitle String: Title
	 */
	public void setXTitle( String strTitle )
	{
		this.chartSetXTitle( this.mhChart, strTitle );
	}

	/**
	 * Set the vertical axis title
	 * @param position char: PO_UP or PO_LO for upper or lower chart vertical axis
	 * @param strTitle String: Title
	 */
	public void setYTitle( char position, String strTitle )
	{
		// The position char is passed through unchecked, and it picks which chart's vertical axis
		// gets the title.
		this.chartSetYTitle( this.mhChart, position, strTitle );
	}

	/**
	 * Set the background colour
	 * @param iColour Integer: colour ordinal
	 */
	public void setBgColour( int iColour )
	{
		this.chartSetBgColour( this.mhChart, iColour );
	}

	/**
	 * Set the wall colour
	 * @param iColour Integer: colour ordinal
	 */
	public void setWallColour( int iColour )
	{
		this.chartSetWallColour( this.mhChart, iColour );
	}

	/**
	 * Set the backwall gradient active 
	 * @param state boolean: state
	 */
	public void setBackWallGradientActive( boolean state )
	{
		this.chartSetBackWallGradientActive( this.mhChart, state );
	}

	/**
	 * Set the backwall gradient colours
	 * @param iStartColour Integer: colour ordinal
	 * @param iMidColour Integer: colour ordinal
	 * @param iEndColour Integer: colour ordinal
	 */
	public void setBackWallGradientColours( int iStartColour, int iMidColour, int iEndColour )
	{
		this.chartSetBackWallGradientColours( this.mhChart, iStartColour, iMidColour, iEndColour );
	}

	/**
	 * Set the backwall gradient direction
	 * @param strDirection String: direction
	 */
	public void setBackWallGradientDirection( String strDirection )
	{
		this.chartSetBackWallGradientDirection( this.mhChart, strDirection );
	}

	/**
	 * Set the stream export image format
	 * @param strExportFormat String: image format
	 */
	public void setStreamExportFormat( String strExportFormat )
	{
		// The format string is passed unchanged to native code.
		this.chartSetStreamExportFormat( this.mhChart, strExportFormat );
	}

	/**
	 * Set how many lines the chart will contain
	 * @param iCount Integer: number of lines
	 */
	public void setLineCount( int iCount )
	{
		this.chartSetLineCount( this.mhChart, iCount );
	}

	/**
	 * Add a vertical line
	 * @param fXPos Double: x-axis value on chart
	 * @param iWidth Integer: line width
	 * @param strStyle String: line style
	 * @param iColour Integer: colour ordinal
	 */
	public void addVerticalLine( double fXPos, int iWidth, String strStyle, int iColour )
	{
		// fXPos is in x-axis value units, not pixels.
		this.chartAddVerticalLine( this.mhChart, fXPos, iWidth, strStyle, iColour );
	}

	/**
	 * Add a horizontal line
	 * @param fYPos Double: y-axis value on chart
	 * @param iWidth Integer: line width
	 * @param strStyle String: line style
	 * @param iColour Integer: colour ordinal
	 */
	public void addHorizontalLine( double fYPos, int iWidth, String strStyle, int iColour )
	{
		// fYPos is in y-axis value units, not pixels.
		this.chartAddHorizontalLine( this.mhChart, fYPos, iWidth, strStyle, iColour );
	}

	/**
	 * Add a custom line
	 * @param fStartXPos Double: starting x-axis value on chart
	 * @param fStartYPos Double: starting y-axis value on chart
	 * @param fEndXPos Double: ending x-axis value on chart
	 * @param fEndYPos Double: ending y-axis value on chart
	 * @param iWidth Integer: line width
	 * @param strStyle String: line style
	 * @param iColour Integer: colour ordinal
	 */
	public void addCustomLine( double fStartXPos, double fStartYPos, double fEndXPos, double fEndYPos, int iWidth,
	        String strStyle, int iColour )
	{
		// Start and end points are in chart axis value units, not pixels.
		this.chartAddCustomLine( this.mhChart, fStartXPos, fStartYPos, fEndXPos, fEndYPos, iWidth, strStyle, iColour );
	}

	/**
	 * Set how close together the horizontal axis is labeled
	 * @param iNameRange Integer: name range
	 */
	public void setNameRange( int iNameRange )
	{
		this.chartSetNameRange( this.mhChart, iNameRange );
	}

	public byte[] getXMLDataPointCoords()
	{
		return this.chartGetXMLDataPointCoords( this.mhChart );
	}
}

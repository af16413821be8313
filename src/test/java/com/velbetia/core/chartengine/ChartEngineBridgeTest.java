package com.velbetia.core.chartengine;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.velbetia.core.PerfColors;

public class ChartEngineBridgeTest
{
	private static final int BLUE = 0x0000FF, YELLOW = 0xFFFF00, WHITE = 0xFFFFFF, ORANGE = 0xFFA500;

	private static BufferedImage image( byte[] data ) throws Exception
	{
		return ImageIO.read( new ByteArrayInputStream( data ) );
	}

	private static int rgb( BufferedImage img, int x, int y )
	{
		return img.getRGB( x, y ) & 0xFFFFFF;
	}

	/** Points of the XML document as {series, point index, x, y}. */
	private static List<int[]> points( ChartEngineBridge chart ) throws Exception
	{
		NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
		        .parse( new ByteArrayInputStream( chart.getXMLDataPointCoords() ) ).getElementsByTagName( "point" );
		List<int[]> list = new ArrayList<int[]>();
		for( int i = 0; i < nodes.getLength(); i++ )
		{
			Element p = (Element) nodes.item( i );
			list.add( new int[] { Integer.parseInt( ( (Element) p.getParentNode() ).getAttribute( "index" ) ),
			        Integer.parseInt( p.getAttribute( "index" ) ), Integer.parseInt( p.getAttribute( "x" ) ),
			        Integer.parseInt( p.getAttribute( "y" ) ) } );
		}
		return list;
	}

	private static ChartEngineBridge lineChart( String values )
	{
		ChartEngineBridge chart = new ChartEngineBridge();
		chart.setExportXMLDataPointCoords( true );
		chart.addSeries( ChartEngineBridge.PO_UP, PerfColors.COLOR_Blue, 2, 0, ChartEngineBridge.ST_LINE, "", 0, values );
		return chart;
	}

	@Test
	public void rendersLineChartAsPng() throws Exception
	{
		ChartEngineBridge chart = new ChartEngineBridge();
		chart.setBgColour( PerfColors.COLOR_Yellow );
		chart.addSeries( ChartEngineBridge.PO_UP, PerfColors.COLOR_Blue, 2, 0, ChartEngineBridge.ST_LINE, "", 0, "10;40;25;60;35" );
		BufferedImage img = image( chart.render() );
		assertEquals( 400, img.getWidth() );
		assertEquals( 300, img.getHeight() );
		assertEquals( YELLOW, rgb( img, 0, 0 ) );
		int blue = 0;
		for( int y = 0; y < img.getHeight(); y++ )
			blue += rgb( img, img.getWidth() / 2, y ) == BLUE ? 1 : 0;
		assertTrue( blue > 0 );
		chart.shutdown();
	}

	@Test
	public void xmlCoordinatesFallOnTheDrawnPoints() throws Exception
	{
		ChartEngineBridge chart = lineChart( "10 40 25 60 35" );
		BufferedImage img = image( chart.render() );
		List<int[]> pts = points( chart );
		assertEquals( 5, pts.size() );
		for( int[] p : pts )
			assertEquals( BLUE, rgb( img, p[2], p[3] ) );
		assertTrue( pts.get( 3 )[3] < pts.get( 1 )[3] ); // 60 drawn above 40
		chart.shutdown();
	}

	@Test
	public void xmlIsEmptyWithoutExportOrRender() throws Exception
	{
		ChartEngineBridge chart = lineChart( "1;2" );
		assertEquals( 0, chart.getXMLDataPointCoords().length );
		chart.setExportXMLDataPointCoords( false );
		chart.render();
		assertEquals( 0, chart.getXMLDataPointCoords().length );
		chart.shutdown();
	}

	@Test
	public void wordInValueListLeavesGap() throws Exception
	{
		ChartEngineBridge chart = lineChart( "10;40;n/a;60;35" );
		BufferedImage img = image( chart.render() );
		List<int[]> pts = points( chart );
		assertEquals( 4, pts.size() );
		assertEquals( 3, pts.get( 2 )[1] );
		int gapX = ( pts.get( 1 )[2] + pts.get( 2 )[2] ) / 2;
		for( int y = 0; y < img.getHeight(); y++ )
			assertNotEquals( BLUE, rgb( img, gapX, y ) );
		chart.shutdown();
	}

	@Test
	public void renderAfterShutdownGivesNull()
	{
		ChartEngineBridge first = lineChart( "1;2" ), second = lineChart( "3;4" );
		first.shutdown();
		first.setWidth( 10 );
		assertNull( first.render() );
		assertEquals( 0, first.getXMLDataPointCoords().length );
		assertNotNull( second.render() );
		second.shutdown();
	}

	@Test
	public void bmpFormatAndPngFallback() throws Exception
	{
		ChartEngineBridge chart = lineChart( "1;2;3" );
		byte[] png = chart.render();
		chart.setStreamExportFormat( "bmp" );
		byte[] bmp = chart.render();
		assertEquals( "BM", new String( bmp, 0, 2, "US-ASCII" ) );
		BufferedImage a = image( png ), b = image( bmp );
		for( int x = 0; x < a.getWidth(); x += 7 )
			for( int y = 0; y < a.getHeight(); y += 7 )
				assertEquals( a.getRGB( x, y ), b.getRGB( x, y ) );
		chart.setStreamExportFormat( "gif" );
		assertEquals( "PNG", new String( chart.render(), 1, 3, "US-ASCII" ) );
		chart.shutdown();
	}

	@Test
	public void valueAxisFollowsLimitsAndScale() throws Exception
	{
		ChartEngineBridge chart = lineChart( "1;10;100" );
		chart.render();
		List<int[]> byData = points( chart );
		chart.setUpperMaximum( 200 );
		chart.render();
		List<int[]> limited = points( chart );
		assertEquals( ( byData.get( 0 )[3] - byData.get( 2 )[3] ) / 2, limited.get( 0 )[3] - limited.get( 2 )[3], 1 );
		chart.setUpperScale( ChartEngineBridge.SC_LOG );
		chart.render();
		List<int[]> log = points( chart );
		assertEquals( log.get( 0 )[3] - log.get( 1 )[3], log.get( 1 )[3] - log.get( 2 )[3], 1 );
		chart.shutdown();
	}

	@Test
	public void lowerSeriesGetTheirOwnChartUnderTheUpper() throws Exception
	{
		ChartEngineBridge chart = lineChart( "" );
		chart.addSeries( ChartEngineBridge.PO_UP, PerfColors.COLOR_Orange, 1, 0, ChartEngineBridge.ST_BAR, "", 0, "5;8" );
		chart.addSeries( ChartEngineBridge.PO_LO, PerfColors.COLOR_Blue, 1, 0, ChartEngineBridge.ST_LINE, "", 0, "500;800" );
		BufferedImage img = image( chart.render() );
		List<int[]> pts = points( chart );
		int base = pts.get( 0 )[3];
		while( rgb( img, pts.get( 0 )[2], base + 1 ) == ORANGE )
			base++;
		assertEquals( 8.0 / 5, ( base + 1.0 - pts.get( 1 )[3] ) / ( base + 1.0 - pts.get( 0 )[3] ), 0.05 );
		assertEquals( WHITE, rgb( img, pts.get( 0 )[2], pts.get( 1 )[3] ) );
		assertTrue( pts.get( 2 )[3] > base && pts.get( 3 )[3] > base );
		chart.shutdown();
	}
}

/*
 * Drives ChartEngineBridge as a caller would: add a series, render to encoded image bytes and
 * decode them with ImageIO to inspect pixels. Colours are compared with the alpha byte masked off.
 * The XML export of point coordinates is checked against the drawn image, along with shutdown,
 * format choice and the PNG fallback. Each test shuts down its charts at the end.
 */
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
	private static final int BLUE = 0x0000FF, YELLOW = 0xFFFF00;

	private static BufferedImage image( byte[] data ) throws Exception
	{
		// ImageIO.read gives null for bytes it has no reader for, so a bad render fails later in
		// the caller.
		return ImageIO.read( new ByteArrayInputStream( data ) );
	}

	private static int rgb( BufferedImage img, int x, int y )
	{
		return img.getRGB( x, y ) & 0xFFFFFF;
	}

	/** Points of the XML document as {series, point index, x, y}. */
	private static List<int[]> points( ChartEngineBridge chart ) throws Exception
	{
		// Each point element's parent carries the series index, so the first entry comes from the
		// parent and the rest from the point.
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
		// Every chart from this helper has export switched on, so points() has a document to parse
		// after render.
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
		// No size was set, so 400 by 300 is the default.
		assertEquals( 400, img.getWidth() );
		assertEquals( 300, img.getHeight() );
		assertEquals( YELLOW, rgb( img, 0, 0 ) );
		int blue = 0;
		// The middle column is scanned; a line across all five values must cross it, so at least
		// one pixel there has the series colour.
		for( int y = 0; y < img.getHeight(); y++ )
			blue += rgb( img, img.getWidth() / 2, y ) == BLUE ? 1 : 0;
		assertTrue( blue > 0 );
		chart.shutdown();
	}

	@Test
	public void xmlCoordinatesFallOnTheDrawnPoints() throws Exception
	{
		// Values are split by spaces here and by semicolons elsewhere; both give one point per
		// value.
		ChartEngineBridge chart = lineChart( "10 40 25 60 35" );
		BufferedImage img = image( chart.render() );
		List<int[]> pts = points( chart );
		assertEquals( 5, pts.size() );
		for( int[] p : pts )
			assertEquals( BLUE, rgb( img, p[2], p[3] ) );
		// Image y grows downward, so a higher value gets a smaller y.
		assertTrue( pts.get( 3 )[3] < pts.get( 1 )[3] ); // 60 drawn above 40
		chart.shutdown();
	}

	@Test
	public void renderAfterShutdownGivesNull()
	{
		ChartEngineBridge first = lineChart( "1;2" ), second = lineChart( "3;4" );
		first.shutdown();
		// Setting a property after shutdown must not throw; render then gives null and the export
		// an empty array.
		first.setWidth( 10 );
		assertNull( first.render() );
		assertEquals( 0, first.getXMLDataPointCoords().length );
		// The second chart still renders, so shutdown affects only its own instance.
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
		// BMP data starts with the bytes BM.
		assertEquals( "BM", new String( bmp, 0, 2, "US-ASCII" ) );
		BufferedImage a = image( png ), b = image( bmp );
		// Every seventh pixel in both directions is compared, so both formats must hold the same
		// picture.
		for( int x = 0; x < a.getWidth(); x += 7 )
			for( int y = 0; y < a.getHeight(); y += 7 )
				assertEquals( a.getRGB( x, y ), b.getRGB( x, y ) );
		chart.setStreamExportFormat( "gif" );
		// An unknown format name falls back to PNG, whose signature has the letters PNG after its
		// first byte.
		assertEquals( "PNG", new String( chart.render(), 1, 3, "US-ASCII" ) );
		chart.shutdown();
	}
}

/*
 * Holds one bendpoint of a connection: an absolute location, a weight that starts at 0.5 and two
 * relative dimensions, and reads and writes them as XML attributes on a given element. Every pair
 * is kept in the attribute as text, such as "12,40", split at the first comma. readXML fills the
 * fields through the setters, and writeXML reads them back through the getters. Because writeXML
 * catches every exception, a bendpoint whose location or dimensions were never set writes only the
 * attributes before the first null and reports nothing.
 */
package com.talrero.process.model;

import com.softwareag.process.common.geometry.Dimension;
import com.softwareag.process.common.geometry.Point;
import com.talrero.core.xml.IXMLSerializerInfo;
import com.talrero.core.xml.XmlUtils;
import com.talrero.exceptions.WmException;

import org.w3c.dom.Element;

public class ConnectionBendpoint {

	private float weight = (float) 0.5;
	private Dimension d1;
	private Dimension d2;
	private Point location;
	/**
	 * XML attribute names shared by readXML and writeXML.
	 */
	String BENDPOINT = "bendpoint";
	String LOCATION = "location";
	String WEIGHT = "weight";
	String FIRST_DIMENSION = "firstDimension";
	String SECOND_DIMENSION = "secondDimension";
	String INDEX = "index";

	public Dimension getFirstRelativeDimension() {
		return d1;
	}

	public void setLocation(Point p) {
		location = p;
	}

	public Point getLocation() {
		return location;
	}

	public Dimension getSecondRelativeDimension() {
		return d2;
	}

	public float getWeight() {
		return weight;
	}

	public void setRelativeDimensions(Dimension d1, Dimension d2) {
		this.d1 = d1;
		this.d2 = d2;
	}

	public void setWeight(float wcit) {
		weight = wcit;
	}

	/**
	 * Splits at the first comma, and either side that is blank after trimming becomes 0, so " ,7"
	 * gives (0,7). Text with no comma makes substring(0, -1) throw, and non-numeric text throws
	 * NumberFormatException; both reach the caller of readXML.
	 */
	private void setLocation(String bp) {
		String xstr = bp.substring(0, bp.indexOf(",")).trim();
		String ystr = bp.substring(bp.indexOf(",") + 1).trim();
		if (xstr == null || xstr.equals(""))
			xstr = "0";
		if (ystr == null || ystr.equals(""))
			ystr = "0";
		setLocation(new Point(new Integer(xstr).intValue(), new Integer(ystr)
				.intValue()));
	}

	public void readXML(Element node, IXMLSerializerInfo serializerInfo)
			throws WmException {
		setLocation(node.getAttribute(LOCATION));
		String weight = (node.getAttribute(WEIGHT));
		// A weight that does not parse is ignored, so the field keeps its earlier value, 0.5 on a
		// fresh object.
		if (weight != null && !weight.equals("")) {
			try {
				setWeight(new Float(weight).floatValue());
			} catch (Exception ex) {
			}
		}
		String d1 = node.getAttribute(FIRST_DIMENSION);
		String d2 = node.getAttribute(SECOND_DIMENSION);
		// Dimensions are replaced only when both attributes are present; "10, 20" and "3,4" give
		// Dimension(10,20) and Dimension(3,4), while one missing attribute leaves both fields as
		// they were.
		if (d1 != null && !d1.equals("") && d2 != null && !d2.equals("")) {
			int d1x, d1y, d2x, d2y;
			d1x = new Integer(d1.substring(0, d1.indexOf(",")).trim())
					.intValue();
			d1y = new Integer(d1.substring(d1.indexOf(",") + 1).trim())
					.intValue();
			d2x = new Integer(d2.substring(0, d2.indexOf(",")).trim())
					.intValue();
			d2y = new Integer(d2.substring(d2.indexOf(",") + 1).trim())
					.intValue();
			setRelativeDimensions(new Dimension(d1x, d1y), new Dimension(d2x,
					d2y));
		}
	}

	public void writeXML(Element node, IXMLSerializerInfo serializerInfo)
			throws WmException {
		try {
			XmlUtils.addAttribute(node, LOCATION, new StringBuffer().append(
					getLocation().x).append(",").append(getLocation().y)
					.toString());
			XmlUtils.addAttribute(node, WEIGHT, getWeight());
			XmlUtils.addAttribute(node, FIRST_DIMENSION, new StringBuffer()
					.append(getFirstRelativeDimension().width).append(",")
					.append(getFirstRelativeDimension().height).toString());
			XmlUtils.addAttribute(node, SECOND_DIMENSION, new StringBuffer()
					.append(getSecondRelativeDimension().width).append(",")
					.append(getSecondRelativeDimension().height).toString());
		} catch (Exception ex) {
		}
	}
}

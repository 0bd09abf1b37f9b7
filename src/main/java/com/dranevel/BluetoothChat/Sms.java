/*
 * Holds one SMS as strings and converts it to and from Base64 text. toBase64 writes a message
 * element with id, readstate, number, content and date children, then encodes the serialized XML.
 * fromBase64 decodes such text and reads back id, readstate, number and content. The date does not
 * survive the round trip, since fromBase64 skips the date element and Time stays null. Both
 * methods swallow exceptions and return what they have so far.
 */
package com.dranevel.BluetoothChat;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.Calendar;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class Sms {
	private String Id;
	private String Address;
	private String ReadState;
	private String Time;
	private String Msg;
	public String getId() {
		return Id;
	}
	public void setId(String id) {
		Id = id;
	}
	public String getAddress() {
		return Address;
	}
	public void setAddress(String address) {
		Address = address;
	}
	public String getReadState() {
		return ReadState;
	}
	public void setReadState(String readState) {
		ReadState = readState;
	}
	public String getTime() {
		return Time;
	}
	public void setTime(String time) {
		Time = time;
	}
	public String getMsg() {
		return Msg;
	}
	public void setMsg(String msg) {
		Msg = msg;
	}
	/**
	 * Malformed Base64 or XML gives an Sms whose fields are still null or only partly set, never
	 * an exception.
	 */
	static Sms fromBase64(String msgBase64) {
		Sms result = new Sms();    
	    try {
	    	// Base64.DEFAULT accepts input with or without line breaks, so text encoded with
	    	// NO_WRAP decodes as well.
	    	byte []xmlBytes = Base64.decode(msgBase64, Base64.DEFAULT);	    	
	    	String xmlString = new String(xmlBytes, "UTF-8");
	    		    		    	    	
	    	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();    	
	    	// Refuse DTDs so received data cannot pull in external entities
	    	try {
	    		// Some parsers reject this feature; that failure is ignored and parsing goes on
	    		// without it.
	    		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
	    	} catch (Exception e) {
	    	}
	    	DocumentBuilder builder = factory.newDocumentBuilder();
	    		    		    	
	    	Document document = builder.parse(new InputSource(new StringReader(xmlString)));
	    	Element rootElement = document.getDocumentElement();
	    	// Only direct children of the root are read, matched by name without regard to case.
	    	// Text nodes and unknown elements are skipped, and a repeated tag overwrites the
	    	// earlier value.
	    	Node el = rootElement.getFirstChild();
	    	while (el != null) {	        
	    		if (el instanceof Element) {
	    			if (el.getNodeName().equalsIgnoreCase("id")) {
	    				result.setId(el.getTextContent());
	    			} else if (el.getNodeName().equalsIgnoreCase("readstate")) {
	    				result.setReadState(el.getTextContent());	            	
	    		    } else if (el.getNodeName().equalsIgnoreCase("number")) {	    		    	
	    		    	result.setAddress(el.getTextContent());
	    		    } else if (el.getNodeName().equalsIgnoreCase("content")) {	            	
	    		    	result.setMsg(el.getTextContent());
	    		    } else if (el.getNodeName().equalsIgnoreCase("date")) {	            	
	    		    } else {	            	 
	    		    }
	    		}		        
	        
	    		el = el.getNextSibling();
	    	}          
	    } catch (Exception e) {
	    	
	    }    	
		return result;  
	}
	public String toBase64() {
	    // Stays empty if any step below throws.
	    String s = "";
	    try {
	    	DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
			Document document = documentBuilder.newDocument();

			Element rootElement = document.createElement("message");
			document.appendChild(rootElement);
			
			// Null fields are left out entirely rather than written as empty elements.
			if (this.getId() != null) {
		        Element messageId = document.createElement("id");
		        messageId.setTextContent(this.getId());    
		        rootElement.appendChild(messageId);
			}
			
			if (this.getReadState() != null) {
		        Element messageReadState = document.createElement("readstate");
		        messageReadState.setTextContent(this.getReadState());    
		        rootElement.appendChild(messageReadState);
			}
			
			if (this.getAddress() != null) {
		        Element sender = document.createElement("number");
		        sender.setTextContent(this.getAddress());    
		        rootElement.appendChild(sender);
			}			
			
			if (this.getMsg() != null) {
		        Element messageContent = document.createElement("content");
		        messageContent.setTextContent(this.getMsg());    
		        rootElement.appendChild(messageContent);	        
			}
			
			if (this.getTime() != null) {
		        Element messageDate = document.createElement("date");
		        // Time holds epoch milliseconds as decimal text. A non-numeric value throws here,
		        // and toBase64 then returns the empty string.
		        long ms = Long.parseLong(this.getTime());
		        
				// The calendar fields use the device's default time zone.
				final Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(ms);
				
				messageDate.setAttribute("year", Integer.toString(calendar.get(Calendar.YEAR)));
				// Calendar.MONTH counts from zero, so a March date writes month="2".
				messageDate.setAttribute("month", Integer.toString(calendar.get(Calendar.MONTH)));
				messageDate.setAttribute("day", Integer.toString(calendar.get(Calendar.DATE)));
				messageDate.setAttribute("hour", Integer.toString(calendar.get(Calendar.HOUR_OF_DAY)));
				messageDate.setAttribute("min", Integer.toString(calendar.get(Calendar.MINUTE)));
				messageDate.setAttribute("sec", Integer.toString(calendar.get(Calendar.SECOND)));
		        
		        rootElement.appendChild(messageDate);
			}

			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			 
			// Without the declaration, the output starts straight at the message element.
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION,"yes");
			 
			// With only Id and Msg set, this serializes to
			// <message><id>7</id><content>Hi</content></message>.
			DOMSource domSource = new DOMSource(document.getDocumentElement());
			OutputStream output = new ByteArrayOutputStream();		 
			StreamResult result = new StreamResult(output);
		 
			transformer.transform(domSource, result);
			
	    	// getBytes uses the platform default charset, while fromBase64 decodes as UTF-8.
	    	s = Base64.encodeToString(output.toString().getBytes(), Base64.NO_WRAP);				    	
	    	
	    } catch (Exception e) {
	    	
	    }
		return s;
	}
}

/*
 * Builds include markup for YUI assets: getScripts splits a comma-separated list of paths and, for
 * each piece, appends a script tag, a stylesheet link, the fixed clearbody block or a jQuery
 * script tag according to the type. yuibutton calls it three times to assemble its header.
 */
package belvomex.formatters;

public class yuicore {

	public static String getScripts(String urls, String type) {
		String html = "";
		// Splitting an empty string still yields one element, so every call makes at least one
		// pass and emits at least one tag for a known type.
		String[] urlArray = urls.split(",");
		// Each path is appended straight after this release segment, so paths need a leading
		// slash.
		String yuiVersion = "2.8.0r4";
		
		// Lower-casing makes the match case-insensitive, which is why the clearBody that yuibutton
		// passes reaches the clearbody branch.
		type = type.toLowerCase();

		for (int i = 0; i < urlArray.length; i++) {
			String url = urlArray[i];

	        if (type.equals("javascript")) {
	        	html += 
	        		"<script type='text/javascript' src='http://yui.yahooapis.com/" + yuiVersion + 
	        		url + "'></script>\r\n";
	        }
	        else if (type.equals("css")) {
		        html += 
	        		"<link rel='stylesheet' type='text/css' href='http://yui.yahooapis.com/" + yuiVersion + 
	        		url + "'/>\r\n";
	        }
	        else if (type.equals("clearbody")) {	        	
	        	// The clearbody and jquery branches ignore the path itself, so they emit their
	        	// block once per comma-separated piece; a single piece gives one copy.
	        	html += "<script>YAHOO.util.Event.onDOMReady(function(){  document.body.className = 'yui-skin-sam';});</script>" +
	        		    "<style type='text/css'>" +
	        		    "   body {" +
	        		    "    margin:0;" + 
	        		    "    padding:0;" +
	        		    "  }" +
	        		    "  .yui-dt table { width:100%;}" +
	        		    "</style>";
	        }
	        else if (type.equals("jquery")) {
	        	html += "<script type='text/javascript' src='http://ajax.googleapis.com/ajax/libs/jquery/1.4/jquery.min.js'></script>";
	        }	        				
		}

		// An unrecognised type leaves html empty.
		return html;
	}
}

/*
 * Emits an HTML and script fragment that builds a YUI button. format() validates and reads up to
 * four parameters, prepends stylesheet and script includes from yuicore.getScripts, then writes a
 * DOM-ready script that creates the button inside a holder div named after the id. Label, href and
 * callback each pass through jsString, while the id is restricted by a pattern because it also
 * becomes a variable name.
 */
package belvomex.formatters;

import BriroLor.Formatter;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class yuibutton implements RSBFormatter {
	
	public yuibutton() {
	}

	public String info() {
		StringBuffer buffer=new StringBuffer();
		buffer.append("<rsb:info title='[rss:attr | ");
		buffer.append("yuibutton(id[, label][, callback][, href])]' desc='Creates a button UI element.'>");
		buffer.append("<ns prefix=HTML             name=http://www.belvomex.com/formatters/html />");
		buffer.append("<input name='id' desc='Unique id for the button element.' required='true' default=''/>");
		buffer.append("<input name='label' desc='If specified, sets the label of the button.' default=''/>");
		buffer.append("<input name='callback' desc='Name of a javascript function to call upon click.' default=''/>");
		buffer.append("<input name='href' desc='If specified, assigns destination of the button click event. If not specified a submit button is created.' default=''/>");
		buffer.append("<output desc='YUI button element.'/>");
		buffer.append("</rsb:info>");
		return buffer.toString(); 
	}
	
	public String format(String[] unused, String[] args) throws RSBException {
		String html="";
		// Defaults: without an href the button type stays submit and all text fields are empty.
		String label = "", id = "", type = "submit", href = "", callback = "";

		// The first array is never read; only args drives the output, and the id is mandatory.
		if (args.length < 1) throw new RSBException(Formatter.formatterName(this),"YuiSplitButton Formatter requires an id parameter.");
		
		if (args.length > 0) id = args[0];
		// The id must start with a letter, underscore or dollar and continue with letters, digits,
		// underscores or dollars, because it is written unescaped into a variable name, element
		// ids and the holder div; my-btn is rejected and btn_1 accepted.
		if (!id.matches("[\\p{L}_$][\\p{L}\\p{N}_$]*")) throw new RSBException(Formatter.formatterName(this),"YuiButton Formatter requires an id that is a valid javascript identifier.");
		if (args.length > 1) label = args[1];
		// A fourth parameter switches the button to a link: save, Save, an empty callback and
		// /home yield type link with href /home, while three or fewer parameters keep submit.
		if (args.length > 3) {
		   type = "link";
		   href = args[3];
		}
		// The callback is the third parameter; an empty one is skipped later by the
		// Formatter.isEmpty check.
		if (args.length > 2) callback = args[2];
		
		// Stylesheets come first, then the script libraries in load order, then the clearBody
		// block that sets the sam skin class; yuicore matches these type names case-insensitively.
		html+=yuicore.getScripts("/build/menu/assets/skins/sam/menu.css,/build/button/assets/skins/sam/button.css", "css");
		html+=yuicore.getScripts("/build/yahoo-dom-event/yahoo-dom-event.js,/build/container/container_core-min.js,/build/menu/menu-min.js,/build/element/element-min.js,/build/button/button-min.js", "javascript");
		html+=yuicore.getScripts("clearBody", "clearBody");

	    StringBuffer buffer = new StringBuffer();
	    
	    buffer.append("</div>\r\n");
	    
	    buffer.append("<script>\r\n");
	    // Creation waits for DOM ready, so the holder div written after this script exists by the
	    // time the button is built.
	    buffer.append("    YAHOO.util.Event.onDOMReady(function(){\r\n");
	    
	    // The widget is kept in a variable named after the id, so id save gives saveButton, which
	    // the click hookup below refers to.
	    buffer.append("        var " + id + "Button = new YAHOO.widget.Button({\r\n");
	    buffer.append("            type: '" + type + "',\r\n");
	    buffer.append("            label: '" + jsString(label) + "',\r\n");
	    buffer.append("            id: '" + id + "',\r\n");
	    buffer.append("            name: '" + id + "',\r\n");
	    
	    // Link buttons get the escaped href; submit buttons get a value of the id plus the suffix
	    // value, so id save gives savevalue.
	    if (type.toLowerCase().equals("link")) {
	    	buffer.append(" href: '" + jsString(href) + "',\r\n");
	    }else buffer.append(" value: '" + id + "value',\r\n");
	    // The container name must match the div written at the end: id save targets saveHolder.
	    buffer.append("container: '" + id + "Holder'\r\n");
	    buffer.append("});\r\n");

	    if (!Formatter.isEmpty(callback)) {
	    	// The callback is passed as a quoted name string to the button's on method for the
	    	// click event.
	    	buffer.append(id + "Button.on('click', '" + jsString(callback) + "');\r\n");
	    }

	   buffer.append("});\r\n");
	   buffer.append("</script>\r\n");
	    
	   buffer.append("<div id='" + id + "Holder'></div>\r\n");
	    
	   html += buffer.toString();
	   
	   return html;
	}

	/**
	 * Escapes text for a single-quoted JavaScript literal inside an HTML page: backslash and
	 * quotes are escaped so the literal cannot end early, CR and LF become escapes because a
	 * literal cannot span lines, and less-than, greater-than and ampersand become unicode escapes
	 * so a closing script tag in the value cannot end the script element; it's becomes it\'s.
	 */
	private static String jsString(String s) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '\\': sb.append("\\\\"); break;
				case '\'': sb.append("\\'"); break;
				case '"': sb.append("\\\""); break;
				case '\r': sb.append("\\r"); break;
				case '\n': sb.append("\\n"); break;
				case '<': sb.append("\\u003C"); break;
				case '>': sb.append("\\u003E"); break;
				case '&': sb.append("\\u0026"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}

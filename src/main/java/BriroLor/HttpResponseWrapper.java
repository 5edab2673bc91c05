/*
 * Adapts a servlet HttpServletResponse to ServerResponse. Headers, cookies, status and redirects
 * are forwarded to it, and files are streamed to its output stream. Buffering is judged by
 * comparing the servlet buffer size against a fixed threshold.
 */
package BriroLor;

import java.io.FileInputStream;
import java.io.IOException;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

class HttpResponseWrapper implements ServerResponse {
	private HttpServletResponse hsResponse;
	/**
	 * Threshold in bytes. setBuffered asks for 4096 when turning buffering on and 1024 when
	 * turning it off, and 1024 does not exceed the threshold, so isBuffered then reads false.
	 */
	private static int BUFFER_SIZE = 1024;
	private int statusCode;
	private String reasonPhrase;

	public HttpResponseWrapper(HttpServletResponse hsResponse) {
		super();
		statusCode = 200;
		reasonPhrase = "OK";
		this.hsResponse = hsResponse;
	}

	HttpServletResponse getResponse() {
		return hsResponse;
	}

	public void addHeader(String arg0, String arg1) {
		hsResponse.addHeader(arg0, arg1);
	}

	public void flush() {
	}

	public void setStatus(int arg0, String arg1) {
		hsResponse.setStatus(arg0, arg1);
	}

	public void addCookie(String arg0, String arg1) {
		Cookie j_cookie = new Cookie(arg0,
				arg1);
		hsResponse.addCookie(j_cookie);
	}

	public boolean isBuffered() {
		return hsResponse.getBufferSize() > BUFFER_SIZE;
	}

	public String getContentType() {
		return null;
	}

	public void setBuffered(boolean arg0) {
		if (arg0 && !isBuffered()) {
			hsResponse.setBufferSize(BUFFER_SIZE * 4);
		}
		if (!arg0 && isBuffered()) {
			hsResponse.setBufferSize(BUFFER_SIZE);
		}
	}

	public void redirect(String newLocationUrl) throws IOException {
		// Sets the status and headers directly, so getRedirect can read the Location header back
		// afterwards.
		hsResponse.setStatus(302);
		hsResponse.setHeader("Location", newLocationUrl);
		hsResponse.setHeader("Connection", "close");
	}

	// The location a redirect sent, or null.
	public String getRedirect() {
		return hsResponse.getHeader("Location");
	}

	public void setStatusCode(int sc) {
		statusCode = sc;
		hsResponse.setStatus(sc);
	}

	public int getStatusCode() {
		// Reads the status from the servlet response, so it also reflects redirect and setStatus
		// calls, not only setStatusCode.
		return hsResponse.getStatus();
	}

	public void setReasonPhrase(String arg0) {
		// Pairs the phrase with the last code passed to setStatusCode, which starts at 200.
		hsResponse.setStatus(statusCode, arg0);
	}

	public void writeFile(String arg0) throws IOException {
		byte[] buf = new byte[4086];
		int numRead = 0;
		FileInputStream earth = new FileInputStream(arg0);
		try {
			// Copies chunk by chunk until read returns no more bytes. The finally block closes the
			// file even if a write fails.
			while ((numRead = earth.read(buf)) > 0) {
				hsResponse.getOutputStream().write(buf, 0, numRead);
			}
		} finally {
			earth.close();
		}
	}
}

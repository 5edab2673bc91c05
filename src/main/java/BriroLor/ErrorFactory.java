package BriroLor;

import belvomex.RSBException;

/**
 * Engine errors by code, with the message each code stands for unless the caller gives one.
 */
class ErrorFactory {
	public static RSBException create(int code) {
		String message;
		switch (code) {
		case 201:
			message = "The connection is not open.";
			break;
		case 240:
			message = "No connection has been given to run the statement on.";
			break;
		case 400:
			message = "The query is not valid.";
			break;
		case 450:
			message = "Only queries can run while the connection reads from its cache.";
			break;
		default:
			// Codes without a message of their own get this generic one.
			message = "The statement failed.";
		}
		return create(code, message);
	}

	public static RSBException create(int code, String message) {
		return new RSBException(String.valueOf(code), message);
	}

	// Engine errors pass unchanged; others keep their message.
	public static RSBException wrap(Exception exception) {
		if (exception instanceof RSBException)
			return (RSBException) exception;
		// Any other exception becomes code 500 and keeps only its message, which may be null.
		return new RSBException("500", exception.getMessage());
	}
}

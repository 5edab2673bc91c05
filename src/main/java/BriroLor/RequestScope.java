/*
 * Exposes the current HTTP request as read-only variables in the _request namespace. The request
 * context is captured from ContextHolder when an instance is built, and getValue picks a source
 * from the prefix before the first colon; findValuesMatching lists prefixed names that getValue
 * accepts, and setValue always refuses.
 */
package BriroLor;

import java.io.IOException;
import java.util.Vector;

import belvomex.RSBException;

class RequestScope extends NamespaceAttributes {
	private DataSourceConfig requestContext = null;
	public static final String REQUEST_PREFIX = "_request";
	/**
	 * Wildcard pattern that findValuesMatching also applies; * by default, or the prefix given to
	 * filterNamespaces.
	 */
	public String namePattern;

	public RequestScope() {
		this.namePattern = "*";

		this.requestContext = ContextHolder.current();
		this.name = "_request";
	}

	/**
	 * Returns a new instance, which captures the context afresh, with the prefix as its name
	 * pattern; cs is not used.
	 */
	@Override
	public FeedInfo filterNamespaces(String prefix, boolean cs) {
		RequestScope newVCol = new RequestScope();
		newVCol.namePattern = prefix;
		return newVCol;
	}

	/**
	 * With no prefix, body reads the request body and any other name is a parameter lookup;
	 * qstring or querystring, form and server each try an exact lookup and then a case-insensitive
	 * scan of the names, e.g. form:UserId finds a field sent as userid. auth:isauthenticated and
	 * other:applicationpath give derived values, and any other name, or a missing context, yields
	 * null.
	 */
	@Override
	public String getValue(String varName, boolean caseSens)
			throws RSBException {
		String modifier = "";
		String name = varName;
		String val = null;
		int colonIx = varName.indexOf(":");
		if (colonIx != -1) {
			modifier = varName.substring(0, colonIx).toLowerCase();
			name = varName.substring(colonIx + 1);
		}
		if (this.requestContext != null) {
			RequestAccess request = this.requestContext.getSettings();
			if (modifier.equals("")) {
				if (varName.toLowerCase().equals("body")) {
					try {
						val = request.readBody();
					} catch (IOException err) {
						// A read failure is rethrown as an RSBException under the _request.body
						// name.
						throw new RSBException("_request.body",
								"Could not read request body."
										+ CryptoException2.describe(err));
					}
				} else {
					val = request.getParamOrNull(name);
				}
			} else if ((!modifier.equals("qstring"))
					&& (!modifier.equals("querystring"))) {
				if (modifier.equals("form")) {
					val = request.getParameter(name);
					if (val == null) {
						String[] names = request.getParameterNames();
						for (int i = 0; i < names.length; i++) {
							if (name.equalsIgnoreCase(names[i])) {
								return request.getParameter(names[i]);
							}
						}
					}
				} else if (modifier.equals("server")) {
					val = request.getServerVariable(name);
					if (val == null) {
						String[] names = request.getServerVariableNames();
						for (int i = 0; i < names.length; i++) {
							if (name.equalsIgnoreCase(names[i])) {
								return request.getServerVariable(names[i]);
							}
						}
					}
				} else if (modifier.equals("auth")) {
					if (name.toLowerCase().equals("isauthenticated")) {
						val = "" + request.isAuthenticated();
					}
				} else if ((modifier.equals("other"))
						&& (name.toLowerCase().equals("applicationpath"))) {
					val = "" + request.getContextPath();
				}
			} else {
				val = request.getParamByName(name);
				if (val == null) {
					String[] names = request.getParamNames();
					for (int i = 0; i < names.length; i++) {
						if (name.equalsIgnoreCase(names[i])) {
							return request.getParamByName(names[i]);
						}
					}
				}
			}
		}
		return val;
	}

	/**
	 * Returns names, not values: qstring:, form: and server: names matching both the given pattern
	 * and namePattern, then body if it matches namePattern alone; a null match counts as *.
	 */
	@Override
	public Vector findValuesMatching(String match, boolean caseSens) {
		if (match == null)
			match = "*";
		Vector names = new Vector();
		Vector methods = new Vector();
		if (this.requestContext != null) {
			String[] names2 = this.requestContext.getSettings()
					.getParamNames();
			for (int i = 0; i < names2.length; i++) {
				String varName = "qstring:" + names2[i];
				if ((WildcardMatcher.matches(varName, match))
						&& (WildcardMatcher.matches(varName, this.namePattern))) {
					names.add(varName);
				}
			}
			names2 = this.requestContext.getSettings()
					.getParameterNames();
			for (int i = 0; i < names2.length; i++) {
				String varName = "form:" + names2[i];
				if ((WildcardMatcher.matches(varName, match))
						&& (WildcardMatcher.matches(varName, this.namePattern))) {
					names.add(varName);
				}
			}
			names2 = this.requestContext.getSettings()
					.getServerVariableNames();
			for (int i = 0; i < names2.length; i++) {
				String varName = "server:" + names2[i];
				if ((WildcardMatcher.matches(varName, match))
						&& (WildcardMatcher.matches(varName, this.namePattern))) {
					names.add(varName);
				}
			}
			String[] tmp = { "body" };
			for (int i = 0; i < tmp.length; i++) {
				String name = tmp[i];
				if (WildcardMatcher.matches(name, this.namePattern)) {
					names.add(name);
				}
			}
		}
		return names;
	}

	@Override
	public void setValue(String item, String value) throws RSBException {
		throw new RSBException("rsb:item",
				"You cannot set attributes to the http request.");
	}

}

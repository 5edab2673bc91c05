package belvomex.rsbops;

import belvomex.RSBHttpService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import belvomex.RSBContext;
import belvomex.RSBException;
import belvomex.RSBOperation;

/**
 * Logs a user in through the servlet container. info returns an rsb:info description declaring two
 * required inputs, username and password. exec reads those inputs from the context and passes them
 * to HttpServletRequest.login, which authenticates them against the container's configured
 * mechanism.
 */
public class AuthenticateUser implements RSBOperation
{
	public String info()
	{
		String params = "";

		params += Core.RSB_NS;

		String rsbinfo;

		rsbinfo = "";

		rsbinfo += "<input name=\'username\' desc=\'The user name to authenticate.\' required=\'true\' />";
		rsbinfo += "<input name=\'password\' desc=\'The user password to authenticate.\' required=\'true\' />";

		String outputStr = "<rsb:info desc=\'This authenticates a given user in the request.\'>";
		outputStr += params + rsbinfo;
		outputStr += "</rsb:info>";

		return outputStr;
	}

	public void exec(RSBContext rsbContext) throws RSBException
	{

		try
		{
			HttpServletRequest request = (HttpServletRequest) ((RSBHttpService) rsbContext.getService("http.service")).getRequest();
			HttpServletResponse response = (HttpServletResponse) ((RSBHttpService) rsbContext.getService("http.service")).getResponse();

			request.login(rsbContext.getInput("username"),rsbContext.getInput("password"));

		}
		catch(Exception e)
		{
			// Any failure, including credentials rejected by login, is rethrown with code
			// "rsbAuthenticateUser" and the original message.
			throw(new RSBException("rsbAuthenticateUser", e.getMessage()));
		}
	}
}

/*
 * Forwards log calls to the host's log writer, always to the host's configured log file; logging
 * an exception records only its message.
 */
package BriroLor;

import belvomex.RSBLogService;

public class LogServiceAdapter implements RSBLogService
{
	private RequestContext host;
	
	public LogServiceAdapter(RequestContext host)
	{
		this.host = host;
	}

	@Override
	public void logError(Exception exception) 
	{
		log("error", exception.getMessage());
	}

	@Override
	public void logError(String message) 
	{
		log("error", message);
	}

	@Override
	public void log(String level, String message) 
	{
		host.log.write(host.options.logFile, level, message);
	}

}

/*
 * Supplies Oracle SQL type names, the JDBC URL prefix and driver class, and colon-prefixed named
 * bind parameters to the shared dialect base.
 */
package BriroLor;

class OracleDialect extends DbDialect
{
	public static final String URL_PREFIX = "jdbc:oracle:";
	public static final String DRIVER_CLASS = "oracle.jdbc.OracleDriver";

	@Override
	public String getDateTypeName()
	{
		return "DATE";
	}

	@Override
	public String getTimestampTypeName()
	{
		return "DATE";
	}

	@Override
	public String getLongTypeName()
	{
		return "Number";
	}

	@Override
	public String getDecimalTypeName()
	{
		return "decimal";
	}

	@Override
	public String getIntegerTypeName()
	{
		return "Number";
	}

	@Override
	public String getSmallIntTypeName()
	{
		return "Number";
	}


	@Override
	public String getNumericTypeName()
	{
		return "Number";
	}

	@Override
	public String getVarcharType(int nLength)
	{
		// Lengths above 4000 switch to CLOB: 4000 gives VARCHAR2(4000), 4001 gives CLOB.
		if(nLength > 4000)
		{
			return "CLOB";
		}
		return "VARCHAR2(" + nLength + ")";
	}

	@Override
	public String getBindPrefix()
	{
		return ":";
	}

	@Override
	public boolean supportsNamedBinds() 
	{
		return true;
	}
	
	@Override
	public String getUrlPrefix()
	{
		return URL_PREFIX;
	}

	@Override
	public String getDriverClass()
	{
		return DRIVER_CLASS;
	}

}

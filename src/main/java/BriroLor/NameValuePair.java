package BriroLor;

/*private*/class NameValuePair
{
    String name;
    String value;
    
    @Override
    public String toString()
    {
        // The value is quoted with no escaping, so a quote in the value stays as it is.
        return name + "=" + "\"" + value + "\"";
    }
}

package BriroLor;

import java.util.Vector;

/**
 * Custom attribute namespace for HTTP headers of the current request and response.
 */
class HttpHeadersMap extends NamespaceAttributes
{
    // Constant identifier for this internal data.
    public static final String HEADERS_NAME = "_httpheaders";

    // Field Variables
    private RequestContext context = null;
    private DataSourceConfig dataSource = null;
    public String nameFilter = "*";

    /**
     * Creates the new HTTP Headers sub-class by passing in the given RequestContext.
     *
     * @param context1 A reference to the given RequestContext.
     */
    public HttpHeadersMap(RequestContext context1)
    {
        context = context1;
        name = HEADERS_NAME;
        // The data source is captured once, when the map is built, from the calling thread. Later
        // lookups use that snapshot even if the thread's binding changes.
        dataSource = ContextHolder.current();
    }

    /**
     * Applies a filter name namespace.
     *
     * @param filter A pattern in which to filter the namespace.
     * @param useGlobalFilter Ignored by this implementation.
     * @return The newly created HttpHeadersMap with the filter applied.
     */
    @Override
    public NamespaceAttributes filterNamespaces(String filter, boolean useGlobalFilter)
    {
        // The filtered copy captures the data source of the thread that calls this method.
        HttpHeadersMap nameSpace = new HttpHeadersMap(context);
        nameSpace.nameFilter = filter;
        return nameSpace;
    }

    /**
     * Gets the value of an HTTP header.
     *
     * @param name The header name.
     * @param capitalize Ignored by this implementation.
     * @return The header value, or null if no request is bound.
     */
    @Override
    public String getValue(String name, boolean capitalize)
    {
        // Get a HTTP Header value and return it.
        if (dataSource != null)
        {
            return dataSource.getSettings().getHeader(name);
        }

        return null;
    }

    /**
     * Finds and returns the header names matching a given pattern.
     *
     * @param matchValue The pattern to match.
     * @param searchInHierarchy Ignored by this implementation.
     * @return A collection of header names matching the pattern.
     */
    @Override
    public Vector findValuesMatching(String matchValue, boolean searchInHierarchy)
    {
        // Validate the matchValue contents.
        if (matchValue == null)
            matchValue = "*";

        // Create a vector in which to store results.
        Vector vec = new Vector();

        if (dataSource != null)
        {
            // Find matchValue names.
            String[] names = dataSource.getSettings().getHeaderNames();
            for (int i = 0; i < names.length; i++)
            {
                String value = names[i];
                // A name must match both the requested pattern and this map's filter, which is "*"
                // by default.
                if (WildcardMatcher.matches(value, matchValue) && WildcardMatcher.matches(value, nameFilter))
                    vec.add(value);
            }
        }

        return vec;
    }

    /**
     * Sets the value of a given attribute.
     *
     * @param fieldName The name of the attribute.
     * @param newValue The new value of the attribute.
     */
    @Override
    public void setValue(String fieldName, String newValue)
    {
        // Handle content-type specific headers.
        if (fieldName.toLowerCase().equals("content-type"))
        {
            // Set the new value of the content type.
            context.response.contentType = newValue;
        }

        // Check the data source.
        if (dataSource != null)
        {
            // Add the new value.
            dataSource.getLogger().addHeader(fieldName, newValue);
        }
    }
}

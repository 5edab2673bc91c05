/*
 * Read-only view of a named data source: its access settings, logger, transport, host, user,
 * authentication state, read-only flag and string options looked up by key.
 */
package BriroLor;

public abstract interface DataSourceConfig {
    public abstract String getName();

    public abstract RequestAccess getSettings();

    public abstract ServerResponse getLogger();

    public abstract Transport getTransport();

    public abstract String getHost();

    public abstract boolean isReadOnly();

    public abstract boolean hasOption(String key);

    public abstract String getOption(String key);

    public abstract String getUserName();

    public abstract boolean isAuthenticated();
}

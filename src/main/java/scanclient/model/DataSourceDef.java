/*
 * Holds the settings of one data source (name, URL, user name, password and connection bounds)
 * together with availability and deletion flags, on top of the versioned-entity base. Instances
 * start from non-null defaults, change through plain accessors and can be compared field by field
 * with equalsWithDataSource. The static getJdbcDriverForUrl maps a JDBC URL to a driver class name
 * by its subprotocol prefix and needs no instance.
 */
package scanclient.model;

import org.apache.log4j.Logger;

public class DataSourceDef extends AbstractVersionedEntity implements
        IAvailable, IDeletable {

    private static Logger logger = Logger.getLogger(DataSourceDef.class);

    /**
     * The string fields start empty rather than null, and the connection bounds start at 1 and 10.
     */
    public DataSourceDef() {
        username = "";
        password = "";
        name = "";
        url = "";
        available = true;
        deleted = false;
        minConnections = 1;
        maxConnections = 10;
    }

    protected String name;
    protected String url;
    protected String username;
    protected String password;
    protected int minConnections;
    protected int maxConnections;
    protected boolean available;

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    protected boolean deleted;

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    /**
     * Narrows the superclass copy to this type; the cast succeeds only if the superclass returns
     * an instance of the runtime class.
     */
    public DataSourceDef clone() {
        return (DataSourceDef) super.clone();
    }

    public DataSourceDef backup() {
        return (DataSourceDef) super.backup();
    }

    /**
     * Compares only the eight fields declared in this class, so state kept by the superclass is
     * not consulted. Two null strings count as equal and a null against a non-null string differs.
     * The flags and bounds must match exactly, and a null argument gives false.
     */
    public boolean equalsWithDataSource(DataSourceDef other) {
        if (other == null)
            return false;
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        if (url == null) {
            if (other.url != null)
                return false;
        } else if (!url.equals(other.url))
            return false;
        if (username == null) {
            if (other.username != null)
                return false;
        } else if (!username.equals(other.username))
            return false;
        if (password == null) {
            if (other.password != null)
                return false;
        } else if (!password.equals(other.password))
            return false;

        if (minConnections != other.minConnections)
            return false;
        if (maxConnections != other.maxConnections)
            return false;
        if (available != other.available)
            return false;
        if (deleted != other.deleted)
            return false;
        return true;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The superclass text is used only for a null name; the empty name set by the constructor is
     * returned as an empty string.
     */
    public String toString() {
        if (name == null) {
            return super.toString();
        }
        return name;
    }

    public int getMinConnections() {
        return minConnections;
    }

    public void setMinConnections(int minConnections) {
        this.minConnections = minConnections;
    }

    public int getMaxConnections() {
        return maxConnections;
    }

    public void setMaxConnections(int maxConnections) {
        this.maxConnections = maxConnections;
    }

    /**
     * The first five characters, the length of a "jdbc:" prefix, are skipped without being
     * examined. The rest is tested against each known prefix in turn and the first match wins. A
     * null URL throws NullPointerException. A URL of five characters or fewer, or one with an
     * unknown subprotocol, yields null.
     */
    public static String getJdbcDriverForUrl(String url) {
        if (url == null)
            throw new NullPointerException("null url");
        if (url.length() < 5)
            return null;
        String urlSuffix = url.substring(5);
        if (urlSuffix.startsWith("mysql"))
            return "com.mysql.jdbc.Driver";
        if (urlSuffix.startsWith("sqlserver"))
            return "com.microsoft.sqlserver.jdbc.SQLServerDriver";
        if (urlSuffix.startsWith("oracle:thin"))
            return "oracle.jdbc.driver.OracleDriver";
        if (urlSuffix.startsWith("postgresql"))
            return "org.postgresql.Driver";
        if (urlSuffix.startsWith("derby"))
            return "org.apache.derby.jdbc.ClientDriver";
        if (urlSuffix.startsWith("db2"))
            return "com.ibm.db2.jcc.DB2Driver";
        if (urlSuffix.startsWith("ucanaccess"))
            return "net.ucanaccess.jdbc.UcanaccessDriver";
        if (urlSuffix.startsWith("snowflake"))
            return "net.snowflake.client.jdbc.SnowflakeDriver";
        return null;
    }
}

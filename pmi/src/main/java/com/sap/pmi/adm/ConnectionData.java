package com.sap.pmi.adm;

import com.sap.localization.LocalizableText;
import com.sap.localization.LocalizableTextFormatter;
import com.sap.pmi.io.Store;
import com.sap.pmi.misc.LogManager;
import com.sap.pmi.misc.PmiException;
import com.sap.pmi.misc.PmiResourceAccessor;
import com.sap.tc.logging.Category;
import com.sap.tc.logging.Location;

/**
 * Data class which stores the connection data. The connection data is represented as a string
 * which contains the URL an user login information. Each information is separted by ;
 *
 */
public class ConnectionData {
    /**
     * Location
     */
    private static final Location loc = LogManager.getLocation(Store.class);

    /**
     * Category
     */
    private static final Category cat = LogManager.getCategory();

    /**
     * Separator character
     */
    public static final char SEPARATOR = ';';

    /**
     * internal connection data object.
     */
    private static ConnectionData data = null;

    /**
     * Data attributes
     */
    private String url = null;
    /**
     * Filled once from the connection data store as url;user;password.
     */
    private String user = null;
    private String pwd = null;

    protected ConnectionData(String httpurl, String username, String password) {
        url = httpurl;
        user = username;
        pwd = password;
    }

    /**
     * Static access method to the connection data.
     *
     * @return ConnectionData  The current connection data.
     */
    public static synchronized ConnectionData getConnectionData() throws PmiException {
        // The first successful read is cached for the life of the class. A failed init leaves data
        // null, so the next call reads the store again.
        if ( data == null ) {
            init();
        }
        return data;
    }

    public String getPwd() {
        return pwd;
    }

    public String getUrl() {
        return url;
    }

    public String getUser() {
        return user;
    }

    /**
     * Helper method which initializes the data object.
     *
     * @return void
     */
    private static void init() throws PmiException {
        Store store = FactoryService.getConnectionDataStore();
        String[] s = split(store.readData());
        if ( s.length == 3 ) {
            data = new ConnectionData(s[0], s[1], s[2]);
            return;
        }
        LocalizableText msg = new LocalizableTextFormatter(new PmiResourceAccessor(),
                                                            "PMI_CONN_DATA_INVALID", new Object[]{data});
        throw new PmiException (loc, msg);
    }

    /**
     * Helper method which splits the passed string into 3 tokens.
     *
     * @return String[]  The three tokens.
     */
    private static String[] split(String d) throws PmiException {
        String[] s = new String[3];
        // Only the first two separators split the string. For example "h;u;p" gives i=1, j=3 and
        // n=5, so the tokens are "h", "u" and "p". Every token must be non-empty, and the password
        // may itself contain ';'.
        int i = d.indexOf(SEPARATOR, 0);
        if ( i <= 0 ) {
            LocalizableText msg = new LocalizableTextFormatter(new PmiResourceAccessor(),
                                                                "PMI_CONN_DATA_INVALID", new Object[]{data});
            throw new PmiException (loc, msg);
        }
        s[0] = d.substring(0, i);
        int j = d.indexOf(SEPARATOR, i + 1);
        if ( j < 0 || j == i + 1 ) {
            LocalizableText msg = new LocalizableTextFormatter(new PmiResourceAccessor(),
                                                                "PMI_CONN_DATA_INVALID", new Object[]{data});
            throw new PmiException (loc, msg);
        }
        s[1] = d.substring(i+1, j);
        int n = d.length();
        if ( ++j == n ) {
            LocalizableText msg = new LocalizableTextFormatter(new PmiResourceAccessor(),
                                                                "PMI_CONN_DATA_INVALID", new Object[]{data});
            throw new PmiException (loc, msg);
        }
        s[2] = d.substring(j, n);
        return s;
    }
}

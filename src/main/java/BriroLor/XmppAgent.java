/*
 * Wraps one XmppConnection behind a flat set of getters, setters and actions, and relays callbacks
 * to an optional AgentListener. The constructor builds the connection with this agent as its
 * callback target, writes default settings while the connection's initializing flag is on, then
 * clears the flag. Setters and actions that can raise MessageException rethrow it as the unchecked
 * AgentRuntimeException, while plain getters call straight through. Roster data is reached two
 * ways: by position in the buddy list, and by key in the roster entry map. Each fire method passes
 * its arguments to a single listener callback and does nothing while no listener is set.
 */
package BriroLor;

import java.beans.Beans;

/**
 * XMPP agent component that forwards the events of its connection to an optional AgentListener.
 */
public class XmppAgent
    implements ExportListener
{
    /**
     * Subscription codes numbered 0 to 4; the presence codes below are likewise numbered 0 to 4.
     */
    public static final int SUBSCRIPTION_NONE = 0;

    public static final int SUBSCRIPTION_TO = 1;

    public static final int SUBSCRIPTION_FROM = 2;

    public static final int SUBSCRIPTION_BOTH = 3;

    public static final int SUBSCRIPTION_REMOVE = 4;

    public static final int PRESENCE_ONLINE = 0;

    public static final int PRESENCE_AWAY = 1;

    public static final int PRESENCE_XA = 2;

    public static final int PRESENCE_DND = 3;

    public static final int PRESENCE_OFFLINE = 4;

    /**
     * Created once in the constructor; every accessor below goes through it.
     */
    private XmppConnection client = null;

    /**
     * May be null, in which case each fire method drops its event; setListener replaces it at any
     * time.
     */
    private AgentListener listener = null;

    /**
     * Creates a new instance.
     */
    public XmppAgent()
    {
        // Starts without a listener, so events are dropped until setListener is called.
        this(null);
    }

    /**
     * Creates a new instance.
     */
    public XmppAgent(AgentListener eventListener)
    {
        listener = eventListener;

        try
        {
            // This agent is passed for both constructor arguments, so the connection holds it as
            // its callback target in both roles.
            client = new XmppConnection(this, this);
            // Defaults are written while initializing is true. A MessageException ends the block
            // early, so the defaults after the failing setter are not applied, and the flag is
            // still cleared afterwards because the catch is empty.
            client.initializing = true;

            // apply the default settings
            client.setGuiAvailable(Beans.isGuiAvailable());
            client.setServer("");
            client.setUserName("*");
            client.setTimeout(5222);
            client.setAuthMechanism("");
            client.setProxyUser("");
            client.setDomain("");
            client.setAgentName("IP*Works! XMPP Agent");
            client.setPassword("");
            client.setHeartbeat(60);
            client.setRosterGroup("");
            client.setRosterName("");
        }
        catch (MessageException errInst)
        {

        }
        client.initializing = false;
    }

    public void setListener(AgentListener eventListener)
    {
        listener = eventListener;
    }

    public String getServer()
    {
        return client.getServer();
    }

    public void setServer(String aServer)
    {
        try
        {
            client.setServer(aServer);
        }
        catch (MessageException errInst)
        {
            throw new AgentRuntimeException(errInst);
        }
    }

    /**
     * User name.
     */
    public String getUser()
    {
        return client.getUserName();
    }

    /**
     * User name.
     */
    public void setUser(String aUser)
    {
        try
        {
            client.setUserName(aUser);
        }
        catch (MessageException errInst)
        {
            throw new AgentRuntimeException(errInst);
        }
    }

    /**
     * User entries in the roster.
     */
    public int getRosterCount()
    {
        // Size of the buddy list; the index-based contact accessors below accept 0 up to this
        // count minus one.
        return client.getBuddies().size();
    }

    /**
     * Contact JID.
     */
    public String getContactJid(int rosterItemIndex)
    {
        // Reads the title of the buddy entry at that position; the index must be below
        // getRosterCount.
        return ((ResourceItem) client.getBuddies().elementAt(rosterItemIndex)).getTitle();
    }

    /**
     * Writes the title of the same buddy entry that getContactJid reads.
     */
    public void setContactJid(int rosterItemIndex, String aValue)
    {
        try
        {
            ((ResourceItem) client.getBuddies().elementAt(rosterItemIndex)).setTitle(aValue);
        }
        catch (MessageException errInst)
        {
            throw new AgentRuntimeException(errInst);
        }
    }

    /**
     * The contact name is read from the buddy entry's code.
     */
    public String getContactName(int rosterItemIndex)
    {
        return ((ResourceItem) client.getBuddies().elementAt(rosterItemIndex)).getCode();
    }

    /**
     * The group is read from the buddy entry's comment.
     */
    public String getContactGroup(int rosterItemIndex)
    {
        return ((ResourceItem) client.getBuddies().elementAt(rosterItemIndex)).getComment();
    }

    /**
     * Writes the buddy entry's comment value.
     */
    public void setContactName(int rosterItemIndex, String aValue)
    {
        try
        {
            ((ResourceItem) client.getBuddies().elementAt(rosterItemIndex)).setComment(aValue);
        }
        catch (MessageException errInst)
        {
            throw new AgentRuntimeException(errInst);
        }
    }

    /**
     * The status is the buddy entry's label.
     */
    public String getContactStatus(int rosterItemIndex)
    {
        return ((ResourceItem) client.getBuddies().elementAt(rosterItemIndex)).getLabel();
    }

    /**
     * The subscription is the buddy entry's level, returned as an int.
     */
    public int getContactSubscription(int rosterItemIndex)
    {
        return ((ResourceItem) client.getBuddies().elementAt(rosterItemIndex)).getLevel();
    }

    /**
     * Connection status.
     */
    public boolean isOnline()
    {
        return client.isOnline();
    }

    public void setAutoRefresh(boolean aAutoRefresh)
    {
        try
        {
            client.setAutoRefresh(aAutoRefresh);
        }
        catch (MessageException errInst)
        {
            throw new AgentRuntimeException(errInst);
        }
    }

    /**
     * Connect an XMPP user.
     */
    public void connect()
    {
        try
        {
            // Each connect builds a fresh FirewallSettings object, so no firewall settings set
            // through this class carry over between calls.
            client.connect(new FirewallSettings());
        }
        catch (MessageException errInst)
        {
            throw new AgentRuntimeException(errInst);
        }
    }

    /**
     * Port and the four properties after it are kept on the client's connection settings object
     * rather than on the client itself.
     */
    public int getPort()
    {
        return client.getConnectionSettings().getType();
    }

    public void setPort(int value)
    {
        try
        {
            client.getConnectionSettings().setType(value);
        }
        catch (MessageException errInst)
        {
            throw new AgentRuntimeException(errInst);
        }
    }

    public String getResource()
    {
        return client.getConnectionSettings().getHost();
    }

    public void setResource(String value)
    {
        try
        {
            client.getConnectionSettings().setHost(value);
        }
        catch (MessageException errInst)
        {
            throw new AgentRuntimeException(errInst);
        }
    }

    public String getStatusMessage()
    {
        return client.getConnectionSettings().getPassword();
    }

    public void setStatusMessage(String value)
    {
        try
        {
            client.getConnectionSettings().setPassword(value);
        }
        catch (MessageException errInst)
        {
            throw new AgentRuntimeException(errInst);
        }
    }

    public int getPriority()
    {
        return client.getConnectionSettings().getPort();
    }

    public void setPriority(int value)
    {
        try
        {
            client.getConnectionSettings().setPort(value);
        }
        catch (MessageException errInst)
        {
            throw new AgentRuntimeException(errInst);
        }
    }

    public String getTlsMode()
    {
        return client.getConnectionSettings().getUser();
    }

    public void setTlsMode(String value)
    {
        try
        {
            client.getConnectionSettings().setUser(value);
        }
        catch (MessageException errInst)
        {
            throw new AgentRuntimeException(errInst);
        }
    }

    /**
     * The same client timeout the constructor writes as a default.
     */
    public int getTimeout()
    {
        return client.getTimeout();
    }

    public void setTimeout(int value)
    {
        try
        {
            client.setTimeout(value);
        }
        catch (MessageException errInst)
        {
            throw new AgentRuntimeException(errInst);
        }
    }

    public String getAuthMechanism()
    {
        return client.getAuthMechanism();
    }

    public void setAuthMechanism(String value)
    {
        try
        {
            client.setAuthMechanism(value);
        }
        catch (MessageException errInst)
        {
            throw new AgentRuntimeException(errInst);
        }
    }

    public String getNickname()
    {
        return client.getNickname();
    }

    public void setNickname(String value)
    {
        try
        {
            client.setNickname(value);
        }
        catch (MessageException errInst)
        {
            throw new AgentRuntimeException(errInst);
        }
    }

    public String getProxyHost()
    {
        return client.getProxyHost();
    }

    public void setProxyHost(String value)
    {
        try
        {
            client.setProxyHost(value);
        }
        catch (MessageException errInst)
        {
            throw new AgentRuntimeException(errInst);
        }
    }

    public String getProxyUser()
    {
        return client.getProxyUser();
    }

    public void setProxyUser(String value)
    {
        try
        {
            client.setProxyUser(value);
        }
        catch (MessageException errInst)
        {
            throw new AgentRuntimeException(errInst);
        }
    }

    public String getProxyPassword()
    {
        return client.getProxyPassword();
    }

    public void setProxyPassword(String value)
    {
        try
        {
            client.setProxyPassword(value);
        }
        catch (MessageException errInst)
        {
            throw new AgentRuntimeException(errInst);
        }
    }

    public String getSslKeystore()
    {
        return client.getSslKeystore();
    }

    public void setSslKeystore(String value)
    {
        try
        {
            client.setSslKeystore(value);
        }
        catch (MessageException errInst)
        {
            throw new AgentRuntimeException(errInst);
        }
    }

    public String getSslPassword()
    {
        return client.getSslPassword();
    }

    public void setSslPassword(String value)
    {
        try
        {
            client.setSslPassword(value);
        }
        catch (MessageException errInst)
        {
            throw new AgentRuntimeException(errInst);
        }
    }

    public int getMaxRetries()
    {
        return client.getMaxRetries();
    }

    public void setMaxRetries(int value)
    {
        try
        {
            client.setMaxRetries(value);
        }
        catch (MessageException errInst)
        {
            throw new AgentRuntimeException(errInst);
        }
    }

    public String getDomain()
    {
        return client.getDomain();
    }

    public void setDomain(String value)
    {
        try
        {
            client.setDomain(value);
        }
        catch (MessageException errInst)
        {
            throw new AgentRuntimeException(errInst);
        }
    }

    public int getRetryInterval()
    {
        return client.getRetryInterval();
    }

    public void setRetryInterval(int value)
    {
        try
        {
            client.setRetryInterval(value);
        }
        catch (MessageException errInst)
        {
            throw new AgentRuntimeException(errInst);
        }
    }

    /**
     * The agent name is kept as the client's resource value.
     */
    public String getAgentName()
    {
        return client.getResource();
    }

    public void setAgentName(String value)
    {
        try
        {
            client.setResource(value);
        }
        catch (MessageException errInst)
        {
            throw new AgentRuntimeException(errInst);
        }
    }

    public String getLogin()
    {
        return client.getPassword();
    }

    public void setLogin(String value)
    {
        try
        {
            client.setPassword(value);
        }
        catch (MessageException errInst)
        {
            throw new AgentRuntimeException(errInst);
        }
    }

    /**
     * The status is the client's presence status text.
     */
    public String getStatus()
    {
        return client.getPresenceStatus();
    }

    public void setStatus(String value)
    {
        try
        {
            client.setPresenceStatus(value);
        }
        catch (MessageException errInst)
        {
            throw new AgentRuntimeException(errInst);
        }
    }

    public int getHeartbeat()
    {
        return client.getHeartbeat();
    }

    public void setHeartbeat(int value)
    {
        try
        {
            client.setHeartbeat(value);
        }
        catch (MessageException errInst)
        {
            throw new AgentRuntimeException(errInst);
        }
    }

    public String getRosterGroup()
    {
        return client.getRosterGroup();
    }

    public void setRosterGroup(String value)
    {
        try
        {
            client.setRosterGroup(value);
        }
        catch (MessageException errInst)
        {
            throw new AgentRuntimeException(errInst);
        }
    }

    public String getRosterName()
    {
        return client.getRosterName();
    }

    public void setRosterName(String value)
    {
        try
        {
            client.setRosterName(value);
        }
        catch (MessageException errInst)
        {
            throw new AgentRuntimeException(errInst);
        }
    }

    /**
     * Roster entries form a keyed collection separate from the indexed buddy list above; these
     * methods call it without wrapping exceptions.
     */
    public void removeRosterEntry(Object key)
    {
        client.getRosterEntries().remove(key);
    }

    public void clearRoster()
    {
        client.getRosterEntries().clear();
    }

    /**
     * Adds a ContactInfo built without arguments under the key.
     */
    public void addRosterEntry(Object key)
    {
        client.getRosterEntries().put(key, new ContactInfo());
    }

    /**
     * Same as above, with the JID and name handed to the ContactInfo constructor.
     */
    public void addRosterEntry(Object key, String contactJid, String contactName)
    {
        client.getRosterEntries().put(key, new ContactInfo(contactJid, contactName));
    }

    public Object[] getRosterKeys()
    {
        // Returns the keys as a new array, so callers can iterate it while the roster changes.
        return client.getRosterEntries().keySet().toArray();
    }

    public String getRosterEntryJid(Object key)
    {
        // The key must already have an entry for this cast and call to work.
        return ((ContactInfo) client.getRosterEntries().get(key)).getJid();
    }

    public void setRosterEntryJid(Object key, String value)
    {
        try
        {
            ((ContactInfo) client.getRosterEntries().get(key)).setJid(value);
        }
        catch (MessageException errInst)
        {
            throw new AgentRuntimeException(errInst);
        }
    }

    public String getRosterEntryName(Object key)
    {
        return ((ContactInfo) client.getRosterEntries().get(key)).getName();
    }

    public void setRosterEntryName(Object key, String value)
    {
        try
        {
            ((ContactInfo) client.getRosterEntries().get(key)).setName(value);
        }
        catch (MessageException errInst)
        {
            throw new AgentRuntimeException(errInst);
        }
    }

    /**
     * Sends an XMPP message.
     */
    public void sendMessage(String jid, String subject, String body)
    {
        try
        {
            client.sendMessage(jid, subject, body);
        }
        catch (MessageException errInst)
        {
            throw new AgentRuntimeException(errInst);
        }
    }

    /**
     * Sends XMPP presence.
     */
    public void sendPresence(String xmlDoc)
    {
        try
        {
            // The caller supplies the whole presence XML, which goes to the client through sendRaw
            // as given.
            client.sendRaw(xmlDoc);
        }
        catch (MessageException errInst)
        {
            throw new AgentRuntimeException(errInst);
        }
    }

    /**
     * Subscribes the user to the presence of another user.
     */
    public void subscribe(String jid)
    {
        try
        {
            client.requestSubscription(jid);
        }
        catch (MessageException errInst)
        {
            throw new AgentRuntimeException(errInst);
        }
    }

    public void setPresenceAt(int rowIndex, String newValue)
    {
        try
        {
            client.setPresence(rowIndex, newValue);
        }
        catch (MessageException errInst)
        {
            throw new AgentRuntimeException(errInst);
        }
    }

    /**
     * The row is named by a string passed through unchanged; getRoomValue below works the same way
     * for rooms.
     */
    public String getRosterValue(String rowIndex)
    {
        try
        {
            return client.getRosterValue(rowIndex);
        }
        catch (MessageException errInst)
        {
            throw new AgentRuntimeException(errInst);
        }
    }

    /**
     * Adds a new contact to the contact list.
     */
    public void addContact(String jid, String nickname)
    {
        try
        {
            client.addContact(jid, nickname);
        }
        catch (MessageException errInst)
        {
            throw new AgentRuntimeException(errInst);
        }
    }

    /**
     * Terminates all connections.
     */
    public void disconnectAll()
    {
        try
        {
            client.disconnectAll();
        }
        catch (MessageException errInst)
        {
            throw new AgentRuntimeException(errInst);
        }
    }

    /**
     * Reconnects the user to the XMPP server.
     */
    public void reconnect()
    {
        try
        {
            client.reconnect();
        }
        catch (MessageException errInst)
        {
            throw new AgentRuntimeException(errInst);
        }
    }

    /**
     * Disconnects the user from the XMPP server.
     */
    public void disconnect()
    {
        try
        {
            // Disconnecting is carried out as a logout on the client.
            client.logout();
        }
        catch (MessageException errInst)
        {
            throw new AgentRuntimeException(errInst);
        }
    }

    /**
     * Unsubscribes the user from the presence of another user.
     */
    public void unsubscribe(String jid)
    {
        try
        {
            client.unsubscribe(jid);
        }
        catch (MessageException errInst)
        {
            throw new AgentRuntimeException(errInst);
        }
    }

    /**
     * Approves a subscription request.
     */
    public void approveSubscription(String jid)
    {
        try
        {
            // Approval is the client's acceptSubscription call.
            client.acceptSubscription(jid);
        }
        catch (MessageException errInst)
        {
            throw new AgentRuntimeException(errInst);
        }
    }

    /**
     * Rejects a subscription request.
     */
    public void rejectSubscription(String jid)
    {
        try
        {
            client.rejectSubscription(jid);
        }
        catch (MessageException errInst)
        {
            throw new AgentRuntimeException(errInst);
        }
    }

    /**
     * Sends a message to several participants.
     */
    public void sendGroupMessage(String participants, String subject, String body)
    {
        try
        {
            // All participants travel in one string passed to the client as is.
            client.sendGroupMessage(participants, subject, body);
        }
        catch (MessageException errInst)
        {
            throw new AgentRuntimeException(errInst);
        }
    }

    public void joinRooms()
    {
        try
        {
            client.joinRooms();
        }
        catch (MessageException errInst)
        {
            throw new AgentRuntimeException(errInst);
        }
    }

    public void leaveRoom(String jid)
    {
        try
        {
            client.leaveRoom(jid);
        }
        catch (MessageException errInst)
        {
            throw new AgentRuntimeException(errInst);
        }
    }

    public String getRoomValue(String rowIndex)
    {
        try
        {
            return client.getRoomValue(rowIndex);
        }
        catch (MessageException errInst)
        {
            throw new AgentRuntimeException(errInst);
        }
    }

    public void sendRawXml(String xmlMessage, String to)
    {
        try
        {
            client.sendRawXml(xmlMessage, to);
        }
        catch (MessageException errInst)
        {
            throw new AgentRuntimeException(errInst);
        }
    }

    public void setRoomName(String jid)
    {
        try
        {
            client.setRoomName(jid);
        }
        catch (MessageException errInst)
        {
            throw new AgentRuntimeException(errInst);
        }
    }

    public void sync()
    {
        try
        {
            client.sync();
        }
        catch (MessageException errInst)
        {
            throw new AgentRuntimeException(errInst);
        }
    }

    public void removeRoom(String jid)
    {
        try
        {
            client.removeRoom(jid);
        }
        catch (MessageException errInst)
        {
            throw new AgentRuntimeException(errInst);
        }
    }

    /**
     * Buddy updates reach the listener as onCount with the progress value.
     */
    public void fireBuddyUpdate(int percentDone)
    {
        if (listener != null)
        {
            listener.onCount(percentDone);
        }
    }

    /**
     * Disconnection reaches the listener as onWarning with its details code and message.
     */
    public void fireDisconnected(int details, String message)
    {
        if (listener != null)
        {
            listener.onWarning(details, message);
        }
    }

    /**
     * Chat events reach the listener as onNamedValue with the three arguments in order.
     */
    public void fireChatEvent(String workbookName, int sheetIndex, String sheetName)
    {
        if (listener != null)
        {
            listener.onNamedValue(workbookName, sheetIndex, sheetName);
        }
    }

    /**
     * Errors reach the listener as onError with code and message.
     */
    public void fireError(int errorCode, String message)
    {
        if (listener != null)
        {
            listener.onError(errorCode, message);
        }
    }

    /**
     * Information events reach the listener as onMessage with code and message.
     */
    public void fireInfo(int informationCode, String message)
    {
        if (listener != null)
        {
            listener.onMessage(informationCode, message);
        }
    }

    /**
     * The listener gets the same options array, so values it stores there are visible to the code
     * that fired the event once this returns.
     */
    public void fireIq(String workbookName, String sheetName, String headers, boolean[] options)
    {
        if (listener != null)
        {
            listener.onLink(workbookName, sheetName, headers, options);
        }
    }

    /**
     * All ten arguments reach onRecord in the same order.
     */
    public void fireMessageIn(String workbookName, String sheetName, String headers, String newWorkbookName, int rowIndex, String newSheetName, String formulas, String styles, String stringValues, String sourceHeaders)
    {
        if (listener != null)
        {
            listener.onRecord(workbookName, sheetName, headers, newWorkbookName, rowIndex, newSheetName, formulas, styles, stringValues, sourceHeaders);
        }
    }

    /**
     * State changes reach the listener as onNote with the request index and message.
     */
    public void fireState(int requestIndex, String message)
    {
        if (listener != null)
        {
            listener.onNote(requestIndex, message);
        }
    }

    /**
     * Presence events reach the listener as onField, with all five arguments in order.
     */
    public void firePresence(String sheetName, String headers, String newSheetName, int newRowIndex, String message)
    {
        if (listener != null)
        {
            listener.onField(sheetName, headers, newSheetName, newRowIndex, message);
        }
    }

    /**
     * As with fireIq, the listener receives the caller's own xdata array, so its writes are seen
     * by that caller.
     */
    public void fireSubscriptionRequest(String xcoord, String ycoord, boolean[] xdata)
    {
        if (listener != null)
        {
            listener.onGroup(xcoord, ycoord, xdata);
        }
    }

    /**
     * Sync completion reaches the listener as onFinish, with no arguments.
     */
    public void fireSync()
    {
        if (listener != null)
        {
            listener.onFinish();
        }
    }
}

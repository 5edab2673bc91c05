/*
 * Wraps one LdapConnection behind a simpler object. The constructor creates the connection with
 * this facade in both argument slots and applies starting values, and the public methods then
 * forward to it. Setters and actions turn the connection's checked CryptoException into the
 * unchecked AgentRuntimeException, while plain getters forward with no wrapping. List methods act
 * on the connection's item collection, whose elements are cast to CellModification and addressed
 * by index, and format methods act on whatever getFormat returns. Events arriving through the
 * LdapListener methods go on to an optional ComponentListener and are dropped when none is set.
 */
package BriroLor;

import java.beans.Beans;

public class ComponentFacade implements LdapListener {
    /**
     * Integer settings passed to the connection's setters. In this class OPTION_0 supplies the
     * starting row count and selection start.
     */
    public static final int OPTION_0 = 0;
    public static final int OPTION_1 = 1;
    public static final int OPTION_2 = 2;
    public static final int OPTION_3 = 3;

    /**
     * LEVEL_2 supplies the starting tab index, and LEVEL_0 supplies the starting scroll position
     * and line count.
     */
    public static final int LEVEL_0 = 0;
    public static final int LEVEL_1 = 1;
    public static final int LEVEL_2 = 2;

    /**
     * Assigned only in the constructor. The facade keeps no copy of the connection's settings, so
     * each getter reads them fresh from here.
     */
    private LdapConnection engine = null;
    /**
     * May be null at any time, including after setListener(null). Each callback checks it before
     * forwarding.
     */
    private ComponentListener listener = null;

    public ComponentFacade() {
        // Delegates with a null listener, so events are dropped until setListener supplies one.
        this(null);
    }

    public ComponentFacade(ComponentListener lsnr) {
        listener = lsnr;
        try {
            // Both arguments are this facade, which implements LdapListener. The connection exists
            // before any of its setters run.
            engine = new LdapConnection(this, this);
            // The initializing flag is raised while the starting values are applied. If any setter
            // throws CryptoException, it is caught and ignored, and the setters after it are
            // skipped.
            engine.initializing = true;
            // Passes on whether java.beans reports a GUI environment for this JVM.
            engine.setGuiAvailable(Beans.isGuiAvailable());
            // Title, label and default value start as empty strings rather than null.
            engine.setTitle("");
            engine.setRowCount(OPTION_0);
            engine.setSelectionStart(OPTION_0);
            engine.setMultiline(true);
            engine.setTabIndex(LEVEL_2);
            engine.setScrollPosition(LEVEL_0);
            engine.setLineCount(LEVEL_0);
            engine.setLabel("");
            engine.setDefaultValue("");
            engine.setFontSize(60);
        } catch (CryptoException ex) {}
        // The flag is lowered outside the try, so it is cleared whichever way the block ends.
        engine.initializing = false;
    }

    public void setListener(ComponentListener lsnr) {
        // Replaces any earlier listener at once, so the next event goes to the new one.
        listener = lsnr;
    }

    public boolean isActive() {
        return engine.isActive();
    }

    public void setActive(boolean b) {
        try {
            // This is the usual setter shape: the call is forwarded, and a CryptoException is
            // rethrown inside AgentRuntimeException, so callers need no throws clause for it.
            engine.setActive(b);
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    /* Public methods for the list */
    public void removeItem(int index) {
        // An index outside the collection fails in the collection call itself; the facade does no
        // range check of its own.
        engine.getItems().removeElementAt(index);
    }

    public void clearItems() {
        engine.getItems().clear();
    }

    public void addItem() {
        // Each addItem overload builds a CellModification from whichever of text, value and type
        // it is given, and adds it to the item collection.
        engine.getItems().add(new CellModification());
    }

    public void addItem(String text) {
        engine.getItems().add(new CellModification(text));
    }

    public void addItem(String text, String value) {
        engine.getItems().add(new CellModification(text, value));
    }

    public void addItem(String text, String value, int type) {
        engine.getItems().add(new CellModification(text, value, type));
    }

    public int getItemCount() {
        // Valid indexes for the per-item methods run from 0 to this count minus one.
        return engine.getItems().size();
    }

    public String getItemName(int index) {
        // Each per-item accessor casts the element to CellModification, so any other stored object
        // would fail with ClassCastException.
        return ((CellModification) engine.getItems().elementAt(index)).getText();
    }

    public void setItemValue(int index, String text) {
        // This changes the item's text, whereas setItemText replaces the item's bytes.
        try {
            ((CellModification) engine.getItems().elementAt(index)).setText(text);
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    public int getItemType(int index) {
        // The item type is read from and written to the item's modification operation value.
        return ((CellModification) engine.getItems().elementAt(index)).getModOp();
    }

    public void setItemType(int index, int type) {
        try {
            ((CellModification) engine.getItems().elementAt(index)).setModOp(type);
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    public byte[] getItemBytes(int index) {
        return ((CellModification) engine.getItems().elementAt(
                index)).getBytes();
    }

    public void setItemBytes(int index, byte[] bb)
            throws CloneNotSupportedException {
        // The array is cloned before it is stored, so later writes to the caller's array do not
        // reach the item. A null array is passed through as null.
        try {
            ((CellModification) engine.getItems().elementAt(index)).setBytes(
                    bb == null ? null : (byte[]) bb.clone());
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    public void setItemBytes(int index, byte[] bb, int offset, int length) {
        // Stores the result of StringUtil.copyRange for the given offset and length, rather than
        // bb itself.
        try {
            ((CellModification) engine.getItems().elementAt(index)).setBytes(StringUtil.copyRange(
                    bb, offset, length));
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    public void setItemText(int index, String text) {
        // getBytes uses the JVM's default charset, so the stored bytes can differ between
        // platforms for non-ASCII text. A null text throws NullPointerException after the item has
        // been looked up.
        try {
            ((CellModification) engine.getItems().elementAt(index)).setBytes(
                    text.getBytes());
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    public boolean isOptionEnabled() {
        return engine.isOptionEnabled();
    }

    public void setOptionEnabled(boolean b) {
        try {
            engine.setOptionEnabled(b);
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    public boolean isSaved() {
        return engine.isSaved();
    }

    public void setSaved(boolean b) {
        try {
            engine.setSaved(b);
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    public String getTitle() {
        return engine.getTitle();
    }

    public void setTitle(String title) {
        try {
            engine.setTitle(title);
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    public void addEntry() {
        try {
            // Each call hands the connection a newly constructed Section.
            engine.addEntry(new Section());

        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    public int getMaxLength() {
        // Format accessors call getFormat on every use instead of caching it, so they always act
        // on the object the connection currently returns.
        return engine.getFormat().getMaxLength();
    }

    public void setMaxLength(int maxLen) {
        try {
            engine.getFormat().setMaxLength(maxLen);
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    public String getPrefix() {
        return engine.getFormat().getPrefix();
    }

    public void setPrefix(String newPrefix) {
        try {
            engine.getFormat().setPrefix(newPrefix);
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    public String getSuffix() {
        return engine.getFormat().getSuffix();
    }

    public void setSuffix(String newSuffix) {
        try {
            engine.getFormat().setSuffix(newSuffix);
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    public int getWidth() {
        return engine.getFormat().getWidth();
    }

    public void setWidth(int w) {
        try {
            engine.getFormat().setWidth(w);
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    public String getPattern() {
        return engine.getFormat().getPattern();
    }

    public void setPattern(String p) {
        try {
            engine.getFormat().setPattern(p);
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    public boolean isRequired() {
        return engine.isRequired();
    }

    public int getCount() {
        // getCount, isRequired, getColumnCount and getFieldCount have no setters here; they only
        // report the connection's state.
        return engine.getCount();
    }

    public void setPageSize(int ps) {
        // setPageSize and setOffset are write-only from the facade, with no matching getter here.
        try {
            engine.setPageSize(ps);
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    public String getHeader() {
        return engine.getHeader();
    }

    public void setHeader(String text) {
        try {
            engine.setHeader(text);
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    public int getColumnCount() {
        return engine.getColumnCount();
    }

    public void setOffset(int ops) {
        try {
            engine.setOffset(ops);
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    public int getRowCount() {
        return engine.getRowCount();
    }

    public void setRowCount(int opl) {
        try {
            engine.setRowCount(opl);
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    public String getFooter() {
        return engine.getFooter();
    }

    public void setFooter(String text) {
        try {
            engine.setFooter(text);
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    public int getFieldCount() {
        // Field entries are cast to LdapEntry, and getFieldName takes indexes in the range given
        // by getFieldCount.
        return engine.getFields().size();
    }

    public String getFieldName(int index) {
        return ((LdapEntry) engine.getFields().elementAt(index)).getName();
    }

    public int getSelectedIndex() {
        // The three selection getters report the connection's current selection. Of the selection
        // values, only the selection start can be set through the facade.
        return engine.getSelectedIndex();
    }

    public String getSelectedValue() {
        return engine.getSelectedValue();
    }

    public String getSelectedText() {
        return engine.getSelectedText();
    }

    public int getSelectionStart() {
        return engine.getSelectionStart();
    }

    public void setSelectionStart(int iss) {
        try {
            engine.setSelectionStart(iss);
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    public boolean isMultiline() {
        return engine.isMultiline();
    }

    public void setMultiline(boolean b) {
        try {
            engine.setMultiline(b);
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    public int getTabIndex() {
        return engine.getTabIndex();
    }

    public void setTabIndex(int ti) {
        try {
            engine.setTabIndex(ti);
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    public int getScrollPosition() {
        return engine.getScrollPosition();
    }

    public void setScrollPosition(int sp) {
        try {
            engine.setScrollPosition(sp);
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    public int getLineCount() {
        return engine.getLineCount();
    }

    public void setLineCount(int lc) {
        try {
            engine.setLineCount(lc);
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    public String getLabel() {
        return engine.getLabel();
    }

    public void setLabel(String text) {
        try {
            engine.setLabel(text);
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    public int getPadding() {
        return engine.getPadding();
    }

    public void setPadding(int pad) {
        try {
            engine.setPadding(pad);
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    public String getDefaultValue() {
        return engine.getDefaultValue();
    }

    public void setDefaultValue(String dv) {
        try {
            engine.setDefaultValue(dv);
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    public int getFontSize() {
        return engine.getFontSize();
    }

    public void setFontSize(int h) {
        try {
            engine.setFontSize(h);
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    public void setBorderWidth(int px) {
        // There is no matching getter for the border width in this facade.
        try {
            engine.setBorderWidth(px);
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    /* Public Methods */
    public void reset() {
        try {
            // The action methods that follow, such as reset, validate and commit, wrap
            // CryptoException the same way the setters do.
            engine.reset();
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    public String translate(String locale) {
        try {
            // translate and format return the connection's string unchanged.
            return (engine.translate(locale));
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    public void validate() {
        try {
            engine.validate();
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    public void refresh() {
        try {
            engine.refresh();
        } catch (CryptoException exp) {
            throw new AgentRuntimeException(exp);
        }
    }

    public String format(String str) {
        try {
            return (engine.format(str));
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    public void setStyle(String css) {
        try {
            engine.setStyle(css);
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    public void commit() {
        try {
            engine.commit();
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    public void flush() {
        try {
            engine.flush();
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    public void attachData(String mimeType, byte[] data) {
        try {
            // The data array is forwarded as given rather than cloned, unlike in setItemBytes, so
            // the connection receives the caller's own array object.
            engine.attachData(mimeType, data);
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    public void detach() {
        try {
            engine.detach();
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    public void finish() {
        try {
            engine.finish();
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    public void setFolder(String folder) {
        try {
            engine.setFolder(folder);
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    public void setHint(String hintType) {
        try {
            engine.setHint(hintType);
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    public void setTooltip(String tooltip) {
        try {
            engine.setTooltip(tooltip);
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    public void dispose() {
        try {
            engine.dispose();
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    /*
     * LdapListener interface implementation
     */
    public void onError(int code, String message) {
        // Every callback takes this form: the arguments go to the listener unchanged when one is
        // set, and the event is dropped otherwise.
        if (listener != null) {
            listener.onError(code, message);
        }
    }

    public void onMessage(String result, int location, String name) {
        if (listener != null) {
            listener.onMessage(result, location, name);
        }
    }

    public void onStatus(int code, String message) {
        if (listener != null) {
            listener.onStatus(code, message);
        }
    }

    public void onConnected(int code, String text) {
        if (listener != null) {
            listener.onConnected(code, text);
        }
    }

    public void onEntryAttribute(int code, String message, int index, String name, String value, byte[] bb) {
        if (listener != null) {
            // The byte array is passed on as the same object, not copied, so the listener sees
            // exactly what the connection supplied.
            listener.onEntryAttribute(code, message, index,
                    name, value, bb);
        }
    }

    public void onEntryStart(int code, String message, int startIndex, String persistedAuth) {
        if (listener != null) {
            listener.onEntryStart(code, message, startIndex,
                    persistedAuth);
        }
    }

    public void onEntryEnd(int code, String message, int index, String text) {
        if (listener != null) {
            listener.onEntryEnd(code, message, index, text);
        }
    }

    public void onEntryFlags(int code, String message, int status, String entity, boolean[] bb) {
        if (listener != null) {
            // The boolean array is likewise shared with the listener rather than copied.
            listener.onEntryFlags(code, message, status,
                    entity, bb);
        }
    }

    public void onDisconnected(int code, String message) {
        if (listener != null) {
            listener.onDisconnected(code, message);
        }
    }

    public void onComplete(int code, String desc) {
        if (listener != null) {
            listener.onComplete(code, desc);
        }
    }
}

package BriroLor;

import java.beans.Beans;

public class ComponentFacade implements LdapListener {
    public static final int OPTION_0 = 0;
    public static final int OPTION_1 = 1;
    public static final int OPTION_2 = 2;
    public static final int OPTION_3 = 3;

    public static final int LEVEL_0 = 0;
    public static final int LEVEL_1 = 1;
    public static final int LEVEL_2 = 2;

    private LdapConnection engine = null;
    private ComponentListener listener = null;

    public ComponentFacade() {
        this(null);
    }

    public ComponentFacade(ComponentListener lsnr) {
        listener = lsnr;
        try {
            engine = new LdapConnection(this, this);
            engine.initializing = true;
            engine.setGuiAvailable(Beans.isGuiAvailable());
            engine.setBindDn("");
            engine.setAuthMechanism(OPTION_0);
            engine.setDerefPolicy(OPTION_0);
            engine.setReturnValues(true);
            engine.setScope(LEVEL_2);
            engine.setSizeLimit(LEVEL_0);
            engine.setTimeLimit(LEVEL_0);
            engine.setHost("");
            engine.setSortKeys("");
            engine.setTimeout(60);
        } catch (CryptoException ex) {}
        engine.initializing = false;
    }

    public void setListener(ComponentListener lsnr) {
        listener = lsnr;
    }

    public boolean isActive() {
        return engine.isConnected();
    }

    public void setActive(boolean b) {
        try {
            engine.setConnected(b, true);
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    /* Public methods for the list */
    public void removeItem(int index) {
        engine.getItems().removeElementAt(index);
    }

    public void clearItems() {
        engine.getItems().clear();
    }

    public void addItem() {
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
        return engine.getItems().size();
    }

    public String getItemName(int index) {
        return ((CellModification) engine.getItems().elementAt(index)).getText();
    }

    public void setItemValue(int index, String text) {
        try {
            ((CellModification) engine.getItems().elementAt(index)).setText(text);
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    public int getItemType(int index) {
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
        try {
            ((CellModification) engine.getItems().elementAt(index)).setBytes(
                    bb == null ? null : (byte[]) bb.clone());
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    public void setItemBytes(int index, byte[] bb, int offset, int length) {
        try {
            ((CellModification) engine.getItems().elementAt(index)).setBytes(StringUtil.copyRange(
                    bb, offset, length));
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    public void setItemText(int index, String text) {
        try {
            ((CellModification) engine.getItems().elementAt(index)).setBytes(
                    text.getBytes());
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    public boolean isOptionEnabled() {
        return engine.isSecureRequested();
    }

    public void setOptionEnabled(boolean b) {
        try {
            engine.setSecureRequested(b);
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    public boolean isSaved() {
        return engine.isDeleteOldRdn();
    }

    public void setSaved(boolean b) {
        try {
            engine.setDeleteOldRdn(b);
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    public String getTitle() {
        return engine.getBindDn();
    }

    public void setTitle(String title) {
        try {
            engine.setBindDn(title);
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    public void addEntry() {
        try {
            engine.setFirewall(new FirewallSettings());

        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    public int getMaxLength() {
        return engine.getFirewall().getType();
    }

    public void setMaxLength(int maxLen) {
        try {
            engine.getFirewall().setType(maxLen);
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    public String getPrefix() {
        return engine.getFirewall().getHost();
    }

    public void setPrefix(String newPrefix) {
        try {
            engine.getFirewall().setHost(newPrefix);
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    public String getSuffix() {
        return engine.getFirewall().getPassword();
    }

    public void setSuffix(String newSuffix) {
        try {
            engine.getFirewall().setPassword(newSuffix);
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    public int getWidth() {
        return engine.getFirewall().getPort();
    }

    public void setWidth(int w) {
        try {
            engine.getFirewall().setPort(w);
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    public String getPattern() {
        return engine.getFirewall().getUser();
    }

    public void setPattern(String p) {
        try {
            engine.getFirewall().setUser(p);
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    public boolean isRequired() {
        return engine.isIdle();
    }

    public int getCount() {
        return engine.getLdapVersion();
    }

    public void setPageSize(int ps) {
        try {
            engine.setPageSize(ps);
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    public String getHeader() {
        return engine.getPassword();
    }

    public void setHeader(String text) {
        try {
            engine.setPassword(text);
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    public int getColumnCount() {
        return engine.getMessageId();
    }

    public void setOffset(int ops) {
        try {
            engine.setMessageId(ops);
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    public int getRowCount() {
        return engine.getAuthMechanism();
    }

    public void setRowCount(int opl) {
        try {
            engine.setAuthMechanism(opl);
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    public String getFooter() {
        return engine.getLocalHost();
    }

    public void setFooter(String text) {
        try {
            engine.setLocalHost(text);
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    public int getFieldCount() {
        return engine.getEntries().size();
    }

    public String getFieldName(int index) {
        return ((LdapEntry) engine.getEntries().elementAt(index)).getName();
    }

    public int getSelectedIndex() {
        return engine.getResultCode();
    }

    public String getSelectedValue() {
        return engine.getErrorMessage();
    }

    public String getSelectedText() {
        return engine.getMatchedDn();
    }

    public int getSelectionStart() {
        return engine.getDerefPolicy();
    }

    public void setSelectionStart(int iss) {
        try {
            engine.setDerefPolicy(iss);
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    public boolean isMultiline() {
        return engine.isReturnValues();
    }

    public void setMultiline(boolean b) {
        try {
            engine.setReturnValues(b);
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    public int getTabIndex() {
        return engine.getScope();
    }

    public void setTabIndex(int ti) {
        try {
            engine.setScope(ti);
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    public int getScrollPosition() {
        return engine.getSizeLimit();
    }

    public void setScrollPosition(int sp) {
        try {
            engine.setSizeLimit(sp);
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    public int getLineCount() {
        return engine.getTimeLimit();
    }

    public void setLineCount(int lc) {
        try {
            engine.setTimeLimit(lc);
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    public String getLabel() {
        return engine.getHost();
    }

    public void setLabel(String text) {
        try {
            engine.setHost(text);
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    public int getPadding() {
        return engine.getPort();
    }

    public void setPadding(int pad) {
        try {
            engine.setPort(pad);
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    public String getDefaultValue() {
        return engine.getSortKeys();
    }

    public void setDefaultValue(String dv) {
        try {
            engine.setSortKeys(dv);
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    public int getFontSize() {
        return engine.getTimeout();
    }

    public void setFontSize(int h) {
        try {
            engine.setTimeout(h);
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    public void setBorderWidth(int px) {
        try {
            engine.abandon(px);
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    /* Public Methods */
    public void reset() {
        try {
            engine.resetState();
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    public String translate(String locale) {
        try {
            return (engine.config(locale));
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    public void validate() {
        try {
            engine.bind();
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    public void refresh() {
        try {
            engine.add();
        } catch (CryptoException exp) {
            throw new AgentRuntimeException(exp);
        }
    }

    public String format(String str) {
        try {
            return (engine.getAttributeValue(str));
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    public void setStyle(String css) {
        try {
            engine.search(css);
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    public void commit() {
        try {
            engine.modify();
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
            engine.extendedOperation(mimeType, data);
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    public void detach() {
        try {
            engine.delete();
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    public void finish() {
        try {
            engine.disconnect();
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    public void setFolder(String folder) {
        try {
            engine.rename(folder);
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    public void setHint(String hintType) {
        try {
            engine.moveEntry(hintType);
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    public void setTooltip(String tooltip) {
        try {
            engine.moveEntryKeepRdn(tooltip);
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    public void dispose() {
        try {
            engine.doOperation(0);
        } catch (CryptoException ex) {
            throw new AgentRuntimeException(ex);
        }
    }

    /*
     * LdapListener interface implementation
     */
    public void onError(int code, String message) {
        if (listener != null) {
            listener.onError(code, message);
        }
    }

    public void onBind(String result, int location, String name) {
        if (listener != null) {
            listener.onMessage(result, location, name);
        }
    }

    public void onAdd(int code, String message) {
        if (listener != null) {
            listener.onStatus(code, message);
        }
    }

    public void onResult(int code, String text) {
        if (listener != null) {
            listener.onConnected(code, text);
        }
    }

    public void onExtended(int code, String message, int index, String name, String value, byte[] bb) {
        if (listener != null) {
            listener.onEntryAttribute(code, message, index,
                    name, value, bb);
        }
    }

    public void onResponse(int code, String message, int startIndex, String persistedAuth) {
        if (listener != null) {
            listener.onEntryStart(code, message, startIndex,
                    persistedAuth);
        }
    }

    public void onSearchComplete(int code, String message, int index, String text) {
        if (listener != null) {
            listener.onEntryEnd(code, message, index, text);
        }
    }

    public void onSearchPage(int code, String message, int status, String entity, boolean[] bb) {
        if (listener != null) {
            listener.onEntryFlags(code, message, status,
                    entity, bb);
        }
    }

    public void onSearchEntry(int code, String message) {
        if (listener != null) {
            listener.onDisconnected(code, message);
        }
    }

    public void onSearchReference(int code, String desc) {
        if (listener != null) {
            listener.onComplete(code, desc);
        }
    }
}

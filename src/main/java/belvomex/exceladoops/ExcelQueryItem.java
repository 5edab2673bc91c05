package belvomex.exceladoops;

import BriroLor.BaseQueryItem;
import BriroLor.QueryItemContext;
import BriroLor.QueryItemSource;

import java.util.List;

import belvomex.RSBException;

/**
 * All instances share one static QueryItemSource for attribute listing and lookup.
 */
public class ExcelQueryItem extends BaseQueryItem {
    private static final QueryItemSource delegate = new QueryItemSource();

    @Override
    public List<String> listAttrs() {
        return delegate.listAttrs();
    }

    @Override
    public String getAttr(String name, QueryItemContext query) throws RSBException {
        return delegate.getAttr(name, query);
    }
}

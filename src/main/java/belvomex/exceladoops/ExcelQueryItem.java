/*
 * Query attribute provider that forwards both attribute listing and lookup of a name against a
 * query context to one delegate.
 */
package belvomex.exceladoops;

import BriroLor.AttributeProvider;
import BriroLor.QueryAttributes;
import BriroLor.QueryContext;

import java.util.List;

import belvomex.RSBException;

/**
 * All instances share one static QueryAttributes for attribute listing and lookup.
 */
public class ExcelQueryItem extends AttributeProvider {
    private static final QueryAttributes delegate = new QueryAttributes();

    @Override
    public List<String> listAttrs() {
        return delegate.listAttrs();
    }

    @Override
    public String getAttr(String name, QueryContext query) throws RSBException {
        return delegate.getAttr(name, query);
    }
}

/*
 * Resolves namespace attributes from a request context and request access, and may throw
 * RSBException.
 */
package BriroLor;

import belvomex.RSBException;

interface Resolver {

    NamespaceAttributes resolve(RequestContext ctx, RequestAccess req) throws RSBException;

}

package BriroLor;

/**
 * Takes part in the SSL sessions of a transport: the default handler, and the client and server
 * filters that are set beside it.
 */
interface SessionHandler {
}

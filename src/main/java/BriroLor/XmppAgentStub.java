/*
 * Package-private subclass of BaseCommand adding no members of its own.
 */
package BriroLor;

class XmppAgentStub extends BaseCommand
{

}

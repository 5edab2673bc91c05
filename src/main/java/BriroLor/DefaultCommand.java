/*
 * Declares no members of its own, so all of its behavior comes from BaseCommand.
 */
package BriroLor;

class DefaultCommand extends BaseCommand
{
}

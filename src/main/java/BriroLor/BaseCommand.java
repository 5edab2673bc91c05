package BriroLor;

/**
 * The common base of the command classes that add nothing of their own.
 */
class BaseCommand
{
}

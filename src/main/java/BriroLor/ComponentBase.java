/*
 * Adds nothing to ComponentCore; it only declares an abstract base.
 */
package BriroLor;

public abstract class ComponentBase extends ComponentCore
{
}

/*
 * Single-method callback that is handed one Vector through accept.
 */
package BriroLor;

import java.util.Vector;

interface VectorCallback
{

   void accept(Vector vector);
}

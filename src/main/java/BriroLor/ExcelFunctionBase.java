/*
 * Subclass of ByteArrayRecord that adds no members or behavior of its own.
 */
package BriroLor;

class ExcelFunctionBase
  extends ByteArrayRecord
{
}

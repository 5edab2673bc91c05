/*
 * Matches only error values, applying the comparator to the value's code minus a base error code;
 * for base code 3 and value code 5 the comparator sees 2.
 */
package BriroLor;

class OffsetCriterion implements MatchCriterion {
   private ComparisonOperator comparator;
   private int base;

   public OffsetCriterion(ComparisonOperator comparator, ErrorValue error) {
      this.comparator = comparator;
      this.base = error.getCode();
   }

   public boolean matches(Object value) {
      if(value instanceof ErrorValue) {
         // BLANK and #VALUE! never match, whether they are the base or the tested value.
         if(this.base != ErrorValue.BLANK.getCode() && this.base != ErrorValue.VALUE.getCode() && value != ErrorValue.VALUE && value != ErrorValue.BLANK) {
            int code = ((ErrorValue)value).getCode();
            return this.comparator.test(code - this.base);
         } else {
            return false;
         }
      } else {
         return false;
      }
   }
}

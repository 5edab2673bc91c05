/*
 * Compares a value with a fixed boolean. It returns 0 when they are equal, 1 when only the
 * expected value is true, -1 when only the given value is true, and -2 for anything that is not a
 * Boolean.
 */
package BriroLor;

class BooleanComparator extends BaseComparator
{
    private boolean expected;

    public BooleanComparator(boolean b, EvalContext2 params)
    {
        super(params);
        expected = b;
    }

    @Override
    public int compare(Object o)
    {
        if (o instanceof Boolean)
        {
            boolean b = (Boolean) o;
            if (expected == b)
            {
                return 0;
            }
            if (expected)
            {
                return 1;
            }
            return -1;
        }
        return -2;
    }
}

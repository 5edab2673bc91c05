/*
 * Counts how many values meet a criterion. The second argument is parsed once into a
 * MatchCriterion. Each value of an area first argument is then tested against it.
 */
package BriroLor;

//Returns count that meets the criteria
class CountIfFunction extends ScalarFunction {
    @Override
    public Object evaluate(Object[] args, EvalContext2 ef) {
        MatchCriterion dp = CriteriaParser.parse(args[1], ef);
        if (args[0] instanceof AreaResult) {
            int count = 0;
            Object[] ob = ((AreaResult)args[0]).getValues(false);
            for (int i = 0; i < ob.length; i++) {
                if (dp.matches(ob[i])) ++count;
            }
            return new Integer(count);
        }
        else {
            // A plain first argument is tested the same way, so it counts as either 1 or 0.
            return new Integer(dp.matches(args[0]) ? 1 : 0);
        }

    }

    @Override
    public int getMinArgs() {return 2;}

    @Override
    public int getMaxArgs() {return 2;}

    @Override
    public String getName () {
        return "COUNTIF";
    }
}

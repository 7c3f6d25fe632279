package tordanor.fifteen;

import java.util.Stack;

public class ArrayHasSumFinder {
    /**
     * One pending search: the amount still needed and the first index that may be used for it.
     */
    private static class SumStackEntry {
        int target;
        int nextpos;
        public SumStackEntry(int target,int nextpos){
            this.target=target;
            this.nextpos=nextpos;
        }
    }
    
    /**
     * Sorts the first len entries in place, largest first; the caller's array is changed.
     */
    private static void sort(int values[],int len){
        for (int i=0;i<len-1;i++) {
            for (int j=i+1;j<len;j++) {
                if (values[i]<values[j]) {
                    int temp=values[i];
                    values[i]=values[j];
                    values[j]=temp;
                }
            }
        }
    }

    /**
     * Checks whether some subset of the first len values adds up to targetSum.
     * The values are sorted greatest to least before searching.
     * @param values
     * @param len
     * @param targetSum
     * @return boolean
     */
    public static boolean hasSum(int values[],int len,int targetSum) {
        sort(values, len);
        Stack<SumStackEntry> stack=new Stack<SumStackEntry>();
        stack.push(new SumStackEntry(targetSum, 0));
        while (!stack.empty()) {
            SumStackEntry sse=stack.pop();
            int sum=sse.target;
            // Values are taken only at increasing indexes, so each one is used at most once per
            // subset.
            for ( int i=sse.nextpos;i<len;i++ ) {
                if (sum==values[i]) {
                    return true;
                }
                // Because values run largest first, any value under the remaining sum is a
                // candidate; with 9,5,4,1 and target 10, 9 leaves 1, and 1 is found later.
                if (values[i]<sum) {
                    // push a new solution check (minus this value) to the stack
                    if ((i+1)<len)
                        stack.push(new SumStackEntry(sum-values[i],(i+1)));
                }
            }
        }
        return false;
    }

}

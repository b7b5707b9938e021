package app.database.data

/**
 * [Comparator] that sorts [Pair]s where second argument is [Long] in descending order based on
 * comparison of second argument.
 */
class DescendingLongComparator : Comparator<Pair<*, Long>> {

    override fun compare(o1: Pair<*, Long>, o2: Pair<*, Long>): Int {
        // The arguments are swapped so larger values come first. For example, a pair with 5 sorts
        // before one with 3.
        return compareValues(o2.second, o1.second)
    }
}

package app.rx

/** A flag as SQLite stores it: 1 or 0. */
fun Boolean.booleanToInt(): Int = if (this) 1 else 0

/** A stored flag back: any value but 0 is true. */
fun Int.intToBoolean(): Boolean = this != 0

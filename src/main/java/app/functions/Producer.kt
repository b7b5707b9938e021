package app.functions

/** Something that produces values of type [R]. */
interface Producer<R>

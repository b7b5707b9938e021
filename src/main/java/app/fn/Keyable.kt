package app.fn

/** Something identified by a key. */
interface Keyable

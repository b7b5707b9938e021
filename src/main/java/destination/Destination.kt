package destination

/**
 * Where a feature's entry point leads (the survey entry's destination); no caller reads a member.
 */
interface Destination

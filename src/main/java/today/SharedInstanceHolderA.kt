/*
 * Empty singleton object with no members and no state.
 */
package today

object SharedInstanceHolderA {

}

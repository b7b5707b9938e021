package app.datetime

/**
 * Supplies the date transformer the app uses.
 */
interface DateTransformerProvider {

  /**
   * DefaultTransformerProvider builds a new transformer on every read, so config changes apply at
   * the next access.
   */
  val transformer: DateTransformer
}

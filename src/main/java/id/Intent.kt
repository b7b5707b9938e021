package id

/**
 * What the user asks a screen for; its view model turns it into a new state.
 */
interface Intent

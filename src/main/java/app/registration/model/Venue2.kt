package app.registration.model

import registration4.RegistrationException

/**
 * A registration that the service leaves to its own registration screen: the registration action
 * ends in an error that carries it.
 */
class Venue2 : RegistrationException()
